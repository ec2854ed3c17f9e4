/*
 * Abstracts a store-specific advertising id lookup. Implementations query their service with a
 * Context and wrap the result, so callers read only the id string.
 */
package ru.pelraro.mrgservice.internal.advertising;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;

import java.io.IOException;

public interface AdvertisingIdProvider {

    interface AdvertisingInfo {
        String getId();
    }

    AdvertisingInfo getAdvertisingInfo(Context context)
            throws GooglePlayServicesNotAvailableException, IOException;

}
