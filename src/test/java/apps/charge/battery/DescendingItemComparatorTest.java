/*
 * Checks that DescendingItemComparator orders AppInfo objects by memory with the largest first,
 * whichever of the two setters stored the figure.
 */
package apps.charge.battery;

import static org.junit.Assert.assertEquals;

import apps.charge.battery.schedule.AppInfo;
import java.util.ArrayList;
import java.util.Collections;
import org.junit.Test;

/** The RAM lists sort by the memory figure that setPss and setMemoryUsage write, largest first. */
public class DescendingItemComparatorTest {

    @Test
    public void sortsByMemoryLargestFirst() {
        ArrayList<AppInfo> apps = new ArrayList<>();
        long[] kb = {300, 9000, 45};
        for (int i = 0; i < kb.length; i++) {
            AppInfo app = new AppInfo();
            app.setPackageName("p" + i);
            // Only p1 uses setPss. Sorted by 9000, 300 and 45, the expected order is p1, p0, p2,
            // so a comparator that reads only one setter's field would not give this order.
            if (i == 1) app.setPss(kb[i]); else app.setMemoryUsage(kb[i]);
            apps.add(app);
        }
        Collections.sort(apps, new DescendingItemComparator());
        assertEquals("p1", apps.get(0).getPackageName());
        assertEquals("p0", apps.get(1).getPackageName());
        assertEquals("p2", apps.get(2).getPackageName());
    }
}
