/*
 * Empty device-admin receiver whose ComponentName is what isAdminActive checks before lockNow.
 */
package apps.charge.battery.widget;

import android.app.admin.DeviceAdminReceiver;

public class MyAdminReceiver extends DeviceAdminReceiver
{

}
