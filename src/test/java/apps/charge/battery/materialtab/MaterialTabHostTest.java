package apps.charge.battery.materialtab;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import apps.charge.battery.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Tabs and pages stay together, joined as MonitorActivity and BatterySaverActivity join them. */
@RunWith(RobolectricTestRunner.class)
public class MaterialTabHostTest {

    @Test
    public void tabsFollowThePagerAndThePagerFollowsTabClicks() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MaterialTabHost tabHost = new MaterialTabHost(activity, null);
        tabHost.init();
        tabHost.addTabWithTitle(R.string.app_name);
        tabHost.addTabWithTitle(R.string.app_name);
        final ViewPager pager = new ViewPager(activity);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = new View(container.getContext());
                container.addView(page);
                return page;
            }
        });
        pager.setOnPageChangeListener(tabHost);
        tabHost.setOnTabChangeListener(position -> pager.setCurrentItem(position));

        pager.setCurrentItem(1);
        assertEquals(1, tabHost.getCurrentTab());
        tabHost.getTabWidget().getChildTabViewAt(0).performClick();
        assertEquals(0, pager.getCurrentItem());
        assertEquals(0, tabHost.getCurrentTab());
    }
}
