/*
 * Sends a spoken announcement to the accessibility service, and does nothing when there is no
 * context, no text or no enabled service.
 */
package com.obvizo.v2.core.common.utils

import android.content.Context
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityManager

/**
 * Accessibility helpers.
 */
class AccessibilityUtils {

    companion object {
        /**
         * Has the screen reader (when one is on) speak the text.
         */
        fun announceAccessibilityEvent(context: Context?, text: String?) {
            // A null context or null or empty text ends the call before any system service is
            // looked up.
            if (context == null || text.isNullOrEmpty()) {
                return
            }
            val manager = context.getSystemService(Context.ACCESSIBILITY_SERVICE) as? AccessibilityManager ?: return
            // With no accessibility service on, nothing would receive the event, so none is built.
            if (!manager.isEnabled) {
                return
            }
            @Suppress("DEPRECATION")
            val event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_ANNOUNCEMENT)
            event.text.add(text)
            event.className = AccessibilityUtils::class.java.name
            event.packageName = context.packageName
            manager.sendAccessibilityEvent(event)
        }
    }
}
