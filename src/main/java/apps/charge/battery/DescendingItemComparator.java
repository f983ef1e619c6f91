/*
 * Sorts AppInfo items by getValue from highest to lowest: values 5 and 3 give -1, which puts 5
 * first, and equal values give 0.
 */
package apps.charge.battery;

import apps.charge.battery.schedule.AppInfo;

import java.util.Comparator;

public class DescendingItemComparator implements Comparator<AppInfo>{

	@Override
	public int compare(AppInfo app1, AppInfo app2) {
		return compareByValue(app1,app2);
	}
	
	public int compareByValue(AppInfo app1, AppInfo app2){
		return (app1.getValue() == app2.getValue()) ? 0 : (app1.getValue() < app2.getValue()) ? 1 : -1;
	}
	
}
