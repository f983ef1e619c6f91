/*
 * Shows the charging history screen: stored counters and last-charge details are read from the
 * "config" SharedPreferences into text views, the status bar and toolbar are tinted with the theme
 * color, and a three-page ViewPager of chart fragments runs from the day before yesterday to
 * today. onCreate sets the default Realm configuration and starts BatteryHistoryService before
 * building any views. It then finds every view, loads the stats, applies styles and builds the
 * pager, in that order. A date label follows the selected chart page, and the stats are read again
 * in every onResume so changes made while the screen was hidden appear.
 */
package apps.charge.battery.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import apps.charge.battery.R;
import apps.charge.battery.myservice.BatteryHistoryService;
import apps.charge.battery.util.DateUtil;
import apps.charge.battery.util.ThemeColors;

import com.rey.material.widget.RelativeLayout;

import io.realm.RealmConfiguration;
import io.realm.Realm;

import java.util.Date;

import me.relex.circleindicator.CircleIndicator;

public class BatteryChargeHistory extends AppCompatActivity implements ViewPager.OnPageChangeListener {

    /**
     * Handle to the private "config" preferences file; it is assigned in onCreate before
     * refreshStats runs, which dereferences it.
     */
    private SharedPreferences prefs;
    private ViewPager pager;
    private PagerAdapter adapter;
    private TextView dateView;
    private TextView healthyValue;
    private TextView fullValue;
    private TextView overValue;
    private RelativeLayout backButton;
    private CircleIndicator indicator;
    private TextView lastFullValue;
    private TextView modeValue;
    private TextView durationValue;
    private TextView quantityValue;

    /**
     * On Lollipop and later the window draws its own status bar in the theme color; on older
     * versions tintStatusBar sizes and colors a placeholder view instead. ThemeColors.load is
     * called before primaryColor is read anywhere here. Both typefaces are created from assets on
     * each call.
     */
    private void applyStyles() {

        ThemeColors.load(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ThemeColors.primaryColor);
        } else {
            tintStatusBar(findViewById(R.id.statusBarBackground), ThemeColors.primaryColor);
        }
        findViewById(R.id.toolbar).setBackgroundColor(ThemeColors.primaryColor);
        ((TextView) findViewById(R.id.value_last_full)).setTextColor(ThemeColors.primaryColor);
        ((TextView) findViewById(R.id.value_mode)).setTextColor(ThemeColors.primaryColor);
        ((TextView) findViewById(R.id.value_duration)).setTextColor(ThemeColors.primaryColor);
        ((TextView) findViewById(R.id.value_quantity)).setTextColor(ThemeColors.primaryColor);
        ((TextView) findViewById(R.id.date)).setTextColor(ThemeColors.primaryColor);



        // RobotoCondensed_Bold is used for titles and labels; Roboto_Regular is used for values
        // and detail rows, in bold for the three counters.
        Typeface RobotoCondensed_Bold = Typeface.createFromAsset(getAssets(), "fonts/RobotoCondensed-Bold.ttf");
        Typeface Roboto_Regular = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");

        ((TextView) findViewById(R.id.title_monitor)).setTypeface(RobotoCondensed_Bold);

        ((TextView) findViewById(R.id.label_healthy)).setTypeface(RobotoCondensed_Bold);
        ((TextView) findViewById(R.id.value_healthy)).setTypeface(Roboto_Regular, Typeface.BOLD);

        ((TextView) findViewById(R.id.value_full)).setTypeface(Roboto_Regular, Typeface.BOLD);
        ((TextView) findViewById(R.id.label_full)).setTypeface(RobotoCondensed_Bold);

        ((TextView) findViewById(R.id.value_over)).setTypeface(Roboto_Regular, Typeface.BOLD);
        ((TextView) findViewById(R.id.label_over)).setTypeface(RobotoCondensed_Bold);

        ((TextView) findViewById(R.id.last_charge)).setTypeface(RobotoCondensed_Bold);


        ((TextView) findViewById(R.id.label_last_full)).setTypeface(Roboto_Regular);
        ((TextView) findViewById(R.id.value_last_full)).setTypeface(Roboto_Regular);

        ((TextView) findViewById(R.id.label_mode)).setTypeface(Roboto_Regular);
        ((TextView) findViewById(R.id.value_mode)).setTypeface(Roboto_Regular);

        ((TextView) findViewById(R.id.label_duration)).setTypeface(Roboto_Regular);
        ((TextView) findViewById(R.id.value_duration)).setTypeface(Roboto_Regular);

        ((TextView) findViewById(R.id.label_quantity)).setTypeface(Roboto_Regular);
        ((TextView) findViewById(R.id.value_quantity)).setTypeface(Roboto_Regular);

        ((TextView) findViewById(R.id.last_3_days_charge)).setTypeface(RobotoCondensed_Bold);

        ((TextView) findViewById(R.id.battery_trend)).setTypeface(Roboto_Regular);

        ((TextView) findViewById(R.id.date)).setTypeface(Roboto_Regular);




    }

    /**
     * Reads every history value from prefs and writes it to its view; keys that are absent fall
     * back to zero, -1 or the default_record string.
     */
    private void refreshStats() {

        int statHealthy = prefs.getInt("status healthy", 0);
        int statFull = prefs.getInt("status full", 0);
        int statOver = prefs.getInt("status over", 0);
        // A count of zero leaves the counter's current text in place rather than writing "0", so a
        // fresh install keeps the layout's placeholder.
        if (statHealthy != 0) {
            healthyValue.setText(statHealthy + "");
        }
        if (statFull != 0) {
            fullValue.setText(statFull + "");
        }
        if (statOver != 0) {
            overValue.setText(statOver + "");
        }

        // When "last full" was never saved, the -1 default becomes a Date one millisecond before
        // the epoch and is still passed to DateUtil.formatDate.
        Date lastChargeFullStart = new Date(prefs.getLong("last full", -1));
        String date = DateUtil.formatDate(lastChargeFullStart);
        // If formatDate returns "No record", the last-full view is left unchanged. Otherwise a
        // timestamp from today uses the time-only format and any other day uses the
        // time-with-month-day format.
        if (!date.equals("No record")) {
            if (!date.equals(DateUtil.getTodayDate())) {
                lastFullValue.setText(DateUtil.formatTimeMonthDay(lastChargeFullStart));
            } else {
                lastFullValue.setText(DateUtil.formatTimeToday(lastChargeFullStart));
            }
        }

        String lastMode = prefs.getString("last charging mode", getString(R.string.default_record));
        modeValue.setText(lastMode);

        String lastDuration = prefs.getString("duration", getString(R.string.default_record));
        durationValue.setText(lastDuration);

        String batteryCount = prefs.getString("quantity", getString(R.string.default_record));
        quantityValue.setText(batteryCount);

    }

    /**
     * Position 2 is today, which matches the text onCreate already put in dateView. Because the
     * listener is added after setCurrentItem, onPageSelected is not called for this first
     * selection. An offscreen limit of 2 keeps all three chart fragments alive while swiping.
     */
    private void setupPager() {
        adapter = new ChartPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
        pager.setCurrentItem(2);
        pager.setOffscreenPageLimit(2);
        indicator.setViewPager(pager);
        pager.addOnPageChangeListener(this);

    }

    @Override
    public void onPageScrolled(int i, float v, int i2) {

    }

    /**
     * Fallback for pre-Lollipop devices. On KitKat it makes the status bar translucent and
     * stretches the given view to the status bar height so its color shows behind the bar; below
     * KitKat it does nothing.
     */
    public void tintStatusBar(View view, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            view.getLayoutParams().height = getStatusBarHeight();
            view.setBackgroundColor(color);
        }
    }

    /**
     * Positions match ChartPagerAdapter.getItem, so page 0 shows the date two days back, 1
     * yesterday and 2 today; getCount of 3 keeps i within 0 to 2.
     */
    @Override
    public void onPageSelected(int i) {
        switch (i) {
            case 0:
                dateView.setText(DateUtil.getDayBeforeYesterdayDate());
                break;
            case 1:
                dateView.setText(DateUtil.getYesterdayDate());
                break;
            case 2:
                dateView.setText(DateUtil.getTodayDate());
                break;

        }

    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    /**
     * Looks up the platform's status_bar_height dimension by name. getIdentifier returns 0 when
     * the name is not found, and the method then returns 0, leaving the placeholder zero pixels
     * tall.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Swaps in the slide-out and fade animations for the default closing transition.
        overridePendingTransition(R.anim.slide_out_left, R.anim.fade_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_battery_charge_history);

        // The default Realm configuration is set before the history service starts and before the
        // chart fragments are created. With deleteRealmIfMigrationNeeded, a schema change wipes
        // the stored data instead of migrating it.
        Realm.setDefaultConfiguration(new RealmConfiguration.Builder(this).deleteRealmIfMigrationNeeded().build());
        startService(new Intent(BatteryChargeHistory.this, BatteryHistoryService.class));

        pager = (ViewPager) findViewById(R.id.chart);
        backButton = (RelativeLayout) findViewById(R.id.btn_back);
        indicator = (CircleIndicator) findViewById(R.id.indicator);

        dateView = (TextView) findViewById(R.id.date);
        healthyValue = (TextView) findViewById(R.id.value_healthy);
        fullValue = (TextView) findViewById(R.id.value_full);
        overValue = (TextView) findViewById(R.id.value_over);
        lastFullValue = (TextView) findViewById(R.id.value_last_full);
        modeValue = (TextView) findViewById(R.id.value_mode);
        durationValue = (TextView) findViewById(R.id.value_duration);
        quantityValue = (TextView) findViewById(R.id.value_quantity);
        // Views and prefs must all be assigned before the three setup calls below, each of which
        // uses them.
        prefs = getSharedPreferences("config", Context.MODE_PRIVATE);


        dateView.setText(DateUtil.getTodayDate());

        refreshStats();
        applyStyles();
        setupPager();

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    /**
     * onResume also runs right after onCreate, so on first launch the stats are read twice.
     */
    @Override
    protected void onResume() {
        super.onResume();
        refreshStats();
    }

    /**
     * Fixed three-page adapter ordered oldest to newest, so the last index is today. getItem
     * returns null for any index outside 0 to 2, but getCount keeps the pager within that range.
     */
    class ChartPagerAdapter extends FragmentPagerAdapter {

        public ChartPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {

            Fragment fragment = null;
            switch (i) {
                case 0:
                    fragment = BeforeYesterdayChartFragment.newInstance();
                    break;
                case 1:
                    fragment = YesterdayChartFragment.newInstance();
                    break;
                case 2:
                    fragment = TodayChartFragment.newInstance();
                    break;
            }

            return fragment;
        }

        @Override
        public int getCount() {
            return 3;
        }
    }
}
