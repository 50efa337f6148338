// Stand-in for the maker's UI kit com.obvizo.gbuikit (not served): GBUiUtils (Kotlin object).
package com.obvizo.gbuikit.utils

import android.content.Context
import android.graphics.Outline
import android.util.TypedValue
import android.view.View
import android.view.ViewOutlineProvider
import com.obvizo.gbuikit.styles.GBUIShape

object GBUiUtils {

    /** Corner radius of the shape in pixels. */
    fun getRadiusForShape(context: Context, shape: GBUIShape): Float {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, shape.radius, context.resources.displayMetrics)
    }

    /**
     * Outline with the shape's rounded corners, for clipping a view. The flags tell which edges
     * are rounded (left, top, right, bottom): a corner is rounded when both its edges are, so
     * (true, true, true, false) rounds the two top corners only.
     */
    fun createShapeOutlineProvider(context: Context, shape: GBUIShape, left: Boolean, top: Boolean,
                                   right: Boolean, bottom: Boolean): ViewOutlineProvider {
        val radius = getRadiusForShape(context, shape)
        return object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                // edges that are not rounded are pushed out by the radius, so their corners fall outside the view
                val extra = Math.ceil(radius.toDouble()).toInt()
                outline.setRoundRect(
                    if (left) 0 else -extra,
                    if (top) 0 else -extra,
                    if (right) view.width else view.width + extra,
                    if (bottom) view.height else view.height + extra,
                    radius
                )
            }
        }
    }
}
