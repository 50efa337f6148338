package com.obvizo.v2.core.data.images.plugins

import android.graphics.Matrix
import android.view.ViewTreeObserver
import android.widget.ImageView
import com.obvizo.v2.core.data.images.models.GBImageData

/**
 * Automatically positions the image based on the x-focal-point-coords header.
 */
class FocalPointImagePlugin : AbsSynchronizedImagePlugin() {

    private val PRODUCT_FOCALPOINT_HEADER = "x-focal-point-coords"

    private var focalPoint_X: Int = -1
    private var focalPoint_Y: Int = -1

    private fun getCoordinatesFromHeader(data: List<String>?) : String {
        if (data?.isNotEmpty() == true) {
            return data[0]
        }

        return ""
    }

    private fun getFocalPointData(data: GBImageData) {

        val list = data.mHeaders!![PRODUCT_FOCALPOINT_HEADER]
        val listString = getCoordinatesFromHeader(list)
        // A value such as "120x80" gives two parts; dropLastWhile drops trailing empty parts, so
        // "120x" gives one and an absent header gives none.
        val pointSeparated : Array<String> = listString.split("x".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

        // Anything but exactly two parts resets both coordinates to -1, so a point left by an
        // earlier image is never reused.
        if(pointSeparated.size != 2) {
            focalPoint_X = -1
            focalPoint_Y = -1
        } else {
            focalPoint_X = pointSeparated[0].toInt()
            focalPoint_Y = pointSeparated[1].toInt()
        }
    }

    /**
     * Set the matrix for the focal point
     */
    private fun setFocalPointMatrix(imageView: ImageView, data: GBImageData) {

        // -1 on either axis means no focal point, which falls back to center crop.
        if(focalPoint_X != -1 && focalPoint_Y != -1) {

            //Ratio to VRatio to scale down the parts
            val iRatio = focalPoint_X.toFloat() / data.mImageWidth
            val jRatio = focalPoint_Y.toFloat() / data.mImageHeight

            //Ratio to scale the image
            val iVRatio = imageView.width.toFloat() / data.mImageWidth
            val jVRatio = imageView.height.toFloat() / data.mImageHeight
            // The larger ratio makes the image cover the view on both axes. Example: a 1000x500
            // image in a 300x300 view scales by 0.6 to 600x300.
            var minscale: Float = Math.max(iVRatio, jVRatio)

            val scaledWidth = (data.mImageWidth * minscale).toFloat()
            val scaledHeight = (data.mImageHeight * minscale).toFloat()
            // The overflow is shifted in proportion to the focal point: focal x 750 gives ratio
            // 0.75, so X = (300 - 600) * 0.75 = -225.
            val mTransX = (imageView.width - scaledWidth) * iRatio
            var mTransY = (imageView.height - scaledHeight) * jRatio

            // When the width ratio drives an upscale, the focal point is centered vertically
            // instead; height/2 is integer division.
            if(minscale > 1F && iVRatio == minscale) {
                //We divide by two and then make a rest
                mTransY = (imageView.height/2 - scaledHeight*jRatio).toFloat()
            }

            var transformX = mTransX
            //If the y is greater than the image size, we want to be on the maximum
            if(Math.abs(mTransY)+imageView.height > scaledHeight) {
                mTransY = imageView.height - scaledHeight
            }
            //If the y is > 0, we want to be at 0
            else if(mTransY > 0) {
                mTransY = 0F
            }

            //If the x is greater than the image size, we want to be on the maximum
            if(Math.abs(mTransX)+imageView.width > scaledWidth) {
                transformX = imageView.width - scaledWidth
            }

            imageView.scaleType = ImageView.ScaleType.MATRIX

            val matrix = Matrix()
            matrix.setScale(minscale, minscale)
            matrix.postTranslate(transformX, mTransY)
            imageView.imageMatrix = matrix
        }
        else {
            imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        }
    }
    override fun runPluginBeforeDisplay() : Boolean {
        // The view is held weakly; once it is gone the plugin only finishes.
        if(mImageLoader?.mImageView?.get() != null) {
            // Without an HTTP response there are no headers to read, so positioning is skipped.
            if(mImageLoader?.mGBResponse!!.httpResponse == null) {
                finishExecution()
                return true
            }

            //Get the data with the focal point if there is one
            if(mImageLoader?.mImageData != null) {

                getFocalPointData(mImageLoader?.mImageData!!)

                //We launch our global invalidate only after the measure of the image
                mImageLoader?.mImageView?.get()!!.invalidate()

                // Callback when the view tree is ready
                mImageLoader?.mImageView?.get()!!.viewTreeObserver.addOnPreDrawListener(object :
                    ViewTreeObserver.OnPreDrawListener {
                    override fun onPreDraw(): Boolean {
                        // Pre-draw can fire before layout; the matrix needs the measured size, so
                        // it and finishExecution wait until both sides are non-zero.
                        if (mImageLoader?.mImageView?.get()!!.measuredHeight > 0
                            && mImageLoader?.mImageView?.get()!!.measuredWidth > 0
                        ) {
                            // Removes the pre-draw listener on the image cell to avoid double calls
                            mImageLoader?.mImageView?.get()!!.viewTreeObserver.removeOnPreDrawListener(
                                this
                            )

                            setFocalPointMatrix(mImageLoader?.mImageView?.get()!!, mImageLoader?.mImageData!!)

                            finishExecution()
                        }

                        // Returning true lets every pass draw, including those before the matrix
                        // is set.
                        return true
                    }
                })
            }
            else {
                finishExecution()
            }
        }
        else {
            finishExecution()
        }
        return true
    }
}
