/*
 * Supplies a ViewPager with two pages: position 0 builds a new UserAppsFragment and position 1 a
 * new RunningAppsFragment, each through its newInstance() when the pager asks for the item.
 * getPageTitleResId maps the same positions to string resource ids, so tab labels can be added in
 * page order.
 */
package apps.charge.battery.materialtab;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import apps.charge.battery.R;
import apps.charge.battery.activity.RunningAppsFragment;
import apps.charge.battery.activity.UserAppsFragment;

public class AppsPagerAdapter extends FragmentPagerAdapter {

    public AppsPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Positions other than 0 and 1 return null. Keep these cases in step with the count of 2 from
     * getCount().
     */
    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        switch (position){
            case 0:
                fragment = UserAppsFragment.newInstance();
                break;
            case 1:
                fragment = RunningAppsFragment.newInstance();
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return 2;
    }

    /**
     * Uses the same positions as getItem(). Any other position returns 0 rather than a string id,
     * so callers should pass only positions below getCount().
     */
    public int getPageTitleResId(int position) {
        int titleRes = 0;
        switch (position){
            case 0:
                titleRes = R.string.applist_tit_apps;
                break;
            case 1:
                titleRes = R.string.mode_name_monitor;
                break;
        }
        return titleRes;
    }
}
