/*
 * Lets the shopper choose a purchase quantity with a spinner that is created in code and added to
 * this RelativeLayout. initUI keeps the ProductDetailsViewModel, builds the adapter and observes
 * the variant stock. Each stock value rebuilds the choices as "1" up to at most "10", with "10+"
 * added when stock exceeds ten or is unlimited. The adapter is attached only on a pre-draw pass,
 * once the spinner has been measured; at that point its width is set equal to its height. The
 * context must be both a LifecycleOwner and a FragmentActivity, because initUI and
 * displayQuantityDialog cast it to those types.
 */
package com.obvizo.v2.commerce.core.catalog.detail.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.obvizo.recyclerindicator.BaseUIParameters;
import com.obvizo.v2.commerce.R;
import com.obvizo.v2.commerce.core.catalog.detail.fragments.CatalogQuantityCustomDialogFragment;
import com.obvizo.v2.commerce.core.data.viewmodels.ProductDetailsViewModel;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.common.views.CustomSelectionSpinner;
import com.obvizo.v2.core.common.views.GBTextView;
import com.obvizo.v2.core.data.commerce.models.GBVariant;
import com.obvizo.v2.data.DesignSettings;
import com.obvizo.v2.data.SettingsConstants.ButtonStyleV2;

import java.util.ArrayList;
import java.util.List;

public class CatalogProductQuantitySelectorView extends RelativeLayout {

    private static final int LAYOUT_ID = R.layout.catalog_product_quantity_dropdown;

    private CustomSelectionSpinner mQuantitySpinner;
    private SpinnerArrayAdapter mSpinnerAdapter;

    /**
     * Set by initUI; displayQuantityDialog reads it, so initUI must run before the dialog is
     * opened.
     */
    ProductDetailsViewModel mViewModel;

    public CatalogProductQuantitySelectorView(Context context) {
        super(context);
        initializeLayout(context);
    }

    public CatalogProductQuantitySelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeLayout(context);
    }

    public CatalogProductQuantitySelectorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initializeLayout(context);
    }

    private void initializeLayout(Context context) {
        LayoutInflater.from(context).inflate(LAYOUT_ID, this, true);

        // MODE_DROPDOWN makes the choices open as a popup anchored to the spinner.
        mQuantitySpinner = new CustomSelectionSpinner(context, Spinner.MODE_DROPDOWN);
        // The spinner gets a fixed id, so findViewById(R.id.quantity_spinner) can locate a spinner
        // that was created in code.
        mQuantitySpinner.setId(R.id.quantity_spinner);
        // The width starts as WRAP_CONTENT and the height fills the parent; the pre-draw listener
        // in initUI later sets the width equal to the height.
        RelativeLayout.LayoutParams spinnerLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        addView(mQuantitySpinner, spinnerLayoutParams);

        // Dimension resources are turned into whole pixels for the popup's width and for the
        // spinner's elevation.
        mQuantitySpinner.setDropDownWidth(getResources().getDimensionPixelSize(R.dimen.commerce_details_quantity_dropdown_width));
        mQuantitySpinner.setElevation(getResources().getDimensionPixelSize(R.dimen.commerce_details_quantity_dropdown_elevation));
        mQuantitySpinner.setPopupBackgroundResource(android.R.color.darker_gray);
    }

    /**
     * Hands the product id from the view model to the dialog, which is shown through the
     * activity's support FragmentManager, tagged with its simple class name.
     */
    public void displayQuantityDialog() {
        CatalogQuantityCustomDialogFragment catalogQuantityCustomDialogFragment = new CatalogQuantityCustomDialogFragment(mViewModel.getProductId());
        catalogQuantityCustomDialogFragment.show(((FragmentActivity) getContext()).getSupportFragmentManager(), CatalogQuantityCustomDialogFragment.class.getSimpleName());
    }

    public CustomSelectionSpinner getQuantitySpinner() { return mQuantitySpinner; }

    public SpinnerArrayAdapter getSpinnerAdapter() { return mSpinnerAdapter; }

    public void initUI(CatalogQuantityUIParams uiParams, ProductDetailsViewModel productDetailsViewModel) {
        mViewModel = productDetailsViewModel;
        mSpinnerAdapter = new SpinnerArrayAdapter(getContext(), uiParams);
        // The adapter is not attached here; the listener attaches it once the spinner has a
        // measured size.
        mQuantitySpinner.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // A height above 0 means layout has run. Only a spinner narrower than it is tall
                // is changed: with width 40 and height 56, the width becomes 56 and the adapter is
                // attached. While the width is at least the height, nothing happens and the
                // listener stays registered.
                if (mQuantitySpinner.getHeight() > 0 && mQuantitySpinner.getWidth() < mQuantitySpinner.getHeight()) {
                    ViewGroup.LayoutParams layoutParams = mQuantitySpinner.getLayoutParams();
                    // The listener is removed before the layout params change, so the pre-draw
                    // pass after the new layout does not run this block again.
                    mQuantitySpinner.getViewTreeObserver().removeOnPreDrawListener(this);
                    layoutParams.width = mQuantitySpinner.getHeight();
                    mQuantitySpinner.setLayoutParams(layoutParams);
                    mQuantitySpinner.setAdapter(mSpinnerAdapter);
                }
                // Returning true lets the current frame draw.
                return true;
            }
        });

        mViewModel.getVariantStock().observe((LifecycleOwner)getContext(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer stock) {
                // A null stock is ignored and the previous list stays.
                if(stock != null) {
                    mSpinnerAdapter.setListValues(stock);
                }
            }
        });
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Disabling this layout does not disable its children, so the spinner is disabled
        // explicitly; alpha 0.4 shows the disabled state.
        super.setEnabled(enabled);
        mQuantitySpinner.setEnabled(enabled);
        mQuantitySpinner.setAlpha(enabled ? 1.0f : 0.4f);
    }

    ////////////
    // UI
    ////////////
    public static class CatalogQuantityUIParams extends BaseUIParameters {
        /**
         * Taken from the add-to-cart button's style, so the quantity box gets the same shape as
         * that button.
         */
        public ButtonStyleV2 dropdownStyle;
        public int selectedBackgroundColor;
        public int selectedTextColor;
        public int defaultTextColor;
        public int defaultBackgroundColor;
        public int quantityColor;
        public int pressedStateBackgroundColor;
        public int quantityBackgroundColor;

        public CatalogQuantityUIParams generateParameters(String gbsettings) {
            // Does not call a superclass generateParameters; only the fields below are filled. The
            // colours set here are fixed, and only quantityColor, quantityBackgroundColor and
            // dropdownStyle come from the settings string.
            selectedBackgroundColor = Color.parseColor("#E0E0E0");
            selectedTextColor = Color.parseColor("#3F51B5");
            pressedStateBackgroundColor = Color.parseColor("#DCDCDC");
            defaultBackgroundColor = Color.parseColor("#FFFFFF");
            defaultTextColor = Color.parseColor("#000000");
            quantityColor = DesignSettings.getGbsettingsSectionsDesignQuantitycolor(gbsettings, DesignSettings.DesignType.COMMERCE_PRODUCTDETAILS);

            quantityBackgroundColor = DesignSettings.getGbsettingsSectionsDesignQuantityBackgroundColor(gbsettings, DesignSettings.DesignType.COMMERCE_PRODUCTDETAILS);
            dropdownStyle = DesignSettings.getGbsettingsSectionsDesignAddtocartbutton(gbsettings, DesignSettings.DesignType.COMMERCE_PRODUCTDETAILS).getStyle();
            return this;
        }
    }

    public class SpinnerArrayAdapter extends ArrayAdapter<String> {

        private String selectionValue;
        private List listValues;
        private CatalogQuantityUIParams uiParams;
        /**
         * One view is cached and returned for every getView call, and the convertView argument is
         * ignored. The closed spinner therefore always reuses the same view.
         */
        private View mConvertView;

        public SpinnerArrayAdapter(Context context, CatalogQuantityUIParams uiParams) {
            super(context, R.layout.catalog_product_quantity_dropdown_default);

            setDropDownViewResource(R.layout.catalog_product_dropdown_option);

            this.listValues = new ArrayList();

            this.uiParams = uiParams;
        }

        /**
         * Maps the button style to a background shape drawn in the quantity colours. Any other
         * style returns early and keeps the layout's own background.
         */
        private void setDropdownStyle(View view) {
            GradientDrawable shape = null;
            switch (uiParams.dropdownStyle) {
                case ROUNDED:
                    shape = UiUtils.createOvalBackground(uiParams.quantityBackgroundColor, uiParams.quantityColor);
                    break;
                case SQUARE:
                    shape = UiUtils.createRectangleBackground(uiParams.quantityBackgroundColor, 0, uiParams.quantityColor);
                    break;
                case SQUARE_ROUNDED:
                    shape = UiUtils.createRoundedBackground(uiParams.quantityBackgroundColor, uiParams.quantityColor, true);
                    break;
                default:
                    return;
            }
            view.setBackground(shape);
        }

        @Override
        public int getCount() {
            return listValues.size();
        }

        @Override
        public View getDropDownView(final int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.catalog_product_dropdown_option, null, false);
            }

            // Matching ignores case; setSelectionValue must have run first, because
            // equalsIgnoreCase is called on selectionValue.
            final boolean isSelected = selectionValue.equalsIgnoreCase(getItem(position));
            ((GBTextView)view.findViewById(R.id.tv_title)).setText(getItem(position));
            ((GBTextView)view.findViewById(R.id.tv_title)).setTextColor(isSelected ? uiParams.selectedTextColor : uiParams.defaultTextColor);
            view.setBackgroundColor(isSelected ? uiParams.selectedBackgroundColor : uiParams.defaultBackgroundColor);

            // The StateListDrawable replaces the plain colour set on the line above. A pressed row
            // shows pressedStateBackgroundColor; otherwise the row shows the selected or the
            // default colour.
            StateListDrawable stateListDrawable = new StateListDrawable();
            stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(uiParams.pressedStateBackgroundColor));
            stateListDrawable.addState(new int[]{-android.R.attr.state_pressed}, isSelected ? new ColorDrawable(uiParams.selectedBackgroundColor) : new ColorDrawable(uiParams.defaultBackgroundColor));
            view.setBackground(stateListDrawable);
            return view;
        }

        @Override
        public String getItem(int position) {
            return (String) listValues.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Text colour, arrow tint and shape are applied once, when the cached view is first
            // inflated with the spinner as parent.
            if (mConvertView == null) {
                mConvertView = LayoutInflater.from(getContext()).inflate(R.layout.catalog_product_quantity_dropdown_default, parent, false);

                GBTextView selectedTextView = mConvertView.findViewById(R.id.dropdown_value_selection);
                selectedTextView.setTextColor(uiParams.quantityColor);

                ImageView dropDownArrow = mConvertView.findViewById(R.id.dropdown_arrow);
                dropDownArrow.setColorFilter(uiParams.quantityColor, PorterDuff.Mode.SRC_IN);
                setDropdownStyle(mConvertView);
            }

            // The selected value is written again on every call, so a setSelectionValue followed
            // by notifyDataSetChanged shows up in the closed spinner.
            GBTextView selectedTextView = mConvertView.findViewById(R.id.dropdown_value_selection);
            selectedTextView.setText(selectionValue);

            return mConvertView;
        }

        /**
         * Always rebuilds from scratch with "1" first.
         */
        public void setListValues(int stock) {
            listValues = new ArrayList();
            listValues.add(Integer.toString(1));
            // Caps the list at 10 entries. Stock 3 gives "1","2","3"; stock 10 gives "1" to "10";
            // stock 15 or unlimited gives "1" to "10" and then "10+". Stock 0 or less, other than
            // the unlimited value, leaves only "1".
            int maxList = stock == GBVariant.UNLIMITED_STOCK || stock >= 10 ? 10 : stock;

            for(int i = 1; i < maxList; i++) {
                listValues.add(Integer.toString((i + 1)));
            }
            // Stock of exactly 10 adds no "10+", because every unit is already listed.
            if(stock > 10 || stock == GBVariant.UNLIMITED_STOCK) {
                listValues.add("10+");
            }
            notifyDataSetChanged();
        }

        /**
         * Stores the value that highlights its row in the dropdown and appears in the closed
         * spinner.
         */
        public void setSelectionValue(String value) {
            selectionValue = value;
            notifyDataSetChanged();
        }
    }
}
