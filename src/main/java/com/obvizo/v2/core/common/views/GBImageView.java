package com.obvizo.v2.core.common.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.data.models.settings.GBSettingsImage;
import com.obvizo.v2.core.data.models.settings.GBSettingsShape;
import com.obvizo.v2.data.SettingsConstants;

/**
 * ImageView whose corners follow a settings shape (clipped while drawing) and which can show a
 * settings image.
 */
public class GBImageView extends AppCompatImageView {

    /** Corner radii in pixels: top-left, top-right, bottom-right, bottom-left. */
    private final float[] mCornerRadii = new float[4];
    private boolean mOval;
    private boolean mHeightBasedOnImage;
    private final Path mClipPath = new Path();
    private final RectF mRect = new RectF();

    public GBImageView(Context context) {
        super(context);
    }

    public GBImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GBImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Rounds all four corners with the radius of the shape (none for a SHARP shape). */
    public void setGBSettingsShape(GBSettingsShape shape) {
        setGBSettingsShape(shape, null);
    }

    /**
     * Rounds the corners with the radius of the shape; for an image placed at the top of a card
     * whose content goes below it (BOTTOM_OF_IMAGE) only the top corners are rounded.
     */
    public void setGBSettingsShape(GBSettingsShape shape, SettingsConstants.ContentPosition contentPosition) {
        float radius = shape != null ? shape.getRadiusBasedOnType(true) : 0;
        boolean bottom = contentPosition != SettingsConstants.ContentPosition.BOTTOM_OF_IMAGE;
        setCornerRadii(radius, radius, bottom ? radius : 0, bottom ? radius : 0);
        mOval = false;
    }

    /** Thumbnail shape of the cell parameters: a circle for CIRCLE thumbnails, else the thumb shape. */
    public void setGBSettingsShapeWithRules(CommonListCellBaseUIParameters params, SettingsConstants.ContentPosition contentPosition) {
        if (params.mThumbFormat == SettingsConstants.ThumbFormat.CIRCLE) {
            mOval = true;
            invalidate();
        } else {
            setGBSettingsShape(params.mThumbShape, contentPosition);
        }
    }

    /** Shows the settings image, cropped to fill the view or fitted inside it. */
    public void setGBSettingsImage(GBSettingsImage image, boolean centerCrop) {
        setGBSettingsImage(image, centerCrop, false);
    }

    /**
     * @param heightBasedOnImage the view takes the height that keeps the image ratio at its width
     */
    public void setGBSettingsImage(GBSettingsImage image, boolean centerCrop, boolean heightBasedOnImage) {
        mHeightBasedOnImage = heightBasedOnImage;
        setScaleType(centerCrop ? ScaleType.CENTER_CROP : ScaleType.FIT_CENTER);
        Bitmap bitmap = UiUtils.generateSettingsImageBitmap(image, getImageTintColor());
        setImageBitmap(bitmap);
        requestLayout();
    }

    private int getImageTintColor() {
        return getImageTintList() != null ? getImageTintList().getDefaultColor() : 0xFF000000;
    }

    protected void setCornerRadii(float topLeft, float topRight, float bottomRight, float bottomLeft) {
        mCornerRadii[0] = topLeft;
        mCornerRadii[1] = topRight;
        mCornerRadii[2] = bottomRight;
        mCornerRadii[3] = bottomLeft;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mHeightBasedOnImage && getDrawable() != null && getDrawable().getIntrinsicWidth() > 0) {
            int width = getMeasuredWidth();
            int height = Math.round(width * getDrawable().getIntrinsicHeight() / (float) getDrawable().getIntrinsicWidth());
            setMeasuredDimension(width, height);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        boolean clip = mOval || mCornerRadii[0] > 0 || mCornerRadii[1] > 0 || mCornerRadii[2] > 0 || mCornerRadii[3] > 0;
        if (!clip || getWidth() == 0 || getHeight() == 0) {
            super.onDraw(canvas);
            return;
        }
        mClipPath.reset();
        mRect.set(0, 0, getWidth(), getHeight());
        if (mOval) {
            mClipPath.addOval(mRect, Path.Direction.CW);
        } else {
            mClipPath.addRoundRect(mRect, new float[]{mCornerRadii[0], mCornerRadii[0], mCornerRadii[1], mCornerRadii[1],
                    mCornerRadii[2], mCornerRadii[2], mCornerRadii[3], mCornerRadii[3]}, Path.Direction.CW);
        }
        int save = canvas.save();
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
