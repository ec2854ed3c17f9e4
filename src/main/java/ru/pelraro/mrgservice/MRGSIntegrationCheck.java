/*
 * Runs the integration check. check sends a checkIntegration request, and MRGService registers the
 * single instance as that action's delegate, so the transfer thread later calls uploadFinished or
 * uploadFailed. The answer is read into IntegrationSettings, each flagged problem is logged as an
 * error and counted, and a debug line reports when there were none. The Firebase flag is set from
 * outside through firebaseModuleInitialized and only reported here.
 */
package ru.pelraro.mrgservice;

import ru.pelraro.mrgservice.integration.CheckIntegrationRequest;
import ru.pelraro.mrgservice.integration.IntegrationSettings;
import ru.pelraro.mrgservice.util.StringUtils;

/**
 * Asks the MRGS server whether the app is set up right and logs each problem it finds.
 */
public class MRGSIntegrationCheck implements MRGSTransferManager.TransferDelegate {
    private static final MRGSIntegrationCheck instance = new MRGSIntegrationCheck();

    /**
     * Volatile because the transfer thread reads it in uploadFinished while another thread may set
     * it.
     */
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
        // Each shown problem adds 1; e.g. an answer that flags only an empty payments secret logs
        // one error and gives 1, so no all-clear line. Invalid payments settings count only when
        // that text is non-empty, and the text is then named in the message.
        int problems = problem(settings.getEmptyMytrackerAppId(), "myTracker app id is empty")
                + problem(settings.getInvalidMytrackerAppId(), "myTracker app id is invalid")
                + problem(settings.getInvalidPlatform(), "platform is invalid")
                + problem(settings.getEmptyPaymentsSecret(), "payments secret is empty")
                + problem(settings.getEmptyNotificationsCertificate(), "notifications certificate is empty")
                + problem(StringUtils.isNotEmpty(settings.getInvalidPaymentsSettings()),
                "payments settings are invalid: " + settings.getInvalidPaymentsSettings());
        if (problems == 0) {
            MRGSLog.debug("MRGSIntegrationCheck: integration is fine");
        }
        MRGSLog.debug("MRGSIntegrationCheck: Firebase module initialized: " + firebaseModuleInitialized);
    }

    private static int problem(boolean shown, String problem) {
        if (shown) {
            MRGSLog.error("MRGSIntegrationCheck: " + problem);
        }
        return shown ? 1 : 0;
    }

    @Override
    public void uploadFailed(MRGSMap params, String response, MRGSMap messageInfo) {
        // Reads messageInfo's error entry, which MRGSTransferManager fills with the exception text
        // or with "HTTP " and the status.
        MRGSLog.error("MRGSIntegrationCheck failed: " + messageInfo.get("error"));
    }
}
