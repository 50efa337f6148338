/*
 * Add-to-cart button view that inflates its layout and, once initUI is called, follows a
 * ProductDetailsViewModel and the shared bag LiveData. Three observers drive one shared
 * hasMoreStock flag and the enabled state. The adding-to-cart flag clears the label and can show a
 * spinner, while bag and variant changes work out whether the selected variant can still be added.
 * initUI must run after construction, and the hosting context must be a LifecycleOwner because it
 * is cast for each observe call. A click only reaches addToCartVariant while the button is enabled
 * and hasMoreStock is true.
 */
package com.obvizo.v2.commerce.core.catalog.detail.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.obvizo.v2.commerce.R;
import com.obvizo.v2.commerce.core.data.CommerceRepository;
import com.obvizo.v2.commerce.core.data.viewmodels.ProductDetailsViewModel;
import com.obvizo.v2.core.common.views.buttons.GBButtonIcon;
import com.obvizo.v2.core.data.commerce.models.GBBag;
import com.obvizo.v2.core.data.commerce.models.GBVariant;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.core.data.models.settings.GBSettingsButton;
import com.obvizo.v2.data.DesignSettings;

public class CatalogProductDetailsAddtocartButton extends RelativeLayout {

    private static final int LAYOUT_ID = R.layout.catalog_details_addtocart_button;
    private GBButtonIcon btnAddToCart;
    private ProgressBar progressBarLoading;

    private ProductDetailsViewModel mViewModel;

    /**
     * Starts true so the button is usable before the bag or variant observers report; both
     * observers overwrite it, and it gates both clicks and the enabled state computed in
     * isLoading.
     */
    private boolean hasMoreStock = true;

    public CatalogProductDetailsAddtocartButton(Context context) {
        super(context);
        initializeLayout();
    }

    public CatalogProductDetailsAddtocartButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeLayout();
    }

    public CatalogProductDetailsAddtocartButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initializeLayout();
    }

    private void initializeLayout() {
        LayoutInflater.from(getContext()).inflate(LAYOUT_ID, this, true);

        btnAddToCart = findViewById(R.id.btn_addtocart);
        progressBarLoading = findViewById(R.id.loading);
    }

    private void isLoading(boolean isLoading) {
        // Loading and stock combine, so with loading false but hasMoreStock false the button still
        // stays disabled and dimmed.
        setEnabled(!isLoading && hasMoreStock);
        btnAddToCart.setText(isLoading ? "" : Languages.getCommerceDetailsAddToCart());
        // The spinner only appears while the inner button is visible, so a button hidden through
        // setBtnVisibility never shows a spinner even during an add.
        progressBarLoading.setVisibility(isLoading && btnAddToCart.getVisibility() == VISIBLE ? VISIBLE : GONE);
    }

    public void initUI(String sectionId, ProductDetailsViewModel viewModel) {
        setVisibility(View.VISIBLE);

        // Kept for the click handler and setBtnVisibility; until this runs, setBtnVisibility
        // treats the state as not adding.
        mViewModel = viewModel;

        //Register for live data
        mViewModel.getIsAddingToCart().observe((LifecycleOwner) getContext(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isAddingToCart) {
                isLoading(isAddingToCart);
            }
        });

        // A null bag leaves hasMoreStock and the enabled state as they were; a variant whose
        // details are not loaded yet counts as out of stock.
        CommerceRepository.getInstance().getBagRepository().getGbBagLive().observe((LifecycleOwner) getContext(), new Observer<GBBag>() {
            @Override
            public void onChanged(GBBag gbBag) {

                if (gbBag != null) {
                    // The button is enabled only if the bag allows more of this variant and the variant itself has stock
                    boolean initialHasMoreStock = gbBag.hasVariantMoreStock(mViewModel.getVariantId())
                            && viewModel.getVariantDetailsLiveData().getValue() != null
                            && viewModel.getVariantDetailsLiveData().getValue().hasStock();
                    hasMoreStock = initialHasMoreStock;
                    setEnabled(hasMoreStock);
                }
            }
        });

        mViewModel.getVariantDetailsLiveData().observe((LifecycleOwner) getContext(), new Observer<GBVariant>() {
            @Override
            public void onChanged(GBVariant variant) {
                // Reads the bag's current value rather than waiting for a change, so a variant
                // change re-checks stock against the latest bag.
                GBBag gbBag = CommerceRepository.getInstance().getBagRepository().getGbBagLive().getValue();
                if (gbBag != null && variant != null) {
                    boolean hasMoreStockInBag = gbBag.hasVariantMoreStock(variant.id);
                    hasMoreStock = hasMoreStockInBag && variant.hasStock();
                    setEnabled(hasMoreStock);
                }else {
                    // A missing bag or variant disables the button but leaves hasMoreStock
                    // untouched, so a later isLoading call may re-enable it from the stale flag.
                    setEnabled(false);
                }
            }
        });

        GBSettingsButton gbsettingsSectionsDesignAddtocartbutton = DesignSettings.getGbsettingsSectionsDesignAddtocartbutton(sectionId, DesignSettings.DesignType.COMMERCE_PRODUCTDETAILS);

        // Level 1 styling comes from the section's commerce product-details add-to-cart design
        // setting.
        btnAddToCart.styleButtonWithLevel(1, gbsettingsSectionsDesignAddtocartbutton);
        btnAddToCart.setText(Languages.getCommerceDetailsAddToCart());

        btnAddToCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checked again here because hasMoreStock and the inner button's enabled state can
                // be changed separately, for example by isLoading.
                if (btnAddToCart.isEnabled() && hasMoreStock) {
                    mViewModel.addToCartVariant();
                }
            }
        });

        // Sets the label, hides the spinner and applies the current hasMoreStock to the enabled
        // state.
        isLoading(false);
    }

    public void setBtnVisibility(int visible) {
        btnAddToCart.setVisibility(visible);
        // Boolean.TRUE.equals treats a null LiveData value as not adding.
        boolean adding = mViewModel != null && Boolean.TRUE.equals(mViewModel.getIsAddingToCart().getValue());
        progressBarLoading.setVisibility(adding && visible == VISIBLE ? VISIBLE : GONE);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        btnAddToCart.setEnabled(enabled);
        // Disabled state is shown by dimming the button to 40% opacity rather than hiding it.
        btnAddToCart.setAlpha(enabled ? 1.0f : 0.4f);
    }
}
