/*
 * Wraps a RangeSeekBar and two price labels taken from an inflated layout, and passes the enabled
 * state and range-change listeners on to the slider. Each constructor inflates the layout before
 * it returns, so the slider field is set for every public call.
 */
package com.obvizo.v2.commerce.core.catalog.list.filters.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.obvizo.v2.commerce.R;
import com.obvizo.v2.commerce.core.common.views.RangeSeekBar;
import com.obvizo.v2.core.common.views.GBTextView;

public class CatalogFilterPriceSliderView extends RelativeLayout {

    private static final int LAYOUT_ID = R.layout.catalog_filter_price_slider;
    private RangeSeekBar mPriceSliderView;
    private GBTextView mTVMaxPrixe;
    private GBTextView mTVMinPrice;

    public CatalogFilterPriceSliderView(Context context) {
        super(context);
        initializeLayout(context);
    }

    public CatalogFilterPriceSliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeLayout(context);
    }

    public CatalogFilterPriceSliderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initializeLayout(context);
    }

    private void initializeLayout(Context context) {
        LayoutInflater.from(context).inflate(LAYOUT_ID, this, true);

        mPriceSliderView = findViewById(R.id.price_slider);
        mTVMinPrice = findViewById(R.id.tv_min_price);
        mTVMaxPrixe = findViewById(R.id.tv_max_price);
    }

    /**
     * Exposes the inner slider so that callers can configure it directly.
     */
    public RangeSeekBar getPriceSliderView() {
        return mPriceSliderView;
    }

    /**
     * Disabling a parent view does not disable its children, so the state is passed to the slider
     * explicitly.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        mPriceSliderView.setEnabled(enabled);
    }

    /**
     * The listener is attached to the slider itself, not to this wrapper.
     */
    public void setOnRangeSeekBarChangeListener(RangeSeekBar.OnRangeSeekBarChangeListener listener) {
        mPriceSliderView.setOnRangeSeekBarChangeListener(listener);
    }
}
