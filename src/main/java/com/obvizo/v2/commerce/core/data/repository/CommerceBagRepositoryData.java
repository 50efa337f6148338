/*
 * Holds the shopping bag's state as LiveData fields that bag screens observe: the bag, its id, its
 * item list, and flags for loading, quantity editing and offline updates. setGBBag pushes a bag
 * into these fields and saves it to the local cache. The offline add path edits the item list in
 * place, then routes it back through setGBBag. Quantity edits are collected in a map and sent as
 * one PATCH request per item after a short pause on the main looper. Static helpers check a list
 * of bag items against stock and trim quantities that exceed it.
 */
package com.obvizo.v2.commerce.core.data.repository;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.obvizo.v2.commerce.core.data.CommerceRepository;
import com.obvizo.v2.commerce.core.data.cache.CommerceCacheManager;
import com.obvizo.v2.core.common.banner_message.ErrorAPIResponse;
import com.obvizo.v2.core.common.utils.ConsumableData;
import com.obvizo.v2.core.data.commerce.models.AbsCommerceBaseModel;
import com.obvizo.v2.core.data.commerce.models.GBBag;
import com.obvizo.v2.core.data.commerce.models.GBBagVariant;
import com.obvizo.v2.core.data.commerce.models.GBOrder;
import com.obvizo.v2.core.data.commerce.models.GBVariant;
import com.obvizo.v2.core.data.stats.StatsManager;
import com.obvizo.v2.modules.commerce.data.types.BagActionType;
import com.obvizo.v2.modules.commerce.data.types.BagRequestType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CommerceBagRepositoryData {

    private MutableLiveData<String> bagId = new MutableLiveData<>();
    private MutableLiveData listBagVariants = new MutableLiveData();
    private MutableLiveData gbBagLive;
    private MutableLiveData notifyItemPositionRemoved;
    private MutableLiveData isLoadingDisplayed;
    private MutableLiveData mIsBagEditingQuantity;
    /**
     * Plain Boolean rather than LiveData, so changes made through setPaymentFinish notify no
     * observer and must be read with isPaymentFinish.
     */
    private Boolean mPaymentFinish;
    /**
     * Stays null until setPendingOrder supplies a LiveData owned by the caller, so the
     * pending-order methods first check for null.
     */
    private MutableLiveData mPendingOrder;
    private MutableLiveData bagItemsToUpdate;
    private Handler mHandler;
    private MutableLiveData isUpdatingOfflineData;
    private ConsumableData mCheckoutError;

    /**
     * Each initial value is applied with postValue, which runs later on the main thread, so
     * getValue on these fields returns null until that task has run.
     */
    public CommerceBagRepositoryData() {
        listBagVariants.postValue(new ArrayList<>());
        gbBagLive = new MutableLiveData<>();
        isUpdatingOfflineData = new MutableLiveData();
        isUpdatingOfflineData.postValue(false);
        notifyItemPositionRemoved = new MutableLiveData();
        notifyItemPositionRemoved.postValue(null);
        isLoadingDisplayed = new MutableLiveData<>();
        isLoadingDisplayed.postValue(false);
        mIsBagEditingQuantity = new MutableLiveData<>();
        mIsBagEditingQuantity.postValue(false);
        bagItemsToUpdate = new MutableLiveData<>();
        bagItemsToUpdate.postValue(new HashMap<>());
        mPaymentFinish = false;

    }

    public MutableLiveData<String> getBagId() {
        return bagId;
    }

    public LiveData<GBBag> getGbBagLive() {
        return gbBagLive;
    }

    /**
     * The bag is posted even when null, so observers can see an empty bag, but only a non-null bag
     * updates the id and item list and is written to the cache.
     */
    public void setGBBag(GBBag gbBag) {
        gbBagLive.postValue(gbBag);

        if (gbBag != null) {
            bagId.postValue(gbBag.getId());
            setListBagVariants(gbBag.getItems());
            // On cache le panier local.
            CommerceCacheManager.getInstance().saveCommerceBag(gbBag);
        }

    }

    public void setBagId(String bagId) {
        this.bagId.postValue(bagId);
    }

    public void setListBagVariants(List<GBBagVariant> listBagVariants) {
        this.listBagVariants.postValue(listBagVariants);
    }

    public MutableLiveData<List<GBBagVariant>> getListBagVariants() {
        return listBagVariants;
    }

    public void setIsLoadingDisplayed(boolean isLoadingDisplayed) {
        this.isLoadingDisplayed.postValue(isLoadingDisplayed);
    }

    public MutableLiveData getIsLoadingDisplayed() {
        return isLoadingDisplayed;
    }

    public LiveData getIsBagEditingQuantity() {
        return mIsBagEditingQuantity;
    }

    public void setIsBagEditingQuantity(boolean param) {
        this.mIsBagEditingQuantity.postValue(param);
    }

    public MutableLiveData getNotifyItemPositionRemoved() {
        return notifyItemPositionRemoved;
    }

    public void setNotifyItemPositionRemoved(int position) {
        this.notifyItemPositionRemoved.postValue(position);
    }

    public Boolean isPaymentFinish() {
        return mPaymentFinish;
    }

    public void setPaymentFinish(boolean paymentFinish) {
        this.mPaymentFinish = paymentFinish;
    }

    /**
     * Returns whatever the item LiveData currently holds, which is null before the first posted
     * list has been applied.
     */
    public List getListBagItems() {
        return (List) getListBagVariants().getValue();
    }

    public void setPendingOrder(MutableLiveData<GBOrder> pendingOrder) {
        mPendingOrder = pendingOrder;
    }

    public MutableLiveData<GBOrder> getPendingOrder() {
        return mPendingOrder;
    }

    /**
     * True only when a LiveData was supplied and it currently holds an order.
     */
    public boolean hasPendingOrder() {
        return mPendingOrder != null && mPendingOrder.getValue() != null;
    }

    /**
     * Tags the pending order with the payment method and checkout path, then reposts the same
     * object so its observers are notified. Does nothing when there is no pending order.
     */
    public void registStartPaymentFlow(StatsManager.PaymentMethod paymentMethod, StatsManager.CheckoutPath checkoutPath) {
        GBOrder order = getPendingOrder() != null ? getPendingOrder().getValue() : null;
        if (order != null) {
            order.setStatsPaymentMethod(paymentMethod)
                    .setStatsCheckoutPath(checkoutPath);
            getPendingOrder().postValue(order);
        }
    }

    public void setIsUpdatingOfflineData(boolean isUpdatingOfflineData) {
        this.isUpdatingOfflineData.postValue(isUpdatingOfflineData);
    }

    /**
     * Needs a non-null item list. Items or variants that are null are skipped. The id match
     * ignores case, and only the first match is changed before the same list is reposted.
     */
    public void removeFromOfflineData(String idVariant) {
        List<GBBagVariant> listItems = getListBagVariants().getValue();
        for (GBBagVariant element : listItems) {
            if (element != null && element.getVariant() != null) {
                if (((AbsCommerceBaseModel) element.getVariant()).id.equalsIgnoreCase(idVariant)) {
                    element.setOffline(false);
                    getListBagVariants().postValue(listItems);
                    break;
                }
            }
        }
    }

    /**
     * Passes the stored error through consumeData and returns null when no error was set.
     */
    public ErrorAPIResponse getCheckoutError() {
        return mCheckoutError != null ? (ErrorAPIResponse) mCheckoutError.consumeData() : null;
    }

    /**
     * Supprimer un élément du panier dont la clé correspond à l'idVariant
     *
     * @param idVariant id de l'element
     */
    public void removeVariantFromLocalBag(String idVariant) {
        List<GBBagVariant> lstVariants = getListBagVariants().getValue();
        // Removing through the iterator instead of the list avoids a
        // ConcurrentModificationException inside the loop. Only the first item whose variant id
        // matches, ignoring case, is removed.
        for (Iterator<GBBagVariant> it = lstVariants.listIterator(); it.hasNext(); ) {
            GBBagVariant bagVariant = it.next();
            if (bagVariant != null && ((AbsCommerceBaseModel) bagVariant.getVariant()).id.equalsIgnoreCase(idVariant)) {
                it.remove();
                getListBagVariants().postValue(lstVariants);
                break;
            }
        }
    }

    public List getListOfflineVariants() {
        // Always returns a new list, which is empty when there are no items or no item list yet.
        List<GBBagVariant> offlineVariants = new ArrayList<>();
        if (getListBagVariants() != null && getListBagVariants().getValue() != null) {
            for (GBBagVariant element : getListBagVariants().getValue()) {
                if (element.isOffline()) {
                    offlineVariants.add(element);
                }
            }
        }
        return offlineVariants;
    }

    public boolean hasOfflineItems() {
        if (getListBagVariants().getValue() != null) {
            // Stops at the first offline item. Returns false when no list is held.
            for (GBBagVariant element : getListBagVariants().getValue()) {
                if (element.isOffline()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Ajout au panier en mode offline.<br>
     * 1 - On vérifie si la variante existe déjà:
     * - La mettre offline = true
     * - Modifier la quantité selon la requestType
     * 2 - Sinon:
     * - L'ajouter en tant que nouvelle
     * - La mettre offline = true
     */
    public void addToCartOfflineMode(int quantity, GBVariant variant, BagRequestType bagRequestType, BagActionType bagActionType) {
        boolean exist = false;
        List<GBBagVariant> listBagOffline = getListBagVariants().getValue();

        // The loop has no break, so every item with a matching variant id is flagged and changed.
        // Example with an existing quantity of 2 and a quantity argument of 3: PUT passes 3 to
        // addQuantity, and PATCH sets the quantity to exactly 3. Any result below zero is then set
        // to 0.
        for (GBBagVariant element : listBagOffline) {
            if (((AbsCommerceBaseModel) element.getVariant()).id.equalsIgnoreCase(variant.id)) {
                exist = true;
                element.setOffline(true);
                element.setOfflineRequestType(bagRequestType);
                element.setOfflineBagActionType(bagActionType);
                // si c'est un put on ajoute...
                if (bagRequestType == BagRequestType.PUT) {
                    element.addQuantity(quantity);
                }
                // si c'est un patch on donne une valeur exact
                else if (bagRequestType == BagRequestType.PATCH) {
                    element.setQuantity(quantity);
                }
                if (element.getQuantity() < 0) {
                    element.setQuantity(0);
                }
            }
        }

        // Variante de produit nouvelle.
        if (!exist) {
            // A new item keeps the given quantity as is. The zero floor above only applies to
            // items that already exist.
            GBBagVariant newBagVariant = new GBBagVariant(quantity, variant);
            newBagVariant.setOffline(true);
            newBagVariant.setOfflineRequestType(bagRequestType);
            newBagVariant.setOfflineBagActionType(bagActionType);
            listBagOffline.add(newBagVariant);
        }
        // The list was changed in place. It is reposted, and the bag cached, only when a bag is
        // currently held. Without a bag, observers are not notified.
        updateListVariants(listBagOffline);
    }

    private void updateListVariants(List<GBBagVariant> listItems) {
        // Writes the list into the current bag object and sends it through setGBBag, which reposts
        // the bag, id and item list and saves them to the cache.
        GBBag bag = getGbBagLive().getValue();
        if (bag != null) {
            bag.setItems(listItems);
            setGBBag(bag);
        }
    }

    /**
     * Adds up the quantities of items whose variant has stock. For example, an in-stock item with
     * quantity 2 and an out-of-stock item with quantity 3 give 2. The item list must not be null.
     */
    public int getListBagCount() {
        int res = 0;
        List<GBBagVariant> list = getListBagItems();
        for (GBBagVariant item : list) {
            if (item.getVariant().hasStock()) {
                res += item.getQuantity();
            }
        }
        return res;
    }

    /**
     * Ajout une variante existant dans la liste des variantes à mettre à jour.<br>
     * Une liste temporaire est créé pour mettre à jour ensemble les modifications demandées.<br>
     * Un délai est appliqué avant la mise à jour en ligne.
     */
    public void addBagVariantToUpdate(GBBagVariant bagVariant) {
        // Created on first use on the main looper, so the delayed batch always runs on the main
        // thread.
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper());
        }
        CommerceRepository.getInstance().getBagRepository().setIsBagEditingQuantity(true);
        // Clearing the pending callbacks restarts the wait on every call. A burst of edits
        // therefore produces a single batch, sent 800 ms after the last edit.
        mHandler.removeCallbacksAndMessages(null);// clear handler
        Map<String, Object> map = (Map<String, Object>) bagItemsToUpdate.getValue();
        // Entries are keyed by the bag item id, so repeated edits of the same item within the wait
        // keep only the latest object.
        map.put(bagVariant.id, bagVariant);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                updateBagVariantsPending();
            }
        };
        mHandler.postDelayed(runnable, 800);
    }

    /**
     * Met à jour le panier en ligne.
     */
    private void updateBagVariantsPending() {
        // Sends one PATCH request with UPDATE_QUANTITY for each waiting item. It then clears the
        // map so the next batch starts empty. An empty map sends nothing.
        if (!((Map<String, Object>) bagItemsToUpdate.getValue()).isEmpty()) {
            for (String key : ((Map<String, Object>) bagItemsToUpdate.getValue()).keySet()) {
                GBBagVariant bagVariant = (GBBagVariant) ((Map<String, Object>) bagItemsToUpdate.getValue()).get(key);

                CommerceRepository.getInstance().addToCartRequest(bagVariant, BagRequestType.PATCH, BagActionType.UPDATE_QUANTITY);
            }
            ((Map<String, Object>) bagItemsToUpdate.getValue()).clear();
        }
    }

    /**
     * Retourne une liste des variants hors stocks du paniers
     */
    public static ArrayList getOutOfStockProducts(List<GBBagVariant> bagVariants) {
        ArrayList<GBBagVariant> lst = new ArrayList<>();
        // Collects the items whose variant reports no stock. Every item and its variant must be
        // non-null.
        for (GBBagVariant variant : bagVariants) {
            GBVariant variantObj = variant.getVariant();
            if (!variantObj.hasStock())
                lst.add(variant);
        }
        return lst;
    }

    /**
     * Retourne une liste des variants en quantité insuffisante dans le panier
     */
    public static ArrayList getNotEnoughQuantityProduct(List<GBBagVariant> bagVariants) {
        ArrayList<GBBagVariant> lst = new ArrayList<>();
        for (GBBagVariant variant : bagVariants) {
            GBVariant variantObj = variant.getVariant();
            // Only in-stock variants with a limited stock count. For example, a quantity of 5
            // against a stock of 3 is listed. Variants with UNLIMITED_STOCK and out-of-stock
            // variants never are.
            if (variantObj.hasStock() && variant.getQuantity() > variantObj.stock && variantObj.stock != GBVariant.UNLIMITED_STOCK)
                lst.add(variant);
        }
        return lst;
    }

    /**
     * Vérifie s'il y a au moins un produit hors stock
     *
     * @return true si au moins un produit hors stock dans la liste, false sinon
     */
    public static boolean hasOutOfStockProduct(List<GBBagVariant> bagVariants) {
        ArrayList<GBBagVariant> lstOutOfStock = getOutOfStockProducts(bagVariants);
        return !lstOutOfStock.isEmpty();
    }

    /**
     * Vérifie si tous les produits du paniers sont hors stock
     *
     * @return true si tous les produits sont hors stock
     */
    public static boolean isWholeBagOutOfStock(List<GBBagVariant> bagVariants) {
        ArrayList<GBBagVariant> lstOutOfStock = getOutOfStockProducts(bagVariants);
        // An empty list gives false even though both sizes are 0.
        return (lstOutOfStock.size() == bagVariants.size()) && !bagVariants.isEmpty();
    }

    /**
     * Vérifie s'il y a au moins un produit avec une quantité insuffisante
     *
     * @return true si au moins un produit avec quantité insuffisante dans la liste, false sinon
     */
    public static boolean hasNotEnoughQuantityProduct(List<GBBagVariant> bagVariants) {
        ArrayList<GBBagVariant> lstNotEnoughtQuantity = getNotEnoughQuantityProduct(bagVariants);
        return !lstNotEnoughtQuantity.isEmpty();
    }

    /**
     * Ajuste les quantités pour éviter d'avoir des produits avec des quantités supérieures au stock
     */
    public static void adjustBagQuantities(List<GBBagVariant> bagVariants) {
        ArrayList<GBBagVariant> notEnoughQuantityProducts = getNotEnoughQuantityProduct(bagVariants);

        for (GBBagVariant variant : notEnoughQuantityProducts) {
            // Each over-stock item takes getReal_qty as its quantity and is then sent as a PATCH
            // request with the REMOVE action.
            variant.setQuantity(variant.getReal_qty());
            CommerceRepository.getInstance().addToCartRequest(variant, BagRequestType.PATCH, BagActionType.REMOVE);
        }
    }

    public boolean isBagEditingQty() {
        // Falls back to false while the editing flag has no value or its LiveData is missing.
        return mIsBagEditingQuantity != null && mIsBagEditingQuantity.getValue() != null
                ? (boolean) mIsBagEditingQuantity.getValue() : false;
    }

    public void setCheckoutError(ConsumableData checkoutError) {
        mCheckoutError = checkoutError;
    }
}
