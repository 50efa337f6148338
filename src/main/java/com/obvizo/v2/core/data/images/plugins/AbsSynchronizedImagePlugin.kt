package com.obvizo.v2.core.data.images.plugins

import android.os.Handler
import android.os.Looper
import com.obvizo.v2.core.data.images.GBImageLoader

/**
 * A step run by GBImageLoader on the main thread once an image is downloaded. The plugins of a
 * load run one after the other: each one gets the loader (mImageLoader: the view, the response,
 * the image data), does its work in runPluginBeforeDisplay, and calls finishExecution when done
 * (possibly later, e.g. after a layout pass) so the next plugin runs. After the last one the
 * bitmap is set and every plugin's runPluginAfterDisplay runs.
 */
abstract class AbsSynchronizedImagePlugin {

    var mImageLoader: GBImageLoader? = null

    private var mOnFinished: (() -> Unit)? = null

    /**
     * Runs the step. Returns true when the plugin calls (or has called) finishExecution itself;
     * false lets the loader go on at once.
     */
    abstract fun runPluginBeforeDisplay(): Boolean

    /**
     * Runs once the bitmap is in the view.
     */
    open fun runPluginAfterDisplay() {
    }

    /**
     * Lets the next plugin run; later calls do nothing.
     */
    fun finishExecution() {
        val onFinished = mOnFinished ?: return
        mOnFinished = null
        mainHandler.post(onFinished)
    }

    internal fun start(loader: GBImageLoader, onFinished: () -> Unit) {
        mImageLoader = loader
        mOnFinished = onFinished
        if (!runPluginBeforeDisplay()) {
            finishExecution()
        }
    }

    private companion object {
        val mainHandler = Handler(Looper.getMainLooper())
    }
}
