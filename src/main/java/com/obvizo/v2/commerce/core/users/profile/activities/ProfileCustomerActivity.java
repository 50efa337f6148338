/*
 * Opens one of the signed-in customer's profile lists inside a navbar screen: orders, infos,
 * addresses, cards or rewards. ProfileScreenType turns link values and URL path segments into a
 * screen type. startActivity checks the login state and then opens either this activity with that
 * type or the login screen. onCreate adds the back button, then initFragment reads the type, picks
 * the fragment and title, and adds the fragment straight into mContent.
 */
package com.obvizo.v2.commerce.core.users.profile.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.commerce.core.users.profile.fragments.ProfileCustomerAddressesFragment;
import com.obvizo.v2.commerce.core.users.profile.fragments.ProfileCustomerCardsFragment;
import com.obvizo.v2.commerce.core.users.profile.fragments.ProfileCustomerDetailBaseFragment;
import com.obvizo.v2.commerce.core.users.profile.fragments.ProfileCustomerInfosFragment;
import com.obvizo.v2.commerce.core.users.profile.fragments.ProfileCustomerOrdersFragment;
import com.obvizo.v2.commerce.core.users.profile.loyalty.list.ProfileRewardsListFragment;
import com.obvizo.v2.core.common.activities.GBNavbarActivity;
import com.obvizo.v2.core.common.navbar.views.CommonNavbarButton;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.common.utils.ui.NavigationAnimationUtils;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.core.data.sharing.FacebookManager;
import com.obvizo.v2.core.data.stats.StatsManager;
import com.obvizo.v2.core.users.activities.GBLoginActivity;
import com.obvizo.v2.core.users.data.GBApiUserManager;

public class ProfileCustomerActivity extends GBNavbarActivity {
	
	/***	ENUM	***/
	
	public enum ProfileScreenType {
		
		ORDERS("GBLinkTypeScreenMyOrders"), 
		INFOS("GBLinkTypeScreenMyInfos"), 
		ADDRESSES("GBLinkTypeScreenMyAddresses"), 
		MYCARDS("GBLinkTypeScreenMyCards"), 
		MYPUSHS("GBLinkTypeScreenMyPush"), 
		MYREWARDS("GBLinkTypeScreenMyRewards"),
		UNKNOWN("UNKNOWN");
		
		/**
		 * The link value that getTypeLink compares against.
		 */
		private String value;
		
		ProfileScreenType(String value) {
			this.value = value;
		}
		
		public String getValue() {
			return value;
		}
		
		/**
		 * Compares the link, ignoring case, against each constant's value in declaration order. A
		 * link that Utils.isStringValid rejects, or one that matches nothing, gives UNKNOWN.
		 * Example: "gblinktypescreenmyrewards" gives MYREWARDS.
		 */
		public static ProfileScreenType getTypeLink(String link){
			
			if (Utils.isStringValid(link)) {
				
				if (ORDERS.getValue().equalsIgnoreCase(link)) {

					return ORDERS;
				}
				
				if (INFOS.getValue().equalsIgnoreCase(link)) {

					return INFOS;
				}
				
				if (ADDRESSES.getValue().equalsIgnoreCase(link)) {

					return ADDRESSES;
				}
				
				if (MYCARDS.getValue().equalsIgnoreCase(link)) {

					return MYCARDS;
				}
				
				if (MYPUSHS.getValue().equalsIgnoreCase(link)) {

					return MYPUSHS;
				}
				
				if (MYREWARDS.getValue().equalsIgnoreCase(link)) {

					return MYREWARDS;
				}
			}
			
			return UNKNOWN;
		}
		
		/**
		 * A switch on a String uses equals, so unlike getTypeLink this match is case-sensitive:
		 * "cards" gives MYCARDS but "Cards" gives UNKNOWN.
		 */
		public static ProfileScreenType getTypeLinkFromUrl(String urlPath) {

			if (Utils.isStringValid(urlPath)) {
				
				switch (urlPath) {
					case "orders":
						
						return ORDERS;
					
					case "infos":
						
						return INFOS;
						
					case "addresses":
						
						return ADDRESSES;
						
					case "cards":
						
						return MYCARDS;
						
					case "push":
						
						return MYPUSHS;
						
					case "rewards":
						
						return MYREWARDS;
				}
			}
			
			return ProfileScreenType.UNKNOWN;
		}
	}
		
	/***	CONSTANTS	***/
	
	private static final String TAG = "ProfileCustomerActivity";
		
	/***	PRIVATE FCT	***/
	
	private void initFragment() {
		
		ProfileCustomerDetailBaseFragment fragment = null;
        
        String title = null;
        
		try {
			
			// A missing extra makes the switch throw NullPointerException, and an extra of another
			// type throws ClassCastException. Both end in the log and toast below with fragment
			// still null.
			ProfileScreenType mScreenType = (ProfileScreenType) getIntent().getSerializableExtra("screen_extra");
			
			switch(mScreenType){
			
				case ORDERS:
					fragment = ProfileCustomerOrdersFragment.newInstance(mSectionId);
					title = Languages.getProfileMyOrders();
					break;
						
				case INFOS:
					fragment = ProfileCustomerInfosFragment.newInstance(mSectionId);
					title = Languages.getProfileMyInfo();
					break;
					
				case ADDRESSES:
					fragment = ProfileCustomerAddressesFragment.newInstance(mSectionId);
					title = Languages.getProfileMyAddresses();
					break;
					
				case MYCARDS:
					fragment = ProfileCustomerCardsFragment.newInstance(mSectionId);
					title = Languages.getProfileMyCards();
					break;
					
				case MYREWARDS:
					fragment = ProfileRewardsListFragment.Companion.newInstance(mSectionId);
					title = Languages.getCommerceProfileLoyaltyMyRewards();
					break;
				
				// UNKNOWN and MYPUSHS both land here and leave fragment null, so the screen closes
				// with no toast.
				default:					
				case MYPUSHS:
					break;
			}

		} catch (Exception e) {
			GBLog.e(TAG, "impossible to get ProfileScreenType", e);
			Toast.makeText(GBApplication.getAppContext(), Languages.getSomethingWrongHappened(), Toast.LENGTH_SHORT).show();
		}
		
		if (fragment == null){
			// No fragment to show
			finish();
			return;
		}
		
		mNavBar.setTitle(title, false);
		// The fragment goes straight into mContent, as no layout is inflated. The empty check
		// stops a fragment restored after a configuration change from being added twice.
		if (getSupportFragmentManager().findFragmentById(mContent.getId()) == null) {
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.add(mContent.getId(), fragment);
			transaction.commit();
		}
	}
	
	private void initNavbar() {
        CommonNavbarButton leftNavbarButton = CommonNavbarButton.createBackButton(this, mSectionId);
        mNavBar.addLeftButton(leftNavbarButton, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses onBackPressed rather than finish, so the navbar button acts like the system
                // back key.
                onBackPressed();
            }
        });
        
        mNavBar.removeClickOnNavbarLogo();
	}
	
	/***	PUBLIC FCT	***/
	
	public static void startActivity(Context context, ProfileScreenType screenExtra, String sectionId) {
		
		startActivity(context, screenExtra, sectionId, false);
	}
	
    public static void startActivity(Context context, ProfileScreenType screenExtra, String sectionId, boolean isExternalDeepLink) {
    	
		// Login is checked before the launch. A signed-out user gets the login screen instead, and
		// the requested type and section id are not passed on to it.
		if (GBApiUserManager.instance().isLoggedIn()) {
	        Intent intent = new Intent(context, ProfileCustomerActivity.class);
			intent.putExtra("screen_extra", screenExtra);
			intent.putExtra("sectionId", sectionId);
			intent.putExtra("isExternalDeepLink", isExternalDeepLink);
			context.startActivity(intent);

            // A plain Context such as the application context cannot take a transition override,
            // so the forward animation is set only for an Activity.
            if (context instanceof Activity) {
                NavigationAnimationUtils.overrideForwardAnimation((Activity) context, NavigationAnimationUtils.NavigationAnimationType.LATERAL);
            }
		} else {
			GBLoginActivity.startActivity(context, 1000);
		}
    }
    
    @Override
    public void finish() {
        super.finish();
        // The back animation is set after super.finish so that it applies to this screen's closing
        // transition.
        NavigationAnimationUtils.overrideBackAnimation(this, NavigationAnimationUtils.NavigationAnimationType.LATERAL);
    }
	
    /***	OVERRIDE	***/
    
    @Override
    public boolean isNavbarCollapsed() {
        return true;
    }

    @Override
    public void onCreate(Bundle pSavedInstanceState) {
        super.onCreate(pSavedInstanceState);
        
        initNavbar();
        initFragment();
    }
	
	@Override
    public void onResume() {
        super.onResume();
        StatsManager.getInstance().trackPageViewForSectionId(mSectionId);
        FacebookManager.getInstance().activateInstallTracker(this);
    }

    @Override
    public void onStart() {
        super.onStart();

        GBApplication.incrementCounter();

        if (!StatsManager.getInstance().getIfStatManagerIsTracking()) {
            StatsManager.getInstance().startTracking();
        }
        StatsManager.getInstance().startTrackingExternStats(this);
    }

    @Override
    public void onStop() {
        GBApplication.decrementCounter();
        // Tracking stops only when the shared counter reads zero after this decrement. The next
        // screen's onStart runs before this onStop, so moving between screens keeps tracking on.
        if (GBApplication.getCounterStateForBackground() == 0) {
            StatsManager.getInstance().stopTracking();
        }

        StatsManager.getInstance().stopTrackingExternStats(this);
        
        super.onStop();
    }
}
