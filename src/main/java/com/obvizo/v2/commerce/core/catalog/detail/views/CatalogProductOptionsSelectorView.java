/*
 * Shows one product option, such as a size or a colour, as a dropdown, with a spinner inside this
 * RelativeLayout. initUI must run first, because it builds the adapter from style parameters and
 * sets the background. After that, each refreshAdapter call hands a DropdownOptionDisplay to the
 * adapter and moves the spinner to its selected index. When closed, the adapter shows the option
 * title and the current value. When open, it lists every value, highlights the selected one, and
 * dims and disables the values that are not in the available list.
 */
package com.obvizo.v2.commerce.core.catalog.detail.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;

import com.obvizo.v2.commerce.R;
import com.obvizo.v2.commerce.core.data.repository.CatalogProductDetailsRepositoryData;
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.common.views.GBTextView;
import com.obvizo.v2.data.DesignSettings;
import com.obvizo.v2.data.SettingsConstants.HorizontalAlign;

import java.util.ArrayList;
import java.util.List;

public class CatalogProductOptionsSelectorView extends RelativeLayout {

    /**
     * Inflated into this view, so it must contain a spinner with the id option_spinner.
     */
    private static final int LAYOUT_ID = R.layout.catalog_product_option_dropdown;

    private AppCompatSpinner mOptionSpinner;
    private SpinnerArrayAdapter mSpinnerAdapter;

    public CatalogProductOptionsSelectorView(Context context) {
        super(context);
        initializeLayout(context);
    }

    public CatalogProductOptionsSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeLayout(context);
    }

    public CatalogProductOptionsSelectorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initializeLayout(context);
    }

    /**
     * attachToRoot is true, so the layout's children become children of this RelativeLayout and
     * findViewById can reach the spinner.
     */
    private void initializeLayout(Context context) {
        LayoutInflater.from(context).inflate(LAYOUT_ID, this, true);
        mOptionSpinner = findViewById(R.id.option_spinner);
    }

    public AppCompatSpinner getOptionSpinner() { return mOptionSpinner; }

    /**
     * Each call builds a new adapter, which replaces any earlier one and its data, so
     * refreshAdapter has to be called again afterwards.
     */
    public void initUI(CatalogOptionsUIParams uiParams) {
        mSpinnerAdapter = new SpinnerArrayAdapter(getContext(), uiParams);
        mOptionSpinner.setAdapter(mSpinnerAdapter);
        setBackgroundColor(uiParams.bannerBackgroundColor);
    }

    ////////////
    // UI
    ////////////
    public static class CatalogOptionsUIParams extends CommonListCellBaseUIParameters {
        public HorizontalAlign horizontalAlign;
        /**
         * The selected and default colours are fixed in generateParameters; only the dropdown
         * colour, the banner colour and the alignment come from the settings string.
         */
        public int selectedBackgroundColor;
        public int selectedTextColor;
        public int defaultTextColor;
        public int defaultBackgroundColor;
        public int dropdownColor;
        public int bannerBackgroundColor;

        @Override
        public CatalogOptionsUIParams generateParameters(String gbsettings) {
            // The parent fills its own fields from the same settings string before the fields of
            // this class are set.
            super.generateParameters(gbsettings);
            selectedBackgroundColor = Color.parseColor("#E0E0E0");
            selectedTextColor = Color.parseColor("#3F51B5");
            defaultBackgroundColor = Color.parseColor("#FFFFFF");
            defaultTextColor = Color.parseColor("#000000");
            // Tints the title, the value text, the bottom line and the arrow of the closed spinner
            // in getView.
            dropdownColor = DesignSettings.getGbsettingsSectionsDesignDropdowncolor(gbsettings, DesignSettings.DesignType.COMMERCE_PRODUCTDETAILS);

            bannerBackgroundColor = DesignSettings.getGbsettingsSectionsDesignBannerBackgroundColor(gbsettings, DesignSettings.DesignType.COMMERCE_PRODUCTDETAILS);
            horizontalAlign = DesignSettings.getGbsettingsSectionsDesignHorizontalAlign(gbsettings, DesignSettings.DesignType.COMMERCE_PRODUCTDETAILS);
            return this;
        }
    }

    /**
     * mSpinnerAdapter is only created in initUI, so initUI must run first. The new data goes into
     * the adapter before setSelection, so the index refers to the new list.
     */
    public void refreshAdapter(CatalogProductDetailsRepositoryData.DropdownOptionDisplay dropdownOptionDisplay) {
        mSpinnerAdapter.setDropdownOptionDisplay(dropdownOptionDisplay);
        int selectedPosition = dropdownOptionDisplay.getSelectedIndex();
        mOptionSpinner.setSelection(selectedPosition);
    }

    public class SpinnerArrayAdapter extends ArrayAdapter<String> {

        private String selectionValue;
        /**
         * Raw lists; getItem casts each element to String.
         */
        private List listValues;
        private List listAvailableValues;
        private CatalogOptionsUIParams uiParams;

        private CatalogProductDetailsRepositoryData.DropdownOptionDisplay dropdownOptionDisplay;

        public SpinnerArrayAdapter(Context context, CatalogOptionsUIParams uiParams) {
            super(context, R.layout.catalog_product_dropdown_default);

            setDropDownViewResource(R.layout.catalog_product_dropdown_option);

            // Starts empty so getCount returns 0 until setDropdownOptionDisplay supplies values.
            this.listValues = new ArrayList();

            this.uiParams = uiParams;
        }

        @Override
        public int getCount() {
            // The count comes from listValues, not from the ArrayAdapter's own storage, which
            // stays empty; getItem reads the same list.
            return listValues.size();
        }

        @Override
        public View getDropDownView(final int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.catalog_product_dropdown_option, null, false);
            }

            // Matching ignores case, so a selected value "Red" also highlights an item "red".
            // Every row equal to the selection is highlighted. selectionValue is set only by
            // setDropdownOptionDisplay, so that must run before the list opens.
            final boolean isSelected = selectionValue.equalsIgnoreCase(getItem(position));
            ((GBTextView) view.findViewById(R.id.tv_title)).setText(getItem(position));
            ((GBTextView) view.findViewById(R.id.tv_title)).setTextColor(isSelected ? uiParams.selectedTextColor : UiUtils.addOpacity(uiParams.defaultTextColor, isEnabled(position) ? 1f : 0.3f));
            // A selected row uses the selected colours whether or not it is available. An
            // unselected row that isEnabled rejects keeps full opacity on its background, but its
            // text drops to 0.3 opacity.
            view.setBackgroundColor(isSelected ? uiParams.selectedBackgroundColor : uiParams.defaultBackgroundColor);
                return view;
        }

        @Override
        public String getItem(int position) {
            return (String) listValues.get(position);
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            View view = convertView;
            // Colours and the arrow tint are applied only when the view is inflated; a recycled
            // convertView keeps the colours it already has.
            if (view == null) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.catalog_product_dropdown_default, null, false);

                ((TextView)view.findViewById(R.id.dropdown_title)).setTextColor(uiParams.dropdownColor);
                ((TextView)view.findViewById(R.id.dropdown_value_selection)).setTextColor(uiParams.dropdownColor);
                view.findViewById(R.id.bottom_line).setBackgroundColor(uiParams.dropdownColor);
                ((ImageView)view.findViewById(R.id.dropdown_arrow)).setColorFilter(uiParams.dropdownColor, PorterDuff.Mode.SRC_IN);
            }

            // Until a display object is set, a freshly inflated view keeps whatever text its
            // layout defines.
            if(dropdownOptionDisplay != null) {
                ((GBTextView) view.findViewById(R.id.dropdown_title)).setText(dropdownOptionDisplay.getTitleToUppercase());
                ((GBTextView) view.findViewById(R.id.dropdown_value_selection)).setText(selectionValue);
            }

            return view;
        }

        @Override
        public boolean isEnabled(int position) {
            // Scans the available values one by one, ignoring case. The spinner's popup list will
            // not let a row be picked when this returns false.
            boolean isAvailable = false;
            String value = getItem(position);
            for(String availableValue : (List<String>) listAvailableValues) {
                if(availableValue.equalsIgnoreCase(value)) {
                    isAvailable = true;
                    break;
                }
            }
            return isAvailable;
        }

        /**
         * All three pieces of state are replaced before notifyDataSetChanged, so the spinner asks
         * again for the count and the items from the new lists.
         */
        public void setDropdownOptionDisplay(CatalogProductDetailsRepositoryData.DropdownOptionDisplay dropdownOptionDisplay) {
            this.dropdownOptionDisplay = dropdownOptionDisplay;
            selectionValue = this.dropdownOptionDisplay.getSelectedValue();
            listValues = this.dropdownOptionDisplay.getValues();
            listAvailableValues = this.dropdownOptionDisplay.getAvailableValues();
            notifyDataSetChanged();
        }
    }
}
