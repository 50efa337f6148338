package com.obvizo.v2.core.forms.fields;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.data.SettingsConstants;

/**
 * A field of a form built from JSON: it knows its id and type, whether it is required, checks
 * its value and writes it as a JSON member fragment ("id":value) for the form's request body.
 */
public abstract class GBFieldCommon extends LinearLayout {

    protected String mId;
    protected SettingsConstants.FormsFieldType mFieldType = SettingsConstants.FormsFieldType.TEXT;
    protected boolean mIsRequired;
    protected int mFieldTextColor = Color.BLACK;
    protected int mFieldSubtitleColor = Color.GRAY;

    public GBFieldCommon(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public GBFieldCommon(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public GBFieldCommon(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(VERTICAL);
    }

    /**
     * @param key  the field id (key of its value in the form data)
     * @param type the field type ("text", "mail", "number", "phone", "website")
     */
    public void initField(String key, String type) {
        mId = key;
        mFieldType = SettingsConstants.FormsFieldType.getFormsFieldType(type);
        manageLastField();
    }



    /** The value as a JSON member fragment, e.g. "email":"a@b.c". */
    public abstract String getFieldData();

    public abstract boolean isFieldFilled();

    /** Whether the value has the form its type needs. */
    public abstract boolean isRegexOK();

    public abstract void cleanField();

    public abstract void animateFieldError();


    /** The last field of a form keeps no space under it; the others keep a field spacing. */
    protected void manageLastField() {
        ViewGroup parent = getParent() instanceof ViewGroup ? (ViewGroup) getParent() : null;
        boolean last = parent == null || parent.indexOfChild(this) == parent.getChildCount() - 1;
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), last ? 0 : UiUtils.convertDpToPixel(12));
    }

    /** Escapes a value for a JSON string: backslashes and double quotes. */
    public String cleanQuotes(String value) {
        if (value == null) return "";
        return value.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    /** Shakes the view horizontally to show an error. */
    public void processErrorTranslateAnimationWithView(View view) {
        TranslateAnimation shake = new TranslateAnimation(0, 20, 0, 0);
        shake.setDuration(400);
        shake.setInterpolator(new CycleInterpolator(3));
        view.startAnimation(shake);
    }
}
