/*
 * Shows a paged list of push notifications for a section inside a navbar screen, with a custom
 * back button. The fragment is both the DataManager push listener and the swipe-refresh callback.
 * onCreateView starts the first fetch, onLoadMore fetches the stored page, and onRefresh fetches
 * page 1. pushsRetrieved decides whether to replace or append by checking which indicator is
 * active, then stores the next page. mPushsList and mPage are shared by these callbacks and the
 * item click handler.
 */
package com.obvizo.v2.commerce.core.users.profile.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.R;
import com.obvizo.v2.commerce.core.users.profile.adapters.ProfileCustomerPushsListAdapter;
import com.obvizo.v2.core.common.fragments.SimpleNavbarFragment;
import com.obvizo.v2.core.common.navbar.NavbarSettings;
import com.obvizo.v2.core.common.navbar.views.CommonNavbarButton;
import com.obvizo.v2.core.common.utils.IntentUtils;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.common.views.swiperefresh.SwipeRefreshLayout;
import com.obvizo.v2.core.data.content.DataManager;
import com.obvizo.v2.core.data.content.IDataManager;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.core.data.links.GBLinkContextBundle;
import com.obvizo.v2.core.data.links.GBLinksManager;
import com.obvizo.v2.core.data.models.GBPush;
import com.obvizo.v2.core.data.stats.StatsManager;
import com.obvizo.v2.data.DesignSettings;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ProfileCustomerPushFragment extends SimpleNavbarFragment
		implements IDataManager.PushsListener, SwipeRefreshLayout.Callbacks {
    private static final String TAG = ProfileListCustomerFragment.class.getSimpleName();

    private ProfileCustomerPushsListAdapter mAdapter;
    private ListView mPushsListView;
    private SwipeRefreshLayout mSwipeLayout;
    /**
     * Holds the page to request next. It starts at 1 and is replaced by container.nextPage after
     * each result, and -1 turns load-more off.
     */
    private int mPage = 1;

    /**
     * This raw list holds the loaded pushes. The click handler casts its entries to GBPush by
     * position.
     */
    private ArrayList mPushsList = new ArrayList();

    public ArrayList getmListItems() {
        return mPushsList;
    }

    /**
     * Requests the stored mPage and passes the load-more and indicator flags through to
     * DataManager.
     */
    private void loadPushs(boolean isLoadMore, boolean withIndicator) {
        DataManager.instance().getCommercePushs(this, mSectionId, mPage, isLoadMore, withIndicator, true, true);
    }

    public static Fragment newInstance(String id) {
        Fragment frag = new ProfileCustomerPushFragment();
        Bundle bundle = new Bundle();
        bundle.putString("sectionId", id);
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    protected boolean isNavbarCollapsed() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reads the id stored by newInstance, so getArguments is set when the fragment is built
        // that way.
        mSectionId = getArguments().getString("sectionId");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // The list layout is attached into the base class's content view, not returned on its own.
        inflater.inflate(R.layout.common_listview_fragment, getContentView(), true);

        // The default buttons are hidden. The custom back button finishes the activity with the
        // lateral back animation.
        showBackButton(false);
        showMenuButton(false);
        showHomeButton(false);

        mNavbar.addLeftButton(CommonNavbarButton.createBackButton(getActivity(), mSectionId), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getActivity().overridePendingTransition(R.anim.activity_back_enter_lateral_animation, R.anim.activity_back_exit_lateral_animation);
                getActivity().finish();
            }
        });

        mNavbar.setTitle(Languages.getPushNotifications(), true);
        mNavbar.removeRightButtons();

        mSwipeLayout = view.findViewById(R.id.swipe_layout);
        mSwipeLayout.initUI("", SettingsConstants.CategoryTemplate.NONE, NavbarSettings.getGbsettingsNavbarPulltorefresh(), Settings.getGbsettingsLoadmoreTextcolor());
        mSwipeLayout.setCallbacks(this);

        mPushsListView = (ListView) view.findViewById(R.id.list);
        UiUtils.reinitListView(mPushsListView);

        mPushsListView.setBackgroundColor(UiUtils.addOpacity(DesignSettings.getGbsettingsSectionsDesignPushListbackgroundcolor(mSectionId, DesignSettings.DesignType.COMMERCE_PROFILE),
                DesignSettings.getGbsettingsSectionsDesignPushListbackgroundopacity(mSectionId,DesignSettings.DesignType.COMMERCE_PROFILE)));

        // The top padding equals the navbar height so the first row starts below the navbar.
        mPushsListView.setPadding(0, mNavbar.getNavBarHeight(), 0, 0);

        mPushsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes mPushsList directly.
                GBPush push = (GBPush) mPushsList.get(position);
                String pushSectionId = push.getSectionId();
                String pushModuleId = push.getItemId();
                String url = push.getUrl();

                // A push targeting a section is opened through a deep link
                if (Utils.isStringValid(pushSectionId)) {
                    url = CommonConstants.DEEP_LINKING_CUSTOM_SCHEME + "section=" + pushSectionId;
                    if (Utils.isStringValid(pushModuleId))
                        url += "&item=" + pushModuleId;
                }

                if (Utils.isStringValid(url)) {
                    // The url is tried as an internal link first. Only when that is not handled
                    // does it open in the internal browser.
                    if (!GBLinksManager.instance().processInternalLink(url, GBLinkContextBundle.createWebviewContext(getActivity(), url, mSectionId))) {
                        IntentUtils.openInternalBrowser(null, url, new WeakReference<>(getActivity()));
                    }
                }
            }
        });

        mAdapter = new ProfileCustomerPushsListAdapter(this, mSectionId);
        mPushsListView.setAdapter(mAdapter);
        attachNavbarToScroll(mPushsListView);

        // The first load shows the indicator and is not a load-more, so its result clears the list
        // before adding.
        loadPushs(false, true);

        return view;
    }

    @Override
    public void onLoadMore() {
        // Asks for mPage without an indicator, and the result is appended.
        loadPushs(true, false);
    }

    @Override
    public void onRefresh() {
        // Each refresh is logged as a stats event labelled with the section title.
        StatsManager.getInstance().trackEvent("section", "Refreshed", Settings.getGbsettingsSectionsTitle(mSectionId));
        // The refresh fetches the first page again, while the stored page is kept until a result arrives.
        DataManager.instance().getCommercePushs(this, mSectionId, 1, false, false, true, true);

    }

    /*
     * Listener for pushs fetching.
     */

    @Override
    public void pushsNotRetrieved() {
        // The refresh spinner is checked first, so only one indicator is stopped per failure.
        if (mSwipeLayout.isRefreshing())
            mSwipeLayout.setRefreshing(false);
        else if (mSwipeLayout.isLoadingMore())
            mSwipeLayout.setLoadingMore(false);
    }

    @Override
    public void pushsRetrieved(IDataManager.PushsContainer container) {

        // A refresh result replaces the list and a load-more result appends. Any other result
        // clears the list unless the container is marked as a load-more.
        if (mSwipeLayout.isRefreshing()) {
            mSwipeLayout.setRefreshing(false);
            getmListItems().clear();
        } else if (mSwipeLayout.isLoadingMore()) {
            mSwipeLayout.setLoadingMore(false);
        } else if (!container.isLoadMore) {
            getmListItems().clear();
        }

        // For example, page 1 returning nextPage 2 keeps load-more enabled, and a later nextPage
        // of -1 disables it.
        mPage = container.nextPage;
        mSwipeLayout.setLoadMoreEnabled(mPage != -1);

        getmListItems().addAll(container.pushs);

        ((BaseAdapter) mPushsListView.getAdapter()).notifyDataSetChanged();

        // Descendant focusability is reset only after results that are not load-mores.
        if (!container.isLoadMore) {
            mPushsListView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        }
    }
}
