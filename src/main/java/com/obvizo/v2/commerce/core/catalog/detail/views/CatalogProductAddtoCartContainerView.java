/*
 * Hosts a product page's add-to-cart button and quantity spinner and keeps the spinner in step
 * with a ProductDetailsViewModel. The constructors only inflate the layout; initUI must run before
 * any spinner selection or observer fires, because it stores the view model that those callbacks
 * read. Spinner picks flow into the view model's quantity, and the view model's quantity and error
 * LiveData flow back into the spinner. The bag LiveData and the variant LiveData each recompute
 * whether the spinner is enabled, so it reflects whichever of the two changed last.
 */
package com.obvizo.v2.commerce.core.catalog.detail.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.obvizo.v2.commerce.R;
import com.obvizo.v2.commerce.core.data.CommerceRepository;
import com.obvizo.v2.commerce.core.data.viewmodels.ProductDetailsViewModel;
import com.obvizo.v2.core.common.banner_message.BannerMessageManager;
import com.obvizo.v2.core.common.viewgroups.GBLinearLayout;
import com.obvizo.v2.core.data.commerce.models.GBBag;
import com.obvizo.v2.core.data.commerce.models.GBVariant;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.data.DesignSettings;
import com.obvizo.v2.data.Settings;

public class CatalogProductAddtoCartContainerView extends RelativeLayout implements AdapterView.OnItemSelectedListener {

    public ViewGroup mViewAddProductContainer;
    public CatalogProductDetailsAddtocartButton mViewAddToCart;
    public CatalogProductQuantitySelectorView mViewQuantitySelector;

    private static final int LAYOUT_ID = R.layout.catalog_product_add_to_cart_container_view;
    private ProductDetailsViewModel mProductDetailsViewModel;

    public CatalogProductAddtoCartContainerView(Context context) {
        super(context);
        initializeLayout();
    }

    public CatalogProductAddtoCartContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeLayout();
    }

    public CatalogProductAddtoCartContainerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initializeLayout();
    }

    private void initializeLayout(){
        LayoutInflater.from(getContext()).inflate(LAYOUT_ID, this, true);
        mViewAddProductContainer = findViewById(R.id.add_product_container);
        mViewAddToCart = findViewById(R.id.addtocart_btn);
        mViewQuantitySelector = findViewById(R.id.product_quantity_selector);

        GBLinearLayout glr = findViewById(R.id.add_product_container);
        // Starts left-to-right; initUI later applies the section's own RTL setting to the same
        // container.
        glr.setIsRtl(false);
    }

    public void initUI(String sectionId, final ProductDetailsViewModel viewModel){
        mProductDetailsViewModel = viewModel;

        GBLinearLayout glr = findViewById(R.id.add_product_container);
        glr.setIsRtl(Settings.getGbsettingsSectionsIsrtl(sectionId));

        mViewAddToCart.initUI(sectionId, viewModel);

        mViewQuantitySelector.initUI( new CatalogProductQuantitySelectorView.CatalogQuantityUIParams().generateParameters(sectionId), viewModel);
        // The selection listener is attached only when the section enables quantity, so a hidden
        // spinner never pushes quantities into the view model.
        if(DesignSettings.getGbsettingsSectionsDesignQuantityEnabled(sectionId, DesignSettings.DesignType.COMMERCE_PRODUCTDETAILS)) {
            mViewQuantitySelector.setVisibility(View.VISIBLE);
            mViewQuantitySelector.getQuantitySpinner().setOnItemSelectedEventListener(this);
        }
        else
        {
            mViewQuantitySelector.setVisibility(View.GONE);
        }
        // Each observer casts getContext() to LifecycleOwner, so this view must be inflated with a
        // context that is one, or the cast throws ClassCastException.
        mProductDetailsViewModel.getProductQuantity().observe((LifecycleOwner) getContext(), productQuantityObserver);
        mProductDetailsViewModel.getQuantityErrorType().observe((LifecycleOwner) getContext(), quantityErrorTypeObserver);
        //On out of stocks products we need to disable the quantity selector
        CommerceRepository.getInstance().getBagRepository().getGbBagLive().observe((LifecycleOwner) getContext(), new Observer<GBBag>() {
            @Override
            public void onChanged(GBBag gbBag) {
                if (gbBag != null) {
                    // Enabled only when the bag reports more stock for the current variant and the
                    // loaded variant details exist and have stock; a null bag leaves the enabled
                    // state untouched.
                    boolean enabled = gbBag.hasVariantMoreStock(viewModel.getVariantId()) && viewModel.getVariantDetailsLiveData().getValue() != null && viewModel.getVariantDetailsLiveData().getValue().hasStock();
                    mViewQuantitySelector.setEnabled(enabled);
                }
            }
        });
        viewModel.getVariantDetailsLiveData().observe((LifecycleOwner) getContext(), new Observer<GBVariant>() {
            @Override
            public void onChanged(GBVariant gbVariant) {
                GBBag gbBag = CommerceRepository.getInstance().getBagRepository().getGbBagLive().getValue();
                // Same rule as the bag observer, driven from the variant side and reading the
                // bag's current value; a null bag or variant disables the spinner.
                boolean enabled = gbBag != null && gbVariant != null && gbBag.hasVariantMoreStock(gbVariant.id) && gbVariant.hasStock();
                mViewQuantitySelector.setEnabled(enabled);
            }
        });
    }

    /**
     * Spinner positions map to quantity pos + 1, so position 0 sets 1 and position 2 sets 3. The
     * "10+" entry sets no quantity and opens the free-entry dialog instead.
     */
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id){
        if(mViewQuantitySelector.getSpinnerAdapter().getItem(pos) != null) {
            if(!mViewQuantitySelector.getSpinnerAdapter().getItem(pos).equals("10+")) {
                mViewQuantitySelector.getSpinnerAdapter().setSelectionValue(mViewQuantitySelector.getSpinnerAdapter().getItem(pos));
                mProductDetailsViewModel.setProductQuantity(pos + 1);
            }
            else if(mViewQuantitySelector.getSpinnerAdapter().getItem(pos).equals("10+")){
                mViewQuantitySelector.displayQuantityDialog();
            }
        }

    }

    public void onNothingSelected(AdapterView<?> parent){}


    private Observer<Integer> productQuantityObserver = new Observer<Integer>() {
        @Override
        public void onChanged(Integer integer) {
            // Writes the view model's quantity back as text, e.g. 4 becomes "4"; a null value is
            // ignored.
            if (integer != null)
                mViewQuantitySelector.getSpinnerAdapter().setSelectionValue(integer.toString());
        }
    };

    private Observer<ProductDetailsViewModel.QuantityErrorType> quantityErrorTypeObserver = new Observer<ProductDetailsViewModel.QuantityErrorType>() {
        @Override
        public void onChanged(ProductDetailsViewModel.QuantityErrorType quantityErrorType) {
            if (quantityErrorType != null) {
                switch (quantityErrorType) {
                    case NO_AVAILABLE_STOCK:
                        // When the requested quantity exceeds stock, the spinner snaps to the
                        // variant's stock count and an error banner is shown. If the stock value
                        // is not loaded yet, neither happens.
                        if (mProductDetailsViewModel.getVariantStock().getValue() != null) {
                            mViewQuantitySelector.getSpinnerAdapter().setSelectionValue(mProductDetailsViewModel.getVariantStock().getValue().toString());
                            BannerMessageManager.BannerMessageData data =
                                    new BannerMessageManager.BannerMessageData(Languages.getCommerceDetailsNoStock(), BannerMessageManager.InfoBannerType.ERROR);
                            BannerMessageManager.getInstance().displayMessage(data);
                        }
                        break;
                    // Every other error type is ignored here.
                    default:
                        break;
                }
            }
        }
    };

}
