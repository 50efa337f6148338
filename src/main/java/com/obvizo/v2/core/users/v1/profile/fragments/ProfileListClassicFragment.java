package com.obvizo.v2.core.users.v1.profile.fragments;

import com.obvizo.v2.core.common.fragments.SimpleNavbarFragment;

/** The classic profile screen (its class name tags the log lines of the profile screens). */
public class ProfileListClassicFragment extends SimpleNavbarFragment {
}
