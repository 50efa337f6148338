package com.obvizo.v2.modules.externalStats

import com.obvizo.v2.modules.AbsBaseModuleManager

/**
 * Reaches the external stats module through its bridge. The app ships no such bridge, so the
 * module reports itself as not activated and callers skip it.
 */
object ExternalStatsModuleManager : AbsBaseModuleManager() {

    override fun getModuleName(): String = "GBExternalStatsModule"

    override fun getBridgeClassName(): String = "com.obvizo.v2.externalstats.module.GBExternalStatsModuleBridge"
}
