/*
 * Binds one product dropdown option to a spinner cell in a recycler list, at half the row width by
 * default. On each refresh it reads the latest state of the option from the view model by option
 * id and falls back to its own data. It then rebuilds the spinner's adapter, sets padding by
 * column and layout direction, and binds a selection listener that reports changed values to the
 * view model through changeOptionSelection. When the section is centered and setFullLine(true) has
 * been called, the cell widens to the full line once and its spinner is centered at half the
 * usable screen width.
 */
package com.obvizo.v2.commerce.core.catalog.detail.indicators;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.obvizo.recyclerindicator.BaseUIParameters;
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter;
import com.obvizo.recyclerindicator.GBRecyclerViewHolder;
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator;
import com.obvizo.v2.commerce.R;
import com.obvizo.v2.commerce.core.catalog.detail.views.CatalogProductOptionsSelectorView;
import com.obvizo.v2.commerce.core.data.repository.CatalogProductDetailsRepositoryData;
import com.obvizo.v2.commerce.core.data.viewmodels.ProductDetailsViewModel;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.data.SettingsConstants;

public class CatalogProductOptionSelectorIndicator extends GBRecyclerViewIndicator<CatalogProductOptionsSelectorView, CatalogProductDetailsRepositoryData.DropdownOptionDisplay, BaseUIParameters> {

    private ProductDetailsViewModel mViewModel;
    /**
     * Set only through setFullLine, and only acted on in refreshCell when the section's horizontal
     * alignment is CENTER.
     */
    private boolean isFullLine;

    public CatalogProductOptionSelectorIndicator(CatalogProductDetailsRepositoryData.DropdownOptionDisplay dropdownOption, ProductDetailsViewModel viewModel) {
        super(dropdownOption);
        mViewModel = viewModel;
        //0.5f means half the line
        setViewWidth(0.5f);
        isFullLine = false;
    }

    @Override
    public CatalogProductOptionsSelectorView.CatalogOptionsUIParams getUIParameters(String sectionId) {
        // The cast in both initCell and refreshCell relies on the parameters being
        // CatalogOptionsUIParams, as built here.
        return new CatalogProductOptionsSelectorView.CatalogOptionsUIParams().generateParameters(sectionId);
    }

    @Override
    public CatalogProductOptionsSelectorView getViewCell(Context ctx, ViewGroup parent) {
        return new CatalogProductOptionsSelectorView(ctx);
    }

    @Override
    public void initCell(GBRecyclerViewHolder<CatalogProductOptionsSelectorView> viewHolder, BaseUIParameters uiParameters) {
        // Narrows the parameters to CatalogOptionsUIParams; any other type passed in throws
        // ClassCastException.
        initCell(viewHolder, (CatalogProductOptionsSelectorView.CatalogOptionsUIParams)uiParameters);
    }

    public void initCell(GBRecyclerViewHolder<CatalogProductOptionsSelectorView> viewHolder, CatalogProductOptionsSelectorView.CatalogOptionsUIParams uiParameters) {
        viewHolder.getView().initUI(uiParameters);
    }

    @Override
    public void refreshCell(GBRecyclerViewHolder<CatalogProductOptionsSelectorView> viewHolder, GBBaseRecyclerAdapter adapter, BaseUIParameters uiParameters, int position, int viewType) {
        refreshCell(viewHolder, adapter, (CatalogProductOptionsSelectorView.CatalogOptionsUIParams)uiParameters, position, viewType);
    }

    public void refreshCell(GBRecyclerViewHolder<CatalogProductOptionsSelectorView> viewHolder, GBBaseRecyclerAdapter adapter, CatalogProductOptionsSelectorView.CatalogOptionsUIParams uiParameters, int position, int viewType) {
        // The view model's copy carries the newest selection, while getObjectData() keeps the
        // values the indicator was built with.
        CatalogProductDetailsRepositoryData.DropdownOptionDisplay option = mViewModel.getDropdownOptionValue(getObjectData().getId());

        //If the view model has no value for this option, fall back to the indicator's own data
        if (null == option) {
            option = getObjectData();
        }

        // The selection read at refresh time is captured for the listener, which reports only
        // values that differ from it.
        final String currentSelection = option.getSelectedValue();
        // The old listener is removed before the adapter is rebuilt, and a new one is bound
        // afterward with the fresh currentSelection.
        viewHolder.getView().getOptionSpinner().setOnItemSelectedListener(null);

        viewHolder.getView().refreshAdapter(option);

        // In LTR, viewType 1 gets half padding on the left and viewType 0 gets it on the right;
        // RTL swaps the sides. Positions 0 and 1 get no top padding and later positions get the
        // full amount. With bigPadding 24, viewType 0 at position 2 in LTR gets (0, 24, 12, 0).
        int bigPadding = viewHolder.getView().getContext().getResources().getDimensionPixelSize(R.dimen.commerce_details_big_padding);
        if(!uiParameters.mIsRtl) {
            viewHolder.getView().setPadding(viewType == 1 ? bigPadding/2 : 0, position > 1 ? bigPadding : 0, viewType == 0 ? bigPadding/2 : 0, 0);
        } else {
            viewHolder.getView().setPadding(viewType == 0 ? bigPadding/2 : 0, position > 1 ? bigPadding : 0, viewType == 1 ? bigPadding/2 : 0, 0);
        }

        viewHolder.getView().getOptionSpinner().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                final String optionId = getObjectData().getId();
                // The spinner position indexes the indicator's own values list, not the view model
                // option used to fill the adapter.
                final String optionValue = getObjectData().getValues().get(position);
                // The comparison ignores case, so "Red" and "red" count as the same value. If the
                // current selection is null, no change is reported.
                if (optionValue != null && currentSelection != null &&
                        !optionValue.equalsIgnoreCase(currentSelection)) {
                    mViewModel.changeOptionSelection(optionId, optionValue);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        if (uiParameters.horizontalAlign == SettingsConstants.HorizontalAlign.CENTER) {
            // The width check makes this block run only once: after the width becomes 1.0, later
            // refreshes skip it and keep the spinner's layout.
            if (isFullLine && getViewWidth() != 1.0f) {
                setViewWidth(1.0f);

                int padding = viewHolder.getView().getResources().getDimensionPixelSize(R.dimen.commerce_details_padding);
                RelativeLayout.LayoutParams displaySpinnerParam = (RelativeLayout.LayoutParams)viewHolder.getView().getOptionSpinner().getLayoutParams();
                // Half the screen width minus both side paddings; for example, a 1080 px screen
                // with 16 px padding gives (1080 - 32) * 0.5 = 524 px, centered.
                displaySpinnerParam.width = (int)(((UiUtils.getScreenWidth(viewHolder.getView().getContext()) - (2 * padding)) ) * 0.5);
                displaySpinnerParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
                viewHolder.getView().getOptionSpinner().setLayoutParams(displaySpinnerParam);
            }
        }
    }

    /**
     * Only records the flag, with no refresh; it takes effect at the next refreshCell, and only in
     * a centered section.
     */
    public void setFullLine(boolean fullLine) {
        isFullLine = fullLine;
    }
}
