/*
 * Chooses one advertising id source per process from init options and forwards id lookups to it.
 * init must run first with a Bundle whose "billing" entry names the store: "huawei" selects the
 * Huawei provider, and any other value, including null, selects the Google one. Options that fail
 * validation are only logged, and any earlier instance is kept.
 */
package ru.pelraro.mrgservice.internal.advertising;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;

import java.io.IOException;

import ru.pelraro.mrgservice.MRGSLog;
import ru.pelraro.mrgservice.internal.advertising.google.GoogleAdvertisingIdProvider;
import ru.pelraro.mrgservice.internal.advertising.huawei.HuaweiAdvertisingIdProvider;

public class AdvertisingIdManager {
    private static final String TAG = "AdvertisingIdManager";

    private static AdvertisingIdManager instance;

    private AdvertisingIdProvider provider;

    private AdvertisingIdManager(AdvertisingIdProvider provider) {
        this.provider = provider;
    }

    public static AdvertisingIdProvider.AdvertisingInfo getAdvertisingInfo(Context context)
            throws GooglePlayServicesNotAvailableException, IOException {
        // Requires a successful init beforehand; otherwise instance is null and this throws
        // NullPointerException.
        return instance.provider.getAdvertisingInfo(context);
    }

    private static AdvertisingIdProvider createProvider(String billing) {
        if ("huawei".equals(billing)) {
            return new HuaweiAdvertisingIdProvider();
        }
        return new GoogleAdvertisingIdProvider();
    }

    /**
     * Rejects null options, empty options, and options without a "billing" key, logging a distinct
     * reason for each.
     */
    private static boolean isValidOptions(Bundle options) {
        if (null == options) {
            MRGSLog.vp(TAG + " cannot init, cause options is null");
            return false;
        }

        if (options.isEmpty()) {
            MRGSLog.vp(TAG + " cannot init, cause options is empty");
            return false;
        }

        if (!options.containsKey("billing")) {
            MRGSLog.vp(TAG + " cannot init, cause billing type not found");
            return false;
        }

        return true;
    }

    public static void init(Bundle options) {
        MRGSLog.function();
        if (isValidOptions(options)) {
            // The cast assumes the billing entry is a String or null.
            AdvertisingIdProvider provider = createProvider((String) options.get("billing"));
            instance = new AdvertisingIdManager(provider);
        }
    }
}
