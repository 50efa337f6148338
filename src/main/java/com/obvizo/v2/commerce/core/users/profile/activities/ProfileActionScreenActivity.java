/*
 * Hosts one profile form inside a navbar screen: a new address, a new card or a password change,
 * chosen by the ProfileActionScreenType in the intent. The static starters put the type, the
 * section id and, in two of them, a ui_params object into the intent, then play a lateral forward
 * animation. onCreate inflates the layout into mContent and reads the section id before it calls
 * initFragment, which needs that layout for R.id.fragment_container. onStart and onStop keep
 * GBApplication's counter and StatsManager tracking in step.
 */
package com.obvizo.v2.commerce.core.users.profile.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.R;
import com.obvizo.v2.commerce.core.users.profile.fragments.ProfileCustomerAddAddressFragment;
import com.obvizo.v2.commerce.core.users.profile.fragments.ProfileCustomerAddCardFragment;
import com.obvizo.v2.commerce.core.users.profile.fragments.ProfileCustomerChangePasswordFragment;
import com.obvizo.v2.core.common.activities.GBNavbarActivity;
import com.obvizo.v2.core.common.navbar.views.CommonNavbarButton;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.common.utils.ui.NavigationAnimationUtils;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.core.data.sharing.FacebookManager;
import com.obvizo.v2.core.data.stats.StatsManager;

public class ProfileActionScreenActivity extends GBNavbarActivity {
	
	/***	ENUM	***/
	
	public enum ProfileActionScreenType {
		ADD_ADDRESS,
		ADD_CARD,
		CHANGE_PASSWORD
	}
		
	/***	CONSTANTS	***/
	
	private static final String 	TAG = "ProfileActionScreenActivity";
	/**
	 * The layout inflated into mContent in onCreate; it must contain R.id.fragment_container.
	 */
	private static final int 		ID = R.layout.profile_action_screen_activity;
		
	/***	PRIVATE VARS	***/
	
	private String 	mSectionId;
	
	/***	PRIVATE FCT	***/
	
	private void initFragment() {
        CommonNavbarButton leftNavbarButton = CommonNavbarButton.createBackButton(this, mSectionId);
        // The back button calls finish, so it goes through this class's finish override with its
        // keyboard hiding and back animation.
        mNavBar.addLeftButton(leftNavbarButton, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	finish();
            }
        });
        
        Fragment fragment = null;
        
		try {
			
			// A missing extra gives null, and the switch below then throws NullPointerException;
			// an extra of another type throws ClassCastException here. Both are caught below,
			// which logs, shows a toast and leaves fragment null.
			ProfileActionScreenType mScreenType = (ProfileActionScreenType) getIntent().getSerializableExtra("screen_extra");
			
			switch (mScreenType) {
			
				case ADD_ADDRESS:
					fragment = ProfileCustomerAddAddressFragment.newInstance(mSectionId);
					mNavBar.setTitle(Languages.getProfileNewAddress(), true);
					break;
				
				case CHANGE_PASSWORD:
					fragment = ProfileCustomerChangePasswordFragment.newInstance(mSectionId);
					mNavBar.setTitle(Languages.getModify(), true);
					break;
					
				case ADD_CARD:
					fragment = ProfileCustomerAddCardFragment.newInstance(mSectionId); 
					mNavBar.setTitle(Languages.getProfileNewCard(), true);
					break;
					
				// Each of the three constants is handled above, so any other outcome leaves
				// fragment null and the screen closes.
				default:
					break;
			}

		} catch (Exception e) {
			GBLog.e(TAG, "impossible to get ProfileActionScreenType", e);
			Toast.makeText(GBApplication.getAppContext(), Languages.getSomethingWrongHappened(), Toast.LENGTH_SHORT).show();
		}
		
		// Closing here covers both the caught failure and an unhandled type, so the screen never
		// stays open with no form.
		if (fragment == null){
			finish();
			return;
		}
		
		// Replaces the fragment's arguments with every intent extra. This is how screen_extra,
		// sectionId and, when sent, ui_params reach the fragment.
		fragment.setArguments(getIntent().getExtras());
		// After a configuration change the fragment manager puts the earlier fragment back into
		// the container. Adding only when the container is empty stops a second copy from stacking
		// on it.
		if (getSupportFragmentManager().findFragmentById(R.id.fragment_container) == null) {
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.add(findViewById(R.id.fragment_container).getId(), fragment);
			transaction.commit();
		}
	}
	
	/***	PUBLIC FCT	***/
		
	public static void startActivity(Activity context, ProfileActionScreenType screenExtra, String sectionId) {
		Intent intent = new Intent(context, ProfileActionScreenActivity.class);
		intent.putExtra("screen_extra", screenExtra);
		intent.putExtra("sectionId", sectionId);
		context.startActivity(intent);
		NavigationAnimationUtils.overrideForwardAnimation(context, NavigationAnimationUtils.NavigationAnimationType.LATERAL);
	}
	
	/**
	 * Used for the card form: ui_params holds the card fragment's UIParams, which reach the
	 * fragment through the copied extras.
	 */
	public static void startActivity(Activity context, ProfileActionScreenType screenExtra, String sectionId, ProfileCustomerAddCardFragment.UIParams uiParams) {
		Intent intent = new Intent(context, ProfileActionScreenActivity.class);
		intent.putExtra("screen_extra", screenExtra);
		intent.putExtra("sectionId", sectionId);
		intent.putExtra("ui_params", uiParams);
		context.startActivity(intent);
		NavigationAnimationUtils.overrideForwardAnimation(context, NavigationAnimationUtils.NavigationAnimationType.LATERAL);
	}
	
	/**
	 * The screen type is fixed to ADD_ADDRESS here, so the address UIParams always go with the
	 * address form.
	 */
	public static void startActivityAddAddress(Activity context, String sectionId, ProfileCustomerAddAddressFragment.UIParams uiParams) {
		Intent intent = new Intent(context, ProfileActionScreenActivity.class);
		intent.putExtra("screen_extra", ProfileActionScreenType.ADD_ADDRESS);
		intent.putExtra("sectionId", sectionId);
		intent.putExtra("ui_params", uiParams);
		context.startActivity(intent);
		NavigationAnimationUtils.overrideForwardAnimation(context, NavigationAnimationUtils.NavigationAnimationType.LATERAL);
	}
	
    @Override
    public void finish() {
        // The keyboard is hidden and the back animation set after super.finish, because a
        // transition override has to follow finish to apply to the closing screen.
        super.finish();
        UiUtils.hideSoftKeyboard(this);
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
        
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        layoutInflater.inflate(ID, mContent, true);

        mSectionId = getIntent().getStringExtra("sectionId");
        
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

        // Paired with decrementCounter in onStop; onStop reads this counter to decide whether to
        // stop tracking.
        GBApplication.incrementCounter();

        if (!StatsManager.getInstance().getIfStatManagerIsTracking()) {
            StatsManager.getInstance().startTracking();
        }
        StatsManager.getInstance().startTrackingExternStats(this);
    }

    @Override
    public void onStop() {
        GBApplication.decrementCounter();
        // Tracking stops only when the counter reads zero after this decrement. The next screen's
        // onStart runs before this onStop, so moving between screens keeps tracking on.
        if (GBApplication.getCounterStateForBackground() == 0) {
            StatsManager.getInstance().stopTracking();
        }

        StatsManager.getInstance().stopTrackingExternStats(this);
        
        super.onStop();
    }    	
}
