/*
 * A floating filter button whose look follows a ButtonState from
 * CatalogFilterFloatingButtonContainer. MAXIMIZED shows the title and aligns the content left; any
 * other state hides the title and centers the content. The title is the localized filter label
 * plus an optional count.
 */
package com.obvizo.v2.commerce.core.catalog.list.filters.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obvizo.v2.commerce.R;
import com.obvizo.v2.core.common.views.GBTextView;
import com.obvizo.v2.core.data.languages.Languages;

public class CatalogFilterFloatingButton extends FrameLayout {

    private static final int LAYOUT_ID = R.layout.catalog_filter_floating_button;
    /**
     * Null until the first setCurrentState call, so the first call with a non-null state always
     * applies its layout.
     */
    private CatalogFilterFloatingButtonContainer.ButtonState mCurrentState;
    private ImageView mIVIcon;
    private GBTextView mTVTitle;
    private LinearLayout mButtonContainer;

    public CatalogFilterFloatingButton(@NonNull Context context) {
        super(context);
        initializeLayout();
    }

    public CatalogFilterFloatingButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initializeLayout();
    }

    public CatalogFilterFloatingButton(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initializeLayout();
    }

    private void initializeLayout() {

        LayoutInflater.from(getContext()).inflate(LAYOUT_ID, this, true);

        mButtonContainer = findViewById(R.id.button_container);
        mIVIcon = findViewById(R.id.iv_icon);
        mTVTitle = findViewById(R.id.tv_title);
    }

    public CatalogFilterFloatingButtonContainer.ButtonState getCurrentState() {
        return mCurrentState;
    }

    /**
     * Returns without work when the state has not changed, so repeated calls from the container do
     * not reapply visibility and gravity. Passing null after a non-null state takes the minimized
     * branch.
     */
    public void setCurrentState(CatalogFilterFloatingButtonContainer.ButtonState currentState) {

        if (mCurrentState != currentState) {

            mCurrentState = currentState;
            if (mCurrentState == CatalogFilterFloatingButtonContainer.ButtonState.MAXIMIZED) {
                mTVTitle.setVisibility(View.VISIBLE);
                mButtonContainer.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            } else {
                mTVTitle.setVisibility(View.GONE);
                mButtonContainer.setGravity(Gravity.CENTER);
            }
        }
    }

    /**
     * A count of 3 makes the title read the filter label followed by " (3)"; zero or a negative
     * count shows the bare label. The text is set even while the title is hidden, so the count is
     * current when the button is maximized again.
     */
    public void setFiltersCounter(int newCounter) {

        String result = Languages.getCommerceFilter();
        if (newCounter > 0) {
            result += " (" + newCounter + ")";
        }
        mTVTitle.setText(result);
    }
}
