package com.obvizo.v2.core.common.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fasterxml.jackson.databind.JsonNode;
import com.obvizo.recyclerindicator.GBBaseAdapterConfigs;
import com.obvizo.recyclerindicator.GBRecyclerView;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.InsetsManager;
import com.obvizo.v2.R;
import com.obvizo.v2.core.common.fragments.SimpleNavbarFragment;
import com.obvizo.v2.core.common.navbar.NavbarSettings;
import com.obvizo.v2.core.common.navbar.views.CommonNavbar;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.data.links.GBLinkContextBundle;
import com.obvizo.v2.core.data.links.GBLinksManager;
import com.obvizo.v2.core.roots.BrowsingUtils;
import com.obvizo.v2.core.roots.activities.AbsRootBrowsingActivity;
import com.obvizo.v2.core.users.data.GBApiUserManager;
import com.obvizo.v2.core.widgets.GBWidgetBannerIndicator;
import com.obvizo.v2.core.widgets.GBWidgetBannerItem;
import com.obvizo.v2.core.widgets.GBWidgetHeaderIndicator;
import com.obvizo.v2.core.widgets.GBWidgetItem;
import com.obvizo.v2.core.widgets.WidgetBaseIndicator;
import com.obvizo.v2.core.widgets.WidgetLoader;
import com.obvizo.v2.core.widgets.WidgetsRecyclerAdapter;
import com.obvizo.v2.data.DesignSettings;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.modules.IWidgetsFactoryModule;
import com.obvizo.v2.modules.commerce.GBCommerceModuleManager;
import com.obvizo.v2.modules.commerce.interfaces.ICommerceBagModule;
import com.obvizo.v2.modules.commerce.interfaces.ICommerceModuleInterface;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The launcher and the screen of every section opened by its id ("sectionId" extra; the app's
 * first section by default). A module section shows the fragment the commerce module builds for
 * it (the login screen for a profile section while logged out); a widgets section shows its
 * widgets ("widgets": [ids] of the section) in a list, under a navbar with the section title.
 * Under the section, the root menu's tab bar: an entry per root section ("gbsettings.root"), the
 * bag's with the count of the bag.
 */
public class HomeRootActivity extends AbsRootBrowsingActivity implements WidgetLoader.WidgetLoaderListener {

    private static final String TAG = HomeRootActivity.class.getSimpleName();
    private static final String EXTRA_SECTION_ID = "sectionId";

    private String mSectionId;
    private ViewGroup mContainer;
    private ViewGroup mTabBar;
    /** Whether the user was logged in when the section was shown. */
    private boolean mShownLoggedIn;

    /** Loaders of the widgets section shown, in display order. */
    private final Map<String, WidgetLoader> mWidgetLoaders = new LinkedHashMap<>();
    private WidgetsRecyclerAdapter mWidgetsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_root_activity);
        mContainer = findViewById(R.id.home_root_activity_container);
        InsetsManager.INSTANCE.attach(this);
        mTabBar = findViewById(R.id.home_root_activity_tabbar);
        buildTabBar();

        String sectionId = savedInstanceState != null ? savedInstanceState.getString(EXTRA_SECTION_ID) : null;
        if (sectionId == null) {
            sectionId = getIntent().getStringExtra(EXTRA_SECTION_ID);
        }
        // A re-created activity gets its fragment back from the fragment manager.
        if (savedInstanceState == null || isWidgetsSection(sectionId)) {
            openSection(sectionId);
        } else {
            mSectionId = sectionId;
            mShownLoggedIn = savedInstanceState.getBoolean("shownLoggedIn", GBApiUserManager.instance().isLoggedIn());
            markTabBarEntry();
        }
        // A login or logout made on another screen (an account deleted, say) shows once back here.
        GBApiUserManager.instance().getUserEventLiveData().observe(this, event -> {
            if (GBApiUserManager.instance().isLoggedIn() != mShownLoggedIn) {
                refreshLoginState();
            }
        });
        if (savedInstanceState == null) {
            openLink(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        openSection(intent.getStringExtra(EXTRA_SECTION_ID));
        openLink(intent);
    }

    /** A link from another app (a VIEW intent) opens what it names, over the section. */
    private void openLink(Intent intent) {
        if (Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getData() != null) {
            String url = intent.getData().toString();
            GBLinksManager.instance().processInternalLink(url, GBLinkContextBundle.createExternalContext(this, url));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(EXTRA_SECTION_ID, mSectionId);
        outState.putBoolean("shownLoggedIn", mShownLoggedIn);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ICommerceModuleInterface bridge = getCommerceBridge();
        if (bridge != null) {
            bridge.initBagReminder(this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        GBApplication.incrementCounter();
    }

    @Override
    protected void onStop() {
        GBApplication.decrementCounter();
        super.onStop();
    }

    /** Shows the section (the first one when sectionId is null or unknown). */
    @Override
    public void openSection(String sectionId) {
        if (sectionId == null || Settings.getGbsettingsSections(sectionId) == null) {
            sectionId = BrowsingUtils.getFirstSectionId();
        }
        mSectionId = sectionId;
        mShownLoggedIn = GBApiUserManager.instance().isLoggedIn();
        markTabBarEntry();
        clearSection();
        if (sectionId == null) {
            return;
        }
        if (isWidgetsSection(sectionId)) {
            showWidgets(sectionId);
        } else {
            showFragment(sectionId);
        }
        // The link that opened this screen is for its first section only (a bag's order is recovered once).
        getIntent().removeExtra(GBLinksManager.EXTRA_LINK_SCHEME);
    }

    /** A login or a logout changes what a profile section shows. */
    @Override
    public void refreshLoginState() {
        openSection(mSectionId);
    }

    //region Root menu

    /** An entry per root section, titled by the section; a tap shows it. The bag's follows the bag. */
    private void buildTabBar() {
        JsonNode rootIds = Settings.getObject(Settings.getGbsettings(), "root");
        if (rootIds == null) {
            return;
        }
        for (JsonNode rootId : rootIds) {
            final String sectionId = rootId.asText();
            TextView entry = new TextView(this);
            entry.setTag(sectionId);
            entry.setGravity(Gravity.CENTER);
            entry.setMaxLines(1);
            entry.setAutoSizeTextTypeUniformWithConfiguration(8, 12, 1, TypedValue.COMPLEX_UNIT_SP);
            entry.setTextColor(getResources().getColorStateList(R.color.browsing_tabbar_text, getTheme()));
            entry.setText(Settings.getGbsettingsSectionsTitle(sectionId));
            entry.setOnClickListener(v -> openSection(sectionId));
            mTabBar.addView(entry, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
            ICommerceModuleInterface bridge = getCommerceBridge();
            if (bridge != null && Settings.getGbsettingsSectionsType(sectionId) == SettingsConstants.ModuleType.COMMERCE_BAG) {
                ICommerceBagModule bag = bridge.getBagModule();
                bag.getLiveBagListVariants().observe(this, variants -> {
                    // The count reads the bag's current list: none before it is loaded.
                    int count = bag.getLiveBagListVariants().getValue() != null ? bag.getBagVariantsCount() : 0;
                    entry.setText(Settings.getGbsettingsSectionsTitle(sectionId) + (count > 0 ? " (" + count + ")" : ""));
                });
            }
        }
    }

    /** Marks the entry of the shown section. */
    private void markTabBarEntry() {
        for (int i = 0; i < mTabBar.getChildCount(); i++) {
            View entry = mTabBar.getChildAt(i);
            entry.setSelected(entry.getTag().equals(mSectionId));
        }
    }

    //endregion

    private static boolean isWidgetsSection(String sectionId) {
        return sectionId != null && Settings.getGbsettingsSectionsType(sectionId) == SettingsConstants.ModuleType.WIDGETS;
    }

    private static ICommerceModuleInterface getCommerceBridge() {
        if (GBCommerceModuleManager.getInstance().isModuleActivated()) {
            return (ICommerceModuleInterface) GBCommerceModuleManager.getInstance().getBridgeImplementation();
        }
        return null;
    }

    private void clearSection() {
        mWidgetLoaders.clear();
        mWidgetsAdapter = null;
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.home_root_activity_container);
        if (current != null) {
            getSupportFragmentManager().beginTransaction().remove(current).commitNow();
        }
        mContainer.removeAllViews();
    }

    //region Module section

    private void showFragment(String sectionId) {
        ICommerceModuleInterface bridge = getCommerceBridge();
        if (bridge == null) {
            return;
        }
        SettingsConstants.ModuleType type = Settings.getGbsettingsSectionsType(sectionId);
        SimpleNavbarFragment fragment;
        if (type == SettingsConstants.ModuleType.PROFILE_COMMERCE && GBApiUserManager.isCommerceAPI()
                && (GBApiUserManager.instance() == null || !GBApiUserManager.instance().isLoggedIn())) {
            // Once logged in, the user-event observer (onCreate) shows the section again.
            fragment = bridge.getCommerceUserLoginV2().createLoginFragment(sectionId, null, true);
        } else {
            SettingsConstants.TemplateType template = DesignSettings.getGbsettingsSectionsDesignTemplate(sectionId, DesignSettings.DesignType.NONE);
            fragment = bridge.getFragmentFactory().buildFragment(type, sectionId, template, 0);
        }
        if (fragment == null) {
            GBLog.w(TAG, "No screen for section " + sectionId + " of type " + type);
            return;
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.home_root_activity_container, fragment).commitNow();
    }

    //endregion

    //region Widgets section

    private void showWidgets(String sectionId) {
        View widgetsView = LayoutInflater.from(this).inflate(R.layout.home_root_widgets, mContainer, true);

        CommonNavbar navbar = new CommonNavbar(this);
        ViewGroup navbarContainer = widgetsView.findViewById(R.id.home_root_widgets_navbar_container);
        navbarContainer.addView(navbar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        navbar.setTitle(Settings.getGbsettingsSectionsTitle(sectionId),
                NavbarSettings.getGbsettingsSectionsNavbarHorizontalalign(sectionId) == SettingsConstants.HorizontalAlign.CENTER);

        final GBRecyclerView list = widgetsView.findViewById(R.id.home_root_widgets_list);
        // Unless the navbar is transparent over the first widget, the list starts under it.
        if (NavbarSettings.getGbsettingsSectionsNavbarEffect(sectionId) != 1) {
            list.setPadding(list.getPaddingLeft(), navbar.getNavBarHeight(), list.getPaddingRight(), list.getPaddingBottom());
        }
        mWidgetsAdapter = new WidgetsRecyclerAdapter(this, new GBBaseAdapterConfigs.Builder().build(), sectionId);
        list.setGBAdapter(mWidgetsAdapter);

        ICommerceModuleInterface bridge = getCommerceBridge();
        if (bridge == null) {
            return;
        }
        IWidgetsFactoryModule factory = bridge.getWidgetsFactoryModule();
        for (String widgetId : getSectionWidgetIds(sectionId)) {
            WidgetLoader loader = factory.createWidgetLoader(this, widgetId, this);
            if (loader != null) {
                loader.setParentSection(sectionId, mWidgetLoaders.isEmpty());
                mWidgetLoaders.put(widgetId, loader);
            } else {
                GBLog.w(TAG, "No loader for widget " + widgetId);
            }
        }
        loadWidgets(sectionId, false);
    }

    /**
     * Standalone widgets build their items themselves; the module loads the content of the others
     * in one request (from its cache unless forced).
     */
    private void loadWidgets(String sectionId, boolean force) {
        ICommerceModuleInterface bridge = getCommerceBridge();
        if (bridge == null) {
            return;
        }
        for (WidgetLoader loader : mWidgetLoaders.values()) {
            if (loader.isStandalone()) {
                loader.buildGBWidgetItems();
            }
        }
        bridge.getWidgetsFactoryModule().startLoadWidgets(sectionId, force, !force, new LinkedHashMap<>(mWidgetLoaders));
    }

    /** The widget ids of the section ("widgets" array), in order. */
    private static List<String> getSectionWidgetIds(String sectionId) {
        List<String> ids = new ArrayList<>();
        JsonNode widgets = Settings.getObject(Settings.getGbsettingsSections(sectionId), "widgets");
        if (widgets != null && widgets.isArray()) {
            for (JsonNode id : widgets) {
                ids.add(id.asText());
            }
        }
        return ids;
    }

    /** Shows the items of every widget, in the widgets' order. */
    @Override
    public void onWidgetItemsRefreshed(WidgetLoader loader) {
        if (mWidgetsAdapter == null || !mWidgetLoaders.containsValue(loader)) {
            return;
        }
        ICommerceModuleInterface bridge = getCommerceBridge();
        IWidgetsFactoryModule factory = bridge != null ? bridge.getWidgetsFactoryModule() : null;
        List<WidgetBaseIndicator> indicators = new ArrayList<>();
        for (WidgetLoader widgetLoader : mWidgetLoaders.values()) {
            for (GBWidgetItem item : widgetLoader.getWidgetItems()) {
                WidgetBaseIndicator indicator;
                if (item instanceof GBWidgetBannerItem) {
                    indicator = new GBWidgetBannerIndicator((GBWidgetBannerItem) item, factory);
                } else if (item.getWidgetItemType() == GBWidgetItem.TYPE_HEADER) {
                    indicator = new GBWidgetHeaderIndicator(item);
                } else {
                    indicator = factory != null ? factory.getWidgetIndicator(item) : null;
                }
                if (indicator != null) {
                    indicators.add(indicator);
                }
            }
        }
        mWidgetsAdapter.addListData(indicators, true);
    }

    //endregion
}
