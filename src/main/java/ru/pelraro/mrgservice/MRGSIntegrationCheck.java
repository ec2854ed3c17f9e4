package ru.pelraro.mrgservice;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.mrgservice.integration.CheckIntegrationRequest;
import ru.pelraro.mrgservice.integration.IntegrationSettings;
import ru.pelraro.mrgservice.util.StringUtils;

/**
 * Asks the MRGS server whether the app is set up right and logs each problem it finds.
 */
public class MRGSIntegrationCheck implements MRGSTransferManager.TransferDelegate {
    private static final MRGSIntegrationCheck instance = new MRGSIntegrationCheck();

    private volatile boolean firebaseModuleInitialized;

    public static MRGSIntegrationCheck getInstance() {
        return instance;
    }

    public void firebaseModuleInitialized() {
        firebaseModuleInitialized = true;
    }

    void check(MRGSTransferManager transferManager, String myTrackerAppId) {
        transferManager.send(CheckIntegrationRequest.createRequest(myTrackerAppId, false, false, "android"));
    }

    @Override
    public void uploadFinished(String response, MRGSMap params) {
        MRGSMap answer = MRGSJson.mapWithString(response);
        if (answer == null) {
            MRGSLog.error("MRGSIntegrationCheck unreadable answer: " + response);
            return;
        }
        IntegrationSettings settings = IntegrationSettings.fromMap(answer);
        List<String> problems = new ArrayList<>();
        if (settings.getEmptyMytrackerAppId()) {
            problems.add("myTracker app id is empty");
        }
        if (settings.getInvalidMytrackerAppId()) {
            problems.add("myTracker app id is invalid");
        }
        if (settings.getInvalidPlatform()) {
            problems.add("platform is invalid");
        }
        if (settings.getEmptyPaymentsSecret()) {
            problems.add("payments secret is empty");
        }
        if (settings.getEmptyNotificationsCertificate()) {
            problems.add("notifications certificate is empty");
        }
        if (StringUtils.isNotEmpty(settings.getInvalidPaymentsSettings())) {
            problems.add("payments settings are invalid: " + settings.getInvalidPaymentsSettings());
        }
        for (String problem : problems) {
            MRGSLog.error("MRGSIntegrationCheck: " + problem);
        }
        if (problems.isEmpty()) {
            MRGSLog.debug("MRGSIntegrationCheck: integration is fine");
        }
        MRGSLog.debug("MRGSIntegrationCheck: Firebase module initialized: " + firebaseModuleInitialized);
    }

    @Override
    public void uploadFailed(MRGSMap params, String response, MRGSMap messageInfo) {
        MRGSLog.error("MRGSIntegrationCheck failed: " + messageInfo.get("error"));
    }
}
