/*
 * Two empty @Implements classes stand in for Robolectric's TabHost and TabSpec shadows.
 */
package apps.charge.battery.materialtab;

import android.widget.TabHost;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost shadows keep tabs in a list of their own, out of the TabWidget;
 * these implement nothing, so TabHost runs its real code as on a device. Registered for every
 * test in robolectric.properties.
 */
public class TabHostShadows {

    /**
     * Extending ShadowViewGroup keeps the ViewGroup shadow behaviour while TabHost's own methods
     * run unshadowed.
     */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
