/*
 * Drives a home-screen fragment that shows battery level, a power-issue count, RAM use, storage
 * use and CPU temperature on progress wheels, plus a row of quick system toggles. A sticky
 * battery-change receiver, registered in onResume() and unregistered in onPause(), writes the
 * latest readings into static ThemeColors fields shared with the rest of the app and refreshes the
 * views. onCreateView() binds the views and calls startIntro(), which spins the wheels, scans
 * running apps in the background and starts timers that end the spin and then call
 * startAnimations(). startAnimations() launches five AsyncTasks in parallel that step each wheel
 * beyond its target and back. Per-gauge animating flags keep the receiver from writing those views
 * while a task runs. Clicks either open detail activities, whose results restart the animations,
 * or flip system settings through SystemToggles.
 */
package apps.charge.battery;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.StatFs;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import apps.charge.battery.activity.BatteryChargeHistory;
import apps.charge.battery.activity.BatteryInfoActivity;
import apps.charge.battery.activity.CleanJunkActivity;
import apps.charge.battery.activity.CleanRAMActivity;
import apps.charge.battery.activity.CoolDownCPUActivity;
import apps.charge.battery.activity.FastChargeActivity;
import apps.charge.battery.data.SettingsStore;
import apps.charge.battery.scan.SizeFormatter;
import apps.charge.battery.util.CpuTempReader;
import apps.charge.battery.util.DateUtil;
import apps.charge.battery.util.GaugeView;
import apps.charge.battery.util.ProgressWheel;
import apps.charge.battery.util.PurchaseManager;
import apps.charge.battery.util.SystemToggles;
import apps.charge.battery.util.ThemeColors;
import apps.charge.battery.util.WaveDrawable;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

// Home screen: battery, power issue, RAM, storage and CPU gauges plus the quick system toggles.
public class MainFragment extends Fragment {
    /**
     * Drawable resource for the optimize button; applyThemeColors() assigns it and applies it in
     * the same call.
     */
    private int optimizeBgRes;

    /**
     * Static, so it is shared by every instance and holds whatever the most recent newInstance()
     * call passed; the menu button calls openMenu() on it.
     */
    private static ActivityQC host;

    ViewPager chartPager;

    CircleIndicator chartIndicator;

    TextView dateText;

    private FrameLayout getProButton;

    /**
     * True when the last battery broadcast reported a nonzero EXTRA_PLUGGED; applyTextsAndFonts()
     * picks the time-left caption from it.
     */
    private boolean charging = false;

    /**
     * Starts true, so the battery receiver leaves the battery wheel, percent and time-left text
     * alone until the first BatteryLevelTask or PowerIssueTask finishes; both tasks set it true
     * while running and false in onPostExecute().
     */
    private boolean batteryAnimating = true;

    /**
     * Same gating for the RAM wheel and text: true from construction until a RamCleanTask
     * finishes, and true again while one runs.
     */
    private boolean ramAnimating = true;

    /**
     * Gates the receiver's storage updates the same way, cleared only by
     * StorageCleanTask.onPostExecute().
     */
    private boolean storageAnimating = true;

    /**
     * Gates the receiver's CPU updates the same way, cleared only by CpuCoolTask.onPostExecute().
     */
    private boolean cpuAnimating = true;

    /**
     * Set once a banner, from AdMob or the Facebook fallback, has loaded in the free version; the
     * battery and power tasks check it when they finish and show the ad container.
     */
    private boolean adShown = false;

    /**
     * Set by issueTimer after its 4 seconds. RunningAppsScanTask writes the issue views itself
     * only when it finishes after that point; otherwise the timer shows the count.
     */
    private boolean issueScanDone = false;

    /**
     * Chosen from the TEMP_UNIT preference: 1 means Celsius, and any other number or an unreadable
     * value means Fahrenheit. It selects both the CPU wheel scale and the units of every
     * temperature label.
     */
    private boolean useCelsius = true;

    /**
     * Minutes of time left per battery percent point, multiplied into updateTimeLeft(). It is 12
     * on battery, 1.5 on AC, 3.0 on USB and 0 when full and plugged. At 40% unplugged, 40 * 12 =
     * 480 minutes shows 08:00.
     */
    private float batteryScale = 12;

    /**
     * Number of non-system packages counted by RunningAppsScanTask. startAnimations() maps it onto
     * the power-issue wheel, and the issue caption prints it followed by a plus sign.
     */
    private int issueCount = 0;

    private LinearLayout optimizeButton;

    private LinearLayout powerIssueLayout;

    private FrameLayout menuButton;

    private RelativeLayout ramInfoLayout;

    private RelativeLayout storageInfoLayout;

    private RelativeLayout cpuInfoLayout;

    private RelativeLayout usageInfoLayout;

    private LinearLayout moreInfoLayout;

    private LinearLayout chargingTipButton;

    private RelativeLayout batteryInfoLayout;

    private TextView optimizeText;

    private TextView powerIssueText;

    private TextView batteryPercentText;

    private TextView timeHourText;

    private TextView timeMinuteText;

    private TextView ramUsedText;

    private TextView ramTotalText;

    private TextView ramPercentText;

    private TextView storageTotalText;

    private TextView storageUsedText;

    private TextView storagePercentText;

    private TextView cpuTempText;

    private TextView batteryTempText;

    private TextView voltageText;

    private TextView capacityText;

    private FrameLayout wifiButton;

    private FrameLayout soundButton;

    private FrameLayout lockScreenButton;

    private FrameLayout bluetoothButton;

    private FrameLayout syncButton;

    private FrameLayout brightnessButton;

    private FrameLayout dataButton;

    private FrameLayout rotateButton;

    private FrameLayout gpsButton;

    private FrameLayout airButton;

    private ImageView wifiIcon;

    private ImageView soundIcon;

    private ImageView lockScreenIcon;

    private ImageView bluetoothIcon;

    private ImageView syncIcon;

    private ImageView brightnessIcon;

    private ImageView dataIcon;

    private ImageView rotateIcon;

    private ImageView gpsIcon;

    private ImageView airIcon;

    /**
     * Tint for toggles that are on, copied from ThemeColors.iconActiveColor by applyThemeColors().
     */
    private int activeColor;

    /**
     * Tint for toggles that are off, read from resources by applyThemeColors().
     */
    private int inactiveColor;

    /**
     * Angle the RAM task is currently showing; the task moves it one degree per step and turns it
     * back into a percent label.
     */
    private int ramAnimAngle;

    /**
     * Used RAM as a share of 360 degrees, computed by updateRamInfo().
     */
    private int ramTargetAngle;

    /**
     * Angle the storage task is currently showing, moved one degree per step.
     */
    private int storageAnimAngle;

    /**
     * Used storage as a share of 360 degrees, computed by updateStorageInfo().
     */
    private int storageTargetAngle;

    /**
     * Current battery wheel angle during BatteryLevelTask; onProgressUpdate() turns it into the
     * shown percent as (360 - angle) / 360 * 100.
     */
    private int batteryAnimAngle;

    /**
     * Empty part of the battery wheel, 360 - level * 360 / 100, so a higher level gives a smaller
     * angle. At 75% this is 360 - 270 = 90.
     */
    private int batteryTargetAngle;

    /**
     * Current power-issue wheel angle during PowerIssueTask.
     */
    private int powerAnimAngle;

    /**
     * 360 minus issueCount scaled so that 50 issues cover the whole wheel, clamped to 0..360 in
     * startAnimations().
     */
    private int powerTargetAngle;

    /**
     * Current CPU wheel angle during CpuCoolTask; the task converts it back into degrees for the
     * label.
     */
    private int cpuAnimAngle;

    /**
     * CPU temperature mapped to 360 degrees on a 0..100 °C or 0..212 °F scale by updateCpuInfo().
     */
    private int cpuTargetAngle;

    /**
     * Available RAM in MB from ActivityManager.MemoryInfo, refreshed by updateRamInfo().
     */
    private long availMemMb = 0;

    /**
     * Total RAM in MB from getTotalMemoryMb(), which yields -1 when /proc/meminfo can't be read.
     */
    private long totalMemMb = 0;

    /**
     * Free bytes on the data partition, plus free bytes on external storage when that storage is
     * not emulated.
     */
    private long freeStorageBytes = 0;

    /**
     * Total bytes summed the same way as freeStorageBytes.
     */
    private long totalStorageBytes = 0;

    /**
     * CPU temperature in degrees Celsius; it falls back to the battery temperature when the CPU
     * reader gives less than 10.
     */
    private float temperatureC;

    private GaugeView gaugeView;

    private ProgressWheel batteryWheel;

    private ProgressWheel powerIssueWheel;

    private ProgressWheel ramWheel;

    private ProgressWheel storageWheel;

    private ProgressWheel cpuWheel;

    // Group 1: fast/full/trickle charging indicators
    private FrameLayout quickChargingFrame;

    private FrameLayout fullChargingFrame;

    private FrameLayout trickleChargingFrame;

    private ImageView quickChargingIcon;

    private ImageView fullChargingIcon;

    private ImageView trickleChargingIcon;

    private View chargeBar1;

    private View chargeBar2;

    private View chargeBar3;

    private View chargeBar4;

    // Group 1 -- End --

    private WaveDrawable waveDrawable;

    /**
     * Hosts the wave drawable; onResume() hides it once ThemeColors.issueFixed is set.
     */
    private View powerIssueIcon;

    /**
     * Fetched inside RunningAppsScanTask on its worker thread and used there for the system-flag
     * lookups.
     */
    private PackageManager packageManager;

    /**
     * AdMob banner, resumed, paused and destroyed together with the fragment lifecycle.
     */
    private AdView adView;

    /**
     * Frame made visible when either banner loads in the free version, and hidden by onResume()
     * otherwise.
     */
    private FrameLayout adContainer;

    /**
     * Parent that loadFacebookAd() adds the fallback banner to.
     */
    private RelativeLayout facebookAdContainer;

    /**
     * Key-value settings store opened in onCreateView(), then closed and set to null in
     * onDestroy().
     */
    private SettingsStore prefs;

    /**
     * Created in startIntro(). refreshToggles() and the toggle buttons read and write system state
     * through it, so startIntro() must run before either.
     */
    private SystemToggles settings;

    /**
     * Inflated layout that bindViews() and the text and theme helpers look their views up from.
     */
    private View rootView;

    /**
     * Overlay with what's-new content, shown until the NEW_VALUE_7 preference reads "true".
     */
    private RelativeLayout whatNewLayout;

    /**
     * Created only after the AdMob banner fails to load, which is why onDestroy() checks it for
     * null.
     */
    private com.facebook.ads.AdView facebookBannerAd;

    /**
     * Played on the active charging stage icon in setChargingStyle().
     */
    private Animation blinkAnim;

    /**
     * Played on charging stage icons that are not the active stage.
     */
    private Animation railAnim;

    /**
     * Replaced by a new dialog on each tip click, so only the latest one is referenced.
     */
    private ExitReminderDialog chargingTipDialog;

    /**
     * One-shot 1.5 second timer whose ticks do nothing. Its finish stops the indeterminate spin
     * started in bindViews() and startIntro(), so the wheels can then show real progress.
     */
    private final CountDownTimer finishSpinTimer = new CountDownTimer(1500, 100) {

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            powerIssueWheel.stopSpinning();
            powerIssueWheel.setSpinningRight(false);
            batteryWheel.stopSpinning();
            ramWheel.stopSpinning();
            storageWheel.stopSpinning();
            cpuWheel.stopSpinning();
        }
    };

    /**
     * 600 ms delay started from onActivityResult(); when it ends, the gauges are re-read and
     * animated again.
     */
    private final CountDownTimer refreshTimer = new CountDownTimer(600, 50) {

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            // Re-reads RAM and storage and replays all five wheel animations.
            startAnimations();
        }
    };

    /**
     * Gives the running-app scan 4 seconds before the first startAnimations(), so powerTargetAngle
     * is built from whatever issueCount holds by then.
     */
    private final CountDownTimer issueTimer = new CountDownTimer(4000, 100) {

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            // Set before the animations start, so a scan that finishes later writes the issue
            // views itself.
            issueScanDone = true;
            // Runs even when the scan found nothing; with zero issues the power wheel animates to
            // 360.
            startAnimations();
            // With zero issues the layout keeps its current visibility and text.
            if (issueCount > 0) {
                powerIssueLayout.setVisibility(View.VISIBLE);
                optimizeText.setText(getString(R.string.lp_resolve_btn_txt));

                powerIssueText.setText(String.format("%d", issueCount) + "+ " + getString(R.string.power_issue));
            }
        }
    };

    /**
     * Handles ACTION_BATTERY_CHANGED. It copies level, plug source, temperature, voltage and full
     * status into the shared ThemeColors fields, picks the charging style and time-left rate, and
     * refreshes every gauge whose task is not animating.
     */
    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts with a null context or intent, or that arrive while isRemoving() is true
            // or getActivity() returns null, are dropped before any view is touched.
            if (context == null || intent == null || isRemoving() || getActivity() == null) {
                return;
            }
            // Store the latest battery state
            ThemeColors.batteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            ThemeColors.plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
            // Any nonzero EXTRA_PLUGGED value counts as charging, including sources other than AC
            // and USB.
            charging = ThemeColors.plugged > 0;
            ((TextView) rootView.findViewById(R.id.tv_time_left_text)).setText(charging ? R.string.charging_left : R.string.time_left);
            // EXTRA_TEMPERATURE is in tenths of a degree Celsius, so updateBatteryInfo() and
            // updateCpuInfo() divide it by 10.
            ThemeColors.temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
            ThemeColors.voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
            // EXTRA_STATUS defaults to -1, which never equals BATTERY_STATUS_FULL, so a missing
            // status reads as not full.
            ThemeColors.isFull = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1) == BatteryManager.BATTERY_STATUS_FULL;

            // The plug source chooses the time-left rate and the stage style. A nonzero source
            // that is neither AC nor USB matches no branch and keeps the previous rate and style.
            if (ThemeColors.plugged <= 0) {
                batteryScale = 12;
                setUnpluggedStyle();
            }
            else if (ThemeColors.plugged == BatteryManager.BATTERY_PLUGGED_AC) {
                batteryScale = 1.5f;
                setChargingStyle();
            }
            else if (ThemeColors.plugged == BatteryManager.BATTERY_PLUGGED_USB) {
                batteryScale = 3.0f;
                setChargingStyle();
            }
            // Full status is checked after the plug branches and overrides them: plugged and full
            // sets the rate to 0, so time left shows 00:00, while unplugged keeps 12.
            if (ThemeColors.isFull) {
                if (ThemeColors.plugged <= 0) {
                    batteryScale = 12;
                }
                else {
                    batteryScale = 0;
                    setFullChargedStyle();
                }
            }

            // Example: level 75 gives 360 - 270 = 90. The clamp only takes effect when a level
            // above 100 is reported.
            batteryTargetAngle = 360 - ((ThemeColors.batteryLevel * 360) / 100);
            batteryTargetAngle = batteryTargetAngle < 0 ? 0 : batteryTargetAngle;
            // if not animating, update views
            if (!batteryAnimating) {
                batteryWheel.setProgress(batteryTargetAngle);
                batteryPercentText.setText(String.format("%d", ThemeColors.batteryLevel) + "%");

                // While charging and not full, the estimate counts the remaining climb instead: at
                // 50% on AC, (101 - 50) * 1.5 = 76.5, truncated to 76 minutes, shows 01:16.
                int leftBattery = ThemeColors.batteryLevel;
                if (ThemeColors.plugged > 0 && !ThemeColors.isFull) {
                    leftBattery = 101 - ThemeColors.batteryLevel;
                }
                updateTimeLeft((int) (leftBattery * batteryScale));
            }
            // updateRamInfo() re-reads memory on each broadcast, so the RAM wheel follows current
            // use between animations. The percent is the angle over 360; for example, 180 shows
            // 50%.
            if (!ramAnimating) {
                updateRamInfo();
                ramWheel.setProgress(ramTargetAngle);
                ramPercentText.setText(String.format("%d", (int) (ramTargetAngle / 360.0f * 100)) + "%");
            }
            if (!storageAnimating) {
                updateStorageInfo();
                storageWheel.setProgress(storageTargetAngle);
                storagePercentText.setText(String.format("%d", (int) (storageTargetAngle / 360.0f * 100)) + "%");
            }
            // updateCpuInfo() recomputes cpuTargetAngle in the unit currently selected, so the
            // wheel and the label agree.
            if (!cpuAnimating) {
                updateCpuInfo();
                cpuWheel.setProgress(cpuTargetAngle);
                if (useCelsius) {
                    double tempC = temperatureC;
                    cpuTempText.setText(String.format("%d", (int) tempC) + "°C");
                }
                else {
                    // Fahrenheit label: 45 °C gives 32 + 81 = 113 °F, printed with a width of 3.
                    double tempF = 32 + 1.8f * temperatureC;
                    cpuTempText.setText(String.format("%3d", (int) tempF) + "°F");
                }
            }
            // Temperature, voltage and capacity text are refreshed on every broadcast, regardless
            // of the animating flags.
            updateBatteryInfo();

        }
    };

    /**
     * Shows all three charging stages as inactive: cyan frames at full opacity, dim bars, and
     * black icons at 20% alpha playing the rail animation.
     */
    private void setUnpluggedStyle() {
        quickChargingFrame.setBackgroundResource(R.drawable.icon_shape_progress_cyan);
        fullChargingFrame.setBackgroundResource(R.drawable.icon_shape_progress_cyan);
        trickleChargingFrame.setBackgroundResource(R.drawable.icon_shape_progress_cyan);
        quickChargingFrame.setAlpha(1);
        fullChargingFrame.setAlpha(1);
        trickleChargingFrame.setAlpha(1);

        chargeBar1.setBackgroundColor(getActivity().getResources()
                .getColor(R.color.color_progress_charge_dim));
        chargeBar2.setBackgroundColor(getActivity().getResources()
                .getColor(R.color.color_progress_charge_dim));
        chargeBar3.setBackgroundColor(getActivity().getResources()
                .getColor(R.color.color_progress_charge_dim));
        chargeBar4.setBackgroundColor(getActivity().getResources()
                .getColor(R.color.color_progress_charge_dim));
        chargeBar1.setAlpha(1);
        chargeBar2.setAlpha(1);
        chargeBar3.setAlpha(1);
        chargeBar4.setAlpha(1);

        quickChargingIcon.setColorFilter(getResources().getColor(R.color.color_black));
        fullChargingIcon.setColorFilter(getResources().getColor(R.color.color_black));
        trickleChargingIcon.setColorFilter(getResources().getColor(R.color.color_black));
        quickChargingIcon.setAlpha((float) 0.2);
        fullChargingIcon.setAlpha((float) 0.2);
        trickleChargingIcon.setAlpha((float) 0.2);

        quickChargingIcon.startAnimation(railAnim);
        fullChargingIcon.startAnimation(railAnim);
        trickleChargingIcon.startAnimation(railAnim);
    }

    /**
     * Reads available RAM from ActivityManager and total RAM from /proc/meminfo and formats both,
     * in MB below 1024 MB and in GB from there on. It stores used / total * 360 as ramTargetAngle.
     * Example: 3072 MB total with 1024 MB available formats 3 GB total and 2 GB used, and sets the
     * angle to 240.
     */
    private void updateRamInfo() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ActivityManager manager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        manager.getMemoryInfo(info);
        // Integer division drops any partial megabyte.
        availMemMb = info.availMem / (1024 * 1024);

        totalMemMb = getTotalMemoryMb();
        double total = totalMemMb;
        double shownSize;
        if (total < 1024) {
            shownSize = total;

            ramTotalText.setText(SizeFormatter.formatNumber(shownSize) + getString(R.string.mb));
        }
        else {
            shownSize = total / 1024;
            ramTotalText.setText(
                    String.format(SizeFormatter.formatNumber(shownSize)) + getString(R.string.gb));
        }
        double used = totalMemMb - availMemMb;
        if (used < 1024) {
            shownSize = used;

            ramUsedText.setText(SizeFormatter.formatNumber(shownSize) + getString(R.string.mb));
        }
        else {
            shownSize = used / 1024;
            ramUsedText.setText(SizeFormatter.formatNumber(shownSize) + getString(R.string.gb));
        }
        // used and total are doubles here, so the ratio is not truncated before it is scaled to
        // 360.
        ramTargetAngle = (int) (used / total * 360);
    }

    /**
     * Formats battery temperature, voltage and estimated remaining capacity from the ThemeColors
     * values the receiver last wrote.
     */
    private void updateBatteryInfo() {

        if (useCelsius) {
            double tempC = ThemeColors.temperature;
            // Tenths of a degree to degrees: 315 shows 31.5°C.
            batteryTempText.setText(String.format("%.1f", (float) tempC / 10) + "°C");
        }
        else {
            // Same reading in Fahrenheit: 32 + 1.8 * 315 / 10 = 88.7°F.
            double tempF = 32 + (1.8 * ThemeColors.temperature) / 10;
            batteryTempText.setText(String.format("%.1f", (float) tempF) + "°F");
        }

        // Values above 100 are taken as millivolts and shown in volts, so 4200 becomes 4.2;
        // smaller values are printed as they are.
        if (ThemeColors.voltage > 100) {
            voltageText.setText(String.format("%.1f", ThemeColors.voltage / 1000f)
                    + " " + getString(R.string.voltage_unit));
        }
        else {
            voltageText.setText(String.format("%.1f", (float) ThemeColors.voltage)
                    + " " + getString(R.string.voltage_unit));
        }
        // Remaining capacity is the reported capacity scaled by level: a capacity of 3000 at 40%
        // gives 30 * 40 = 1200.
        capacityText.setText(String.format("%d", (int) (((float) ThemeColors.batteryCapacity / 100) * ThemeColors.batteryLevel))
                + " " + getString(R.string.battery_capacity_unit));
    }

    /**
     * Sums free and total space on the data partition, adds external storage when it is not
     * emulated, and formats both in MB or GB as updateRamInfo() does. It sets storageTargetAngle
     * to used / total * 360. Any exception leaves the fields and the angle as the previous call
     * set them.
     */
    private void updateStorageInfo() {
        try {
            StatFs stat = new StatFs(Environment.getDataDirectory().getAbsolutePath());
            // Block counts and sizes are multiplied as long, so sizes above 2 GB don't wrap around
            // int.
            freeStorageBytes = (long) stat.getAvailableBlocks() * (long) stat.getBlockSize();
            long totalBlocks = stat.getBlockCount();
            totalStorageBytes = totalBlocks * stat.getBlockSize();

            // External storage is added only when it is not emulated. isExternalStorageEmulated()
            // requires Honeycomb or later, so older releases count the data partition alone.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && !Environment.isExternalStorageEmulated()) {
                StatFs sdstat = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
                totalStorageBytes += sdstat.getBlockCount() * (long) sdstat.getBlockSize();
                freeStorageBytes += (long) sdstat.getAvailableBlocks() * sdstat.getBlockSize();
            }

            double shownSize;
            // 1048576 is bytes per MB: 64 GiB of bytes gives 65536 MB, which formats as 64 GB.
            double total = totalStorageBytes / 1048576.;
            if (total < 1024) {
                shownSize = total;

                storageTotalText.setText(SizeFormatter.formatNumber(shownSize) + getString(R.string.mb));
            }
            else {
                shownSize = total / 1024;
                storageTotalText.setText(
                        String.format(SizeFormatter.formatNumber(shownSize)) + getString(R.string.gb));
            }
            double used = (totalStorageBytes - freeStorageBytes) / 1048576.;

            if (used < 1024) {
                shownSize = used;

                storageUsedText.setText(SizeFormatter.formatNumber(shownSize) + getString(R.string.mb));
            }
            else {
                shownSize = used / 1024;
                storageUsedText.setText(SizeFormatter.formatNumber(shownSize) + getString(R.string.gb));
            }
            storageTargetAngle = (int) (used / total * 360);
        }
        catch (Exception ignored) {
        }
    }

    /**
     * Reads the CPU temperature through CpuTempReader and divides it by 10. When the result is
     * under 10 it uses the battery temperature instead, then maps the value to cpuTargetAngle on
     * the scale of the chosen unit.
     */
    private void updateCpuInfo() {
        CpuTempReader.readCpuTemperature();
        temperatureC = CpuTempReader.cpuTemp() / 10f;
        if (temperatureC < 10) {
            // The battery reading is also in tenths of a degree, so it is divided by 10 as well.
            temperatureC = (ThemeColors.temperature / 10);
        }

        if (useCelsius) {
            // Celsius maps 0..100 °C onto 0..360, so 45 °C gives 162.
            cpuTargetAngle = (int) (temperatureC * 360 / 100);
        }
        else {
            // Fahrenheit maps 0..212 °F onto 0..360: 45 °C is 113 °F, which gives 191.
            cpuTargetAngle = (int) ((32 + 1.8f * temperatureC) * 360 / 212);
        }

    }

    /**
     * Animates the battery wheel down from its target and back, publishing each step so the
     * percent and time-left text follow the wheel.
     */
    public class BatteryLevelTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Runs on a pool thread. The wheel is stepped from here, while the text updates go through
         * publishProgress() to onProgressUpdate().
         */
        @Override
        protected Void doInBackground(Void... args) {
            batteryAnimating = true;
            // This is the bounce size: 30 degrees, cut to the target when it is within 30 of 0 (a
            // nearly full battery), so the dip stops at 0. The wheel dips below the target
            // quickly, at 3 ms per degree, then climbs back slowly, at 15 ms per degree. For 30
            // degrees that is roughly 90 ms out and 450 ms back.
            int angle = 30;
            int diff = batteryTargetAngle;
            if (diff <= 30) {
                angle = diff;
            }
            // Starts from the target, so the 360 that startAnimations() set is replaced at once.
            batteryAnimAngle = batteryTargetAngle;
            batteryWheel.setProgress(batteryAnimAngle);
            while (batteryAnimAngle > batteryTargetAngle - angle) {
                batteryAnimAngle--;
                batteryWheel.decrementProgress();
                publishProgress();
                try {
                    Thread.sleep(3);
                }
                catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // The climb stops once the angle passes the target, one degree beyond it. At 75% the
            // wheel goes from 90 down to 60, showing 83%, then back to 91, which still rounds to
            // 75%.
            while (batteryAnimAngle <= batteryTargetAngle) {
                batteryWheel.incrementProgress();
                batteryAnimAngle++;
                publishProgress();
                try {
                    Thread.sleep(15);
                }
                catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        /**
         * Clears batteryAnimating so the receiver takes over the battery views again, and makes
         * the ad container visible when a banner has loaded.
         */
        @Override
        protected void onPostExecute(Void result) {
            batteryAnimating = false;
            if (!batteryAnimating && !batteryAnimating) {
                if (adShown) {
                    if (adContainer != null) {
                        adContainer.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        /**
         * Applies the receiver's time-left rule to the animated percent, so the numbers move with
         * the wheel.
         */
        @Override
        protected void onProgressUpdate(Void... values) {
            int percent = Math.round((360.0f - batteryAnimAngle) / 360.0f * 100);
            batteryPercentText.setText(String.format("%d", percent) + "%");
            int leftBattery = percent;
            if (ThemeColors.plugged > 0 && !ThemeColors.isFull) {
                leftBattery = 101 - percent;
            }
            updateTimeLeft((int) (leftBattery * batteryScale));
        }

    }

    /**
     * Counts running packages that lack FLAG_SYSTEM into issueCount. Above Lollipop it groups
     * running services by package, so each package counts once. On Lollipop and older it walks the
     * running processes, skipping any whose name contains this app's package name.
     */
    public class RunningAppsScanTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... args) {
            packageManager = getActivity().getPackageManager();
            // Also reset in startIntro(). The count grows as the loop runs, so any value read
            // before the task ends is partial.
            issueCount = 0;
            boolean isSystemPackage;
            try {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                    // Maps each package name to the list of its running services.
                    Hashtable<String, List<ActivityManager.RunningServiceInfo>> servicesMap = new Hashtable<>();

                    ActivityManager mgr = (ActivityManager) getActivity()
                            .getSystemService(Context.ACTIVITY_SERVICE);
                    List<ActivityManager.RunningServiceInfo> servicesInfo = mgr
                            .getRunningServices(Integer.MAX_VALUE);

                    for (ActivityManager.RunningServiceInfo si : servicesInfo) {
                        String packageName = si.service.getPackageName();
                        if (servicesMap.get(packageName) == null) {
                            List<ActivityManager.RunningServiceInfo> newServices = new ArrayList<>();
                            newServices.add(si);
                            servicesMap.put(packageName, newServices);
                        }
                        else {
                            servicesMap.get(packageName).add(si);
                        }
                    }

                    Iterator<String> iter = servicesMap.keySet().iterator();
                    int checkedCount = 0;

                    while (iter.hasNext()) {
                        List<ActivityManager.RunningServiceInfo> services = servicesMap.get(iter.next());
                        try {
                            // The first service's process name is cut at its first colon, so a
                            // process named pkg.name:remote is looked up as pkg.name. Lookups that
                            // throw, for instance for an unknown name, are skipped without
                            // counting.
                            ApplicationInfo appInfo = packageManager.getApplicationInfo(services
                                            .get(0).process.split(":")[0],
                                    PackageManager.GET_META_DATA);
                            isSystemPackage = (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
                            if (!isSystemPackage) {
                                issueCount++;
                            }
                        }
                        catch (Exception ignored) {
                        }
                        checkedCount++;
                    }
                    servicesMap.clear();
                }
                else {
                    List<ActivityManager.RunningAppProcessInfo> procList = ((ActivityManager) getActivity()
                            .getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
                    for (ActivityManager.RunningAppProcessInfo proc : procList) {
                        // Uses contains rather than equals, so this app's own sub-processes are
                        // excluded as well.
                        if (!proc.processName.contains(getActivity().getPackageName())) {
                            try {
                                ApplicationInfo appInfo = packageManager.getApplicationInfo(
                                        proc.processName, PackageManager.GET_META_DATA);
                                isSystemPackage = (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
                                if (!isSystemPackage) {
                                    issueCount++;
                                }
                            }
                            catch (Exception ignored) {
                            }

                        }
                    }
                }
            }
            catch (Exception ignored) {
            }
            return null;
        }

        /**
         * Writes the issue views only once issueTimer has finished; before that, the timer shows
         * the count. Unlike the timer, this path shows the layout even when the count is 0.
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (!issueScanDone) {
                return;
            }

            powerIssueLayout.setVisibility(View.VISIBLE);
            optimizeText.setText(getString(R.string.lp_resolve_btn_txt));
            powerIssueText.setText(String.format("%d", issueCount) + "+ " + getString(R.string.power_issue));
        }
    }

    /**
     * Animates the power-issue wheel up to 30 degrees above its target and back down, capped so it
     * never passes 360. It publishes no progress, so only the wheel moves.
     */
    public class PowerIssueTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... args) {
            batteryAnimating = true;
            int angle = 30;
            // This is the room left before 360. A target of 288 (10 issues) allows the full 30 and
            // reaches 318, while a target of 345 allows 15 and reaches exactly 360.
            int diff = 360 - powerTargetAngle;
            if (diff <= 30) {
                angle = diff;
            }
            powerAnimAngle = powerTargetAngle;
            powerIssueWheel.setProgress(powerAnimAngle);
            while (powerAnimAngle < powerTargetAngle + angle) {
                powerAnimAngle++;
                powerIssueWheel.incrementProgress();
                try {
                    Thread.sleep(3);
                }
                catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            while (powerAnimAngle > powerTargetAngle) {
                powerIssueWheel.decrementProgress();
                powerAnimAngle--;
                try {
                    Thread.sleep(15);
                }
                catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            batteryAnimating = false;
            if (!batteryAnimating && !batteryAnimating) {
                if (adShown) {
                    if (adContainer != null) {
                        adContainer.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

    }

    /**
     * Steps the RAM wheel up to 30 degrees past ramTargetAngle and back. Each step stores a
     * percent label in label, which onProgressUpdate() copies to the RAM text.
     */
    public class RamCleanTask extends AsyncTask<Void, Void, Void> {
        String label;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... args) {
            ramAnimating = true;
            int angle = 30;
            int diff = 360 - ramTargetAngle;
            if (diff <= 30) {
                angle = diff;
            }
            ramAnimAngle = ramTargetAngle;
            ramWheel.setProgress(ramAnimAngle);
            // Overshoot phase at 3 ms per degree; the return phase below takes 15 ms per degree
            // and ends exactly on the target.
            while (ramAnimAngle < ramTargetAngle + angle) {
                ramWheel.incrementProgress();
                ramAnimAngle++;
                publishProgress();
                setLabel(String.format("%d", (int) (ramAnimAngle / 360.0f * 100)) + "%");
                try {
                    Thread.sleep(3);
                }
                catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            while (ramAnimAngle > ramTargetAngle) {
                ramWheel.decrementProgress();
                ramAnimAngle--;
                publishProgress();
                setLabel(String.format("%d", (int) (ramAnimAngle / 360.0f * 100)) + "%");
                try {
                    Thread.sleep(15);
                }
                catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        /**
         * Clearing ramAnimating hands the RAM views back to the battery receiver, which then
         * refreshes them on each broadcast.
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            ramAnimating = false;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            ramPercentText.setText(label);
        }

    }

    /**
     * Same overshoot-and-return animation as RamCleanTask, applied to the storage wheel and its
     * percent text.
     */
    public class StorageCleanTask extends AsyncTask<Void, Void, Void> {
        String label;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... args) {
            storageAnimating = true;
            int angle = 30;
            int diff = 360 - storageTargetAngle;
            if (diff <= 30) {
                angle = diff;
            }
            storageAnimAngle = storageTargetAngle;
            storageWheel.setProgress(storageAnimAngle);
            while (storageAnimAngle < storageTargetAngle + angle) {
                storageWheel.incrementProgress();
                storageAnimAngle++;
                publishProgress();
                setLabel(String.format("%d", (int) (storageAnimAngle / 360.0f * 100)) + "%");
                try {
                    Thread.sleep(3);
                }
                catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            while (storageAnimAngle > storageTargetAngle) {
                storageWheel.decrementProgress();
                storageAnimAngle--;
                publishProgress();
                setLabel(String.format("%d", (int) (storageAnimAngle / 360.0f * 100)) + "%");
                try {
                    Thread.sleep(15);
                }
                catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            storageAnimating = false;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            storagePercentText.setText(label);
        }
    }

    /**
     * Same overshoot-and-return animation for the CPU wheel, with each label converted from the
     * angle back to degrees in the selected unit.
     */
    public class CpuCoolTask extends AsyncTask<Void, Void, Void> {
        String label;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... args) {
            cpuAnimating = true;
            int angle = 30;
            int diff = 360 - cpuTargetAngle;
            if (diff <= 30) {
                angle = diff;
            }
            cpuAnimAngle = cpuTargetAngle;
            cpuWheel.setProgress(cpuAnimAngle);
            while (cpuAnimAngle < cpuTargetAngle + angle) {
                cpuWheel.incrementProgress();
                cpuAnimAngle++;
                publishProgress();
                if (useCelsius) {
                    // Inverse of the Celsius mapping in updateCpuInfo(): 162 degrees shows 45°C.
                    setLabel(String.format("%d", (int) (cpuAnimAngle * 100 / 360.0)) + "°C");
                }
                else {
                    // Fahrenheit inverse: 191 degrees shows (int)(191 * 212 / 360.0) = 112°F.
                    setLabel(String.format("%d", (int) (cpuAnimAngle * 212 / 360.0)) + "°F");
                }
                try {
                    Thread.sleep(3);
                }
                catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            while (cpuAnimAngle > cpuTargetAngle) {
                cpuWheel.decrementProgress();
                cpuAnimAngle--;
                publishProgress();
                if (useCelsius) {
                    setLabel(String.format("%d", (int) (cpuAnimAngle * 100 / 360.0)) + "°C");
                }
                else {
                    setLabel(String.format("%d", (int) (cpuAnimAngle * 212 / 360.0)) + "°F");
                }
                try {
                    Thread.sleep(15);
                }
                catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            cpuAnimating = false;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            cpuTempText.setText(label);
        }

    }

    /**
     * Inflates the layout and sets up state in an order the rest relies on. prefs and the
     * animations come before bindViews(), bindViews() comes before any view field is used, and
     * startIntro() runs last so its timers and tasks find every view bound. The battery wheel
     * starts at 360, which the percent formula reads as 0%.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.main_fragment, container, false);
        prefs = new SettingsStore(getActivity());
        adView = (AdView) rootView.findViewById(R.id.adView);
        adContainer = (FrameLayout) rootView.findViewById(R.id.view_ad);
        facebookAdContainer = (RelativeLayout) rootView.findViewById(R.id.adFBView);
        blinkAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.blink);
        railAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.rail);
        bindViews(rootView);
        batteryWheel.setProgress(360);

        getProButton = (FrameLayout) rootView.findViewById(R.id.icon_get_pro);
        getProButton.setOnClickListener(menuClickListener);
        // Free version: show the pro button and load the AdMob banner
        if (PurchaseManager.shouldShowInapp(getActivity())) {
            getProButton.setVisibility(View.VISIBLE);
            loadAdMobBanner();
        }
        try {
            // TEMP_UNIT 1 selects Celsius and any other number selects Fahrenheit. A missing or
            // non-numeric value throws into the catch, which also selects Fahrenheit.
            int unit = Integer.parseInt(prefs.getValue("TEMP_UNIT"));
            if (unit == 1) {
                useCelsius = true;
                cpuTempText.setText(String.format("%d", 0) + "°C");
            }
            else {
                useCelsius = false;
                cpuTempText.setText(String.format("%d", 0) + "°F");
            }
        }
        catch (Exception e) {
            useCelsius = false;
            cpuTempText.setText(String.format("%d", 0) + "°F");
        }
        // Labels start at 0 until the animations or the receiver write real values.
        ramPercentText.setText(String.format("%d", 0) + "%");
        storagePercentText.setText(String.format("%d", 0) + "%");
        batteryPercentText.setText(String.format("%d", 0) + "%");
        applyThemeColors();
        applyTextsAndFonts();
        startIntro();
        // Hide the battery usage entry
        rootView.findViewById(R.id.layout_battery_usage_info).setVisibility(View.GONE);

        dateText.setText(DateUtil.getTodayDate());
        // The overlay stays until one of its buttons stores "true" under this key. bringToFront()
        // raises it above its sibling views.
        String whatNew = prefs.getValue("NEW_VALUE_7");
        // What's New message hide and show
        if (!whatNew.equalsIgnoreCase("true")) {
            whatNewLayout.setVisibility(View.VISIBLE);
            whatNewLayout.bringToFront();
        }
        return rootView;
    }

    /**
     * Resets captions from string resources, picks the power-issue caption from
     * ThemeColors.issueFixed, and applies three Roboto typefaces from assets to the labels.
     */
    public void applyTextsAndFonts() {
        if (charging) {
            // applies if app open while charging and is charging
            ((TextView) rootView.findViewById(R.id.tv_time_left_text)).setText(R.string.charging_left);
        }
        else {
            // if not charing
            ((TextView) rootView.findViewById(R.id.tv_time_left_text)).setText(R.string.time_left);
        }
        ((TextView) rootView.findViewById(R.id.tv_time_h_unit)).setText(R.string.home_digital_time_hour);
        ((TextView) rootView.findViewById(R.id.tv_time_m_unit)).setText(R.string.home_digital_time_minute);

        // When the issue is not fixed, the caption shows issueCount, which is still 0 until the
        // scan or the timer updates it.
        if (ThemeColors.issueFixed) {
            powerIssueText.setText(R.string.prolem_has_been_fixed);
            optimizeText.setText(getString(R.string.btn_optimize));
        }
        else {
            optimizeText.setText(getString(R.string.lp_resolve_btn_txt));
            powerIssueText.setText(String.format("%d", issueCount) + "+ " + getString(R.string.power_issue));
        }

        ((TextView) rootView.findViewById(R.id.tv_battery)).setText(R.string.battery);
        ((TextView) rootView.findViewById(R.id.tv_cpu)).setText(R.string.cpu);
        ((TextView) rootView.findViewById(R.id.tv_storage)).setText(R.string.storage);
        ((TextView) rootView.findViewById(R.id.tv_ram)).setText(R.string.ram);
        ((TextView) rootView.findViewById(R.id.tv_battery_temp)).setText(R.string.temperature);
        ((TextView) rootView.findViewById(R.id.tv_battery_von)).setText(R.string.voltage);
        ((TextView) rootView.findViewById(R.id.tv_battery_cap)).setText(R.string.battery_info_capacity);
        ((TextView) rootView.findViewById(R.id.battery_trend)).setText(R.string.scenery_card_battery_title);
        // group 1
        ((TextView) rootView.findViewById(R.id.tv_quick_charging)).setText(R.string.fast_charging);
        ((TextView) rootView.findViewById(R.id.tv_full_charging)).setText(R.string.full_charging);
        ((TextView) rootView.findViewById(R.id.tv_trickle_charging)).setText(R.string.trickle_charging);

        ((TextView) rootView.findViewById(R.id.tv_time_h_unit)).setText(R.string.home_digital_time_hour);
        ((TextView) rootView.findViewById(R.id.tv_time_m_unit)).setText(R.string.home_digital_time_minute);

        // The typefaces are created from assets on every call, and onResume() calls this method
        // each time it runs.
        Typeface boldFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/RobotoCondensed-Bold.ttf");
        Typeface regularFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
        Typeface condensedFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/RobotoCondensed-Regular.ttf");

        ((TextView) rootView.findViewById(R.id.tv_battery_percent)).setTypeface(regularFont);
        ((TextView) rootView.findViewById(R.id.tv_time_left_text)).setTypeface(regularFont);
        ((TextView) rootView.findViewById(R.id.tv_time_h)).setTypeface(regularFont);
        ((TextView) rootView.findViewById(R.id.tv_time_h_unit)).setTypeface(regularFont);
        ((TextView) rootView.findViewById(R.id.tv_time_m)).setTypeface(regularFont);
        ((TextView) rootView.findViewById(R.id.tv_time_m_unit)).setTypeface(regularFont);
        ((TextView) rootView.findViewById(R.id.tv_battery)).setTypeface(boldFont);
        ((TextView) rootView.findViewById(R.id.tv_optimize)).setTypeface(regularFont);
        ((TextView) rootView.findViewById(R.id.tv_storage_info)).setTypeface(regularFont);
        ((TextView) rootView.findViewById(R.id.tv_storage)).setTypeface(boldFont);
        ((TextView) rootView.findViewById(R.id.tv_cpu_info)).setTypeface(regularFont);
        ((TextView) rootView.findViewById(R.id.tv_cpu)).setTypeface(boldFont);
        ((TextView) rootView.findViewById(R.id.tv_ram_info)).setTypeface(regularFont);
        ((TextView) rootView.findViewById(R.id.tv_ram)).setTypeface(boldFont);

        ((TextView) rootView.findViewById(R.id.tv_storage_current)).setTypeface(regularFont, Typeface.BOLD);
        ((TextView) rootView.findViewById(R.id.tv_storage_total)).setTypeface(regularFont);
        ((TextView) rootView.findViewById(R.id.tv_ram_current)).setTypeface(regularFont, Typeface.BOLD);
        ((TextView) rootView.findViewById(R.id.tv_ram_total)).setTypeface(regularFont);

        ((TextView) rootView.findViewById(R.id.tv_battery_temp_value)).setTypeface(regularFont, Typeface.BOLD);
        ((TextView) rootView.findViewById(R.id.tv_battery_temp)).setTypeface(regularFont);
        ((TextView) rootView.findViewById(R.id.tv_battery_von_value)).setTypeface(regularFont, Typeface.BOLD);
        ((TextView) rootView.findViewById(R.id.tv_battery_von)).setTypeface(regularFont);
        ((TextView) rootView.findViewById(R.id.tv_battery_cap_value)).setTypeface(regularFont, Typeface.BOLD);
        ((TextView) rootView.findViewById(R.id.tv_battery_cap)).setTypeface(regularFont);
        ((TextView) rootView.findViewById(R.id.battery_trend)).setTypeface(boldFont);
        ((TextView) rootView.findViewById(R.id.date)).setTypeface(regularFont);
        // group 1
        ((TextView) rootView.findViewById(R.id.tv_quick_charging)).setTypeface(regularFont);
        ((TextView) rootView.findViewById(R.id.tv_full_charging)).setTypeface(regularFont);
        ((TextView) rootView.findViewById(R.id.tv_trickle_charging)).setTypeface(regularFont);

        ((ImageView) rootView.findViewById(R.id.title_img)).setColorFilter(Color.WHITE);
        ((ImageView) rootView.findViewById(R.id.img_close)).setColorFilter(Color.WHITE);

        ((TextView) rootView.findViewById(R.id.tv_what_new)).setTypeface(regularFont);
        ((TextView) rootView.findViewById(R.id.tv_smart_lock)).setTypeface(regularFont);

        ((TextView) rootView.findViewById(R.id.tv_1)).setTypeface(boldFont);
        ((TextView) rootView.findViewById(R.id.tv_1_content)).setTypeface(regularFont);
        ((TextView) rootView.findViewById(R.id.tv_2)).setTypeface(boldFont);
        ((TextView) rootView.findViewById(R.id.tv_2_content)).setTypeface(regularFont);
        ((TextView) rootView.findViewById(R.id.tv_3)).setTypeface(boldFont);
        ((TextView) rootView.findViewById(R.id.tv_3_content)).setTypeface(regularFont);
        ((TextView) rootView.findViewById(R.id.tv_open_now)).setTypeface(boldFont);

        ((TextView) rootView.findViewById(R.id.tv_ad_notice)).setTypeface(condensedFont);
    }

    /**
     * Takes a first CPU reading, starts the app scan unless the issue was already fixed, and spins
     * the battery wheel. It then starts finishSpinTimer (1.5 s) and issueTimer (4 s), so the spin
     * stops 2.5 s before the animations begin.
     */
    public void startIntro() {
        // settings must exist before onResume() calls refreshToggles(); onCreateView() runs first
        // and calls this, which covers that.
        settings = new SystemToggles(getActivity());
        updateCpuInfo();
        // count running third-party apps as power issues
        issueCount = 0;
        if (!ThemeColors.issueFixed) {
            // THREAD_POOL_EXECUTOR lets the scan run alongside the animation tasks instead of
            // queueing behind them on AsyncTask's default serial executor.
            new RunningAppsScanTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        gaugeView.setTargetValue(100);
        batteryWheel.startSpinning();
        // Matches the empty position that onCreateView() gave the battery wheel.
        batteryAnimAngle = 360;
        finishSpinTimer.start();

        issueTimer.start();

        int wavelengthColor = getActivity().getResources().getColor(R.color.color_white);
        // The second argument is half the power-issue icon's width/height dimension.
        waveDrawable = new WaveDrawable(wavelengthColor, getActivity().getResources().getDimensionPixelSize(R.dimen.ic_power_issue_width_hight) / 2,
                0.2f);
        powerIssueIcon.setBackgroundDrawable(waveDrawable);
        waveDrawable.setWaveInterpolator(new LinearInterpolator());
        waveDrawable.startAnimation();
    }

    /**
     * Reads each system setting through SystemToggles and tints its icon active or inactive.
     * Brightness and screen timeout instead swap images and stay tinted active for known values.
     * onResume() calls it, so the icons match changes made outside the app.
     */
    public void refreshToggles() {
        if (settings.isWifiEnabled()) {
            wifiIcon.setColorFilter(activeColor);
        }
        else {
            wifiIcon.setColorFilter(inactiveColor);
        }
        if (settings.isMobileDataEnabled()) {
            dataIcon.setColorFilter(activeColor);
        }
        else {
            dataIcon.setColorFilter(inactiveColor);
        }
        if (settings.isMasterSyncEnabled()) {
            syncIcon.setColorFilter(activeColor);
        }
        else {
            syncIcon.setColorFilter(inactiveColor);
        }
        if (settings.isBluetoothEnabled()) {
            bluetoothIcon.setColorFilter(activeColor);
        }
        else {
            bluetoothIcon.setColorFilter(inactiveColor);
        }
        // A brightness mode of 1 shows the auto icon; the icon is tinted active in both modes.
        if (settings.getBrightnessMode() == 1) {
            brightnessIcon.setImageResource(R.drawable.ic_brightness_auto);
        }
        else {
            brightnessIcon.setImageResource(R.drawable.ic_brightness);
        }
        brightnessIcon.setColorFilter(activeColor);

        if (settings.getAutoRotation() == 1) {
            rotateIcon.setColorFilter(activeColor);
        }
        else {
            rotateIcon.setColorFilter(inactiveColor);
        }
        if (settings.isAirplaneModeOn()) {
            airIcon.setColorFilter(activeColor);
        }
        else {
            airIcon.setColorFilter(inactiveColor);
        }
        if (settings.isGpsEnabled()) {
            gpsIcon.setColorFilter(activeColor);
        }
        else {
            gpsIcon.setColorFilter(inactiveColor);
        }
        // check screen timeout and set button icon to match
        int timeout = SystemToggles.getScreenOffTimeout(getContext());
        lockScreenIcon.setColorFilter(activeColor);
        // Only the seven timeouts the lock button cycles through have icons. Any other value keeps
        // the current image but gets the inactive tint.
        switch (timeout) {
            case 15000:
                lockScreenIcon.setImageResource(R.drawable.timeout_15s);
                break;
            case 30000:
                lockScreenIcon.setImageResource(R.drawable.timeout_30s);
                break;
            case 60000:
                lockScreenIcon.setImageResource(R.drawable.timeout_1m);
                break;
            case 120000:
                lockScreenIcon.setImageResource(R.drawable.timeout_2m);
                break;
            case 300000:
                lockScreenIcon.setImageResource(R.drawable.timeout_5m);
                break;
            case 600000:
                lockScreenIcon.setImageResource(R.drawable.timeout_10m);
                break;
            case 1800000:
                lockScreenIcon.setImageResource(R.drawable.timeout_30m);
                break;
            default:
                lockScreenIcon.setColorFilter(inactiveColor);
                break;
        }


        // Only silent swaps the image. Vibrate and normal only recolor the icon and keep whatever
        // image is already set.
        switch (settings.getRingerMode()) {
            case AudioManager.RINGER_MODE_SILENT:
                soundIcon.setImageResource(R.drawable.ic_silent);
                soundIcon.setColorFilter(inactiveColor);
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                soundIcon.setColorFilter(activeColor);
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                soundIcon.setColorFilter(activeColor);
                break;
        }
    }

    /**
     * Paints the menu icon, title, optimize button, gauge, battery wheel, action bar and main info
     * area from ThemeColors and resources. It also sets activeColor and inactiveColor, which
     * refreshToggles() and the toggle clicks use, so onResume() runs it before refreshToggles().
     */
    public void applyThemeColors() {
        optimizeBgRes = R.drawable.pd_button_optimize_bg_orange;

        activeColor = ThemeColors.iconActiveColor;
        inactiveColor = getActivity().getResources().getColor(R.color.color_icon_setting_off);

        ((ImageView) rootView.findViewById(R.id.img_menu))
                .setColorFilter(getActivity().getResources().getColor(R.color.color_gauge_progress));
        ((ImageView) rootView.findViewById(R.id.title_name_img))
                .setColorFilter(getActivity().getResources().getColor(R.color.color_white_2));
        optimizeText.setTextColor(getActivity().getResources().getColor(R.color.color_white_2));
        gaugeView.setScaleProgressColor(getActivity().getResources()
                .getColor(R.color.color_gauge_progress));
        batteryWheel.setBarColor(ThemeColors.barColor);
        optimizeButton.setBackgroundResource(optimizeBgRes);
        rootView.findViewById(R.id.layout_action_bar)
                .setBackgroundColor(ThemeColors.backgroundColor);
        rootView.findViewById(R.id.layout_main_info)
                .setBackgroundColor(ThemeColors.backgroundColor);
    }

    /**
     * Handles the quick toggles. Each click flips the setting through SystemToggles and updates
     * its icon at once, without waiting for refreshToggles(). Data, GPS and airplane mode open
     * system settings screens instead of changing the setting here.
     */
    View.OnClickListener buttonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.button_wifi:
                    if (settings.isWifiEnabled()) {
                        settings.setWifiEnabled(false);
                        wifiIcon.setColorFilter(inactiveColor);
                    }
                    else {
                        settings.setWifiEnabled(true);
                        wifiIcon.setColorFilter(activeColor);
                    }
                    break;
                case R.id.button_sound:
                    // 3 modes below
                    switch (settings.getRingerMode()) {
                        // Ringer cycle: silent to vibrate to normal and back to silent, each step
                        // setting the icon for the new mode.
                        case AudioManager.RINGER_MODE_SILENT:
                            soundIcon.setImageResource(R.drawable.ic_vibration);
                            settings.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                            soundIcon.setColorFilter(activeColor);
                            break;
                        case AudioManager.RINGER_MODE_VIBRATE:
                            soundIcon.setImageResource(R.drawable.ic_volume_on);
                            soundIcon.setColorFilter(activeColor);
                            settings.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                            break;
                        case AudioManager.RINGER_MODE_NORMAL:
                            soundIcon.setImageResource(R.drawable.ic_silent);
                            soundIcon.setColorFilter(inactiveColor);
                            settings.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                            break;
                    }
                    break;
                case R.id.button_lock_screen:
                    // Timeout cycle: 15 s, 30 s, 1 min, 2 min, 5 min, 10 min, 30 min, then back to
                    // 15 s.
                    int timeout = SystemToggles.getScreenOffTimeout(getContext());
                    lockScreenIcon.setColorFilter(activeColor);
                    // switch between screen timeout icons and set times
                    switch (timeout) {
                        case 15000:
                            lockScreenIcon.setImageResource(R.drawable.timeout_30s);
                            SystemToggles.setScreenOffTimeout(getContext(), 30000);
                            break;
                        case 30000:
                            lockScreenIcon.setImageResource(R.drawable.timeout_1m);
                            SystemToggles.setScreenOffTimeout(getContext(), 60000);
                            break;
                        case 60000:
                            lockScreenIcon.setImageResource(R.drawable.timeout_2m);
                            SystemToggles.setScreenOffTimeout(getContext(), 120000);
                            break;
                        case 120000:
                            lockScreenIcon.setImageResource(R.drawable.timeout_5m);
                            SystemToggles.setScreenOffTimeout(getContext(), 300000);
                            break;
                        case 300000:
                            lockScreenIcon.setImageResource(R.drawable.timeout_10m);
                            SystemToggles.setScreenOffTimeout(getContext(), 600000);
                            break;
                        case 600000:
                            // The 30 min value is read back, and if the system did not keep it,
                            // the cycle moves on to 15 s instead.
                            SystemToggles.setScreenOffTimeout(getContext(), 1800000);
                            if (SystemToggles.getScreenOffTimeout(getContext()) == 1800000) {
                                lockScreenIcon.setImageResource(R.drawable.timeout_30m);
                            }
                            else {
                                SystemToggles.setScreenOffTimeout(getContext(), 15000);
                                lockScreenIcon.setImageResource(R.drawable.timeout_15s);
                            }

                            break;
                        case 1800000:
                            lockScreenIcon.setImageResource(R.drawable.timeout_15s);
                            SystemToggles.setScreenOffTimeout(getContext(), 15000);
                            break;
                        // unknown timeout: reset to 15 seconds
                        default:
                            lockScreenIcon.setImageResource(R.drawable.timeout_15s);
                            SystemToggles.setScreenOffTimeout(getContext(), 15000);
                            // An unknown timeout is reset to 15 s, but the icon keeps the inactive
                            // tint until the next refreshToggles().
                            lockScreenIcon.setColorFilter(inactiveColor);
                            break;
                    }
                    break;
                case R.id.button_bluetooth:
                    if (settings.isBluetoothEnabled()) {
                        settings.setBluetoothEnabled(false);
                        bluetoothIcon.setColorFilter(inactiveColor);
                    }
                    else {
                        settings.setBluetoothEnabled(true);
                        bluetoothIcon.setColorFilter(activeColor);
                    }
                    break;
                case R.id.button_sync:
                    if (settings.isMasterSyncEnabled()) {
                        settings.setMasterSyncEnabled(false);
                        syncIcon.setColorFilter(inactiveColor);
                    }
                    else {
                        settings.setMasterSyncEnabled(true);
                        syncIcon.setColorFilter(activeColor);
                    }
                    break;
                case R.id.button_brightness:
                    if (settings.getBrightnessMode() == 1) {
                        settings.setBrightnessMode(0);
                        brightnessIcon.setImageResource(R.drawable.ic_brightness);
                    }
                    else {
                        settings.setBrightnessMode(1);
                        brightnessIcon.setImageResource(R.drawable.ic_brightness_auto);
                    }
                    // Brightness stays tinted active in both modes; only the image shows which
                    // mode is on.
                    brightnessIcon.setColorFilter(activeColor);
                    break;
                case R.id.button_data:
                    // Opens the data roaming settings screen by its action string, with NEW_TASK
                    // set on the intent.
                    Intent roamingSettings = new Intent();
                    roamingSettings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    roamingSettings.setAction("android.settings.DATA_ROAMING_SETTINGS");
                    startActivity(roamingSettings);
                    break;
                case R.id.button_rotate:
                    if (settings.getAutoRotation() == 1) {
                        settings.setAutoRotation(0);
                        rotateIcon.setColorFilter(inactiveColor);
                    }
                    else {
                        settings.setAutoRotation(1);
                        rotateIcon.setColorFilter(activeColor);
                    }
                    break;
                case R.id.button_gps:
                    settings.openLocationSettings();
                    break;
                case R.id.button_air:
                    settings.openAirplaneSettings();
                    break;
            }
        }
    };

    /**
     * Routes clicks on the header and gauge cards. The optimize and battery cards start
     * FastChargeActivity with request code 0, the RAM, storage and CPU cards start their
     * activities with code 1, and the charging tips open ExitReminderDialog with tips 1 to 4.
     * onActivityResult() handles codes 0 and 1. Any exception in a handler is caught and ignored,
     * so a failed launch does nothing.
     */
    View.OnClickListener menuClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                switch (v.getId()) {
                    case R.id.icon_get_pro:
                        // resultHandler is a static on ActivityQC; while it is null, the pro
                        // button does nothing.
                        if (ActivityQC.resultHandler != null) {
                            ActivityQC.resultHandler.startPurchase();
                        }
                        break;
                    case R.id.btn_menu:
                        // host is the static set by newInstance(), so newInstance() must have run
                        // before this click.
                        host.openMenu();
                        break;
                    case R.id.btn_optimize:
                    case R.id.layout_view_battery_info:
                        // Stores the click time in milliseconds, as a string, under NEW_VALUE_6.
                        prefs.putValue("NEW_VALUE_6", System.currentTimeMillis() + "");
                        Intent optimizeIntent = new Intent(getActivity(), FastChargeActivity.class);
                        optimizeIntent.putExtra("KILL", false);
                        optimizeIntent.putExtra("OPTIMIZE", true);
                        getActivity().startActivityForResult(optimizeIntent, 0);
                        getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.fade_out);
                        break;
                    case R.id.fl_ram_info:
                        Intent ramIntent = new Intent(getActivity(), CleanRAMActivity.class);
                        ramIntent.putExtra("KILL", false);
                        getActivity().startActivityForResult(ramIntent, 1);
                        getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.fade_out);
                        break;
                    case R.id.fl_storage_info:
                        Intent junkIntent = new Intent(getActivity(), CleanJunkActivity.class);
                        junkIntent.putExtra("KILL", false);
                        getActivity().startActivityForResult(junkIntent, 1);
                        getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.fade_out);
                        break;
                    case R.id.fl_cpu_info:
                        Intent cpuIntent = new Intent(getActivity(), CoolDownCPUActivity.class);
                        cpuIntent.putExtra("KILL", false);
                        getActivity().startActivityForResult(cpuIntent, 1);
                        getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.fade_out);
                        break;
                    case R.id.layout_battety_more_info:
                        Intent batteryInfoIntent = new Intent(getActivity(), BatteryInfoActivity.class);
                        // Request code 12 has no branch in onActivityResult(), so returning from
                        // battery info does not refresh the gauges.
                        getActivity().startActivityForResult(batteryInfoIntent, 12);
                        getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.fade_out);
                        break;
                    case R.id.layout_battery_usage_info:
                        Intent historyIntent = new Intent(getActivity(), BatteryChargeHistory.class);
                        historyIntent.putExtra("KILL", false);
                        // Started without a request code, so onActivityResult() is not involved.
                        getActivity().startActivity(historyIntent);
                        getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.fade_out);
                        break;
                    case R.id.ll_btn_charging_tip:
                        // Each tip click builds a fresh dialog and drops the reference to the
                        // previous one.
                        chargingTipDialog = null;
                        chargingTipDialog = new ExitReminderDialog(getActivity());
                        chargingTipDialog.showTip(1);
                        break;
                    // group 1 start
                    case R.id.quick_chaging:
                        chargingTipDialog = null;
                        chargingTipDialog = new ExitReminderDialog(getActivity());
                        chargingTipDialog.showTip(2);
                        break;
                    case R.id.full_charging:
                        chargingTipDialog = null;
                        chargingTipDialog = new ExitReminderDialog(getActivity());
                        chargingTipDialog.showTip(3);
                        break;
                    case R.id.trickle_charging:
                        chargingTipDialog = null;
                        chargingTipDialog = new ExitReminderDialog(getActivity());
                        chargingTipDialog.showTip(4);
                        break;
                    // group 1 end
                    default:
                        break;
                }
            }
            catch (Exception ignored) {
            }
        }
    };

    /**
     * Splits a minute count into two-digit hours and minutes: 76 shows 01 and 16, and 600 shows 10
     * and 00. Negative parts clamp to 00, and hours above 99 print with more than two digits.
     */
    public void updateTimeLeft(int timeInMin) {
        int hours = timeInMin / 60;
        int minutes = timeInMin % 60;
        if (hours < 0) {
            hours = 0;
        }
        if (minutes < 0) {
            minutes = 0;
        }
        timeHourText.setText(String.format("%02d", hours));
        timeMinuteText.setText(String.format("%02d", minutes));
    }

    /**
     * Re-reads the temperature unit, reapplies theme and text, registers the battery receiver,
     * refreshes the toggles, and applies the fixed-issue and purchase state. The CPU label is
     * reset to 0 here; the receiver or CpuCoolTask writes the real value afterwards.
     */
    @Override
    public void onResume() {
        super.onResume();
        adView.resume();

        // This uses the same unit rule as at view creation and is re-read on each onResume(), so
        // a changed setting takes effect.
        try {
            int unit = Integer.parseInt(prefs.getValue("TEMP_UNIT"));
            if (unit == 1) {
                useCelsius = true;
                cpuTempText.setText(String.format("%d", 0) + "°C");
            }
            else {
                useCelsius = false;
                cpuTempText.setText(String.format("%d", 0) + "°F");
            }
        }
        catch (Exception e) {
            useCelsius = false;
            cpuTempText.setText(String.format("%d", 0) + "°F");
        }

        applyThemeColors();
        applyTextsAndFonts();
        // ACTION_BATTERY_CHANGED is sticky, so the receiver gets the current battery state as soon
        // as it is registered. It is unregistered in onPause(), which keeps registration balanced
        // between onResume() and onPause().
        getActivity().registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        refreshToggles();
        // Once the issue is fixed, the power-issue wheel is set to 360 and the icon hidden; the
        // caption follows the same flag as in applyTextsAndFonts().
        if (ThemeColors.issueFixed) {
            powerIssueText.setText(R.string.prolem_has_been_fixed);
            powerIssueIcon.setVisibility(View.GONE);
            optimizeText.setText(getString(R.string.btn_optimize));
            powerIssueWheel.setProgress(360);
        }
        // Free version shows the pro button, otherwise the ad is hidden
        if (PurchaseManager.shouldShowInapp(getActivity())) {
            getProButton.setVisibility(View.VISIBLE);
        }
        else {
            if (adContainer != null) {
                adContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * unregisterReceiver() throws IllegalArgumentException for a receiver that is not registered,
     * so moving the registration out of onResume() needs a matching change here.
     */
    @Override
    public void onPause() {
        super.onPause();
        adView.pause();
        getActivity().unregisterReceiver(batteryReceiver);
    }

    /**
     * Destroys the AdMob banner, and the Facebook banner when one was created, then closes the
     * settings store. prefs is set to null, so the null check stops a second close.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        adView.destroy();
        if (facebookBannerAd != null) {
            facebookBannerAd.destroy();
        }
        if (prefs != null) {
            prefs.close();
            prefs = null;
        }
    }

    /**
     * Parses the first line of /proc/meminfo, whose second field is total memory in kB, and
     * divides it by 1024, so 3145728 kB gives 3072 MB. It returns -1 if the file can't be read. A
     * first line with a different layout throws an unchecked exception out of this method.
     */
    public long getTotalMemoryMb() {
        long result = -1;
        try {
            BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"), 8192);
            String aLine = reader.readLine();
            String[] strings = aLine.split("\\s+");
            int totalMb = Integer.valueOf(strings[1]).intValue() / 1024;
            reader.close();
            result = totalMb;
        }
        catch (IOException ignored) {
        }
        return result;
    }

    /**
     * Looks up every view field, starts the spin on the power, RAM, storage and CPU wheels, and
     * attaches menuClickListener to the cards and buttonClickListener to the toggles. It also
     * wires the what's-new buttons, which store "true" under NEW_VALUE_7 so that onCreateView()
     * keeps the overlay hidden next time.
     */
    public void bindViews(View rootView) {
        whatNewLayout = (RelativeLayout) rootView.findViewById(R.id.layout_what_new);

        gaugeView = (GaugeView) rootView.findViewById(R.id.gauge_view_battery_info);
        batteryWheel = (ProgressWheel) rootView.findViewById(R.id.progress_bar_battery_info);
        powerIssueWheel = (ProgressWheel) rootView.findViewById(R.id.progress_bar_power_issue_info);
        ramWheel = (ProgressWheel) rootView.findViewById(R.id.progress_bar_ram_info);
        storageWheel = (ProgressWheel) rootView.findViewById(R.id.progress_storage_info);
        cpuWheel = (ProgressWheel) rootView.findViewById(R.id.progress_cpu_info);

        // The battery wheel is not spun here; startIntro() spins it, and finishSpinTimer stops all
        // five.
        powerIssueWheel.startSpinning();
        ramWheel.startSpinning();
        storageWheel.startSpinning();
        cpuWheel.startSpinning();

        optimizeButton = (LinearLayout) rootView.findViewById(R.id.btn_optimize);
        powerIssueLayout = (LinearLayout) rootView.findViewById(R.id.layout_power_issue);
        menuButton = (FrameLayout) rootView.findViewById(R.id.btn_menu);
        ramInfoLayout = (RelativeLayout) rootView.findViewById(R.id.fl_ram_info);
        storageInfoLayout = (RelativeLayout) rootView.findViewById(R.id.fl_storage_info);
        moreInfoLayout = (LinearLayout) rootView.findViewById(R.id.layout_battety_more_info);

        cpuInfoLayout = (RelativeLayout) rootView.findViewById(R.id.fl_cpu_info);

        batteryInfoLayout = (RelativeLayout) rootView.findViewById(R.id.layout_view_battery_info);
        powerIssueIcon = rootView.findViewById(R.id.ic_power_issue);

        optimizeText = (TextView) rootView.findViewById(R.id.tv_optimize);
        batteryPercentText = (TextView) rootView.findViewById(R.id.tv_battery_percent);
        powerIssueText = (TextView) rootView.findViewById(R.id.tv_power_issue);
        timeHourText = (TextView) rootView.findViewById(R.id.tv_time_h);
        timeMinuteText = (TextView) rootView.findViewById(R.id.tv_time_m);

        ramUsedText = (TextView) rootView.findViewById(R.id.tv_ram_current);
        ramTotalText = (TextView) rootView.findViewById(R.id.tv_ram_total);
        ramPercentText = (TextView) rootView.findViewById(R.id.tv_ram_info);

        storageTotalText = (TextView) rootView.findViewById(R.id.tv_storage_total);
        storageUsedText = (TextView) rootView.findViewById(R.id.tv_storage_current);
        storagePercentText = (TextView) rootView.findViewById(R.id.tv_storage_info);

        cpuTempText = (TextView) rootView.findViewById(R.id.tv_cpu_info);
        batteryTempText = (TextView) rootView.findViewById(R.id.tv_battery_temp_value);
        voltageText = (TextView) rootView.findViewById(R.id.tv_battery_von_value);
        capacityText = (TextView) rootView.findViewById(R.id.tv_battery_cap_value);

        wifiButton = (FrameLayout) rootView.findViewById(R.id.button_wifi);
        soundButton = (FrameLayout) rootView.findViewById(R.id.button_sound);
        lockScreenButton = (FrameLayout) rootView.findViewById(R.id.button_lock_screen);
        bluetoothButton = (FrameLayout) rootView.findViewById(R.id.button_bluetooth);
        syncButton = (FrameLayout) rootView.findViewById(R.id.button_sync);
        brightnessButton = (FrameLayout) rootView.findViewById(R.id.button_brightness);
        dataButton = (FrameLayout) rootView.findViewById(R.id.button_data);
        rotateButton = (FrameLayout) rootView.findViewById(R.id.button_rotate);
        gpsButton = (FrameLayout) rootView.findViewById(R.id.button_gps);
        airButton = (FrameLayout) rootView.findViewById(R.id.button_air);

        brightnessIcon = (ImageView) rootView.findViewById(R.id.image_brightness);
        soundIcon = (ImageView) rootView.findViewById(R.id.image_sound);
        lockScreenIcon = (ImageView) rootView.findViewById(R.id.image_lock_screen);
        rotateIcon = (ImageView) rootView.findViewById(R.id.image_rotate);
        gpsIcon = (ImageView) rootView.findViewById(R.id.image_gps);
        wifiIcon = (ImageView) rootView.findViewById(R.id.image_wifi);
        dataIcon = (ImageView) rootView.findViewById(R.id.image_data);
        syncIcon = (ImageView) rootView.findViewById(R.id.image_sync);
        bluetoothIcon = (ImageView) rootView.findViewById(R.id.image_bluetooth);
        airIcon = (ImageView) rootView.findViewById(R.id.image_air);

        chartPager = (ViewPager) rootView.findViewById(R.id.chart);
        chartIndicator = (CircleIndicator) rootView.findViewById(R.id.indicator);

        dateText = (TextView) rootView.findViewById(R.id.date);

        usageInfoLayout = (RelativeLayout) rootView.findViewById(R.id.layout_battery_usage_info);
        usageInfoLayout.setOnClickListener(menuClickListener);

        menuButton.setOnClickListener(menuClickListener);
        optimizeButton.setOnClickListener(menuClickListener);
        ramInfoLayout.setOnClickListener(menuClickListener);
        moreInfoLayout.setOnClickListener(menuClickListener);
        storageInfoLayout.setOnClickListener(menuClickListener);
        cpuInfoLayout.setOnClickListener(menuClickListener);
        batteryInfoLayout.setOnClickListener(menuClickListener);

        wifiButton.setOnClickListener(buttonClickListener);
        soundButton.setOnClickListener(buttonClickListener);
        lockScreenButton.setOnClickListener(buttonClickListener);
        bluetoothButton.setOnClickListener(buttonClickListener);
        syncButton.setOnClickListener(buttonClickListener);
        brightnessButton.setOnClickListener(buttonClickListener);
        dataButton.setOnClickListener(buttonClickListener);
        rotateButton.setOnClickListener(buttonClickListener);
        gpsButton.setOnClickListener(buttonClickListener);
        airButton.setOnClickListener(buttonClickListener);

        // Bind Group 1 -- Start --
        quickChargingFrame = (FrameLayout) this.rootView.findViewById(R.id.quick_chaging);
        fullChargingFrame = (FrameLayout) this.rootView.findViewById(R.id.full_charging);
        trickleChargingFrame = (FrameLayout) this.rootView.findViewById(R.id.trickle_charging);

        quickChargingIcon = (ImageView) this.rootView.findViewById(R.id.img_quick_charging);
        fullChargingIcon = (ImageView) this.rootView.findViewById(R.id.img_full_charging);
        trickleChargingIcon = (ImageView) this.rootView.findViewById(R.id.img_trickle_charging);

        chargeBar1 = this.rootView.findViewById(R.id.view1);
        chargeBar2 = this.rootView.findViewById(R.id.view2);
        chargeBar3 = this.rootView.findViewById(R.id.view3);
        chargeBar4 = this.rootView.findViewById(R.id.view4);
        // -- End -- Group 1

        // Bind Group 2
        chargingTipButton = (LinearLayout) this.rootView.findViewById(R.id.ll_btn_charging_tip);
        chargingTipButton.setOnClickListener(menuClickListener);
        // Group 1 set listener
        quickChargingFrame.setOnClickListener(menuClickListener);
        fullChargingFrame.setOnClickListener(menuClickListener);
        trickleChargingFrame.setOnClickListener(menuClickListener);
        // -- End -- Group 1

        ((FrameLayout) this.rootView.findViewById(R.id.btn_close)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Storing "true" keeps the overlay hidden on later onCreateView() calls, which
                // compare this key ignoring case.
                prefs.putValue("NEW_VALUE_7", "true");

                whatNewLayout.setVisibility(View.GONE);
            }
        });
        ((FrameLayout) this.rootView.findViewById(R.id.btn_open_now)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both overlay buttons hide it and set NEW_VALUE_7; only open-now also sets
                // NEW_VALUE_3.
                prefs.putValue("NEW_VALUE_7", "true");
                prefs.putValue("NEW_VALUE_3", "true");

                whatNewLayout.setVisibility(View.GONE);
            }
        });
        // Consume clicks so they do not reach the views below
        whatNewLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * Request 0 (optimize) with RESULT_OK zeroes issueCount and hides the issue layout before the
     * refresh, so the power wheel animates to 360. Request 1 (RAM, storage or CPU) with RESULT_OK
     * only refreshes. Other codes and results are ignored, and refreshTimer waits 600 ms before
     * startAnimations().
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0) {
            if (resultCode == Activity.RESULT_OK) {
                issueCount = 0;
                powerIssueLayout.setVisibility(View.INVISIBLE);
                refreshTimer.start();
            }
        }
        else if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                refreshTimer.start();
            }
        }
    }

    /**
     * Creates the fragment with an empty argument bundle and stores host in the static field, so
     * the last host passed is used by every instance.
     */
    public static MainFragment newInstance(ActivityQC host) {
        Bundle args = new Bundle();
        MainFragment mf = new MainFragment();
        mf.setArguments(args);
        MainFragment.host = host;
        return mf;
    }

    /**
     * Resets each wheel, recomputes the targets and launches the five animation tasks on
     * THREAD_POOL_EXECUTOR so they run side by side. RAM and storage targets are re-read here. The
     * CPU target keeps its value from the last updateCpuInfo() call, and the battery target from
     * the last broadcast.
     */
    public void startAnimations() {
        batteryWheel.setProgress(360);
        batteryAnimAngle = 360;

        new BatteryLevelTask().executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR);

        powerAnimAngle = 0;
        // Fifty issues fill the whole range: 10 issues give 360 - 72 = 288, 50 or more give 0, and
        // none gives 360.
        powerTargetAngle = 360 - (int) (issueCount / 50f * 360);
        powerTargetAngle = powerTargetAngle < 0 ? 0 : powerTargetAngle;
        powerTargetAngle = powerTargetAngle > 360 ? 360 : powerTargetAngle;
        powerIssueWheel.setProgress(powerAnimAngle);

        new PowerIssueTask().executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR);

        ramAnimAngle = 0;
        updateRamInfo();
        ramWheel.setProgress(ramAnimAngle);

        new RamCleanTask().executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR);

        storageAnimAngle = 0;
        updateStorageInfo();
        storageWheel.setProgress(storageAnimAngle);

        new StorageCleanTask().executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR);

        cpuAnimAngle = 0;
        cpuWheel.setProgress(cpuAnimAngle);

        new CpuCoolTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Requests an AdMob banner. On success in the free version it shows the container and sets
     * adShown; on failure it falls back to loadFacebookAd(). It returns early when the fragment is
     * detached.
     */
    public void loadAdMobBanner() {
        if (getActivity() == null) {
            return;
        }
        adView.setAdListener(new AdListenerAdapter(getActivity().getApplicationContext()) {

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // Only show the ad in the free version
                if (PurchaseManager.shouldShowInapp(MainFragment.this.getActivity())) {
                    adContainer.setVisibility(View.VISIBLE);
                    adShown = true;
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                loadFacebookAd();
            }
        });
        adView.loadAd(new AdRequest.Builder().addTestDevice(getString(R.string.test_id)).build());
    }

    /**
     * Builds a 320x50 Facebook banner with the placement id from resources, adds it to
     * facebookAdContainer and loads it. On load it reveals adContainer in the free version;
     * errors, clicks and impressions are ignored.
     */
    public void loadFacebookAd() {
        facebookBannerAd = new com.facebook.ads.AdView(getActivity(), getString(R.string.facebook_ads_banner),
                com.facebook.ads.AdSize.BANNER_320_50);
        facebookAdContainer.addView(facebookBannerAd);
        facebookBannerAd.setAdListener(new com.facebook.ads.AdListener() {

            @Override
            public void onAdClicked(com.facebook.ads.Ad ad) {
            }

            @Override
            public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError error) {
            }

            @Override
            public void onAdLoaded(com.facebook.ads.Ad ad) {
                // Only show the ad in the free version
                if (PurchaseManager.shouldShowInapp(MainFragment.this.getActivity())) {
                    adContainer.setVisibility(View.VISIBLE);
                    adShown = true;
                }
            }

            @Override
            public void onLoggingImpression(com.facebook.ads.Ad ad) {
            }
        });
        facebookBannerAd.loadAd();
    }

    /**
     * Highlights charging stages by level. Below 80 only the fast stage is lit and it blinks. From
     * 80 to 94 fast and full are lit, full blinks, and the first two bars take the theme color. At
     * 95 and above all three are lit and trickle blinks. Lit frames use the theme charging
     * background at 60% alpha; unlit ones are cyan at full alpha, with black icons at 20% alpha.
     */
    public void setChargingStyle() {
        if (ThemeColors.batteryLevel < 80) {
            quickChargingFrame.setBackgroundResource(ThemeColors.chargingBackgroundRes);
            fullChargingFrame.setBackgroundResource(R.drawable.icon_shape_progress_cyan);
            trickleChargingFrame.setBackgroundResource(R.drawable.icon_shape_progress_cyan);
            quickChargingFrame.setAlpha((float) 0.6);
            fullChargingFrame.setAlpha(1);
            trickleChargingFrame.setAlpha(1);

            chargeBar1.setBackgroundColor(getActivity().getResources()
                    .getColor(R.color.color_progress_charge_dim));
            chargeBar2.setBackgroundColor(getActivity().getResources()
                    .getColor(R.color.color_progress_charge_dim));
            chargeBar3.setBackgroundColor(getActivity().getResources()
                    .getColor(R.color.color_progress_charge_dim));
            chargeBar4.setBackgroundColor(getActivity().getResources()
                    .getColor(R.color.color_progress_charge_dim));
            chargeBar1.setAlpha(1);
            chargeBar2.setAlpha(1);
            chargeBar3.setAlpha(1);
            chargeBar4.setAlpha(1);

            quickChargingIcon.setColorFilter(getResources().getColor(R.color.color_text_progress_charge));
            fullChargingIcon.setColorFilter(getResources().getColor(R.color.color_black));
            trickleChargingIcon.setColorFilter(getResources().getColor(R.color.color_black));
            quickChargingIcon.setAlpha(1f);
            fullChargingIcon.setAlpha((float) 0.2);
            trickleChargingIcon.setAlpha((float) 0.2);

            quickChargingIcon.startAnimation(blinkAnim);
            fullChargingIcon.startAnimation(railAnim);
            trickleChargingIcon.startAnimation(railAnim);
        }
        else if (ThemeColors.batteryLevel < 95) {
            quickChargingFrame.setBackgroundResource(ThemeColors.chargingBackgroundRes);
            fullChargingFrame.setBackgroundResource(ThemeColors.chargingBackgroundRes);
            trickleChargingFrame.setBackgroundResource(R.drawable.icon_shape_progress_cyan);
            quickChargingFrame.setAlpha((float) 0.6);
            fullChargingFrame.setAlpha((float) 0.6);
            trickleChargingFrame.setAlpha(1);

            chargeBar1.setBackgroundColor(ThemeColors.backgroundColor);
            chargeBar2.setBackgroundColor(ThemeColors.backgroundColor);
            chargeBar3.setBackgroundColor(getActivity().getResources()
                    .getColor(R.color.color_progress_charge_dim));
            chargeBar4.setBackgroundColor(getActivity().getResources()
                    .getColor(R.color.color_progress_charge_dim));
            chargeBar1.setAlpha((float) 0.6);
            chargeBar2.setAlpha((float) 0.6);
            chargeBar3.setAlpha(1);
            chargeBar4.setAlpha(1);

            quickChargingIcon.setColorFilter(getResources().getColor(R.color.color_text_progress_charge));
            fullChargingIcon.setColorFilter(getResources().getColor(R.color.color_text_progress_charge));
            trickleChargingIcon.setColorFilter(getResources().getColor(R.color.color_black));
            quickChargingIcon.setAlpha(1f);
            fullChargingIcon.setAlpha(1f);
            trickleChargingIcon.setAlpha((float) 0.2);

            quickChargingIcon.startAnimation(railAnim);
            fullChargingIcon.startAnimation(blinkAnim);
            trickleChargingIcon.startAnimation(railAnim);
        }
        else {
            quickChargingFrame.setBackgroundResource(ThemeColors.chargingBackgroundRes);
            fullChargingFrame.setBackgroundResource(ThemeColors.chargingBackgroundRes);
            trickleChargingFrame.setBackgroundResource(ThemeColors.chargingBackgroundRes);
            quickChargingFrame.setAlpha((float) 0.6);
            fullChargingFrame.setAlpha((float) 0.6);
            trickleChargingFrame.setAlpha((float) 0.6);

            chargeBar1.setBackgroundColor(ThemeColors.backgroundColor);
            chargeBar2.setBackgroundColor(ThemeColors.backgroundColor);
            chargeBar3.setBackgroundColor(ThemeColors.backgroundColor);
            chargeBar4.setBackgroundColor(ThemeColors.backgroundColor);
            chargeBar1.setAlpha((float) 0.6);
            chargeBar2.setAlpha((float) 0.6);
            chargeBar3.setAlpha((float) 0.6);
            chargeBar4.setAlpha((float) 0.6);

            quickChargingIcon.setColorFilter(getResources().getColor(R.color.color_text_progress_charge));
            fullChargingIcon.setColorFilter(getResources().getColor(R.color.color_text_progress_charge));
            trickleChargingIcon.setColorFilter(getResources().getColor(R.color.color_text_progress_charge));
            quickChargingIcon.setAlpha(1f);
            fullChargingIcon.setAlpha(1f);
            trickleChargingIcon.setAlpha(1f);

            quickChargingIcon.startAnimation(railAnim);
            fullChargingIcon.startAnimation(railAnim);
            trickleChargingIcon.startAnimation(blinkAnim);
        }
    }

    /**
     * Lights all three stages and all four bars as the 95% and above charging case does, but every
     * icon plays the rail animation and none blinks.
     */
    public void setFullChargedStyle() {
        quickChargingFrame.setBackgroundResource(ThemeColors.chargingBackgroundRes);
        fullChargingFrame.setBackgroundResource(ThemeColors.chargingBackgroundRes);
        trickleChargingFrame.setBackgroundResource(ThemeColors.chargingBackgroundRes);
        quickChargingFrame.setAlpha((float) 0.6);
        fullChargingFrame.setAlpha((float) 0.6);
        trickleChargingFrame.setAlpha((float) 0.6);

        chargeBar1.setBackgroundColor(ThemeColors.backgroundColor);
        chargeBar2.setBackgroundColor(ThemeColors.backgroundColor);
        chargeBar3.setBackgroundColor(ThemeColors.backgroundColor);
        chargeBar4.setBackgroundColor(ThemeColors.backgroundColor);
        chargeBar1.setAlpha((float) 0.6);
        chargeBar2.setAlpha((float) 0.6);
        chargeBar3.setAlpha((float) 0.6);
        chargeBar4.setAlpha((float) 0.6);

        quickChargingIcon.setColorFilter(getResources().getColor(R.color.color_text_progress_charge));
        fullChargingIcon.setColorFilter(getResources().getColor(R.color.color_text_progress_charge));
        trickleChargingIcon.setColorFilter(getResources().getColor(R.color.color_text_progress_charge));
        quickChargingIcon.setAlpha((float) 1);
        fullChargingIcon.setAlpha((float) 1);
        trickleChargingIcon.setAlpha((float) 1);

        quickChargingIcon.startAnimation(railAnim);
        fullChargingIcon.startAnimation(railAnim);
        trickleChargingIcon.startAnimation(railAnim);
    }

    /**
     * Hides the what's-new overlay if it is visible and reports whether it did. It does not store
     * NEW_VALUE_7, so the overlay shows again on the next onCreateView().
     */
    public boolean dismissWhatNew() {
        if (whatNewLayout.getVisibility() == View.VISIBLE) {
            whatNewLayout.setVisibility(View.GONE);
            return true;
        }
        else {
            return false;
        }
    }

}
