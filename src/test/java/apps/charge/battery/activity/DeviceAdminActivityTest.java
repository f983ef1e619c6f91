/*
 * Checks DeviceAdminActivity against Robolectric's DevicePolicyManager: the request for admin
 * rights, the switch and label that reflect the answer, and removal from the row. It also covers
 * the process being killed only when the screen is left, not when it is recreated, and removal of
 * the admin before an uninstall. The adminRequest helper checks each admin request the screen
 * starts and hands it back so a result can be delivered.
 */
package apps.charge.battery.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.widget.TextView;
import apps.charge.battery.R;
import apps.charge.battery.widget.MyAdminReceiver;
import com.kyleduo.switchbutton.SwitchButton;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowProcess;

/** The lock screen permission: asked for, shown, turned off, and removed before an uninstall. */
@RunWith(RobolectricTestRunner.class)
public class DeviceAdminActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final DevicePolicyManager policy = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
    /**
     * This is the admin component whose activation every test sets or expects to see removed.
     */
    private final ComponentName admin = new ComponentName(context, MyAdminReceiver.class);

    /** The request to make MyAdminReceiver an admin that the activity started last. */
    private ShadowActivity.IntentForResult adminRequest(Activity activity) {
        // Each call takes the next request from the shadow's queue, so a second call sees only a
        // request started after the first.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.intent.getAction());
        assertEquals(admin, request.intent.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
        assertEquals(15, request.requestCode);
        return request;
    }

    @Test
    public void permissionIsAskedForShownAsEnabledAndTurnedOffByTheRow() {
        Activity activity = Robolectric.buildActivity(DeviceAdminActivity.class).setup().get();
        SwitchButton lockSwitch = activity.findViewById(R.id.switch_enable_lock_screen);
        TextView label = activity.findViewById(R.id.tv_lock_screen);
        // The admin is marked active before the result arrives, as it would be once a user
        // accepts, so the screen finds it active.
        shadowOf(policy).setActiveAdmin(admin);
        shadowOf(activity).receiveResult(adminRequest(activity).intent, Activity.RESULT_OK, null);
        assertTrue(lockSwitch.isChecked());
        assertEquals("Enable", label.getText().toString());

        // A tap on the whole row removes the admin rights and resets the switch and label.
        activity.findViewById(R.id.setting_lock_screen).performClick();
        assertFalse(policy.isAdminActive(admin));
        assertFalse(lockSwitch.isChecked());
        assertEquals("Disable", label.getText().toString());
        // Turning the switch back on must start a fresh admin request, which adminRequest then
        // checks.
        lockSwitch.setChecked(true);
        adminRequest(activity);
    }

    @Test
    public void rotationKeepsTheAppRunningAndLeavingEndsIt() {
        ShadowProcess.clearKilledProcesses();
        // This build carries no extras, unlike the uninstall test.
        ActivityController<DeviceAdminActivity> controller = Robolectric.buildActivity(DeviceAdminActivity.class).setup();
        controller.recreate();
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        // Back followed by destroy kills the process, whereas the recreate above did not.
        controller.get().onBackPressed();
        controller.pause().stop().destroy();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void uninstallFromTheDrawerRemovesTheAdminThenOpensTheUninstaller() {
        shadowOf(policy).setActiveAdmin(admin);
        // UNINSTALL asks the screen to drop its admin rights and start the system uninstaller.
        Intent fromDrawer = new Intent(context, DeviceAdminActivity.class).putExtra("KILL", false).putExtra("UNINSTALL", true);
        Activity activity = Robolectric.buildActivity(DeviceAdminActivity.class, fromDrawer).setup().get();

        // The admin is already removed by the end of setup, before the uninstall intent is
        // checked.
        assertFalse(policy.isAdminActive(admin));
        Intent uninstall = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        // The delete intent targets this app's own package through a package: URI.
        assertEquals("package:" + context.getPackageName(), uninstall.getDataString());
    }
}
