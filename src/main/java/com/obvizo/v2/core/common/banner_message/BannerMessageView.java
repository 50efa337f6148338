/*
 * Shows the current message of one banner id as a coloured text strip, reading it from a LiveData
 * that BannerMessageManager hands out. The view observes that LiveData only while attached to a
 * window. onAttachedToWindow starts observing and registers the view with the manager, whose
 * getFrontBanner walks the attached views and uses isInFront to pick where default-id messages go.
 * onDetachedFromWindow undoes both steps. Changing the banner id moves the observer to the new
 * LiveData and at once shows that id's current value, and a null value hides the view.
 */
package com.obvizo.v2.core.common.banner_message;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.obvizo.v2.core.common.navbar.views.CommonNavbar;
import com.obvizo.v2.core.common.utils.ui.UiUtils;

/**
 * The banner at the top of a screen (below the navbar) that shows the messages of one banner id
 * of {@link BannerMessageManager}: hidden while there is no message.
 */
public class BannerMessageView extends FrameLayout {

    private final TextView mTextView;
    private LiveData<BannerMessageManager.BannerMessageData> mBannerLiveData;
    private int mErrorBgColor = Color.parseColor("#D32F2F");
    private int mTextColor = Color.WHITE;

    /**
     * Kept in a field so that the same observer instance can be removed from the old LiveData when
     * the id changes or the view detaches.
     */
    private final Observer<BannerMessageManager.BannerMessageData> mObserver = new Observer<BannerMessageManager.BannerMessageData>() {
        @Override
        public void onChanged(BannerMessageManager.BannerMessageData data) {
            show(data);
        }
    };

    public BannerMessageView(Context context) {
        this(context, null);
    }

    public BannerMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTextView = new TextView(context);
        int padding = UiUtils.convertDpToPixel(12);
        mTextView.setPadding(padding, padding, padding, padding);
        mTextView.setGravity(Gravity.CENTER);
        mTextView.setTextColor(mTextColor);
        addView(mTextView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setVisibility(GONE);
        // Starts on the default id's LiveData, which is the one the manager falls back to when no
        // attached banner is in front.
        setBannerLiveData(BannerMessageManager.getInstance().attachBannerView(BannerMessageManager.DEFAULT_BANNER_ID));
    }

    /** Places the banner just below the navbar. */
    public void attachNavbar(CommonNavbar navbar) {
        if (navbar == null) return;
        // Before the view has a parent, getLayoutParams may be null, so the padding branch is
        // taken instead of the margin.
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params instanceof MarginLayoutParams) {
            ((MarginLayoutParams) params).topMargin = navbar.getNavBarHeight();
            setLayoutParams(params);
        } else {
            setPadding(getPaddingLeft(), navbar.getNavBarHeight(), getPaddingRight(), getPaddingBottom());
        }
    }

    /** Shows the messages of this banner id (and drops an old message of it). */
    public void setBannerId(String bannerId) {
        setBannerId(bannerId, false);
    }

    /**
     * @param keepCurrentMessage show the message the banner id already holds (a persistent one
     *                           sent before this view existed) instead of clearing it
     */
    public void setBannerId(String bannerId, boolean keepCurrentMessage) {
        // hideMessage uses postValue(null), so the cleared value reaches this view through the
        // observer only once the main thread dispatches it.
        if (!keepCurrentMessage) BannerMessageManager.getInstance().hideMessage(bannerId);
        setBannerLiveData(BannerMessageManager.getInstance().attachBannerView(bannerId));
    }

    public void setBannerLiveData(LiveData<BannerMessageManager.BannerMessageData> liveData) {
        // Drops the previous id first so the view never reacts to two ids at once.
        if (mBannerLiveData != null) mBannerLiveData.removeObserver(mObserver);
        mBannerLiveData = liveData;
        // observeForever is not tied to a lifecycle, so observing starts only when attached; a
        // detached view starts observing later in onAttachedToWindow.
        if (liveData != null && isAttachedToWindow()) liveData.observeForever(mObserver);
        // Shows the id's current value immediately, for example a persistent message that was
        // posted before this view existed.
        show(liveData != null ? liveData.getValue() : null);
    }

    public LiveData<BannerMessageManager.BannerMessageData> getBannerLiveData() {
        return mBannerLiveData;
    }

    /**
     * Read on the next show() call; a message already on screen keeps its old background until
     * then.
     */
    public BannerMessageView setErrorBgColor(int color) {
        mErrorBgColor = color;
        return this;
    }

    public BannerMessageView setTextColor(int color) {
        mTextColor = color;
        mTextView.setTextColor(color);
        return this;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Pairs with the removal in onDetachedFromWindow, which is what stops the manager's
        // LiveData from holding this view.
        if (mBannerLiveData != null) mBannerLiveData.observeForever(mObserver);
        // The manager moves this view to the end of its list, so the latest attached banner is
        // checked first when finding the front screen.
        BannerMessageManager.getInstance().onBannerViewAttached(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mBannerLiveData != null) mBannerLiveData.removeObserver(mObserver);
        BannerMessageManager.getInstance().onBannerViewDetached(this);
        super.onDetachedFromWindow();
    }

    /** Whether the screen of this banner is in front (its activity resumed). */
    boolean isInFront() {
        Context context = getContext();
        // Unwraps ContextWrapper layers such as a theme wrapper until it reaches a LifecycleOwner
        // like the activity; a context with no owner counts as not in front.
        while (!(context instanceof LifecycleOwner) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof LifecycleOwner && ((LifecycleOwner) context).getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED);
    }

    private void show(BannerMessageManager.BannerMessageData data) {
        if (data == null) {
            setVisibility(GONE);
            return;
        }
        int background;
        // ERROR and any unlisted type fall through to default and use the configurable
        // mErrorBgColor.
        switch (data.getType()) {
            case SUCCESS:
                background = Color.parseColor("#388E3C");
                break;
            case WARNING:
                background = Color.parseColor("#F9A825");
                break;
            case ORANGE_WARNING:
                background = Color.parseColor("#F57C00");
                break;
            default:
                background = mErrorBgColor;
                break;
        }
        setBackgroundColor(background);
        mTextView.setTextColor(mTextColor);
        mTextView.setText(data.getMessage());
        setVisibility(VISIBLE);
        // Raises the banner above its siblings so content added later in the same parent does not
        // cover it.
        bringToFront();
    }
}
