package apps.charge.battery;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import apps.charge.battery.activity.UserAppsFragment;
import apps.charge.battery.scan.SizeFormatter;
import apps.charge.battery.schedule.AppInfo;

/**
 * The dialogs that screens open over themselves: for an installed app, its options.
 */
public class ChargingTipDialog {

    private Context context;

    public ChargingTipDialog(Context context) {
        this.context = context;
    }

    /**
     * Shows an installed app's version, install date and size, with Uninstall for a user app or
     * App info for a system app; position is the app's place in its list of UserAppsFragment.
     */
    public void show(AppInfo app, final int position) {
        final boolean userApp = app.isUserApp;
        new AlertDialog.Builder(context)
                .setTitle(app.getLabel())
                .setMessage(context.getString(R.string.apps_details, app.versionName, app.installDate,
                        SizeFormatter.formatBytes(app.totalSize)))
                .setPositiveButton(userApp ? R.string.apps_uninstall : R.string.apps_app_info,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (userApp) {
                                    UserAppsFragment.instance.uninstallApp(position);
                                } else {
                                    UserAppsFragment.instance.openAppSettings(position);
                                }
                            }
                        })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
