/*
 * Delivers scan results as the same three structures ResultFragment's constructor takes: a nested
 * path map, a size map and an AppInfo list.
 */
package apps.charge.battery.scan;

import apps.charge.battery.schedule.AppInfo;

import java.util.ArrayList;
import java.util.HashMap;

public interface CleanCallback {

    void onScanned(final HashMap<String, HashMap<String, ArrayList<String>>> map, final HashMap<String, Double> sizes, final ArrayList<AppInfo> junkItems);
}
