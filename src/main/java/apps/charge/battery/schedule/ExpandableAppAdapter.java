/*
 * Maps the two fixed groups onto two caller-owned lists through one helper, so counts, lookups and
 * row binds all read the lists as they are now. Group headers fill the current count into a format
 * string, so the count shown follows the list after notifyDataSetChanged. Taps pass only the
 * position within the group, which the fragment must resolve against the same list.
 */
package apps.charge.battery.schedule;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import apps.charge.battery.R;
import apps.charge.battery.activity.UserAppsFragment;
import apps.charge.battery.scan.SizeFormatter;

import java.util.ArrayList;

/**
 * The installed apps in two groups, 0 the user apps and 1 the system apps, each row with icon,
 * label, install date and size. The adapter keeps the fragment's own lists, so rows the fragment
 * adds or removes show on notifyDataSetChanged. Tapping a row opens that app's options through
 * the fragment.
 */
public class ExpandableAppAdapter extends BaseExpandableListAdapter {

    private Context context;
    private UserAppsFragment fragment;
    /**
     * Backs group 0.
     */
    private ArrayList<AppInfo> userApps;
    /**
     * Backs group 1.
     */
    private ArrayList<AppInfo> systemApps;

    public ExpandableAppAdapter(Context context, UserAppsFragment fragment, ArrayList<AppInfo> userApps,
                                ArrayList<AppInfo> systemApps) {
        this.context = context;
        this.fragment = fragment;
        this.userApps = userApps;
        this.systemApps = systemApps;
    }

    /** The list that group shows. */
    private ArrayList<AppInfo> group(int groupPosition) {
        // Any position other than 0 maps to the system list.
        return groupPosition == 0 ? userApps : systemApps;
    }

    @Override
    public int getGroupCount() {
        // Fixed at two, so an empty group still shows its header with a count of 0.
        return 2;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return group(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Returns the list itself, not a name; headers take their text from string resources.
        return group(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return group(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids repeat across the two groups; hasStableIds returning false keeps the list from
        // relying on them.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /** A group header: its name and how many apps it holds. */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Below, the header string gets the group's current size as its format argument, e.g. 12
        // for twelve user apps.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_app_group, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_group_name)).setText(context.getString(
                groupPosition == 0 ? R.string.apps_group_user : R.string.apps_group_system,
                getChildrenCount(groupPosition)));
        return convertView;
    }

    /** An app row; a tap shows the user-app or system-app options for its position. */
    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_app_child, parent, false);
        }
        // Read through the helper on every bind, so a changed list shows on the next redraw.
        AppInfo app = group(groupPosition).get(childPosition);
        ((ImageView) convertView.findViewById(R.id.img_app_icon)).setImageDrawable(app.getIcon());
        ((TextView) convertView.findViewById(R.id.tv_app_name)).setText(app.getLabel());
        ((TextView) convertView.findViewById(R.id.tv_install_date)).setText(app.installDate);
        ((TextView) convertView.findViewById(R.id.tv_app_size)).setText(SizeFormatter.formatBytes(app.totalSize));
        // Rebound on each bind so a recycled row acts on the group and position it now shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Group 0 gets the user-app options; every other group gets the system-app
                // options.
                if (groupPosition == 0) {
                    fragment.showAppOptions(childPosition);
                } else {
                    fragment.showSystemAppOptions(childPosition);
                }
            }
        });
        return convertView;
    }
}
