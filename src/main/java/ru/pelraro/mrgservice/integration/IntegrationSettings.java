/*
 * Turns a response map into integration flags that cannot be changed afterwards. Each numeric
 * entry becomes true when it is present and non-zero, and false when the key is absent. The
 * payments settings text defaults to an empty string. fromMap is the only code that fills the
 * fields, and the getters just return them.
 */
package ru.pelraro.mrgservice.integration;

import ru.pelraro.mrgservice.MRGSMap;

@SuppressWarnings("BooleanMethodIsAlwaysInverted")
public class IntegrationSettings {
    private boolean invalidMytrackerAppId;
    private boolean invalidPlatform;
    private String invalidPaymentsSettings = "";
    private boolean emptyMytrackerAppId;
    private boolean emptyPaymentsSecret;
    private boolean emptyNotificationsCertificate;

    public static IntegrationSettings fromMap(MRGSMap map) {
        IntegrationSettings settings = new IntegrationSettings();
        // Keys are matched exactly as written. Each cast expects an Integer: a stored 2 gives
        // true, a stored 0 or a missing key gives false, and any other value type throws
        // ClassCastException.
        settings.invalidMytrackerAppId =
                (Integer) map.get("ivalid_mytracker_app_id", 0) != 0;
        settings.invalidPlatform =
                (Integer) map.get("ivalid_platform", 0) != 0;
        settings.emptyMytrackerAppId =
                (Integer) map.get("empty_mytracker_app_id", 0) != 0;
        settings.emptyPaymentsSecret =
                (Integer) map.get("empty_payments_secret", 0) != 0;
        settings.emptyNotificationsCertificate =
                (Integer) map.get("empty_notifications_certificate", 0) != 0;
        // Stays empty when the key is absent; a value that is not a String fails on the cast.
        settings.invalidPaymentsSettings =
                (String) map.get("invalid_payments_settings", "");
        return settings;
    }

    public boolean getInvalidMytrackerAppId() {
        return invalidMytrackerAppId;
    }

    public boolean getInvalidPlatform() {
        return invalidPlatform;
    }

    public String getInvalidPaymentsSettings() {
        return invalidPaymentsSettings;
    }

    public boolean getEmptyMytrackerAppId() {
        return emptyMytrackerAppId;
    }

    public boolean getEmptyPaymentsSecret() {
        return emptyPaymentsSecret;
    }

    public boolean getEmptyNotificationsCertificate() {
        return emptyNotificationsCertificate;
    }
}
