// Stand-in for the maker's UI kit com.obvizo.gbuikit (not served): GBUIMatDropdown.
package com.obvizo.gbuikit.material.dropdown;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.obvizo.gbuikit.components.dropdown.GBUIDropdownItem;
import com.obvizo.gbuikit.styles.GBUIColor;
import com.obvizo.gbuikit.styles.GBUIPadding;
import com.obvizo.gbuikit.styles.GBUISpinnerStyle;

import java.util.ArrayList;
import java.util.List;

/**
 * Dropdown of the UI kit: an optional label above a box showing the selected value. A tap on the
 * box opens the list of items; the chosen item is reported to the OnDropdownEventListener and,
 * when auto selection is on (the default), shown in the box.
 */
public class GBUIMatDropdown extends LinearLayout {

    public interface OnDropdownEventListener {
        void onItemSelected(int position, GBUIDropdownItem item);
    }

    private final TextView mLabelView;
    private final TextView mValueView;

    private final List<GBUIDropdownItem> mItems = new ArrayList<>();
    private int mSelectedPosition = -1;
    private boolean mAutoItemSelectionEnabled = true;
    private OnDropdownEventListener mDropdownEventListener;
    private ListPopupWindow mPopup;

    private GBUIColor mPrimaryColor = new GBUIColor(Color.BLACK);
    private GBUIColor mSecondaryColor = new GBUIColor(Color.WHITE);
    private GBUISpinnerStyle.BorderType mBorderType = GBUISpinnerStyle.BorderType.SQUARE;
    private int mDropdownWidth;
    private final GBUISpinnerStyle mSpinnerStyle = new GBUISpinnerStyle();

    public GBUIMatDropdown(Context context) {
        this(context, null);
    }

    public GBUIMatDropdown(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GBUIMatDropdown(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);

        mLabelView = new TextView(context);
        mLabelView.setVisibility(GONE);
        addView(mLabelView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        mValueView = new TextView(context);
        mValueView.setSingleLine(true);
        mValueView.setEllipsize(TextUtils.TruncateAt.END);
        mValueView.setGravity(Gravity.CENTER_VERTICAL);
        int padding = dp(8);
        mValueView.setPadding(padding, padding, padding, padding);
        mValueView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openList();
            }
        });
        addView(mValueView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        applyStyle();
    }

    public void setLabel(CharSequence label) {
        mLabelView.setText(label);
        mLabelView.setVisibility(TextUtils.isEmpty(label) ? GONE : VISIBLE);
    }

    public void setDropdownEventListener(OnDropdownEventListener listener) {
        mDropdownEventListener = listener;
    }

    /** When false, choosing an item only reports it; the shown value changes through selectItem or setSelectedValue. */
    public void setAutoItemSelectionEnabled(boolean enabled) {
        mAutoItemSelectionEnabled = enabled;
    }

    public void setDropdownItems(List<GBUIDropdownItem> items) {
        mItems.clear();
        if (items != null) {
            mItems.addAll(items);
        }
        if (mSelectedPosition >= mItems.size()) {
            mSelectedPosition = -1;
        }
        applyStyle();
    }

    /** Shows the item at position as the selected value (nothing is reported). */
    public void selectItem(int position) {
        if (position < 0 || position >= mItems.size()) {
            return;
        }
        mSelectedPosition = position;
        mValueView.setText(mItems.get(position).getValue());
        applyStyle();
    }

    /** Shows a value that need not be one of the items. */
    public void setSelectedValue(String value) {
        mValueView.setText(value);
        applyStyle();
    }

    public GBUIColor getPrimaryColor() {
        return mPrimaryColor;
    }

    /** Text and border colour. */
    public void setPrimaryColor(GBUIColor primaryColor) {
        mPrimaryColor = primaryColor;
        applyStyle();
    }

    public GBUIColor getSecondaryColor() {
        return mSecondaryColor;
    }

    /** Background colour of the box. */
    public void setSecondaryColor(GBUIColor secondaryColor) {
        mSecondaryColor = secondaryColor;
        applyStyle();
    }

    public GBUISpinnerStyle.BorderType getBorderType() {
        return mBorderType;
    }

    public void setBorderType(GBUISpinnerStyle.BorderType borderType) {
        mBorderType = borderType;
        applyStyle();
    }

    public int getDropdownWidth() {
        return mDropdownWidth;
    }

    /** Width in pixels of the opened list; 0 for the box's width. */
    public void setDropdownWidth(int dropdownWidth) {
        mDropdownWidth = dropdownWidth;
    }

    public GBUISpinnerStyle getSpinnerSyle() {
        return mSpinnerStyle;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        mValueView.setEnabled(enabled);
        mValueView.setAlpha(enabled ? 1f : 0.4f);
        if (!enabled && mPopup != null) {
            mPopup.dismiss();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        applyStyle();
    }

    private void openList() {
        if (!isEnabled() || mItems.isEmpty()) {
            return;
        }
        List<String> values = new ArrayList<>();
        for (GBUIDropdownItem item : mItems) {
            values.add(item.getValue());
        }
        mPopup = new ListPopupWindow(getContext());
        mPopup.setAnchorView(mValueView);
        mPopup.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, values));
        mPopup.setWidth(mDropdownWidth > 0 ? mDropdownWidth : Math.max(mValueView.getWidth(), dp(120)));
        mPopup.setModal(true);
        mPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mAutoItemSelectionEnabled) {
                    selectItem(position);
                }
                if (mPopup != null) {
                    mPopup.dismiss();
                }
                if (mDropdownEventListener != null) {
                    mDropdownEventListener.onItemSelected(position, mItems.get(position));
                }
            }
        });
        mPopup.show();
    }

    private void applyStyle() {
        int primary = mPrimaryColor != null ? mPrimaryColor.toInt() : Color.BLACK;
        int secondary = mSecondaryColor != null ? mSecondaryColor.toInt() : Color.WHITE;
        mValueView.setTextColor(primary);
        mLabelView.setTextColor(primary);

        GradientDrawable background = new GradientDrawable();
        background.setColor(secondary);
        background.setStroke(dp(1), primary);
        float radius;
        if (mBorderType == GBUISpinnerStyle.BorderType.ROUNDED) {
            radius = dp(100);
        } else if (mBorderType == GBUISpinnerStyle.BorderType.SQUAREROUNDED) {
            radius = dp(4);
        } else {
            radius = 0;
        }
        background.setCornerRadius(radius);
        mValueView.setBackground(background);

        GBUIPadding padding = mSpinnerStyle.getContentPadding();
        if (padding != null) {
            mValueView.setPadding(padding.getLeft(), padding.getTop(), padding.getRight(), padding.getBottom());
        }
        mValueView.setGravity(Gravity.CENTER_VERTICAL | (mSpinnerStyle.getCenterContent() ? Gravity.CENTER_HORIZONTAL : Gravity.START));
        if (mSpinnerStyle.getValueMaxEms() > 0) {
            mValueView.setMaxEms(mSpinnerStyle.getValueMaxEms());
        }
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
