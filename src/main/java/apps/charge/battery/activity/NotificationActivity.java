/*
 * Settings screen for how the notification looks: the user picks an icon type (battery or RAM),
 * one of two layouts, and a light or dark color. onCreate opens a SettingsStore. initViews then
 * colors the status and title bars, applies fonts, wires every button to one shared click listener
 * and calls refreshThemeState. Each button click writes one key in the store, reruns
 * refreshThemeState to redraw the check marks and previews from the stored values, then sends an
 * update broadcast. The store is closed in onDestroy.
 */
package apps.charge.battery.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import apps.charge.battery.R;
import apps.charge.battery.data.SettingsStore;
import apps.charge.battery.util.ThemeColors;

import com.rey.material.widget.FrameLayout;
import com.rey.material.widget.RelativeLayout;

public class NotificationActivity extends Activity{
	/**
	 * Opened in onCreate before initViews and closed and cleared in onDestroy; every click and
	 * every refresh reads or writes through it.
	 */
	private SettingsStore store;
	private FrameLayout backButton;
	private RelativeLayout typeBatteryButton,typeRamButton,themes1Button,themes2Button;
	private FrameLayout colorLightButton,colorDarkButton;
	/**
	 * Must run after setContentView and after store is assigned, because it looks up layout views
	 * and ends by reading stored values in refreshThemeState.
	 */
	private void initViews() {
		View statusBarColorView = findViewById(R.id.statusBarBackground);
		// Lollipop and later can color the real status bar directly; older versions fall back to
		// applyStatusBarColor, which acts only on KitKat and leaves the bar unchanged below it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//set status background
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(ThemeColors.primaryColor);
		}
		else
			applyStatusBarColor(statusBarColorView, ThemeColors.primaryColor);
		View title_bar = findViewById(R.id.layout_action_bar);
		title_bar.setBackgroundColor(ThemeColors.primaryColor);
		// Both typefaces are created once here and shared by all the labels below.
		Typeface robotoCondensedBold = Typeface.createFromAsset(getAssets(), "fonts/RobotoCondensed-Bold.ttf");
		Typeface fontLightRegular = Typeface.createFromAsset(getAssets(), "fonts/RobotoCondensed-Regular.ttf");
		backButton = (FrameLayout) findViewById(R.id.btn_back);
		typeBatteryButton = (RelativeLayout) findViewById(R.id.btn_type_battery);
		typeRamButton = (RelativeLayout) findViewById(R.id.btn_type_ram);
		themes1Button = (RelativeLayout) findViewById(R.id.btn_themes_1);
		themes2Button = (RelativeLayout) findViewById(R.id.btn_themes_2);
		colorLightButton = (FrameLayout) findViewById(R.id.btn_themes_color_light);
		colorDarkButton = (FrameLayout) findViewById(R.id.btn_themes_color_dark);
		// clickListener is a field initializer, so it already exists when these registrations run;
		// it tells the buttons apart by view id.
		backButton.setOnClickListener(clickListener);
		typeBatteryButton.setOnClickListener(clickListener);
		typeRamButton.setOnClickListener(clickListener);
		themes1Button.setOnClickListener(clickListener);
		themes2Button.setOnClickListener(clickListener);
		colorLightButton.setOnClickListener(clickListener);
		colorDarkButton.setOnClickListener(clickListener);
		((TextView) findViewById(R.id.tv_title)).setTypeface(robotoCondensedBold);
		((TextView) findViewById(R.id.tv_themes)).setTypeface(robotoCondensedBold);
		((TextView) findViewById(R.id.tv_icon_type)).setTypeface(robotoCondensedBold);
		((TextView) findViewById(R.id.tv_battery_percent)).setTypeface(fontLightRegular);
		((TextView) findViewById(R.id.tv_ram_percent)).setTypeface(fontLightRegular);
		((TextView) findViewById(R.id.tv_clean)).setTypeface(fontLightRegular);
		((TextView) findViewById(R.id.tv_boost)).setTypeface(fontLightRegular);
		((TextView) findViewById(R.id.cpu)).setTypeface(fontLightRegular);
		((TextView) findViewById(R.id.tv_time_out)).setTypeface(fontLightRegular);
		((TextView) findViewById(R.id.tv_flashlight)).setTypeface(fontLightRegular);
		((TextView) findViewById(R.id.tv_lock_screen)).setTypeface(fontLightRegular);
		// Draws the initial selection from the store so the screen matches the saved settings
		// before any click.
		refreshThemeState();
	}
	/**
	 * Looks up the platform's status_bar_height dimension by name; getIdentifier returns 0 when it
	 * is not found, and the height then stays 0.
	 */
	public int getStatusBarHeight() { 
		int result = 0;
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		} 
		return result;
	} 
	/**
	 * On KitKat the status bar can only be made translucent, so the layout's placeholder view is
	 * sized to the status bar height and painted with the color to show through; below KitKat
	 * nothing changes.
	 */
	public void applyStatusBarColor(View statusBarColorView,int color) {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			int statusBarHeight = getStatusBarHeight();
			statusBarColorView.getLayoutParams().height = statusBarHeight;
			statusBarColorView.setBackgroundColor(color);
		}
	}
	/**
	 * The intent carries only the action and a mode extra of 0, with no key or value, and is the
	 * same after every kind of change.
	 */
	private void sendUpdateBroadcast() {
		Intent intent = new Intent();
		intent.setAction("POWER_DOCTOR_NOTIFICATION_UPDATE");
		intent.putExtra("POWER_DOCTOR_NOTIFICATION_UPDATE_MODE", 0);
		sendBroadcast(intent);
	}
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Every setting case uses the same order: store first, then refreshThemeState, which
			// reads the store back, then the broadcast, so the broadcast goes out after the value
			// is saved.
			switch (view.getId()) {
				case R.id.btn_back:
					onBackPressed();
					break;
				case R.id.btn_type_battery:
					// "1" selects the battery icon and "0" the RAM icon, matching the test in
					// refreshThemeState.
					store.putValue("NOTIFI_ICON_TYPE", "1");
					refreshThemeState();
					sendUpdateBroadcast();
					break;
				case R.id.btn_type_ram:
					store.putValue("NOTIFI_ICON_TYPE", "0");
					refreshThemeState();
					sendUpdateBroadcast();
					break;
				case R.id.btn_themes_color_light:
					// "0" is the light color and "1" the dark one; these are the only values the
					// switch in refreshThemeState draws.
					store.putValue("NEW_VALUE_5", "0");
					refreshThemeState();
					sendUpdateBroadcast();
					break;
				case R.id.btn_themes_color_dark:
					store.putValue("NEW_VALUE_5", "1");
					refreshThemeState();
					sendUpdateBroadcast();
					break;
				case R.id.btn_themes_1:
					// "1" selects layout one and "0" layout two.
					store.putValue("NOTIFI_TYPE", "1");
					refreshThemeState();
					sendUpdateBroadcast();
					break;
				case R.id.btn_themes_2:
					store.putValue("NOTIFI_TYPE", "0");
					refreshThemeState();
					sendUpdateBroadcast();
					break;
			}
		}
	};
	/**
	 * Redraws all three choices from the store alone, so it can be called any number of times.
	 * Each pair of check marks is exclusive: the value "1" (in any case) checks the first option,
	 * and any other value checks the second.
	 */
	public void refreshThemeState() {
		if (store.getValue("NOTIFI_ICON_TYPE").equalsIgnoreCase("1")) {
			((ImageView) findViewById(R.id.img_type_battery)).setImageResource(R.drawable.checked);
			((ImageView) findViewById(R.id.img_type_ram)).setImageResource(R.drawable.unchecked);
			((ImageView) findViewById(R.id.img_type_battery)).setColorFilter(getResources().getColor(R.color.colorThumbTrue));
			((ImageView) findViewById(R.id.img_type_ram)).setColorFilter(getResources().getColor(R.color.color_icon_notifi));
		} else {
			((ImageView) findViewById(R.id.img_type_battery)).setImageResource(R.drawable.unchecked);
			((ImageView) findViewById(R.id.img_type_ram)).setImageResource(R.drawable.checked);
			((ImageView) findViewById(R.id.img_type_ram)).setColorFilter(getResources().getColor(R.color.colorThumbTrue));
			((ImageView) findViewById(R.id.img_type_battery)).setColorFilter(getResources().getColor(R.color.color_icon_notifi));
		}
		if (store.getValue("NOTIFI_TYPE").equalsIgnoreCase("1")) {
			((ImageView) findViewById(R.id.img_themes_1)).setImageResource(R.drawable.checked);
			((ImageView) findViewById(R.id.img_themes_1)).setColorFilter(getResources().getColor(R.color.colorThumbTrue));
			((ImageView) findViewById(R.id.img_themes_2)).setImageResource(R.drawable.unchecked);
			((ImageView) findViewById(R.id.img_themes_2)).setColorFilter(getResources().getColor(R.color.color_icon_notifi));
		} else {
			((ImageView) findViewById(R.id.img_themes_1)).setImageResource(R.drawable.unchecked);
			((ImageView) findViewById(R.id.img_themes_1)).setColorFilter(getResources().getColor(R.color.color_icon_notifi));
			((ImageView) findViewById(R.id.img_themes_2)).setImageResource(R.drawable.checked);
			((ImageView) findViewById(R.id.img_themes_2)).setColorFilter(getResources().getColor(R.color.colorThumbTrue));
		}
		// A stored NULL marker for the color key is replaced with "0" and saved before parsing.
		// For example, on a first run NULL becomes 0 and case 0 draws the light theme.
		if (store.getValue("NEW_VALUE_5").equalsIgnoreCase("NULL")) {
			store.putValue("NEW_VALUE_5", "0");
		}
		// Values other than 0 or 1 match no case and leave the color views as they are.
		switch (Integer.parseInt(store.getValue("NEW_VALUE_5"))) {
			case 0:
				((ImageView) findViewById(R.id.img_themes_color_light)).setColorFilter(Color.parseColor("#2C2C2C"));
				findViewById(R.id.img_themes_color_light).setVisibility(View.VISIBLE);
				findViewById(R.id.img_themes_color_dark).setVisibility(View.INVISIBLE);
				// Both layout previews get the chosen background, so they show the notification in
				// the selected color.
				findViewById(R.id.layout_themes_1).setBackgroundResource(R.drawable.notifi_light_shape);
				findViewById(R.id.layout_themes_2).setBackgroundResource(R.drawable.notifi_light_shape);
				((TextView) findViewById(R.id.tv_app_name)).setTextColor(getResources().getColor(R.color.color_text_title_item_setting));
				((TextView) findViewById(R.id.tv_time_left)).setTextColor(getResources().getColor(R.color.color_text_item_setting));
				((TextView) findViewById(R.id.tv_battery)).setTextColor(getResources().getColor(R.color.color_text_item_setting));
				((TextView) findViewById(R.id.tv_temp)).setTextColor(getResources().getColor(R.color.color_text_item_setting));
				break;
			case 1:
				findViewById(R.id.img_themes_color_light).setVisibility(View.INVISIBLE);
				findViewById(R.id.img_themes_color_dark).setVisibility(View.VISIBLE);
				findViewById(R.id.layout_themes_1).setBackgroundResource(R.drawable.notifi_dark_shape);
				findViewById(R.id.layout_themes_2).setBackgroundResource(R.drawable.notifi_dark_shape);
				((TextView) findViewById(R.id.tv_app_name)).setTextColor(getResources().getColor(R.color.color_text_title_actionbar_dark));
				((TextView) findViewById(R.id.tv_time_left)).setTextColor(getResources().getColor(R.color.color_text_actionbar_dark));
				((TextView) findViewById(R.id.tv_battery)).setTextColor(getResources().getColor(R.color.color_text_actionbar_dark));
				((TextView) findViewById(R.id.tv_temp)).setTextColor(getResources().getColor(R.color.color_text_actionbar_dark));
				break;
		}
	}
	@Override
	protected void onCreate(Bundle piBundle) {
		super.onCreate(piBundle);
		setContentView(R.layout.activity_notification_settings);
		// Created before initViews because initViews ends in refreshThemeState, which reads it.
		store = new SettingsStore(this);
		initViews();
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
