package com.obvizo.v2.core.common.utils;

import android.app.Activity;
import android.webkit.JavascriptInterface;

/**
 * JavaScript bridge "VideoHTML5" of the description web views: a page asks the app to play a
 * video URL, which opens in the video player of the device.
 */
public class HTML5VideoInterface {

    private final Activity mActivity;
    private final String mSectionId;

    public HTML5VideoInterface(Activity activity, String sectionId) {
        mActivity = activity;
        mSectionId = sectionId;
    }

    @JavascriptInterface
    public void playVideo(final String url) {
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                IntentUtils.startInternalBrowser(mActivity, url, mSectionId);
            }
        });
    }
}
