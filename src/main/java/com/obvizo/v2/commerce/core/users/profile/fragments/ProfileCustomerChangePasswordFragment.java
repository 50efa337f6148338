/*
 * Shows a change-password form for one profile section and submits it through the user API
 * manager. The section id travels in the fragment arguments under "sectionId", and the base class
 * restores it into mSectionId in onCreate, before onCreateView reads it for design settings,
 * navbar height and insets. On save, the three fields are checked in a fixed order and only the
 * first failure is shown as a toast. If every check passes, the update request is sent, and on
 * success the hosting activity is closed.
 */
package com.obvizo.v2.commerce.core.users.profile.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.lifecycle.Observer;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.InsetsManager;
import com.obvizo.v2.commerce.R;
import com.obvizo.v2.commerce.core.users.profile.views.GBAbsField;
import com.obvizo.v2.commerce.core.users.profile.views.GBProfileBasicField;
import com.obvizo.v2.core.common.activities.GBNavbarActivity;
import com.obvizo.v2.core.common.navbar.utils.NavbarScrollHelper;
import com.obvizo.v2.core.common.navbar.utils.NavbarUtils;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.common.views.ObservableScrollView;
import com.obvizo.v2.core.common.views.buttons.GBButtonIcon;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.core.users.data.GBApiUserManager;
import com.obvizo.v2.data.DesignSettings;
import com.obvizo.v2.data.Settings;

public class ProfileCustomerChangePasswordFragment extends ProfileCustomerDetailBaseFragment {

    private static final int LAYOUT_ID = R.layout.shop_profile_change_password_layout;

    private ObservableScrollView mScrollView;
    /** The listener of the last user request, kept here: the request holds it weakly. */
    private GBApiUserManager.GBApiUserListener mRequestListener;
    private LinearLayout mPasswordContainer;
    private GBProfileBasicField mViewCurrentPassword;
    private GBProfileBasicField mViewNewPassword;
    private GBProfileBasicField mViewRepeatPassword;
    private GBButtonIcon mViewBtnSave;

    /**
     * Creates a new {@link ProfileCustomerChangePasswordFragment} instance.
     *
     * @return A new {@link ProfileCustomerChangePasswordFragment} instance.
     */
    public static ProfileCustomerChangePasswordFragment newInstance(String sectionId) {
        // The constructor takes no arguments, so the section id must reach the fragment only
        // through its arguments bundle, which is restored after recreation.
        ProfileCustomerChangePasswordFragment instance = new ProfileCustomerChangePasswordFragment();
        // This reuses any arguments already set, or else starts an empty bundle, so putting the
        // section id adds to it rather than replacing it.
        Bundle args = instance.createOrGetBundle();
        args.putString("sectionId", sectionId);
        instance.setArguments(args);
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parentView = inflater.inflate(LAYOUT_ID, container, false);
        mPasswordContainer = (LinearLayout)parentView.findViewById(R.id.change_password_container);
        mViewCurrentPassword = (GBProfileBasicField) parentView.findViewById(R.id.profile_current_password_field);
        mViewNewPassword = (GBProfileBasicField) parentView.findViewById(R.id.profile_new_password_field);
        mViewRepeatPassword = (GBProfileBasicField) parentView.findViewById(R.id.profile_repeat_new_password_field);
        mViewBtnSave = (GBButtonIcon) parentView.findViewById(R.id.profile_save_button);
        mScrollView = (ObservableScrollView) parentView.findViewById(R.id.scrollView);

        // Turning off clipping lets content scroll through the bottom padding that the insets
        // observer sets, instead of being cut off above it.
        mScrollView.setClipToPadding(false);

        // Recalculate padding so the navbar does not hide the first entry
        int padding = NavbarUtils.getCollapsedNavbarHeight(mSectionId) + mPasswordContainer.getPaddingTop();
        // The extra height goes on the container, not on the scroll view, so the first field
        // starts below the collapsed navbar but can still scroll under it. For example, a 56 px
        // navbar and 16 px of layout padding give a top padding of 72.
        mPasswordContainer.setPadding(mPasswordContainer.getPaddingLeft(), padding, mPasswordContainer.getPaddingRight(), mPasswordContainer.getPaddingBottom());

        // Apply design and text
        parentView.setBackgroundColor(DesignSettings.getGbsettingsSectionsDesignInfosListbackgroundcolor(mSectionId, DesignSettings.DesignType.COMMERCE_PROFILE));
        GBSettingsFont titleFont = DesignSettings.getGbsettingsSectionsDesignInfosInfosfont(mSectionId, DesignSettings.DesignType.COMMERCE_PROFILE);
        GBSettingsFont textFont = DesignSettings.getGbsettingsSectionsDesignInfosTextfont(mSectionId, DesignSettings.DesignType.COMMERCE_PROFILE);

        GBAbsField.UIParams fieldUIParams = new GBAbsField.UIParams();
        fieldUIParams.mFieldBackgroundColor = Color.TRANSPARENT;
        fieldUIParams.mFieldBorderColor = titleFont.getColor();
        fieldUIParams.mFieldTextFont = textFont;
        fieldUIParams.mLabelColor = titleFont.getColor();
        fieldUIParams.mIsRtl = Settings.getGbsettingsSectionsIsrtl(mSectionId);

        mViewCurrentPassword.initField(fieldUIParams, true);
        mViewCurrentPassword.setLabel(Languages.getOldPassword());
        // Adding the password variation makes the field mask its characters; the same type is set
        // on all three fields.
        mViewCurrentPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        mViewNewPassword.initField(fieldUIParams, true);
        mViewNewPassword.setLabel(Languages.getShopNewPassword());
        mViewNewPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        mViewRepeatPassword.initField(fieldUIParams, true);
        mViewRepeatPassword.setLabel(Languages.getShopConfirmPassword());
        mViewRepeatPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        // Level 1 and the save-button design of this section give the button its style; the text
        // is set afterwards from the language strings.
        mViewBtnSave.styleButtonWithLevel(1, DesignSettings.getGbsettingsSectionsDesignInfosSavebutton(mSectionId, DesignSettings.DesignType.COMMERCE_PROFILE));
        mViewBtnSave.setText(Languages.getShopProfileInfoSave());
        mViewBtnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                executeSavePassword();
            }
        });

        // Apply scroll effect in navbar
        if (getActivity() != null && getActivity() instanceof GBNavbarActivity) {
            new NavbarScrollHelper.Builder(((GBNavbarActivity) getActivity()).getNavbarView())
                    .setAnimThreshold(0)
                    .setScrollView(mScrollView).build();
        }

        // Insets
        InsetsManager.INSTANCE.getScreenState(mSectionId).observe(getViewLifecycleOwner(), new Observer<InsetsManager.OnScreenState>() {
            @Override
            public void onChanged(InsetsManager.OnScreenState screenState) {
                int inset = InsetsManager.INSTANCE.getInsetValue(mSectionId);
                mScrollView.setPadding(mScrollView.getPaddingLeft(),
                        mScrollView.getPaddingTop(),
                        mScrollView.getPaddingRight(),
                        inset);
            }
        });

        return parentView;
    }

    private void executeSavePassword() {

        // The values are read from the fields only when the button is tapped, so each tap
        // validates what is on screen at that moment.
        String oldPassword = mViewCurrentPassword.getEditText().getText().toString();
        String newPassword = mViewNewPassword.getEditText().getText().toString();
        String passwordConfirm = mViewRepeatPassword.getEditText().getText().toString();

        String error = null;

        // The checks run in order, and the first one that fails sets the error. For example, with
        // new password "ab cd" and a confirmation of "x", the spaces error wins over the length
        // and mismatch errors. With "abc12" in both fields, the length error is shown instead.
        if (!Utils.isStringValid(oldPassword)) {
            error = Languages.getEnterCurrentPass();
        } else if (!Utils.isStringValid(newPassword) ||
                !Utils.isStringValid(passwordConfirm)) {
            error = Languages.getEnterAndConfirmNewPass();
        } else if (newPassword.contains(" ") ||
                newPassword.contains(":")) {
            error = Languages.getSpacesNotAllowed();
        } else if (newPassword.length() < 8) {
            error = Languages.getPasswordLengthError(8);
        } else if (!newPassword.contentEquals(passwordConfirm)) {
            error = Languages.getPassNotTheSame();
        } else if (newPassword.contentEquals(oldPassword)) {
            error = Languages.getShopPasswordMustBeDifferent();
        } else {
            // Perform password update
            GBApiUserManager.instance().doUpdatePassword(getContext(), oldPassword, newPassword, mRequestListener = new GBApiUserManager.GBApiUserListener() {
                @Override
                public void onRequestSuccess() {
                    // The application context is used because the response can arrive after the
                    // fragment has detached, when getContext() would return null.
                    Toast.makeText(GBApplication.getAppContext(), Languages.getShopChangePasswordSuccess(), Toast.LENGTH_SHORT).show();
                    // The fragment may no longer be attached when the response arrives, so the
                    // activity is finished only if it is still there.
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }

                @Override
                public void onRequestFailed(String errorMessage) {
                    // The message from the server side is shown as it is, and the form stays open
                    // so the user can try again.
                    Toast.makeText(GBApplication.getAppContext(), errorMessage, Toast.LENGTH_SHORT).show();
                }
            });
        }

        // A null error means the request was sent; any validation failure shows its toast at once,
        // while the fragment is still attached.
        if (error != null) {
            Toast.makeText(getContext(), error, Toast.LENGTH_SHORT).show();
        }
    }
}
