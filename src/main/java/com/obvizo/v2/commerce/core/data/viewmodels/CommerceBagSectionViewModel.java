/*
 * Backs the shopping bag screen: the bag contents and loading state come from CommerceRepository's
 * bag repository data, while this view model owns a modify-mode flag and a payment response
 * LiveData. reloadList, and recoverOrder when the response fails, both leave modify mode and ask
 * the repository to reload the bag. The payment helpers check Google Pay readiness, fetch saved
 * cards when the user is valid, and show an error banner for the Google Pay action.
 */
package com.obvizo.v2.commerce.core.data.viewmodels;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.commerce.core.data.CommerceRepository;
import com.obvizo.v2.commerce.core.data.GBGooglePayManager;
import com.obvizo.v2.commerce.core.data.repository.CommerceBagRepositoryData;
import com.obvizo.v2.commerce.core.data.requests.CheckoutAPIManager;
import com.obvizo.v2.commerce.core.data.requests.data.CommerceAPIResponse;
import com.obvizo.v2.commerce.core.data.requests.interfaces.CommerceAPIManagerListener;
import com.obvizo.v2.commerce.core.users.data.GBApiCommerceUserManager;
import com.obvizo.v2.core.common.banner_message.BannerMessageManager;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.core.users.data.GBApiUserManager;
import com.obvizo.v2.core.users.data.GBAppUser;

public class CommerceBagSectionViewModel extends AndroidViewModel {

    private LiveData mCommerceBaseInfosLiveData;
    private CommerceBagRepositoryData mCommerceBagRepositoryData;
    private MutableLiveData mIsModifyActivatedLive = new MutableLiveData();
    private MutableLiveData mIsLoading;
    private MutableLiveData mPaymentResponseLiveData;

    public CommerceBagSectionViewModel(@NonNull Application application) {
        super(application);
        mCommerceBagRepositoryData = CommerceRepository.getInstance().getBagRepository();
        mCommerceBaseInfosLiveData = CommerceRepository.getInstance().getCommerceInfos();
        // postValue hands the value to the main thread to apply later, so getValue returns null
        // until that has run; toggleModifyActivation unboxes that value.
        mIsModifyActivatedLive.postValue(false);
        mIsLoading = CommerceRepository.getInstance().getBagRepository().getIsLoadingDisplayed();
        mPaymentResponseLiveData = new MutableLiveData();
    }

    public void changeModifyState(boolean state) {
        mIsModifyActivatedLive.postValue(state);
    }

    public CommerceBagRepositoryData getCommerceBagRepositoryData() {
        return mCommerceBagRepositoryData;
    }

    public LiveData getCommerceBaseInfosLiveData() {
        return mCommerceBaseInfosLiveData;
    }

    public LiveData getIsModifyActivatedLive() {
        return mIsModifyActivatedLive;
    }

    public MutableLiveData getPaymentResponseLiveData() {
        return mPaymentResponseLiveData;
    }

    /**
     * The cast unboxes the manager's ready-to-pay value, so that LiveData must already hold a
     * value.
     */
    public boolean isGPayReadyToPay() {
        return (boolean) GBGooglePayManager.getInstance().getIsReadyToPayLiveData().getValue();
    }

    /**
     * Only a valid user triggers the cards request; both listener callbacks are empty, so this
     * method does nothing with the result.
     */
    public void loadPaymentCards() {
        if (GBAppUser.instance().isValid()) {
            GBApiUserManager.GBApiUserListener GBlistener = new GBApiUserManager.GBApiUserListener() {

                @Override
                public void onRequestFailed(final String errorMsg) {
                }

                @Override
                public void onRequestSuccess() {
                }
            };
            GBApiCommerceUserManager.instance().getCardsList(GBApplication.getAppContext(), GBlistener, false);
        }
    }

    /**
     * Shows the shop's payment-not-found error banner; no payment request is made here.
     */
    public void payGooglePay() {
        BannerMessageManager.getInstance().displayMessage(BannerMessageManager.InfoBannerType.ERROR, Languages.getShopErrorPaymentNotFound());
    }

    /**
     * Only a failed response triggers a bag reload, which also turns modify mode off; a successful
     * response changes nothing here.
     */
    public void recoverOrder(final String orderId) {
        CheckoutAPIManager.recoverOrder(orderId, new CommerceAPIManagerListener() {
            @Override
            public void onRequestResponse(CommerceAPIResponse response) {
                if (!response.isSuccess()) {
                    reloadList();
                }
            }
        });
    }

    public void reloadList() {
        // Modify mode is turned off before the reload starts.
        changeModifyState(false);
        CommerceRepository.getInstance().loadCommerceBag();
    }

    /**
     * Flips the current modify flag through postValue, so the new value can be read back only
     * after the main thread applies it.
     */
    public void toggleModifyActivation() {
        changeModifyState(!(boolean)mIsModifyActivatedLive.getValue());
    }

}
