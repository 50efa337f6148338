package com.obvizo.v2.core.common.music

/**
 * The app-wide audio player bar. Modules register here the activities over which the player bar
 * must never be shown (for instance the checkout).
 */
object GBTransversalPlayerManager {

    private val blackListActivities: MutableList<Class<*>> = ArrayList()

    fun getBlackListActivities(): MutableList<Class<*>> = blackListActivities

}
