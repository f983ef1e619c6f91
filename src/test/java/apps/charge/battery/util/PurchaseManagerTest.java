package apps.charge.battery.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import apps.charge.battery.billing.IabHelper;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The "pro" check that gates the Get-Pro button and the ads. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseManagerTest {

    /**
     * Counts are shared by every manager a test starts, so they total across both start calls;
     * JUnit creates a new test instance per method, so each test begins at zero.
     */
    private final int[] calls = new int[2]; // onSuccess, onFailure

    private PurchaseManager start(Activity activity) {
        PurchaseManager manager = new PurchaseManager(activity, new PurchaseManager.PurchaseCallback() {
            public void onSuccess() { calls[0]++; }
            public void onFailure() { calls[1]++; }
        });
        shadowOf(Looper.getMainLooper()).idle();
        return manager;
    }

    @After
    public void ownNothing() {
        // The owned item is held in a static field, so without this reset it would carry into the
        // next test run in the same class loader.
        IabHelper.setOwnedForTest(null);
    }

    @Test
    public void unpaidKeepsOffersAndAPurchaseFails() {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        start(activity).startPurchase();
        assertEquals("Purchase failed , please try again a later", ShadowToast.getTextOfLatestToast());
        assertEquals(1, calls[1]);
        assertEquals(0, calls[0]);
        assertTrue(PurchaseManager.shouldShowInapp(activity));
    }

    @Test
    public void anOwnedItemPassesTheProCheck() {
        IabHelper.setOwnedForTest("battery_doctor_pro");
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        start(activity);
        assertFalse(PurchaseManager.shouldShowInapp(activity));
        start(activity).startPurchase();
        assertEquals(1, calls[0]);
        assertEquals(0, calls[1]);
    }
}
