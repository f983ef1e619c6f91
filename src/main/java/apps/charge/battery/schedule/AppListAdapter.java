/*
 * Binds each AppInfo to a row and picks the tap action from the type of its context, so one class
 * serves two screens. The TARGET_ fields are static, so every instance shares them and they
 * outlive the adapter; each tap on the info-page path overwrites them.
 */
package apps.charge.battery.schedule;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import apps.charge.battery.R;
import apps.charge.battery.activity.CleanRAMActivity;

import java.util.ArrayList;

/**
 * The rows of running apps: icon, label, user/system type, memory and a tick. On the RAM-boost
 * screen a tap ticks or unticks the app through CleanRAMActivity.toggleApp; in the app manager's
 * running list a tap opens the app's system info page (where it can be stopped) for request code
 * 4, after noting the app in TARGET_PACKAGE and TARGET_INDEX for the list to look it up again.
 * The adapter keeps the given list itself, so its callers change rows in place and notify.
 */
public class AppListAdapter extends ArrayAdapter<AppInfo> {
    /** Package of the row whose info page was opened last. */
    public static String TARGET_PACKAGE;
    /** Position of that row. */
    public static int TARGET_INDEX;

    /**
     * Reused to inflate each new row.
     */
    private final int layoutRes;

    /** Shows apps in rows of layoutRes, which holds the views getView binds. */
    public AppListAdapter(Context context, int layoutRes, ArrayList<AppInfo> apps) {
        super(context, layoutRes, apps);
        this.layoutRes = layoutRes;
    }

    /** Binds one app to its row and makes the row react to a tap. */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Inflates only when no row is recycled; every view is rebound below, so no stale values
        // remain.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(layoutRes, parent, false);
        }
        // The memory text divides kB by 1024, e.g. 3584 kB gives "3.5" followed by the mb string;
        // String.format uses the default locale, so the decimal mark may be a comma.
        AppInfo app = getItem(position);
        ((ImageView) convertView.findViewById(R.id.img_app_icon)).setImageDrawable(app.getIcon());
        ((TextView) convertView.findViewById(R.id.tv_app_name)).setText(app.getLabel());
        ((TextView) convertView.findViewById(R.id.tv_app_type)).setText(app.getAppType());
        // Memory is kept in kB.
        ((TextView) convertView.findViewById(R.id.tv_app_memory)).setText(String.format("%.1f",
                app.getMemoryUsage() / 1024f) + getContext().getString(R.string.mb));
        ((CheckBox) convertView.findViewById(R.id.cb_app_selected)).setChecked(app.isSelected());
        // Rebound on each bind so a recycled row acts on the position it now shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The context's type alone chooses between ticking and opening the info page.
                if (getContext() instanceof CleanRAMActivity) {
                    ((CleanRAMActivity) getContext()).toggleApp(position);
                } else {
                    // Stored before the launch, so the values are in place when the result for
                    // request code 4 comes back.
                    TARGET_PACKAGE = getItem(position).getPackageName();
                    TARGET_INDEX = position;
                    ((Activity) getContext()).startActivityForResult(new Intent(
                            Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", TARGET_PACKAGE, null)), 4);
                }
            }
        });
        return convertView;
    }
}
