package com.obvizo.v2.modules.externalStats.interfaces;

import com.obvizo.v2.core.data.stats.StatsManager;

/** Events sent to an external stats service. */
public interface IExternalStatsModuleInterface {

    /** @param method the login method name (StatsManager.LoginOrSignupMethod value) */
    void trackLogin(String method);

    void trackSignUp(String method);

    void trackSearch(StatsManager.SearchStatsItem searchItem);
}
