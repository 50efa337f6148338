/*
 * Shows a customer's push notification subscriptions as a list of switch rows and sends the chosen
 * on and off states to a push API. When the view is created, it builds the navbar and styles the
 * hint and list. If a network is connected or connecting, it then asks DataManager to load the
 * settings with this fragment as callback. onSettingsLoaded turns the map of section keys to
 * setting lists into rows, adds them to mSettingsList and mSettingsCells, and enables Save. Save
 * walks the list's children, splits their push ids into checked and unchecked, and hands both
 * lists to PushSettingsTask, which reports only failures back through onError.
 */
package com.obvizo.v2.commerce.core.users.profile.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.collection.ArrayMap;
import androidx.fragment.app.Fragment;

import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.commerce.R;
import com.obvizo.v2.core.common.fragments.SimpleNavbarFragment;
import com.obvizo.v2.core.common.navbar.NavbarSettings;
import com.obvizo.v2.core.common.navbar.views.CommonNavbarButton;
import com.obvizo.v2.core.common.utils.network.GBNetworkManager;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.data.content.DataManager;
import com.obvizo.v2.core.data.content.IDataManager;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.core.data.models.GBPushSetting;
import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.core.geopush.PushAPIUtils;
import com.obvizo.v2.core.users.data.GBAppUser;
import com.obvizo.v2.core.users.v1.profile.utils.GBProfileUtils;
import com.obvizo.v2.core.users.v1.profile.views.GBProfilePushSwitch;
import com.obvizo.v2.data.DesignSettings;
import com.obvizo.v2.data.Settings;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class ProfileCustomerPushSettingsFragment extends SimpleNavbarFragment implements IDataManager.PushSettingsCallback, CompoundButton.OnCheckedChangeListener, View.OnClickListener {

	/**
	 * Maps each section key to the rows built for it, in creation order; nothing in this class
	 * removes entries, so a second onSettingsLoaded call would append to the existing lists.
	 */
	private Map mSettingsCells = new ArrayMap();

	private LinearLayout 				mSettingsList;
	private ProgressBar 				mLoader;

	private CommonNavbarButton mSaveButton;

	private GBSettingsFont mSwitchTitleFont;
	private GBSettingsFont mSwitchFont;	
	
	/**
	 * onCreate reads the section id back from the "sectionId" argument and needs these arguments
	 * to be set, so the fragment should be created through this method.
	 */
	public static Fragment newInstance(String sectionId) {
		
        Fragment fragment = new ProfileCustomerPushSettingsFragment();
        Bundle args = new Bundle();
        args.putString("sectionId", sectionId);
        fragment.setArguments(args);
        return fragment;
    }	
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSectionId = getArguments().getString("sectionId");
    }	
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View wMainView = super.onCreateView(inflater, container, savedInstanceState);
		inflater.inflate(R.layout.shop_profile_push_settings_fragment, getContentView(), true);
		
		showBackButton(false);
		showMenuButton(false);
		showHomeButton(false);
		
		//Navbar left button: Back
		mNavbar.addLeftButton(CommonNavbarButton.createBackButton(getActivity(), mSectionId), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});
		
		//Navbar title
		mNavbar.setTitle(Languages.getSettings(), true);
		
		//Navbar right button: Save
		mSaveButton = new CommonNavbarButton(getActivity());
		mSaveButton.initUI(Languages.getSave(), NavbarSettings.getGbsettingsSectionsNavbarButtoniconcolor(mSectionId), null);
		// Save stays disabled until onSettingsLoaded has built rows, so an offline start, a failed
		// load or an empty load leaves nothing to submit.
		mSaveButton.setEnabled(false);
		// Clears any right buttons already on the navbar so Save is the only one there.
		mNavbar.removeRightButtons();
		mNavbar.addRightButton(mSaveButton, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				List aChecked = new ArrayList();
				List aUnChecked = new ArrayList();

				final int aChildCount = mSettingsList.getChildCount();
				for (int aIndex = 0; aIndex < aChildCount; aIndex++) {
					// Every child is cast to GBProfilePushSwitch; onSettingsLoaded adds only such
					// views to this list, so any other kind of child would throw here.
					GBProfilePushSwitch aChild = (GBProfilePushSwitch) mSettingsList.getChildAt(aIndex);
					// Title rows built without a push id are skipped; a title that carries its own
					// setting has an id and is sent like any other row.
					if (aChild.getPushId() != null) {
						boolean isChecked = aChild.isChecked();
						String aId = aChild.getPushId();
						if (isChecked) {
							aChecked.add(aId);
						} else {
							aUnChecked.add(aId);
						}
					}
				}

				// Example: rows with ids a and b checked, c unchecked and a title without an id
				// give a checked list of [a, b] and an unchecked list of [c]. The activity is used
				// for the task's dialog, and this fragment is used only as the callback.
				PushSettingsTask aSavePushSettingsTaskSettings = new PushSettingsTask(getActivity(), ProfileCustomerPushSettingsFragment.this, aChecked, aUnChecked);
				aSavePushSettingsTaskSettings.execute();

			}
		});
		
		//Container padding
		View aPushsSettingsContainer = wMainView.findViewById(R.id.shop_profile_pushs_settings_container);
		// Top padding equal to the navbar height keeps the content below the navbar.
		aPushsSettingsContainer.setPadding(0, mNavbar.getNavBarHeight(), 0, 0);
		
		//Hint
		TextView wHintText = (TextView)wMainView.findViewById(R.id.shop_profile_pushs_settings_hint);
		// The hint reuses the push title font that section titles get below.
		GBSettingsFont wHintFont = DesignSettings.getGbsettingsSectionsDesignPushTitlefont(mSectionId, DesignSettings.DesignType.COMMERCE_PROFILE);
		wHintText.setTextSize(wHintFont.getSize());
		wHintText.setTypeface(wHintFont.getTypeFace());
		wHintText.setTextColor(wHintFont.getColor());
		wHintText.setText(Languages.getChoosePushNotifications());
		
		//Push settings list
		mSwitchTitleFont = DesignSettings.getGbsettingsSectionsDesignPushTitlefont(mSectionId, DesignSettings.DesignType.COMMERCE_PROFILE);
		mSwitchFont = DesignSettings.getGbsettingsSectionsDesignPushTextfont(mSectionId, DesignSettings.DesignType.COMMERCE_PROFILE);
		
		//Settings section views container
		mSettingsList = (LinearLayout)wMainView.findViewById(R.id.shop_profile_pushs_settings_list);
		mSettingsList.setBackgroundColor(UiUtils.addOpacity(DesignSettings.getGbsettingsSectionsDesignPushListbackgroundcolor(mSectionId, DesignSettings.DesignType.COMMERCE_PROFILE), 
												DesignSettings.getGbsettingsSectionsDesignPushListbackgroundopacity(mSectionId, DesignSettings.DesignType.COMMERCE_PROFILE)));
		
		//Loader
		mLoader = (ProgressBar)wMainView.findViewById(R.id.shop_profile_pushs_settings_loader);
		
		//Check inet connection
		ConnectivityManager wConnectivity = (ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wInfo  = wConnectivity.getActiveNetworkInfo();
		// When offline, no load starts; onError hides the loader and shows the error title as a
		// toast.
		if (wInfo != null && wInfo.isConnectedOrConnecting()) {
			//Load push settings
			DataManager.instance().loadProfilePushSettings(this);
		} else {
			onError(Languages.getErrorTitle());
		}
		
		return wMainView;
		
	}	
	
	@Override
	protected boolean isNavbarCollapsed() {
		return true;
	}	
	
	@Override
	public void onError(String aMessage) {
		// Called both for load failures and, through PushSettingsTask, for save failures; hiding
		// an already hidden loader has no effect.
		mLoader.setVisibility(View.GONE);
		Toast.makeText(getActivity(), aMessage, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onSettingsLoaded(Map aSettings) {
		// A null or empty map only hides the loader, and the list's visibility and the Save button
		// are left unchanged.
		if (aSettings != null && !aSettings.isEmpty()) {

			// wSectionIndex counts from 1, so the last section in the sorted map has wSectionIndex
			// == size, which the separator choices below use.
			Map sortedMap = GBProfileUtils.orderPushSettingsAlphabetically(aSettings);
			int size = sortedMap.keySet().size();
			int wSectionIndex = 0;
			for (Iterator it = sortedMap.keySet().iterator(); it.hasNext();) {
				
				wSectionIndex++;

				String wSectionKey = (String) it.next();
				List<GBPushSetting> wSectionList = (List<GBPushSetting>) sortedMap.get(wSectionKey);
				
				if (!mSettingsCells.containsKey(wSectionKey))
					mSettingsCells.put(wSectionKey, new ArrayList<GBProfilePushSwitch>());
				
				// There are three layouts. A single setting with no subsection id becomes one
				// switch. A single setting with a subsection id becomes a title row with no push
				// id followed by one switch. Several settings become a title row followed by one
				// switch per remaining entry.
				if (wSectionList.size() == 1) { 
					
					GBPushSetting wSubSection = wSectionList.get(0);
					if (wSubSection.getSubSectionId() == null) {

						GBProfilePushSwitch customerView = new GBProfilePushSwitch(getActivity(), false, wSectionKey, null, wSubSection.getId());
						// The separator flag is false only for the last section.
						customerView.initUI(mSectionId, this, true, wSubSection.isEnabled(), wSectionIndex != size, false, false);
						customerView.putCustomLabelFont(mSwitchFont);

						((List) mSettingsCells.get(wSectionKey)).add(customerView);
						mSettingsList.addView(customerView);
						
					} else {
						//title 
						GBProfilePushSwitch customerViewTitle = new GBProfilePushSwitch(getActivity(), true, wSectionKey, null, null);
						customerViewTitle.initUI(mSectionId, this, false, false, true, false, false);
						customerViewTitle.putCustomLabelFont(mSwitchTitleFont);
						((List) mSettingsCells.get(wSectionKey)).add(customerViewTitle);
						mSettingsList.addView(customerViewTitle);
						
						//section
						GBProfilePushSwitch wSubSectionView = new GBProfilePushSwitch(getActivity(), false, wSectionKey, 
								wSubSection.getSubSectionId(), wSubSection.getId());
						boolean withSeparator = wSectionIndex != size ? true : false;
						wSubSectionView.initUI(mSectionId, this, true, wSubSection.isEnabled(), withSeparator, false, false);
						wSubSectionView.putCustomLabelFont(mSwitchFont);
						
						((List) mSettingsCells.get(wSectionKey)).add(wSubSectionView);
						mSettingsList.addView(wSubSectionView);
					}
				} else {
					//check if it contains no subsection value 
					int wIndexTag=-1;
					boolean wSectionHasTitle = false;
					for (int i = 0; i < wSectionList.size(); i++) {
						if (wSectionList.get(i).getSubSectionId() == null) {
							wSectionHasTitle = true;
							wIndexTag = i;
							break;
						}
					}
					
					if (wSectionHasTitle) {

						//title with its own push setting
						GBPushSetting wTitleSetting = wSectionList.get(wIndexTag);
						GBProfilePushSwitch wSectionSwitch = new GBProfilePushSwitch(getActivity(), true, wSectionKey, null, wTitleSetting.getId());
						wSectionSwitch.initUI(mSectionId, this, true, wTitleSetting.isEnabled(), true, false, false);
						wSectionSwitch.putCustomLabelFont(mSwitchTitleFont);
						((List) mSettingsCells.get(wSectionKey)).add(wSectionSwitch);
						mSettingsList.addView(wSectionSwitch);
						
						//remove the title from the list
						if ( wIndexTag > -1 && (wIndexTag < wSectionList.size()) ) {
							// Removes the entry by index from the list held in the sorted map so
							// it is not repeated as a subsection row below.
							wSectionList.remove(wIndexTag);
						}
					
					} else {

						//title only
						GBProfilePushSwitch wSectionSwitch = new GBProfilePushSwitch(getActivity(), true, wSectionKey, null, null);
						wSectionSwitch.initUI(mSectionId, this, false, false, true, false, false);
						wSectionSwitch.putCustomLabelFont(mSwitchTitleFont);
						((List) mSettingsCells.get(wSectionKey)).add(wSectionSwitch);
						mSettingsList.addView(wSectionSwitch);
					}

					int wSubSectionCount = wSectionList.size();
					int wSubSectionIndex = 0;
					for (GBPushSetting wSetting : wSectionList) {
						
						wSubSectionIndex++;
						// Example: if the last of 3 sections has subsections x and y left, x gets
						// a separator and y, the last row of the last section, gets none. The next
						// argument to initUI is false only for the last row of each section.
						boolean withSeparator = (wSectionIndex == size) && (wSubSectionIndex == wSubSectionCount) ? false : true;
						GBProfilePushSwitch customerView = new GBProfilePushSwitch(getActivity(), false, wSectionKey, 
								wSetting.getSubSectionId(), wSetting.getId());
						customerView.initUI(mSectionId, this, true, wSetting.isEnabled(), withSeparator, wSubSectionIndex != wSubSectionCount, false);
						customerView.putCustomLabelFont(mSwitchFont);
						
						((List)mSettingsCells.get(wSectionKey)).add(customerView);
						mSettingsList.addView(customerView);
					}
				}
			}

			// The list is shown and Save is enabled only after every row has been added.
			mLoader.setVisibility(View.GONE);
			mSettingsList.setVisibility(View.VISIBLE);
			mSaveButton.setEnabled(true);

		} else {
			mLoader.setVisibility(View.GONE);
		}
	}
	

	
	@Override
	public void onSucess() { }

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	}

	@Override
	public void onClick(View aView) {
		// Tapping a row flips its switch; clicks from any other kind of view are ignored.
		if (aView instanceof GBProfilePushSwitch) {
			((GBProfilePushSwitch)aView).toggle();
		}
	}

	/**
	 * Being static, it reaches the fragment only through a weak reference, so a fragment that is
	 * gone by the time the request ends gets no callback. mContext, however, keeps a strong
	 * reference to the context passed in.
	 */
	public static class PushSettingsTask extends AsyncTask<Void, Void, Boolean> {

		private ProgressDialog mProgressDialog;
		private final Context mContext;
		private WeakReference mCallback;
		private List mEnabledSwitches;
		private List mDisabledSwitches;

		public PushSettingsTask(Context aContext, IDataManager.PushSettingsCallback aCallback, List aListChecked, List aListUnChecked) {
			super();
			this.mContext = aContext;
			mCallback = new WeakReference<>(aCallback);
			mEnabledSwitches = aListChecked;
			mDisabledSwitches = aListUnChecked;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = new ProgressDialog(mContext, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
			// A non-cancelable, indeterminate dialog blocks the screen until onPostExecute
			// dismisses it.
			mProgressDialog.setCancelable(false);
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.setMessage(Languages.getPullToRefreshLoading());

			mProgressDialog.show();
		}

		@Override
		protected Boolean doInBackground(Void... aVoid) {

			Context context = GBApplication.getAppContext();
			// The device token comes from app-wide preferences opened in mode 0 (private). Without
			// a stored token, the task returns false without making a request, and this is
			// reported as an error.
			SharedPreferences wPush = context.getSharedPreferences(GBApplication.getSandboxDirPrefix() + CommonConstants.STAT_SHARED_PREFERENCES, 0);
			String token = wPush.getString("deviceToken", "");

			if (token.isEmpty()) {
				return false;
			}

			Map map = new ArrayMap();
			map.put("webzine_id", Settings.getWebzineid());
			// The id lists are sent as JSON array strings, such as ["a","b"]; an empty list
			// becomes "[]", so both keys are always present.
			map.put("subscribe_ids", new JSONArray(mEnabledSwitches).toString());
			map.put("unsubscribe_ids",	new JSONArray(mDisabledSwitches).toString());
			map.put("token", token);
			map.put("user_id", GBAppUser.instance().getUserId());

			// A GET request with a 10000 timeout; the task succeeds only when the response has a
			// 2xx status.
			return GBNetworkManager.instance().get("https://api.vendor.example/pushapi/subscribeAutoPush/", map, PushAPIUtils.getAuthHeaders(), 10000).is2XX();
		}

		@Override
		protected void onPostExecute(Boolean aResult) {
			super.onPostExecute(aResult);

			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}

			// Only a failure is reported, and only if the callback still exists.
			if (!aResult) {
				IDataManager.PushSettingsCallback pushSettingsCallback = (IDataManager.PushSettingsCallback)mCallback.get();
				if (pushSettingsCallback != null) {
					pushSettingsCallback.onError(Languages.getErrorTitle());
				}
			}
		}
	}	
	
	
}
