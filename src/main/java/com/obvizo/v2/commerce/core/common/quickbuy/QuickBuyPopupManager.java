package com.obvizo.v2.commerce.core.common.quickbuy;

import android.content.Context;
import android.content.ContextWrapper;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.obvizo.v2.commerce.core.common.quickbuy.fragments.QuickBuyPopupFragment;

/**
 * Opens the quick buy popup (options, quantity, add to bag) of a product from a list cell.
 */
public class QuickBuyPopupManager {

    private static final String POPUP_TAG = "QuickBuyPopupFragment";

    /**
     * The popup is shown by the activity behind the context. Nothing happens without a
     * FragmentActivity, or while a quick buy popup is already shown (double tap).
     */
    public static void initalizePopup(Context context, String sectionId, String productId, String variantId) {
        FragmentActivity activity = findActivity(context);
        if (activity == null || activity.isFinishing() || productId == null || variantId == null) {
            return;
        }

        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        if (fragmentManager.isStateSaved() || fragmentManager.findFragmentByTag(POPUP_TAG) != null) {
            return;
        }

        QuickBuyPopupFragment.Companion.newInstance(sectionId, productId, variantId).show(fragmentManager, POPUP_TAG);
    }

    private static FragmentActivity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof FragmentActivity) {
                return (FragmentActivity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
