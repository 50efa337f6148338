/*
 * Shows the terms of service: when the base fragment's view exists, it observes the repository's
 * commerce infos and renders their terms title and text through the base HTML page.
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

public class TermsOfServiceFragment extends CommercePolicyBaseFragment {

	public static TermsOfServiceFragment newInstance(final String sectionId){
		final TermsOfServiceFragment fragment = new TermsOfServiceFragment();
		fragment.createBundle(sectionId, -1);
		return fragment;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The base onCreateView inflates mLayout later, so the layout has to be chosen here in
		// onCreate.
		setLayout(R.layout.terms_of_service_fragment);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final View v = super.onCreateView(inflater, container, savedInstanceState);
		CommerceRepository commerceRepository = CommerceRepository.getInstance();

		// The fragment's view is the lifecycle owner, so this observer lasts as long as this
		// fragment's view. Each non-null update rebuilds the page.
		commerceRepository.getCommerceInfos().observe(getViewLifecycleOwner(), new Observer<GBCommerceBaseInfos>() {
			@Override
			public void onChanged(GBCommerceBaseInfos gbOrderInfos) {
				// Skips null updates, so the page keeps the last terms it rendered.
				if (gbOrderInfos != null) {
					setTitle(gbOrderInfos.terms_of_services_title);
					setTextContent(gbOrderInfos.terms_of_services);
					// Runs after the title and text are assigned, because refreshData formats the
					// page from those fields.
					refreshData();
				}
			}
		});

		return v;
	}

}
