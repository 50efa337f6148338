/*
 * Provides one row of the recent-search list: a text view, a delete icon and a bottom divider,
 * inflated from a layout in each constructor. The nested SearchCellUIParams reads the section's
 * title font, separator colour and list background from Settings. initUI applies them to the row.
 * Child view references are looked up only in initUI, so getSearchTextview and getDeleteView
 * return null until initUI has run.
 */
package com.obvizo.v2.commerce.core.search.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obvizo.recyclerindicator.BaseUIParameters;
import com.obvizo.v2.commerce.R;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.common.viewgroups.GBRelativeLayout;
import com.obvizo.v2.core.common.views.GBTextView;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.data.Settings;

public class CommerceRecentSearchCellView extends RelativeLayout {
    private static final int LAYOUT_ID = R.layout.commerce_search_recent_cell;

    private GBRelativeLayout mContainer;
    private GBTextView mSearchTextview;
    private ImageView mDeleteImageView;
    private View mDividerBottom;

    /**
     * The no-argument constructor leaves every field unset. initUI dereferences mTitlefont, so
     * only instances built with a section id can be passed to it.
     */
    public static class SearchCellUIParams extends BaseUIParameters {

        public int mDividerColor;
        public GBSettingsFont mTitlefont;
        public String sectionId;
        public int mBackgroundColor;

        public SearchCellUIParams() {
            super();
        }

        public SearchCellUIParams(String sectionId) {
            this.sectionId = sectionId;
            mTitlefont = Settings.getGbsettingsSectionsTitlefont(sectionId);
            mTitlefont.setSize(0);
            mDividerColor = Settings.getGbsettingsSectionsSeparatorcolor(sectionId);
            // The list background colour is combined with the section's list background opacity
            // into a single colour value.
            mBackgroundColor = UiUtils.addOpacity(Settings.getGbsettingsSectionsListbackgroundcolor(sectionId),
                    Settings.getGbsettingsSectionsListbackgroundopacity(sectionId));
        }
    }

    public CommerceRecentSearchCellView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(LAYOUT_ID, this, true);
    }

    public CommerceRecentSearchCellView(Context context, final AttributeSet attrs){
        super(context, attrs);
        LayoutInflater.from(context).inflate(LAYOUT_ID, this, true);
    }

    public CommerceRecentSearchCellView(Context context, final AttributeSet attrs, final int defStyle){
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(LAYOUT_ID, this, true);
    }

    public View getDeleteView() {
        return mDeleteImageView;
    }

    public GBTextView getSearchTextview() {
        return mSearchTextview;
    }

    /**
     * Looks up the child views and applies the section styling. The delete icon and the text both
     * take the title font's colour, and the right-to-left setting is read from Settings using the
     * params' section id.
     */
    public void initUI(SearchCellUIParams uiParams) {
        mSearchTextview = (GBTextView) findViewById(R.id.tv_cell_text);
        mDividerBottom = (View) findViewById(R.id.divider_bottom);
        mContainer = (GBRelativeLayout) findViewById(R.id.recent_search_container);
        mContainer.setIsRtl(Settings.getGbsettingsSectionsIsrtl(uiParams.sectionId));
        mDeleteImageView = (ImageView) findViewById(R.id.iv_cross);
        mDeleteImageView.setColorFilter(uiParams.mTitlefont.getColor());
        mDeleteImageView.setContentDescription(Languages.getAccessibilityCustomSearchClearHistoryButton());

        mSearchTextview.setTextColor(uiParams.mTitlefont.getColor());
        mDividerBottom.setBackgroundColor(uiParams.mDividerColor);
        setBackgroundColor(uiParams.mBackgroundColor);
    }

}
