/*
 * Texts live in one map. load builds it from the top-level scalar fields of the JSON asset and
 * publishes it through the volatile sTexts field, and texts() loads it on first use from the
 * application context when nothing called load earlier. Every getter goes through texts(), so a
 * later load changes what all getters return at once. Plain getters pass a literal key to text,
 * which turns a missing key into an empty string; getters with arguments pass a key and values to
 * format, which fills the template and falls back to the raw template when String.format rejects
 * it. The lookups by arbitrary key return null or a caller default instead.
 */
package com.obvizo.v2.core.data.languages;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.obvizo.v2.GBApplication;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/**
 * The app's texts: a key to text dictionary read from assets/strings.json by load(Context) at
 * start. Each named getter reads its key (the getter name without "get", first letter in lower
 * case: getShopConnect() reads "shopConnect") and never returns null (an empty string when the
 * key is missing). Getters with arguments fill the text's %1$s, %2$s placeholders.
 * getLanguageString / getLanguageByKey look up any key, e.g. the "error_language_var" the API
 * sends with an error.
 */
public abstract class Languages {

    /**
     * Asset name opened by load, relative to the assets root.
     */
    public static final String STRINGS_FILE = "strings.json";

    /**
     * Volatile so a map assigned by load on one thread is seen by readers on other threads; since
     * load assigns a freshly built map, readers never see one half filled.
     */
    private static volatile Map<String, String> sTexts;

    /** Reads assets/strings.json; a missing or broken file leaves the dictionary empty. */
    public static synchronized void load(Context context) {
        // Built locally and assigned only at the end, so concurrent getters keep using the
        // previous dictionary until the new one is complete.
        Map<String, String> texts = new HashMap<>();
        try (InputStream input = context.getAssets().open(STRINGS_FILE)) {
            // The whole file is parsed into a tree before any entry is read; for empty input root
            // may be null, which the next check skips.
            JsonNode root = new ObjectMapper().readTree(input);
            if (root != null) {
                // Only top-level fields are iterated, so keys are flat and nested object members
                // never become keys. A JSON array root has no fields and gives an empty
                // dictionary.
                Iterator<Map.Entry<String, JsonNode>> fields = root.fields();
                while (fields.hasNext()) {
                    Map.Entry<String, JsonNode> field = fields.next();
                    // Strings, numbers and booleans are kept as their text, e.g. 3 becomes "3" and
                    // true becomes "true"; objects, arrays and JSON null are skipped, so such a
                    // key later reads as missing.
                    if (field.getValue().isValueNode() && !field.getValue().isNull())
                        texts.put(field.getKey(), field.getValue().asText());
                }
            }
        } catch (IOException e) {
            // Jackson's parse errors are IOExceptions, so malformed JSON ends here as well as an
            // asset that can't be opened.
            texts.clear();
        }
        // Replaces the whole dictionary in one write.
        sTexts = texts;
    }

    /**
     * Double-checked lazy load: the unsynchronized null test keeps the usual path lock-free, and
     * the second test inside the lock stops two threads from both loading.
     */
    private static Map<String, String> texts() {
        if (sTexts == null) {
            synchronized (Languages.class) {
                if (sTexts == null) {
                    // Without a context nothing can be read, so an empty map is returned and
                    // sTexts stays null; the next call tries again, and until then every getter
                    // yields its fallback.
                    Context context = null;
                    try {
                        context = GBApplication.getAppContext();
                    } catch (RuntimeException e) {
                        context = null;
                    }
                    if (context == null)
                        return new HashMap<>();
                    // load is synchronized on the same Languages.class lock, which this thread
                    // already holds, so the reentrant call doesn't block.
                    load(context);
                }
            }
        }
        // Reached once load has assigned the map, which is empty when reading failed.
        return sTexts;
    }

    /** The text of key; null when the key is null or unknown. */
    public static String getLanguageString(String key) {
        // A null key returns at once, before texts() can trigger a load; an unknown key gives
        // null, unlike the named getters.
        return key == null ? null : texts().get(key);
    }

    /** The text of key; def when the key is null or unknown. */
    public static String getLanguageString(String key, String def) {
        // An empty string stored for the key is returned as is; def replaces only a null result.
        String text = getLanguageString(key);
        return text != null ? text : def;
    }

    /** Same as getLanguageString(key, def). */
    public static String getLanguageByKey(String key, String def) {
        return getLanguageString(key, def);
    }

    /**
     * Backs every getter without arguments: a missing key becomes "", so callers can test isEmpty
     * rather than null.
     */
    private static String text(String key) {
        String text = texts().get(key);
        return text != null ? text : "";
    }

    /**
     * Backs the getters with arguments; a missing key yields an empty template and so "" whatever
     * the arguments.
     */
    private static String format(String key, Object... args) {
        String template = text(key);
        try {
            // Only the template is parsed, so a % inside an argument, e.g. a search for "50%", is
            // inserted literally. Arguments beyond the template's placeholders are ignored.
            return String.format(Locale.getDefault(), template, args);
        } catch (RuntimeException e) {
            // Covers templates that String.format rejects, e.g. one asking for %3$s when two
            // values are passed, or a lone trailing %: the unfilled template, placeholders
            // included, is shown.
            return template;
        }
    }

    /**
     * The plain getters from here down to getYourEmailIsInvalid each hand one literal key to text;
     * the key must match strings.json exactly, case included, because lookups go through a
     * HashMap.
     */
    public static String getAccessibilityCommerceClosePopupButton() {
        return text("accessibilityCommerceClosePopupButton");
    }

    public static String getAccessibilityCustomSearchClearButton() {
        return text("accessibilityCustomSearchClearButton");
    }

    public static String getAccessibilityCustomSearchClearHistoryButton() {
        return text("accessibilityCustomSearchClearHistoryButton");
    }

    public static String getAccessibilityLoginBoxCloseButton() {
        return text("accessibilityLoginBoxCloseButton");
    }

    public static String getAccessibilitySignupCloseButton() {
        return text("accessibilitySignupCloseButton");
    }

    public static String getAccessibilityWidgetSearchButton() {
        return text("accessibilityWidgetSearchButton");
    }

    public static String getAddress() {
        return text("address");
    }

    public static String getAddressLine2() {
        return text("addressLine2");
    }

    public static String getCancel() {
        return text("cancel");
    }

    public static String getChoosePushNotifications() {
        return text("choosePushNotifications");
    }

    public static String getCity() {
        return text("city");
    }

    /**
     * Each getter reads the dictionary at call time rather than keeping its own copy, so a text
     * fetched after a new load(Context) reflects the new file.
     */
    public static String getCommerceBagAlertNoStock() {
        return text("commerceBagAlertNoStock");
    }

    public static String getCommerceBagAlertNoStockAtAll() {
        return text("commerceBagAlertNoStockAtAll");
    }

    public static String getCommerceBagAlertQuantity() {
        return text("commerceBagAlertQuantity");
    }

    public static String getCommerceBagCheckout() {
        return text("commerceBagCheckout");
    }

    public static String getCommerceBagEmptyBaseline() {
        return text("commerceBagEmptyBaseline");
    }

    public static String getCommerceBagEmptyDeleteItem() {
        return text("commerceBagEmptyDeleteItem");
    }

    public static String getCommerceBagEmptyStartShopping() {
        return text("commerceBagEmptyStartShopping");
    }

    public static String getCommerceBagEmptyTitle() {
        return text("commerceBagEmptyTitle");
    }

    public static String getCommerceBagOutOfStock() {
        return text("commerceBagOutOfStock");
    }

    public static String getCommerceBagSeeBag() {
        return text("commerceBagSeeBag");
    }

    public static String getCommerceBagShippingCost() {
        return text("commerceBagShippingCost");
    }

    public static String getCommerceBagSubtotal() {
        return text("commerceBagSubtotal");
    }

    /**
     * A getter whose key is absent from the file gives "", so a label set from it renders blank
     * rather than throwing.
     */
    public static String getCommerceCheckoutAccountQuestion() {
        return text("commerceCheckoutAccountQuestion");
    }

    public static String getCommerceCheckoutAddAddress() {
        return text("commerceCheckoutAddAddress");
    }

    public static String getCommerceCheckoutAddCard() {
        return text("commerceCheckoutAddCard");
    }

    public static String getCommerceCheckoutApplyCode() {
        return text("commerceCheckoutApplyCode");
    }

    public static String getCommerceCheckoutBillDifferent() {
        return text("commerceCheckoutBillDifferent");
    }

    public static String getCommerceCheckoutCheckout() {
        return text("commerceCheckoutCheckout");
    }

    public static String getCommerceCheckoutCreateAccount() {
        return text("commerceCheckoutCreateAccount");
    }

    public static String getCommerceCheckoutCreditCard() {
        return text("commerceCheckoutCreditCard");
    }

    public static String getCommerceCheckoutCustomerNotePlaceholder() {
        return text("commerceCheckoutCustomerNotePlaceholder");
    }

    public static String getCommerceCheckoutCustomerNoteTitle() {
        return text("commerceCheckoutCustomerNoteTitle");
    }

    public static String getCommerceCheckoutDeliverySlotsSelectDay() {
        return text("commerceCheckoutDeliverySlotsSelectDay");
    }

    public static String getCommerceCheckoutDeliverySlotsSelectTimeSlot() {
        return text("commerceCheckoutDeliverySlotsSelectTimeSlot");
    }

    public static String getCommerceCheckoutDeliverySlotsSubtitle() {
        return text("commerceCheckoutDeliverySlotsSubtitle");
    }

    public static String getCommerceCheckoutDeliverySlotsUnavailablePlaceholder() {
        return text("commerceCheckoutDeliverySlotsUnavailablePlaceholder");
    }

    public static String getCommerceCheckoutDetails() {
        return text("commerceCheckoutDetails");
    }

    public static String getCommerceCheckoutEnterPromo() {
        return text("commerceCheckoutEnterPromo");
    }

    public static String getCommerceCheckoutFakePayment() {
        return text("commerceCheckoutFakePayment");
    }

    public static String getCommerceCheckoutFree() {
        return text("commerceCheckoutFree");
    }

    public static String getCommerceCheckoutInformations() {
        return text("commerceCheckoutInformations");
    }

    public static String getCommerceCheckoutMercado() {
        return text("commerceCheckoutMercado");
    }

    public static String getCommerceCheckoutOfflinePayment() {
        return text("commerceCheckoutOfflinePayment");
    }

    /**
     * A getter's name and its key literal are independent; the text returned depends only on the
     * literal, so renaming a getter doesn't change which entry it reads.
     */
    public static String getCommerceCheckoutOfllinePaymentConfirmText() {
        return text("commerceCheckoutOfllinePaymentConfirmText");
    }

    public static String getCommerceCheckoutOneClickPay() {
        return text("commerceCheckoutOneClickPay");
    }

    public static String getCommerceCheckoutOrder() {
        return text("commerceCheckoutOrder");
    }

    public static String getCommerceCheckoutOrderDetail() {
        return text("commerceCheckoutOrderDetail");
    }

    public static String getCommerceCheckoutOrderShipping() {
        return text("commerceCheckoutOrderShipping");
    }

    public static String getCommerceCheckoutOrderShippingTaxIncl() {
        return text("commerceCheckoutOrderShippingTaxIncl");
    }

    public static String getCommerceCheckoutOrderSubtotal() {
        return text("commerceCheckoutOrderSubtotal");
    }

    public static String getCommerceCheckoutPayment() {
        return text("commerceCheckoutPayment");
    }

    public static String getCommerceCheckoutPaymentConfirmReturnHomeButton() {
        return text("commerceCheckoutPaymentConfirmReturnHomeButton");
    }

    public static String getCommerceCheckoutPaymentConfirmSubtitle() {
        return text("commerceCheckoutPaymentConfirmSubtitle");
    }

    public static String getCommerceCheckoutPaymentConfirmText() {
        return text("commerceCheckoutPaymentConfirmText");
    }

    public static String getCommerceCheckoutPaymentConfirmTitle() {
        return text("commerceCheckoutPaymentConfirmTitle");
    }

    public static String getCommerceCheckoutPaymentEmptyMessage() {
        return text("commerceCheckoutPaymentEmptyMessage");
    }

    public static String getCommerceCheckoutPaymentLoading() {
        return text("commerceCheckoutPaymentLoading");
    }

    public static String getCommerceCheckoutPaymentSubtitle() {
        return text("commerceCheckoutPaymentSubtitle");
    }

    public static String getCommerceCheckoutPickupUnavailable() {
        return text("commerceCheckoutPickupUnavailable");
    }

    public static String getCommerceCheckoutProceed() {
        return text("commerceCheckoutProceed");
    }

    public static String getCommerceCheckoutPromo() {
        return text("commerceCheckoutPromo");
    }

    public static String getCommerceCheckoutPromotionLabel() {
        return text("commerceCheckoutPromotionLabel");
    }

    public static String getCommerceCheckoutShippingPlaceholderUnavailable() {
        return text("commerceCheckoutShippingPlaceholderUnavailable");
    }

    public static String getCommerceCheckoutShippingPlaceholderUnfilled() {
        return text("commerceCheckoutShippingPlaceholderUnfilled");
    }

    public static String getCommerceCheckoutShippingSubtitle() {
        return text("commerceCheckoutShippingSubtitle");
    }

    public static String getCommerceCheckoutShippingTypeShipping() {
        return text("commerceCheckoutShippingTypeShipping");
    }

    public static String getCommerceCheckoutShippingTypeStorePickup() {
        return text("commerceCheckoutShippingTypeStorePickup");
    }

    public static String getCommerceCheckoutShippingTypeZipcode() {
        return text("commerceCheckoutShippingTypeZipcode");
    }

    public static String getCommerceCheckoutShippingifferent() {
        return text("commerceCheckoutShippingifferent");
    }

    public static String getCommerceCheckoutStripeOtherMethods() {
        return text("commerceCheckoutStripeOtherMethods");
    }

    public static String getCommerceCheckoutSubtotal() {
        return text("commerceCheckoutSubtotal");
    }

    public static String getCommerceCheckoutTaxesExcl() {
        return text("commerceCheckoutTaxesExcl");
    }

    public static String getCommerceCheckoutTaxesIncl() {
        return text("commerceCheckoutTaxesIncl");
    }

    public static String getCommerceCheckoutTerms() {
        return text("commerceCheckoutTerms");
    }

    public static String getCommerceCheckoutTermsLogged() {
        return text("commerceCheckoutTermsLogged");
    }

    public static String getCommerceCheckoutTotal() {
        return text("commerceCheckoutTotal");
    }

    public static String getCommerceCheckoutValidateOrder() {
        return text("commerceCheckoutValidateOrder");
    }

    /**
     * A value stored as JSON null for one of these keys was skipped by load, so the getter returns
     * "" just as for a missing key.
     */
    public static String getCommerceDetailsAddToCart() {
        return text("commerceDetailsAddToCart");
    }

    public static String getCommerceDetailsAddToCartFailed() {
        return text("commerceDetailsAddToCartFailed");
    }

    public static String getCommerceDetailsAddToCartSuccess() {
        return text("commerceDetailsAddToCartSuccess");
    }

    public static String getCommerceDetailsInsertQuantity() {
        return text("commerceDetailsInsertQuantity");
    }

    public static String getCommerceDetailsInvalidQuantity() {
        return text("commerceDetailsInvalidQuantity");
    }

    public static String getCommerceDetailsNoStock() {
        return text("commerceDetailsNoStock");
    }

    public static String getCommerceDetailsQuantity() {
        return text("commerceDetailsQuantity");
    }

    /**
     * A number stored for a key, e.g. 10, comes back as the string "10", since load kept it
     * through asText.
     */
    public static String getCommerceFilter() {
        return text("commerceFilter");
    }

    public static String getCommerceFilterNoResults() {
        return text("commerceFilterNoResults");
    }

    public static String getCommerceFilterSeeResults() {
        return text("commerceFilterSeeResults");
    }

    public static String getCommerceOrderBillingAdress() {
        return text("commerceOrderBillingAdress");
    }

    public static String getCommerceOrderCustomerNoteTitle() {
        return text("commerceOrderCustomerNoteTitle");
    }

    public static String getCommerceOrderDeliverySlots() {
        return text("commerceOrderDeliverySlots");
    }

    public static String getCommerceOrderPaymentType() {
        return text("commerceOrderPaymentType");
    }

    public static String getCommerceOrderShippingMode() {
        return text("commerceOrderShippingMode");
    }

    public static String getCommerceOrderShippinggAdress() {
        return text("commerceOrderShippinggAdress");
    }

    /**
     * Each order status has its own getter and fixed key; nothing here maps a status value to one
     * of them.
     */
    public static String getCommerceOrderStatusCancelled() {
        return text("commerceOrderStatusCancelled");
    }

    public static String getCommerceOrderStatusDelivered() {
        return text("commerceOrderStatusDelivered");
    }

    public static String getCommerceOrderStatusDeliveredLocalPickup() {
        return text("commerceOrderStatusDeliveredLocalPickup");
    }

    public static String getCommerceOrderStatusDelivering() {
        return text("commerceOrderStatusDelivering");
    }

    public static String getCommerceOrderStatusExpired() {
        return text("commerceOrderStatusExpired");
    }

    public static String getCommerceOrderStatusFulfilled() {
        return text("commerceOrderStatusFulfilled");
    }

    public static String getCommerceOrderStatusFulfilledLocalPickup() {
        return text("commerceOrderStatusFulfilledLocalPickup");
    }

    public static String getCommerceOrderStatusOfflinePayment() {
        return text("commerceOrderStatusOfflinePayment");
    }

    public static String getCommerceOrderStatusOngoing() {
        return text("commerceOrderStatusOngoing");
    }

    public static String getCommerceOrderStatusPaid() {
        return text("commerceOrderStatusPaid");
    }

    public static String getCommerceOrderStatusPending() {
        return text("commerceOrderStatusPending");
    }

    public static String getCommerceOrderStatusPendingLocalPickup() {
        return text("commerceOrderStatusPendingLocalPickup");
    }

    public static String getCommerceOrderStatusRecovered() {
        return text("commerceOrderStatusRecovered");
    }

    public static String getCommerceOrderStatusRefund() {
        return text("commerceOrderStatusRefund");
    }

    /**
     * These getters take no arguments, so a %1$s left in one of their texts is returned unfilled
     * rather than formatted.
     */
    public static String getCommerceOrdersBill() {
        return text("commerceOrdersBill");
    }

    public static String getCommerceOrdersBuyAgain() {
        return text("commerceOrdersBuyAgain");
    }

    public static String getCommerceOrdersDate() {
        return text("commerceOrdersDate");
    }

    public static String getCommerceOrdersReceipt() {
        return text("commerceOrdersReceipt");
    }

    public static String getCommerceOrdersSeeInstructions() {
        return text("commerceOrdersSeeInstructions");
    }

    public static String getCommerceOrdersTotal() {
        return text("commerceOrdersTotal");
    }

    public static String getCommerceOrdersTrackOrder() {
        return text("commerceOrdersTrackOrder");
    }

    public static String getCommerceProductNoStock() {
        return text("commerceProductNoStock");
    }

    public static String getCommerceProductSeeAttachment() {
        return text("commerceProductSeeAttachment");
    }

    /**
     * When the dictionary couldn't be loaded at all, e.g. with no application context yet, every
     * getter here returns "" until a later call manages to load it.
     */
    public static String getCommerceProfileInfosConfidentiality() {
        return text("commerceProfileInfosConfidentiality");
    }

    public static String getCommerceProfileInfosDeleteAccount() {
        return text("commerceProfileInfosDeleteAccount");
    }

    public static String getCommerceProfileInfosDeleteAccountConfirmCancel() {
        return text("commerceProfileInfosDeleteAccountConfirmCancel");
    }

    public static String getCommerceProfileInfosDeleteAccountConfirmOk() {
        return text("commerceProfileInfosDeleteAccountConfirmOk");
    }

    public static String getCommerceProfileInfosDeleteAccountConfirmSubtitle() {
        return text("commerceProfileInfosDeleteAccountConfirmSubtitle");
    }

    public static String getCommerceProfileInfosDeleteAccountConfirmTitle() {
        return text("commerceProfileInfosDeleteAccountConfirmTitle");
    }

    public static String getCommerceProfileLoyaltyCouponNextOrder() {
        return text("commerceProfileLoyaltyCouponNextOrder");
    }

    public static String getCommerceProfileLoyaltyHello() {
        return text("commerceProfileLoyaltyHello");
    }

    public static String getCommerceProfileLoyaltyMyRewards() {
        return text("commerceProfileLoyaltyMyRewards");
    }

    public static String getCommerceProfileLoyaltyNoRewards() {
        return text("commerceProfileLoyaltyNoRewards");
    }

    public static String getCommerceProfileRewardDiscountCode() {
        return text("commerceProfileRewardDiscountCode");
    }

    public static String getCommerceProfileRewardDiscountCopied() {
        return text("commerceProfileRewardDiscountCopied");
    }

    public static String getCommerceProfileRewardDiscountCopyCode() {
        return text("commerceProfileRewardDiscountCopyCode");
    }

    public static String getCommerceProfileRewardDiscountTermsLabel() {
        return text("commerceProfileRewardDiscountTermsLabel");
    }

    public static String getCommerceProfileRewardDiscountTermsNone() {
        return text("commerceProfileRewardDiscountTermsNone");
    }

    /**
     * Like the rest, one dictionary lookup per call; two getters sharing a key would return the
     * same text.
     */
    public static String getCommerceQuickBuyAddToCart() {
        return text("commerceQuickBuyAddToCart");
    }

    public static String getCommerceQuickBuyLayerTitle() {
        return text("commerceQuickBuyLayerTitle");
    }

    public static String getCommerceSimilarProducts() {
        return text("commerceSimilarProducts");
    }

    public static String getCommerceWidgetSeeAllProducts() {
        return text("commerceWidgetSeeAllProducts");
    }

    /**
     * Short common words go down the same path as the longer keys: one HashMap lookup per call,
     * with no caching in the getter.
     */
    public static String getConfirm() {
        return text("confirm");
    }

    public static String getCountry() {
        return text("country");
    }

    public static String getEmail() {
        return text("email");
    }

    public static String getEnterAndConfirmNewPass() {
        return text("enterAndConfirmNewPass");
    }

    public static String getEnterCurrentPass() {
        return text("enterCurrentPass");
    }

    public static String getEnvoyer() {
        return text("envoyer");
    }

    public static String getErrorTitle() {
        return text("errorTitle");
    }

    /**
     * jour1 to jour7 are seven separate keys with one getter each; there is no lookup by index, so
     * a caller holding a number has to pick the getter itself.
     */
    public static String getJour1() {
        return text("jour1");
    }

    public static String getJour2() {
        return text("jour2");
    }

    public static String getJour3() {
        return text("jour3");
    }

    public static String getJour4() {
        return text("jour4");
    }

    public static String getJour5() {
        return text("jour5");
    }

    public static String getJour6() {
        return text("jour6");
    }

    public static String getJour7() {
        return text("jour7");
    }

    /**
     * The result is never null, so callers can pass it straight to a view's setText.
     */
    public static String getLogout() {
        return text("logout");
    }

    public static String getModify() {
        return text("modify");
    }

    public static String getNewPassword() {
        return text("newPassword");
    }

    public static String getNo() {
        return text("no");
    }

    public static String getNoConnectionError() {
        return text("noConnectionError");
    }

    public static String getOk() {
        return text("ok");
    }

    public static String getOldPassword() {
        return text("oldPassword");
    }

    public static String getOr() {
        return text("or");
    }

    public static String getPassNotTheSame() {
        return text("passNotTheSame");
    }

    public static String getPassword() {
        return text("password");
    }

    public static String getPostalOrZipCode() {
        return text("postalOrZipCode");
    }

    public static String getProfileAddAdress() {
        return text("profileAddAdress");
    }

    public static String getProfileAddCard() {
        return text("profileAddCard");
    }

    public static String getProfileContactUs() {
        return text("profileContactUs");
    }

    public static String getProfileContinueShopping() {
        return text("profileContinueShopping");
    }

    public static String getProfileHello() {
        return text("profileHello");
    }

    public static String getProfileInfosUpdated() {
        return text("profileInfosUpdated");
    }

    public static String getProfileMyAddresses() {
        return text("profileMyAddresses");
    }

    public static String getProfileMyCards() {
        return text("profileMyCards");
    }

    public static String getProfileMyInfo() {
        return text("profileMyInfo");
    }

    public static String getProfileMyOrders() {
        return text("profileMyOrders");
    }

    public static String getProfileMyWishlist() {
        return text("profileMyWishlist");
    }

    public static String getProfileNewAddress() {
        return text("profileNewAddress");
    }

    public static String getProfileNewCard() {
        return text("profileNewCard");
    }

    public static String getProfileNoCard() {
        return text("profileNoCard");
    }

    public static String getPullToRefreshLoading() {
        return text("pullToRefreshLoading");
    }

    /**
     * getLanguageString("pushNotifications") reads the same entry, except that it returns null
     * instead of "" when the key is missing.
     */
    public static String getPushNotifications() {
        return text("pushNotifications");
    }

    public static String getRecentSearchTitle() {
        return text("recentSearchTitle");
    }

    public static String getSave() {
        return text("save");
    }

    public static String getSavePassword() {
        return text("savePassword");
    }

    public static String getSearchPlaceholder() {
        return text("searchPlaceholder");
    }

    public static String getSearchSomething() {
        return text("searchSomething");
    }

    public static String getSettings() {
        return text("settings");
    }

    public static String getShare() {
        return text("share");
    }

    /**
     * An empty-string value in strings.json and a missing key look the same to callers of these
     * getters: both give "".
     */
    public static String getShopBirthday() {
        return text("shopBirthday");
    }

    public static String getShopCardCVC() {
        return text("shopCardCVC");
    }

    public static String getShopCardExpiry() {
        return text("shopCardExpiry");
    }

    public static String getShopCardNumber() {
        return text("shopCardNumber");
    }

    public static String getShopCardOwnerName() {
        return text("shopCardOwnerName");
    }

    public static String getShopCardRegister() {
        return text("shopCardRegister");
    }

    public static String getShopChangePassword() {
        return text("shopChangePassword");
    }

    public static String getShopChangePasswordSuccess() {
        return text("shopChangePasswordSuccess");
    }

    public static String getShopCompany() {
        return text("shopCompany");
    }

    public static String getShopConfirmPassword() {
        return text("shopConfirmPassword");
    }

    public static String getShopConnect() {
        return text("shopConnect");
    }

    /**
     * Error texts come back exactly as stored; nothing here adds a code or formats them, unlike
     * getShopErrorGeneric below.
     */
    public static String getShopErrorCardInvalid() {
        return text("shopErrorCardInvalid");
    }

    public static String getShopErrorDeliverySlostRequired() {
        return text("shopErrorDeliverySlostRequired");
    }

    public static String getShopErrorEmailRequired() {
        return text("shopErrorEmailRequired");
    }

    public static String getShopErrorFieldRequired() {
        return text("shopErrorFieldRequired");
    }

    public static String getShopErrorFirstnameRequired() {
        return text("shopErrorFirstnameRequired");
    }

    public static String getShopErrorLastnameRequired() {
        return text("shopErrorLastnameRequired");
    }

    public static String getShopErrorNoDeliverySlotsAvailable() {
        return text("shopErrorNoDeliverySlotsAvailable");
    }

    public static String getShopErrorPaymentAuthFailed() {
        return text("shopErrorPaymentAuthFailed");
    }

    public static String getShopErrorPaymentAuthRequired() {
        return text("shopErrorPaymentAuthRequired");
    }

    public static String getShopErrorPaymentCardDeclined() {
        return text("shopErrorPaymentCardDeclined");
    }

    public static String getShopErrorPaymentFailed() {
        return text("shopErrorPaymentFailed");
    }

    public static String getShopErrorPaymentNotFound() {
        return text("shopErrorPaymentNotFound");
    }

    public static String getShopErrorProductNotFound() {
        return text("shopErrorProductNotFound");
    }

    /** A linked item that can't be found (shopErrorProductNotFound names the product). */
    public static String getShopErrorItemNotFound() {
        return text("shopErrorItemNotFound");
    }

    public static String getShopErrorPromoCodeInvalid() {
        return text("shopErrorPromoCodeInvalid");
    }

    public static String getShopErrorRetry() {
        return text("shopErrorRetry");
    }

    public static String getShopErrorTosRequired() {
        return text("shopErrorTosRequired");
    }

    public static String getShopErrorWrongCardPayment() {
        return text("shopErrorWrongCardPayment");
    }

    /**
     * Field labels are read on each call, so a screen built before load(Context) ran shows ""
     * until it reads them again.
     */
    public static String getShopFirstName() {
        return text("shopFirstName");
    }

    public static String getShopForgotPassword() {
        return text("shopForgotPassword");
    }

    public static String getShopForgotPasswordDescription() {
        return text("shopForgotPasswordDescription");
    }

    public static String getShopInvalidEmailError() {
        return text("shopInvalidEmailError");
    }

    public static String getShopLastName() {
        return text("shopLastName");
    }

    public static String getShopLogin() {
        return text("shopLogin");
    }

    public static String getShopLoginEmail() {
        return text("shopLoginEmail");
    }

    public static String getShopLoginNotYetRegistered() {
        return text("shopLoginNotYetRegistered");
    }

    public static String getShopLoginPassword() {
        return text("shopLoginPassword");
    }

    public static String getShopLoginPrivacy() {
        return text("shopLoginPrivacy");
    }

    public static String getShopLoginRegister() {
        return text("shopLoginRegister");
    }

    public static String getShopLoginSignup() {
        return text("shopLoginSignup");
    }

    public static String getShopLoginTerms() {
        return text("shopLoginTerms");
    }

    public static String getShopLoginTos() {
        return text("shopLoginTos");
    }

    public static String getShopNewPassword() {
        return text("shopNewPassword");
    }

    public static String getShopPasswordMustBeDifferent() {
        return text("shopPasswordMustBeDifferent");
    }

    public static String getShopPhoneNumber() {
        return text("shopPhoneNumber");
    }

    public static String getShopProfileAddressSave() {
        return text("shopProfileAddressSave");
    }

    public static String getShopProfileInfoSave() {
        return text("shopProfileInfoSave");
    }

    public static String getShopProfileNoAddress() {
        return text("shopProfileNoAddress");
    }

    public static String getShopProfileNoOrders() {
        return text("shopProfileNoOrders");
    }

    public static String getShopSuccessSendPassword() {
        return text("shopSuccessSendPassword");
    }

    public static String getShopVatNumber() {
        return text("shopVatNumber");
    }

    /**
     * The remaining plain getters follow the same rule: a literal key, the stored text, or "" when
     * it is absent.
     */
    public static String getSignup() {
        return text("signup");
    }

    public static String getSkip() {
        return text("skip");
    }

    public static String getSomethingWrongHappened() {
        return text("somethingWrongHappened");
    }

    public static String getSpacesNotAllowed() {
        return text("spacesNotAllowed");
    }

    public static String getStateOrRegion() {
        return text("stateOrRegion");
    }

    public static String getToday() {
        return text("today");
    }

    public static String getTomorrow() {
        return text("tomorrow");
    }

    public static String getWidgetSearchPlaceholder() {
        return text("widgetSearchPlaceholder");
    }

    public static String getYes() {
        return text("yes");
    }

    public static String getYouMustAcceptTermsToSignup() {
        return text("youMustAcceptTermsToSignup");
    }

    public static String getYourEmailIsInvalid() {
        return text("yourEmailIsInvalid");
    }

    /**
     * firstName fills %1$s; with the template "Hello %1$s!" and "Alex" the result is "Hello
     * Alex!", and a null firstName prints as the word "null" under %s.
     */
    public static String getCommerceProfileLoyaltyHelloUser(String firstName) {
        return format("commerceProfileLoyaltyHelloUser", firstName);
    }

    /**
     * points and pointsLabel fill %1$s and %2$s; "%1$s %2$s" with "120" and "pts" gives "120 pts".
     * The values arrive already as text, so no grouping or rounding is applied here.
     */
    public static String getCommerceProfileLoyaltyPoints(String points, String pointsLabel) {
        return format("commerceProfileLoyaltyPoints", points, pointsLabel);
    }

    /**
     * Positional indices let a translation reorder the values: "%2$s: %1$s" with "80" and "pts"
     * gives "pts: 80".
     */
    public static String getCommerceProfileLoyaltyPointsNeeded(String points, String pointsLabel) {
        return format("commerceProfileLoyaltyPointsNeeded", points, pointsLabel);
    }

    /**
     * amount is inserted as given, sign and all, e.g. "5 €" into "%1$s off" gives "5 € off".
     */
    public static String getCommerceProfileRewardDiscountAmount(String amount) {
        return format("commerceProfileRewardDiscountAmount", amount);
    }

    /**
     * A literal percent sign in this template has to be written %%: "%1$s%%" with "15" gives
     * "15%", while "%1$s%" makes String.format throw, so the raw template is returned.
     */
    public static String getCommerceProfileRewardDiscountPercentage(String percentage) {
        return format("commerceProfileRewardDiscountPercentage", percentage);
    }

    /**
     * minAmount fills %1$s; a template without any placeholder is returned unchanged and the value
     * is dropped.
     */
    public static String getCommerceProfileRewardDiscountTermsMinAmount(String minAmount) {
        return format("commerceProfileRewardDiscountTermsMinAmount", minAmount);
    }

    /**
     * If the template uses only %1$s, maxAmount is ignored rather than causing an error.
     */
    public static String getCommerceProfileRewardDiscountTermsRangeAmount(String minAmount, String maxAmount) {
        return format("commerceProfileRewardDiscountTermsRangeAmount", minAmount, maxAmount);
    }

    /** For a reward given from a number of products: "For orders of at least 3 products". */
    public static String getCommerceProfileRewardDiscountTermsRangeAmount(String productCount) {
        // Chosen over the two-argument form by argument count alone: one String reads the Products
        // key, two read the plain one.
        return format("commerceProfileRewardDiscountTermsRangeAmountProducts", productCount);
    }

    /**
     * date is inserted as text already formatted; no date parsing or locale-based date formatting
     * happens here.
     */
    public static String getCommerceProfileRewardExpireDate(String date) {
        return format("commerceProfileRewardExpireDate", date);
    }

    /**
     * The only getter passing a number: minLength is boxed to Integer, so both %1$d and %1$s give
     * "8" for 8 in an English locale, while a template using %1$f throws and the raw template is
     * returned.
     */
    public static String getPasswordLengthError(int minLength) {
        return format("passwordLengthError", minLength);
    }

    /**
     * keywords is a String, so a template using %1$d here would throw and show the raw template
     * instead.
     */
    public static String getSearchNoResults(String keywords) {
        return format("searchNoResults", keywords);
    }

    /**
     * errorCode is passed as text even when numeric: "Error %1$s" with "500" gives "Error 500".
     */
    public static String getShopErrorGeneric(String errorCode) {
        return format("shopErrorGeneric", errorCode);
    }
}
