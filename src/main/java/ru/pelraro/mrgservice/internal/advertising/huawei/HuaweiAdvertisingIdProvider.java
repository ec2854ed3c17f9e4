/*
 * Reads the advertising id through the Huawei services identifier client and wraps it the same way
 * as the Google provider, so callers see only the id string. IOException is the only checked
 * exception this path declares.
 */
package ru.pelraro.mrgservice.internal.advertising.huawei;

import android.content.Context;

import com.huawei.hms.ads.identifier.AdvertisingIdClient;

import java.io.IOException;

import ru.pelraro.mrgservice.internal.advertising.AdvertisingIdProvider;

public class HuaweiAdvertisingIdProvider implements AdvertisingIdProvider {
    @Override
    public AdvertisingInfo getAdvertisingInfo(Context context) throws IOException {
        AdvertisingIdClient.Info rawInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
        return new HuaweiAdvertisingInfo(rawInfo);
    }

    /**
     * Holds the client's raw info; getId and toString delegate to it.
     */
    public static final class HuaweiAdvertisingInfo implements AdvertisingInfo {
        private AdvertisingIdClient.Info info;

        private HuaweiAdvertisingInfo(AdvertisingIdClient.Info info) {
            this.info = info;
        }

        @Override
        public String getId() {
            return info.getId();
        }

        @Override
        public String toString() {
            return "HuaweiInfo{" +
                    "info=" + info +
                    '}';
        }
    }
}
