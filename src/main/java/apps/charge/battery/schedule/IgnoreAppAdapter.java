/*
 * Binds each AppInfo to a row through ArrayAdapter, reading the name through getAppName and the
 * mark through isSelected, which share fields with getLabel and setChecked. The adapter sets no
 * click listener on its rows.
 */
package apps.charge.battery.schedule;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import apps.charge.battery.R;

import java.util.ArrayList;

/**
 * Rows of the ignored-apps screen: each app's icon, name and type (user or system app), and a
 * check mark that shows whether the app is on the list that is never killed.
 */
public class IgnoreAppAdapter extends ArrayAdapter<AppInfo> {

    /**
     * Reused to inflate each new row.
     */
    private int itemLayout;

    /** Shows the apps of the given list, which the screen changes in place. */
    public IgnoreAppAdapter(Context context, int resource, ArrayList<AppInfo> objects) {
        super(context, resource, objects);
        this.itemLayout = resource;
    }

    /** Fills a row, new or recycled, from the app at this position. */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is; every view is overwritten below, so no earlier app's
        // values remain.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(itemLayout, parent, false);
        }
        AppInfo app = getItem(position);
        ((ImageView) convertView.findViewById(R.id.img_app_icon)).setImageDrawable(app.getIcon());
        ((TextView) convertView.findViewById(R.id.tv_app_name)).setText(app.getAppName());
        ((TextView) convertView.findViewById(R.id.tv_app_type)).setText(app.getAppType());
        ((CheckBox) convertView.findViewById(R.id.cb_app_ignored)).setChecked(app.isSelected());
        return convertView;
    }
}
