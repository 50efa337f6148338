/*
 * Shows the privacy policy: once the base fragment's view is built, it observes the repository's
 * commerce infos and renders their privacy title and text through the base HTML page.
 */
package com.obvizo.v2.commerce.core.policy.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.Observer;

import com.obvizo.v2.commerce.R;
import com.obvizo.v2.commerce.core.data.CommerceRepository;
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos;

public class PrivacyPolicyFragment extends CommercePolicyBaseFragment {

	public static PrivacyPolicyFragment newInstance(final String sectionId){
		final PrivacyPolicyFragment fragment = new PrivacyPolicyFragment();
		fragment.createBundle(sectionId, -1);
		return fragment;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set here because the base onCreateView, which runs later, inflates mLayout into the
		// content view.
		setLayout(R.layout.privacy_policy_fragment);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View v = super.onCreateView(inflater, container, savedInstanceState);
		CommerceRepository commerceRepository = CommerceRepository.getInstance();

		// The fragment's view is the lifecycle owner, so this observer lasts as long as this
		// fragment's view. Each non-null update rebuilds the page.
		commerceRepository.getCommerceInfos().observe(getViewLifecycleOwner(), new Observer<GBCommerceBaseInfos>() {
			@Override
			public void onChanged(GBCommerceBaseInfos gbOrderInfos) {
				// A null update is ignored and the page keeps whatever it last showed.
				if (gbOrderInfos != null) {
					setTitle(gbOrderInfos.privacy_policy_title);
					setTextContent(gbOrderInfos.privacy_policy);
					// refreshData builds the page from the title and text assigned just above, so
					// both setters must come first.
					refreshData();
				}
			}
		});
		return v;
	}

}
