package com.obvizo.v2.core.data.models.settings;

import android.content.res.Resources;

import com.fasterxml.jackson.databind.JsonNode;
import com.obvizo.gbuikit.styles.GBUIShape;
import com.obvizo.v2.data.Settings;

/**
 * The corner shape of a block from the settings: {"type": "rounded", "radius": 12}. The type
 * names a GBUIShape.ShapeType constant, case ignored ("sharp", "rounded", ...); an unknown or
 * missing type gives the default passed in. The radius is in dp (8 by default) and counts
 * only for a type other than SHARP.
 */
public class GBSettingsShape {

    public static final int DEFAULT_RADIUS = 8;

    private final GBUIShape.ShapeType mType;
    private final int mRadius;

    /** A sharp shape. */
    public GBSettingsShape() {
        this(null, GBUIShape.ShapeType.SHARP);
    }

    public GBSettingsShape(JsonNode node, GBUIShape.ShapeType defaultType) {
        mType = parseType(Settings.getString(node, "type", null), defaultType);
        mRadius = Settings.getInt(node, "radius", DEFAULT_RADIUS);
    }

    private static GBUIShape.ShapeType parseType(String value, GBUIShape.ShapeType defaultType) {
        if (value != null) {
            String name = value.trim().replace('-', '_');
            for (GBUIShape.ShapeType type : GBUIShape.ShapeType.values()) {
                if (type.name().equalsIgnoreCase(name) || type.name().replace("_", "").equalsIgnoreCase(name))
                    return type;
            }
        }
        return defaultType != null ? defaultType : GBUIShape.ShapeType.SHARP;
    }

    public GBUIShape.ShapeType getType() {
        return mType;
    }

    /** The configured radius in dp, whatever the type. */
    public int getRadius() {
        return mRadius;
    }

    /**
     * The corner radius to draw: 0 for SHARP, else the radius, in pixels when inPixels is true,
     * in dp otherwise.
     */
    public int getRadiusBasedOnType(boolean inPixels) {
        if (mType == GBUIShape.ShapeType.SHARP)
            return 0;
        return inPixels ? Math.round(mRadius * Resources.getSystem().getDisplayMetrics().density) : mRadius;
    }
}
