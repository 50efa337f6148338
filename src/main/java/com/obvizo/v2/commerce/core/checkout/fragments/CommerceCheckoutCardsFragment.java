/*
 * Shows the customer's saved payment cards as a radio list during checkout and returns the tapped
 * card's source id to the calling activity as its result. onCreate restores the saved selection
 * and builds the styling once from the section's checkout design settings. onCreateView inflates
 * the layout, sets up the empty state and asks the server for the card list, rebuilding on
 * success. onStart also rebuilds from the cached user data. refreshUI clears the container and
 * shows either the empty view or one row per card, the chosen card and an add-card button. Both
 * add-card buttons disable themselves on click until onResume re-enables them.
 */
package com.obvizo.v2.commerce.core.checkout.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.commerce.R;
import com.obvizo.v2.commerce.core.common.StripeUtils;
import com.obvizo.v2.commerce.core.users.data.GBApiCommerceUserManager;
import com.obvizo.v2.commerce.core.users.profile.ShopRadioGroupHandler;
import com.obvizo.v2.commerce.core.users.profile.activities.ProfileActionScreenActivity;
import com.obvizo.v2.commerce.core.users.profile.fragments.ProfileCustomerAddCardFragment;
import com.obvizo.v2.commerce.core.users.profile.fragments.ProfileCustomerCardsFragment;
import com.obvizo.v2.commerce.core.users.profile.fragments.ProfileCustomerDetailBaseFragment;
import com.obvizo.v2.commerce.core.users.profile.views.ShopRadioButtonContainer;
import com.obvizo.v2.commerce.core.users.profile.views.ShopRadioView;
import com.obvizo.v2.core.common.activities.GBNavbarActivity;
import com.obvizo.v2.core.common.navbar.utils.NavbarScrollHelper;
import com.obvizo.v2.core.common.navbar.utils.NavbarUtils;
import com.obvizo.v2.core.common.utils.Utils;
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

public class CommerceCheckoutCardsFragment extends ProfileCustomerDetailBaseFragment
{
    private static final String TAG = ProfileCustomerCardsFragment.class.getSimpleName();
    private static final int ID=R.layout.shop_profile_cards_fragment;

    /**
     * The same key is written into the arguments by newInstance and into saved state by
     * onSaveInstanceState. This class reads it only from the bundle passed to recoverBundle.
     */
    private static final String BUNDLE_CURRENT_SELECTED_SOURCE_ID = "currentSelectedSourceId";

    private GBLinearLayout cardsContainer;
    private UIParams uiParams;
    private ShopRadioGroupHandler cardsGroupHandler;
    private View emptyContainerView;
    private ObservableScrollView scrollView;
    private GBButtonIcon addCardButton;

    /**
     * Id of the card source to mark as chosen. When it is not a valid string, refreshUI replaces
     * it with the Stripe default source, and that value is then saved across recreation.
     */
    private String currentSelectedSourceId;

    /**
     * Shared by the programmatic add-card button and the empty-view button. Disabling the clicked
     * view stops a second tap from opening a second add-card screen, and onResume enables both
     * again. formUIParams is passed along so the add-card screen uses the same checkout styling.
     */
    private View.OnClickListener addCardClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (getActivity() != null)
            {
                v.setEnabled(false);
                ProfileActionScreenActivity.startActivity(getActivity(), ProfileActionScreenActivity.ProfileActionScreenType.ADD_CARD, CommerceCheckoutCardsFragment.this.mSectionId, uiParams.formUIParams);
            }
        }
    };

    /**
     * Choosing a card ends the picker at once. The tag is the source id registered for the row in
     * addRadioView, so the caller receives it as the "SOURCE_ID" extra with RESULT_OK.
     */
    private ShopRadioGroupHandler.OnRadioClickListener cardRadioClickListener = new ShopRadioGroupHandler.OnRadioClickListener()
    {
        @Override
        public void onRadioClick(String tag, View radioView)
        {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("SOURCE_ID", tag);
            getActivity().setResult(Activity.RESULT_OK, returnIntent);
            getActivity().finish();
        }

        @Override
        public void onRadioDelete(String tag, View radioView)
        {
            // Do nothing here
        }
    };

    /**
     * Builds a full-width, level-1 button in code and appends it after the card rows, so it must
     * run after addCardInfosViews. The top margin separates it from the last card. It is kept in a
     * field so onResume can enable it again.
     */
    private void addAddCardButton()
    {
        addCardButton = new GBButtonIcon(getActivity());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        int mBottom = 0;
        int mTop;
        int mLeft = 0;
        int mRight = 0;

        mTop = GBApplication.getAppResources().getDimensionPixelOffset(R.dimen.profile_shop_cards_button_margin);

        layoutParams.setMargins(mLeft, mTop, mRight, mBottom);
        addCardButton.setLayoutParams(layoutParams);
        addCardButton.setMinimumHeight(GBApplication.getAppResources().getDimensionPixelSize(com.obvizo.v2.R.dimen.gbbutton_lvl1_min_height));
        addCardButton.setMinimumWidth(GBApplication.getAppResources().getDimensionPixelSize(com.obvizo.v2.R.dimen.gbbutton_lvl1_min_width));
        addCardButton.styleButtonWithLevel(1, uiParams.addCardButtonSettings);
        addCardButton.setText(Languages.getCommerceCheckoutAddCard());
        addCardButton.setOnClickListener(addCardClickListener);
        cardsContainer.addView(addCardButton);
    }

    /**
     * A new handler is made on every rebuild, replacing the one that tracked the rows already
     * removed by refreshUI. Only the first row gets isFirst true, so three cards get top margins
     * of 0, m and m, where m is the address margin. A null or empty list adds no rows.
     */
    private void addCardInfosViews(ShopRadioView.UIParams radioButtonUIParams)
    {
        cardsGroupHandler = new ShopRadioGroupHandler(cardRadioClickListener,false);

        // Now add the views
        List<GBCustomerSource> cardsList = GBAppUser.instance().getCustomer().getStripeData().getSources();
        boolean isFirst = true;
        if (cardsList != null && cardsList.size() > 0)
        {
            for (GBCustomerSource gbCustomerSource : cardsList)
            {
                addRadioView(radioButtonUIParams, cardsContainer, gbCustomerSource, cardsGroupHandler, isFirst);
                isFirst = false;
            }
        }
    }

    /**
     * A row whose source has no card still gets added and registered, but it shows no text or
     * brand icon. The source id is the row's tag, and the radio click listener returns that tag.
     */
    private void addRadioView(ShopRadioView.UIParams radioButtonUIParams, ViewGroup viewGroup, GBCustomerSource source, ShopRadioGroupHandler addressesGroupHandler, boolean isFirst)
    {
        int mTop;

        if(isFirst)
        {
            mTop = 0;
        }
        else
        {
            mTop = GBApplication.getAppResources().getDimensionPixelOffset(R.dimen.profile_shop_address_margin);
        }

        ShopRadioButtonContainer radioView = new ShopRadioButtonContainer(getContext());
        {
            radioView.initUI(radioButtonUIParams);
            if (source.getCard() != null) {
                radioView.setContent(CreditCardFormatter.getFormattedCardInfo(source.getCard()), StripeUtils.INSTANCE.getSvgBrandIcon(source.getCard().getBrand()));
            }
            addressesGroupHandler.listenTo(radioView, source.getId());
            viewGroup.addView(radioView);
        }

        // ViewGroup.addView gives a child default layout params when it has none. That is why the
        // params are read only after the view is added, and why the cast depends on the parent
        // producing LinearLayout params.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) radioView.getLayoutParams();

        layoutParams.topMargin = mTop;
        layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;

        radioView.setLayoutParams(layoutParams);
    }

    /**
     * Runs once per instance because of the null check. Every value comes from the commerce-bag
     * checkout design for mSectionId, so the section id must already be recovered, as onCreate
     * arranges. All four button settings come from the same new-card button getter. The add-card
     * form reuses the list's background color and the save-button settings.
     */
    private void generateDefaultUIParams()
    {
        if (uiParams == null)
        {
            uiParams = new UIParams();

            uiParams.emptyScreenTextFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(mSectionId, DesignSettings.DesignType.COMMERCE_BAG);
            // The empty-state icon, and the delete icon below, take their color from the title
            // font's color.
            uiParams.emptyScreenIconColor = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTitlefont(mSectionId, DesignSettings.DesignType.COMMERCE_BAG).getColor();
            uiParams.titleFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTitlefont(mSectionId, DesignSettings.DesignType.COMMERCE_BAG);
            // The list background is the design's list color with the design's list opacity
            // applied on top.
            uiParams.backgroundColor = UiUtils.addOpacity(DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundcolor(mSectionId, DesignSettings.DesignType.COMMERCE_BAG), DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundopacity(mSectionId, DesignSettings.DesignType.COMMERCE_BAG));
            uiParams.newCardButtonSettings = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosNewcardbutton(mSectionId, DesignSettings.DesignType.COMMERCE_BAG);
            uiParams.saveCardButtonSettings = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosNewcardbutton(mSectionId, DesignSettings.DesignType.COMMERCE_BAG);
            uiParams.addCardButtonSettings = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosNewcardbutton(mSectionId, DesignSettings.DesignType.COMMERCE_BAG);
            uiParams.noCardButtonSettings = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosNewcardbutton(mSectionId, DesignSettings.DesignType.COMMERCE_BAG);
            uiParams.addCardLabel = Languages.getCommerceCheckoutAddCard();

            uiParams.radioButtonUIParams = new ShopRadioView.UIParams();
            uiParams.radioButtonUIParams.radioColor = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosOptionradiocolor(mSectionId, DesignSettings.DesignType.COMMERCE_BAG);
            uiParams.radioButtonUIParams.selectedRadioColor = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosToggleselectedcolor(mSectionId, DesignSettings.DesignType.COMMERCE_BAG);
            uiParams.radioButtonUIParams.backgroundColor = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosOptionbackgroundcolor(mSectionId, DesignSettings.DesignType.COMMERCE_BAG);
            uiParams.radioButtonUIParams.selectedBackgroundColor = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosOptionselectedbackgroundcolor(mSectionId, DesignSettings.DesignType.COMMERCE_BAG);
            uiParams.radioButtonUIParams.textFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(mSectionId, DesignSettings.DesignType.COMMERCE_BAG);
            uiParams.radioButtonUIParams.borderColor = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosOptionbordercolor(mSectionId, DesignSettings.DesignType.COMMERCE_BAG);
            uiParams.radioButtonUIParams.selectedTextColor = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextoptionselectedColor(mSectionId, DesignSettings.DesignType.COMMERCE_BAG);
            uiParams.radioButtonUIParams.normalTextColor = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextOptionColor(mSectionId, DesignSettings.DesignType.COMMERCE_BAG);
            uiParams.radioButtonUIParams.deleteIconColor = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTitlefont(mSectionId, DesignSettings.DesignType.COMMERCE_BAG).getColor();
            uiParams.radioButtonUIParams.shape = DesignSettings.getGbsettingsSectionsDesignCheckoutShape(mSectionId, DesignSettings.DesignType.COMMERCE_BAG);

            uiParams.formUIParams = new ProfileCustomerAddCardFragment.UIParams();

            uiParams.formUIParams.backgroundColor = uiParams.backgroundColor;
            uiParams.formUIParams.pageTitleFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTitlefont(mSectionId, DesignSettings.DesignType.COMMERCE_BAG);
            // The form's page title keeps the checkout title font but takes the navbar title size.
            uiParams.formUIParams.pageTitleFont.setSize(Settings.getGbsettingsNavbarTitlefont().getSize());
            uiParams.formUIParams.textFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(mSectionId, DesignSettings.DesignType.COMMERCE_BAG);
            uiParams.formUIParams.infosFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextfont(mSectionId, DesignSettings.DesignType.COMMERCE_BAG);
            uiParams.formUIParams.saveButtonSettings = uiParams.saveCardButtonSettings;
        }
    }

    /**
     * Turning off fillViewport lets the scroll content wrap the card list instead of stretching to
     * the viewport height.
     */
    private void hideEmptyView()
    {
        scrollView.setFillViewport(false);
        emptyContainerView.setVisibility(View.GONE);
        cardsContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Needs uiParams and emptyContainerView, so it is only valid after the inflate in
     * onCreateView. The call-to-action is styled at level 2 and shares the add-card click
     * listener.
     */
    private void initEmptyViewUI()
    {
        GBTextView emptyViewTextView = (GBTextView) emptyContainerView.findViewById(R.id.empty_textview);
        emptyViewTextView.setGBSettingsFont(uiParams.emptyScreenTextFont);
        emptyViewTextView.setText(Languages.getProfileNoCard());

        ImageView icon = (ImageView) emptyContainerView.findViewById(R.id.empty_icon_imageview);
        icon.setImageDrawable(DataManager.getVectorDrawableFromResource(R.drawable.ic_profile_shop_cards_icon));
        icon.setColorFilter(uiParams.emptyScreenIconColor);

        GBButtonIcon ctaButton = (GBButtonIcon) emptyContainerView.findViewById(R.id.empty_action_button);
        ctaButton.styleButtonWithLevel(2, uiParams.noCardButtonSettings);
        ctaButton.setText(Languages.getCommerceCheckoutAddCard());
        ctaButton.setOnClickListener(addCardClickListener);
    }

    /**
     * The literal "sectionId" must match the key the base fragment reads. currentSelectedSourceId
     * may be null, in which case the default source is chosen later.
     */
    public static CommerceCheckoutCardsFragment newInstance(String sectionId, String currentSelectedSourceId)
    {
        CommerceCheckoutCardsFragment cardsFragment = new CommerceCheckoutCardsFragment();
        Bundle bundle = cardsFragment.createOrGetBundle();
        bundle.putString("sectionId", sectionId);
        bundle.putString(BUNDLE_CURRENT_SELECTED_SOURCE_ID, currentSelectedSourceId);
        cardsFragment.setArguments(bundle);
        return cardsFragment;
    }

    /**
     * Does nothing before any rows exist. Otherwise it marks the row whose tag equals the current
     * source id.
     */
    private void refreshSelectedCard()
    {
        if (cardsGroupHandler != null)
        {
            cardsGroupHandler.setSelectedRadio(currentSelectedSourceId);
        }
    }

    /**
     * Runs from onStart with cached data and again when the network fetch succeeds. The guard
     * skips it before the view exists or while the activity is finishing. Removing all views first
     * keeps repeated calls from duplicating rows. The order matters: rows are added before the
     * selection so the handler knows the tags, and the button comes last so it sits below the
     * cards.
     */
    private void refreshUI()
    {
        if (cardsContainer != null && getActivity() != null && !getActivity().isFinishing())
        {
            cardsContainer.removeAllViews();
            GBCustomerStripeData stripeData = GBAppUser.instance().getCustomer().getStripeData();

            // A missing Stripe data object, a missing list or an empty list all lead to the empty
            // state.
            if (stripeData == null || stripeData.getSources() == null || stripeData.getSources().isEmpty())
            {
                showEmptyView();
            }
            else
            {
                // Falls back to the customer's default source only when no valid selection was
                // passed or restored.
                if (!Utils.isStringValid(currentSelectedSourceId))
                {
                    currentSelectedSourceId = stripeData.getDefaultSource();
                }

                addCardInfosViews(uiParams.radioButtonUIParams);
                refreshSelectedCard();

                addAddCardButton();
                hideEmptyView();
            }
        }
    }

    /**
     * fillViewport stretches the scroll content to the full height so the empty-state layout can
     * fill the screen. The card container is hidden meanwhile.
     */
    private void showEmptyView()
    {
        scrollView.setFillViewport(true);
        emptyContainerView.setVisibility(View.VISIBLE);
        cardsContainer.setVisibility(View.GONE);
    }

    /**
     * recoverBundle runs before super.onCreate so the restored values are in place before
     * generateDefaultUIParams reads mSectionId.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        recoverBundle(savedInstanceState);
        super.onCreate(savedInstanceState);
        generateDefaultUIParams();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(ID, container, false);
        rootView.setBackgroundColor(uiParams.backgroundColor);
        emptyContainerView = rootView.findViewById(R.id.empty_container);

        cardsContainer = (GBLinearLayout) rootView.findViewById(R.id.profile_cards_container);
        cardsContainer.setIsRtl(Settings.getGbsettingsSectionsIsrtl(mSectionId));
        scrollView = (ObservableScrollView) rootView.findViewById(R.id.profile_cards_scrollview);
        scrollView.setClipToPadding(false);
        // Adds the collapsed navbar height to the top padding so the first row starts below the
        // navbar. Because clipToPadding is off, rows can still scroll underneath it.
        scrollView.setPadding(scrollView.getPaddingLeft(), scrollView.getPaddingTop() + NavbarUtils.getCollapsedNavbarHeight(mSectionId), scrollView.getPaddingRight(), scrollView.getPaddingBottom());

        // Scroll-driven navbar behavior is attached only when the host activity has a navbar view.
        if (getActivity() != null && getActivity() instanceof GBNavbarActivity)
        {
            new NavbarScrollHelper.Builder(((GBNavbarActivity) getActivity()).getNavbarView())
                    .setAnimThreshold(0)
                    .setScrollView(scrollView)
                    .build();
        }
        initEmptyViewUI();

        // On success refreshUI rebuilds from the user data the manager has just updated. On
        // failure the error text is shown as a toast, but only while the fragment is still
        // attached.
        GBApiCommerceUserManager.instance().getCardsList(cardsContainer.getContext(), new GBApiUserManager.GBApiUserListener()
        {
            @Override
            public void onRequestFailed(String errorMsg)
            {
                if(getActivity() != null)
                {
                    Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onRequestSuccess()
            {
                refreshUI();
            }
        }, true);

        return rootView;
    }


    /**
     * Re-enables the buttons that addCardClickListener disabled, for example after returning from
     * the add-card screen. emptyContainerView is set in onCreateView, so this expects that method
     * to have run.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        View ctaButton = emptyContainerView.findViewById(R.id.empty_action_button);
        ctaButton.setEnabled(true);
        if (addCardButton != null)
            addCardButton.setEnabled(true);
    }

    /**
     * Rebuilding before super.onStart shows the cached cards straight away, including a card just
     * added on the add-card screen.
     */
    @Override
    public void onStart()
    {
        refreshUI();
        super.onStart();
    }

    /**
     * A null bundle leaves currentSelectedSourceId as it was.
     */
    @Override
    protected void recoverBundle(Bundle savedInstanceState)
    {
        super.recoverBundle(savedInstanceState);
        if (savedInstanceState != null)
        {
            currentSelectedSourceId = savedInstanceState.getString(BUNDLE_CURRENT_SELECTED_SOURCE_ID);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putString(BUNDLE_CURRENT_SELECTED_SOURCE_ID, currentSelectedSourceId);
    }

    //____________________________________________________________________________________________
    //region UI params
    public static class UIParams
    {
        public GBSettingsFont titleFont;
        public GBSettingsFont emptyScreenTextFont;
        /**
         * saveCardButtonSettings, newCardButtonSettings, addCardButtonSettings and
         * noCardButtonSettings are all filled from the same design getter.
         */
        public GBSettingsButton saveCardButtonSettings;
        public GBSettingsButton newCardButtonSettings;
        public GBSettingsButton addCardButtonSettings;
        public GBSettingsButton noCardButtonSettings;

        /**
         * Handed to the add-card screen when either add-card button is tapped.
         */
        public ProfileCustomerAddCardFragment.UIParams formUIParams;
        public ShopRadioView.UIParams radioButtonUIParams;
        public String addCardLabel;
        public int emptyScreenIconColor;
        public int backgroundColor;
    }
    //endregion

}
