/*
 * Shows battery and CPU readings on four animated dial gauges and a set of text rows, in a themed
 * screen with optional banner and interstitial ads. Battery data comes from an
 * ACTION_BATTERY_CHANGED receiver that is registered in onStart and removed in onStop. CPU data
 * comes from CpuTempReader, first in loadCpuInfo and then once a second in RefreshTask. Every
 * gauge value is held as an angle from 0 to 360. Each intro task steps its own position field
 * toward a target angle on a pool thread, and boolean flags stop a second intro from starting
 * while one is running. RefreshTask starts only after the CPU temperature intro finishes, and
 * finish and onDestroy cancel it.
 */
package apps.charge.battery.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import apps.charge.battery.AdListenerAdapter;
import apps.charge.battery.R;
import apps.charge.battery.data.SettingsStore;
import apps.charge.battery.util.CpuTempReader;
import apps.charge.battery.util.ProgressWheel;
import apps.charge.battery.util.PurchaseManager;
import apps.charge.battery.util.ThemeColors;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class BatteryInfoActivity extends Activity {
	private ImageView batteryTitleIcon, cpuTitleIcon, clockButtonIcon;
	private LinearLayout cpuClockRow2, cpuClockRow4, cpuClockRow6, cpuClockRow8;
	private FrameLayout clockFrame, chargeCountFrame, backIconFrame;
	private ProgressWheel batteryProgress, tempProgress, cpuTempProgress,
	cpuProgressWheel;
	private TextView batteryText, tempText, cpuTempText, cpuText,
	voltageText, healthText, batteryTypeText, currentPowerText,
	maxPowerText, chargeCountText, batteryStatusText,
	chargingStatusText, batteryTitleText, cpuTitleText,
	modelText, coresText, clockRangeText, current0Text,
	current1Text, current2Text, current3Text, current4Text,
	current5Text, current6Text, current7Text;
	private TextView saveButton, coolButton;
	/**
	 * Current gauge positions in degrees (0 to 360). The intro tasks move these one degree per
	 * step, and later updates set them directly.
	 */
	private int batteryPer = 0, tempPer = 0, cpuPer = 0, cpuTempPer = 0;
	/**
	 * Target angles the gauges move toward. The battery angle is an int; the temperature and CPU
	 * angles are doubles, and the tasks truncate them when comparing.
	 */
	private int batteryPerAngle = 0;
	private double tempPerAngle = 0.0, cpuTempPerAngle = 0.0, cpuPerAngle = 0.0;
	private BroadcastReceiver batteryReceiver;
	private int iconBackground;
	/**
	 * True until the first battery broadcast has started the battery and temperature intro
	 * animations. Later broadcasts set those gauges directly.
	 */
	private boolean first = true;
	/**
	 * Each flag is set while the matching intro task is stepping its gauge. It blocks a second
	 * intro for that gauge, and isUpdatingCpuTemp also blocks the back button.
	 */
	private boolean isUpdatingBattery = false;
	private boolean isUpdatingTemp = false;
	private boolean isUpdatingCpuTemp = false;
	private boolean isUpdatingCpuPer = false;
	private String technology;
	private int level = 0;
	private int plugged = 0;
	/**
	 * Battery temperature from the broadcast, in tenths of a degree Celsius, so 315 means 31.5 °C.
	 * It also stands in for the CPU temperature when the CPU reading is below 10.
	 */
	private int batteryTempTrue;
	/**
	 * Read once when the activity object is constructed, which is before applyTheme calls
	 * ThemeColors.load, and truncated to int. Both capacity rows use it.
	 */
	private int batteryCapacity = (int) ThemeColors.batteryCapacity;
	private int voltage;
	private float cpuTemp;
	private float cpuPercent;
	private ScrollView scrollView;
	/**
	 * Defaults to 8 until loadCpuInfo reads the real count. The clock toggle uses it to choose how
	 * many per-core rows to reveal.
	 */
	private int cores = 8;
	/**
	 * Tracks whether the per-core clock rows are expanded, so that each click of the toggle flips
	 * between showing and hiding them.
	 */
	private boolean isClickCurrentClock = false;
	private InterstitialAd interstitialAd;
	private AdView adView;
	private FrameLayout adFrame;
	/**
	 * Chosen from the TEMP_UNIT setting in onCreate and onActivityResult. It selects both the
	 * gauge scale and the label unit for battery and CPU temperature.
	 */
	private boolean useCelsius = true;
	/**
	 * Created in loadCpuInfo but started only from CpuTempAnimTask.onPostExecute. It is set to
	 * null only when it ends without being cancelled.
	 */
	private RefreshTask refreshTask;
	private SettingsStore prefs;
	/**
	 * Set only by the interstitial's onAdLoaded. It is cleared when the save button consumes it.
	 */
	private boolean mAdReady = false;

	/**
	 * Binds every view, applies fonts and colours, then reads the CPU info. The order matters:
	 * applyTheme and loadCpuInfo write to the views found here, so they must run after the
	 * findViewById calls.
	 */
	private void initViews() {
		Typeface roboto = Typeface.createFromAsset(getAssets(),
				"fonts/Roboto-Regular.ttf");
		Typeface bold = Typeface.createFromAsset(getAssets(),
				"fonts/RobotoCondensed-Bold.ttf");

		// initialization progressbar
		batteryProgress = (ProgressWheel) findViewById(R.id.progress_battery_info);
		tempProgress = (ProgressWheel) findViewById(R.id.progress_bar_temp);
		cpuTempProgress = (ProgressWheel) findViewById(R.id.progress_bar_temp_cpu);
		cpuProgressWheel = (ProgressWheel) findViewById(R.id.progress_cpu_info);

		batteryProgress.setupWheel();
		tempProgress.setupWheel();
		cpuTempProgress.setupWheel();
		cpuProgressWheel.setupWheel();

		// Zeroes the paddings of the battery and battery-temperature wheels only; the two CPU
		// wheels keep their defaults.
		initProgressWheels();

		backIconFrame = (FrameLayout) findViewById(R.id.icon_back);
		backIconFrame.setOnClickListener(clickListener);

		adView = (AdView) findViewById(R.id.adView);
		adFrame = (FrameLayout) findViewById(R.id.view_ad);
		clockButtonIcon = (ImageView) findViewById(R.id.img_current_clock_btn);
		chargeCountFrame = (FrameLayout) findViewById(R.id.fl_charge_count);
		clockFrame = (FrameLayout) findViewById(R.id.ll_current_clock_btn);
		cpuClockRow2 = (LinearLayout) findViewById(R.id.ll_current_clock_2);
		cpuClockRow4 = (LinearLayout) findViewById(R.id.ll_current_clock_4);
		cpuClockRow6 = (LinearLayout) findViewById(R.id.ll_current_clock_6);
		cpuClockRow8 = (LinearLayout) findViewById(R.id.ll_current_clock_8);
		clockFrame.setOnClickListener(clickListener);

		scrollView = (ScrollView) findViewById(R.id.scroll_view);
		batteryTitleIcon = (ImageView) findViewById(R.id.image_battery_title);
		cpuTitleIcon = (ImageView) findViewById(R.id.image_cpu_title);

		batteryText = (TextView) findViewById(R.id.tv_battery_info);
		tempText = (TextView) findViewById(R.id.tv_tem);
		cpuTempText = (TextView) findViewById(R.id.tv_tem_cpu);

		cpuText = (TextView) findViewById(R.id.tv_cpu_info);

		voltageText = (TextView) findViewById(R.id.tv_voltage);
		healthText = (TextView) findViewById(R.id.tv_health);
		batteryTypeText = (TextView) findViewById(R.id.tv_battery_type);
		currentPowerText = (TextView) findViewById(R.id.tv_current_power);
		maxPowerText = (TextView) findViewById(R.id.tv_max_power);
		chargeCountText = (TextView) findViewById(R.id.tv_charge_count);
		batteryStatusText = (TextView) findViewById(R.id.tv_battery_status);
		chargingStatusText = (TextView) findViewById(R.id.tv_charging_status);

		saveButton = (TextView) findViewById(R.id.btn_save_battery);
		coolButton = (TextView) findViewById(R.id.btn_cool_down);

		batteryTitleText = (TextView) findViewById(R.id.tv_battery_title);
		cpuTitleText = (TextView) findViewById(R.id.tv_cpu_title);

		modelText = (TextView) findViewById(R.id.tv_model);
		coresText = (TextView) findViewById(R.id.tv_cores);
		clockRangeText = (TextView) findViewById(R.id.tv_clock_range);
		current0Text = (TextView) findViewById(R.id.tv_cpu0);
		current1Text = (TextView) findViewById(R.id.tv_cpu1);
		current2Text = (TextView) findViewById(R.id.tv_cpu2);
		current3Text = (TextView) findViewById(R.id.tv_cpu3);
		current4Text = (TextView) findViewById(R.id.tv_cpu4);
		current5Text = (TextView) findViewById(R.id.tv_cpu5);
		current6Text = (TextView) findViewById(R.id.tv_cpu6);
		current7Text = (TextView) findViewById(R.id.tv_cpu7);

		((TextView) findViewById(R.id.title_name)).setTypeface(bold);

		batteryTitleText.setTypeface(bold);
		cpuTitleText.setTypeface(bold);
		batteryText.setTypeface(roboto);
		tempText.setTypeface(roboto);
		cpuTempText.setTypeface(roboto);
		cpuText.setTypeface(roboto);
		voltageText.setTypeface(roboto);
		healthText.setTypeface(roboto);
		batteryTypeText.setTypeface(roboto);
		currentPowerText.setTypeface(roboto);
		maxPowerText.setTypeface(roboto);
		chargeCountText.setTypeface(roboto);
		batteryStatusText.setTypeface(roboto);
		chargingStatusText.setTypeface(roboto);
		saveButton.setTypeface(roboto);
		coolButton.setTypeface(roboto);
		modelText.setTypeface(roboto);
		coresText.setTypeface(roboto);
		clockRangeText.setTypeface(roboto);
		current0Text.setTypeface(roboto);
		current1Text.setTypeface(roboto);
		current2Text.setTypeface(roboto);
		current3Text.setTypeface(roboto);
		current4Text.setTypeface(roboto);
		current5Text.setTypeface(roboto);
		current6Text.setTypeface(roboto);
		current7Text.setTypeface(roboto);

		((TextView) findViewById(R.id.tv_battery)).setTypeface(bold);
		((TextView) findViewById(R.id.tv_temperature)).setTypeface(bold);
		((TextView) findViewById(R.id.tv_cpu_percent)).setTypeface(bold);
		((TextView) findViewById(R.id.tv_temperature_cpu)).setTypeface(bold);

		((TextView) findViewById(R.id.tv_voltage_name)).setTypeface(roboto);
		((TextView) findViewById(R.id.tv_health_name)).setTypeface(roboto);
		((TextView) findViewById(R.id.tv_battery_type_name))
		.setTypeface(roboto);
		((TextView) findViewById(R.id.tv_current_power_name))
		.setTypeface(roboto);
		((TextView) findViewById(R.id.tv_max_power_name)).setTypeface(roboto);
		((TextView) findViewById(R.id.tv_charge_count_name)).setTypeface(roboto);
		((TextView) findViewById(R.id.tv_model_name)).setTypeface(roboto);
		((TextView) findViewById(R.id.tv_cores_name)).setTypeface(roboto);
		((TextView) findViewById(R.id.tv_clock_range_name)).setTypeface(roboto);
		((TextView) findViewById(R.id.tv_cpu0_name)).setTypeface(roboto);
		((TextView) findViewById(R.id.tv_cpu1_name)).setTypeface(roboto);
		((TextView) findViewById(R.id.tv_cpu2_name)).setTypeface(roboto);
		((TextView) findViewById(R.id.tv_cpu3_name)).setTypeface(roboto);
		((TextView) findViewById(R.id.tv_cpu4_name)).setTypeface(roboto);
		((TextView) findViewById(R.id.tv_cpu5_name)).setTypeface(roboto);
		((TextView) findViewById(R.id.tv_cpu6_name)).setTypeface(roboto);
		((TextView) findViewById(R.id.tv_cpu7_name)).setTypeface(roboto);

		((TextView) findViewById(R.id.tv_battery_status_name))
		.setTypeface(roboto);
		((TextView) findViewById(R.id.tv_charging_status_name))
		.setTypeface(roboto);
		((TextView) findViewById(R.id.tv_current_clock_name))
		.setTypeface(roboto);

		// Both calls touch fields bound above. loadCpuInfo also starts the CPU intro animations,
		// so the gauges must already be set up.
		applyTheme();
		loadCpuInfo();

		healthText.setSelected(true);
		saveButton.setOnClickListener(clickListener);
		coolButton.setOnClickListener(clickListener);

	}

	private void initProgressWheels() {
		batteryProgress.setPaddings(0, 0, 0, 0);
		tempProgress.setPaddings(0, 0, 0, 0);
	}

	/**
	 * Reloads ThemeColors and repaints the status bar, header, value texts and title icons. It
	 * runs from initViews and again when the settings screen returns with request code 2, so any
	 * colour added elsewhere must also be set here to follow a theme change.
	 */
	public void applyTheme() {

		ThemeColors.load(this);
		// From Lollipop on, the window paints the status bar itself. Older versions instead colour
		// a placeholder view placed under a translucent bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = this.getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(ThemeColors.primaryColor);
		}else{
			applyStatusBarTint(findViewById(R.id.statusBarBackground),
					ThemeColors.primaryColor);
		}

		findViewById(R.id.frameview).setBackgroundColor(ThemeColors.primaryColor);

		saveButton.setTextColor(ThemeColors.foregroundColor);
		coolButton.setTextColor(ThemeColors.foregroundColor);

		voltageText.setTextColor(ThemeColors.foregroundColor);
		healthText.setTextColor(ThemeColors.foregroundColor);
		batteryTypeText.setTextColor(ThemeColors.foregroundColor);
		currentPowerText.setTextColor(ThemeColors.foregroundColor);
		maxPowerText.setTextColor(ThemeColors.foregroundColor);
		chargeCountText.setTextColor(ThemeColors.foregroundColor);
		batteryStatusText.setTextColor(ThemeColors.foregroundColor);
		chargingStatusText.setTextColor(ThemeColors.foregroundColor);

		modelText.setTextColor(ThemeColors.foregroundColor);
		coresText.setTextColor(ThemeColors.foregroundColor);
		clockRangeText.setTextColor(ThemeColors.foregroundColor);
		current0Text.setTextColor(ThemeColors.foregroundColor);
		current1Text.setTextColor(ThemeColors.foregroundColor);
		current2Text.setTextColor(ThemeColors.foregroundColor);
		current3Text.setTextColor(ThemeColors.foregroundColor);
		current4Text.setTextColor(ThemeColors.foregroundColor);
		current5Text.setTextColor(ThemeColors.foregroundColor);
		current6Text.setTextColor(ThemeColors.foregroundColor);
		current7Text.setTextColor(ThemeColors.foregroundColor);

		iconBackground = R.drawable.icon_gray_bg;
		batteryTitleIcon.setColorFilter(ThemeColors.foregroundColor);
		batteryTitleIcon.setBackgroundResource(iconBackground);
		cpuTitleIcon.setColorFilter(ThemeColors.foregroundColor);
		cpuTitleIcon.setBackgroundResource(iconBackground);

	}

	/**
	 * On KitKat up to (not including) Lollipop, makes the status bar translucent so the layout
	 * draws under it. It then sizes the placeholder view to the status bar height and fills it
	 * with the colour. Below KitKat nothing changes.
	 */
	public void applyStatusBarTint(View statusBar, int color) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			int statusBarHeight = statusBarHeight();
			statusBar.getLayoutParams().height = statusBarHeight;
			statusBar.setBackgroundColor(color);
		}
	}

	/**
	 * Reads the model, core count, clock range, temperature and usage from CpuTempReader. It sets
	 * the gauge colours, then starts both CPU intro animations unless one is already running. It
	 * also creates the RefreshTask that the temperature intro will start later.
	 */
	public void loadCpuInfo() {

		refreshTask = new RefreshTask();
		CpuTempReader.init();
		// If the first space-separated word is "N/A", only that word is shown. Otherwise the first
		// two words are joined back together.
		String[] t = CpuTempReader.getCpuModel().toString().split(" ");
		if (t[0].equals("N/A")) {
			modelText.setText(t[0]);
		} else {
			modelText.setText(t[0] + " " + t[1]);
		}
		cores = CpuTempReader.getCoreCount();
		// "%2d" pads to two characters, so 4 cores shows as " 4".
		coresText.setText(String.format("%2d", cores));
		clockRangeText.setText(CpuTempReader.getClockRange());

		cpuTemp = (float) CpuTempReader.readCpuTemperature();
		cpuPercent = CpuTempReader.readCpuUsage();

		// Readings below 10 are replaced by the battery temperature. When called from onCreate,
		// the receiver is not registered yet, so batteryTempTrue still holds its default 0 at that
		// point.
		if (cpuTemp < 10) {
			cpuTemp = batteryTempTrue;
		}

		if (useCelsius) {
			// The temperature is in tenths of a degree, and 1000 tenths (100 °C) maps to a full
			// 360. For example, 450 (45.0 °C) gives 450 × 360 / 1000 = 162 degrees.
			cpuTempPerAngle = (cpuTemp * 360) / 1000;

		} else {
			// Converts tenths of °C to tenths of °F (320 + 1.8 × t) and scales so that 2120 tenths
			// (212 °F) is a full turn. For example, 450 gives (320 + 810) × 360 / 2120 ≈ 191.9
			// degrees.
			cpuTempPerAngle = ((320.0 + 1.8 * cpuTemp) * 360.0) / 2120.0;
		}

		cpuPerAngle = (cpuPercent * 360) / 100;

		// The float division keeps fractions, so 600 (60.0 °C) or more turns the CPU temperature
		// gauge and label orange; below that they are blue.
		if (cpuTemp / 10 >= 60) {
			cpuTempProgress.setBarColor(getResources().getColor(
					R.color.color_deep_orange));
			cpuTempProgress.setRimColor(getResources().getColor(
					R.color.color_deep_orange_dim));
			cpuTempText.setTextColor(getResources().getColor(
					R.color.color_deep_orange));
		}else {
			cpuTempProgress.setBarColor(getResources().getColor(
					R.color.color_blue_1));
			cpuTempProgress.setRimColor(getResources().getColor(
					R.color.color_blue_1_dim));
			cpuTempText.setTextColor(getResources().getColor(
					R.color.color_blue_1));
		}

		// CPU usage is a percentage. 80 or more paints the usage gauge and label orange.
		if(cpuPercent >= 80 ){
			cpuProgressWheel.setBarColor(getResources().getColor(
					R.color.color_deep_orange));
			cpuProgressWheel.setRimColor(getResources().getColor(
					R.color.color_deep_orange_dim));
			cpuText.setTextColor(getResources().getColor(
					R.color.color_deep_orange));
		} else {
			cpuProgressWheel.setBarColor(getResources().getColor(
					R.color.color_tv_battery_normal));
			cpuProgressWheel.setRimColor(getResources().getColor(
					R.color.color_tv_battery_normal_dim));
			cpuText.setTextColor(getResources().getColor(
					R.color.color_tv_battery_normal));
		}

		// Both CPU intros start from zero together, and only when neither is running, so two tasks
		// never step the same position field.
		if (!isUpdatingCpuTemp && !isUpdatingCpuPer) {
			cpuTempPer = 0;
			cpuTempProgress.resetProgress();
			new CpuTempAnimTask().executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR,
					new Void[0]);

			cpuPer = 0;
			cpuProgressWheel.resetProgress();
			new CpuPercentTask().executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR,
					new Void[0]);
		}
	}

	/**
	 * Handles the back icon, the two action buttons and the clock-row toggle, choosing the action
	 * by view id.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent;
			switch (v.getId()) {
			case R.id.icon_back: {
				onBackPressed();
				break;
			}
			case R.id.btn_save_battery:{

				// When an interstitial is loaded, the click starts no activity itself, and the
				// interstitial listener's onAdLeftApplication() override opens BatterySaverActivity.
				// Clearing the flag makes the next click navigate directly.
				if (mAdReady) {
					mAdReady = false;

					// mAdReady can only be true after initAds ran, so interstitialAd is set here.
					// The flag is cleared before the check, so this branch runs once per loaded
					// ad.
					if(PurchaseManager.shouldShowInapp(getApplicationContext())){
						interstitialAd.show();
					}
				} else {
					intent = new Intent(getApplicationContext(),
							BatterySaverActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in_left,
							R.anim.fade_out);
				}

				break;
			}

			case R.id.btn_cool_down: {
					intent = new Intent(getApplicationContext(), CoolDownCPUActivity.class);
					// Starts the cool-down screen with its KILL extra set to false.
					intent.putExtra("KILL", false);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in_left, R.anim.fade_out);
				break;
			}
			case R.id.ll_current_clock_btn: {
				if (!isClickCurrentClock) {
					clockButtonIcon
					.setImageResource(R.drawable.viewe_up_icon);
					// Rows are revealed cumulatively by core count, so 6 cores shows rows 2, 4 and
					// 6. A count other than 2, 4, 6 or 8 reveals no row, though the icon and flag
					// still flip.
					switch (cores) {
					case 2:
						cpuClockRow2.setVisibility(View.VISIBLE);
						break;
					case 4:
						cpuClockRow2.setVisibility(View.VISIBLE);
						cpuClockRow4.setVisibility(View.VISIBLE);
						break;
					case 6:
						cpuClockRow2.setVisibility(View.VISIBLE);
						cpuClockRow4.setVisibility(View.VISIBLE);
						cpuClockRow6.setVisibility(View.VISIBLE);
						break;
					case 8:
						cpuClockRow2.setVisibility(View.VISIBLE);
						cpuClockRow4.setVisibility(View.VISIBLE);
						cpuClockRow6.setVisibility(View.VISIBLE);
						cpuClockRow8.setVisibility(View.VISIBLE);
						break;
					default:
						break;
					}
					isClickCurrentClock = true;

					// Posting defers the scroll until after the next layout pass, so it reaches
					// the bottom of the newly visible rows rather than the old bottom.
					scrollView.post(new Runnable() {
						public void run() {
							scrollView
							.fullScroll(ScrollView.FOCUS_DOWN);
						}
					});
				} else {
					// Collapsing hides all four rows whatever the core count, so it also undoes
					// any partial reveal.
					clockButtonIcon.setImageResource(R.drawable.view_down_icon);
					cpuClockRow2.setVisibility(View.GONE);
					cpuClockRow4.setVisibility(View.GONE);
					cpuClockRow6.setVisibility(View.GONE);
					cpuClockRow8.setVisibility(View.GONE);

					isClickCurrentClock = false;
				}
				break;
			}

			default:
				break;
			}

		}
	};

	/**
	 * Runs only when PurchaseManager.shouldShowInapp allows it in onCreate. It loads a banner,
	 * which makes its frame visible once loaded, and an interstitial, whose load result arms the
	 * save button.
	 */
	public void initAds() {

		adView.setAdListener(new AdListenerAdapter(getApplicationContext()) {

			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				adFrame.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAdFailedToLoad(int i) {
				super.onAdFailedToLoad(i);
			}
		});

		// The banner request registers the test device id from resources; the interstitial request
		// below does not.
		final AdRequest request = new AdRequest.Builder().addTestDevice(
				getString(R.string.test_id)).build();

		adView.loadAd(request);

		/**************** Interstitial ads ****************/

		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(getResources().getString(
				R.string.ad_interstitial_unit_id));

		// The listener's onAdLoaded() override is the only place mAdReady becomes true.
		interstitialAd.setAdListener(new AdListenerAdapter(this) {

			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				mAdReady = true;
			}

			@Override
			public void onAdFailedToLoad(int i) {
				super.onAdFailedToLoad(i);
			}

			@Override
			public void onAdLeftApplication() {
				Intent intent = new Intent(getApplicationContext(),
						BatterySaverActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_left, R.anim.fade_out);
			}
		});
		final AdRequest request2 = new AdRequest.Builder().build();
		interstitialAd.loadAd(request2);

	}

	// Battery broadcast receiver
	{
		// Built in an instance initializer, so the receiver exists as soon as the activity is
		// constructed, before onStart registers it.
		batteryReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Reads every extra and refreshes all battery rows and both battery gauges. A
				// first delivery starts the intro animations. Later ones set the gauges directly,
				// but only if no intro is running.
				if (context != null) {
					if (getApplicationContext() != null) {
						// A missing extra reads as 0, and a missing status reads as -1 so it never
						// counts as full.
						level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
						plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
						batteryTempTrue = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
						voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
						technology = intent.getExtras().getString(BatteryManager.EXTRA_TECHNOLOGY);
						boolean batteryFull = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1) == BatteryManager.BATTERY_STATUS_FULL;
						// Values above 100 are taken as millivolts and shown in volts to one
						// decimal, so 4123 shows "4.1". Smaller values are shown as given.
						if (voltage > 100) {
							voltageText
							.setText(String.format(
									"%.1f",
									(float) voltage / 1000)


									+ getString(R.string.voltage_unit));
						} else {
							voltageText
							.setText(String.format("%2d", voltage)
									+ getString(R.string.voltage_unit));
						}

						batteryTypeText.setText(technology);
						// EXTRA_HEALTH indexes the battery_health string array directly, with 1
						// used when the extra is absent.
						healthText.setText(getResources().getStringArray(R.array.battery_health)[intent.getIntExtra(BatteryManager.EXTRA_HEALTH, 1)]);

						// Integer maths, so a level of 57 gives 57 × 360 / 100 = 205 degrees.
						batteryPerAngle = level * 360 / 100;

						if (useCelsius) {
							// The product is computed in int and divided before widening, so 315
							// gives 113400 / 1000 = 113.0 and the fraction is dropped.
							tempPerAngle = (batteryTempTrue * 360) / 1000;
						} else {
							tempPerAngle = ((320.0 + 1.8 * batteryTempTrue) * 360.0) / 2120.0;
						}

						// Both battery intros start together and only on the first broadcast.
						// Later broadcasts skip the gauges while either intro is still running.
						if (first && !isUpdatingBattery && !isUpdatingTemp) {

							first = false;

							batteryPer = 0;
							batteryProgress.resetProgress();
							new BatteryPercentTask().executeOnExecutor(
									AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]
							);

							tempPer = 0;
							tempProgress.resetProgress();
							new TempAnimTask().executeOnExecutor(
									AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]
							);

						} else if (!isUpdatingBattery && !isUpdatingTemp) {
							batteryPer = batteryPerAngle;
							// Converts the angle back to a percentage, so 205 gives round(56.94) =
							// 57 and shows " 57%".
							batteryText.setText(String.format("%3d", Math.round((float) batteryPer / 360 * 100)) + "%");
							batteryProgress.setProgress(batteryPer);

							tempPer = (int) tempPerAngle;
							if (useCelsius) {
								double t = (double) batteryTempTrue / 10;
								String t2 = String.format("%.1f", t) + "\u00b0C";
								tempText.setText(t2);
							} else {
								double t = 32.0 + 1.8 * batteryTempTrue / 10;
								String t2 = String.format("%.1f", t) + "\u00b0F";
								tempText.setText(t2);
							}
							tempProgress.setProgress(tempPer);
						}

						// Integer division truncates, so 505 (50.5 °C) stays blue and 510 (51.0
						// °C) turns orange.
						if ((batteryTempTrue / 10) > 50) {
							tempProgress.setBarColor(getResources().getColor(R.color.color_deep_orange));
							tempProgress.setRimColor(getResources().getColor(R.color.color_deep_orange_dim));
							tempText.setTextColor(getResources().getColor(R.color.color_deep_orange));
						} else {
							tempProgress.setBarColor(getResources().getColor(R.color.color_blue_1));
							tempProgress.setRimColor(getResources().getColor(R.color.color_blue_1_dim));
							tempText.setTextColor(getResources().getColor(R.color.color_blue_1));
						}

						// Levels from 0 to 29 paint the battery gauge and text orange.
						if(level < 30) {
							batteryProgress.setBarColor(getResources().getColor(R.color.color_deep_orange));
							batteryProgress.setRimColor(getResources().getColor(R.color.color_deep_orange_dim));
							batteryText.setTextColor(getResources().getColor(R.color.color_deep_orange));
						} else {
							batteryProgress.setBarColor(getResources().getColor(R.color.color_tv_battery_normal));
							batteryProgress.setRimColor(getResources().getColor(R.color.color_tv_battery_normal_dim));
							batteryText.setTextColor(getResources().getColor(R.color.color_tv_battery_normal));
						}

						// 0 is unplugged, 1 is AC and 2 is USB, matching the BatteryManager plug
						// constants. Any other value leaves both status rows as they were.
						switch (plugged) {
						case 0:
							chargingStatusText
							.setText(R.string.charging_status_uncharge);
							batteryStatusText
							.setText(R.string.batrery_status_discharging);
							break;
						case 1:
							chargingStatusText
							.setText(R.string.charging_status_ac_charge);
							batteryStatusText
							.setText(R.string.battery_status_charging);
							break;
						case 2:
							chargingStatusText
							.setText(R.string.charging_status_usb_charge);
							batteryStatusText
							.setText(R.string.battery_status_charging);
							break;
						}

						// A full status overrides whatever the plug switch wrote.
						if (batteryFull) {
							chargingStatusText
							.setText(R.string.charging_status_uncharge);
							batteryStatusText.setText(R.string.battery_full);
						}

						// Estimated charge is capacity × level / 100, truncated, so a capacity of
						// 3000 at 57% shows " 1710".
						currentPowerText

						.setText(String
								.format("%5d",
										(int) (batteryCapacity / 100.0 * level))
												+ getString(R.string.battery_capacity_unit));

						maxPowerText.setText(

								String.format("%5d", batteryCapacity)
										+ getString(R.string.battery_capacity_unit));

						chargeCountText.setText(CpuTempReader
								.readFile("/efs/FactoryApp/batt_cable_count"));

						// The charge-count row is hidden when the file read returns empty text. It
						// is never shown again once hidden.
						if(chargeCountText.getText().toString().length() == 0 ){
							chargeCountFrame.setVisibility(View.GONE);
						}
					}
				}
			}

		};
	}

	/**
	 * Looks up the platform's status_bar_height dimension by name and returns its pixel size, or 0
	 * when the lookup finds no resource.
	 */
	public int statusBarHeight() {
		int result = 0;
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	/**
	 * Animates the battery temperature gauge from its current position. It overshoots the target
	 * by up to 20 degrees in 5 ms steps, then settles back in slower 20 ms steps, updating the
	 * label through onProgressUpdate.
	 */
	public class TempAnimTask extends AsyncTask<Void, Void, Void> {

		protected Void doInBackground(Void... params) {
			try {
				isUpdatingTemp = true;
				// The overshoot is capped so it never passes 360. A target of 350 gives 10 degrees
				// of headroom, so the gauge climbs to 360 and then falls back to 350.
				int tmp = (int) (360 - tempPerAngle);
				int max = 20;
				if (tmp <= 20) {
					max = tmp;
				}
				while ((tempPer) < (int) tempPerAngle + max) {
					tempProgress.incrementProgress();
					tempPer++;
					publishProgress(new Void[0]);
					if (useCelsius) {
						// The label is derived from the current angle, not the reading. In
						// Celsius, 113 degrees shows 113 × 100 / 360 = 31.4 °C, which is why the
						// text sweeps along with the gauge.
						setTempLabel(String.format("%.1f",
								(double) tempPer * 100 / 360) + "\u00b0C");
					} else {
						setTempLabel(String.format("%.1f",
								(double) tempPer * 212 / 360) + "\u00b0F");
					}
					try {
						Thread.sleep(5);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				while ((tempPer) > (int) tempPerAngle) {
					tempProgress.decrementProgress();
					tempPer--;
					publishProgress(new Void[0]);
					if (useCelsius) {
						setTempLabel(String.format("%.1f",
								(double) tempPer * 100 / 360) + "\u00b0C");
					} else {
						setTempLabel(String.format("%.1f",
								(double) tempPer * 212 / 360) + "\u00b0F");
					}
					try {
						Thread.sleep(20);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// Reached only if both loops finish, which clears the flag so later broadcasts may
				// set the gauge directly.
				isUpdatingTemp = false;
			} catch (Exception e) {
			}
			return null;
		}

		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}

		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Runs on the UI thread and shows whatever label the worker thread stored last.
		 */
		protected void onProgressUpdate(Void... values) {
			tempText.setText(tempLabel);
		}

		String tempLabel;

		public void setTempLabel(String s) {
			tempLabel = s;
		}
	}

	/**
	 * Same climb-overshoot-settle animation as TempAnimTask, applied to the battery level gauge
	 * and its percentage label.
	 */
	public class BatteryPercentTask extends AsyncTask<Void, Void, Void> {

		protected Void doInBackground(Void... params) {
			isUpdatingBattery = true;

			int max = 20;
			// With the integer target 205, max stays 20, so the gauge climbs to 225 and then
			// settles back to 205.
			int tmp = 360 - batteryPerAngle;
			if (tmp <= 20) {
				max = tmp;
			}
			while (batteryPer < batteryPerAngle + max) {
				batteryProgress.incrementProgress();
				batteryPer++;
				publishProgress(new Void[0]);
				setBatteryLabel(String.format("%3d",
						Math.round((float) batteryPer / 360 * 100)) + "%");
				try {
					Thread.sleep(5);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			while (batteryPer > batteryPerAngle) {
				batteryProgress.decrementProgress();
				batteryPer--;
				publishProgress(new Void[0]);
				setBatteryLabel(String.format("%3d",
						Math.round((float) batteryPer / 360 * 100)) + "%");
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			isUpdatingBattery = false;
			return null;
		}

		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}

		protected void onPreExecute() {
			super.onPreExecute();
		}

		protected void onProgressUpdate(Void... values) {
			batteryText.setText(batteryLabel);
		}

		String batteryLabel;

		public void setBatteryLabel(String s) {
			batteryLabel = s;
		}
	}

	/**
	 * Same animation as TempAnimTask for the CPU temperature gauge. Its completion is what starts
	 * the periodic RefreshTask.
	 */
	public class CpuTempAnimTask extends AsyncTask<Void, Void, Void> {

		protected Void doInBackground(Void... params) {
			try {
				isUpdatingCpuTemp = true;
				int tmp = (int) (360 - cpuTempPerAngle);
				int max = 20;
				if (tmp <= 20) {
					max = tmp;
				}
				while ((cpuTempPer) < (int) cpuTempPerAngle + max) {
					cpuTempProgress.incrementProgress();
					cpuTempPer++;
					publishProgress(new Void[0]);
					if (useCelsius) {
						setCpuTempLabel(String.format("%.1f",
								(double) cpuTempPer * 100 / 360) + "\u00b0C");
					} else {
						setCpuTempLabel(String.format("%.1f",
								(double) cpuTempPer * 212 / 360) + "\u00b0F");
					}
					try {
						Thread.sleep(5);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				while ((cpuTempPer) > (int) cpuTempPerAngle) {
					cpuTempProgress.decrementProgress();
					cpuTempPer--;
					publishProgress(new Void[0]);
					if (useCelsius) {
						setCpuTempLabel(String.format("%.1f",
								(double) cpuTempPer * 100 / 360) + "\u00b0C");
					} else {
						setCpuTempLabel(String.format("%.1f",
								(double) cpuTempPer * 212 / 360) + "\u00b0F");
					}
					try {
						Thread.sleep(20);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				isUpdatingCpuTemp = false;
			} catch (Exception e) {
			}
			return null;
		}

		/**
		 * The refresh loop starts only after this intro finishes, so it never fights the intro
		 * over cpuTempPer.
		 */
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// Start the periodic CPU refresh once the intro animation is done
			if (getApplicationContext() != null) {
				refreshTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
						new Void[0]);
			}

		}

		protected void onPreExecute() {
			super.onPreExecute();
		}

		protected void onProgressUpdate(Void... values) {
			cpuTempText.setText(cpuTempLabel);
		}

		String cpuTempLabel;

		public void setCpuTempLabel(String s) {
			cpuTempLabel = s;
		}
	}

	/**
	 * Animates the CPU usage gauge the same way, but compares the int position with the double
	 * target directly. A target of 90.0 climbs to 110 and then returns to 90.
	 */
	public class CpuPercentTask extends AsyncTask<Void, Void, Void> {

		protected Void doInBackground(Void... params) {
			try {
				isUpdatingCpuPer = true;
				int tmp = (int) (360 - cpuPerAngle);
				int max = 20;
				if (tmp <= 20) {
					max = tmp;
				}
				while (cpuPer < cpuPerAngle + max) {
					cpuProgressWheel.incrementProgress();
					cpuPer++;
					publishProgress(new Void[0]);
					// The percentage label has no padding, unlike the battery label, so 90 degrees
					// shows "25%".
					setCpuPerLabel(Math.round((float) cpuPer / 360 * 100) + "%");
					try {
						Thread.sleep(5);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				while (cpuPer > cpuPerAngle) {
					cpuProgressWheel.decrementProgress();
					cpuPer--;
					publishProgress(new Void[0]);
					setCpuPerLabel(Math.round((float) cpuPer / 360 * 100) + "%");

					try {
						Thread.sleep(20);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				isUpdatingCpuPer = false;
			} catch (Exception e) {
			}
			return null;
		}

		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}

		protected void onPreExecute() {
			super.onPreExecute();
		}

		protected void onProgressUpdate(Void... values) {
			cpuText.setText(cpuLabel);
		}

		String cpuLabel;

		public void setCpuPerLabel(String s) {
			cpuLabel = s;
		}
	}

	/**
	 * Once a second, re-reads CPU usage and temperature on a pool thread and sets both CPU gauges
	 * straight to the new angles without animation. It then publishes so the UI thread updates the
	 * labels, per-core clocks and colours.
	 */
	public class RefreshTask extends AsyncTask<Void, Void, Void> {

		protected Void doInBackground(Void... params) {
			try {
				while (!isCancelled()) {
					try {
						// cancel(true) interrupts this sleep. The exception is caught, that pass
						// finishes its reads, and the loop then exits at the isCancelled check.
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					cpuPercent = CpuTempReader.readCpuUsage();
					cpuPerAngle = (cpuPercent * 360) / 100;
					// Position fields are overwritten directly because intro animation no longer
					// applies once this loop is running.
					cpuPer = (int) cpuPerAngle;
					cpuTemp = (float) CpuTempReader.readCpuTemperature();

					if (cpuTemp < 10) {
						cpuTemp = batteryTempTrue;
					}
					if (useCelsius) {
						cpuTempPerAngle = (cpuTemp * 360) / 1000;

					} else {
						cpuTempPerAngle = ((320.0 + 1.8 * cpuTemp) * 360.0) / 2120.0;
					}
					cpuTempPer = (int) cpuTempPerAngle;

					// Labels are formatted on the worker thread and stored in the task, then
					// applied in onProgressUpdate. For example, 452 tenths and 37.5% give "45.2°C"
					// and "37.5%".
					double percent = cpuPercent;
					if (useCelsius) {
						setTexts(
								String.format("%.1f", (double) cpuTemp / 10)
								+ "\u00b0C",

								String.format("%.1f", percent) + "%");
					} else {
						setTexts(
								String.format("%.1f",
										32.0 + 1.8 * (double) cpuTemp / 10)
										+ "\u00b0F",
										String.format("%.1f", percent) + "%");
					}

					publishProgress(new Void[0]);
					cpuTempProgress.setProgress(cpuTempPer);
					cpuProgressWheel.setProgress(cpuPer);
				}
			} catch (Exception e) {
			}
			return null;
		}

		String cpuTempLabel;
		String cpuPercentLabel;

		public void setTexts(String cpuTempLabel, String cpuPercentLabel) {
			this.cpuTempLabel = cpuTempLabel;
			this.cpuPercentLabel = cpuPercentLabel;
		}

		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// AsyncTask calls onPostExecute only when the task was not cancelled, so a cancelled
			// task leaves the field set.
			refreshTask = null;
		}

		protected void onCancelled() {
			super.onCancelled();
			// refreshTask is the running task itself here, so this repeats the cancel already
			// requested.
			refreshTask.cancel(true);
		}

		protected void onPreExecute() {
			super.onPreExecute();
		}

		protected void onProgressUpdate(Void... values) {

			cpuTempText.setText(cpuTempLabel);
			cpuText.setText(cpuPercentLabel);

			// All eight per-core clock rows are refreshed on every tick whatever the core count.
			// Rows beyond it stay hidden by the toggle.
			current0Text.setText(CpuTempReader.getCpu0Clock());
			current1Text.setText(CpuTempReader.getCpu1Clock());
			current2Text.setText(CpuTempReader.getCpu2Clock());
			current3Text.setText(CpuTempReader.getCpu3Clock());
			current4Text.setText(CpuTempReader.getCpu4Clock());
			current5Text.setText(CpuTempReader.getCpu5Clock());
			current6Text.setText(CpuTempReader.getCpu6Clock());
			current7Text.setText(CpuTempReader.getCpu7Clock());

			if (cpuTemp / 10 >= 60) {
				cpuTempProgress.setBarColor(getResources().getColor(
						R.color.color_deep_orange));
				cpuTempProgress.setRimColor(getResources().getColor(
						R.color.color_deep_orange_dim));
				cpuTempText.setTextColor(getResources().getColor(
						R.color.color_deep_orange));

			}else {
				cpuTempProgress.setBarColor(getResources().getColor(
						R.color.color_blue_1));
				cpuTempProgress.setRimColor(getResources().getColor(
						R.color.color_blue_1_dim));
				cpuTempText.setTextColor(getResources().getColor(
						R.color.color_blue_1));
			}

			if(cpuPercent >= 80 ){
				cpuProgressWheel.setBarColor(getResources().getColor(
						R.color.color_deep_orange));
				cpuProgressWheel.setRimColor(getResources().getColor(
						R.color.color_deep_orange_dim));
				cpuText.setTextColor(getResources().getColor(
						R.color.color_deep_orange));
			} else {
				cpuProgressWheel.setBarColor(getResources().getColor(
						R.color.color_tv_battery_normal));
				cpuProgressWheel.setRimColor(getResources().getColor(
						R.color.color_tv_battery_normal_dim));
				cpuText.setTextColor(getResources().getColor(
						R.color.color_tv_battery_normal));
			}
		}
	}

	/**
	 * Stops the refresh loop when the screen finishes, not only when it is destroyed.
	 */
	@Override
	public void finish() {
		super.finish();
		refreshTask.cancel(true);

	}

	/**
	 * Request code 2 brings a possible theme or unit change. The theme is reapplied, TEMP_UNIT is
	 * re-read ("1" means Celsius, and non-numeric text throws NumberFormatException), and both
	 * temperature labels are rewritten in the new unit. The gauge angles are recomputed only on
	 * the next battery broadcast and RefreshTask tick.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 2) {
			applyTheme();

			int temp_int = Integer.parseInt(prefs.getValue("TEMP_UNIT"));
			if (temp_int == 1) {
				useCelsius = true;
			} else
				useCelsius = false;

			if (useCelsius) {
				double t = (double) batteryTempTrue / 10;
				String t2 = String.format("%.1f", t) + "\u00b0C";
				tempText.setText(t2);
			} else {
				double t = 32.0 + 1.8 * batteryTempTrue / 10;
				String t2 = String.format("%.1f", t) + "\u00b0F";
				tempText.setText(t2);
			}

			if (useCelsius) {
				double t = (double) cpuTemp / 10;
				String t2 = String.format("%.1f", t) + "\u00b0C";
				cpuTempText.setText(t2);
			} else {
				double t = 32.0 + 1.8 * cpuTemp / 10;
				String t2 = String.format("%.1f", t) + "\u00b0F";
				cpuTempText.setText(t2);
			}

		}
	}

	@Override
	public void onBackPressed() {
		// Back is ignored while the CPU temperature intro is still stepping. Once it is done,
		// RESULT_OK is returned to the caller.
		if (!isUpdatingCpuTemp) {
			setResult(RESULT_OK, new Intent());
			super.onBackPressed();
			overridePendingTransition(R.anim.slide_out_left, R.anim.fade_out);
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_battery_info);
		// The settings store opened here stays open for the activity's lifetime and is closed in
		// onDestroy.
		prefs = new SettingsStore(getApplicationContext());
		// Must run before initViews, because loadCpuInfo uses useCelsius to choose the CPU
		// temperature scale.
		int temp_int = Integer.parseInt(prefs.getValue("TEMP_UNIT"));
		if (temp_int == 1) {
			useCelsius = true;
		} else
			useCelsius = false;

		initViews();

		// Ads are set up only when PurchaseManager.shouldShowInapp allows it. Otherwise
		// interstitialAd stays null and mAdReady stays false.
		if(PurchaseManager.shouldShowInapp(getApplicationContext()))
			initAds();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// finish() cancels it too; this also covers a screen only recreated, as on rotation.
		if (refreshTask != null) {
			refreshTask.cancel(true);
		}

		if (prefs != null) {
			prefs.close();
			prefs = null;
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current
		// battery state at once. That first delivery starts the battery intro animations.
		registerReceiver(batteryReceiver, new IntentFilter(
				Intent.ACTION_BATTERY_CHANGED));
	}

	@Override
	public void onStop() {
		super.onStop();
		// Pairs with the registration in onStart, so the receiver is active only while the screen
		// is visible.
		unregisterReceiver(batteryReceiver);

	}

}
