package com.obvizo.v2.core.common.custom.swipe;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Keeps the open/closed state of the swipe rows of a list by item id, so a recycled row shows the
 * state of the item it now displays; only one row is open at a time.
 */
public class ViewBinderHelper {

    private final Set<String> mOpenIds = Collections.synchronizedSet(new HashSet<String>());

    public void bind(final SwipeRevealLayout layout, final String id) {
        layout.setSwipeListener(new SwipeRevealLayout.SwipeListener() {
            @Override
            public void onOpened(SwipeRevealLayout l) {
                mOpenIds.clear();
                mOpenIds.add(id);
            }

            @Override
            public void onClosed(SwipeRevealLayout l) {
                mOpenIds.remove(id);
            }
        });
        if (mOpenIds.contains(id)) layout.open(false);
        else layout.close(false);
    }
}
