/*
 * Turns parsed links into navigation inside commerce sections. The section type read from Settings
 * picks the branch: profile sections open order, reward, push or profile screens, and catalog
 * sections load a product variant before opening its detail screen. The two network-backed paths
 * start the activity from the request callback. processItemByIdLink shows a cancelable progress
 * dialog until the callback runs, and processProductDetails retries without the variant when a
 * variant id was given. Section types other than PROFILE_COMMERCE and COMMERCE are ignored, and
 * the privacy and TOS entry points open RootingPrivacyActivity with the matching policy type.
 */
package com.obvizo.v2.commerce.module.implementations;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obvizo.v2.commerce.core.catalog.detail.activities.CatalogProductDetailActivity;
import com.obvizo.v2.commerce.core.data.CommerceRepository;
import com.obvizo.v2.commerce.core.data.requests.CatalogAPIManager;
import com.obvizo.v2.commerce.core.data.requests.data.CommerceAPIResponse;
import com.obvizo.v2.commerce.core.data.requests.interfaces.CommerceAPIManagerListener;
import com.obvizo.v2.commerce.core.policy.activities.RootingPrivacyActivity;
import com.obvizo.v2.commerce.core.users.profile.activities.ProfileCustomerActivity;
import com.obvizo.v2.commerce.core.users.profile.activities.ProfileCustomerActivity.ProfileScreenType;
import com.obvizo.v2.commerce.core.users.profile.activities.ProfileCustomerPushActivity;
import com.obvizo.v2.commerce.core.users.profile.activities.ProfileOrderDetailActivity;
import com.obvizo.v2.commerce.core.users.profile.loyalty.details.ProfileRewardDetailActivity;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.data.commerce.models.GBVariant;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.core.data.links.GBLinkContextBundle;
import com.obvizo.v2.core.data.links.GBLinkScheme;
import com.obvizo.v2.core.data.links.GBLinksManager;
import com.obvizo.v2.core.data.models.GBLinkNavigation;
import com.obvizo.v2.core.users.data.GBApiUserManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.modules.commerce.interfaces.ICommerceLinksManagerModule;

import java.lang.ref.WeakReference;

public class GBCommerceLinksManager implements ICommerceLinksManagerModule {
    private static final String TAG = GBCommerceLinksManager.class.getSimpleName();

    @Override
    public void processItemByIdLink(@NonNull GBLinkContextBundle linkContextBundle) {
        String selectedVariantID = null;

        switch (Settings.getGbsettingsSectionsType(linkContextBundle.getGbLinkScheme().getSectionId())) {
            case PROFILE_COMMERCE:
                // A logged-out user's scheme is rewritten in place into a login scheme and sent
                // back through GBLinksManager, so the login flow handles the link instead of a
                // profile screen.
                if (GBApiUserManager.instance().isLoggedIn()) {
                    if (linkContextBundle.getGbLinkScheme().hasExtraPathParams()) {
                        // Only the first extra path param decides which profile screen is meant.
                        ProfileScreenType screenType = ProfileScreenType.getTypeLinkFromUrl((String) linkContextBundle.getGbLinkScheme().getExtraPathParams().get(0));
                        // ORDERS and MYREWARDS open their detail screens only when the item id is
                        // valid; any other screen, or an invalid item id, opens nothing.
                        if (screenType == ProfileScreenType.ORDERS && Utils.isStringValid(linkContextBundle.getGbLinkScheme().getItemId())) {
                            ProfileOrderDetailActivity.startActivity(linkContextBundle.getContext(), linkContextBundle.getGbLinkScheme().getSectionId(),
                                    linkContextBundle.getGbLinkScheme().getItemId(), linkContextBundle.isFromOtherApp());
                        } else if (screenType == ProfileScreenType.MYREWARDS && Utils.isStringValid(linkContextBundle.getGbLinkScheme().getItemId())) {
                            ProfileRewardDetailActivity.Companion.startActivity(linkContextBundle.getContext(), linkContextBundle.getGbLinkScheme().getSectionId(),
                                    null, linkContextBundle.getGbLinkScheme().getItemId());
                        }
                    }
                } else {
                    linkContextBundle.getGbLinkScheme().generateLoginScheme();
                    GBLinksManager.instance().interpretInternalLink(linkContextBundle);
                }
                break;
            case COMMERCE:
                GBLinkScheme gbLinkScheme = linkContextBundle.getGbLinkScheme();
                if (gbLinkScheme.hasExtraPathParams()) {
                    // Looks for the param equal to the item id, ignoring case, and takes the param
                    // right after it as the variant id if it is all digits. With params ["p",
                    // "ABC", "42"] and item id "abc", the variant becomes "42". If the next param
                    // were "blue", the scan would continue, and with no match the variant stays
                    // null.
                    for (int index = 0 ; index < gbLinkScheme.getExtraPathParams().size() ; index++) {
                        String pathParam = (String) gbLinkScheme.getExtraPathParams().get(index);
                        if (pathParam.equalsIgnoreCase(gbLinkScheme.getItemId()) && gbLinkScheme.getExtraPathParams().size() > index + 1) {
                            String selectedValue = (String) gbLinkScheme.getExtraPathParams().get(index + 1);
                            if (TextUtils.isDigitsOnly(selectedValue)) {
                                selectedVariantID = selectedValue;
                                // This break leaves only the for loop, so the product loading
                                // below still runs.
                                break;
                            }
                        }
                    }

                }
                final CatalogProductDetailActivity.ProductDetailsDataExtra productDetailsDataExtra
                        = new CatalogProductDetailActivity.ProductDetailsDataExtra(selectedVariantID ,
                                                                                   linkContextBundle.getGbLinkScheme().getItemId() ,
                                                                                   linkContextBundle.getGbLinkScheme().getSectionId());
                // The pair is registered even when selectedVariantID is still null.
                productDetailsDataExtra.addVariantId(linkContextBundle.getGbLinkScheme().getItemId() , selectedVariantID);

                // The dialog is cancelable, so the user can dismiss it, but the request keeps
                // running and its callback still navigates.
                final ProgressDialog progressDialog = new ProgressDialog(linkContextBundle.getContext());
                progressDialog.setMessage(Languages.getPullToRefreshLoading());
                progressDialog.setCancelable(true);
                progressDialog.show();
                // A weak reference keeps the pending callback from holding the dialog alive. It is
                // raw-typed, so the dialog is cast back when it is dismissed.
                final WeakReference refProgressDialog = new WeakReference<>(progressDialog);

                CommerceRepository.getInstance().loadVariantDetails(productDetailsDataExtra.getSelectedProductId() ,
                                                                    productDetailsDataExtra.getSelectedVariantId() , new CommerceAPIManagerListener() {
                            @Override
                            public void onRequestResponse(CommerceAPIResponse result) {
                                // A null or failed result goes to processItemNotFound instead of
                                // opening the product screen.
                                if (result != null && result.isSuccess()) {
                                    CatalogProductDetailActivity.startActivity(linkContextBundle.getContext() , productDetailsDataExtra ,
                                                                               linkContextBundle.isFromOtherApp());
                                } else {
                                    GBLinksManager.instance().processItemNotFound(linkContextBundle);
                                }

                                // Dismissal is posted to the context's main looper so it runs on
                                // the UI thread, whichever thread delivers the callback.
                                Handler handler = new Handler(linkContextBundle.getContext().getMainLooper());
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The reference itself is never null; get() returns null
                                        // once the dialog has been collected.
                                        if (refProgressDialog != null && refProgressDialog.get() != null) {
                                            ((ProgressDialog) refProgressDialog.get()).dismiss();
                                        }

                                    }
                                });
                            }
                        });
                break;
            default:
                break;
        }
    }

    @Override
    public void processLinkNavigation(@NonNull Context context , @NonNull GBLinkNavigation linkNavigation) {
        // Only profile sections react. MYPUSHS opens the push screen, the five listed screens open
        // ProfileCustomerActivity on that screen, and any other screen type does nothing. Both
        // calls pass false for their last flag.
        switch (Settings.getGbsettingsSectionsType(linkNavigation.getSectionid())) {
            case PROFILE_COMMERCE:
                ProfileScreenType screenType = ProfileScreenType.getTypeLink(linkNavigation.getType().getTypeValue());
                switch (screenType) {
                    case MYPUSHS:
                        ProfileCustomerPushActivity.startActivity(context , linkNavigation.getSectionid() , false , false);
                        break;
                    case ORDERS:
                    case ADDRESSES:
                    case INFOS:
                    case MYCARDS:
                    case MYREWARDS:
                        ProfileCustomerActivity.startActivity(context , screenType , linkNavigation.getSectionid() , false);
                        break;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void processPrivacySection(@NonNull Context context) {
        RootingPrivacyActivity.startActivity(context , RootingPrivacyActivity.PolicyFragmentType.PRIVACY);

    }

    @Override
    public void processProductDetails(@NonNull String productURL , @Nullable String selectedVariantId , @NonNull final GBLinkContextBundle linkContextBundle) {
        // The product is fetched by its slug, optionally with a requested variant id.
        CatalogAPIManager.getProductDetailsBySlug(productURL , selectedVariantId , new CommerceAPIManagerListener() {
            @Override
            public void onRequestResponse(CommerceAPIResponse result) {
                if (result.isSuccess()) {
                    // The product and variant ids come from the returned GBVariant, so the opened
                    // variant is the one the server answered with.
                    String productId = ((GBVariant) result.getDataResponse()).getProduct().getId();
                    String selectedVariantId = ((GBVariant) result.getDataResponse()).id;

                    CatalogProductDetailActivity.ProductDetailsDataExtra productDetailsDataExtra
                            = new CatalogProductDetailActivity.ProductDetailsDataExtra(selectedVariantId , productId , null ,
                                                                                       linkContextBundle.getGbLinkScheme());
                    productDetailsDataExtra.addVariantId(productId , selectedVariantId);
                    // Passes true in the position where processItemByIdLink passes the bundle's
                    // isFromOtherApp value.
                    CatalogProductDetailActivity.startActivity(linkContextBundle.getContext() , productDetailsDataExtra , true);

                } else if (Utils.isStringValid(selectedVariantId)) {
                    // Retry without the variant
                    processProductDetails(productURL , null , linkContextBundle);
                } else {
                    // Reached when the request fails and no valid variant id was supplied; the
                    // user is sent to the not-found screen for the bundle's section.
                    GBLog.e(TAG , "Was not possible to open the expected link");
                    GBLinksManager.instance().navigateToNotfound(linkContextBundle.getContext() , linkContextBundle.getSectionId());
                }
            }
        });
    }

    @Override
    public void processSectionByTypeLink(@NonNull GBLinkContextBundle linkContextBundle) {
        // Uses the same screen mapping as processLinkNavigation, but reads the type from the link
        // scheme and forwards the bundle's isFromOtherApp flag.
        switch (Settings.getGbsettingsSectionsType(linkContextBundle.getGbLinkScheme().getSectionId())) {
            case PROFILE_COMMERCE:
                ProfileScreenType screenType = ProfileScreenType.getTypeLink(linkContextBundle.getGbLinkScheme().getTypeLink());
                switch (screenType) {
                    case MYPUSHS:
                        ProfileCustomerPushActivity.startActivity(linkContextBundle.getContext() ,
                                                                  linkContextBundle.getGbLinkScheme().getSectionId() ,
                                                                  false , linkContextBundle.isFromOtherApp());
                        break;
                    case ORDERS:
                    case ADDRESSES:
                    case INFOS:
                    case MYCARDS:
                    case MYREWARDS:
                        ProfileCustomerActivity.startActivity(linkContextBundle.getContext() , screenType ,
                                                              linkContextBundle.getGbLinkScheme().getSectionId() , linkContextBundle.isFromOtherApp());
                        break;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void processTosSection(@NonNull Context context) {
        RootingPrivacyActivity.startActivity(context , RootingPrivacyActivity.PolicyFragmentType.TOS);
    }
}
