/*
 * Turns the bag's variant list and several repository signals into a checkout enabled or disabled
 * LiveData and a stock banner for the commerce bag module. initializeHandler seeds the stock case
 * as ALL_IN_STOCK, reads any checkout error through resetBagState, then registers the observers.
 * Every observer ends in checkBagState, which reads the shared mCurrentErrorCode and
 * mCurrentBagStockState and writes mBagState. Each variant list emission is classified by
 * getBagCase, and the banner is shown or hidden only when that case changes.
 */
package com.obvizo.v2.commerce.core.bag.utils

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import com.obvizo.v2.commerce.core.bag.fragments.CommerceBagListFragment.BagStockCase
import com.obvizo.v2.commerce.core.data.CommerceRepository
import com.obvizo.v2.commerce.core.data.repository.CommerceBagRepositoryData
import com.obvizo.v2.core.common.banner_message.BannerMessageManager
import com.obvizo.v2.core.common.banner_message.ErrorAPIResponse
import com.obvizo.v2.core.common.utils.network.GBNetworkManager
import com.obvizo.v2.core.data.commerce.models.GBBagVariant
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.data.SettingsConstants.ModuleType

class CommerceBagErrorHandler {

    enum class BagState {
        BAG_CHECKOUT_DISABLED,
        BAG_CHECKOUT_ENABLED
    }

    private var mBagState: MutableLiveData<BagState> = MutableLiveData()
    /**
     * -1 means there is no checkout error; any other value is the repository's error code and
     * sends checkBagState into its error branch.
     */
    private var mCurrentErrorCode: Int = -1
    /**
     * Null until initializeHandler runs; while it is null, the non-error branch of checkBagState
     * keeps checkout disabled.
     */
    private var mCurrentBagStockState: BagStockCase? = null
    /**
     * Set when the case becomes NOT_ENOUGH_QUANTITY, so the one emission that follows (the bag
     * reloaded after the quantities are adjusted) keeps the banner.
     */
    private var mDisplayNotEnoughQuantityBanner = false

    /**
     * The order of tests matters. A bag with one variant out of stock and another short on
     * quantity gives NOT_ENOUGH_QUANTITY_AND_OUT_OF_STOCK, even though the later single tests
     * would also match. isWholeBagOutOfStock is tested before the partial cases.
     */
    private fun getBagCase(bagVariants: List<GBBagVariant>?): BagStockCase {
        return if (CommerceBagRepositoryData.hasOutOfStockProduct(bagVariants) &&
                   CommerceBagRepositoryData.hasNotEnoughQuantityProduct(bagVariants)) BagStockCase.NOT_ENOUGH_QUANTITY_AND_OUT_OF_STOCK
               else if (CommerceBagRepositoryData.isWholeBagOutOfStock(bagVariants)) BagStockCase.ALL_OUT_OF_STOCK
                else if (CommerceBagRepositoryData.hasNotEnoughQuantityProduct(bagVariants)) BagStockCase.NOT_ENOUGH_QUANTITY
                else if (CommerceBagRepositoryData.hasOutOfStockProduct(bagVariants)) BagStockCase.CERTAINS_OUT_OF_STOCK
                else BagStockCase.ALL_IN_STOCK
    }

    /**
     * Syncs mCurrentErrorCode with the repository's checkout error. When there is no error, it
     * hides the banner and enables checkout at once; when there is one, it only stores the code
     * and leaves mBagState unchanged.
     */
    private fun resetBagState() {
        val bagError: ErrorAPIResponse? = CommerceRepository.getInstance().getBagRepository().getCheckoutError()

        if (bagError == null) {
            mCurrentErrorCode = -1
            BannerMessageManager.getInstance().hideMessage(ModuleType.COMMERCE_BAG.name)
            mBagState.value = BagState.BAG_CHECKOUT_ENABLED
        } else {
            mCurrentErrorCode = bagError.errorCode
        }
    }

    /**
     * Called right after manageBagStockCase has stored a non-null case. The !! depends on that
     * call order.
     */
    private fun manageBagQuantities() {
        if (mCurrentBagStockState!! == BagStockCase.NOT_ENOUGH_QUANTITY) {
            mDisplayNotEnoughQuantityBanner = true
        }
    }

    /**
     * The case is stored before anything else so that checkBagState sees it; a null case is stored
     * and nothing more is done. The mixed case reuses the no-stock text.
     */
    private fun manageBagStockCase(state: BagStockCase?) {
        mCurrentBagStockState = state

        if (state == null)
            return

        val banner: BannerMessageManager.BannerMessageData? = when(state) {
            BagStockCase.NOT_ENOUGH_QUANTITY -> {
                val messageAlert = Languages.getCommerceBagAlertQuantity()
                BannerMessageManager.BannerMessageData(messageAlert, BannerMessageManager.InfoBannerType.ERROR, true)
            }
            BagStockCase.CERTAINS_OUT_OF_STOCK -> {
                val messageAlert = Languages.getCommerceBagAlertNoStock()
                BannerMessageManager.BannerMessageData(messageAlert, BannerMessageManager.InfoBannerType.ERROR, true)
            }
            BagStockCase.ALL_OUT_OF_STOCK -> {
                val messageAlert = Languages.getCommerceBagAlertNoStockAtAll()
                BannerMessageManager.BannerMessageData(messageAlert, BannerMessageManager.InfoBannerType.ERROR, true)
            }
            BagStockCase.NOT_ENOUGH_QUANTITY_AND_OUT_OF_STOCK -> {
                val messageAlert = Languages.getCommerceBagAlertNoStock()
                BannerMessageManager.BannerMessageData(messageAlert, BannerMessageManager.InfoBannerType.ERROR, true)
            }
            BagStockCase.ALL_IN_STOCK -> {
                BannerMessageManager.getInstance().hideMessage(ModuleType.COMMERCE_BAG.name)
                null
            }
            else -> {
                null
            }
        }

        // Checkout state is recomputed from the newly stored case before the banner is displayed.
        checkBagState()

		if (banner != null) {
			BannerMessageManager.getInstance().displayMessage(ModuleType.COMMERCE_BAG.name, banner)
		}
    }

    fun initObservers(context: Context) {
        // context must be a LifecycleOwner, or the cast throws ClassCastException; the observers
        // then follow that lifecycle.
        CommerceRepository.getInstance().getBagRepository().getListBagVariants().observe(context as LifecycleOwner, { bagVariants: List<GBBagVariant>? ->
            if (bagVariants != null) {
                val newState = getBagCase(bagVariants)
                // The first emission after entering NOT_ENOUGH_QUANTITY only clears the flag and
                // is not classified, so the banner stays up. The next emission is compared against
                // NOT_ENOUGH_QUANTITY.
                if (mDisplayNotEnoughQuantityBanner) {
                    mDisplayNotEnoughQuantityBanner = false
                } else if (mCurrentBagStockState != newState) { // We don't want to display banner if not needed
                    manageBagStockCase(newState)
                    manageBagQuantities()
                }
            }
        })
        // A quantity edit, an item removal and a connectivity change each recompute the checkout
        // state.
        CommerceRepository.getInstance().getBagRepository().getIsBagEditingQuantity().observe(context, {
            checkBagState()
        })
        CommerceRepository.getInstance().getBagRepository().getNotifyItemPositionRemoved().observe(context, {
			checkBagState()
        })
        GBNetworkManager.instance().mHasNetworkConnectionLiveData.observe(context, {
            checkBagState()
        })
    }

    /**
     * For error codes 2019 to 2022, checkout is disabled unless a quantity edit is in progress or
     * a removal was notified; in that case resetBagState runs instead. For any other code,
     * checkout is enabled only with no quantity edit, a network connection and a non-null case
     * whose isCheckoutEnabled is true. For example, losing the network gives BAG_CHECKOUT_DISABLED
     * whatever the case.
     */
    fun checkBagState() {
        var bagState = BagState.BAG_CHECKOUT_ENABLED;
        val bagRepository = CommerceRepository.getInstance().getBagRepository()
        when (mCurrentErrorCode) {
            2019, 2020, 2021, 2022 -> {
                // Reset if updating quantity or deleting a product
                val shouldReset = bagRepository.isBagEditingQty() || bagRepository.getNotifyItemPositionRemoved().value != null
                if (shouldReset) {
                    resetBagState()
                } else {
                    bagState = BagState.BAG_CHECKOUT_DISABLED
                }
            }
            else -> {
				var isCheckoutEnable = !CommerceRepository.getInstance().getBagRepository().isBagEditingQty() && GBNetworkManager.instance().hasNetwork() && mCurrentBagStockState != null
				if (isCheckoutEnable) {
					isCheckoutEnable = mCurrentBagStockState!!.isCheckoutEnabled!!
				}

				bagState = if (isCheckoutEnable) BagState.BAG_CHECKOUT_ENABLED else BagState.BAG_CHECKOUT_DISABLED
            }
        }
        mBagState.value = bagState
    }

    fun getMBagState(): MutableLiveData<BagState> {
        return mBagState
    }

    /*
        This function initializes the LiveData
        and observes an event when a variant is removed from the bag.
     */
    fun initializeHandler(context: Context) {
        // Seeding ALL_IN_STOCK means that a first list emission that is also ALL_IN_STOCK is not a
        // change, so it triggers no banner work.
        mCurrentBagStockState = BagStockCase.ALL_IN_STOCK
        resetBagState()
        initObservers(context)
    }

    /**
     * Re-evaluates checkout, since the network or the repository may have changed while paused.
     */
    fun onResume() {
        checkBagState()
    }

}
