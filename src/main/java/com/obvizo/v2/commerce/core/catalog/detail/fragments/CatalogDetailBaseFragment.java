package com.obvizo.v2.commerce.core.catalog.detail.fragments;

import com.obvizo.v2.core.common.fragments.SimpleNavbarFragment;

/**
 * Base of the product detail pages. A page is the selected one while it is resumed, that is while
 * the user sees it; subclasses react to the selection (statistics, accessibility) by overriding
 * setSelectedFragment.
 */
public abstract class CatalogDetailBaseFragment extends SimpleNavbarFragment {

    private boolean mIsSelectedFragment = false;

    @Override
    public void onResume() {
        super.onResume();
        setSelectedFragment(true);
    }

    @Override
    public void onPause() {
        setSelectedFragment(false);
        super.onPause();
    }

    public boolean isSelectedFragment() {
        return mIsSelectedFragment;
    }

    public void setSelectedFragment(boolean isSelectedFragment) {
        mIsSelectedFragment = isSelectedFragment;
    }
}
