/*
 * A thin layer over the AppsFlyerLib singleton that also keeps the customer user id across
 * launches through CustomerIdStorage. setup must run first, because it stores the context and
 * creates the storage that setCustomerUserId, getAppsFlyerId and sendEvent rely on. An id saved by
 * setCustomerUserId is read back on the next setup and handed to AppsFlyer before it starts.
 */
package ru.pelraro.mrgservice.analytics.appsflyer;

import android.content.Context;
import android.os.Bundle;

import com.appsflyer.AppsFlyerLib;

import java.util.Map;

import ru.pelraro.mrgservice.MRGSJson;
import ru.pelraro.mrgservice.MRGSLog;

/**
 * The SDK's AppsFlyer integration.
 */
public class MRGSAppsFlyer {
    private Context context;
    private CustomerIdStorage customerIdStorage;

    /**
     * Starts AppsFlyer from the "AppsFlyer" overrides: app_key, and debug as the text "true" or
     * "false". A customer id kept from before goes with it.
     */
    public void setup(Context context, Bundle settings) {
        this.context = context;
        customerIdStorage = new CustomerIdStorage(context);
        AppsFlyerLib appsFlyer = AppsFlyerLib.getInstance();
        // Only the exact text "true" turns debug logging on; a missing value or "TRUE" leaves it
        // off.
        appsFlyer.setDebugLog("true".equals(settings.getString("debug")));
        String customerUserId = customerIdStorage.getCustomerUserId();
        if (customerUserId != null) {
            appsFlyer.setCustomerUserId(customerUserId);
        }
        // A null listener means no conversion data callback is registered.
        appsFlyer.init(settings.getString("app_key"), null, context);
        appsFlyer.start(context);
    }

    public void setCustomerUserId(String id) {
        // The id is saved before AppsFlyer gets it, so a later setup can restore it.
        customerIdStorage.setCustomerUserId(id);
        AppsFlyerLib.getInstance().setCustomerUserId(id);
    }

    public String getAppsFlyerId() {
        return AppsFlyerLib.getInstance().getAppsFlyerUID(context);
    }

    public void sendEvent(String name, Map<String, Object> params) {
        MRGSLog.debug("MRGSAppsFlyer sendEvent " + name + " " + params);
        AppsFlyerLib.getInstance().logEvent(context, name, params);
    }

    /**
     * params is JSON text; empty or unreadable text sends the event without values.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void sendEvent(String name, String params) {
        sendEvent(name, (Map) MRGSJson.mapWithString(params));
    }
}
