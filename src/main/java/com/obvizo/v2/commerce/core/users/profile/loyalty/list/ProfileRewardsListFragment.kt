/*
 * Shows the user's rewards for a profile section as a list, with a progress bar while loading and
 * an empty-state view when there are none. On view creation it builds the adapter, wires item
 * clicks to open the details activity, links list scrolling to the host's navbar, then collects
 * the activity-scoped MyRewardsViewModel state and asks it to load rewards. Each state switches
 * which of the three views is visible, and screen inset changes adjust the list's bottom padding.
 * The section id passed to newInstance drives colors, padding and navigation.
 */
package com.obvizo.v2.commerce.core.users.profile.loyalty.list

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProviders
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle

import com.obvizo.recyclerindicator.GBRecyclerView
import com.obvizo.v2.InsetsManager
import com.obvizo.v2.commerce.R
import com.obvizo.v2.commerce.core.data.requests.data.Reward
import com.obvizo.v2.commerce.core.users.profile.fragments.ProfileCustomerDetailBaseFragment
import com.obvizo.v2.commerce.core.users.profile.loyalty.MyRewardsUiState
import com.obvizo.v2.commerce.core.users.profile.loyalty.MyRewardsViewModel
import com.obvizo.v2.commerce.core.users.profile.loyalty.details.ProfileRewardDetailActivity
import com.obvizo.v2.commerce.core.users.profile.loyalty.list.adapter.MyRewardsRecyclerAdapter
import com.obvizo.v2.commerce.core.users.profile.loyalty.list.views.RewardsEmptyListView
import com.obvizo.v2.core.common.activities.GBNavbarActivity
import com.obvizo.v2.core.common.navbar.utils.NavbarScrollHelper
import com.obvizo.v2.core.common.navbar.utils.NavbarUtils
import com.obvizo.v2.core.common.navbar.views.CommonNavbar
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.data.DesignSettings

import kotlinx.coroutines.launch

class ProfileRewardsListFragment : ProfileCustomerDetailBaseFragment() {

    private val LAYOUT_ID = R.layout.profile_my_rewards_list_fragment

    private lateinit var recyclerAdapter: MyRewardsRecyclerAdapter
    private lateinit var recyclerView: GBRecyclerView
    private lateinit var progressBar: ProgressBar
    private lateinit var emptyListView: RewardsEmptyListView

    companion object {
        /**
         * The section id is stored in the arguments bundle under "sectionId", which Android keeps
         * when it re-creates the fragment.
         */
        fun newInstance(sectionId: String): ProfileRewardsListFragment {
            val fragment = ProfileRewardsListFragment()
            val bundle = Bundle()
            bundle.putString("sectionId", sectionId)
            fragment.arguments = bundle

            return fragment
        }
    }

    private fun navigateToDetails(reward: Reward) {
        // With no context (fragment detached) the click is ignored rather than starting the
        // activity.
        context?.let {
            ProfileRewardDetailActivity.startActivity(it, mSectionId, reward)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v: View = inflater.inflate(LAYOUT_ID, container, false)
        v.setBackgroundColor(
            DesignSettings.getGbsettingsSectionsRewardListBackgroundColor(
                mSectionId,
                DesignSettings.DesignType.COMMERCE_PROFILE
            )
        )
        return v
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // If the fragment is not attached, setup stops here and the lateinit views stay
        // uninitialized; the context!! below relies on this check.
        context?:return

        recyclerAdapter = MyRewardsRecyclerAdapter(context!!, mSectionId)
        // The cast assumes the adapter puts a Reward in each indicator's objectData; anything else
        // throws ClassCastException on click.
        recyclerAdapter.setOnClickRecyclerAdapterViewListener { holder, indicator, position ->
            navigateToDetails(indicator.objectData as Reward)
        }

        recyclerView = view.findViewById(R.id.rewards_recyclerview) as GBRecyclerView
        recyclerView.setGBAdapter(recyclerAdapter)
        UiUtils.reinitRecyclerView(recyclerView)

        // Top padding equals the collapsed navbar height so the first rows start below the navbar;
        // the inset observer below keeps this top value.
        recyclerView.setPadding(0, NavbarUtils.getCollapsedNavbarHeight(mSectionId), 0, 0)

        // Scroll-linked navbar behaviour is set up only when the host is a GBNavbarActivity; other
        // hosts get a plain list.
        if (activity != null && activity is GBNavbarActivity) {
            val navbarView: CommonNavbar = (activity as GBNavbarActivity).getNavbarView()
            NavbarScrollHelper.Builder(navbarView)
                .setAnimThreshold(0)
                .setRecycler(recyclerView)
                .build()
        }

        emptyListView = view.findViewById<RewardsEmptyListView>(R.id.empty_list_view)
        emptyListView.init(mSectionId)
        emptyListView.setPadding(0, NavbarUtils.getCollapsedNavbarHeight(mSectionId), 0, 0)

        progressBar = view.findViewById(R.id.progress_bar) as ProgressBar

        activity?.let {
            // Taking the ViewModel from the activity gives the same instance across recreations of
            // this fragment's view.
            ViewModelProviders.of(it).get(MyRewardsViewModel::class.java)?.also { viewModel ->
                viewLifecycleOwner.lifecycleScope.launch {
                    // Collection is cancelled when the view drops below STARTED and restarted when
                    // it comes back.
                    viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                        viewModel.myRewardsUiState.collect {
                            when (it) {
                                // Only the progress bar is visible while loading.
                                MyRewardsUiState.Loading -> {
                                    progressBar.visibility = View.VISIBLE
                                    recyclerView.visibility = View.GONE
                                    emptyListView.visibility = View.GONE
                                }
                                is MyRewardsUiState.Success -> {
                                    progressBar.visibility = View.GONE
                                    recyclerView.visibility = if (it.rewards.isEmpty()) View.GONE else View.VISIBLE
                                    emptyListView.visibility =  if (it.rewards.isEmpty()) View.VISIBLE else View.GONE
                                    // The adapter receives its own ArrayList, separate from the
                                    // list held in the state.
                                    val listCopy = ArrayList<Reward>()
                                    listCopy.addAll(it.rewards)
                                    recyclerAdapter.addListData(listCopy, true)
                                }
                                else -> {}
                            }
                        }
                    }
                }
                // Runs on every view creation, so rewards are requested again each time the view
                // is rebuilt.
                viewModel.loadRewards()

                // Only the bottom padding changes on each screen-state update; left, top and right
                // are read back and kept.
                InsetsManager.getScreenState(mSectionId).observe(viewLifecycleOwner) {
                    val bottomInset = InsetsManager.getInsetValue(mSectionId)
                    recyclerView.setPadding(
                        recyclerView.paddingLeft,
                        recyclerView.paddingTop,
                        recyclerView.paddingRight,
                        bottomInset
                    )
                }
            }
        }
    }
}
