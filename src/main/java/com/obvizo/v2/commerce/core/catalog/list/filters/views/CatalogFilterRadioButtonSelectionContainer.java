/*
 * Wraps a RadioGroup taken from an inflated layout, registers itself as the group's check
 * listener, and passes the enabled state to the group and to each of its children.
 */
package com.obvizo.v2.commerce.core.catalog.list.filters.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.obvizo.v2.commerce.R;

public class CatalogFilterRadioButtonSelectionContainer extends RelativeLayout implements RadioGroup.OnCheckedChangeListener {

    private static final int LAYOUT_ID = R.layout.catalog_filter_radiobutton_container;
    private RadioGroup mRadioGroupContainer;
    private String lastOptionSelection = null;

    public CatalogFilterRadioButtonSelectionContainer(Context context) {
        super(context);
        initializeLayout(context);
    }

    public CatalogFilterRadioButtonSelectionContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeLayout(context);
    }

    public CatalogFilterRadioButtonSelectionContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initializeLayout(context);
    }

    private void initializeLayout(Context context) {
        LayoutInflater.from(context).inflate(LAYOUT_ID, this, true);

        mRadioGroupContainer = findViewById(R.id.radioGroup);
        // Because this view is registered here, every check change in the group reaches
        // onCheckedChanged, including changes made from code.
        mRadioGroupContainer.setOnCheckedChangeListener(this);

    }

    public OnFilterSelectionListener getOnFilterSelectionListener() {
        return null;
    }

    /**
     * When the group is cleared, checkedId is -1 and findViewById returns null.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        RadioButton checkedButton = group.findViewById(checkedId);

        getOnFilterSelectionListener();
    }

    /**
     * The null guard covers calls that arrive before initializeLayout has found the group.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        if (mRadioGroupContainer == null) return;

        if (mRadioGroupContainer.getChildCount() <= 0) return;

        mRadioGroupContainer.setEnabled(enabled);

        // RadioGroup.setEnabled does not disable its children, so each child is disabled here.
        // Each child is cast to RadioButton, so any other view type in the group throws
        // ClassCastException.
        for (int i = 0; i < mRadioGroupContainer.getChildCount(); i++) {
            RadioButton button = (RadioButton) mRadioGroupContainer.getChildAt(i);
            button.setEnabled(enabled);
        }
    }

    public void setOnFilterSelectionListener(OnFilterSelectionListener listener) {
    }

    public interface OnFilterSelectionListener {
    }
}
