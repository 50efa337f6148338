package com.obvizo.v2.core.common.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;

import com.obvizo.recyclerindicator.GBRecyclerView;
import com.obvizo.v2.InsetsManager;
import com.obvizo.v2.R;
import com.obvizo.v2.core.common.navbar.utils.NavbarScrollHelper;
import com.obvizo.v2.core.common.navbar.views.CommonNavbar;
import com.obvizo.v2.core.common.navbar.views.CommonNavbarButton;
import com.obvizo.v2.core.common.views.ObservableScrollView;
import com.obvizo.v2.data.SettingsConstants;

/**
 * The screen of a section: a navbar of its own over a content view (getContentView) that
 * subclasses fill. The section id and sub-section index travel in the arguments
 * (createBundle / recoverBundle). When the navbar is collapsed it lies over the content, which
 * pads itself by the navbar height; otherwise the content starts under it. A back button is
 * added unless the host is the first screen of the app or showBackButton(false) was called.
 */
public class SimpleNavbarFragment extends Fragment {

    private static final String ARG_SECTION_ID = "sectionId";
    private static final String ARG_SUBSECTION_INDEX = "subsectionIndex";

    protected String mSectionId;
    protected int mSubsectionIndex = -1;
    protected CommonNavbar mNavbar;
    protected SettingsConstants.CategoryTemplate mCategoryTemplate = SettingsConstants.CategoryTemplate.NONE;
    /** Whether the section shows its own category selector (none in this app's lists). */
    protected boolean mLocalCategoryEnabled = false;

    private ViewGroup mContentView;
    private boolean mShowBackButton = true;
    private boolean mShowMenuButton = true;
    private boolean mShowHomeButton = true;

    /**
     * Puts the section id and index in the fragment's arguments (kept when the fragment is
     * re-created) and returns them, so callers may add their own values.
     */
    public Bundle createBundle(String sectionId, int subsectionIndex) {
        Bundle bundle = getArguments() != null ? getArguments() : new Bundle();
        bundle.putString(ARG_SECTION_ID, sectionId);
        bundle.putInt(ARG_SUBSECTION_INDEX, subsectionIndex);
        setArguments(bundle);
        mSectionId = sectionId;
        mSubsectionIndex = subsectionIndex;
        return bundle;
    }

    /** Reads back what createBundle stored; a null bundle changes nothing. */
    protected void recoverBundle(@Nullable Bundle bundle) {
        if (bundle != null) {
            if (bundle.containsKey(ARG_SECTION_ID)) {
                mSectionId = bundle.getString(ARG_SECTION_ID);
            }
            mSubsectionIndex = bundle.getInt(ARG_SUBSECTION_INDEX, mSubsectionIndex);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        recoverBundle(getArguments());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.simple_navbar_fragment, container, false);
        mContentView = root.findViewById(R.id.simple_navbar_fragment_content);

        mNavbar = new CommonNavbar(inflater.getContext());
        ViewGroup navbarContainer = root.findViewById(R.id.simple_navbar_fragment_navbar_container);
        navbarContainer.addView(mNavbar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        if (!isNavbarCollapsed()) {
            mNavbar.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    int navbarBottom = mNavbar.getVisibility() == View.GONE ? 0 : bottom;
                    if (mContentView.getPaddingTop() != navbarBottom) {
                        mContentView.setPadding(mContentView.getPaddingLeft(), navbarBottom, mContentView.getPaddingRight(), mContentView.getPaddingBottom());
                    }
                }
            });
        }
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        addDefaultButtons();
        InsetsManager.INSTANCE.getScreenState(mSectionId != null ? mSectionId : "").observe(getViewLifecycleOwner(), new Observer<InsetsManager.OnScreenState>() {
            @Override
            public void onChanged(InsetsManager.OnScreenState onScreenState) {
                onScreenStateChanged(onScreenState);
            }
        });
    }

    /** Back button when the host screen has one behind it (the app has no menu nor home button). */
    private void addDefaultButtons() {
        final FragmentActivity activity = getActivity();
        if (mShowBackButton && activity != null && !activity.isTaskRoot()) {
            mNavbar.addLeftButton(CommonNavbarButton.createBackButton(activity, mSectionId), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.onBackPressed();
                }
            });
        }
    }

    /** The view subclasses inflate their layout into. */
    public ViewGroup getContentView() {
        return mContentView;
    }

    /** True when the navbar lies over the content instead of above it. */
    protected boolean isNavbarCollapsed() {
        return true;
    }

    /** Called with the bottom insets (navigation bar, keyboard) once the view exists and on each change. */
    protected void onScreenStateChanged(InsetsManager.OnScreenState screenState) {
    }

    /** Makes the navbar react to the scrolling of a list or scroll view of the content. */
    protected void attachNavbarToScroll(View scrollingView) {
        NavbarScrollHelper.Builder builder = new NavbarScrollHelper.Builder(mNavbar).setAnimThreshold(getTemplateNavbarAnimationThreshold());
        if (scrollingView instanceof GBRecyclerView) {
            builder.setRecycler((GBRecyclerView) scrollingView).build();
        } else if (scrollingView instanceof ObservableScrollView) {
            builder.setScrollView((ObservableScrollView) scrollingView).build();
        }
    }

    /** Scrolled distance after which the navbar reacts: its own height. */
    protected int getTemplateNavbarAnimationThreshold() {
        return mNavbar != null ? mNavbar.getNavBarHeight() : 0;
    }

    /** Call before the view is created to keep the back button out of the navbar. */
    public void showBackButton(boolean show) {
        mShowBackButton = show;
    }

    /** The app has no side menu: the flag is kept for screens that ask for it. */
    public void showMenuButton(boolean show) {
        mShowMenuButton = show;
    }

    /** The app has no home button in navbars: the flag is kept for screens that ask for it. */
    public void showHomeButton(boolean show) {
        mShowHomeButton = show;
    }
}
