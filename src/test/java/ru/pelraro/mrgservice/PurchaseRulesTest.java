/*
 * Feeds server answers and built purchase requests straight into
 * MRGSFirebaseModule.uploadFinished, then counts Firebase log lines to see which purchase, window
 * and milestone events each pairing produces. The registration time that the windows are measured
 * from is first planted in stored settings.
 */
package ru.pelraro.mrgservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import org.junit.Test;

import plugin.mrgs.FlutterHost;
import plugin.mrgs.HostTest;

public class PurchaseRulesTest extends HostTest {
    /**
     * A valid receipt check for 12 paid by a first-time payer.
     */
    private static final String ANSWER = "{action: 'BankCheckReceipt', paymentAmount: 12, firstPaymentUser: 1}";

    private static MRGSMap purchase(String signature) {
        MRGSRequest request = new MRGSRequest();
        // 990000 micros is 0.99 USD, which shows as price_local.
        request.params.put("GOOGLE_ITEM", "{productId: 'gems', price_amount_micros: 990000, price_currency_code: 'USD', type: 'inapp'}");
        request.params.put("GOOGLE_DATA", "{}");
        request.params.put("GOOGLE_SIGNATURE", signature);
        return request.build();
    }

    private static void registeredDaysAgo(int days) {
        MRGSMap application = new MRGSMap();
        // There are 86400 seconds in a day, so a negative count of days puts the registration in
        // the future.
        application.put("applicationRegisterTime", SettingsStorage.getUnixTime() - days * 86400);
        // The data is encoded the same way the SDK stores its application data, so the module
        // finds it under this key.
        SettingsStorage.putString("MRGServiceApplication", MRGService.encodeMap(application));
    }

    // Firebase logs in order: once this event shows, all sent before it has.
    private static void logged(String marker) throws InterruptedException {
        MRGSFirebaseAnalytics.getInstance().sendEvent(marker, new Bundle());
        awaitLog("FA", "name=" + marker + ",");
    }

    @Test
    public void windowsSkipsAndMilestones() throws Exception {
        initialize("123");
        MRGSFirebaseModule module = new MRGSFirebaseModule();
        module.initialize(MRGService.instance(), null, null);

        registeredDaysAgo(3);
        module.uploadFinished("{action: 'BankCheckReceipt', paymentAmount: 1, firstPaymentUser: 1}", purchase("sig"));
        // Registered 3 days ago, the first purchase counts in the 7, 14, 28 and 90 day windows but
        // not the 1 day one. Registered a day ahead, the second purchase counts in no window. Both
        // still send the valid purchase event.
        registeredDaysAgo(-1);
        module.uploadFinished("{action: 'BankCheckReceipt', paymentAmount: 1, firstPaymentUser: 1}", purchase("sig"));
        logged("windows");
        assertEquals(2, count("name=mrgs_valid_inapp_purchase,"));
        assertEquals(0, count("name=Purchases1D,") + count("name=UniquePurchases1d,"));
        for (String window : new String[]{"7D", "14D", "28D", "90D"}) {
            assertEquals(1, count("name=Purchases" + window + ","));
            assertEquals(1, count("name=UniquePurchases" + window.toLowerCase() + ","));
        }

        // Of these six, only the last is sent. The others have no request, no action, an
        // errorText, an empty request or an empty signature. The last one's unreadable amount
        // gives value 0.0, and firstPaymentUser 2 gives is_first_payment 0.
        module.uploadFinished(ANSWER, null);
        module.uploadFinished("{paymentAmount: 12}", purchase("sig"));
        module.uploadFinished("{action: 'BankCheckReceipt', errorText: 'refused', paymentAmount: 12}", purchase("sig"));
        module.uploadFinished(ANSWER, new MRGSMap());
        module.uploadFinished(ANSWER, purchase(""));
        module.uploadFinished("{action: 'BankCheckReceipt', paymentAmount: 'twelve', firstPaymentUser: 2}", purchase("sig"));
        logged("skips");
        assertTrue(FlutterHost.logged("MRGS", "checkPurchaseParams error dataSignature is empty"));
        assertEquals(3, count("name=mrgs_valid_inapp_purchase,"));
        assertTrue(FlutterHost.logged("FA", "value=0.0, currency=USD, price_local=0.99, is_first_payment=0}"));
        assertEquals(0, count("name=mrgs_valid_inapp_5_dollars_plus,"));

        module.uploadFinished("{action: 'BankCheckReceipt', paymentAmount: 4.9}", purchase("sig"));
        module.uploadFinished(ANSWER, purchase("sig"));
        logged("milestones");
        assertEquals(2, count("name=mrgs_valid_inapp_5_dollars_plus,"));
        assertEquals(1, count("name=mrgs_valid_inapp_10_dollars_plus,"));
        assertEquals(0, count("name=mrgs_valid_inapp_50_dollars_plus,"));

        // With no stored application data, the module has no registration time and logs that.
        SettingsStorage.putString("MRGServiceApplication", null);
        module.uploadFinished(ANSWER, purchase("sig"));
        assertTrue(FlutterHost.logged("MRGS", "MRGSFirebase no register time"));
    }
}
