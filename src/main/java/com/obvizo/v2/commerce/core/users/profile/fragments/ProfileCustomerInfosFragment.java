/*
 * Shows the signed-in customer's profile (first name, last name, email, birthday, phone) as
 * editable fields, and lets the user save it, change the password or delete the account.
 * onCreateView binds and styles the fields from the section's design settings and wires the
 * buttons. It fills the fields from the cached customer through refreshUI, then starts an async
 * user fetch that calls refreshUI again. Save runs checkIncorrectField: if a field is invalid it
 * scrolls to that field, otherwise doSaveRequest sends the update, and apiUserListener shows a
 * toast and finishes the activity on success. The birthday is kept as text in the Settings display
 * format and is parsed back to a Calendar for the picker and for saving.
 */
package com.obvizo.v2.commerce.core.users.profile.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.obvizo.v2.InsetsManager;
import com.obvizo.v2.commerce.R;
import com.obvizo.v2.commerce.core.users.data.GBApiCommerceUserManager;
import com.obvizo.v2.commerce.core.users.profile.activities.ProfileActionScreenActivity;
import com.obvizo.v2.commerce.core.users.profile.views.GBAbsField;
import com.obvizo.v2.commerce.core.users.profile.views.GBProfileBasicField;
import com.obvizo.v2.core.common.activities.GBNavbarActivity;
import com.obvizo.v2.core.common.dialogs.GBDatePickerFragment;
import com.obvizo.v2.core.common.navbar.utils.NavbarScrollHelper;
import com.obvizo.v2.core.common.navbar.utils.NavbarUtils;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.common.viewgroups.GBLinearLayout;
import com.obvizo.v2.core.common.views.GBTextView;
import com.obvizo.v2.core.common.views.ObservableScrollView;
import com.obvizo.v2.core.common.views.buttons.GBButtonGlobalStyleHelper;
import com.obvizo.v2.core.common.views.buttons.GBButtonIcon;
import com.obvizo.v2.core.common.views.material.edittext.validators.GBMinimumLengthInputValidator;
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos;
import com.obvizo.v2.core.data.content.DataManager;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.core.users.data.GBApiUserHelper;
import com.obvizo.v2.core.users.data.GBApiUserManager;
import com.obvizo.v2.core.users.data.GBAppUser;
import com.obvizo.v2.core.users.data.GBCustomer;
import com.obvizo.v2.data.DesignSettings;
import com.obvizo.v2.data.Settings;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ProfileCustomerInfosFragment extends ProfileCustomerDetailBaseFragment {

    private static final String TAG = ProfileCustomerInfosFragment.class.getSimpleName();
    /**
     * Layout inflated in onCreateView.
     */
    private static final int ID = R.layout.shop_profile_infos_fragment;

    private GBProfileBasicField mFirstnameField;
    private GBProfileBasicField mLastnameField;
    private GBProfileBasicField mEmailField;
    private GBProfileBasicField mBirthdayField;
    private GBProfileBasicField mPhoneNumberField;

    private ObservableScrollView mScrollView;

    /**
     * Snapshot of the customer last written into the fields. It is null until the first refreshUI,
     * and shouldUpdateUI compares against it to decide whether to overwrite the fields.
     */
    private GBCustomer currentUser;

    //region GBApiUserManager.GBApiUserListener
    private GBApiUserManager.GBApiUserListener apiUserListener = new GBApiUserManager.GBApiUserListener() {
        @Override
        public void onRequestFailed(String message) {
            // The request can finish after the fragment has been detached, so the toast only runs
            // while an activity is still attached.
            if (getActivity() != null) {
                Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onRequestSuccess() {
            if (getActivity() != null) {
                Toast.makeText(getContext(), Languages.getProfileInfosUpdated(), Toast.LENGTH_SHORT).show();
                // A successful update closes the hosting activity and returns to the previous
                // screen.
                getActivity().finish();
            }
        }
    };
    //endregion

    //region Override OnCreate

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The observer is bound to this fragment's lifecycle, so it stops with the fragment. A
        // LOGGEDOUT event closes the profile screen.
        GBApiUserManager.instance().getUserEventLiveData().observe(this, new Observer<GBApiUserHelper.UserEventType>() {
            @Override
            public void onChanged(GBApiUserHelper.UserEventType type) {
                if (type == GBApiUserHelper.UserEventType.LOGGEDOUT) {
                    // The isFinishing check avoids calling finish on an activity that is already
                    // closing.
                    if (!getActivity().isFinishing()) {
                        getActivity().finish();
                    }
                }
            }
        });
    }
    //endregion

    //region Override onCreateView
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The third argument is false because the fragment manager attaches the returned view
        // itself.
        View v = inflater.inflate(ID, container, false);
        
        //Set page background color
        v.setBackgroundColor(UiUtils.addOpacity(
                DesignSettings.getGbsettingsSectionsDesignInfosListbackgroundcolor(mSectionId, DesignSettings.DesignType.COMMERCE_PROFILE),
                DesignSettings.getGbsettingsSectionsDesignInfosListbackgroundopacity(mSectionId, DesignSettings.DesignType.COMMERCE_PROFILE)));

        //Edit texts
        mFirstnameField = v.findViewById(R.id.profile_infos_firstname_field);
        mLastnameField = v.findViewById(R.id.profile_infos_lastname_field);
        mEmailField = v.findViewById(R.id.profile_infos_email_field);
        mBirthdayField = v.findViewById(R.id.profile_infos_birthday_field);
        mPhoneNumberField = v.findViewById(R.id.profile_infos_phone_field);

        mScrollView = v.findViewById(R.id.profile_infos_scrollview);

        //UI Parameters
        GBSettingsFont infoFont = DesignSettings.getGbsettingsSectionsDesignInfosInfosfont(mSectionId, DesignSettings.DesignType.COMMERCE_PROFILE);
        GBSettingsFont textFont = DesignSettings.getGbsettingsSectionsDesignInfosTextfont(mSectionId, DesignSettings.DesignType.COMMERCE_PROFILE);
        // One UIParams object styles all five fields: transparent background, border and label in
        // the info font colour, input text in the text font. The RTL flag is read from the section
        // settings.
        GBAbsField.UIParams uiParams = new GBAbsField.UIParams();
        uiParams.mFieldBackgroundColor = Color.TRANSPARENT;
        uiParams.mFieldBorderColor = infoFont.getColor();
        uiParams.mFieldTextFont = textFont;
        uiParams.mLabelColor = infoFont.getColor();
        uiParams.mIsRtl = Settings.getGbsettingsSectionsIsrtl(mSectionId);
        addBirthdayIcon(uiParams.mIsRtl);

        ((GBLinearLayout) v.findViewById(R.id.password_container)).setIsRtl(uiParams.mIsRtl);
        ((GBLinearLayout) v.findViewById(R.id.confidentiality_container)).setIsRtl(uiParams.mIsRtl);

        //Fields start here
        mFirstnameField.initField(uiParams, true);
        // Label text comes from Languages, so it follows the app's configured language.
        mFirstnameField.setLabel(Languages.getShopFirstName());
        mFirstnameField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME | InputType.TYPE_TEXT_FLAG_CAP_WORDS);

        mLastnameField.initField(uiParams, true);
        mLastnameField.setLabel(Languages.getShopLastName());
        mLastnameField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        
        mEmailField.initField(uiParams, true);
        mEmailField.setLabel(Languages.getEmail());
        mEmailField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        
        // No input type is set on the birthday field. Its value is set only through the date
        // picker opened by the click listener below.
        mBirthdayField.initField(uiParams, false);
        mBirthdayField.setLabel(Languages.getShopBirthday());

        // The phone field is initialised with FieldVisibility.OPTIONAL. checkIncorrectField
        // accepts an empty phone.
        mPhoneNumberField.initField(uiParams, GBCommerceBaseInfos.FieldVisibility.OPTIONAL);
        mPhoneNumberField.setLabel(Languages.getShopPhoneNumber());
        mPhoneNumberField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_NORMAL | InputType.TYPE_CLASS_PHONE);
        // Adds a minimum-length validator of 4 to the phone field. checkIncorrectField consults it
        // only when the phone is non-empty, so "123" fails and an empty value passes.
        mPhoneNumberField.getEditTextContainer().getInputValidators().add(new GBMinimumLengthInputValidator(4));

        //Birthday field ClickListener
        mBirthdayField.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {
                // Opens the date picker preset to the date currently shown.
                onBirthdayFieldClicked();
            }
        });
        //Change Password Button (and Label)
        GBTextView passwordLabel = v.findViewById(R.id.profile_infos_password_textview);
        passwordLabel.setGBSettingsFont(textFont);
        passwordLabel.setText(Languages.getShopLoginPassword());

        GBButtonIcon passwordButton = v.findViewById(R.id.profile_infos_password_button);
        passwordButton.setText(Languages.getShopChangePassword());
        // Level-3 button style, using the password button design from the section settings.
        passwordButton.styleButtonWithLevel(3, DesignSettings.getGbsettingsSectionsDesignInfosPasswordbutton(mSectionId, DesignSettings.DesignType.COMMERCE_PROFILE));
        passwordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProfileActionScreenActivity.startActivity(getActivity(), ProfileActionScreenActivity.ProfileActionScreenType.CHANGE_PASSWORD, mSectionId);
            }
        });


        //Delete Account Button (and Label)
        final GBTextView confidentialityLabel = v.findViewById(R.id.profile_infos_confidentiality_textview);
        confidentialityLabel.setGBSettingsFont(textFont);
        confidentialityLabel.setText(Languages.getCommerceProfileInfosConfidentiality());

        GBButtonIcon confidentialityButton = v.findViewById(R.id.profile_infos_confidentiality_button);
        confidentialityButton.setText(Languages.getCommerceProfileInfosDeleteAccount());
        // The delete button is styled through the global style helper, but with the same
        // password-button design settings as the change-password button.
        GBButtonGlobalStyleHelper.startHelperButton(confidentialityButton)
                .styleButtonWithLevel(3,
                        DesignSettings.getGbsettingsSectionsDesignInfosPasswordbutton(mSectionId, DesignSettings.DesignType.COMMERCE_PROFILE));
        confidentialityButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(final android.view.View view) {
                // Deleting the account needs confirmation: only the positive button starts the
                // request, and cancel just closes the dialog.
                AlertDialog.Builder alert = new AlertDialog.Builder(view.getContext());
                alert.setTitle(Languages.getCommerceProfileInfosDeleteAccountConfirmTitle());
                alert.setMessage(Languages.getCommerceProfileInfosDeleteAccountConfirmSubtitle());
                alert.setPositiveButton(Languages.getCommerceProfileInfosDeleteAccountConfirmOk(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // A null listener means this fragment gets no direct result from the
                        // delete call. The dialog is dismissed as soon as the request has started.
                        GBApiUserManager.instance().doDelete(requireContext(), null);
                        dialog.dismiss();
                    }
                });
                alert.setNegativeButton(Languages.getCommerceProfileInfosDeleteAccountConfirmCancel(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });
                alert.show();
            }
        });

        //Save Button
        GBButtonIcon saveBtn = v.findViewById(R.id.profile_infos_save_button);
        saveBtn.setText(Languages.getShopProfileInfoSave());
        saveBtn.styleButtonWithLevel(1, DesignSettings.getGbsettingsSectionsDesignInfosSavebutton(mSectionId, DesignSettings.DesignType.COMMERCE_PROFILE));
        saveBtn.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {

                // The click parameter is reused to hold the first invalid field. Null means every
                // check passed.
                view = checkIncorrectField();

                if (view != null) {
                    // Focus plus scrolling brings the failing field into view. checkIncorrectField
                    // has already animated its error message.
                    view.requestFocus();
                    showIncorrectField(view);
                } else {
                    doSaveRequest();
                }
            }
        });

        // With clipToPadding off, content can scroll under the navbar. The extra top padding,
        // equal to the collapsed navbar height, makes it start below the navbar.
        mScrollView.setClipToPadding(false);
        mScrollView.setPadding(mScrollView.getPaddingLeft(), mScrollView.getPaddingTop() + NavbarUtils.getCollapsedNavbarHeight(mSectionId), mScrollView.getPaddingRight(), mScrollView.getPaddingBottom());

        // The navbar scroll animation is only wired when the host is a GBNavbarActivity. Threshold
        // 0 starts the animation on the first scroll movement.
        if (getActivity() != null && getActivity() instanceof GBNavbarActivity) {
            new NavbarScrollHelper.Builder(((GBNavbarActivity) getActivity()).getNavbarView())
                    .setAnimThreshold(0)
                    .setScrollView(mScrollView)
                    .build();
        }

        // The async fetch runs first, but its callback arrives later. refreshUI fills the fields
        // from the cached customer now, and the fetch success calls refreshUI again with fresh
        // data.
        getUserInformation();
        refreshUI();

        // Each screen-state change replaces the bottom padding with the current inset for this
        // section. Observing with the view lifecycle owner stops updates when the view is
        // destroyed.
        InsetsManager.INSTANCE.getScreenState(mSectionId).observe(getViewLifecycleOwner(), new Observer<InsetsManager.OnScreenState>() {
            @Override
            public void onChanged(InsetsManager.OnScreenState onScreenState) {
                // The value is read from InsetsManager rather than from onScreenState.
                int bottomInset = InsetsManager.INSTANCE.getInsetValue(mSectionId);
                mScrollView.setPadding(mScrollView.getPaddingLeft(), mScrollView.getPaddingTop(), mScrollView.getPaddingRight(), bottomInset);
            }
        });

        return v;
    }
    //endregion

    //region Private methods

    private void doSaveRequest() {
        // Email and phone are trimmed, but the names are sent as typed. The birthday is sent as
        // the Calendar parsed from the displayed text, or null when the field is empty.
        if (getActivity() != null) {
            GBApiCommerceUserManager.instance()
                    .doUpdateUserInfos(getActivity(), apiUserListener, mFirstnameField.getFieldData(), mLastnameField.getFieldData(), mEmailField.getFieldData().trim(), mPhoneNumberField.getFieldData().trim(), Utils.isStringValid(mBirthdayField.getFieldData()) ? getDisplayedDate() : null);
        }
    }

    /**
     * The checks run in a fixed order: first name, last name, email presence, email format, then
     * phone. Only the first failure is animated and returned. Phone is checked only after the
     * email has passed both checks.
     */
    private View checkIncorrectField() {

        //Returns the first incorrect field, or null if all fields are valid
        if (!Utils.isStringValid(mFirstnameField.getFieldData())) {
            mFirstnameField.animateFieldError(Languages.getShopErrorFirstnameRequired());
            return mFirstnameField;
        } else if (!Utils.isStringValid(mLastnameField.getFieldData())) {
            mLastnameField.animateFieldError(Languages.getShopErrorLastnameRequired());
            return mLastnameField;
        } else if (Utils.isStringValid(mEmailField.getFieldData())) {
            if (!Utils.isRegexValid(mEmailField.getFieldData().trim(), "^(?!\\.)[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,10}$")) {
                mEmailField.animateFieldError(Languages.getShopInvalidEmailError());
                return mEmailField;
            } else if (Utils.isStringValid(mPhoneNumberField.getFieldData()) && mPhoneNumberField.getEditTextContainer().getInputValidators().hasError(mPhoneNumberField.getFieldData())) {
                // The error text shown is the failing validator's own message. For a 3-character
                // phone, that is the minimum-length validator's message.
                mPhoneNumberField.animateFieldError(mPhoneNumberField.getEditTextContainer().getInputValidators().getError(mPhoneNumberField.getFieldData()).getMessage());
                return mPhoneNumberField;
            }
        } else {
            mEmailField.animateFieldError(Languages.getShopErrorEmailRequired());
            return mEmailField;
        }

        return null;
    }

    private void showIncorrectField(View view) {
        // getTop is relative to the field's parent, so this scrolls the field's top edge to the
        // top of the scroll view.
        mScrollView.smoothScrollTo(0, view.getTop());
    }

    private void onBirthdayFieldClicked() {

        // The picker opens on the displayed date. A chosen date is written back as formatted text
        // through setSelectedDate.
        GBDatePickerFragment dateDialog = new GBDatePickerFragment(new GBDatePickerFragment.OnDateListener() {
            @Override
            public void onDateSet(Calendar calendar) {
                setSelectedDate(calendar);
            }
        }, getDisplayedDate());
        // The maximum date is today, so a future birthday cannot be picked.
        dateDialog.setMaxCalendar(Calendar.getInstance());
        dateDialog.show(getChildFragmentManager(), "datePicker");
    }

    /**
     * Returns today when the field is empty. It also returns today when parsing fails: the failure
     * is logged and calendarToDisplay keeps its Calendar.getInstance value.
     */
    private Calendar getDisplayedDate() {
        String currentBirthday = mBirthdayField.getFieldData();

        Calendar calendarToDisplay = Calendar.getInstance();
        if (Utils.isStringValid(currentBirthday)) {
            try {
                // The parse uses the same pattern as setSelectedDate, so text written by the
                // picker parses back to the same day.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(getDisplayDateFormat(), Locale.getDefault());
                Date date = simpleDateFormat.parse(currentBirthday);
                calendarToDisplay.setTime(date);
            } catch (Exception e) {
                GBLog.e(TAG, "Impossible to parse displayed birthday", e);
            }
        }

        return calendarToDisplay;
    }

    /**
     * The single source of the birthday format. Formatting in setSelectedDate and refreshUI and
     * parsing in getDisplayedDate all depend on it agreeing.
     */
    private String getDisplayDateFormat() {
        return Settings.getGbsettingsDatelocalisationFormattxt2();
    }

    private void setSelectedDate(Calendar selectedDate) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(getDisplayDateFormat(), Locale.getDefault());
        mBirthdayField.setText(simpleDateFormat.format(selectedDate.getTime()));
    }

    private void addBirthdayIcon(boolean rtl) {

        // The icon is sized to the small button icon dimensions and tinted with the text font
        // colour. setBounds is needed because the indicator draws the drawable at its bounds.
        int iconWidth = getResources().getDimensionPixelSize(com.obvizo.v2.R.dimen.gbbutton_small_icon_w);
        int iconHeight = getResources().getDimensionPixelSize(com.obvizo.v2.R.dimen.gbbutton_small_icon_h);
        Drawable d = DataManager.getVectorDrawableFromResource(com.obvizo.v2.R.drawable.ic_profile_infos_date_icon);
        d = UiUtils.createColoredDrawable(d, DesignSettings.getGbsettingsSectionsDesignInfosTextfont(mSectionId, DesignSettings.DesignType.COMMERCE_PROFILE).getColor());
        d.setBounds(0, 0, iconWidth, iconHeight);
        // In RTL layouts the left indicator is used, otherwise the right one. Only the chosen
        // indicator is made visible.
        if (rtl) {
            mBirthdayField.getEditTextContainer().getLeftIndicator().setVisibility(View.VISIBLE);
            mBirthdayField.getEditTextContainer().getLeftIndicator().setIcon(d);
        } else {
            mBirthdayField.getEditTextContainer().getRightIndicator().setVisibility(View.VISIBLE);
            mBirthdayField.getEditTextContainer().getRightIndicator().setIcon(d);
        }

    }

    private void refreshUI() {

        // The first call always fills the fields because currentUser is null. Later calls, such as
        // the fetch callback, overwrite them only when shouldUpdateUI finds a difference.
        if (currentUser == null || shouldUpdateUI()) {
            currentUser = GBAppUser.instance().getCustomer();
            mBirthdayField.setText(currentUser.getFormattedBday(getDisplayDateFormat()));
            // A name that fails isStringNonNull is shown as null text rather than as the raw
            // value.
            mFirstnameField.setText(Utils.isStringNonNull(currentUser.getFirstName()) ? currentUser.getFirstName() : null);
            mLastnameField.setText(Utils.isStringNonNull(currentUser.getLastName()) ? currentUser.getLastName() : null);
            mEmailField.setText(Utils.isStringNonNull(currentUser.getEmail()) ? currentUser.getEmail() : null);
            mPhoneNumberField.setText(Utils.isStringNonNull(currentUser.getPhone()) ? currentUser.getPhone() : null);
        }
    }

    /**
     * Compares first name, email, phone and the formatted birthday of the snapshot with the
     * current customer. If all four match, no update is needed.
     */
    private Boolean shouldUpdateUI() {
        GBCustomer customer = GBAppUser.instance().getCustomer();
        if (currentUser.getFirstName().equals(customer.getFirstName()) &&
                currentUser.getEmail().equals(customer.getEmail()) &&
                currentUser.getPhone().equals(customer.getPhone()) &&
                currentUser.getFormattedBday(getDisplayDateFormat()).equals(customer.getFormattedBday(getDisplayDateFormat()))) {
            return false;
        }
        return true;
    }
    //endregion

    //region Public methods
    public static ProfileCustomerInfosFragment newInstance(String sectionId) {
        // The section id is stored under "sectionId" in the fragment arguments, and the bundle
        // comes from createOrGetBundle.
        ProfileCustomerInfosFragment profileCustomerInfosFragment = new ProfileCustomerInfosFragment();
        Bundle args = profileCustomerInfosFragment.createOrGetBundle();
        args.putString("sectionId", sectionId);
        profileCustomerInfosFragment.setArguments(args);
        return profileCustomerInfosFragment;
    }

    private void getUserInformation() {
        // A failed fetch is ignored, so the fields keep the cached values written earlier in
        // onCreateView.
        GBApiUserManager.instance().doGetuserAsync(new GBApiUserManager.GBApiUserResponseListener() {
            @Override
            public void onRequestFailed(GBApiUserManager.GBUserAPIResponse response) {

            }

            @Override
            public void onRequestSuccess(GBApiUserManager.GBUserAPIResponse response) {
                refreshUI();
            }
        });
    }
    //endregion

}
