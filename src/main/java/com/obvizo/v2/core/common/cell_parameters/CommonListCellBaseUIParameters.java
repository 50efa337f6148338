package com.obvizo.v2.core.common.cell_parameters;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.obvizo.gbuikit.styles.GBUIShape;
import com.obvizo.recyclerindicator.BaseUIParameters;
import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.core.data.models.settings.GBSettingsShape;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;

/**
 * Design values shared by every list cell of a section. {@link #generateParameters(String)} fills
 * them from the section settings; subclasses call it first, then overwrite with their own design
 * block.
 */
public class CommonListCellBaseUIParameters extends BaseUIParameters {

    public String mSectionId;
    public boolean mIsRtl;

    /** Border around the cell content; -1 for none. */
    public int mBorderColor = -1;
    public SettingsConstants.SeparatorType mDividerType = SettingsConstants.SeparatorType.NONE;
    public int mDividerColor = Color.TRANSPARENT;
    public int mCellBackgroundColor = Color.TRANSPARENT;

    public SettingsConstants.ThumbFormat mThumbFormat = SettingsConstants.ThumbFormat.SQUARE;
    public GBSettingsFont mTitleFont;
    public Bitmap mDefaultBitmap;

    public int mMarginLeft;
    public int mMarginRight;
    public int mMarginTop;
    public int mMarginBottom;

    /** Shape of the cell background and of the thumbnail. */
    public GBSettingsShape mBackgroundShape;
    public GBSettingsShape mThumbShape;

    /** Size in dp of the virtual shadow drawn around the cell; 0 for none. */
    public int mShadow;

    public CommonListCellBaseUIParameters generateParameters(String sectionId) {
        mSectionId = sectionId;
        mIsRtl = sectionId != null && !sectionId.isEmpty()
                ? Settings.getGbsettingsSectionsIsrtl(sectionId) : Settings.getGbsettingsIsrtl();
        mDividerType = Settings.getGbsettingsSeparatortype();
        mDividerColor = sectionId != null && !sectionId.isEmpty()
                ? Settings.getGbsettingsSectionsSeparatorcolor(sectionId) : Settings.getGbsettingsSeparatorcolor();
        mTitleFont = sectionId != null && !sectionId.isEmpty()
                ? Settings.getGbsettingsSectionsTitlefont(sectionId) : null;
        mBackgroundShape = new GBSettingsShape(Settings.getGbsettingsShape(), GBUIShape.ShapeType.SHARP);
        mThumbShape = mBackgroundShape;
        return this;
    }

    /** Whether the cell keeps space on its left and right (grids and cards do). */
    public boolean hasHorizontalMargins() {
        return false;
    }
}
