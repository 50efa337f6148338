/*
 * Shows the signed-in customer's saved payment cards for one profile section as a radio list,
 * where the user can pick the default card, delete cards or open the add-card screen. onCreate
 * builds the styling from design settings, and onCreateView wires the navbar and its Modify toggle
 * and then requests the card list. refreshUI rebuilds the list from the card sources held by
 * GBAppUser, or shows an empty state when there are none. Radio taps and deletes go through
 * GBApiCommerceUserManager, and only their success callbacks change the radio group. The delete
 * mode of every row is driven by one shared LiveData flag.
 */
package com.obvizo.v2.commerce.core.users.profile.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.InsetsManager;
import com.obvizo.v2.commerce.R;
import com.obvizo.v2.commerce.core.common.StripeUtils;
import com.obvizo.v2.commerce.core.users.data.GBApiCommerceUserManager;
import com.obvizo.v2.commerce.core.users.profile.ShopRadioGroupHandler;
import com.obvizo.v2.commerce.core.users.profile.activities.ProfileActionScreenActivity;
import com.obvizo.v2.commerce.core.users.profile.views.ShopRadioButtonContainer;
import com.obvizo.v2.commerce.core.users.profile.views.ShopRadioView;
import com.obvizo.v2.core.common.activities.GBNavbarActivity;
import com.obvizo.v2.core.common.navbar.NavbarSettings;
import com.obvizo.v2.core.common.navbar.utils.NavbarScrollHelper;
import com.obvizo.v2.core.common.navbar.utils.NavbarUtils;
import com.obvizo.v2.core.common.navbar.views.CommonNavbarButton;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.common.viewgroups.GBLinearLayout;
import com.obvizo.v2.core.common.views.GBTextView;
import com.obvizo.v2.core.common.views.ObservableScrollView;
import com.obvizo.v2.core.common.views.buttons.GBButtonIcon;
import com.obvizo.v2.core.data.content.DataManager;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.core.data.models.settings.GBSettingsButton;
import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.core.users.data.CreditCardFormatter;
import com.obvizo.v2.core.users.data.GBApiUserManager;
import com.obvizo.v2.core.users.data.GBAppUser;
import com.obvizo.v2.core.users.data.GBCustomerSource;
import com.obvizo.v2.core.users.data.GBCustomerStripeData;
import com.obvizo.v2.data.DesignSettings;
import com.obvizo.v2.data.Settings;

import java.util.List;

public class ProfileCustomerCardsFragment extends ProfileCustomerDetailBaseFragment {

    private static final int ID = R.layout.shop_profile_cards_fragment;

    private ObservableScrollView scrollView;
    /** The listener of the last user request, kept here: the request holds it weakly. */
    private GBApiUserManager.GBApiUserListener mRequestListener;
    private View emptyContainerView;
    private GBLinearLayout cardsContainer;
    private ShopRadioGroupHandler cardsGroupHandler;
    private CommonNavbarButton mNavbarModifyButton;
    /**
     * Holds a Boolean that starts false in onCreate; every card row receives this same object
     * through setDeleteModeOn, so one toggle from the navbar button switches all rows at once.
     */
    private MutableLiveData isDeleteEnabledLiveData;
    private UIParams uiParams;

    /**
     * Shared by the empty-state button and the button under the list. The clicked button is
     * disabled so a second tap cannot open the add-card screen twice. onResume re-enables only the
     * empty-state button, while the list button comes back enabled because onStart's refreshUI
     * creates a new one.
     */
    private View.OnClickListener addCardClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View addCardButton) {
            if (getActivity() != null) {
                addCardButton.setEnabled(false);
                ProfileActionScreenActivity.startActivity(getActivity(), ProfileActionScreenActivity.ProfileActionScreenType.ADD_CARD, mSectionId, uiParams.formUIParams);
            }
        }
    };

    private ShopRadioGroupHandler.OnRadioClickListener cardRadioClickListener = new ShopRadioGroupHandler.OnRadioClickListener() {
        @Override
        public void onRadioClick(String id, View radioButton) {
            // The assignment inside the argument keeps the new listener in mRequestListener,
            // replacing the listener of any earlier request. The radio is marked selected only
            // after the server accepts the new default.
            GBApiCommerceUserManager.instance().doSetDefaultCard(radioButton.getContext(), mRequestListener = new GBApiUserManager.GBApiUserListener() {
                @Override
                public void onRequestSuccess() {
                    cardsGroupHandler.setSelectedRadio(id);
                }

                @Override
                public void onRequestFailed(String errormessage) {
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), errormessage, Toast.LENGTH_SHORT).show();
                    }
                }
            }, id);
        }

        @Override
        public void onRadioDelete(String id, View radioButton) {
            // On success the row is removed and the whole list is rebuilt from GBAppUser data,
            // which also shows the empty state if that was the last card. On failure the handler
            // is told through failedDeleting that the row was not deleted.
            GBApiCommerceUserManager.instance().doDeleteCard(radioButton.getContext(), mRequestListener = new GBApiUserManager.GBApiUserListener() {
                @Override
                public void onRequestSuccess() {
                    cardsGroupHandler.deleteRadioView(id);
                    refreshUI();
                }

                @Override
                public void onRequestFailed(String errormessage) {
                    cardsGroupHandler.failedDeleting(id);
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), errormessage, Toast.LENGTH_SHORT).show();
                    }
                }
            }, id);
        }
    };

    /**
     * Stores the section id in the arguments under the key "sectionId".
     */
    public static ProfileCustomerCardsFragment newInstance(String sectionId) {
        ProfileCustomerCardsFragment fragment = new ProfileCustomerCardsFragment();
        Bundle bundle = fragment.createOrGetBundle();
        bundle.putString("sectionId", sectionId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag must be non-null before the navbar click handler runs, because that handler
        // unboxes it with a (Boolean) cast and a null value would throw.
        isDeleteEnabledLiveData = new MutableLiveData();
        isDeleteEnabledLiveData.setValue(false);
        // Reads mSectionId. It must run before onCreateView, which uses uiParams for the
        // background and the empty view.
        generateDefaultUIParams();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ID, container, false);
        view.setBackgroundColor(uiParams.backgroundColor);
        emptyContainerView = view.findViewById(R.id.empty_container);
        cardsContainer = view.findViewById(R.id.profile_cards_container);
        boolean isRtl = Settings.getGbsettingsSectionsIsrtl(mSectionId);
        cardsContainer.setIsRtl(isRtl);

        scrollView = view.findViewById(R.id.profile_cards_scrollview);
        scrollView.setClipToPadding(false);
        // Adds the collapsed navbar height to the top padding. With clipToPadding off, the first
        // card starts below the navbar, but content can still scroll underneath it.
        scrollView.setPadding(scrollView.getPaddingLeft(), scrollView.getPaddingTop() + NavbarUtils.getCollapsedNavbarHeight(mSectionId), scrollView.getPaddingRight(), scrollView.getPaddingBottom());
        if (getActivity() != null && getActivity() instanceof GBNavbarActivity) {
            // Ties the navbar's behaviour to this scroll view's scrolling, with an animation
            // threshold of 0.
            new NavbarScrollHelper.Builder(((GBNavbarActivity) getActivity()).getNavbarView())
                    .setAnimThreshold(0)
                    .setScrollView(scrollView)
                    .build();
        }
        // Styles the empty state before the card request, so it is ready whichever branch
        // refreshUI takes.
        initEmptyViewUI();
        // On success refreshUI redraws from the user data. On failure the list keeps whatever
        // onStart last drew, and a toast shows the message.
        GBApiCommerceUserManager.instance().getCardsList(cardsContainer.getContext(), new GBApiUserManager.GBApiUserListener() {
            @Override
            public void onRequestSuccess() {
                refreshUI();
            }

            @Override
            public void onRequestFailed(String errormessage) {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), errormessage, Toast.LENGTH_SHORT).show();
                }
            }
        }, true);
        // The Modify button and its toggle exist only when the host activity has a navbar.
        if (getActivity() instanceof GBNavbarActivity) {
            String navbarTitle = Languages.getModify();

            GBSettingsFont titleFont = NavbarSettings.getGbsettingsNavbarActionbuttonTitlefont();
            titleFont.setColor(NavbarSettings.getGbsettingsSectionsNavbarButtoniconcolor(mSectionId));
            mNavbarModifyButton = CommonNavbarButton.createTextButton(getContext(), mSectionId, navbarTitle, titleFont);
            mNavbarModifyButton.setPadding(0, 0, UiUtils.convertDpToPixel(5f), 0);

            ((GBNavbarActivity) getActivity()).getNavbarView().addRightButton(mNavbarModifyButton, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips delete mode and swaps the label. For example, false becomes true, the
                    // rows enter delete mode and the button reads OK. Tapping again restores false
                    // and the Modify label.
                    boolean newModifyMode = !(Boolean) isDeleteEnabledLiveData.getValue();
                    isDeleteEnabledLiveData.setValue(newModifyMode);
                    mNavbarModifyButton.getTitleTextView().setText(newModifyMode ? Languages.getOk() : Languages.getModify());
                }
            });
        }

        // Each screen-state change replaces only the bottom padding with the current inset and
        // keeps the navbar top padding. Observing with the view lifecycle owner stops the updates
        // when the view is destroyed.
        InsetsManager.INSTANCE.getScreenState(mSectionId).observe(getViewLifecycleOwner(), new Observer<InsetsManager.OnScreenState>() {
            @Override
            public void onChanged(InsetsManager.OnScreenState onScreenState) {
                int insets = InsetsManager.INSTANCE.getInsetValue(mSectionId);
                scrollView.setPadding(scrollView.getPaddingLeft(), scrollView.getPaddingTop(), scrollView.getPaddingRight(), insets);
            }
        });
        return view;
    }

    /**
     * Styling values gathered once per fragment by generateDefaultUIParams. radioButtonUIParams
     * styles each card row, and formUIParams is handed to the add-card screen.
     */
    public static class UIParams {
        public int backgroundColor;

        public int emptyScreenIconColor;
        public GBSettingsFont emptyScreenTextFont;
        public ShopRadioView.UIParams radioButtonUIParams;
        public ProfileCustomerAddCardFragment.UIParams formUIParams;
        public GBSettingsFont titleFont;
        public GBSettingsButton addCardButtonSettings;
        public GBSettingsButton saveCardButtonSettings;
        public GBSettingsButton noCardButtonSettings;
        public String addCardLabel;
    }

    /**
     * The null check makes this run only once per fragment instance.
     */
    private void generateDefaultUIParams() {
        if (uiParams == null) {
            uiParams = new UIParams();
            DesignSettings.DesignType designType = DesignSettings.DesignType.COMMERCE_PROFILE;

            ShopRadioView.UIParams radioUIParams = new ShopRadioView.UIParams();
            radioUIParams.textFont = DesignSettings.getGbsettingsSectionsDesignCardsTextfont(mSectionId, designType);
            radioUIParams.selectedTextColor = DesignSettings.getGbsettingsSectionsDesignCardsTextoptionselectedcolor(mSectionId, designType);
            radioUIParams.normalTextColor = DesignSettings.getGbsettingsSectionsDesignAddressTextoptioncolor(mSectionId, designType);
            // The list background colour is combined with its configured opacity. The same value
            // is reused below for the fragment background.
            radioUIParams.backgroundColor = UiUtils.addOpacity(DesignSettings.getGbsettingsSectionsDesignCardsListbackgroundcolor(mSectionId, designType), DesignSettings.getGbsettingsSectionsDesignCardsListbackgroundopacity(mSectionId, designType));
            radioUIParams.selectedBackgroundColor = DesignSettings.getGbsettingsSectionsDesignCardsOptionselectedbackgroundcolor(mSectionId, designType);
            radioUIParams.borderColor = DesignSettings.getGbsettingsSectionsDesignCardsOptionbordercolor(mSectionId, designType);
            radioUIParams.radioColor = DesignSettings.getGbsettingsSectionsDesignCardsOptionradiocolor(mSectionId, designType);
            radioUIParams.selectedRadioColor = DesignSettings.getGbsettingsSectionsDesignCardsOptionselectedradiocolor(mSectionId, designType);
            radioUIParams.shape = DesignSettings.getGbsettingsSectionsDesignCardsShape(mSectionId, designType);
            uiParams.radioButtonUIParams = radioUIParams;

            uiParams.emptyScreenTextFont = DesignSettings.getGbsettingsSectionsDesignCardsNocardtitlefont(mSectionId, designType);
            uiParams.emptyScreenIconColor = DesignSettings.getGbsettingsSectionsDesignCardsNocardiconcolor(mSectionId, designType);

            uiParams.titleFont = DesignSettings.getGbsettingsSectionsDesignCardsSubtitlefont(mSectionId, designType);
            uiParams.addCardButtonSettings = DesignSettings.getGbsettingsSectionsDesignCardsAddbutton(mSectionId, designType);
            uiParams.saveCardButtonSettings = DesignSettings.getGbsettingsSectionsDesignCardsSavebutton(mSectionId, designType);
            uiParams.noCardButtonSettings = DesignSettings.getGbsettingsSectionsDesignCardsNocardsaddbutton(mSectionId, designType);
            uiParams.addCardLabel = Languages.getProfileAddCard();
            uiParams.backgroundColor = UiUtils.addOpacity(DesignSettings.getGbsettingsSectionsDesignCardsListbackgroundcolor(mSectionId, designType), DesignSettings.getGbsettingsSectionsDesignCardsListbackgroundopacity(mSectionId, designType));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-enables the empty-state button disabled by addCardClickListener, so it works again
        // after returning from the add-card screen.
        View addCardButton = emptyContainerView.findViewById(R.id.empty_action_button);
        addCardButton.setEnabled(true);
    }

    @Override
    public void onStart() {
        // Redraws on every start, so a card added on the action screen appears when this fragment
        // comes back, using whatever GBAppUser now holds.
        refreshUI();
        super.onStart();
    }

    /**
     * Use to refresh the list
     * and manage what to display
     */
    private void refreshUI() {
        // Skips the rebuild before the view exists, or once the activity is gone or finishing.
        // Request callbacks can arrive after either of these.
        if (cardsContainer == null || getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // Clears the old rows and the old add button first; otherwise each refresh would append
        // duplicates.
        cardsContainer.removeAllViews();
        GBCustomerStripeData stripeData = GBAppUser.instance().getCustomer().getStripeData();
        // The empty state covers missing Stripe data, a null source list and an empty one.
        if (stripeData != null && stripeData.getSources() != null && !stripeData.getSources().isEmpty()) {
            addCardInfosViews(uiParams.radioButtonUIParams);
            // Selection runs after the rows are registered with the new handler, so the default
            // source id can be matched to a row.
            refreshSelectedCard();
            addAddCardButton();
            hideEmptyView();

        } else {
            showEmptyView();
        }
    }

    /**
     * The handler is null until addCardInfosViews has run at least once.
     */
    private void refreshSelectedCard() {
        if (cardsGroupHandler != null) {
            cardsGroupHandler.setSelectedRadio(GBAppUser.instance().getCustomer().getStripeData().getDefaultSource());
        }
    }

    private void addCardInfosViews(ShopRadioView.UIParams uiParams) {
        // A fresh handler on each rebuild, so it tracks only the rows just created.
        cardsGroupHandler = new ShopRadioGroupHandler(cardRadioClickListener, true);
        GBCustomerStripeData stripeData = GBAppUser.instance().getCustomer().getStripeData();
        List<GBCustomerSource> sources = stripeData.getSources();
        if (sources != null && sources.size() > 0) {
            // Only the first row has no top margin. For three cards the margins are 0, then
            // profile_shop_address_margin twice.
            boolean isFirst = true;
            for (GBCustomerSource source : sources) {
                addRadioView(uiParams, cardsContainer, source, cardsGroupHandler, isFirst);
                isFirst = false;
            }
            mNavbarModifyButton.setVisibility(View.VISIBLE);
        } else {
            mNavbarModifyButton.setVisibility(View.GONE);
        }
    }

    private void addRadioView(ShopRadioView.UIParams uiParams, ViewGroup view, GBCustomerSource source, ShopRadioGroupHandler radioHandler, boolean isFirst) {

        int marginTop = isFirst ?
                0 :
                GBApplication.getAppResources().getDimensionPixelOffset(R.dimen.profile_shop_address_margin);

        ShopRadioButtonContainer radioView = new ShopRadioButtonContainer(getContext());
        radioView.initUI(uiParams);
        // A source without card details still gets a row and a registration, but no label or brand
        // icon.
        if (source.getCard() != null) {
            radioView.setContent(CreditCardFormatter.getFormattedCardInfo(source.getCard()),
                    StripeUtils.INSTANCE.getSvgBrandIcon(source.getCard().getBrand()));
        }
        // Registers the row under the source id, the id later passed to doSetDefaultCard and
        // doDeleteCard.
        radioHandler.listenTo(radioView, source.getId());
        view.addView(radioView);
        // Layout params are read after addView, because the container assigns them when the view
        // is added. The cast relies on those params being LinearLayout.LayoutParams.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) radioView.getLayoutParams();
        params.topMargin = marginTop;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        radioView.setLayoutParams(params);
        // Passes the shared delete-mode flag so the row follows the navbar toggle.
        radioView.setDeleteModeOn(isDeleteEnabledLiveData);
    }


    /**
     * Appended after all card rows, so it always sits at the bottom. It uses style level 1, while
     * the empty-state button uses level 2.
     */
    private void addAddCardButton() {
        GBButtonIcon addCardButton = new GBButtonIcon(getActivity());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = GBApplication.getAppResources().getDimensionPixelOffset(R.dimen.profile_shop_cards_button_margin);
        addCardButton.setLayoutParams(params);
        addCardButton.styleButtonWithLevel(1, uiParams.addCardButtonSettings);
        addCardButton.setText(Languages.getProfileAddCard());
        addCardButton.setOnClickListener(addCardClickListener);
        cardsContainer.addView(addCardButton);
    }

    private void showEmptyView() {
        // Fill viewport is on only in the empty state, so the empty container stretches to the
        // screen height, and off when cards are listed.
        scrollView.setFillViewport(true);
        mNavbarModifyButton.setVisibility(View.GONE);
        emptyContainerView.setVisibility(View.VISIBLE);
        cardsContainer.setVisibility(View.GONE);
    }

    private void hideEmptyView() {
        scrollView.setFillViewport(false);
        mNavbarModifyButton.setVisibility(View.VISIBLE);
        emptyContainerView.setVisibility(View.GONE);
        cardsContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Configures the static empty-state texts, icon and button once per view. refreshUI only
     * toggles its visibility.
     */
    private void initEmptyViewUI() {
        GBTextView emptyTextView = emptyContainerView.findViewById(R.id.empty_textview);
        emptyTextView.setGBSettingsFont(uiParams.emptyScreenTextFont);
        emptyTextView.setText(Languages.getProfileNoCard());


        ImageView emptyImageView = emptyContainerView.findViewById(R.id.empty_icon_imageview);
        emptyImageView.setImageDrawable(DataManager.getVectorDrawableFromResource(R.drawable.ic_profile_shop_cards_icon));
        emptyImageView.setColorFilter(uiParams.emptyScreenIconColor);

        GBButtonIcon addCardButton = emptyContainerView.findViewById(R.id.empty_action_button);
        addCardButton.styleButtonWithLevel(2, uiParams.noCardButtonSettings);
        addCardButton.setText(Languages.getProfileAddCard());
        addCardButton.setOnClickListener(addCardClickListener);

    }

}
