/*
 * Builds MRGSRequests and queues them on the running MRGService's transfer manager. The addMetric
 * overloads funnel into sendMetric, with null for the values left out, and addPurchase sends the
 * three Google strings of a purchase event. Every call needs MRGService.service to have run, since
 * instance() is null before.
 */
package ru.pelraro.mrgservice;

/**
 * Sends metrics and purchases to the MRGS server.
 */
public class MRGSMetrics {

    public static void addMetric(String name) {
        sendMetric(name, null, null, null);
    }

    public static void addMetric(String name, int value) {
        sendMetric(name, value, null, null);
    }

    public static void addMetric(String name, int value, int level) {
        sendMetric(name, value, level, null);
    }

    public static void addMetric(String name, int value, int level, int objectId) {
        sendMetric(name, value, level, objectId);
    }

    // Only the values given go into the request.
    private static void sendMetric(String name, Integer value, Integer level, Integer objectId) {
        MRGSRequest request = new MRGSRequest();
        request.header.put("action", "addMetric");
        request.params.put("name", name);
        // e.g. addMetric("level_up", 3) sends params name and value only, with no level or
        // objectId key.
        if (value != null) {
            request.params.put("value", value);
        }
        if (level != null) {
            request.params.put("level", level);
        }
        if (objectId != null) {
            request.params.put("objectId", objectId);
        }
        // Only queues the request; the send and any delegate calls happen later on the transfer
        // thread.
        MRGService.instance().transferManager.send(request.build());
    }

    /**
     * Asks the server to check the receipt. Its answer reaches the "BankCheckReceipt" delegates.
     */
    public static void addPurchase(MRGSPurchaseEvent event) {
        MRGSRequest request = new MRGSRequest();
        request.header.put("action", "BankCheckReceipt");
        request.params.put("GOOGLE_ITEM", event.skuDetails);
        request.params.put("GOOGLE_DATA", event.purchaseData);
        request.params.put("GOOGLE_SIGNATURE", event.dataSignature);
        MRGService.instance().transferManager.send(request.build());
    }
}
