package com.obvizo.v2.commerce.core.common.bagreminder.interfaces;

/**
 * Clicks on the buttons of the bag reminder popup.
 */
public interface BagReminderListener {
    void onCheckoutButtonClick();

    void onSeeBagButtonClick();
}
