/*
 * Each loader instance carries a single request. The builder calls fill its fields, then loadImage
 * records in the shared pendingUrls map which URL the view now waits for. It either serves a
 * memory-cache hit at once or downloads and decodes on a pool thread and posts the result to the
 * main thread. display and runPlugin both compare that recorded URL with this loader's mUrl before
 * acting, so a newer loadImage on the same view makes an older one stop quietly. The plugin chain
 * runs on callbacks: plugin i finishing calls runPlugin(i + 1), and the index past the list's end
 * sets the bitmap.
 */
package com.obvizo.v2.core.data.images

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import android.util.LruCache
import android.widget.ImageView
import com.obvizo.v2.core.common.utils.GBLog
import com.obvizo.v2.core.common.utils.GBThreadPoolExecutor
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.common.utils.network.GBNetworkManager
import com.obvizo.v2.core.common.utils.network.HttpResult
import com.obvizo.v2.core.data.content.DataManager
import com.obvizo.v2.core.data.images.models.GBImageData
import com.obvizo.v2.core.data.images.plugins.AbsSynchronizedImagePlugin
import java.lang.ref.WeakReference
import java.util.WeakHashMap

/**
 * Loads an image from its URL into an ImageView:
 * `GBImageLoader.init().url(u).displayInto(view).defaultBitmap(b).useCache().addImagePlugin(p).loadImage()`.
 * The default bitmap shows at once; the image is downloaded on the shared pool
 * (GBNetworkManager), decoded with BitmapFactory, kept in a memory cache (when useCache), then
 * on the main thread the plugins run in turn and the bitmap is set. A view reused for another
 * URL meanwhile is left alone.
 */
class GBImageLoader private constructor() {

    /**
     * The reply of the image request: the HTTP result (null when the image came from the memory
     * cache without one) and the decoded bitmap.
     */
    class GBResponse(val httpResponse: HttpResult?, val bitmap: Bitmap?)

    /**
     * Readable from outside so plugins can reach the request; FadeDisplayImagePlugin, for one,
     * reads mImageView to change the view's alpha.
     */
    var mUrl: String? = null
        private set
    var mImageView: WeakReference<ImageView>? = null
        private set
    var mDefaultBitmap: Bitmap? = null
        private set
    /**
     * Set only in display, after a bitmap exists, so plugins running in the chain see this load's
     * response and image data.
     */
    var mGBResponse: GBResponse? = null
        private set
    var mImageData: GBImageData? = null
        private set

    private var mUseCache = false
    private var mLoadListener: DataManager.OnLoadItemImageListener? = null
    private val mPlugins = ArrayList<AbsSynchronizedImagePlugin>()

    fun url(url: String?): GBImageLoader {
        mUrl = url
        return this
    }

    fun displayInto(imageView: ImageView?): GBImageLoader {
        mImageView = if (imageView != null) WeakReference(imageView) else null
        return this
    }

    fun defaultBitmap(bitmap: Bitmap?): GBImageLoader {
        mDefaultBitmap = bitmap
        return this
    }

    fun useCache(): GBImageLoader {
        mUseCache = true
        return this
    }

    fun addImagePlugin(plugin: AbsSynchronizedImagePlugin): GBImageLoader {
        mPlugins.add(plugin)
        return this
    }

    fun loadListener(listener: DataManager.OnLoadItemImageListener?): GBImageLoader {
        mLoadListener = listener
        return this
    }

    fun loadImage() {
        // With the view gone there is nothing to do: no default bitmap, no listener call, no
        // download.
        val imageView = mImageView?.get() ?: return
        val url = mUrl
        // Recorded before any early return, so a still-running older request for this view fails
        // its check in display or runPlugin.
        synchronized(pendingUrls) { pendingUrls[imageView] = url }
        if (mDefaultBitmap != null) {
            imageView.setImageBitmap(mDefaultBitmap)
        }
        if (!Utils.isStringValid(url)) {
            mLoadListener?.onImageLoadedFailed()
            return
        }
        // The cache is keyed by URL alone; a hit skips the network and calls display straight
        // away, without a thread switch.
        val cached = if (mUseCache) memoryCache.get(url!!) else null
        if (cached != null) {
            display(cached.response, cached.imageData)
            return
        }
        GBThreadPoolExecutor.instance().execute {
            val result = GBNetworkManager.instance().get(url, null)
            var bitmap: Bitmap? = null
            var imageData: GBImageData? = null
            // A non-2xx code or a missing body leaves bitmap null, and display then reports
            // onImageLoadedFailed.
            if (result.is2XX() && result.body != null) {
                bitmap = decode(result.body)
                if (bitmap != null) {
                    imageData = GBImageData(url, bitmap.width, bitmap.height, result.headers)
                }
            } else {
                GBLog.w(TAG, "Image not loaded (" + result.httpCode + "): " + url)
            }
            val response = GBResponse(result, bitmap)
            // Only decoded bitmaps are cached, so a URL that failed is fetched again on the next
            // load.
            if (bitmap != null && mUseCache) {
                memoryCache.put(url!!, CachedImage(response, imageData!!))
            }
            mainHandler.post { display(response, imageData) }
        }
    }

    private fun display(response: GBResponse, imageData: GBImageData?) {
        val imageView = mImageView?.get()
        // Dropped when the view was collected or now waits for another URL.
        if (imageView == null || synchronized(pendingUrls) { pendingUrls[imageView] } != mUrl) {
            return
        }
        if (response.bitmap == null) {
            mLoadListener?.onImageLoadedFailed()
            return
        }
        mGBResponse = response
        mImageData = imageData
        runPlugin(0)
    }

    private fun runPlugin(index: Int) {
        val imageView = mImageView?.get() ?: return
        if (synchronized(pendingUrls) { pendingUrls[imageView] } != mUrl) {
            return
        }
        if (index < mPlugins.size) {
            // The callback handed to the plugin is the only way to reach the next index; until a
            // plugin finishes, the bitmap is not set.
            mPlugins[index].start(this) { runPlugin(index + 1) }
            return
        }
        imageView.setImageBitmap(mGBResponse?.bitmap)
        for (plugin in mPlugins) {
            plugin.runPluginAfterDisplay()
        }
        mLoadListener?.onImageLoadedSuccess()
    }

    private class CachedImage(val response: GBResponse, val imageData: GBImageData)

    companion object {
        private val TAG = GBImageLoader::class.java.simpleName
        private const val MAX_DECODED_SIDE = 4096

        private val mainHandler = Handler(Looper.getMainLooper())

        /** The URL each view waits for: a recycled view only shows its latest request. */
        private val pendingUrls = WeakHashMap<ImageView, String?>()

        /**
         * Capacity is counted in KiB: an eighth of the heap limit, e.g. 268435456 bytes / 1024 / 8
         * = 32768 KiB for a 256 MiB heap.
         */
        private val memoryCache = object : LruCache<String, CachedImage>((Runtime.getRuntime().maxMemory() / 1024 / 8).toInt()) {
            // Entry cost in KiB plus one, so even a tiny bitmap counts; a 1000×800 ARGB_8888
            // bitmap is 3200000 bytes, giving 3125 + 1 = 3126.
            override fun sizeOf(key: String, value: CachedImage): Int = (value.response.bitmap?.byteCount ?: 0) / 1024 + 1
        }

        fun init(): GBImageLoader = GBImageLoader()

        /**
         * Decodes the bytes, halving very large images until no side exceeds MAX_DECODED_SIDE.
         */
        fun decode(bytes: ByteArray): Bitmap? {
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeByteArray(bytes, 0, bytes.size, bounds)
            // Powers of two, since BitmapFactory rounds inSampleSize down to one. For 10000×3000:
            // 10000 > 4096 at 1, 5000 > 4096 at 2, 2500 fits at 4, so the sample is 4 and the
            // result is about 2500×750. Unreadable bytes give bounds of -1, which leaves the
            // sample at 1.
            var sample = 1
            while (bounds.outWidth / sample > MAX_DECODED_SIDE || bounds.outHeight / sample > MAX_DECODED_SIDE) {
                sample *= 2
            }
            val options = BitmapFactory.Options().apply { inSampleSize = sample }
            return try {
                BitmapFactory.decodeByteArray(bytes, 0, bytes.size, options)
            } catch (e: OutOfMemoryError) {
                GBLog.e(TAG, "Image too big", e)
                null
            }
        }
    }
}
