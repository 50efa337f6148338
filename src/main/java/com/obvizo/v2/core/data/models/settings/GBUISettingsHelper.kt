package com.obvizo.v2.core.data.models.settings

import com.obvizo.gbuikit.styles.GBUIShape

/**
 * Turns settings models into the UI kit's styles.
 */
object GBUISettingsHelper {

    /** The UI kit shape of a settings shape: same type, radius in dp (0 when sharp). */
    @JvmStatic
    fun buildGBUIShape(shape: GBSettingsShape): GBUIShape {
        return GBUIShape(shape.type, shape.getRadiusBasedOnType(false).toFloat())
    }
}
