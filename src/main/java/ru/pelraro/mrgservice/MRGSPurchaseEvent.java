/*
 * Carries a Google Play purchase's three strings unchanged from google to MRGSMetrics.addPurchase,
 * which reads the package-private fields. The private constructor leaves google as the only way to
 * create one.
 */
package ru.pelraro.mrgservice;

/**
 * A store purchase to check with the MRGS server.
 */
public class MRGSPurchaseEvent {
    final String skuDetails;
    final String purchaseData;
    final String dataSignature;

    private MRGSPurchaseEvent(String skuDetails, String purchaseData, String dataSignature) {
        this.skuDetails = skuDetails;
        this.purchaseData = purchaseData;
        this.dataSignature = dataSignature;
    }

    /**
     * A Google Play purchase: the sku details JSON, the purchase JSON and its signature.
     */
    public static MRGSPurchaseEvent google(String skuDetails, String purchaseData, String dataSignature) {
        return new MRGSPurchaseEvent(skuDetails, purchaseData, dataSignature);
    }
}
