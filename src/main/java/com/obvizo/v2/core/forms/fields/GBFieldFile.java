/*
 * A form field that keeps the chosen file's URI in mFileUri and shows a file name in a TextView it
 * adds below itself. getFieldData, isFieldFilled and cleanField all read or reset mFileUri, while
 * the text view only displays.
 */
package com.obvizo.v2.core.forms.fields;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A file form field: shows the name of the chosen file; its value is the file's content URI
 * ("id":"content://..."), empty while no file is chosen.
 */
public class GBFieldFile extends GBFieldCommon {

    protected TextView mFileNameView;
    /**
     * Null until a file is chosen and set back to null by cleanField; cleanQuotes turns null into
     * "", so an empty field gives "id":"".
     */
    protected String mFileUri;

    public GBFieldFile(Context context) {
        super(context);
        init(context);
    }

    public GBFieldFile(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GBFieldFile(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mFileNameView = new TextView(context);
        // Reads mFieldTextColor once, right after the base constructor, so it gets the base
        // default (black) and later changes to the field do not reach this view.
        mFileNameView.setTextColor(mFieldTextColor);
        addView(mFileNameView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    public String getFieldData() {
        return "\"" + mId + "\":\"" + cleanQuotes(mFileUri) + "\"";
    }

    @Override
    public boolean isFieldFilled() {
        // An empty string counts as not filled, the same as null.
        return mFileUri != null && !mFileUri.isEmpty();
    }

    @Override
    public boolean isRegexOK() {
        // No format rule applies to a file, so this check always passes.
        return true;
    }

    @Override
    public void cleanField() {
        mFileUri = null;
        mFileNameView.setText("");
    }

    @Override
    public void animateFieldError() {
        processErrorTranslateAnimationWithView(this);
    }
}
