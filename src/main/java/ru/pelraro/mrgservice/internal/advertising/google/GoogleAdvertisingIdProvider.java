/*
 * Looks up the advertising id through Google Play services and wraps the client result in an
 * AdvertisingInfo that exposes the id and a debug string. The repairable Play services error is
 * rethrown as IOException, so callers handle only the two exception types the interface declares.
 */
package ru.pelraro.mrgservice.internal.advertising.google;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

import ru.pelraro.mrgservice.internal.advertising.AdvertisingIdProvider;

public class GoogleAdvertisingIdProvider implements AdvertisingIdProvider {
    @Override
    public AdvertisingInfo getAdvertisingInfo(Context context)
            throws GooglePlayServicesNotAvailableException, IOException {
        AdvertisingIdClient.Info rawInfo;
        try {
            // This call blocks while it queries Play services, and the client rejects calls made
            // on the main thread, so it must run on a background thread.
            rawInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
        } catch (GooglePlayServicesRepairableException e) {
            // Play services is there but needs a repair or an update: unreachable for now.
            throw new IOException(e);
        }
        return new GoogleAdvertisingInfo(rawInfo);
    }

    /**
     * The private constructor means only the enclosing provider creates these.
     */
    public static final class GoogleAdvertisingInfo implements AdvertisingInfo {
        private AdvertisingIdClient.Info info;

        private GoogleAdvertisingInfo(AdvertisingIdClient.Info info) {
            this.info = info;
        }

        @Override
        public String getId() {
            return info.getId();
        }

        @Override
        public String toString() {
            return "GoogleInfo{" +
                    "info=" + info +
                    '}';
        }
    }
}
