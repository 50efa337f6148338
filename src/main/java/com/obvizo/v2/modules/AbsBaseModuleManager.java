package com.obvizo.v2.modules;

import com.obvizo.v2.core.common.utils.GBLog;

/**
 * Base of the managers of the optional modules. A module is present when its bridge class is in
 * the app: the class is found by name and one instance of it is made on first use and kept.
 */
public abstract class AbsBaseModuleManager {

    private Object mBridgeImplementation;

    protected abstract String getModuleName();

    protected abstract String getBridgeClassName();

    /** True when the bridge class of the module can be loaded. */
    public boolean isModuleActivated() {
        try {
            Class.forName(getBridgeClassName());
            return true;
        } catch (ClassNotFoundException | LinkageError e) {
            return false;
        }
    }

    /** The bridge of the module (made once), or null when the module is not in the app. */
    public synchronized Object getBridgeImplementation() {
        if (mBridgeImplementation == null && isModuleActivated()) {
            try {
                mBridgeImplementation = Class.forName(getBridgeClassName()).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                GBLog.e(getModuleName(), "impossible to create the bridge " + getBridgeClassName(), e);
            }
        }
        return mBridgeImplementation;
    }
}
