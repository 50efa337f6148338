/*
 * Wraps a GBButtonIcon taken from an inflated layout and exposes its loading state, its click
 * listener and a label built from a result count. Every constructor inflates the layout, so
 * mResultsButton is set before any public method runs.
 */
package com.obvizo.v2.commerce.core.catalog.list.filters.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.obvizo.v2.commerce.R;
import com.obvizo.v2.core.common.views.buttons.GBButtonIcon;
import com.obvizo.v2.core.data.languages.Languages;

public class CatalogFilterBottomResultsButton extends RelativeLayout {

    private static final int LAYOUT_ID = R.layout.catalog_filter_bottom_results_button;
    private GBButtonIcon mResultsButton;

    public CatalogFilterBottomResultsButton(Context context) {
        super(context);
        initializeLayout(context);
    }

    public CatalogFilterBottomResultsButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeLayout(context);
    }

    public CatalogFilterBottomResultsButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initializeLayout(context);
    }

    private void initializeLayout(Context context) {

        LayoutInflater.from(context).inflate(LAYOUT_ID, this, true);
        mResultsButton = findViewById(R.id.btnResultsButton);
    }

    /**
     * Passing true shows the LOADING state; passing false returns the button to NORMAL.
     */
    public void setIsLoading(boolean isLoading) {
        mResultsButton.setButtonState(
                isLoading ? GBButtonIcon.ButtonState.LOADING : GBButtonIcon.ButtonState.NORMAL);
    }

    /**
     * The listener goes to the inner button rather than to this wrapper, so it fires only for taps
     * on that button.
     */
    @Override
    public void setOnClickListener(OnClickListener onClickListener) {
        mResultsButton.setOnClickListener(onClickListener);
    }

    /**
     * A count above zero replaces the "[X]" token in the localized text: 12 gives that text with
     * "12" in place of the token. Zero or a negative count shows the no-results text instead.
     */
    public void setTotalResults(int totalResults) {
        if (totalResults > 0) {
            mResultsButton.setText(Languages.getCommerceFilterSeeResults().replace("[X]", String.valueOf(totalResults)));
        } else {
            mResultsButton.setText(Languages.getCommerceFilterNoResults());
        }
    }
}
