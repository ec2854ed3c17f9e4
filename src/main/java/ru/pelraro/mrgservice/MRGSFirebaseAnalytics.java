/*
 * Sends analytics events through Firebase Analytics from one shared instance, and createInstance
 * plus initialize must run before any logging. Validated purchases enter through trackPurchase,
 * which reads price and currency from the product JSON and hands them to logPurchase. logPurchase
 * logs the purchase and dollar-threshold events, then uses the app registration time, decoded from
 * settings storage, to log cohort events for 1, 7, 14, 28 and 90 days. reportSessionOnce reports
 * cumulative session-time milestones once per instance, comparing against a stored "last reported"
 * total so a milestone passed at the last report is not sent again. The sendEvent overloads pass
 * arbitrary events straight through.
 */
package ru.pelraro.mrgservice;

import android.content.Context;
import android.os.Bundle;
import android.util.Base64;

import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import ru.pelraro.mrgservice.util.StringUtils;

public class MRGSFirebaseAnalytics {

    /**
     * Set only by initialize, and every method that logs an event uses it.
     */
    private FirebaseAnalytics firebaseAnalytics;
    /**
     * Set by createInstance and returned by getInstance; a later createInstance replaces it.
     */
    private static MRGSFirebaseAnalytics instance;
    /**
     * Guards reportSessionOnce so session milestones are checked only on the first call for this
     * instance.
     */
    private boolean sessionTimeReported = false;

    /**
     * Inclusive upper bounds, in seconds, for the purchase cohort windows; one day is 86400.
     */
    private static final long oneDaySeconds = TimeUnit.DAYS.toSeconds(1);
    private static final long sevenDaysSeconds = TimeUnit.DAYS.toSeconds(7);
    private static final long fourteenDaysSeconds = TimeUnit.DAYS.toSeconds(14);
    private static final long twentyEightDaysSeconds = TimeUnit.DAYS.toSeconds(28);
    private static final long ninetyDaysSeconds = TimeUnit.DAYS.toSeconds(90);

    /**
     * Cumulative session-time thresholds in seconds; 30 minutes is 1800 and 3 hours is 10800.
     */
    private static final long thirtyMinutesSeconds = TimeUnit.MINUTES.toSeconds(30);
    private static final long oneHourSeconds = TimeUnit.HOURS.toSeconds(1);
    private static final long twoHoursSeconds = TimeUnit.HOURS.toSeconds(2);
    private static final long threeHoursSeconds = TimeUnit.HOURS.toSeconds(3);


    /**
     * Package-private, so callers obtain instances through createInstance.
     */
    MRGSFirebaseAnalytics() {
    }

    // Stored value is a Base64-encoded, encrypted archive
    private MRGSMap decodeMap(String str) {
        // Null when nothing is stored. The result is also null when the unarchived object is not
        // an MRGSMap, which getApplicationRegisterTime treats as "no register time".
        if (str == null) {
            return null;
        }

        byte[] data = Base64.decode(str, Base64.DEFAULT);
        // Decrypts with the storage key from KeyProvider and then unarchives the resulting bytes.
        Object result = MRGSArchive.unarchive(SettingsStorage.decrypt(data, KeyProvider.getKey(KeyProvider.STORAGE_KEY).getBytes()));

        if (result instanceof MRGSMap) {
            return (MRGSMap) result;
        }

        return null;
    }

    /**
     * Thresholds are cumulative and use strict greater-than just under each round figure. A value
     * of 12.0 sends the 5 and 10 dollar events, while exactly 4.8 sends none.
     */
    private void logInAppMilestones(double amount) {
        if (amount > 4.8) {
            firebaseAnalytics.logEvent("mrgs_valid_inapp_5_dollars_plus", null);
            MRGSLog.debug("Sending action - mrgs_valid_inapp_5_dollars_plus");
        }
        if (amount > 9.8) {
            firebaseAnalytics.logEvent("mrgs_valid_inapp_10_dollars_plus", null);
            MRGSLog.debug("Sending action - mrgs_valid_inapp_10_dollars_plus");
        }
        if (amount > 49.8) {
            firebaseAnalytics.logEvent("mrgs_valid_inapp_50_dollars_plus", null);
            MRGSLog.debug("Sending action - mrgs_valid_inapp_50_dollars_plus");
        }
        if (amount > 99.8) {
            firebaseAnalytics.logEvent("mrgs_valid_inapp_100_dollars_plus", null);
            MRGSLog.debug("Sending action - mrgs_valid_inapp_100_dollars_plus");
        }
    }

    /**
     * priceLocal and currencyLocal describe the store price. value is logged with the currency
     * fixed to USD and alone drives the milestone events.
     */
    private void logPurchase(String sku, double priceLocal, String currencyLocal, double value, boolean firstPayment) {

        MRGSLog.function();

        Bundle params = new Bundle();
        params.putString("sku", sku);
        params.putDouble("price_local", priceLocal);
        params.putString("currency_local", currencyLocal);
        // Sent as the integer 1 or 0 rather than as a boolean.
        params.putInt("is_first_payment", firstPayment ? 1 : 0);
        params.putDouble("value", value);
        params.putString("currency", "USD");
        MRGSLog.debug(String.format("MRGSFirebase: Sending event - %s with parameters - %s", "mrgs_valid_inapp_purchase", params.toString()));

        firebaseAnalytics.logEvent("mrgs_valid_inapp_purchase", params);
        logInAppMilestones(value);

        // Cohort events need the registration time. A value of -1 means it could not be read, so
        // only the general purchase and milestone events have been sent by this point.
        int registerTime = getApplicationRegisterTime();
        if (registerTime < 0) {
            MRGSLog.debug("MRGSFirebase no register time");
            return;
        }

        // The windows are nested, not exclusive. A purchase 3 days after registration fails the
        // 1-day check but passes the 7, 14, 28 and 90-day checks, so it sends four Purchases
        // events, plus four Unique ones on a first payment.
        if (isWithin1Day(registerTime)) {
            MRGSLog.debug("MRGSFirebase Purchases1D");
            firebaseAnalytics.logEvent("Purchases1D", params);

            if (firstPayment) {
                MRGSLog.debug("MRGSFirebase UniquePurchases1d");
                firebaseAnalytics.logEvent("UniquePurchases1d", params);
            }
        }

        if (isWithin7Days(registerTime)) {
            firebaseAnalytics.logEvent("Purchases7D", params);
            MRGSLog.debug("MRGSFirebase Purchases7D");

            if (firstPayment) {
                MRGSLog.debug("MRGSFirebase UniquePurchases7d");
                firebaseAnalytics.logEvent("UniquePurchases7d", params);
            }
        }

        if (isWithin14Days(registerTime)) {
            firebaseAnalytics.logEvent("Purchases14D", params);
            MRGSLog.debug("MRGSFirebase Purchases14D");

            if (firstPayment) {
                MRGSLog.debug("MRGSFirebase UniquePurchases14d");
                firebaseAnalytics.logEvent("UniquePurchases14d", params);
            }
        }

        if (isWithin28Days(registerTime)) {
            firebaseAnalytics.logEvent("Purchases28D", params);
            MRGSLog.debug("MRGSFirebase Purchases28D");

            if (firstPayment) {
                MRGSLog.debug("MRGSFirebase UniquePurchases28d");
                firebaseAnalytics.logEvent("UniquePurchases28d", params);
            }
        }

        if (isWithin90Days(registerTime)) {
            firebaseAnalytics.logEvent("Purchases90D", params);
            MRGSLog.debug("MRGSFirebase Purchases90D");

            if (firstPayment) {
                MRGSLog.debug("MRGSFirebase UniquePurchases90d");
                firebaseAnalytics.logEvent("UniquePurchases90d", params);
            }
        }
    }

    /**
     * Replaces the shared instance on every call, and initialize must then run on it before events
     * are sent.
     */
    static MRGSFirebaseAnalytics createInstance() {
        instance = new MRGSFirebaseAnalytics();
        return instance;
    }

    /**
     * The total is read in seconds, defaulting to 0, which matches the thresholds it is compared
     * against; the log line divides by 60 to show minutes.
     */
    private long getTotalSessionTime() {
        return SettingsStorage.getInt("allSessionKey", 0);
    }

    /**
     * A milestone fires only when the current total has reached it and the stored total had not.
     * For example, last reported 1500 s and now 4000 s sends the 30 and 60 minute events but not
     * the 120 minute one.
     */
    private void reportSessionMilestones() {
        long totalSessionTime = getTotalSessionTime();
        long lastReported = SettingsStorage.getLong("games.my.mrgs.firebase:last_reported_total_session_time", 0L);
        MRGSLog.vp(String.format(Locale.ENGLISH, "Received cumulative session time - %d min. Last reported - %d min.",
                totalSessionTime / 60,
                lastReported / 60
        ));
        if (totalSessionTime >= thirtyMinutesSeconds && lastReported < thirtyMinutesSeconds) {
            firebaseAnalytics.logEvent("mrgs_cumulative_session_time_30min", null);
        }
        if (totalSessionTime >= oneHourSeconds && lastReported < oneHourSeconds) {
            firebaseAnalytics.logEvent("mrgs_cumulative_session_time_60min", null);
        }
        if (totalSessionTime >= twoHoursSeconds && lastReported < twoHoursSeconds) {
            firebaseAnalytics.logEvent("mrgs_cumulative_session_time_120min", null);
        }
        if (totalSessionTime >= threeHoursSeconds && lastReported < threeHoursSeconds) {
            firebaseAnalytics.logEvent("mrgs_cumulative_session_time_180min", null);
        }

        // Saved after logging, so the next check, even in a later launch, starts from this total.
        SettingsStorage.putLong("games.my.mrgs.firebase:last_reported_total_session_time", totalSessionTime);
    }

    /**
     * Returns null, after logging an error, until createInstance has run.
     */
    public static MRGSFirebaseAnalytics getInstance() {
        if (instance == null) {
            MRGSLog.error("MRGSFirebase " + "getInstance called before init!!!");
        }
        return instance;
    }

    /**
     * Returns the stored registration time in Unix seconds, matching getUnixTime in the window
     * checks. It returns -1 when no settings entry exists, when the entry does not decode to a
     * map, or when the key is absent.
     */
    int getApplicationRegisterTime() {
        String appOption = SettingsStorage.getString("MRGServiceApplication", null);
        MRGSMap decodedAppOption = decodeMap(appOption);
        if (decodedAppOption == null) {
            return -1;
        }
        return (Integer) decodedAppOption.get("applicationRegisterTime", -1);
    }

    /**
     * Must be called before any event method, since they all log through the handle set here.
     */
    void initialize(Context context) {
        FirebaseApp.initializeApp(context);
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    /**
     * Reads the product's store JSON. Unparsable JSON, or a missing productId, price, currency or
     * type field, ends the call without logging anything.
     */
    void trackPurchase(String skuDetails, String purchaseData, String dataSignature, double value, boolean firstPayment) {
        MRGSMap json = MRGSJson.mapWithString(skuDetails);
        if (json == null) {
            return;
        }

        Object productId = json.get("productId");
        Object priceMicros = json.get("price_amount_micros");
        Object currencyCode = json.get("price_currency_code");
        Object type = json.get("type");

        if (productId == null || priceMicros == null || currencyCode == null || type == null) {
            return;
        }

        // Store prices are given in micros, so 4990000 becomes 4.99 in the local currency.
        double priceLocal = Double.valueOf(priceMicros.toString()) * 1e-6;
        String currencyLocalCode = currencyCode.toString();

        logPurchase((String) productId, priceLocal, currencyLocalCode, value, firstPayment);
    }


    /**
     * Delta in seconds from registration to now. A registration time in the future gives a
     * negative delta and counts as outside the window. The bound is inclusive, so exactly 86400
     * seconds still counts.
     */
    boolean isWithin1Day(int registerTime) {
        int deltaSeconds = SettingsStorage.getUnixTime() - registerTime;
        return deltaSeconds >= 0 && deltaSeconds <= oneDaySeconds;
    }

    /**
     * Only the first call on an instance does any work, so later resumes are ignored until a new
     * instance is created.
     */
    void reportSessionOnce() {
        if (!sessionTimeReported) {
            sessionTimeReported = true;
            reportSessionMilestones();
        }
    }

    /**
     * Same inclusive check as isWithin1Day, with a 28-day bound of 2419200 seconds.
     */
    boolean isWithin28Days(int registerTime) {
        int deltaSeconds = SettingsStorage.getUnixTime() - registerTime;
        return deltaSeconds >= 0 && deltaSeconds <= twentyEightDaysSeconds;
    }

    boolean isWithin7Days(int registerTime) {
        int deltaSeconds = SettingsStorage.getUnixTime() - registerTime;
        return deltaSeconds >= 0 && deltaSeconds <= sevenDaysSeconds;
    }

    boolean isWithin90Days(int registerTime) {
        int deltaSeconds = SettingsStorage.getUnixTime() - registerTime;
        return deltaSeconds >= 0 && deltaSeconds <= ninetyDaysSeconds;
    }

    boolean isWithin14Days(int registerTime) {
        int deltaSeconds = SettingsStorage.getUnixTime() - registerTime;
        return deltaSeconds >= 0 && deltaSeconds <= fourteenDaysSeconds;
    }

    /**
     * Sends an event to Firebase Analytics.
     *
     * @param action The event name.
     * @param params The event parameters.
     */
    public void sendEvent(String action, Bundle params) {

        MRGSLog.function();
        // Empty event names and null bundles are dropped without logging.
        if (StringUtils.isEmpty(action) || params == null) {
            return;
        }

        firebaseAnalytics.logEvent(action, params);
    }

    /**
     * Sends an event to Firebase Analytics. Only String, Integer, Boolean and Float values are passed on.
     *
     * @param action The event name.
     * @param params The event parameters.
     */
    public void sendEvent(String action, Map<String, Object> params) {

        MRGSLog.function();
        if (StringUtils.isEmpty(action) || params == null) {
            return;
        }

        Bundle bundle = new Bundle();

        // Values of any other type, such as Long or Double, are skipped, and a null value matches
        // no branch.
        for (Map.Entry<String, Object> p : params.entrySet()) {
            if (p.getValue() instanceof String) {
                bundle.putString(p.getKey(), (String) p.getValue());
            }
            if (p.getValue() instanceof Integer) {
                bundle.putInt(p.getKey(), (int) p.getValue());
            }
            if (p.getValue() instanceof Boolean) {
                bundle.putBoolean(p.getKey(), (boolean) p.getValue());
            }
            if (p.getValue() instanceof Float) {
                bundle.putFloat(p.getKey(), (float) p.getValue());
            }
        }
        // Delegates to the Bundle overload, which repeats the name check and sends the event even
        // when the bundle ended up empty.
        sendEvent(action, bundle);
    }
}
