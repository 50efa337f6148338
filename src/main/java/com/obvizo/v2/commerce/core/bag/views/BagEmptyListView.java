/*
 * Empty-bag screen showing a section-styled icon, title and subtitle. Below them sits either a
 * start-shopping button or login and register buttons, depending on the user's login state. initUI
 * must run once after construction: it reads the design settings for the given section, styles
 * every child, sets texts and click handlers, and subscribes to the user event LiveData so the
 * buttons swap when the login state changes. The host context must be both an Activity and a
 * LifecycleOwner, because initUI and the click handlers cast it to each.
 */
package com.obvizo.v2.commerce.core.bag.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.obvizo.v2.commerce.R;
import com.obvizo.v2.commerce.core.users.login.activities.LoginOrSignupV2Activity;
import com.obvizo.v2.core.common.views.GBTextView;
import com.obvizo.v2.core.common.views.buttons.GBButtonIcon;
import com.obvizo.v2.core.data.content.DataManager;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.core.data.links.GBLinksManager;
import com.obvizo.v2.core.data.models.GBIconImage;
import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.core.roots.BrowsingMenuControllerHelper;
import com.obvizo.v2.core.roots.activities.AbsRootBrowsingActivity;
import com.obvizo.v2.core.users.data.GBApiUserHelper;
import com.obvizo.v2.core.users.data.GBApiUserManager;
import com.obvizo.v2.data.DesignSettings;

public class BagEmptyListView extends RelativeLayout
{
	private static int LAYOUT_ID = R.layout.commerce_bag_empty_layout;

	private ImageView mIVLogo;
	private GBTextView mTVTitle;
	private GBTextView mTVSubtitle;

	private ViewGroup mContainerBtnStartshopping;
	private GBButtonIcon mBtnStartShopping;

	private ViewGroup mContainerBtnLogin;
	private GBButtonIcon mBtnLogin;
	private GBButtonIcon mBtnRegister;

	public BagEmptyListView(Context context)
	{
		super(context);
		initializeLayout();
	}

	public BagEmptyListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initializeLayout();
	}

	public BagEmptyListView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initializeLayout();
	}

	private void initializeLayout() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		inflater.inflate(LAYOUT_ID, this, true);

		mIVLogo = (ImageView) findViewById(R.id.iv_logo);
		mTVTitle = (GBTextView) findViewById(R.id.tv_title);
		mTVSubtitle = (GBTextView) findViewById(R.id.tv_subtitle);

		mContainerBtnStartshopping = (ViewGroup) findViewById(R.id.container_btn_startshopping);
		mBtnStartShopping = (GBButtonIcon) findViewById(R.id.btn_startshopping);

		mContainerBtnLogin = (ViewGroup) findViewById(R.id.btn_container_login);
		mBtnLogin = (GBButtonIcon) findViewById(R.id.btn_login);
		mBtnRegister = (GBButtonIcon) findViewById(R.id.btn_register);
	}

	/**
	 * Only LOGGEDIN shows the shop button. Any other event, including null when the LiveData holds
	 * no value yet, shows the login container instead.
	 */
	private void updateLoggedUserUI(GBApiUserHelper.UserEventType eventType)
	{
		if (eventType == GBApiUserHelper.UserEventType.LOGGEDIN)
		{
			mContainerBtnLogin.setVisibility(View.GONE);
			mContainerBtnStartshopping.setVisibility(View.VISIBLE);
		}
		else
		{
			mContainerBtnLogin.setVisibility(View.VISIBLE);
			mContainerBtnStartshopping.setVisibility(View.GONE);
		}
	}

	public void initUI(String sectionId)
	{
		DesignSettings.DesignType designType = DesignSettings.DesignType.COMMERCE_BAG;
		setBackgroundColor(DesignSettings.getGbsettingsSectionsDesignEmptyscreenBackgroundcolor(sectionId, designType));

		GBIconImage gbIconImage = DesignSettings.getGbsettingsSectionsDesignEmptyscreenIcon(sectionId, designType);
		// When the configured icon is not valid, the logo view is hidden instead of being left
		// empty.
		if (gbIconImage.isValid())
		{
			mIVLogo.setImageBitmap(DataManager.instance().getSettingsBitmap(gbIconImage.getImage().getImageUrl()));
			// Icons not marked as colored are tinted with the section's empty-screen icon color;
			// colored icons keep their own pixels.
			if(!gbIconImage.getImage().isColored())
			{
				mIVLogo.setColorFilter(DesignSettings.getGbsettingsSectionsDesignEmptyscreenIconcolor(sectionId, designType));
			}
		}
		else
		{
			mIVLogo.setVisibility(View.GONE);
		}

		mTVTitle.setGBSettingsFont(DesignSettings.getGbsettingsSectionsDesignEmptyscreenTitleFont(sectionId, designType));
		mTVSubtitle.setGBSettingsFont(DesignSettings.getGbsettingsSectionsDesignEmptyscreenSubtitleFont(sectionId, designType));

		// All three buttons share the same style level.
		int buttonLevel = 1;

		mBtnStartShopping.styleButtonWithLevel(buttonLevel, DesignSettings.getGbsettingsSectionsDesignEmptyscreenShopbutton(sectionId, designType));
		mBtnLogin.styleButtonWithLevel(buttonLevel, DesignSettings.getGbsettingsSectionsDesignEmptyscreenLoginbutton(sectionId, designType));
		mBtnRegister.styleButtonWithLevel(buttonLevel, DesignSettings.getGbsettingsSectionsDesignEmptyscreenRegisterbutton(sectionId, designType));

		// The two separator lines and the "or" text take the subtitle font's color, so they match
		// the subtitle.
		GBSettingsFont font = DesignSettings.getGbsettingsSectionsDesignEmptyscreenSubtitleFont(sectionId, designType);
		mContainerBtnLogin.findViewById(R.id.login_separator_left).setBackgroundColor(font.getColor());
		((GBTextView) mContainerBtnLogin.findViewById(R.id.tv_or_separator)).setTextColor(font.getColor());
		mContainerBtnLogin.findViewById(R.id.login_separator_right).setBackgroundColor(font.getColor());

		// Sets the buttons from the current state straight away, then keeps them in step with
		// later login and logout events while the host lifecycle is active.
		updateLoggedUserUI(GBApiUserManager.instance().getUserEventLiveData().getValue());
		GBApiUserManager.instance().getUserEventLiveData().observe((LifecycleOwner) getContext(), new Observer<GBApiUserHelper.UserEventType>()
		{
			@Override
			public void onChanged(GBApiUserHelper.UserEventType eventType)
			{
				updateLoggedUserUI(eventType);
			}
		});

		mTVTitle.setText(Languages.getCommerceBagEmptyTitle());
		mTVSubtitle.setText(Languages.getCommerceBagEmptyBaseline());
		((GBTextView) mContainerBtnLogin.findViewById(R.id.tv_or_separator)).setText(Languages.getOr());
		mBtnStartShopping.setText(Languages.getCommerceBagEmptyStartShopping());
		mBtnLogin.setText(Languages.getShopConnect());
		mBtnRegister.setText(Languages.getShopLoginSignup());

		mBtnStartShopping.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Inside a root browsing activity, the menu is asked to open its first section.
				// From any other screen, the app navigates back to its root.
				if(!(getContext() instanceof AbsRootBrowsingActivity))
				{
					GBLinksManager.instance().navigateToRoot(getContext());
				}
				else
				{
					BrowsingMenuControllerHelper.sendOpenFirstSectionAction(getContext());
				}
			}
		});

		mBtnLogin.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Login and register open the same activity and differ only in this flag: false
				// here, true for the register button.
				LoginOrSignupV2Activity.startActivity((Activity) getContext(), false);
			}
		});

		mBtnRegister.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				LoginOrSignupV2Activity.startActivity((Activity) getContext(), true);
			}
		});
	}
}
