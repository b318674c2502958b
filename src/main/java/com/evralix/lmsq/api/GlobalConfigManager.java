package com.evralix.lmsq.api;

import com.evralix.lmsq.api.bean.AppConfig;

/**
 * Holds the app config that BaseApplication loads at start; it stays null until loaded, or when the load
 * failed (AdMoneyActivity finishes then).
 */
public class GlobalConfigManager {

    /**
     * Eager process-wide instance; appConfig is a plain field, read and written without locking.
     */
    private static final GlobalConfigManager INSTANCE = new GlobalConfigManager();

    private AppConfig appConfig;

    public static GlobalConfigManager get() {
        return INSTANCE;
    }

    public AppConfig getAppConfig() {
        return appConfig;
    }

    public void setAppConfig(AppConfig appConfig) {
        this.appConfig = appConfig;
    }
}
