package com.obvizo.v2.commerce.core.users.profile.fragments;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * Base class for fragment used in profile, retrieving information
 * on instantiation.
 *
 */
public class ProfileCustomerDetailBaseFragment extends Fragment {

    protected String mSectionId;

    public ProfileCustomerDetailBaseFragment() {
        recoverBundle(getArguments());
    }

    /**
     * Get bundle arguments of current bundle or create a new one if
     * no bundle are defined.
     * @return the created or current bundle.
     */
    public Bundle createOrGetBundle() {
        Bundle args = getArguments();
        if (args == null) {
            args = new Bundle();
        }

        return args;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Saved state wins over the arguments when present.
        recoverBundle(savedInstanceState != null ? savedInstanceState : getArguments());
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("sectionId", mSectionId);
    }

    /**
     * A null bundle leaves mSectionId as it was.
     */
    protected void recoverBundle(@Nullable  Bundle bundle) {
        if (bundle != null) {
            mSectionId = bundle.getString("sectionId");
        }
    }
}
