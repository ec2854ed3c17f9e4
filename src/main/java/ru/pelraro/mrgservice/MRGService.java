/*
 * service builds the single MRGService under a class lock, and start runs its setup in a fixed
 * order. First comes the first-run application record in SettingsStorage, then the advertising id,
 * the enabled integrations, the checkIntegration delegate and each module's initialize, and last
 * the activity lifecycle listener. The instance is published only after start returns. The
 * lifecycle listener times each visible session, adds its seconds to a stored total and forwards
 * starts and stops to the modules.
 */
package ru.pelraro.mrgservice;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Base64;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.mrgservice.internal.advertising.AdvertisingIdManager;
import ru.pelraro.mrgservice.internal.lifecycle.ActivityLifecycleObserver;
import ru.pelraro.mrgservice.internal.lifecycle.ActivityLifecycleTracker;

/**
 * The SDK's entry point: service() starts it once per process.
 */
public class MRGService {
    /**
     * Set once, by the first service call, to the application context; KeyProvider reads it.
     */
    private static Context appContext;
    private static MRGService instance;

    final MRGSTransferManager transferManager;
    private final List<LifecycleCallbacks> modules = new ArrayList<>();
    /**
     * Written on each activity start and read at the next stop; kept only in memory.
     */
    private long sessionStart;

    private MRGService(String appId, MRGSTransferManager.TransferDelegate delegate) {
        transferManager = new MRGSTransferManager(appId, delegate);
    }

    /**
     * Starts the SDK; later calls change nothing. delegate, when not null, hears of every transfer.
     * options may hold "billing" for the advertising id; overrides hold a bundle per integration
     * ("MyTracker", "AppsFlyer"), each set up when its "enable" is "true".
     */
    public static synchronized void service(Context context, MRGSTransferManager.TransferDelegate delegate,
                                            String appId, String secret, Bundle options, Bundle overrides) {
        // A second call ignores all its arguments and keeps the first setup.
        if (instance != null) {
            return;
        }
        appContext = context.getApplicationContext();
        MRGService service = new MRGService(appId, delegate);
        // Missing overrides become an empty Bundle, so the getBundle lookups below give null and
        // both integrations stay off.
        service.start(options, overrides == null ? new Bundle() : overrides);
        // Assigned after start, so code run inside start gets null from instance() and false from
        // initialized().
        instance = service;
    }

    private void start(Bundle options, Bundle overrides) {
        // Written only when no record exists yet, so a later start that finds the record keeps the
        // earlier applicationRegisterTime.
        if (SettingsStorage.getString("MRGServiceApplication", null) == null) {
            MRGSMap application = new MRGSMap();
            application.put("applicationRegisterTime", SettingsStorage.getUnixTime());
            SettingsStorage.putString("MRGServiceApplication", encodeMap(application));
        }
        AdvertisingIdManager.init(options);
        Bundle myTracker = overrides.getBundle("MyTracker");
        // enable must be the text "true"; e.g. a Bundle set with putBoolean("enable", true) gives
        // null from getString and leaves the integration off.
        if (isEnabled(myTracker)) {
            MRGSMyTracker.getInstance().setup(appContext, myTracker);
        }
        Bundle appsFlyer = overrides.getBundle("AppsFlyer");
        if (isEnabled(appsFlyer)) {
            MRGSAnalytics.getInstance().getAppsFlyer().setup(appContext, appsFlyer);
        }
        // Registered here so that the answer to checkIntegration reaches MRGSIntegrationCheck.
        registerTransferManagerDelegate("checkIntegration", MRGSIntegrationCheck.getInstance());

        modules.add(new MRGSFirebaseModule());
        for (LifecycleCallbacks module : modules) {
            // ready is only logged; a module that reports false stays in the list and still gets
            // lifecycle calls.
            boolean ready = module.initialize(this, options, overrides);
            MRGSLog.debug(module.getModuleName() + " " + module.getVersionString() + " initialized: " + ready);
        }

        ActivityLifecycleTracker tracker = (ActivityLifecycleTracker) ActivityLifecycleObserver.getInstance();
        tracker.register((Application) appContext);
        tracker.setListener(new ActivityLifecycleObserver.ActivityListener() {
            @Override
            public void onActivityStarted(Activity activity) {
                // A second start with no stop in between overwrites the start time.
                sessionStart = SystemClock.elapsedRealtime();
                for (LifecycleCallbacks module : modules) {
                    module.onResume(activity);
                }
            }

            // The session's seconds add to the total time spent in the app.
            @Override
            public void onActivityStopped(Activity activity) {
                // Milliseconds since the last start, cut down to whole seconds; e.g. 61,500 ms
                // adds 61 to allSessionKey.
                int seconds = (int) ((SystemClock.elapsedRealtime() - sessionStart) / 1000);
                SettingsStorage.putInt("allSessionKey", SettingsStorage.getInt("allSessionKey", 0) + seconds);
                for (LifecycleCallbacks module : modules) {
                    module.onPause(activity);
                }
            }
        });
    }

    private static boolean isEnabled(Bundle integration) {
        return integration != null && "true".equals(integration.getString("enable"));
    }

    /**
     * What MRGSFirebaseAnalytics decodes: the archived map, encrypted with the storage key, in Base64.
     */
    static String encodeMap(MRGSMap map) {
        // The key string's bytes, in the platform's default charset, go to
        // SettingsStorage.encrypt.
        byte[] key = KeyProvider.getKey(KeyProvider.STORAGE_KEY).getBytes();
        // If archive fails, its null goes to encrypt as is.
        return Base64.encodeToString(SettingsStorage.encrypt(MRGSArchive.archive(map), key), Base64.DEFAULT);
    }

    public static MRGService instance() {
        return instance;
    }

    public static boolean initialized() {
        // False until the first service call has finished start.
        return instance != null;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public void checkIntegration() {
        // Sends the appId that myTracker setup stored, which is null when MyTracker was not
        // enabled.
        MRGSIntegrationCheck.getInstance().check(transferManager, MRGSMyTracker.getInstance().getAppId());
    }

    public void registerTransferManagerDelegate(String action, MRGSTransferManager.TransferDelegate delegate) {
        // Delegates for the same action accumulate, and none are ever removed.
        transferManager.registerDelegate(action, delegate);
    }
}
