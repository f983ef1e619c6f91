/*
 * Settings screen for automatic battery saving: a switch turns it on or off, and two rows open the
 * saving-mode and saving-when dialogs. onCreate opens a SettingsStore; initViews then wires the
 * listeners, applyTheme sets fonts and the status bar color, and loadSettings fills the switch and
 * labels from the store. The switch and its row both write AUTO_RUN_BATTERY_SAVE as "true" or
 * "false" and recolor the labels through updateTextColors. The two dialog rows respond only while
 * the switch is on, and going back returns RESULT_OK with a custom animation.
 */
package apps.charge.battery.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import apps.charge.battery.R;
import apps.charge.battery.ExitReminderDialog;
import apps.charge.battery.data.SettingsStore;
import apps.charge.battery.util.ThemeColors;

import com.kyleduo.switchbutton.SwitchButton;
import com.rey.material.widget.RelativeLayout;

public class SaveModeSettingActivity extends Activity {
	private FrameLayout backButton;
	private RelativeLayout autoStartLayout;
	private RelativeLayout savingModeLayout;
	private RelativeLayout savingWhenLayout;
	private SwitchButton autoStartSwitch;
	/**
	 * Opened with the application context in onCreate, and closed and cleared in onDestroy.
	 */
	private SettingsStore store;
	private TextView savingModeText;
	private TextView savingWhenText;
	private ExitReminderDialog savingDialog;
	public void initViews() {
		backButton = (FrameLayout) findViewById(R.id.icon_back);
		autoStartLayout = (RelativeLayout) findViewById(R.id.ll_auto_start_save_mode);
		savingModeLayout = (RelativeLayout) findViewById(R.id.ll_saving_mode_content);
		savingWhenLayout = (RelativeLayout) findViewById(R.id.ll_saving_when_content);
		savingModeText = (TextView) findViewById(R.id.tv_saving_mode_content);
		savingWhenText = (TextView) findViewById(R.id.tv_saving_when_content);
		backButton.setOnClickListener(clickListener);
		autoStartLayout.setOnClickListener(clickListener);
		savingModeLayout.setOnClickListener(clickListener);
		savingWhenLayout.setOnClickListener(clickListener);
		autoStartSwitch = (SwitchButton) findViewById(R.id.switch_auto_start_save_mode);
		// Fires on user toggles; isChecked + "" stores "true" or "false", the same strings that
		// the row click and loadSettings compare against.
		autoStartSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				store.putValue("AUTO_RUN_BATTERY_SAVE", isChecked + "");
				updateTextColors(isChecked);
			}
		});
	}
	/**
	 * On KitKat only, this makes the status bar translucent and sizes and paints the placeholder
	 * view underneath it; below KitKat it does nothing.
	 */
	public void applyStatusBarColor(View statusBarColorView, int color) {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

			int statusBarHeight = getStatusBarHeight();

			statusBarColorView.getLayoutParams().height = statusBarHeight;

			statusBarColorView.setBackgroundColor(color);
		}
	}
	public void setSavingModeText(String value) {
		savingModeText.setText(value);
	}
	/**
	 * Only recolors the labels and sets the status text; when disabled, the mode and when rows
	 * turn dim. Whether those rows react to clicks is decided separately by the switch state.
	 */
	public void updateTextColors(final boolean enabled) {
		if (enabled) {
			((TextView) findViewById(R.id.tv_auto_run_save_mode_content)).setText(R.string.enable);
			((TextView) findViewById(R.id.tv_auto_run_save_mode_content)).setTextColor(getResources().getColor(R.color.colorThumbTrue));
			((TextView) findViewById(R.id.tv_saving_mode_title)).setTextColor(getResources().getColor(R.color.color_text_item_setting));
			((TextView) findViewById(R.id.tv_saving_mode_content)).setTextColor(getResources().getColor(R.color.colorThumbTrue));
			((TextView) findViewById(R.id.tv_saving_when_title)).setTextColor(getResources().getColor(R.color.color_text_item_setting));
			((TextView) findViewById(R.id.tv_saving_when_content)).setTextColor(getResources().getColor(R.color.colorThumbTrue));
		} else {
			((TextView) findViewById(R.id.tv_auto_run_save_mode_content)).setText(R.string.disable);
			((TextView) findViewById(R.id.tv_auto_run_save_mode_content)).setTextColor(getResources().getColor(R.color.color_text_sub_item_setting));
			((TextView) findViewById(R.id.tv_saving_mode_title)).setTextColor(getResources().getColor(R.color.color_text_item_setting_dim));
			((TextView) findViewById(R.id.tv_saving_mode_content)).setTextColor(getResources().getColor(R.color.colorThumbTrue_dim));
			((TextView) findViewById(R.id.tv_saving_when_title)).setTextColor(getResources().getColor(R.color.color_text_item_setting_dim));
			((TextView) findViewById(R.id.tv_saving_when_content)).setTextColor(getResources().getColor(R.color.colorThumbTrue_dim));
		}
	}
	
	/**
	 * Must run after setContentView. The status bar is colored through the window on Lollipop and
	 * later, and through the placeholder view otherwise.
	 */
	public void applyTheme(){
		Typeface robotoCondensedBold = Typeface.createFromAsset(getAssets(), "fonts/RobotoCondensed-Bold.ttf");
		Typeface robotoRegular = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
		((TextView) findViewById(R.id.title_name)).setTypeface(robotoCondensedBold);
		((TextView) findViewById(R.id.tv_auto_run_save_mode_content)).setTypeface(robotoCondensedBold);
		((TextView) findViewById(R.id.tv_saving_mode_title)).setTypeface(robotoRegular);
		((TextView) findViewById(R.id.tv_saving_mode_content)).setTypeface(robotoRegular);
		((TextView) findViewById(R.id.tv_saving_when_content)).setTypeface(robotoCondensedBold);
		((TextView) findViewById(R.id.tv_saving_when_title)).setTypeface(robotoRegular);
		View statusBarColorView = findViewById(R.id.statusBarBackground);
		if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.LOLLIPOP){//set status background
			Window window=getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(ThemeColors.primaryColor);
			
		}else{
			applyStatusBarColor(statusBarColorView, ThemeColors.primaryColor);
		}
		// frameview gets the same primary color as the status bar.
		findViewById(R.id.frameview).setBackgroundColor(ThemeColors.primaryColor);
	}
	public void setSavingWhenText(String value) {
		savingWhenText.setText(value);
	}
	/**
	 * Reads the platform status_bar_height dimension; getIdentifier returns 0 when it is missing,
	 * and the result then stays 0.
	 */
	public int getStatusBarHeight() {
		int result = 0;
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}
	public void loadSettings() {
		// Any exception, such as a non-numeric mode value or an empty mode list, stops loading at
		// that point with no message, and later labels keep their layout text.
		try {
			// Only the exact text "false" means off, so a missing or different value shows the
			// switch as on.
			if (store.getValue("AUTO_RUN_BATTERY_SAVE").equals("false")) {
				// setCheckedNoEvent changes the switch without calling its listener, so loading
				// does not write the value back.
				autoStartSwitch.setCheckedNoEvent(false);
				updateTextColors(false);
			} else {
				autoStartSwitch.setCheckedNoEvent(true);
				updateTextColors(true);
			}
			// Modes 1, 2 and 3 map to built-in names. Any other id is looked up with getModesById
			// and the first match's name is shown; for example, "5" shows the name of the first
			// mode with id 5.
			if(Integer.parseInt(store.getValue("SAVE_MODE_WILL_RUN"))==1)
				setSavingModeText(getString(R.string.mode_normal));
			else if(Integer.parseInt(store.getValue("SAVE_MODE_WILL_RUN"))==2)
				setSavingModeText(getString(R.string.mode_sleep));
			else if(Integer.parseInt(store.getValue("SAVE_MODE_WILL_RUN"))==3)
				setSavingModeText(getString(R.string.mode_extra));
			else
				setSavingModeText(store.getModesById(store.getValue("SAVE_MODE_WILL_RUN")).get(0).getName());
			// The saving-when text is shown exactly as stored.
			setSavingWhenText(store.getValue("BATTERY_SAVE_LEVEL"));
		} catch (Exception e) {
		}
	}
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.icon_back:
				onBackPressed();
				break;
			case R.id.ll_auto_start_save_mode:
				// The row flips the stored value itself, then sets the switch without firing its
				// listener, so the store is written once per click.
				if (store.getValue("AUTO_RUN_BATTERY_SAVE").equals("false")) {
					store.putValue("AUTO_RUN_BATTERY_SAVE", "true");
					autoStartSwitch.setCheckedNoEvent(true);
					updateTextColors(true);
				} else {
					store.putValue("AUTO_RUN_BATTERY_SAVE", "false");
					autoStartSwitch.setCheckedNoEvent(false);
					updateTextColors(false);
				}
				break;
			case R.id.ll_saving_mode_content:
				// Dialogs open only while automatic saving is on, and each click creates a new
				// dialog object.
				if (autoStartSwitch.isChecked()) {
					savingDialog = new ExitReminderDialog(SaveModeSettingActivity.this);
					savingDialog.showSavingModeDialog(SaveModeSettingActivity.this);
				}
				break;
			case R.id.ll_saving_when_content:
				if (autoStartSwitch.isChecked()) {
					savingDialog = new ExitReminderDialog(SaveModeSettingActivity.this);
					savingDialog.showSavingWhenDialog(SaveModeSettingActivity.this);
				}

				break;
			}
		}
	};
	@Override
	public void onBackPressed() {
		// The result is set before super.onBackPressed finishes the activity, so the caller
		// receives RESULT_OK; the transition call after it replaces the default exit animation.
		setResult(Activity.RESULT_OK, new Intent());
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_out_left , R.anim.fade_out);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.save_mode_setting_activity);
		// Must be assigned before loadSettings, which reads it; loadSettings also runs after
		// initViews so that autoStartSwitch exists.
		store = new SettingsStore(getApplicationContext());
		initViews();
		applyTheme();
		loadSettings();
	}
	@Override
	public void onDestroy(){
		super.onDestroy();
		// Releases the store opened in onCreate and drops the reference.
		if(store!=null){
			store.close();
			store = null;
		}
	}
}
