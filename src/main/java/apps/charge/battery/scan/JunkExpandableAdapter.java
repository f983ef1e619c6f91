/*
 * Shows the scanner's nested junk map as an expandable list and keeps one tick flag per group,
 * held in an array parallel to groupNames by position; this is the only state the adapter changes.
 * Every tick flip redraws the list and then rebuilds the whole selection from scratch, so the
 * fragment always gets a full snapshot and never a running delta. Both row kinds read their byte
 * counts from one shared sizes map keyed by group names and item names alike. Item order is taken
 * afresh from the group's key set on every lookup, so positions hold steady only while that inner
 * map is left unchanged.
 */
package apps.charge.battery.scan;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.rey.material.widget.RelativeLayout;

import apps.charge.battery.R;
import apps.charge.battery.schedule.AppInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * The scan result as a list: one row per group with its size and a tick box, and under it one row
 * per item with its size. Every group starts ticked. The ticked groups' files, whether system
 * cache is ticked, and their total size are handed to ResultFragment.cleanGroup at the start and
 * on every change, so the clean step always has its targets. Tapping an item row goes to
 * ResultFragment.onItemClick.
 */
public class JunkExpandableAdapter extends BaseExpandableListAdapter {

    /**
     * Receives both the selection snapshots and the item taps.
     */
    private ResultFragment fragment;
    private LayoutInflater inflater;
    /**
     * Group name to item name to file paths; the adapter only reads it.
     */
    private HashMap<String, HashMap<String, ArrayList<String>>> junkMap;
    private ArrayList<String> groupNames;
    /**
     * Byte counts keyed by group name and by item name in one map.
     */
    private HashMap<String, Double> sizes;
    /**
     * Apps whose labels are matched against system cache item names to find row icons.
     */
    private ArrayList<AppInfo> junkItems;
    /**
     * Indexed like groupNames; its length is fixed here from groupNames.size().
     */
    private boolean[] checked;

    public JunkExpandableAdapter(ResultFragment fragment, Context context,
                                 HashMap<String, HashMap<String, ArrayList<String>>> junkMap,
                                 ArrayList<String> groupNames, HashMap<String, Double> sizes,
                                 ArrayList<AppInfo> junkItems) {
        this.fragment = fragment;
        this.inflater = LayoutInflater.from(context);
        this.junkMap = junkMap;
        this.groupNames = groupNames;
        this.sizes = sizes;
        this.junkItems = junkItems;
        checked = new boolean[groupNames.size()];
        Arrays.fill(checked, true);
        // Called before any row is drawn, so ResultFragment holds a full selection even if the
        // user never touches a tick.
        reportSelection();
    }

    /** Hands the ticked groups' files, the system cache tick and their total size to the fragment. */
    private void reportSelection() {
        // Built fresh on every call, so an unticked group drops out with no removal step; e.g. APK
        // ticked at 3000 bytes and bin unticked at 500 bytes gives only APK's paths and a size of
        // 3000 before formatting.
        ArrayList<String> paths = new ArrayList<>();
        boolean systemCache = false;
        double size = 0;
        for (int i = 0; i < checked.length; i++) {
            if (checked[i]) {
                String group = groupNames.get(i);
                // Each name in groupNames needs entries in junkMap and sizes, or the lookup here
                // or the unboxing below throws NullPointerException.
                for (ArrayList<String> files : junkMap.get(group).values()) {
                    paths.addAll(files);
                }
                // The or-assign keeps the flag true once any ticked group is the system cache
                // group.
                systemCache |= group.equals(JunkScanner.SYSTEM_CACHE);
                size += sizes.get(group);
            }
        }
        // Bytes are summed as a double and formatted only once, for the total.
        fragment.cleanGroup(paths, systemCache, SizeFormatter.formatBytes(size));
    }

    @Override
    public int getGroupCount() {
        return groupNames.size();
    }

    /** Item names, in the key order ResultFragment.onItemClick maps positions through. */
    @Override
    public int getChildrenCount(int groupPosition) {
        return junkMap.get(groupNames.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupNames.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Copies the key set into a new list on each call, so the key at a position follows
        // HashMap iteration order, the same order getChildrenCount counts in.
        return new ArrayList<>(junkMap.get(groupNames.get(groupPosition)).keySet()).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids repeat across groups; hasStableIds returning false keeps the list from relying
        // on them.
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

    /** A group row: name, size, and a tick box that flips the group in or out of the clean. */
    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder;
        // A new row is inflated only when nothing is recycled, and its views are looked up once
        // and cached in the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_junk_group, parent, false);
            holder = new GroupViewHolder();
            holder.root = (RelativeLayout) convertView;
            holder.title = (TextView) convertView.findViewById(R.id.junk_group_title);
            holder.size = (TextView) convertView.findViewById(R.id.junk_group_size);
            holder.checkFrame = (FrameLayout) convertView.findViewById(R.id.junk_group_check);
            holder.checkIcon = (ImageView) convertView.findViewById(R.id.junk_group_check_icon);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        String group = groupNames.get(groupPosition);
        holder.title.setText(group);
        holder.size.setText(SizeFormatter.formatBytes(sizes.get(group)));
        // Set on every bind, because a recycled row may still show another group's tick.
        holder.checkIcon.setImageResource(checked[groupPosition] ? R.drawable.ic_junk_checked : R.drawable.ic_junk_unchecked);
        // Replaced on every bind so a recycled row flips the group it now shows, not the one it
        // showed before.
        holder.checkFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checked[groupPosition] = !checked[groupPosition];
                // Redraws the tick icons first; reportSelection then sends the new snapshot.
                notifyDataSetChanged();
                reportSelection();
            }
        });
        return convertView;
    }

    /** An item row: its name and size, and the app's icon for a system cache item. */
    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        ChildViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_junk_child, parent, false);
            holder = new ChildViewHolder();
            holder.root = (RelativeLayout) convertView;
            holder.title = (TextView) convertView.findViewById(R.id.junk_child_title);
            holder.subtitle = (TextView) convertView.findViewById(R.id.junk_child_size);
            holder.iconContainer = (FrameLayout) convertView.findViewById(R.id.junk_child_icon_frame);
            holder.icon = (ImageView) convertView.findViewById(R.id.junk_child_icon);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }
        // The item name, which is also its key in sizes.
        String item = (String) getChild(groupPosition, childPosition);
        holder.title.setText(item);
        holder.subtitle.setText(SizeFormatter.formatBytes(sizes.get(item)));
        // Hidden first so a recycled system cache row doesn't keep an icon in another group.
        holder.iconContainer.setVisibility(View.GONE);
        if (groupNames.get(groupPosition).equals(JunkScanner.SYSTEM_CACHE)) {
            // There is no break, so when two apps share the label, the icon of the later one in
            // junkItems is shown.
            for (AppInfo app : junkItems) {
                if (item.equals(app.getLabel().toString())) {
                    holder.icon.setImageDrawable(app.getIcon());
                    holder.iconContainer.setVisibility(View.VISIBLE);
                }
            }
        }
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes positions only; the fragment must map them through the same key order as
                // getChild.
                fragment.onItemClick(groupPosition, childPosition);
            }
        });
        return convertView;
    }
}
