// Part of the stand-in for Google Play in-app billing (see IabHelper).
package apps.charge.battery.billing;

/**
 * The items the user owns: here none, unless a test has marked one owned.
 */
public class Inventory {

    private final String ownedSku;

    Inventory(String ownedSku) {
        this.ownedSku = ownedSku;
    }

    /** Whether the user owns the item with this product id. */
    public boolean hasPurchase(String sku) {
        return sku != null && sku.equals(ownedSku);
    }
}
