package com.obvizo.v2.core.common.banner_message;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.data.languages.Languages;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Routes banner messages (errors, warnings, successes) to the banner views that show them. Each
 * banner view listens to one banner id; a message sent without an id (or with the default id "")
 * goes to the banner of the screen in front. A message hides itself after its timeout unless it
 * is persistent.
 */
public class BannerMessageManager {

    public static final String DEFAULT_BANNER_ID = "";
    public static final long DEFAULT_TIMEOUT = 3000L;

    public enum InfoBannerType {
        SUCCESS,
        ERROR,
        WARNING,
        ORANGE_WARNING
    }

    public static class BannerMessageData {
        private final String mMessage;
        private InfoBannerType mType = InfoBannerType.ERROR;
        private long mTimeout = DEFAULT_TIMEOUT;
        private boolean mPersistent;

        public BannerMessageData(String message) {
            mMessage = message;
        }

        public BannerMessageData(String message, InfoBannerType type) {
            this(message);
            mType = type;
        }

        /** @param persistent stays shown until hidden by its banner id */
        public BannerMessageData(String message, InfoBannerType type, boolean persistent) {
            this(message, type);
            mPersistent = persistent;
        }

        public BannerMessageData setType(InfoBannerType type) {
            mType = type;
            return this;
        }

        public BannerMessageData setTimeout(long timeout) {
            mTimeout = timeout;
            return this;
        }

        public String getMessage() {
            return mMessage;
        }

        public InfoBannerType getType() {
            return mType;
        }

        public long getTimeout() {
            return mTimeout;
        }

        public boolean isPersistent() {
            return mPersistent;
        }
    }

    /** Readable from Kotlin as {@code BannerMessageManager.instance}. */
    public static final BannerMessageManager instance = new BannerMessageManager();

    private final Map<String, MutableLiveData<BannerMessageData>> mBanners = new HashMap<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /** The banner views attached to a window, the latest attached last. */
    private final List<BannerMessageView> mAttachedViews = new ArrayList<>();

    private BannerMessageManager() {
    }

    public static BannerMessageManager getInstance() {
        return instance;
    }

    /** The live message of a banner id (null value: nothing shown). */
    public synchronized LiveData<BannerMessageData> attachBannerView(String bannerId) {
        return getBanner(bannerId);
    }

    private synchronized MutableLiveData<BannerMessageData> getBanner(String bannerId) {
        String id = bannerId == null ? DEFAULT_BANNER_ID : bannerId;
        MutableLiveData<BannerMessageData> banner = mBanners.get(id);
        if (banner == null) {
            banner = new MutableLiveData<>();
            mBanners.put(id, banner);
        }
        return banner;
    }

    public void displayMessage(BannerMessageData data) {
        displayMessage(DEFAULT_BANNER_ID, data);
    }

    public void displayMessage(InfoBannerType type, String message) {
        displayMessage(DEFAULT_BANNER_ID, new BannerMessageData(message, type));
    }

    synchronized void onBannerViewAttached(BannerMessageView view) {
        mAttachedViews.remove(view);
        mAttachedViews.add(view);
    }

    synchronized void onBannerViewDetached(BannerMessageView view) {
        mAttachedViews.remove(view);
    }

    /** The banner of the screen in front: the latest attached banner view whose screen is resumed; else the default one. */
    private synchronized MutableLiveData<BannerMessageData> getFrontBanner() {
        for (int i = mAttachedViews.size() - 1; i >= 0; i--) {
            BannerMessageView view = mAttachedViews.get(i);
            if (view.isInFront() && view.getBannerLiveData() instanceof MutableLiveData) {
                return (MutableLiveData<BannerMessageData>) view.getBannerLiveData();
            }
        }
        return getBanner(DEFAULT_BANNER_ID);
    }

    public void displayMessage(String bannerId, final BannerMessageData data) {
        if (data == null || !Utils.isStringValid(data.getMessage())) return;
        final MutableLiveData<BannerMessageData> banner = bannerId == null || DEFAULT_BANNER_ID.equals(bannerId) ? getFrontBanner() : getBanner(bannerId);
        banner.postValue(data);
        if (!data.isPersistent() && data.getTimeout() > 0) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Only hides this message, not a newer one shown meanwhile.
                    if (banner.getValue() == data) banner.setValue(null);
                }
            }, data.getTimeout());
        }
    }

    /** Hides the default banner. */
    public void hideBanner() {
        hideMessage(DEFAULT_BANNER_ID);
    }

    public void hideMessage(String bannerId) {
        getBanner(bannerId).postValue(null);
    }

    /** Shows the error of an API response on the default banner. */
    public void onAPIResponse(ErrorAPIResponse error) {
        onAPIResponse(DEFAULT_BANNER_ID, error);
    }

    public void onAPIResponse(String bannerId, ErrorAPIResponse error) {
        onAPIResponse(bannerId, error, "-1000");
    }

    /**
     * Shows the error of an API response on a banner; with no readable message, the generic shop
     * error of defaultCode. A reply without error (a null error, or one with neither message nor
     * error code, as a success reply gives) shows nothing.
     */
    public void onAPIResponse(String bannerId, ErrorAPIResponse error, String defaultCode) {
        String message = error != null ? error.getLanguageString() : null;
        if (!Utils.isStringValid(message)) {
            if (error == null || error.errorCode <= 0) return;
            message = Languages.getShopErrorGeneric(defaultCode);
        }
        displayMessage(bannerId, new BannerMessageData(message, InfoBannerType.ERROR));
    }
}
