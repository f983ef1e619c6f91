/*
 * Runs a one-shot "boost" screen. onCreate reads the launch flags, loads the skip list and
 * settings, builds the views and starts ProcessScanTask on the thread pool. The task walks running
 * packages and asks the system to kill background processes of each one not on the skip list. It
 * then switches off selected radios and settings according to SettingsStore values, while a shared
 * step counter drives both the wheel and a status line. When it finishes, onPostExecute swaps the
 * spinner and texts for a done state and may show an interstitial; until then the scanning flag
 * blocks the back button, and onDestroy can end the whole process.
 */
package apps.charge.battery.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import apps.charge.battery.R;
import apps.charge.battery.AdListenerAdapter;
import apps.charge.battery.data.SettingsStore;
import apps.charge.battery.util.ProgressWheel;
import apps.charge.battery.util.PurchaseManager;
import apps.charge.battery.util.SystemToggles;
import apps.charge.battery.util.ThemeColors;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Screen shared by two modes chosen by the OPTIMIZE extra: optimize mode shows the RAM animation
 * and optimized texts, otherwise the charge and star animations and the boosted text. The scan
 * work is the same in both modes.
 */
public class FastChargeActivity extends Activity {

	private ProgressWheel progressWheel;

	private ImageView doneImage, chargeImage, starImage, optimizeImage;
	private LinearLayout doneButtonLayout;
	private FrameLayout boostButtonLayout, boostContainer;
	private TextView contentText, infoText;
	
	private com.facebook.ads.InterstitialAd facebookAd;
	private InterstitialAd interstitialAd;
	
	private boolean killAfterExit = true, adShown = false;
	
	private SystemToggles systemToggles;
	
	/**
	 * True from the start of doInBackground until onPostExecute; while it is true, onBackPressed
	 * does nothing, so the user cannot leave mid-scan.
	 */
	private boolean scanning = false;
	
	/**
	 * Step counter shared by the scan, where 360 steps map to 100 percent: after 90 steps the
	 * status reads 90*100/360 = "25%". It is reset in onCreate and pushed to 361 by the final
	 * loop.
	 */
	private int progressCount = 0;
	private SettingsStore settingsStore;
	private boolean optimizeMode = false;
	
	/**
	 * Package names the scan does not kill, loaded from SettingsStore in onCreate and cleared in
	 * onDestroy. Matching is exact against the package part of a process name.
	 */
	public ArrayList<String> skipList = new ArrayList<String>();

	// Get the height of the status bar for the tint
	public int getStatusBarHeight() {
		// Looks up the platform dimension by name and returns 0 when the resource id is not found,
		// which leaves the tint view with zero height.
		int result = 0;
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0)
			result = getResources().getDimensionPixelSize(resourceId);
		return result;
	}

	/**
	 * Acts only on KitKat and later: the status bar is made translucent so content draws under it,
	 * and the given placeholder view is sized to the bar height and painted, so the bar looks
	 * tinted. Below KitKat it does nothing.
	 */
	@SuppressWarnings("deprecation")
	public void applyStatusBarTint(View statusHolderView, int currentColor) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window window = getWindow();
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			
			statusHolderView.getLayoutParams().height = getStatusBarHeight();
			statusHolderView.setBackgroundColor(currentColor);
		}
	}
	
	/**
	 * Must run after setContentView and before applyTheme, because it fills boostContainer and
	 * progressWheel, which applyTheme and onCreate use next. Each background is set first so that
	 * getBackground returns the animation that start then plays.
	 */
	public void initViews(){
		Typeface roboto = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
		Typeface robotoCondensedBold = Typeface.createFromAsset(getAssets(),"fonts/RobotoCondensed-Bold.ttf");

		boostContainer = (FrameLayout) findViewById(R.id.view_boost);
		progressWheel = (ProgressWheel) findViewById(R.id.progress_fast_charge_boosting);
		progressWheel.resetProgress();
		progressWheel.setPaddings(0, 0, 0, 0);
		
		doneImage = (ImageView) findViewById(R.id.img_fast_charge_done);
		chargeImage = (ImageView) findViewById(R.id.img_fast_charge);
		optimizeImage = (ImageView) findViewById(R.id.img_optimize);
		
		starImage = (ImageView) findViewById(R.id.img_star);
		doneButtonLayout = (LinearLayout) findViewById(R.id.ll_btn_done);
		boostButtonLayout = (FrameLayout) findViewById(R.id.button_fast_charge_boosting);
		infoText = (TextView) findViewById(R.id.tv_fast_charge_info);
		contentText = (TextView) findViewById(R.id.tv_fast_charge_content_info);

		infoText.setTypeface(roboto);
		contentText.setTypeface(roboto);
		((TextView) findViewById(R.id.tv_done)).setTypeface(robotoCondensedBold);
		
		doneButtonLayout.setOnClickListener(doneClickListener);
		
		if(optimizeMode){
			infoText.setText(R.string.btn_optimize);
			chargeImage.setVisibility(View.GONE);
			starImage.setVisibility(View.GONE);
			optimizeImage.setBackgroundResource(R.drawable.animation_boost_ram);
			((AnimationDrawable)optimizeImage.getBackground()).start();
		}
		else{
			optimizeImage.setVisibility(View.GONE);
			chargeImage.setBackgroundResource(R.drawable.animation_fast_charge);
			((AnimationDrawable)chargeImage.getBackground()).start();
			starImage.setBackgroundResource(R.drawable.animation_star);
			((AnimationDrawable)starImage.getBackground()).start();
		}
	}
	
	/**
	 * Lollipop and later color the status bar directly; older versions fall back to the
	 * placeholder tint, which itself does nothing below KitKat. Needs initViews first, since
	 * boostContainer is null until then.
	 */
	public void applyTheme(){
		ThemeColors.load(this);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(ThemeColors.primaryColor);
		}
		else {
			applyStatusBarTint(findViewById(R.id.statusBarBackground), ThemeColors.primaryColor);	
		}
		
		boostContainer.setBackgroundColor(ThemeColors.primaryColor);
	}
	 
	/**
	 * Builds and requests an AdMob interstitial; the listener overrides only defer to
	 * AdListenerAdapter. Called only from onCreate when PurchaseManager approves ads, so
	 * interstitialAd stays null otherwise.
	 */
	public void loadAdMobInterstitial() {
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(getResources().getString(R.string.ad_interstitial_unit_id));
		interstitialAd.setAdListener(new AdListenerAdapter(this) {
			
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
			}
			
			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
			}
			
		});

		// Requests from the device id in R.string.test_id are marked as test requests.
		AdRequest adRequest = new AdRequest.Builder().addTestDevice(getString(R.string.test_id)).build();

		interstitialAd.loadAd(adRequest);
	}
	
	/**
	 * Loads a second interstitial from the Facebook network; onPostExecute shows it only when the
	 * AdMob one is absent or not loaded.
	 */
	public void loadFacebookInterstitial(){
		facebookAd = new com.facebook.ads.InterstitialAd(getApplication(), getString(R.string.facebook_ads_interstitial));
		facebookAd.loadAd();
	}
	
	public void finish(){
		super.finish();
	}

	/**
	 * Routes the done button through onBackPressed, so it gets the same scanning check, result and
	 * exit transition as the system back key.
	 */
	View.OnClickListener doneClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ll_btn_done:
				onBackPressed();
				break;
			}
		}
	};
	
	/**
	 * Sets RESULT_OK with RESULT_MODE 0 for the caller and marks ThemeColors.issueFixed before
	 * closing. An IllegalStateException from the default back handling is swallowed, so the
	 * transition override still runs.
	 */
	public void onBackPressed() {
		if(!scanning){
			Intent data = new Intent();
			data.putExtra("RESULT_MODE", 0);
			setResult(android.app.Activity.RESULT_OK, data);
			
			ThemeColors.issueFixed = true;
			try {
				super.onBackPressed();
			} catch (IllegalStateException e) {}
			
			overridePendingTransition(R.anim.slide_out_left, R.anim.fade_out);
		}
	}
	
	/**
	 * Order matters: extras first, then the skip list and settings the task reads, then views and
	 * theme, then the wheel, and the task last, so every field it touches is already set.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fast_charge);
		
		Bundle extras = getIntent().getExtras();
		if(extras != null) {
			// getBoolean returns false for a missing key, so an intent with extras but no KILL
			// entry turns the process kill off, while an intent without extras keeps it on.
			killAfterExit = extras.getBoolean("KILL");
		}
		
		if(extras != null) {
			optimizeMode = extras.getBoolean("OPTIMIZE");
		}
		
		//Close system dialogs
		sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		
		settingsStore = new SettingsStore(getApplicationContext());
		
		skipList = null;
		// If the store returns null here, the first skip check in the scan throws and the outer
		// catch ends the scan early.
		skipList = settingsStore.getWhitelist();

		// Ads are loaded only for users this check approves; the same check runs again before
		// showing.
		if(PurchaseManager.shouldShowInapp(getApplicationContext())){
			loadAdMobInterstitial();
			loadFacebookInterstitial();
		}
		
		initViews();
		applyTheme();
		
		systemToggles = new SystemToggles(getApplicationContext());
		
		progressCount = 0;

		progressWheel.startSpinning();

		// Runs on the thread pool executor so it does not queue behind other AsyncTasks on the
		// default serial executor.
		new ProcessScanTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	/**
	 * Background pass that kills processes and flips settings, publishing each step. Its outer
	 * catch-all means any exception ends the work early and goes straight to onPostExecute.
	 */
	public class ProcessScanTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Written on the background thread by setProgress and read on the UI thread by
		 * onProgressUpdate.
		 */
		String progressPercent;
		String progressMessage;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected Void doInBackground(Void... params) {
			scanning = true;

			try {
				PackageManager manager = getPackageManager();
				// Above Lollipop the list comes from running services grouped by package, so each
				// package is handled once even if it runs several services. The older branch walks
				// running app processes instead.
				if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
					
					// Maps each package name to its services; the first entry's process name
					// stands for the whole package below.
					Hashtable<String, List<ActivityManager.RunningServiceInfo>> table = new Hashtable<String, List<ActivityManager.RunningServiceInfo>>();
					ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		            List<ActivityManager.RunningServiceInfo> processList = am.getRunningServices(Integer.MAX_VALUE);
					for(ActivityManager.RunningServiceInfo info: processList) {
						String packageName = info.service.getPackageName();
						List<ActivityManager.RunningServiceInfo> infoList = table.get(packageName);
						if(infoList == null) {
							infoList = new ArrayList<ActivityManager.RunningServiceInfo>();
							infoList.add(info);
							table.put(packageName, infoList);
						} else {
							infoList.add(info);
						}
					}
					for(List<ActivityManager.RunningServiceInfo> packageInfos: table.values()) {
						publishProgress();
						// Strips any ":suffix" from the process name, so "com.example.app:remote"
						// is compared as "com.example.app". publishProgress has already run for
						// this package, so our own package still refreshes the status line with
						// the previous message.
						if(packageInfos.get(0).process.split(":")[0].contains(getPackageName())) {
							// dont exit on own proccess
						} else {
							boolean inList = false;
							for(int i = 0; i < skipList.size(); i++){
								if(packageInfos.get(0).process.split(":")[0].equals(skipList.get(i))){
									inList = true;
									break;
								}
							}
							// Skip entries must match the package name exactly.
							if(!inList){
								am.killBackgroundProcesses(packageInfos.get(0).process.split(":")[0]);
							}
							
							ApplicationInfo applicationInfo = null;
							CharSequence label = null;
							
							try {
								// A failed lookup leaves the label null, so the status line reads
								// the scanning text followed by "null" for that package.
								applicationInfo = manager.getApplicationInfo(packageInfos.get(0).process.split(":")[0], PackageManager.GET_META_DATA);
								label = manager.getApplicationLabel(applicationInfo);
							} catch (NameNotFoundException e) {
								label = null;
							}
	
							// Each package other than our own costs one step and 50 ms, so 40
							// packages bring the list phase to 40*100/360 = 11 percent.
							setProgress(progressCount * 100 / 360 + "%", getText(R.string.scanning) + " " + label);
							progressWheel.incrementProgress();
							progressCount++;

							try {
								Thread.sleep(50);
							} catch (InterruptedException e1) {
								e1.printStackTrace();
							}
						}
					}
					table.clear();
				}
				else{
					ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
					List<ActivityManager.RunningAppProcessInfo> procList = am.getRunningAppProcesses();
	
					// Keeps the previous label when a lookup fails
					CharSequence label = null;
					
					ApplicationInfo applicationInfo = null;
					for(ActivityManager.RunningAppProcessInfo proc : procList) {
	
						// Uses contains rather than equality, so any process whose name includes
						// our package name is skipped, and no progress is published for it.
						if(proc.processName.contains(getPackageName())) {
							// dont exit on own proccess
						} else {
							
							publishProgress();
							
							boolean inList = false;
							for(int i = 0; i < skipList.size(); i++){
								if(proc.processName.split(":")[0].equals(skipList.get(i))){
									inList = true;
									break;
								}
							}
						
							//If not on ignore list, kill it
							if(!inList){
								am.killBackgroundProcesses(proc.processName.split(":")[0]);
							}
							
							try {
								applicationInfo = manager.getApplicationInfo(proc.processName.split(":")[0], PackageManager.GET_META_DATA);
								label = manager.getApplicationLabel(applicationInfo);
							} catch (NameNotFoundException e) {
							}
							
							// Same percent formula as the services branch; here the label carries
							// over from the last successful lookup.
							setProgress(progressCount * 100 / 360 + "%", getText(R.string.scanning) + " " + label);
							progressWheel.incrementProgress();
							progressCount++;
							
							try {
								Thread.sleep(50);
							} catch (InterruptedException e1) {
								e1.printStackTrace();
							}
	
						}
					}
				}
				
				// Settings phase: seven fixed steps, each publishing a message, sometimes changing
				// a toggle, adding one step and sleeping 100 ms.
				setProgress(progressCount * 100 / 360 + "%", getText(R.string.scanning) + " " + getText(R.string.btn_wifi));
				publishProgress();
				// Wi-Fi is turned off only when SKIP_WIFI_ON holds the string "false"; any other
				// value leaves it on. A null from getValue would throw and end the scan through
				// the outer catch.
				if(settingsStore.getValue("SKIP_WIFI_ON").equals("false")){
					systemToggles.setWifiEnabled(false);
				}
				progressWheel.incrementProgress();
				progressCount++;
				try {
					Thread.sleep(100);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}

				setProgress(progressCount * 100 / 360 + "%", getText(R.string.scanning) + " " + getText(R.string.btn_auto_sync));
				publishProgress();
				// Master sync is disabled only when MEMORY_REMINDER_LEVEL holds "true".
				if(settingsStore.getValue("MEMORY_REMINDER_LEVEL").equals("true")){
					systemToggles.setMasterSyncEnabled(false);
				}
				progressWheel.incrementProgress();
				progressCount++;
				
				
				try {
					Thread.sleep(100);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}

				publishProgress();
				setProgress(progressCount * 100 / 360 + "%", getText(R.string.scanning) + " " + getText(R.string.btn_bluetooth));
				// Bluetooth is disabled only when MEMORY_REMINDER holds "true".
				if(settingsStore.getValue("MEMORY_REMINDER").equals("true")){
					systemToggles.setBluetoothEnabled(false);
				}
				progressWheel.incrementProgress();
				progressCount++;

				try {
					Thread.sleep(100);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				
				publishProgress();
				setProgress(progressCount * 100 / 360 + "%", getText(R.string.scanning) + " " + getText(R.string.btn_brightness));
				// Brightness mode is set to 1 only when AUTO_BRIGHTESS_ON holds "true".
				if(settingsStore.getValue("AUTO_BRIGHTESS_ON").equals("true")){
					systemToggles.setBrightnessMode(1);
				}
				progressWheel.incrementProgress();
				progressCount++;

				try {
					Thread.sleep(100);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}

				publishProgress();
				// This step and the two after it only show a message and advance the counter; they
				// change no setting.
				setProgress(progressCount * 100 / 360 + "%", getText(R.string.scanning) + " " + getText(R.string.btn_screen_time_ot));
				progressWheel.incrementProgress();
				progressCount++;

				try {
					Thread.sleep(100);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				
				publishProgress();
				setProgress(progressCount * 100 / 360 + "%", getText(R.string.scanning) + " " + getText(R.string.btn_haptic));
				progressWheel.incrementProgress();
				progressCount++;

				try {
					Thread.sleep(100);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				
				publishProgress();
				setProgress(progressCount * 100 / 360 + "%", getText(R.string.scanning) + " " + getText(R.string.btn_optimize) + " CPU, GPU, RAM");
				progressWheel.incrementProgress();
				progressCount++;

				try {
					Thread.sleep(100);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				
				// Fills the counter to 361 at 5 ms per step, so the last message reads 361*100/360
				// = 100 percent. If the earlier phases already passed 360, the loop is skipped.
				while (progressCount < 361) {
					progressWheel.incrementProgress();
					progressCount++;
					publishProgress();
					setProgress(progressCount * 100 / 360 + "%", getText(R.string.scanning) + " " + getText(R.string.btn_optimize) + " CPU, GPU, RAM");
					try {
						Thread.sleep(5);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
				}
			} catch (Exception e) {}

			// Always null; results reach the UI only through the shared fields and the wheel.
			return null;
		}
		/**
		 * Only stores the pair; nothing appears until a publishProgress call leads to
		 * onProgressUpdate.
		 */
		public void setProgress(String progressPercent, String progressMessage) {
			this.progressPercent = progressPercent;
			this.progressMessage = progressMessage;
		}
		/**
		 * Runs on the UI thread after the scan, including when it ended early through the catch.
		 */
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			// Three fade-outs start at once, and each end listener fades in a replacement: the
			// done image for the button, the final text for the info line, the done button for the
			// content line.
			boostButtonLayout.setVisibility(View.GONE);

			Animation fadeOutAnimation = AnimationUtils.loadAnimation(
					getApplicationContext(), R.anim.fade_out);
			boostButtonLayout.startAnimation(fadeOutAnimation);
			fadeOutAnimation
					.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation arg0) {

						}

						@Override
						public void onAnimationRepeat(Animation arg0) {
						}

						@Override
						public void onAnimationEnd(Animation arg0) {
							doneImage.setVisibility(View.VISIBLE);

							Animation fadeInAnimation = AnimationUtils
									.loadAnimation(getApplicationContext(),
											R.anim.fade_in);
							doneImage.startAnimation(fadeInAnimation);
						}
					});

			infoText.setVisibility(View.INVISIBLE);

			// Fade out animation
			Animation infoFadeOutAnimation = AnimationUtils.loadAnimation(
					getApplicationContext(), R.anim.fade_out);
			infoText.startAnimation(infoFadeOutAnimation);
			infoFadeOutAnimation
					.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation arg0) {

						}

						@Override
						public void onAnimationRepeat(Animation arg0) {
						}

						@Override
						public void onAnimationEnd(Animation arg0) {
							// The final wording follows the same optimizeMode chosen at launch.
							if(optimizeMode){
								infoText.setText(R.string.optimized);
							}
							else{
								infoText.setText(getString(R.string.fast_charge_boosted));
							}
							infoText.setVisibility(View.VISIBLE);

							Animation fadeInAnimation = AnimationUtils
									.loadAnimation(getApplicationContext(),
											R.anim.fade_in);
							infoText.startAnimation(fadeInAnimation);
						}
					});
			contentText.setVisibility(View.INVISIBLE);

			Animation contentFadeOutAnimation = AnimationUtils.loadAnimation(
					getApplicationContext(), R.anim.fade_out);
			contentText.startAnimation(contentFadeOutAnimation);
			contentFadeOutAnimation
					.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation arg0) {

						}

						@Override
						public void onAnimationRepeat(Animation arg0) {
						}

						@Override
						public void onAnimationEnd(Animation arg0) {
							doneButtonLayout.setVisibility(View.VISIBLE);

							Animation fadeInAnimation = AnimationUtils
									.loadAnimation(getApplicationContext(),
											R.anim.fade_in);
							doneButtonLayout.startAnimation(fadeInAnimation);
						}
					});
			// Cleared here, before the fades finish, so back works as soon as the result starts to
			// appear.
			scanning = false;
			
			try {
				// AdMob takes precedence; Facebook is shown only when AdMob is missing or not
				// loaded. Any exception from either show call is swallowed.
				if(interstitialAd != null || facebookAd != null){
					if(PurchaseManager.shouldShowInapp(getApplicationContext())){
						if(interstitialAd != null && interstitialAd.isLoaded()){
							interstitialAd.show();
						} else if(facebookAd != null && facebookAd.isAdLoaded()){
							facebookAd.show();
						}
						adShown = true;
					}
				}
			} catch (Exception e) {}
		}
		/**
		 * Shows only the message text set by the latest setProgress call.
		 */
		@Override
		protected void onProgressUpdate(Void... values) {
			contentText.setText(progressMessage);
		}
	}
	
	/**
	 * Releases references and closes the settings store before calling super; the process kill
	 * runs last, so the close and destroy calls complete first.
	 */
	@Override
	public void onDestroy(){
		systemToggles = null;
		if(skipList != null){
			skipList.clear();
		}
		skipList = null;
		interstitialAd = null;

		// facebookAd exists only when ads were loaded in onCreate.
		if(facebookAd != null){
			facebookAd.destroy();
		}
		
		if(settingsStore != null){
			settingsStore.close();
			settingsStore = null;
		}
		
		super.onDestroy();

		// Ends the whole app process after the activity is torn down, including anything else
		// running in it. A screen only recreated, as on rotation, does not end it.
		if(killAfterExit && isFinishing())
			android.os.Process.killProcess(android.os.Process.myPid());

	}
}
