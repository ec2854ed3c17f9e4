/*
 * Holds one process-wide MRGSAnalytics, created when the class loads, which owns the single
 * MRGSAppsFlyer that MRGService sets up when AppsFlyer is enabled.
 */
package ru.pelraro.mrgservice;

import ru.pelraro.mrgservice.analytics.appsflyer.MRGSAppsFlyer;

/**
 * The SDK's analytics integrations.
 */
public class MRGSAnalytics {
    private static final MRGSAnalytics instance = new MRGSAnalytics();

    private final MRGSAppsFlyer appsFlyer = new MRGSAppsFlyer();

    public static MRGSAnalytics getInstance() {
        return instance;
    }

    public MRGSAppsFlyer getAppsFlyer() {
        return appsFlyer;
    }
}
