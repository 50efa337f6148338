/*
 * Hosts one commerce policy page. startActivity packs the chosen PolicyFragmentType and a
 * navigation flag into the intent, and onCreate reads them back, builds the matching policy
 * fragment for the profile section and places it in view_fragment_container. When the page is not
 * opened from navigation, the fragment's navbar shows a back button with no menu or right buttons.
 */
package com.obvizo.v2.commerce.core.policy.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.obvizo.v2.commerce.R;
import com.obvizo.v2.commerce.core.policy.fragments.CommercePolicyBaseFragment;
import com.obvizo.v2.commerce.core.policy.fragments.PrivacyPolicyFragment;
import com.obvizo.v2.commerce.core.policy.fragments.RefundPolicyFragment;
import com.obvizo.v2.commerce.core.policy.fragments.TermsOfServiceFragment;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.data.Settings;

public class RootingPrivacyActivity extends AppCompatActivity {

	private static final String TAG = "RootingPrivacyActivity";

	/**
	 * Same as the three-argument form with fromNavigation false, so the page opens in its
	 * back-button form.
	 */
	public static void startActivity(final Context context, PolicyFragmentType fragmentType){
		startActivity(context, fragmentType, false);
	}

	public static void startActivity(final Context context, PolicyFragmentType fragmentType, final boolean fromNavigation){
		if (fragmentType==null)
			return;
		final Intent intent = new Intent(context, RootingPrivacyActivity.class);
		// The type is stored by enum name so onCreate can rebuild it with valueOf; both extra keys
		// must match the ones read there.
		intent.putExtra("FRAGMENT_TYPE", fragmentType.name());
		intent.putExtra("NAVIGATION_CONTEXT", fromNavigation);
		context.startActivity(intent);
	}

	private CommercePolicyBaseFragment mPolicyFragment;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.commerce_privacy_rooting_activity);

		final Bundle args = getIntent().getExtras();
		if (args != null) {
			final boolean fromNavigation = args.getBoolean("NAVIGATION_CONTEXT");
			// valueOf throws if the FRAGMENT_TYPE extra is missing or is not a constant name, so
			// the activity relies on being started through startActivity.
			final PolicyFragmentType type = PolicyFragmentType.valueOf(args.getString("FRAGMENT_TYPE"));
			switch (type) {
			case PRIVACY:
				mPolicyFragment = PrivacyPolicyFragment.newInstance(Settings.getProfileSectionId());
				break;
			case TOS:
				mPolicyFragment = TermsOfServiceFragment.newInstance(Settings.getProfileSectionId());
				break;
			case REFUND:
				mPolicyFragment = RefundPolicyFragment.newInstance(Settings.getProfileSectionId());
				break;
			// NORMAL lands here, leaving mPolicyFragment null, so nothing is added to the
			// container.
			default:
				break;
			}

			if (mPolicyFragment != null) {
				GBLog.v(TAG, "Rooting to: " + type.name());
				getSupportFragmentManager().beginTransaction()
						.replace(R.id.view_fragment_container, mPolicyFragment)
						.commit();
				// These calls can run before the fragment's view exists; removeRightButtons stores
				// a flag that the fragment's onCreateView applies later.
				if (!fromNavigation) {
					mPolicyFragment.showMenuButton(false);
					mPolicyFragment.showBackButton(true);
					mPolicyFragment.removeRightButtons();
				}
			}
		}
	}

	public enum PolicyFragmentType{
		TOS,
		PRIVACY,
		REFUND,
		NORMAL
	}
}
