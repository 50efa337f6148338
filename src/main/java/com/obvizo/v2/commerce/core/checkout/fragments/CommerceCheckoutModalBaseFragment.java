/*
 * Keeps a section id in a fragment and carries it through recreation. The one-argument constructor
 * stores the id in the arguments. onCreate restores it from saved state when present and from the
 * arguments otherwise, and onSaveInstanceState writes it back.
 */
package com.obvizo.v2.commerce.core.checkout.fragments;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.obvizo.v2.commerce.core.users.profile.fragments.ProfileCustomerDetailBaseFragment;

public class CommerceCheckoutModalBaseFragment extends Fragment
{
    private static final String TAG = ProfileCustomerDetailBaseFragment.class.getSimpleName();

    protected static final String BUNDLE_SECTIONID = "sectionId";

    protected String mSectionId;


    public CommerceCheckoutModalBaseFragment(String sectionId)
    {
        Bundle args = createOrGetBundle();

        args.putString(BUNDLE_SECTIONID, sectionId);
        setArguments(args);
    }

    /**
     * On a new instance the arguments are not set yet, so mSectionId stays null until onCreate
     * recovers it.
     */
    public CommerceCheckoutModalBaseFragment()
    {
        recoverBundle(this.getArguments());
    }

    /**
     * Returns the existing arguments or a new, unattached Bundle; a new one takes effect only once
     * the caller passes it to setArguments.
     */
    public Bundle createOrGetBundle()
    {
        Bundle currentBundle = this.getArguments();

        if (currentBundle == null)
        {
            currentBundle = new Bundle();
        }

        return currentBundle;
    }


    //____________________________________________________________________________________________
    // Lifecycle

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Saved state replaces the arguments when present. onSaveInstanceState stores "sectionId"
        // in it.
        if (savedInstanceState != null)
            recoverBundle(savedInstanceState);
        else
            recoverBundle(getArguments());

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putString(BUNDLE_SECTIONID, mSectionId);
    }

    /**
     * A null bundle leaves mSectionId unchanged.
     */
    protected void recoverBundle(Bundle savedInstanceState)
    {
        if (savedInstanceState != null)
        {
            mSectionId = savedInstanceState.getString(BUNDLE_SECTIONID);
        }
    }
}
