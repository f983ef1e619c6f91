package apps.charge.battery.materialtab;

import android.support.v4.b.l;
import android.support.v4.b.q;
import android.support.v4.b.u;

import apps.charge.battery.R;
import apps.charge.battery.activity.SaveModeFragment;
import apps.charge.battery.activity.ScheduleFragment;

public class ModePagerAdapter extends u {

    public ModePagerAdapter(q fm) {
        super(fm);
    }


    /**
     * Positions other than 0 and 1 return null. Keep these cases in step with the count of 2 from
     * b().
     */
    @Override
    public l a(int position) {
        l fragment = null;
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
    public int b() {
        return 2;
    }

    /**
     * Gives the title resource for each page. Any other position returns 0, which is not a usable
     * resource id.
     */
    public int getPageTitleResId(int position) {
        int position1 = 0;
        switch (position){
            case 0:
                position1 = R.string.save_mode;
                break;
            case 1:
                position1 = R.string.smart_mode;
                break;
        }
        return position1;
    }
}
