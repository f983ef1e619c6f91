// Part of the stand-in for Google Play in-app billing (see IabHelper).
package apps.charge.battery.billing;

/**
 * A completed purchase; the stand-in never completes one.
 */
public class PurchaseInfo {

    private final String sku;

    PurchaseInfo(String sku) {
        this.sku = sku;
    }

    /** The product id that was bought. */
    public String getSku() {
        return sku;
    }
}
