package com.obvizo.v2.core.data.images.plugins

/**
 * Fades the image in: the view is made transparent before the bitmap is set, then brought back
 * to full opacity over FADE_DURATION_MS.
 */
class FadeDisplayImagePlugin : AbsSynchronizedImagePlugin() {

    override fun runPluginBeforeDisplay(): Boolean {
        mImageLoader?.mImageView?.get()?.alpha = 0f
        finishExecution()
        return true
    }

    override fun runPluginAfterDisplay() {
        mImageLoader?.mImageView?.get()?.animate()?.alpha(1f)?.setDuration(FADE_DURATION_MS)?.start()
    }

    private companion object {
        const val FADE_DURATION_MS = 300L
    }
}
