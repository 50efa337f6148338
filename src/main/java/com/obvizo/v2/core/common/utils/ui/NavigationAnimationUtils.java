package com.obvizo.v2.core.common.utils.ui;

import android.app.Activity;

import com.obvizo.v2.R;

/**
 * Screen transition animations: LATERAL slides screens sideways, VERTICAL slides the new screen
 * up from the bottom (and back down when it closes).
 */
public final class NavigationAnimationUtils {

    public enum NavigationAnimationType {
        LATERAL,
        VERTICAL
    }

    private NavigationAnimationUtils() {
    }

    /**
     * To call right after startActivity.
     */
    public static void overrideForwardAnimation(Activity activity, NavigationAnimationType type) {
        if (activity == null) {
            return;
        }
        if (type == NavigationAnimationType.VERTICAL) {
            activity.overridePendingTransition(R.anim.swipe_in_bottom_to_top, R.anim.stay_animation);
        } else {
            activity.overridePendingTransition(R.anim.activity_forward_enter_lateral_animation, R.anim.activity_forward_exit_lateral_animation);
        }
    }

    /**
     * To call right after finish.
     */
    public static void overrideBackAnimation(Activity activity, NavigationAnimationType type) {
        if (activity == null) {
            return;
        }
        if (type == NavigationAnimationType.VERTICAL) {
            activity.overridePendingTransition(R.anim.stay_animation, R.anim.swipe_out_top_to_bottom);
        } else {
            activity.overridePendingTransition(R.anim.activity_back_enter_lateral_animation, R.anim.activity_back_exit_lateral_animation);
        }
    }
}
