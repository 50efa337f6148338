/*
 * Abstract base for profile form fields, each a full-width RelativeLayout. initField stores the
 * style parameters and the required flag. Subclasses supply getFieldData and isFieldFilled, which
 * isFieldReadyToBeSent combines with an optional regex and the required flag to decide whether the
 * field passes. A horizontal shake animation is also provided for error feedback.
 */
package com.obvizo.v2.commerce.core.users.profile.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.data.models.settings.GBSettingsFont;

public abstract class GBAbsField extends RelativeLayout
{
    /**
     * Style values read by subclasses. The zero and null defaults stay in place until a caller
     * fills them in.
     */
    public static class UIParams
    {
        public int mFieldBackgroundColor = 0;
        public int mFieldBorderColor = 0;
        public GBSettingsFont mFieldTextFont = null;
        public int mLabelColor = 0;
        public boolean mIsRtl = false;
    }

    protected boolean mIsRequired;
    protected UIParams mUIParams;
    /**
     * Optional pattern. When Utils.isStringValid rejects it, any filled value passes the regex
     * check.
     */
    private String mRegexPattern;

    public abstract String getFieldData();

    public GBAbsField(Context context)
    {
        super(context);
        // Every constructor forces match-parent width and wrap-content height.
        setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));
    }

    public GBAbsField(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));
    }

    public GBAbsField(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));
    }

    public void initField(UIParams uiParams, boolean isRequired)
    {
        mIsRequired = isRequired;
        mUIParams = uiParams;
    }

    protected abstract boolean isFieldFilled();

    /**
     * A hidden field always passes, and a filled field passes only if isRegexOK does. An empty
     * field passes only when it is not required: an empty optional field gives true, an empty
     * required one gives false.
     */
    public boolean isFieldReadyToBeSent()
    {
        if(this.getVisibility() == View.GONE)
        {
            return true;
        }

        if(isFieldFilled())
        {
            return isRegexOK();
        }

        return !mIsRequired;
    }

    protected boolean isRegexOK()
    {
        // Subclasses may override this; GBProfileDropdown skips it entirely.
        if(!Utils.isStringValid(mRegexPattern) || Utils.isRegexValid(getFieldData(), mRegexPattern))
        {
            return true;
        }

        return false;
    }
    
    /**
     * Five 100 ms TranslateAnimations start at 0, 100, 200, 300 and 400 ms in one set. Their
     * deltas are +offset, -2·offset, +2·offset, -2·offset and +offset, which add up to zero.
     */
    protected void processErrorTranslateAnimationWithView(final View view)
    {
        // 40 dp is converted to pixels for the current screen density.
        int offset = UiUtils.convertDpToPixel(40, getContext());
        AnimationSet animSet = new AnimationSet(true);

        Animation animRight = new TranslateAnimation(0, offset, 0, 0);
        animRight.setDuration(100);
        animSet.addAnimation(animRight);

        Animation animLeft = new TranslateAnimation(0, - 2 * offset, 0, 0);
        animLeft.setDuration(100);
        animLeft.setStartOffset(100);
        animSet.addAnimation(animLeft);

        Animation animRight2 = new TranslateAnimation(0, 2 * offset, 0, 0);
        animRight2.setDuration(100);
        animRight2.setStartOffset(200);
        animSet.addAnimation(animRight2);

        Animation animLeft2 = new TranslateAnimation(0, - 2 * offset, 0, 0);
        animLeft2.setDuration(100);
        animLeft2.setStartOffset(300);
        animSet.addAnimation(animLeft2);

        Animation animRight3 = new TranslateAnimation(0, offset, 0, 0);
        animRight3.setDuration(100);
        animRight3.setStartOffset(400);
        animSet.addAnimation(animRight3);

        view.startAnimation(animSet);
    }

    /**
     * Can change the required state after initField without touching the styling.
     */
    public void setIsRequired(boolean isRequired)
    {
        mIsRequired = isRequired;
    }

    public void setRegexPattern(String regex)
    {
        mRegexPattern = regex;
    }
}
