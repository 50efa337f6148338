package com.obvizo.v2.core.common.custom.swipe;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Keeps the open/closed state of the swipe rows of a list by item id, so a recycled row shows the
 * state of the item it now displays; only one row is open at a time.
 */
public class ViewBinderHelper {

    private final Set<String> mOpenIds = Collections.synchronizedSet(new HashSet<String>());
    private final Map<String, SwipeRevealLayout> mLayouts = Collections.synchronizedMap(new HashMap<String, SwipeRevealLayout>());

    public void bind(final SwipeRevealLayout layout, final String id) {
        mLayouts.values().remove(layout);
        mLayouts.put(id, layout);
        layout.setSwipeListener(new SwipeRevealLayout.SwipeListener() {
            @Override
            public void onOpened(SwipeRevealLayout l) {
                for (String openId : new HashSet<String>(mOpenIds)) {
                    SwipeRevealLayout other = mLayouts.get(openId);
                    if (other != null && other != l) other.close(true);
                }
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
