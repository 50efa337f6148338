/*
 * Single-line text field for the profile form. It inflates a layout into itself and wraps a
 * GBMatEditText. initField, called with either a visibility or a required flag, applies font,
 * colours, RTL and, for required fields, a mandatory validator; the field's data is the edit
 * text's content. Keyboard handling moves focus to the next EditText below, or switches the IME
 * action to Done when no editable view follows. Setting a click listener makes the field
 * non-editable and routes taps through an overlay view.
 */
package com.obvizo.v2.commerce.core.users.profile.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obvizo.gbuikit.styles.GBUIColor;
import com.obvizo.v2.R;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.common.views.material.edittext.GBMatEditText;
import com.obvizo.v2.core.common.views.material.edittext.validators.GBMandatoryFieldInputValidator;
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos;

public class GBProfileBasicField extends GBAbsField
{
    /**
     * Layout that every constructor inflates into this view before looking up its children.
     */
    private static final int ID = R.layout.basic_field;
    private static final String TAG = "GBProfileBasicField";

    private GBMatEditText mBasicEditText;
    private View mOverlayView;

    public GBProfileBasicField(Context context)
    {
        super(context);
        LayoutInflater.from(context).inflate(ID, this, true);
        // Must run after inflation, because it finds the child views by id.
        inflateViews();
    }

    public GBProfileBasicField(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        LayoutInflater.from(context).inflate(ID, this, true);
        inflateViews();
    }

    public GBProfileBasicField(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(ID, this, true);
        inflateViews();
    }

    private void inflateViews()
    {
        mBasicEditText = (GBMatEditText) findViewById(R.id.field_singleline_edittext);
        mOverlayView = findViewById(R.id.view_overlay);
        initIMEActionHandling();
    }

    /**
     * The shake is delegated to the edit text, and a short toast shows the message.
     */
    public void animateFieldError(String errorMessage)
    {
        mBasicEditText.animateFieldError();
        Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
    }

    public void cleanField()
    {
        mBasicEditText.setText("");
    }

    public EditText getEditText()
    {
        return mBasicEditText.getEditText();
    }

    public GBMatEditText getEditTextContainer()
    {
        return mBasicEditText;
    }

    @Override
    public String getFieldData()
    {
        return mBasicEditText.getText().toString();
    }

    /**
     * HIDDEN only sets GONE and never calls initField, so no styling or required flag is applied.
     * A GONE field then always passes isFieldReadyToBeSent.
     */
    public void initField(UIParams uiParams, GBCommerceBaseInfos.FieldVisibility fieldVisibility)
    {
        switch (fieldVisibility)
        {
            case HIDDEN:
                this.setVisibility(View.GONE);
                break;
            case OPTIONAL:
                initField(uiParams, false);
                break;
            case MANDATORY:
                initField(uiParams, true);
                break;
            default:
                break;
        }
    }

    @Override
    public void initField(UIParams uiParams, boolean isRequired)
    {
        super.initField(uiParams, isRequired);

        // uiParams.mFieldTextFont must be non-null, since its colour is also read below.
        mBasicEditText.setSettingsFont(uiParams.mFieldTextFont);
        if(isRequired)
        {
            // Each call with isRequired true appends another mandatory validator to the edit
            // text's list.
            mBasicEditText.getInputValidators().add(new GBMandatoryFieldInputValidator());
            mBasicEditText.setIsRequired(true);
        }

        final GBUIColor strokeColor = new GBUIColor(uiParams.mFieldBorderColor);
        final GBUIColor textColor = new GBUIColor(uiParams.mFieldTextFont.getColor());
        mBasicEditText.setColors(strokeColor, textColor);
        getEditTextContainer().setRTL(uiParams.mIsRtl);
    }

    public void initIMEActionHandling()
    {
        // Runs once, just before the first draw, when the layout exists and focusSearch can find
        // neighbouring views. If nothing editable lies below, the keyboard shows Done instead of
        // Next.
        mBasicEditText.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener()
        {
            @Override
            public boolean onPreDraw()
            {
                View possibleNextView = mBasicEditText.getEditText().focusSearch(View.FOCUS_DOWN);
                if (possibleNextView == null || !(possibleNextView instanceof EditText))
                {
                    mBasicEditText.getEditText().setImeOptions(EditorInfo.IME_ACTION_DONE);
                }

                try
                {
                    // The listener removes itself so the check does not repeat every frame.
                    // removeOnPreDrawListener throws IllegalStateException when the observer is no
                    // longer alive, so the failure is logged instead of propagated.
                    mBasicEditText.getViewTreeObserver().removeOnPreDrawListener(this);
                }
                catch (Exception e)
                {
                    GBLog.e(TAG, e.getMessage(), e);
                }

                // Returning true lets the current drawing pass go ahead.
                return true;
            }
        });

        mBasicEditText.getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // Only the Next action is handled here. Any other action returns false, so default
                // editor handling applies.
                if(actionId == EditorInfo.IME_ACTION_NEXT)
                {
                    try
                    {
                        View possibleNextView = v.focusSearch(View.FOCUS_DOWN);
                        if (possibleNextView != null)
                        {
                            if (possibleNextView instanceof EditText)
                            {
                                // The result of requestFocus tells the editor whether the action
                                // was consumed.
                                return possibleNextView.requestFocus(View.FOCUS_DOWN);
                            }
                            else
                            {
                                // The next focusable view is not a text field, so the action
                                // switches to Done and the event is consumed.
                                mBasicEditText.getEditText().setImeOptions(EditorInfo.IME_ACTION_DONE);
                                return true;
                            }
                        }
                        else
                        {
                            // Nothing lies below, so returning false leaves the action to default
                            // handling.
                            return false;
                        }
                    }
                    catch (Exception e)
                    {
                        GBLog.e(TAG, e.getMessage(), e);
                    }

                    // Reached only after an exception; the action is still reported as consumed.
                    return true;
                }

                return false;
            }
        });
    }

    @Override
    protected boolean isFieldFilled()
    {
        return Utils.isStringValid(mBasicEditText.getText());
    }

    public void setInputType(int inputType)
    {
        mBasicEditText.getEditText().setInputType(inputType);
    }

    public int getInputType()
    {
        return mBasicEditText.getEditText().getInputType();
    }

    public void setLabel(String label)
    {
        mBasicEditText.setHint(label);
    }

    /**
     * The edit text can no longer take focus. The overlay is shown and given the same listener, so
     * taps reach it instead of opening the keyboard.
     */
    @Override
    public void setOnClickListener(OnClickListener onClickListener)
    {
        super.setOnClickListener(onClickListener);
        getEditText().setFocusable(false);
        getEditText().setFocusableInTouchMode(false);
        mOverlayView.setVisibility(View.VISIBLE);
        mOverlayView.setOnClickListener(onClickListener);
    }

    public void setText(String text)
    {
        // Null or unchanged text is skipped, so a same-value call does not reset the edit text's
        // content.
        if(text != null && !getFieldData().equals(text))
        {
            mBasicEditText.setText(text);
        }
    }
}
