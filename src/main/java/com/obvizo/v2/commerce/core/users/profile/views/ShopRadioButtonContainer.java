/*
 * Wraps a ShopRadioView in a swipe-reveal row with two delete controls: a right container revealed
 * by swiping, and a left button shown in delete mode. Delete state comes from mIsDeleteAllowed and
 * a Boolean LiveData, and updateDeleteState applies it by closing the swipe, toggling the left
 * button and locking or unlocking drag. That state is first applied on the first pre-draw with a
 * positive measured height, and LiveData changes are applied only after that. Either delete
 * control reports onDeleteClick. Tapping the radio view reports onSelectedClick only outside
 * delete mode. initUI must run to wire these listeners.
 */
package com.obvizo.v2.commerce.core.users.profile.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.obvizo.v2.commerce.R;
import com.obvizo.v2.core.common.custom.swipe.SwipeRevealLayout;
import com.obvizo.v2.core.common.viewgroups.GBLinearLayout;
import com.obvizo.v2.core.common.views.GBTextView;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.data.Settings;

public class ShopRadioButtonContainer extends RelativeLayout {

    //==============================================================================================
    // Types

    public interface ShopRadioButtonCallback {
        /**
         * The view passed to both methods is the inner ShopRadioView, not this container.
         */
        void onSelectedClick(View shopView);
        void onDeleteClick(View shopView);
    }

    //==============================================================================================
    // Constants

    private static final int LAYOUT_ID = R.layout.profile_commerce_radiobutton_container;

    //==============================================================================================
    // Members


    private MutableLiveData mIsDeleteModeOnLiveData;

    /**
     * When false, the left button is hidden and swiping is locked whatever the delete-mode value.
     */
    private boolean mIsDeleteAllowed = true;

    private ShopRadioButtonCallback mActionCallback;

    private ViewGroup mContainerRightDelete, mContainerLeftDelete;
    private GBTextView mTVDeleteLabel;
    private ShopRadioView mShopRadioView;
    private GBLinearLayout mHorizontalContainer;
    private SwipeRevealLayout mSwipeRevealLayout;
    /**
     * Set on the first pre-draw with a real height. It keeps LiveData updates from touching the
     * swipe layout before it has been measured.
     */
    private boolean isUiInitialized;

    //==============================================================================================
    // Constructors

    public ShopRadioButtonContainer(Context context) {
        super(context);
        initLayout();
    }

    public ShopRadioButtonContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    public ShopRadioButtonContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLayout();
    }

    //==============================================================================================
    // Helpers


    private void initLayout() {
        isUiInitialized = false;
        LayoutInflater.from(getContext()).inflate(LAYOUT_ID, this, true);
        mSwipeRevealLayout = findViewById(R.id.swipe_reveal_layout);
        mContainerLeftDelete = findViewById(R.id.btn_left_delete_container);
        mContainerRightDelete = findViewById(R.id.container_delete);
        mShopRadioView = findViewById(R.id.view_rbtn_cell);
        mTVDeleteLabel = findViewById(R.id.tv_delete_label);
        mHorizontalContainer = findViewById(R.id.view_horizontal_container);
        mIsDeleteModeOnLiveData = new MutableLiveData();
        // A local LiveData starting at false lets updateDeleteState and the click listener read a
        // value before setDeleteModeOn supplies a shared one.
        mIsDeleteModeOnLiveData.setValue(false);
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Pre-draws with zero height are skipped and the listener stays registered. Once a
                // height exists, the delete state is applied once and the listener removes itself.
                // It always returns true, so no frame is cancelled.
                if(getMeasuredHeight() > 0) {
                    isUiInitialized = true;
                    getViewTreeObserver().removeOnPreDrawListener(this);
                    updateDeleteState();
                }
                return true;
            }
        });
    }

    private void updateDeleteState() {
        closeSwipeDeleteButton();
        if(mIsDeleteAllowed) {
            // With delete mode on, the left button shows and drag is locked, so the swipe reveal
            // cannot open beside it. With it off, the left button is hidden and swiping is
            // allowed.
            displayLeftDeleteButton(mIsDeleteModeOnLiveData != null ? (boolean) mIsDeleteModeOnLiveData.getValue() : false);
            setLockSwipeDrag(mIsDeleteModeOnLiveData != null ? (boolean) mIsDeleteModeOnLiveData.getValue() : false);
        } else {
            closeSwipeDeleteButton();
            displayLeftDeleteButton(false);
            // Locking drag when deletion is disallowed keeps the right delete container from being
            // revealed.
            setLockSwipeDrag(true);
        }
    }

    public void closeSwipeDeleteButton(){
        mSwipeRevealLayout.close(true);
    }
    public void displayLeftDeleteButton( boolean isDisplayed){
        mContainerLeftDelete.setVisibility(isDisplayed ? VISIBLE : GONE);
    }

    public ShopRadioView getShopRadioView() {
        return mShopRadioView;
    }

    /**
     * Selection clicks are suppressed in delete mode. That check unboxes the LiveData value, so it
     * must hold a Boolean.
     */
    public void initUI(ShopRadioView.UIParams uiParams) {
        mShopRadioView.initUI(uiParams);
        mHorizontalContainer.setIsRtl(Settings.getGbsettingsIsrtl());
        mTVDeleteLabel.setText(Languages.getCommerceBagEmptyDeleteItem());
        mContainerRightDelete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mActionCallback != null) {
                    mActionCallback.onDeleteClick(mShopRadioView);
                }
            }
        });
        mContainerLeftDelete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mActionCallback != null) {
                    mActionCallback.onDeleteClick(mShopRadioView);
                }
            }
        });
        mShopRadioView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mActionCallback != null && !(boolean) mIsDeleteModeOnLiveData.getValue()) {
                    mActionCallback.onSelectedClick(mShopRadioView);
                }
            }
        });

    }

    public void setActionCallback(ShopRadioButtonCallback callback) {
        mActionCallback = callback;
    }

    /**
     * A null drawable hides the icon view instead of clearing its image.
     */
    public void setContent(String title, Drawable drawable) {
        mShopRadioView.setText(title);
        if (drawable != null) {
            mShopRadioView.setIconDrawable(drawable);
            mShopRadioView.getIconImageView().setVisibility(VISIBLE);
        } else {
            mShopRadioView.getIconImageView().setVisibility(GONE);
        }

    }

    public void setDeleteAllowed(boolean deleteAllowed) {
        mIsDeleteAllowed = deleteAllowed;
        // Applied immediately, even before the first pre-draw, so the swipe layout is closed and
        // locked right away.
        updateDeleteState();
    }

    /**
     * Replaces the local LiveData, so several rows can share one delete-mode value. The context
     * must be a LifecycleOwner or the cast fails. Changes arriving before the first measured
     * pre-draw are ignored, and that pre-draw reads the current value instead.
     */
    public void setDeleteModeOn(MutableLiveData liveData) {
        mIsDeleteModeOnLiveData = liveData;
        liveData.observe((LifecycleOwner) getContext(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean value) {
                if(isUiInitialized) {
                    updateDeleteState();
                }

            }
        });
    }

    public void setLockSwipeDrag(boolean isLockSwipeDrag){
        // The null guard lets this be called before the swipe layout is found.
        if (mSwipeRevealLayout != null){
            mSwipeRevealLayout.setLockDrag(isLockSwipeDrag);
        }
    }

    @Override
    public void setSelected(boolean selected) {
        // Passing selection to the inner view switches its state-list background, text colors and
        // radio drawable.
        super.setSelected(selected);
        mShopRadioView.setSelected(selected);
    }

    //==============================================================================================
}
