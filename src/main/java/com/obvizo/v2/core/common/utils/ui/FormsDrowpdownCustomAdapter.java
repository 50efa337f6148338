package com.obvizo.v2.core.common.utils.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Spinner adapter of the form dropdowns: every row in the form font (colour, size in sp,
 * typeface) and aligned for RTL. When showEmptyFirstChoice is off, a blank first entry is not
 * offered in the open list.
 */
public class FormsDrowpdownCustomAdapter extends ArrayAdapter {

    private final int mResource;
    private final int mTextColor;
    private final int mTextSize;
    private final Typeface mTypeface;
    private final boolean mIsRtl;
    private boolean mShowEmptyFirstChoice;

    @SuppressWarnings("unchecked")
    public FormsDrowpdownCustomAdapter(Context context, int resource, List objects, int textColor, int textSize, Typeface typeface, boolean showEmptyFirstChoice, boolean isRtl) {
        super(context, resource, objects);
        mResource = resource;
        mTextColor = textColor;
        mTextSize = textSize;
        mTypeface = typeface;
        mShowEmptyFirstChoice = showEmptyFirstChoice;
        mIsRtl = isRtl;
    }

    public void setShowEmptyFirstChoice(boolean showEmptyFirstChoice) {
        mShowEmptyFirstChoice = showEmptyFirstChoice;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindRow(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view = bindRow(position, convertView, parent);
        boolean hidden = position == 0 && !mShowEmptyFirstChoice && isBlank(getItem(position));
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (hidden) {
            view.setVisibility(View.GONE);
            if (params == null) {
                params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
            }
            params.height = 1;
        } else {
            view.setVisibility(View.VISIBLE);
            if (params != null) {
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
        }
        if (params != null) {
            view.setLayoutParams(params);
        }
        return view;
    }

    private static boolean isBlank(Object item) {
        return item == null || item.toString().trim().isEmpty();
    }

    /**
     * The row is the layout given to the constructor when it is a TextView (or holds one with id
     * android.R.id.text1); otherwise a plain padded TextView.
     */
    private View bindRow(int position, View convertView, ViewGroup parent) {
        TextView textView = convertView instanceof TextView ? (TextView) convertView : null;
        if (textView == null) {
            View inflated = android.view.LayoutInflater.from(getContext()).inflate(mResource, parent, false);
            if (inflated instanceof TextView) {
                textView = (TextView) inflated;
            } else if (inflated.findViewById(android.R.id.text1) instanceof TextView) {
                textView = (TextView) inflated.findViewById(android.R.id.text1);
                ((ViewGroup) textView.getParent()).removeView(textView);
            } else {
                textView = new TextView(getContext());
                int padding = UiUtils.convertDpToPixel(12);
                textView.setPadding(padding, padding, padding, padding);
                textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }
        Object item = getItem(position);
        textView.setText(item == null ? "" : item.toString());
        styleRow(textView);
        return textView;
    }

    private void styleRow(TextView textView) {
        textView.setTextColor(mTextColor);
        if (mTextSize > 0) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTextSize);
        }
        if (mTypeface != null) {
            textView.setTypeface(mTypeface);
        }
        textView.setGravity((mIsRtl ? Gravity.END : Gravity.START) | Gravity.CENTER_VERTICAL);
        textView.setTextDirection(mIsRtl ? View.TEXT_DIRECTION_RTL : View.TEXT_DIRECTION_LTR);
    }
}
