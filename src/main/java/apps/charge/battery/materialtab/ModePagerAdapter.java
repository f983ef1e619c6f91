/*
 * Supplies a ViewPager with two pages: position 0 builds a new SaveModeFragment and position 1 a
 * new ScheduleFragment, each through its newInstance() when requested. getPageTitleResId maps the
 * same positions to string resource ids, so tab labels can be added in page order.
 */
package apps.charge.battery.materialtab;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import apps.charge.battery.R;
import apps.charge.battery.activity.SaveModeFragment;
import apps.charge.battery.activity.ScheduleFragment;

public class ModePagerAdapter extends FragmentPagerAdapter {

    public ModePagerAdapter(FragmentManager fm) {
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
                fragment = SaveModeFragment.newInstance();
                break;
            case 1:
                fragment = ScheduleFragment.newInstance();
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return 2;
    }

    /**
     * Uses the same positions as getItem(). Any other position returns 0 rather than a string id.
     */
    public int getPageTitleResId(int position) {
        int titleRes = 0;
        switch (position){
            case 0:
                titleRes = R.string.save_mode;
                break;
            case 1:
                titleRes = R.string.smart_mode;
                break;
        }
        return titleRes;
    }
}
