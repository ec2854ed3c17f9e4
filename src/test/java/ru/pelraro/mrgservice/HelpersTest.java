/*
 * Unit tests that call small SDK and plugin helpers directly under Robolectric, without HostTest's
 * plugin host. Each check therefore depends only on the helper and the test application's storage.
 */
package ru.pelraro.mrgservice;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import app.files.TempFiles;
import plugin.mrgs.JsonMapKt;
import ru.pelraro.mrgservice.analytics.appsflyer.CustomerIdStorage;
import ru.pelraro.mrgservice.integration.CheckIntegrationRequest;
import ru.pelraro.mrgservice.integration.IntegrationSettings;
import ru.pelraro.mrgservice.internal.advertising.AdvertisingIdManager;
import ru.pelraro.mrgservice.internal.lifecycle.ActivityLifecycleObserver;
import ru.pelraro.mrgservice.internal.lifecycle.ActivityLifecycleTracker;
import ru.pelraro.mrgservice.util.Pair2;
import ru.pelraro.mrgservice.util.StreamUtils;
import ru.pelraro.mrgservice.util.StringUtils;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void toMapConvertsNestedArraysAndNull() throws Exception {
        // A JSON null must survive as a key mapped to Java null, and nested objects and arrays
        // must become maps and lists.
        Map<String, ?> map = JsonMapKt.toMap(new JSONObject("{a: {list: [1, 'two', {b: 3}]}, gone: null}"));
        assertEquals(Arrays.asList(1, "two", Map.of("b", 3)), ((Map<?, ?>) map.get("a")).get("list"));
        assertTrue(map.containsKey("gone"));
        assertNull(map.get("gone"));
    }

    @Test
    public void copyReadsPastItsBuffer() throws Exception {
        byte[] data = new byte[5000];
        // 5000 bytes whose last 2000 are 7, so a copy that stops early or drops its last partial
        // read fails the comparison.
        Arrays.fill(data, 3000, 5000, (byte) 7);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        StreamUtils.copy(new ByteArrayInputStream(data), out);
        assertArrayEquals(data, out.toByteArray());
    }

    @Test
    public void capitalize() {
        // Only the first letter is raised and the rest are lowered; empty and null come back
        // unchanged.
        assertEquals("Hello", StringUtils.capitalize("hELLO"));
        assertEquals("", StringUtils.capitalize(""));
        assertNull(StringUtils.capitalize(null));
    }

    @Test
    public void pairsCompareByMembers() {
        assertEquals(new Pair2<>("a", null), new Pair2<>("a", null));
        assertNotEquals(new Pair2<>("a", 1), new Pair2<>("a", 2));
        // The hash is the XOR of the members' hashes. Integer 1 hashes to 1, which gives
        // "a".hashCode() ^ 1.
        assertEquals("a".hashCode() ^ 1, new Pair2<>("a", 1).hashCode());
    }

    @Test
    public void tempFilesAreNewNamesInTheCache() {
        // Each call names a new file directly in the cache directory but does not create it.
        File first = TempFiles.INSTANCE.createTempFile(app);
        assertEquals(app.getCacheDir(), first.getParentFile());
        assertFalse(first.exists());
        assertNotEquals(first, TempFiles.INSTANCE.createTempFile(app));
    }

    @Test
    public void customerIdIsKept() {
        // Every CustomerIdStorage reads the same persisted store, so a new instance sees what
        // another one wrote.
        assertNull(new CustomerIdStorage(app).getCustomerUserId());
        new CustomerIdStorage(app).setCustomerUserId("player-2");
        assertEquals("player-2", new CustomerIdStorage(app).getCustomerUserId());
    }

    @Test
    public void integrationRequestAndSettings() {
        // A null myTracker id is sent as the empty string, and the two flags are sent as 1 and 0.
        MRGSMap params = (MRGSMap) CheckIntegrationRequest.createRequest(null, true, false, "android").get("SENDING_PARAMS");
        assertEquals(Map.of("mytracker_app_id", "", "is_using_mrgs_bank", 1, "is_using_mrgs_notifications", 0,
                "platform", "android"), params);
        // Keys are read as spelled, so a value of 2 under ivalid_platform reads as true. Absent
        // keys give false and the empty string.
        IntegrationSettings settings = IntegrationSettings.fromMap(MRGSJson.mapWithString("{ivalid_platform: 2}"));
        assertTrue(settings.getInvalidPlatform());
        assertFalse(settings.getEmptyMytrackerAppId());
        assertEquals("", settings.getInvalidPaymentsSettings());
    }

    @Test
    public void aStartBeforeTheListenerIsReplayedOnce() {
        ActivityLifecycleTracker tracker = new ActivityLifecycleTracker();
        // The tracker is registered before the activity starts, so it sees the start while it has
        // no listener yet.
        tracker.register(app);
        Activity activity = Robolectric.buildActivity(Activity.class).create().start().get();
        List<String> seen = new ArrayList<>();
        ActivityLifecycleObserver.ActivityListener listener = new ActivityLifecycleObserver.ActivityListener() {
            @Override
            public void onActivityStarted(Activity started) {
                seen.add(started == activity ? "started" : "other");
            }

            @Override
            public void onActivityStopped(Activity stopped) {
                seen.add("stopped");
            }
        };
        tracker.setListener(listener);
        // Setting the same listener twice replays the earlier start only once. No stop has
        // happened, so nothing else is seen.
        tracker.setListener(listener);
        assertEquals(List.of("started"), seen);
    }

    @Test
    public void advertisingIdProviderFollowsBilling() throws Exception {
        // With Huawei billing the id comes from the HMS client, which keeps it in preferences, so
        // repeated calls give the same id. Calling init without a billing value leaves that id
        // unchanged.
        AdvertisingIdManager.init(billing("huawei"));
        String id = AdvertisingIdManager.getAdvertisingInfo(app).getId();
        assertEquals(id, AdvertisingIdManager.getAdvertisingInfo(app).getId());
        Bundle noBilling = new Bundle();
        noBilling.putBoolean("debug", true);
        AdvertisingIdManager.init(noBilling);
        assertEquals(id, AdvertisingIdManager.getAdvertisingInfo(app).getId());

        AdvertisingIdManager.init(billing("google"));
        Exception[] thrown = new Exception[1];
        // Google's advertising id client refuses to run on the main thread, so the call runs on a
        // worker thread. The one-slot array carries any exception out of the lambda. Under
        // Robolectric, Play services are not available.
        Thread thread = new Thread(() -> {
            try {
                AdvertisingIdManager.getAdvertisingInfo(app);
            } catch (Exception e) {
                thrown[0] = e;
            }
        });
        thread.start();
        thread.join();
        assertTrue(thrown[0] instanceof GooglePlayServicesNotAvailableException);
    }

    private static Bundle billing(String billing) {
        Bundle options = new Bundle();
        options.putString("billing", billing);
        return options;
    }
}
