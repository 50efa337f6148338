/*
 * Starts activities of other apps to open a URL or write a mail. Each method returns quietly on a
 * null context, and a missing app is logged rather than thrown. openInternalBrowser and
 * startInternalBrowser both end in doActionView.
 */
package com.obvizo.v2.core.common.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.lang.ref.WeakReference;

/**
 * Intents to other apps: open a URL, write a mail. The "internal browser" opens pages (PDF
 * attachments, invoices, tracking, payment pages) in the browser of the device.
 */
public final class IntentUtils {

    private static final String TAG = IntentUtils.class.getSimpleName();

    private IntentUtils() {
    }

    public static void doActionView(Context context, String url) {
        if (context == null || !Utils.isStringValid(url)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.trim()));
        // Starting an activity from a context that is not an activity needs
        // FLAG_ACTIVITY_NEW_TASK, or Android throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            GBLog.e(TAG, "No app to open " + url, e);
        }
    }

    public static void startInternalBrowser(Context context, String url, String sectionId) {
        doActionView(context, url);
    }

    public static void openInternalBrowser(String sectionId, String url, WeakReference<Activity> activityReference) {
        // An activity that has been collected or is finishing means the screen is gone, so nothing
        // is opened.
        Activity activity = activityReference != null ? activityReference.get() : null;
        if (activity != null && !activity.isFinishing()) {
            startInternalBrowser(activity, url, sectionId);
        }
    }

    public static void sendMail(Context context, String subject, String body, String recipient) {
        if (context == null) {
            return;
        }
        // A null recipient gives a bare "mailto:", so the mail app opens with no address filled
        // in.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + (recipient == null ? "" : recipient.trim())));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            // The chooser lets the user pick the mail app each time.
            context.startActivity(Intent.createChooser(intent, null));
        } catch (ActivityNotFoundException e) {
            GBLog.e(TAG, "No mail app", e);
        }
    }
}
