package com.obvizo.v2.core.users.v1.profile.views;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SwitchCompat;

import com.obvizo.v2.core.common.views.GBTextView;
import com.obvizo.v2.core.data.models.GBPushSetting;
import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.data.Settings;

/**
 * One row of the push settings: a group title, or a push subscription with its switch. Title
 * rows show the group name; subscription rows of a group show their setting's title (else their
 * sub-section id), indented.
 */
public class GBProfilePushSwitch extends LinearLayout {

    private final String mPushId;

    private final GBTextView mLabel;
    private final SwitchCompat mSwitch;
    private final View mTopSeparator;
    private final View mBottomSeparator;

    /**
     * @param isTitle      the row is a group title
     * @param sectionKey   the group name
     * @param subSectionId the sub-section shown by the row, null for a group's own row
     * @param pushId       the subscription id, null for a title without switch
     */
    public GBProfilePushSwitch(Context context, boolean isTitle, String sectionKey, String subSectionId, String pushId) {
        super(context);
        mPushId = pushId;
        setOrientation(VERTICAL);

        mTopSeparator = new View(context);
        addView(mTopSeparator, new LayoutParams(LayoutParams.MATCH_PARENT, dp(1)));

        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        int padding = dp(16);
        row.setPadding(isTitle ? padding : padding * 2, padding / 2, padding, padding / 2);
        row.setMinimumHeight(dp(48));
        mLabel = new GBTextView(context);
        String title = GBPushSetting.getTitle(pushId);
        mLabel.setText(!isTitle && subSectionId != null ? (title != null ? title : subSectionId) : sectionKey);
        row.addView(mLabel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        mSwitch = new SwitchCompat(context);
        row.addView(mSwitch, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mBottomSeparator = new View(context);
        addView(mBottomSeparator, new LayoutParams(LayoutParams.MATCH_PARENT, dp(1)));
    }

    /**
     * @param listener         told of taps on the row (and of switch changes when it listens to them)
     * @param hasSwitch        the row has a switch
     * @param checked          the switch starts on
     * @param withSeparator    a line under the row
     * @param indentSeparator  the line under the row starts after the indent (inside a group)
     * @param withTopSeparator a line above the row
     */
    public void initUI(String sectionId, View.OnClickListener listener, boolean hasSwitch, boolean checked,
                       boolean withSeparator, boolean indentSeparator, boolean withTopSeparator) {
        int separatorColor = Settings.getGbsettingsSectionsSeparatorcolor(sectionId);
        mTopSeparator.setBackgroundColor(separatorColor);
        mBottomSeparator.setBackgroundColor(separatorColor);
        mTopSeparator.setVisibility(withTopSeparator ? VISIBLE : GONE);
        mBottomSeparator.setVisibility(withSeparator ? VISIBLE : GONE);
        LayoutParams separatorParams = (LayoutParams) mBottomSeparator.getLayoutParams();
        separatorParams.setMarginStart(indentSeparator ? dp(32) : 0);
        mBottomSeparator.setLayoutParams(separatorParams);
        setLayoutDirection(Settings.getGbsettingsSectionsIsrtl(sectionId) ? LAYOUT_DIRECTION_RTL : LAYOUT_DIRECTION_LTR);

        mSwitch.setVisibility(hasSwitch ? VISIBLE : GONE);
        mSwitch.setChecked(checked);
        // Taps go to the row, which toggles the switch.
        mSwitch.setClickable(false);
        if (listener instanceof CompoundButton.OnCheckedChangeListener) {
            mSwitch.setOnCheckedChangeListener((CompoundButton.OnCheckedChangeListener) listener);
        }
        if (hasSwitch) {
            setOnClickListener(listener);
        }
    }

    public void putCustomLabelFont(GBSettingsFont font) {
        if (font != null) {
            mLabel.setGBSettingsFont(font);
        }
    }

    public String getPushId() {
        return mPushId;
    }

    public boolean isChecked() {
        return mSwitch.getVisibility() == VISIBLE && mSwitch.isChecked();
    }

    /** Turns the switch over (rows without switch stay as they are). */
    public void toggle() {
        if (mSwitch.getVisibility() == VISIBLE) {
            mSwitch.toggle();
        }
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
