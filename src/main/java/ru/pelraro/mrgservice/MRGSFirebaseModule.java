/*
 * Wires the Firebase analytics helper into the service. initialize creates and starts the shared
 * MRGSFirebaseAnalytics and registers this module as the transfer delegate for BankCheckReceipt
 * uploads. When such an upload finishes, uploadFinished checks the server response and the
 * original sending parameters. If the purchase data is complete, it passes them to trackPurchase
 * with the server-reported amount and first-payment flag. onResume triggers the once-per-instance
 * session-time report.
 */
package ru.pelraro.mrgservice;

import android.app.Activity;
import android.os.Bundle;

import java.util.AbstractMap;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import ru.pelraro.mrgservice.util.StringUtils;

class MRGSFirebaseModule implements LifecycleCallbacks, MRGSTransferManager.TransferDelegate {
    private MRGSFirebaseAnalytics analytics;

    /**
     * Logs and rejects the first empty entry among the three Google purchase strings; the list
     * order only decides which name is logged.
     */
    private boolean hasValidPurchaseParams(String skuDetails, String purchaseString, String signatureString) {
        List<Map.Entry<String, String>> params = Arrays.asList(
                new AbstractMap.SimpleEntry<>("skuDetails", skuDetails),
                new AbstractMap.SimpleEntry<>("purchaseData", purchaseString),
                new AbstractMap.SimpleEntry<>("dataSignature", signatureString)
        );
        for (Map.Entry<String, String> p : params) {
            if (StringUtils.isEmpty(p.getValue())) {
                MRGSLog.error(String
                        .format("MRGSFirebaseModule:checkPurchaseParams error %s is empty", p.getKey()));
                return false;
            }
        }
        return true;
    }

    @Override
    public String getModuleName() {
        return "MRGSFirebaseModule";
    }

    @Override
    public void onCreate(Activity activity) {
    }

    @Override
    public boolean initialize(final MRGService mrgService, Bundle preferences, final Bundle runtimePreferences) {
        MRGSIntegrationCheck.getInstance().firebaseModuleInitialized();

        // Creates a fresh shared instance and initializes it with the application context before
        // registering for uploads, so later callbacks find it ready.
        analytics = MRGSFirebaseAnalytics.createInstance();
        analytics.initialize(MRGService.getAppContext());

        mrgService.registerTransferManagerDelegate("BankCheckReceipt", this);

        return true;
    }

    @Override
    public String getVersionString() {
        return this.getSdkVersion() + ":" + this.getBuildNumber();
    }

    @Override
    public void onResume(Activity activity) {
        // Null until initialize has run, so resumes before that are skipped.
        if (analytics != null) {
            analytics.reportSessionOnce();
        }
    }

    public String getBuildNumber() {
        return "11319";
    }

    @Override
    public void onPause(Activity activity) {
    }

    public String getSdkVersion() {
        return "4.6.2";
    }

    @Override
    public void onDestroy(Activity activity) {
    }

    //region TransferDelegate

    @Override
    public void uploadFailed(MRGSMap params, String response, MRGSMap messageInfo) {
    }

    @Override
    public void uploadFinished(String response, MRGSMap params) {

        // Responses that lack an action or carry an errorText are not tracked, and neither are
        // requests without SENDING_PARAMS.
        if (params == null) {
            return;
        }

        MRGSMap respJson = MRGSJson.mapWithString(response);
        if (respJson == null || respJson.valueForKey("action") == null) {

            return;
        }

        if (respJson.valueForKey("errorText") != null) {
            return;
        }

        MRGSLog.debug("MRGSFirebase " + "trackPurchase " + respJson);

        MRGSMap sendingParams = (MRGSMap) params.get("SENDING_PARAMS");
        if (sendingParams == null) {
            return;
        }

        String skuDetails = (String) sendingParams.get("GOOGLE_ITEM");
        String purchaseString = (String) sendingParams.get("GOOGLE_DATA");
        String signatureString = (String) sendingParams.get("GOOGLE_SIGNATURE");

        if (!hasValidPurchaseParams(skuDetails, purchaseString, signatureString)) {
            return;
        }

        // A non-numeric or absent paymentAmount falls back to 0.0, which still sends the purchase
        // event but no dollar milestone.
        Object amount = respJson.get("paymentAmount", 0);
        double amountValue = amount instanceof Number ? ((Number) amount).doubleValue() : 0.0;

        // Only exactly 1 marks a first payment; 0 is the default when the field is absent.
        int respFirstPayment = (int) respJson.get("firstPaymentUser", 0);
        boolean firstPayment = respFirstPayment == 1;

        analytics.trackPurchase(skuDetails, purchaseString, signatureString, amountValue, firstPayment);
    }

    //endregion
}
