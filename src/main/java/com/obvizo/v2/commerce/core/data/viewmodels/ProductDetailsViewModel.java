/*
 * Backs a product details screen. It binds to a per-product repository entry and exposes that
 * entry's LiveData for variant, product, loading, options, media, availability and cart state. It
 * adds its own LiveData for quantity, known stock and quantity errors. initializeViewModel must
 * run before the other methods, since it fills most LiveData fields the getters return. When the
 * user picks an option value, changeOptionSelection moves the displayed options toward a valid
 * combination, publishes them and asks the repository to load the matching variant, while quantity
 * input and add-to-cart pass a stock check that also records the latest stock.
 */
package com.obvizo.v2.commerce.core.data.viewmodels;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.obvizo.v2.commerce.core.data.CommerceRepository;
import com.obvizo.v2.commerce.core.data.repository.CatalogListRepositoryData;
import com.obvizo.v2.commerce.core.data.repository.CatalogProductDetailsRepositoryData;
import com.obvizo.v2.commerce.core.data.repository.CatalogProductDetailsRepositoryData.DropdownOptionDisplay;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos;
import com.obvizo.v2.core.data.commerce.models.GBMedia;
import com.obvizo.v2.core.data.commerce.models.GBProduct;
import com.obvizo.v2.core.data.commerce.models.GBProductCombinations;
import com.obvizo.v2.core.data.commerce.models.GBVariant;
import com.obvizo.v2.core.data.stats.StatsManager;
import com.obvizo.v2.modules.commerce.data.types.BagActionType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductDetailsViewModel extends AndroidViewModel {

    /**
     * Log tag used when add-to-cart finds no variant.
     */
    private static final String TAG = "ProductDetailsViewModel";
    /**
     * Per-product repository entry; null until initializeViewModel runs, and the source of most
     * LiveData fields below.
     */
    private CatalogProductDetailsRepositoryData mRepositoryData;
    private String productId;
    /**
     * Ids given to initializeViewModel; once a variant is loaded, variantId is only the fallback
     * in getVariantId.
     */
    private String variantId;
    // LiveData used to know if UI bindings are initialized or not
    private MutableLiveData mIsUIInitializedLive = new MutableLiveData();
    // LiveData used as the source of truth for variant data
    private MutableLiveData variantDetailsLiveData;
    // LiveData used as the source of truth for product data
    private MutableLiveData productDetailsLiveData;
    // LiveData showing loading indicator, when data is currently being fetched
    private MutableLiveData isLoadingLiveData;
    // Live data containing the presented dropdown options to user. Changes when user makes new selections
    private MutableLiveData mDisplayedOptions;
    // LiveData telling us if any options changes are currently being loaded
    private MutableLiveData mOptionsChangePending;
    // LiveData of the currently selected media in a variant
    private MutableLiveData mSelectedMedia;
    // LiveData telling us if variant is available or not
    private LiveData mIsAvailable;
    // LiveData telling us if variant is currently being added to cart or not
    private MutableLiveData mIsAddingToCart = new MutableLiveData();

    /**
     * Returns the repository's failed-load flag, which is null until initializeViewModel runs.
     */
    public MutableLiveData getFailedLoadingProduct() {
        return mFailedLoadingProduct;
    }

    // Enum containing error types for quantity cases
    public enum QuantityErrorType {
        /**
         * Set for empty, non-numeric or below-one quantity input.
         */
        INVALID_QUANTITY,
        /**
         * Set by addToCartVariant when the held quantity exceeds stock.
         */
        NO_AVAILABLE_STOCK,
        /**
         * Set by validateQuantityInput when a typed quantity exceeds stock; the held quantity is
         * left unchanged.
         */
        NO_AVAILABLE_STOCK_FOR_INPUT,
    }

    // LiveData telling us if loading the product failed
    private MutableLiveData mFailedLoadingProduct;
    /**
     * Shared commerce settings taken from the repository singleton in the constructor, so they are
     * available before initializeViewModel.
     */
    private LiveData mCommerceBaseInfosLiveData;
    /**
     * Quantity to add to cart; starts at 1 and is reset to 1 after each add request.
     */
    private MutableLiveData mProductQuantity;
    /**
     * Last stock figure written by getAvailableStock; -1 until then or when no variant is loaded.
     */
    private MutableLiveData mVariantStock;
    // LiveData telling us which type of quantity errors occured
    private MutableLiveData mQuantityErrorType;

    /**
     * Seeds values that other methods read before any load: isUIInitialized unboxes the UI flag,
     * so it must start as false rather than null.
     */
    public ProductDetailsViewModel(Application application) {
        super(application);
        mIsUIInitializedLive.setValue(false);
        // postValue applies later on the main thread, and initializeViewModel replaces this field
        // with the repository's instance, so only observers that subscribe before that replacement
        // see this false.
        mIsAddingToCart.postValue(false);
        mCommerceBaseInfosLiveData = CommerceRepository.getInstance().getCommerceInfos();
        mProductQuantity = new MutableLiveData();
        mProductQuantity.setValue(1);
        mVariantStock = new MutableLiveData();
        // -1 matches what getAvailableStock reports when no variant is loaded.
        mVariantStock.setValue(-1);
        mQuantityErrorType = new MutableLiveData();
    }

    // View Model initialization
    public void initializeViewModel(String productId, String variantId) {
        this.productId = productId;
        this.variantId = variantId;
        mRepositoryData = CommerceRepository.getInstance().getProductDetailsRepositoryData(CatalogProductDetailsRepositoryData.getRepositoryKey(productId), false);
        mRepositoryData.initialize();

        // Select the variant if it has already been loaded (In case coming from catalog), then load its details.
        CatalogListRepositoryData catalogListRepositoryData = CommerceRepository.getInstance().getCatalogListRepositoryData(productId, false);
        variantDetailsLiveData = mRepositoryData.getVariantDetails();
        productDetailsLiveData = mRepositoryData.getProductDetails();
        isLoadingLiveData = mRepositoryData.getIsLoading();
        mDisplayedOptions = mRepositoryData.getDisplayedOptions();
        mOptionsChangePending = mRepositoryData.getOptionsChangePending();
        mSelectedMedia = mRepositoryData.getSelectedMedia();
        mIsAvailable = mRepositoryData.getIsAvailable();
        // Replaces the instance created at field initialization, so getIsAddingToCart must be
        // called after this to get the shared cart state.
        mIsAddingToCart = mRepositoryData.getIsAddingToCart();
        mFailedLoadingProduct = mRepositoryData.getFailedLoadingProduct();
        // A hit means the variant can be shown before the load below returns; a miss leaves the
        // selection to that load.
        GBVariant checkVariant = catalogListRepositoryData.getVariantDetailsById(variantId);
        if (checkVariant != null) {
            mRepositoryData.selectVariant(checkVariant);
        }
        CommerceRepository.getInstance().loadVariantDetails(productId, variantId);
    }

    // Checks If current combination is valid in catalog
    public boolean isCurrentCombinationValid() {
        GBProduct product = getProductDetailsLiveData().getValue();
        List<DropdownOptionDisplay> listOptions = mRepositoryData.getDisplayedOptions().getValue();
        if (product != null && !product.combinations.getListCombinations().isEmpty() && listOptions != null && !listOptions.isEmpty()) {
            for (GBProductCombinations.GBProductCombination combination : product.combinations.getListCombinations()) {
                boolean currentCombinationValid = true;
                for (DropdownOptionDisplay option : listOptions) {
                    if (!combination.getOptionidToValueMap().get(option.getId()).equalsIgnoreCase(option.getSelectedValue())) {
                        currentCombinationValid = false;
                        break;
                    }
                }
                if (currentCombinationValid) {
                    return true;
                }
            }
        } else {
            return true;
        }
        return false;
    }

    /**
     * Builds a selection map from the displayed options in order, up to and including optionId,
     * and asks for the first combination consistent with it. With options color, size, material
     * and optionId size, the map is {color, size}. If nothing matches, it retries with only the
     * first option and the changed option, dropping the ones between; when optionId is the first
     * option, the retry holds a single entry. Returns null if both attempts fail.
     */
    private GBProductCombinations.GBProductCombination getCombinationFromOptionSelected(List<DropdownOptionDisplay> listOptions, String optionId) {
        GBProductCombinations productCombinations = getProductCombinations();
        Map<String, String> optionidToValueMap = new HashMap<>();
        for (DropdownOptionDisplay option : listOptions) {
            optionidToValueMap.put(option.getId(), option.getSelectedValue());
            if (option.getId().equalsIgnoreCase(optionId)) {
                break;
            }
        }
        // Check matching valid combination
        GBProductCombinations.GBProductCombination matchingCombination = productCombinations.getFirstCombinationMatchOptionSelection(optionidToValueMap);
        if (matchingCombination == null) {
            optionidToValueMap.clear();
            optionidToValueMap.put(listOptions.get(0).getId(), listOptions.get(0).getSelectedValue());
            for (DropdownOptionDisplay option : listOptions) {
                if (option.getId().equalsIgnoreCase(optionId)) {
                    optionidToValueMap.put(option.getId(), option.getSelectedValue());
                    break;
                }
            }
            matchingCombination = productCombinations.getFirstCombinationMatchOptionSelection(optionidToValueMap);
        }
        return matchingCombination;
    }

    /**
     * Overwrites every displayed option's selection with the combination's value for that id; the
     * list is changed in place and returned as is.
     */
    private List<DropdownOptionDisplay> selectOptionsFromProductCombination(List<DropdownOptionDisplay> currentDisplayedOptions, GBProductCombinations.GBProductCombination matchingCombination) {
        for (DropdownOptionDisplay displayedOption : currentDisplayedOptions) {
            String optionId = displayedOption.getId();
            displayedOption.setSelectedValue(matchingCombination.getOptionidToValueMap().get(optionId));
        }
        return currentDisplayedOptions;
    }

    // Fetches variant based on currently selected options.
    public void updateVariantDetailsByOptionSelection() {
        CommerceRepository.getInstance().loadVariantDetailsByOptionSelection(productId, mRepositoryData.getDisplayedOptions().getValue(), new CommerceRepository.CommerceVariantLoadingListener() {
            @Override
            public void loadingFinished() {
                mRepositoryData.setOptionsChangePending(false);
            }
        });
    }

    /**
     * Does nothing until the UI reports it is initialized, or when the value is unchanged ignoring
     * case. A change marks options pending, narrows available values around optionId, then snaps
     * every option to a combination that fits the selection. If there is no such combination and
     * the current selection is no valid combination, every option after optionId is reset to its
     * first available value. Available values are then recomputed, the list is published and the
     * variant load starts.
     */
    public void changeOptionSelection(String optionId, String optionValue) {
        if (isUIInitialized()) {
            List<DropdownOptionDisplay> currentDisplayedOptions = mRepositoryData.getDisplayedOptions().getValue();
            boolean optionsHaveChanged = false;
            if (currentDisplayedOptions != null) {
                // Selections are edited directly on the list held by the displayed-options
                // LiveData, before any setValue.
                for (DropdownOptionDisplay option : currentDisplayedOptions) {
                    if (option.getId().equalsIgnoreCase(optionId)) {
                        if (!option.getSelectedValue().equalsIgnoreCase(optionValue)) {
                            option.setSelectedValue(optionValue);
                            optionsHaveChanged = true;
                        }
                    }
                }
            }
            // Ignore call if user has selected the same value that's already displayed
            if (optionsHaveChanged) {
                mRepositoryData.setOptionsChangePending(true);
                List<DropdownOptionDisplay> newListOptions = mRepositoryData.updateListOptionsAvailableValues(currentDisplayedOptions, optionId);
                // Check if there is matching combination to current displayed Options
                GBProductCombinations.GBProductCombination matchingCombination = getCombinationFromOptionSelected(newListOptions, optionId);
                if (matchingCombination != null) {
                    newListOptions = selectOptionsFromProductCombination(newListOptions, matchingCombination);
                } else {
                    // isCurrentCombinationValid reads the displayed-options LiveData, which
                    // already holds the selections edited above.
                    if (!isCurrentCombinationValid()) {
                        boolean optionsCleared = false;
                        // Options up to and including optionId keep their choice, and each later
                        // option with available values takes its first one; with color, size,
                        // material and optionId color, both size and material are reset.
                        for (DropdownOptionDisplay option : newListOptions) {
                            if (optionsCleared) {
                                if (!option.getAvailableValues().isEmpty()) {
                                    String firstAvailableValue = option.getAvailableValues().get(0);
                                    option.setSelectedValue(firstAvailableValue);
                                }
                            } else {
                                if (option.getId().equalsIgnoreCase(optionId)) {
                                    optionsCleared = true;
                                }
                            }
                        }
                    }
                }
                // Recomputed after the selections moved, so the values offered match the final
                // choice.
                List<DropdownOptionDisplay> updatedListOptions = mRepositoryData.updateListOptionsAvailableValues(newListOptions, optionId);

                mRepositoryData.setDisplayedOptions(updatedListOptions);
                updateVariantDetailsByOptionSelection();
            }
        }
    }

    public LiveData getIsAddingToCart() {
        return mIsAddingToCart;
    }

    /**
     * Calls getAvailableStock twice, so each check also refreshes mVariantStock. Unlimited stock
     * accepts any quantity; otherwise the quantity must not exceed the stock, so quantity 3 passes
     * with stock 3 and fails with stock 2.
     */
    private boolean hasAvailableStock(int quantity) {
        return (getAvailableStock() == GBVariant.UNLIMITED_STOCK) || (quantity <= getAvailableStock());
    }

    /**
     * Without a loaded variant, it only reports not adding. A quantity over stock raises
     * NO_AVAILABLE_STOCK and clamps the quantity. A null quantity skips the stock check and adds
     * 1. Otherwise it marks adding, records a stats event when a commerce stats manager exists,
     * sends the add request and resets the quantity to 1.
     */
    public void addToCartVariant() {
        if (variantDetailsLiveData == null || variantDetailsLiveData.getValue() == null) {
            mIsAddingToCart.postValue(false);
        } else {
            if (mProductQuantity.getValue() != null && !hasAvailableStock((Integer) mProductQuantity.getValue())) {
                mQuantityErrorType.setValue(QuantityErrorType.NO_AVAILABLE_STOCK);
                // Clamp the quantity to the stock that hasAvailableStock just stored, but never below 1. For example,
                // with stock 3 and quantity 5, the error is raised and the quantity becomes 3.
                mProductQuantity.setValue(Math.max(1, (Integer) mVariantStock.getValue()));
            } else {
                // postValue delivers the adding flag on the main thread after this call returns.
                mIsAddingToCart.postValue(true);
                GBVariant currentVariant = (GBVariant) variantDetailsLiveData.getValue();
                if (currentVariant != null) {
                    int quantity = 1;
                    if (mProductQuantity.getValue() != null) {
                        quantity = (Integer) mProductQuantity.getValue();
                    }
                    if (StatsManager.getInstance().getCommerceStatsManager() != null) {
                        StatsManager.getInstance().getCommerceStatsManager().trackCartEvent(currentVariant, quantity, BagActionType.ADD);
                    }
                    CommerceRepository.getInstance().addToCartRequest((GBVariant) variantDetailsLiveData.getValue(), quantity, BagActionType.ADD);
                    setProductQuantity(1);
                } else {
                    GBLog.e(TAG, "Couldn't add to cart because variant is null");
                }
            }
        }
    }

    public LiveData<GBCommerceBaseInfos> getCommerceBaseInfosLiveData() {
        return mCommerceBaseInfosLiveData;
    }

    public MutableLiveData<GBMedia> getSelectedMedia() {
        return mSelectedMedia;
    }

    public LiveData<GBProduct> getProductDetailsLiveData() {
        return productDetailsLiveData;
    }

    public MutableLiveData<GBVariant> getVariantDetailsLiveData() {
        return variantDetailsLiveData;
    }

    public MutableLiveData getIsLoadingLiveData() {
        return isLoadingLiveData;
    }

    public LiveData<List<DropdownOptionDisplay>> getDisplayedOptions() {
        return mDisplayedOptions;
    }

    public LiveData getOptionsChangePending() {
        return mOptionsChangePending;
    }

    /**
     * The flag never holds null: the constructor seeds false and the setter takes a primitive
     * boolean.
     */
    public boolean isUIInitialized() {
        return (Boolean) mIsUIInitializedLive.getValue();
    }

    public void setIsUIInitialized(boolean isUIInitialized) {
        mIsUIInitializedLive.setValue(isUIInitialized);
    }

    public String getProductId() {
        return productId;
    }

    /**
     * Prefers the id of the loaded variant, which can differ from the requested one after an
     * option change; falls back to the id given at initialization.
     */
    public String getVariantId() {
        if (variantDetailsLiveData.getValue() != null) {
            return ((GBVariant) variantDetailsLiveData.getValue()).id;
        }
        return variantId;
    }

    public LiveData<Boolean> getIsAvailable() {
        return mIsAvailable;
    }

    public void setProductQuantity(int quantity) {
        mProductQuantity.setValue(quantity);
    }

    public MutableLiveData getProductQuantity() {
        return mProductQuantity;
    }

    // Returns the available stock of the current variant (-1 when no variant is loaded)
    public int getAvailableStock() {
        int availableStock = -1;
        if (variantDetailsLiveData != null && variantDetailsLiveData.getValue() != null) {
            availableStock = CommerceRepository.getInstance().getAvailableStockForBagVariant(((GBVariant) variantDetailsLiveData.getValue()).getId());
            if (availableStock == -2) {
                // Fall back to the variant's own stock
                availableStock = ((GBVariant) variantDetailsLiveData.getValue()).getStock();
            }
        }
        mVariantStock.setValue(availableStock);
        return availableStock;
    }

    // Returns whether the current variant has more stock
    public boolean hasMoreStock() {
        if (CommerceRepository.getInstance().getBagRepository().getGbBagLive().getValue() == null || this.getVariantDetailsLiveData().getValue() == null) {
            return true;
        }
        return this.getVariantDetailsLiveData().getValue().hasStock();
    }

    /**
     * Null until the product details are loaded.
     */
    public GBProductCombinations getProductCombinations() {
        GBProduct product = getProductDetailsLiveData().getValue();
        if (product != null) {
            return product.combinations;
        }
        return null;
    }

    public MutableLiveData getVariantStock() {
        return mVariantStock;
    }

    public MutableLiveData getQuantityErrorType() {
        return mQuantityErrorType;
    }

    /**
     * Empty text, text that Integer.parseInt rejects (including values past the int range) and
     * values below 1 give INVALID_QUANTITY. A value within stock becomes the quantity, and a
     * larger one gives NO_AVAILABLE_STOCK_FOR_INPUT and keeps the old quantity; with stock 4, "3"
     * sets 3 and "6" is refused. A valid entry does not clear an earlier error value.
     */
    public void validateQuantityInput(String inputQuantity) {
        if (inputQuantity.length() == 0) {
            this.mQuantityErrorType.setValue(QuantityErrorType.INVALID_QUANTITY);
        } else {
            int firstInput;
            try {
                firstInput = Integer.parseInt(inputQuantity);
            } catch (NumberFormatException e) {
                this.mQuantityErrorType.setValue(QuantityErrorType.INVALID_QUANTITY);
                return;
            }
            if (firstInput < 1) {
                this.mQuantityErrorType.setValue(QuantityErrorType.INVALID_QUANTITY);
            } else if (hasAvailableStock(firstInput)) {
                setProductQuantity(firstInput);
            } else {
                this.mQuantityErrorType.setValue(QuantityErrorType.NO_AVAILABLE_STOCK_FOR_INPUT);
            }
        }
    }

    /**
     * Looks up a displayed option by id ignoring case; returns the first match, or null when
     * options are missing or none matches.
     */
    public DropdownOptionDisplay getDropdownOptionValue(String optionId) {
        List<DropdownOptionDisplay> options = getDisplayedOptions().getValue();
        if (options != null && !options.isEmpty()) {
            for (DropdownOptionDisplay option : options) {
                if (option.getId().equalsIgnoreCase(optionId)) {
                    return option;
                }
            }
        }
        return null;
    }
}
