/*
 * Shows one product's detail screen. The static startActivity overloads pack a serializable
 * ProductDetailsDataExtra and two flags into an Intent, then record a select-content stat when a
 * commerce stats manager exists, then launch with a lateral animation. onCreate reads the extra
 * back, takes the section id from it and sets up the navbar with a title, a back button and an
 * optional bag element. On first creation it also adds a CatalogDetailClassicFragment for the
 * selected variant and product. The bag-reminder flag changes how the screen is left: finish then
 * opens HomeRootActivity on the bag section with a vertical animation instead of the lateral one.
 */
package com.obvizo.v2.commerce.core.catalog.detail.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentTransaction;

import com.obvizo.v2.commerce.R;
import com.obvizo.v2.commerce.core.catalog.detail.fragments.CatalogDetailClassicFragment;
import com.obvizo.v2.core.common.activities.GBNavbarActivity;
import com.obvizo.v2.core.common.activities.HomeRootActivity;
import com.obvizo.v2.core.common.banner_message.BannerMessageView;
import com.obvizo.v2.core.common.navbar.NavbarSettings;
import com.obvizo.v2.core.common.navbar.toolbar.GBNavbarElement;
import com.obvizo.v2.core.common.navbar.views.CommonNavbar;
import com.obvizo.v2.core.common.navbar.views.CommonNavbarButton;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.common.utils.ui.NavigationAnimationUtils;
import com.obvizo.v2.core.data.commerce.models.GBVariant;
import com.obvizo.v2.core.data.commerce.models.GBVariantSimilar;
import com.obvizo.v2.core.data.links.GBLinkScheme;
import com.obvizo.v2.core.data.stats.StatsManager;
import com.obvizo.v2.data.DesignSettings;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants.ModuleType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CatalogProductDetailActivity extends GBNavbarActivity {

    /**
     * Payload carried in the Intent under "EXTRA_PRODUCT_DETAILS_DATA_KEY". Because the whole
     * object goes through Java serialization, a non-null GBLinkScheme and every VariantIds entry
     * have to be serializable too.
     */
    public static class ProductDetailsDataExtra implements Serializable {

        private String selectedVariantId;
        private String selectedProductId;
        private String sectionId;
        private GBLinkScheme gbLinkScheme;
        /**
         * Ordered id pairs, starting empty and only ever appended to by addVariantId,
         * setSimilarVariants and setVariants; duplicates are kept.
         */
        private List<VariantIds> listVariantsIds = new ArrayList<>();

        public ProductDetailsDataExtra(String selectedVariantId, String selectedProductId, String sectionId) {
            this.selectedVariantId = selectedVariantId;
            this.selectedProductId = selectedProductId;
            this.sectionId = sectionId;
            this.gbLinkScheme = null;
        }

        /**
         * Same as the three-argument constructor, except that it keeps the link scheme instead of
         * leaving it null.
         */
        public ProductDetailsDataExtra(String selectedVariantId, String selectedProductId, String sectionId, GBLinkScheme linkScheme) {
            this.selectedVariantId = selectedVariantId;
            this.selectedProductId = selectedProductId;
            this.sectionId = sectionId;
            this.gbLinkScheme = linkScheme;
        }

        /**
         * Only the variant id is checked; the product id is stored as given. Note that the
         * arguments come product first, while VariantIds takes variant first.
         */
        public void addVariantId(String productID, String variantID) {
            if (!Utils.isStringValid(variantID)) {
                variantID = "";
            }
            listVariantsIds.add(new VariantIds(variantID, productID));
        }

        public GBLinkScheme getGbLinkScheme() {
            return gbLinkScheme;
        }

        public List<VariantIds> getListVariantsIds() {
            return listVariantsIds;
        }

        public String getSelectedProductId() {
            return selectedProductId;
        }

        public String getSelectedVariantId() {
            return selectedVariantId;
        }

        /**
         * Expects a non-null list, because it is iterated without a check. The variant id is
         * turned into text with String.valueOf. The method returns this, so calls can be chained.
         */
        public ProductDetailsDataExtra setSimilarVariants(List<GBVariantSimilar> variants) {
            for (GBVariantSimilar variant : variants) {
                listVariantsIds.add(new VariantIds(String.valueOf(variant.variantId), variant.id));
            }
            return this;
        }

        /**
         * A null list is skipped. Each variant must have a non-null product, because its product
         * id is read directly.
         */
        public ProductDetailsDataExtra setVariants(List<GBVariant> variants) {
            if (variants != null) {
                for (GBVariant variant : variants) {
                    listVariantsIds.add(new VariantIds(variant.id, variant.product.id));
                }
            }
            return this;
        }
    }

    /**
     * Holds one variant id and product id pair; the constructor takes the variant id first.
     */
    private static class VariantIds implements Serializable {

        private String variantId;
        private String productId;

        public VariantIds(String variantId, String productId) {
            this.variantId = variantId;
            this.productId = productId;
        }

        public String getProductId() {
            return productId;
        }

        public String getVariantId() {
            return variantId;
        }
    }

    private ViewGroup mViewContainer;
    private String mSectionId;
    private BannerMessageView mBannerMessageView;

    /**
     * Read from the Intent in onCreate; mSectionId is copied from it.
     */
    private ProductDetailsDataExtra productDetailsExtra;

    /**
     * When true, leaving the screen returns to the bag instead of the previous screen.
     */
    private boolean mFromBagReminder;

    /**
     * Needs mSectionId and mBannerMessageView to be set first, which onCreate does before calling
     * it. The title is cleared when design settings turn it off for COMMERCE_PRODUCTDETAILS.
     */
    private void setupUI() {
        if (!DesignSettings.getGbsettingsSectionsDesignShowNavBarTitle(mSectionId,
                DesignSettings.DesignType.COMMERCE_PRODUCTDETAILS)) {
            mNavBar.setTitle("", true);
        }

        addBackButtonToNavbar();

        // Bag
        String bagElementId = getBagToolbarElementId();
        // Only the bag element is whitelisted before the action buttons are built; with no bag
        // element configured, the toolbar is emptied instead.
        if (Utils.isStringValid(bagElementId)) {
            mNavBar.getNavigationToolbar().addWhitelistElement(bagElementId);
            mNavBar.getNavigationToolbar().createActionButtons();
        } else {
            mNavBar.getNavigationToolbar().removeAllViews();
        }

        mBannerMessageView.attachNavbar(mNavBar);
    }

    /**
     * Both shorter overloads pass false for each flag they leave out.
     */
    public static void startActivity(Context context, ProductDetailsDataExtra extra) {
        startActivity(context, extra, false, false);
    }

    public static void startActivity(Context context, ProductDetailsDataExtra extra, boolean
            fromDeeplink) {
        startActivity(context, extra, fromDeeplink, false);
    }

    public static void startActivity(Context context, ProductDetailsDataExtra extra, boolean
            fromDeeplink, boolean fromBagReminder) {
        Intent intent = new Intent(context, CatalogProductDetailActivity.class);
        intent.putExtra("sectionId", extra.sectionId);
        intent.putExtra("EXTRA_PRODUCT_DETAILS_DATA_KEY", extra);
        intent.putExtra("isExternalDeepLink", fromDeeplink);
        intent.putExtra("EXTRA_FROM_BAG_REMINDER", fromBagReminder);

        // The stat is recorded before launching, and only when a commerce stats manager is
        // available.
        if (StatsManager.getInstance().getCommerceStatsManager() != null) {
            StatsManager.getInstance().getCommerceStatsManager().trackSelectContent(
                    StatsManager.ContentType.PRODUCT.name(),
                    extra.selectedProductId
            );
        }

        context.startActivity(intent);
        // A transition can only be overridden on an Activity, so any other Context keeps the
        // default animation.
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(
                    R.anim.activity_forward_enter_lateral_animation,
                    R.anim.activity_forward_exit_lateral_animation
            );
        }
    }

    protected void addBackButtonToNavbar() {
        mNavBar.addLeftButton(CommonNavbarButton.createBackButton(this, mSectionId),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
    }

    @Override
    public void finish() {
        // After the screen finishes, a bag-reminder launch starts HomeRootActivity with CLEAR_TOP
        // on the section for COMMERCE_BAG. This clears the activities above an existing
        // HomeRootActivity so the user lands back on the bag.
        super.finish();
        if (mFromBagReminder) {
            Intent intent = new Intent(this, HomeRootActivity.class);
            intent.putExtra("sectionId", Settings.getSectionIdForModule(ModuleType.COMMERCE_BAG));
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            NavigationAnimationUtils.overrideBackAnimation(this, NavigationAnimationUtils.NavigationAnimationType.VERTICAL);
        } else {
            overridePendingTransition(
                    R.anim.activity_back_enter_lateral_animation,
                    R.anim.activity_back_exit_lateral_animation
            );
        }
    }

    /**
     * Walks the configured navbar element order for this section and builds a GBNavbarElement from
     * each element's settings. It returns the id of the first element whose type is the bag, or
     * null when there is no order array or no bag element.
     */
    public String getBagToolbarElementId() {
        String[] array = NavbarSettings.getGbsettingsSectionsNavbarElementsOrder(mSectionId);

        if (array != null) {
            for (String id : array) {
                String id_settings = NavbarSettings.getGbsettingsSectionNavbarElements(mSectionId,
                        id);
                GBNavbarElement elem = new GBNavbarElement(id_settings,
                        mSectionId,
                        GBNavbarElement.ElementType.ACTION_SHEET);
                if (elem.getType() == GBNavbarElement.NavbarElementType.NAVBAR_ELEMENT_BAG) {
                    return elem.getId();
                }
            }
        }
        return null;
    }

    public CommonNavbar getNavbar() {
        return mNavBar;
    }

    @Override
    public boolean isNavbarCollapsed() {
        // This screen always reports its navbar as collapsed.
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // When the default back handling ends in finish(), finish has already set the vertical bag
        // animation. Returning here keeps the lateral one from replacing it.
        if (mFromBagReminder) {
            return;
        }
        overridePendingTransition(R.anim.activity_back_enter_lateral_animation,
                R.anim.activity_back_exit_lateral_animation);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        showNavigationToolBar = true;
        super.onCreate(savedInstanceState);

        getLayoutInflater().inflate(R.layout.catalog_product_detail_activity, mContent, true);

        // The extra is required: the next line dereferences it, so the activity has to be launched
        // through startActivity.
        productDetailsExtra = (ProductDetailsDataExtra) getIntent().getSerializableExtra(
                "EXTRA_PRODUCT_DETAILS_DATA_KEY");
        mSectionId = productDetailsExtra.sectionId;
        mFromBagReminder = getIntent().getBooleanExtra("EXTRA_FROM_BAG_REMINDER", false);

        mViewContainer = (ViewGroup) findViewById(R.id.container);
        mBannerMessageView = findViewById(R.id.view_top_banner);
        setupUI();

        // On recreation the fragment manager restores the fragment it already holds, so adding one
        // here again would put a second copy in the container.
        if (savedInstanceState == null) {
            CatalogDetailClassicFragment fragment = CatalogDetailClassicFragment.newInstance(mSectionId, this.productDetailsExtra.selectedVariantId, this.productDetailsExtra.selectedProductId);
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(mViewContainer.getId(), fragment);
            fragmentTransaction.commit();
        }
    }

}
