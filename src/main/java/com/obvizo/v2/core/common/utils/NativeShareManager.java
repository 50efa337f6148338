/*
 * Opens the system share sheet with a URL as plain text. When a stats item is given, it then
 * records the share through StatsManager.
 */
package com.obvizo.v2.core.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.obvizo.v2.core.data.stats.StatsManager;

/**
 * Sharing through the share sheet of the system.
 */
public final class NativeShareManager {

    private NativeShareManager() {
    }

    /**
     * Shares "title url" as text, and records the share in the stats.
     */
    public static void doNativeShareURL(Context context, String chooserTitle, String url, String title, StatsManager.SharedStatsItem sharedStatsItem) {
        if (context == null || !Utils.isStringValid(url)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        // With the title "Shoes" and URL u, the shared text is "Shoes u"; a blank title leaves the
        // URL alone.
        intent.putExtra(Intent.EXTRA_TEXT, Utils.isStringValid(title) ? title + " " + url : url);
        Intent chooser = Intent.createChooser(intent, chooserTitle);
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
        // The share is counted as soon as the sheet opens, whether or not the user picks a target.
        if (sharedStatsItem != null) {
            StatsManager.getInstance().trackShare(sharedStatsItem);
        }
    }
}
