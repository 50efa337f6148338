/*
 * Holds a single lazily created instance that exposes whether Google Pay can be offered, as
 * LiveData seeded once from the Google Pay module's activation flag. It also keeps a weak
 * reference to the current activity.
 */
package com.obvizo.v2.commerce.core.data;

import android.app.Activity;
import android.content.Intent;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.obvizo.v2.commerce.module.payment.googlepay.GBPaymentGPayModuleManager;

import java.lang.ref.WeakReference;

public class GBGooglePayManager {

    /**
     * A weak reference lets the activity be garbage collected even though this singleton outlives
     * it.
     */
    private WeakReference mActivity;

    private MutableLiveData isReadyToPayLiveData;

    public LiveData checkoutOrderLiveData;

    private static GBGooglePayManager instance = null;

    private GBGooglePayManager() {
        isReadyToPayLiveData = new MutableLiveData<Boolean>();
        // postValue hands the value to the main thread later, so observers may see no value until
        // that post runs. The flag is read only once, when the instance is created.
        isReadyToPayLiveData.postValue(GBPaymentGPayModuleManager.getInstance().isModuleActivated());
    }

    public static GBGooglePayManager getInstance() {
        if (instance == null) {
            instance = new GBGooglePayManager();
        }
        return instance;
    }

    public LiveData<Boolean> getIsReadyToPayLiveData() {
        return isReadyToPayLiveData;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void setActivity(Activity activity) {
        this.mActivity = new WeakReference<>(activity);
    }
}
