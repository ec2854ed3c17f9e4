/*
 * Sends one purchase of "gems" through the plugin and checks the Firebase events that follow from
 * the server's answer, then sends a repeat and an unsigned copy.
 */
package plugin.mrgs;

import static org.junit.Assert.*;

import org.junit.Test;

public class PaymentTest extends HostTest {
    /**
     * 4990000 micros divided by 1000000 is 4.99, the price_local in the expected event.
     */
    static final String SKU = "{productId: 'gems', price_amount_micros: 4990000, price_currency_code: 'EUR', type: 'inapp'}";

    @Test
    public void paymentReachesFirebaseThroughTheServer() throws Exception {
        initialize("123");
        call("setCustomerUserId", "{userId: 'buyer'}");
        // The SKU sits inside double quotes, so skuDetails arrives as JSON text rather than as an
        // object.
        String payment = "{skuDetails: \"" + SKU + "\", purchaseData: '{}', dataSignature: 'sig'}";
        assertEquals("OK", call("sendPaymentInfoForProduct", payment).value);
        awaitLog("FA", "name=UniquePurchases1d,");
        assertTrue(FlutterHost.logged("FA", "name=mrgs_valid_inapp_purchase,params=Bundle[{ga_event_origin(_o)=app, sku=gems, "
                + "currency_local=EUR, value=4.99, currency=USD, price_local=4.99, is_first_payment=1}]"));
        assertTrue(FlutterHost.logged("FA", "name=mrgs_valid_inapp_5_dollars_plus,"));
        call("sendPaymentInfoForProduct", payment);
        awaitLog("FA", "is_first_payment=0}");
        call("sendPaymentInfoForProduct", payment.replace("sig", ""));
        awaitLog("MRGS", "checkPurchaseParams error dataSignature is empty");
        // The unsigned payment is rejected, so only the first two payments count.
        assertEquals(2, count("name=mrgs_valid_inapp_purchase,"));
    }
}
