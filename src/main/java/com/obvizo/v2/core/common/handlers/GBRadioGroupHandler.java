package com.obvizo.v2.core.common.handlers;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes a group of radio button views (any views implementing {@link RadioButtonInterface}) in a
 * container behave as one radio group: one selected at a time, the listener told of each change.
 * It also remembers the data the buttons were built from, so callers rebuild only on change.
 */
public class GBRadioGroupHandler {

    public interface RadioButtonInterface {
        String getRadioButtonID();

        void changeSelectState(boolean isSelected);
    }

    public interface RadioGroupListener {
        void onSelectionChange(RadioButtonInterface radioButton);
    }

    private final ViewGroup mContainer;
    private final List<RadioButtonInterface> mListRadioButtons = new ArrayList<>();
    private RadioButtonInterface mCurrentSelection;
    private RadioGroupListener mRadioGroupListener;
    private List<?> mListData;

    public GBRadioGroupHandler(ViewGroup container) {
        mContainer = container;
    }

    public void setRadioGroupListener(RadioGroupListener listener) {
        mRadioGroupListener = listener;
    }

    /** Adds the button to the group and, when it is a view, to the container. */
    public void addRadioButton(RadioButtonInterface radioButton) {
        mListRadioButtons.add(radioButton);
        if (radioButton instanceof View && mContainer != null && ((View) radioButton).getParent() == null) {
            mContainer.addView((View) radioButton);
        }
    }

    /** Removes every button (and its view), the selection and the stored data. */
    public void reset() {
        for (RadioButtonInterface radioButton : mListRadioButtons) {
            if (radioButton instanceof View && mContainer != null) mContainer.removeView((View) radioButton);
        }
        mListRadioButtons.clear();
        mCurrentSelection = null;
        mListData = null;
    }

    public void setListData(List<?> listData) {
        mListData = listData == null ? null : new ArrayList<>(listData);
    }

    /** Whether the data equals the data the buttons were built from. */
    public boolean isNewDataEquals(List<?> newData) {
        if (mListData == null || newData == null) return mListData == newData;
        return mListData.equals(newData);
    }

    /** Selects the button of that id (nothing when no button has it). */
    public void selectRadioButtonById(String id) {
        for (RadioButtonInterface radioButton : mListRadioButtons) {
            if (id != null && id.equals(radioButton.getRadioButtonID())) {
                dispatchRadioButtonClick(radioButton);
                return;
            }
        }
    }

    /** Selects the button, unselects the others and tells the listener. */
    public void dispatchRadioButtonClick(RadioButtonInterface radioButton) {
        for (RadioButtonInterface other : mListRadioButtons) {
            other.changeSelectState(other == radioButton);
        }
        mCurrentSelection = radioButton;
        if (mRadioGroupListener != null) mRadioGroupListener.onSelectionChange(radioButton);
    }

    public RadioButtonInterface getCurrentSelection() {
        return mCurrentSelection;
    }

    public List<RadioButtonInterface> getListRadioButtons() {
        return mListRadioButtons;
    }
}
