/*
 * Fragment that shows scan results in an expandable list of five fixed category groups, all
 * expanded at start and backed by JunkExpandableAdapter. Data arrives only through the
 * four-argument constructor; the no-argument one leaves it null and the view empty. onItemClick
 * and cleanGroup are public entry points for row events: cleanGroup hands selections to the owning
 * CleanJunkActivity, and onItemClick stores the item's paths in the static currentItems before
 * showing an ExitReminderDialog. onActivityResult for request 1 removes a deleted item from
 * junkMap and sizes and refreshes the list.
 */
package apps.charge.battery.scan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import apps.charge.battery.ExitReminderDialog;
import apps.charge.battery.R;
import apps.charge.battery.activity.CleanJunkActivity;
import apps.charge.battery.schedule.AppInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class ResultFragment extends Fragment {

    ExpandableListView listView;
    JunkExpandableAdapter adapter;
    ArrayList<String> groupNames;
    /**
     * Group name to item name to that item's path list; onItemClick picks an item by this map's
     * key order.
     */
    HashMap<String, HashMap<String, ArrayList<String>>> junkMap;
    /**
     * One map holds sizes keyed by group name and by item name alike; onActivityResult subtracts
     * an item's entry from its group's.
     */
    HashMap<String, Double> sizes;
    /**
     * The constructor may replace this with a null list, so onDestroy() checks before clearing.
     */
    public ArrayList<AppInfo> junkItems = new ArrayList<>();
    CleanJunkActivity activity;
    /**
     * Static, so it outlives this fragment and holds the paths of the last item clicked; null
     * until any click.
     */
    public static ArrayList<String> currentItems;

    /**
     * Leaves activity, sizes and junkMap null. The system uses it to rebuild the fragment, which
     * then shows no view: the activity scans again and adds a new result fragment.
     */
    public ResultFragment() {
    }

    /**
     * Stores references to the caller's maps and list, not copies, so edits here, as in
     * onActivityResult, change the caller's data too. The lint suppression covers a fragment
     * constructor with arguments, which the system does not call when it recreates the fragment.
     */
    @SuppressLint("ValidFragment")
    public ResultFragment(CleanJunkActivity activity,
                          HashMap<String, Double> sizes,
                          HashMap<String, HashMap<String, ArrayList<String>>> junkMap,
                          ArrayList<AppInfo> junkItems) {
        this.sizes = sizes;
        this.junkMap = junkMap;
        this.activity = activity;
        this.junkItems = junkItems;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_result, container, false);
        listView = (ExpandableListView) root.findViewById(R.id.expandableListView);
        // The order here fixes group indexes 0 to 4, which onItemClick uses to look up group
        // names.
        groupNames = new ArrayList<>();
        groupNames.add(JunkScanner.SYSTEM_CACHE);
        groupNames.add(JunkScanner.APK);
        groupNames.add(JunkScanner.AD_CACHE);
        groupNames.add(JunkScanner.DOWNLOAD);
        groupNames.add(JunkScanner.BIN);
        // Without scan data, as after the no-argument constructor, no adapter is made and the
        // method returns null, so the fragment has no view.
        adapter = junkMap == null ? null
                : new JunkExpandableAdapter(this, getActivity(), junkMap, groupNames, sizes, junkItems);
        if (adapter == null) {
            return null;
        }
        listView.setAdapter(adapter);
        for (int i = 0; i < groupNames.size(); i++)
            listView.expandGroup(i);
        return root;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        String group = data.getStringExtra("group");
                        String delete_item = data.getStringExtra("item");
                        junkMap.get(group).remove(delete_item);
                        // The item's size must be read before its entry is removed on the next
                        // line: a group at 50.0 and an item at 20.0 leave the group at 30.0.
                        sizes.put(group, sizes.get(group) - sizes.get(delete_item));
                        sizes.remove(delete_item);
                        adapter.notifyDataSetChanged();
                        break;
                }
                break;
        }
    }


    public void cleanGroup(ArrayList<String> paths, boolean checked, String groupName){
        // Forwards the group's paths and check state to the owning activity, which keeps the clean
        // targets.
        activity.setCleanTargets(paths, checked, groupName);
    }


    public void onItemClick(int group, int position) {
        // The system cache group opens no detail; any group whose name contains that constant's
        // text is skipped.
        if (!groupNames.get(group).contains(JunkScanner.SYSTEM_CACHE)) {
            // The row position maps to a key by the HashMap key set's iteration order, which has
            // to match the order in which the rows were listed.
            ArrayList<String> keys = new ArrayList<>(junkMap.get(groupNames.get(group)).keySet());
            currentItems = junkMap.get(groupNames.get(group)).get(keys.get(position));
            // Shows the item name with its size from the shared size map.
            new ExitReminderDialog(getActivity()).show(keys.get(position), sizes.get(keys.get(position)));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing also empties the list the activity passed in, since it is the same object.
        if(junkItems != null){
            junkItems.clear();
        }
    }
}
