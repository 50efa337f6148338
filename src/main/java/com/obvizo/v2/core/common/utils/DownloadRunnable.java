package com.obvizo.v2.core.common.utils;

/**
 * Base of the request tasks given to GBThreadPoolExecutor: it carries the URL to call and a
 * priority; subclasses do the request in run().
 */
public abstract class DownloadRunnable implements Runnable {

    protected int mPriority;
    protected String mUrl;

    public DownloadRunnable(int priority, String url) {
        mPriority = priority;
        mUrl = url;
    }

    public String getUrl() {
        return mUrl;
    }
}
