/*
 * Hosts the floating filter button and animates it between MAXIMIZED and MINIMIZED. The state
 * lives in a MutableLiveData observed with the hosting Context as lifecycle owner. Each change
 * starts a delayed transition on the container, passes the state to the button and moves it to the
 * center or the right. Writes use postValue, so the view changes later on the main thread while
 * the owner is active, not when setCurrentState returns.
 */
package com.obvizo.v2.commerce.core.catalog.list.filters.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.transition.TransitionManager;

import com.obvizo.v2.commerce.R;

public class CatalogFilterFloatingButtonContainer extends RelativeLayout {

    private static final int LAYOUT_ID = R.layout.catalog_filter_floating_button_container;
    private MutableLiveData mCurrentState;
    private CatalogFilterFloatingButton mFloatingButton;
    private LinearLayout mContainer;

    public CatalogFilterFloatingButtonContainer(Context context) {
        super(context);
        initializeLayout();
    }

    public CatalogFilterFloatingButtonContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeLayout();
    }

    public CatalogFilterFloatingButtonContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initializeLayout();
    }

    private void initializeLayout() {
        LayoutInflater.from(getContext()).inflate(LAYOUT_ID, this, true);

        mContainer = findViewById(R.id.button_container);
        mFloatingButton = findViewById(R.id.floating_button);

        mCurrentState = new MutableLiveData<ButtonState>();
        // The cast requires the Context to be a LifecycleOwner; any other Context makes
        // construction throw ClassCastException.
        mCurrentState.observe((LifecycleOwner) getContext(), new Observer<ButtonState>() {
            @Override
            public void onChanged(final ButtonState newState) {
                // This must run before the button and gravity change, so that the transition
                // records the old layout and animates to the new one.
                TransitionManager.beginDelayedTransition(mContainer);
                mFloatingButton.setCurrentState(newState);
                mContainer.setGravity(newState == ButtonState.MAXIMIZED ? Gravity.CENTER : Gravity.RIGHT);
            }
        });

        // Posts the initial state; the value is still null here, so the check in setCurrentState
        // passes.
        setCurrentState(ButtonState.MAXIMIZED);

        mFloatingButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getOnFilterClickedListener();
            }
        });
    }

    /**
     * Returns null until the first posted value has been delivered.
     */
    public ButtonState getCurrentState() {
        return (ButtonState) mCurrentState.getValue();
    }

    public OnFilterClickedListener getOnFilterClickedListener() {
        return null;
    }

    /**
     * Compares against the delivered value, not pending posts, so two quick calls with the same
     * state can both post; LiveData dispatches only the last posted value.
     */
    public void setCurrentState(final ButtonState newState) {

        if (getCurrentState() != newState) {
            mCurrentState.postValue(newState);
        }
    }

    public void setFiltersCounter(int newCounter) {
        mFloatingButton.setFiltersCounter(newCounter);
    }

    public void setOnFilterClickedListener(final OnFilterClickedListener listener) {
    }

    public enum ButtonState {
        MAXIMIZED,
        MINIMIZED
    }

    public interface OnFilterClickedListener {
    }
}
