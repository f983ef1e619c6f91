// Stand-in for Google Play in-app billing (the Play Store's billing service and its helper),
// which cannot be had here. It answers unpaid: setup succeeds, no purchase is owned and every
// purchase flow fails. Only a test's own call to setOwnedForTest can mark an item owned.
package apps.charge.battery.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

/**
 * Talks to the billing service: set up, ask what is owned, buy.
 */
public class IabHelper {

    private static String ownedSkuForTest;

    private final Handler handler = new Handler(Looper.getMainLooper());

    /** Hears the end of startSetup. */
    public interface SetupFinishedListener {
        void onSetupFinished(BillingResult result);
    }

    /** Hears the end of queryInventoryAsync. */
    public interface QueryInventoryListener {
        void onQueryInventoryFinished(BillingResult result, Inventory inventory);
    }

    /** Hears the end of launchPurchaseFlow. */
    public interface PurchaseFinishedListener {
        void onPurchaseFinished(BillingResult result, PurchaseInfo info);
    }

    /**
     * Both arguments are ignored in this stub, whereas Google's IabHelper keeps the context to
     * bind the billing service and the key to verify purchase signatures.
     */
    public IabHelper(Context context, String publicKey) {
    }

    /** For tests only: marks the item with this product id owned (null: none). */
    public static void setOwnedForTest(String sku) {
        ownedSkuForTest = sku;
    }

    /** Connects to the billing service; reports success on the main looper. */
    public void startSetup(final SetupFinishedListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Always OK here, whereas Google's helper reports failure when the billing service
                // cannot be bound or lacks in-app billing.
                listener.onSetupFinished(new BillingResult(BillingResult.RESULT_OK));
            }
        });
    }

    /** Asks which items are owned; reports the inventory on the main looper. */
    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus,
            final QueryInventoryListener listener) {
        final Inventory inventory = new Inventory(ownedSkuForTest);
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryInventoryFinished(new BillingResult(BillingResult.RESULT_OK), inventory);
            }
        });
    }

    /** Starts buying an item: no store is there, so it fails at once. */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
            PurchaseFinishedListener listener, String developerPayload) {
        listener.onPurchaseFinished(new BillingResult(BillingResult.RESULT_BILLING_UNAVAILABLE), null);
    }

    /** Takes the result of the store's purchase screen; none is ever started here. */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
