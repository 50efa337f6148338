// Stand-in for the maker's UI kit com.obvizo.gbuikit (not served): GBUIShape.
package com.obvizo.gbuikit.styles;

/**
 * Shape of a UI element: sharp corners, or rounded corners of a radius in dp.
 */
public class GBUIShape {

    public enum ShapeType {
        SHARP,
        ROUNDED
    }

    private final ShapeType mType;
    private final float mRadius;

    /**
     * @param radius corner radius in dp (ignored for SHARP)
     */
    public GBUIShape(ShapeType type, float radius) {
        mType = type != null ? type : ShapeType.SHARP;
        mRadius = radius;
    }

    public ShapeType getType() {
        return mType;
    }

    /** Corner radius in dp; 0 for a sharp shape. */
    public float getRadius() {
        return mType == ShapeType.SHARP ? 0f : mRadius;
    }
}
