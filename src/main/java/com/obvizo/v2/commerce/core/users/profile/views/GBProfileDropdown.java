/*
 * Dropdown field built from a GBSpinner, a FormsDrowpdownCustomAdapter and a label above it.
 * refreshSpinnerElements builds the adapter from a list of choices. The empty-choice variant
 * prepends a single-space placeholder and listens for selections, so that picking a real option
 * removes the placeholder and re-points the selection. The field's data is the selected string,
 * regex checks are disabled, and errors show a red background and a shake, reset after 2.5 s.
 */
package com.obvizo.v2.commerce.core.users.profile.views;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.Toast;

import com.obvizo.v2.R;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.common.utils.ui.FormsDrowpdownCustomAdapter;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.common.views.GBSpinner;
import com.obvizo.v2.core.common.views.GBTextView;

import java.util.ArrayList;
import java.util.List;

public class GBProfileDropdown extends GBAbsField implements GBSpinner.OnSpinnerEventsListener
{

    private static final int ID = R.layout.dropdown_field;

    protected GBSpinner mSpinner;
    protected GBTextView mTopPlaceHolder;
    protected FormsDrowpdownCustomAdapter mAdapter;
    /**
     * Own copy of the choices. While the placeholder is present, its first entry is a single
     * space.
     */
    protected List mChoices;

    public GBProfileDropdown(Context context)
    {
        super(context);
        LayoutInflater.from(context).inflate(ID, this, true);
        inflateViews();
    }

    public GBProfileDropdown(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        LayoutInflater.from(context).inflate(ID, this, true);
        inflateViews();
    }

    public GBProfileDropdown(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(ID, this, true);
        inflateViews();
    }

    /**
     * The placeholder is present when the first choice is a single space; a null or empty list
     * gives false.
     */
    private boolean hasEmptyDefaultValue()
    {
        boolean hasEmptyDefaultValue = false;
        if(this.mChoices != null && this.mChoices.size() > 0)
        {
            hasEmptyDefaultValue = ((String) this.mChoices.get(0)).equalsIgnoreCase(" ");
        }
        return hasEmptyDefaultValue;
    }

    private void inflateViews()
    {
        mSpinner = (GBSpinner) findViewById(R.id.field_spinner);
        mTopPlaceHolder = (GBTextView) findViewById(R.id.field_top_placeholder);
    }

    /**
     * Reads mUIParams, so initFieldMaterialStyle must have run first.
     */
    private void setErrorState()
    {

            mSpinner.setBackground(UiUtils.createFieldErrorBackground(getContext(), mUIParams.mFieldBackgroundColor, false));
            if(mTopPlaceHolder!=null){
                mTopPlaceHolder.setTextColor(Color.RED);
            }

    }

    private void setNormalState()
    {
            mSpinner.setBackground(UiUtils.createFieldBackground(getContext(), mUIParams.mFieldBackgroundColor, mUIParams.mFieldBorderColor, false));
            if(mTopPlaceHolder!=null){
                mTopPlaceHolder.setTextColor(mUIParams.mLabelColor);
            }
    }

    public void animateFieldError(String errorMessage)
    {
        setErrorState();
        processErrorTranslateAnimationWithView(mSpinner);

        // A Handler built without a Looper binds to the calling thread's looper. After 2500 ms it
        // restores the normal background and label colour.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                setNormalState();
            }
        }, 2500);

        Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
    }

    @Override
    public String getFieldData()
    {

        // mAdapter exists only after refreshSpinnerElements has run. An empty adapter or no
        // selection gives an empty string.
        if (mSpinner.getSelectedItemPosition() >= 0 && mAdapter.getCount() > 0)
        {
            return (String) mAdapter.getItem(mSpinner.getSelectedItemPosition());
        }

        return "";
    }
    public Spinner getSpinner()
    {
        return mSpinner;
    }

    public boolean hasOptionSelected()
    {
        // Only the single-space placeholder counts as no option selected.
        if(getFieldData().equalsIgnoreCase(" "))
        {
            return false;
        }

        return true;
    }

    public void initFieldMaterialStyle(UIParams uiParams, boolean isRequired)
    {
        // These writes change the caller's UIParams font object in place: size 16, font type and
        // URL cleared.
        uiParams.mFieldTextFont.setSize(16);
        uiParams.mFieldTextFont.setFontType(null);
        uiParams.mFieldTextFont.setUrlFont(null);

        // 15 dp of horizontal padding; the minimum height comes from the UI kit's hint-height
        // dimension.
        int padding = UiUtils.convertDpToPixel(15);
        mSpinner.setBackground(UiUtils.createRoundedBackground(uiParams.mFieldBackgroundColor, uiParams.mFieldBorderColor, true));
        mSpinner.setMinimumHeight(this.getResources().getDimensionPixelSize(com.obvizo.gbuikit.R.dimen.gb_edittext_hint_height));
        mSpinner.setPadding(padding, 0, padding, 0);

        mTopPlaceHolder.setGBSettingsFont(uiParams.mFieldTextFont);
        mTopPlaceHolder.setTextColor(uiParams.mLabelColor);
        mTopPlaceHolder.setTextAlignment(TEXT_ALIGNMENT_VIEW_START);

        // The parameters are stored last, after all styling has been applied from them.
        super.initField(uiParams, isRequired);
    }

    @Override
    protected boolean isFieldFilled()
    {
        return Utils.isStringValid(getFieldData());
    }

    @Override
    protected boolean isRegexOK()
    {
        // Always true, so setRegexPattern has no effect on dropdowns.
        return true;
    }

    @Override
    public void onSpinnerItemSelected(int position)
    {
        // Acts only on the first pick of a real option while the placeholder is still present.
        // Example: with [" ", "A", "B"], picking "B" at index 2 trims the list to ["A", "B"],
        // reloads the adapter, and the loop reselects "B" at index 1. Later picks skip this
        // branch, because the placeholder is gone.
        if(!((String) mAdapter.getItem(position)).equalsIgnoreCase(" ") && hasEmptyDefaultValue())
        {
            String selectedItemNewValue = (String) mSpinner.getItemAtPosition(position);
            this.mChoices.remove(0);
            mAdapter.clear();
            mAdapter.addAll(mChoices);
            mAdapter.setShowEmptyFirstChoice(false);
            mAdapter.notifyDataSetChanged();
            for(int i=0; i<mChoices.size(); i++)
            {
                String choice = (String) mChoices.get(i);
                if(choice.equalsIgnoreCase(selectedItemNewValue))
                {
                    mSpinner.setSelection(i);
                }
            }
        }
    }

    public void refreshSpinnerElements(List<String> choices, int defaultPos)
    {
        // Two copies are made: one for the adapter and one kept as mChoices. onSpinnerItemSelected
        // edits mChoices and then refills the adapter from it.
        ArrayList choicesLabels = new ArrayList<>(choices);

        mChoices = new ArrayList<>(choices);

        mAdapter = new FormsDrowpdownCustomAdapter(getContext(), R.layout.gb_spinner_dropdown_item, choicesLabels, mUIParams.mFieldTextFont.getColor(), mUIParams.mFieldTextFont.getSize(), mUIParams.mFieldTextFont.getTypeFace(), true, mUIParams.mIsRtl);
        mSpinner.setAdapter(mAdapter);

        // Point to the default choice if exists
        if(defaultPos > -1 && defaultPos < mSpinner.getCount())
        {
            mSpinner.setSelection(defaultPos);
        }
    }

    public void refreshSpinnerElementsWithEmptyChoice(List choices, int defaultPos)
    {
        // Changes the caller's list by inserting the placeholder at index 0; an empty list gets
        // none. defaultPos therefore counts the placeholder, so 0 selects it.
        if(choices.size() > 0)
        {
            choices.add(0, " ");
        }

        refreshSpinnerElements(choices, defaultPos);

        // Registered only after refreshSpinnerElements, because the listener reads mAdapter.
        mSpinner.setSpinnerEventsListener(this);
        mAdapter.setShowEmptyFirstChoice(true);
    }

    public void setLabel(String placeHolder)
    {
        // Required fields get " *" appended, so the required flag must be set before the label.
        if (mIsRequired) {
            placeHolder += " *";
        }
        mTopPlaceHolder.setText(placeHolder);
    }

    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener onItemSelectedListener)
    {
        mSpinner.setOnItemSelectedListener(onItemSelectedListener);
    }

    public void setSelection(int position)
    {
        // Positions count real choices only. While the placeholder is present they shift by one,
        // so position 0 selects spinner index 1.
        if(this.hasEmptyDefaultValue())
        {
            position += 1;
        }

        mSpinner.setSelection(position);
    }
}
