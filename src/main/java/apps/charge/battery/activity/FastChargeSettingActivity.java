/*
 * Shows a settings screen with one master switch and four dependent switches, each stored in
 * SettingsStore as the string "true" or "false" under its own key. onCreate binds views and
 * listeners through initViews, then styles the screen and reads stored values back into the
 * switches, and onResume repeats the styling and the restore. Changes arrive two ways: tapping a
 * row goes through clickListener, which flips the stored string and moves the switch with
 * setCheckedNoEvent, while toggling a switch directly fires the listeners from
 * initSwitchListeners, which write isChecked. The master value also drives updateAutoStartState,
 * which enables or dims the four dependent rows.
 */
package apps.charge.battery.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Build.VERSION_CODES;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import apps.charge.battery.R;
import apps.charge.battery.data.SettingsStore;
import apps.charge.battery.util.ThemeColors;

import com.kyleduo.switchbutton.SwitchButton;
import com.rey.material.widget.RelativeLayout;

public class FastChargeSettingActivity extends Activity {

    private FrameLayout iconBack;
    /**
     * Row containers whose clicks all go to clickListener, which tells them apart by view id.
     */
    private RelativeLayout autoStartOnLayout;
    private RelativeLayout wifiOnLayout;
    private RelativeLayout brightnessOnLayout;
    private RelativeLayout bluetoothOnLayout;
    private RelativeLayout syncOnLayout;

    /**
     * Bound in initViews. The four switches after this one are enabled only while it is checked,
     * through updateAutoStartState.
     */
    private SwitchButton autoStartSwitch;
    private SwitchButton wifiSwitch;
    private SwitchButton brightnessSwitch;
    private SwitchButton bluetoothSwitch;
    private SwitchButton syncSwitch;

    /**
     * Created in onCreate and set to null in onDestroy after closing. The handlers read it without
     * a null check, so they rely on running between those two calls.
     */
    private SettingsStore settings;

    /**
     * Handles taps on the back icon and on whole rows. For a row, it reads the stored string and
     * writes the opposite value. It then moves the switch with setCheckedNoEvent, so the switch's
     * own listener does not fire and write the same key a second time.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.icon_back: {
                    onBackPressed();
                    break;
                }
                case R.id.ll_auto_start_on: {
                    // Only the exact string "false" counts as off here. Any other stored value,
                    // for example "true", takes the else branch and is turned off.
                    if (settings.getValue("AUTO_OPEN_BATTERY_DOCTTOR").equals("false")) {
                        settings.putValue("AUTO_OPEN_BATTERY_DOCTTOR", "true");
                        autoStartSwitch.setCheckedNoEvent(true);
                        // setCheckedNoEvent bypasses the master listener, so the dependent rows
                        // have to be updated here by hand.
                        updateAutoStartState(true);
                    } else {
                        settings.putValue("AUTO_OPEN_BATTERY_DOCTTOR", "false");
                        autoStartSwitch.setCheckedNoEvent(false);
                        updateAutoStartState(false);
                    }
                    break;
                }
                case R.id.ll_wifi_on: {
                    // The row stays clickable even when its switch is disabled, so this check is
                    // what stops taps from changing a dependent setting while the master is off.
                    if (autoStartSwitch.isChecked()) {
                        if (settings.getValue("SKIP_WIFI_ON").equals("false")) {
                            settings.putValue("SKIP_WIFI_ON", "true");
                            wifiSwitch.setCheckedNoEvent(true);
                        } else {
                            settings.putValue("SKIP_WIFI_ON", "false");
                            wifiSwitch.setCheckedNoEvent(false);
                        }
                    }
                    break;
                }
                case R.id.ll_brightness_on: {
                    if (autoStartSwitch.isChecked()) {
                        if (settings.getValue("AUTO_BRIGHTESS_ON").equals("false")) {
                            settings.putValue("AUTO_BRIGHTESS_ON", "true");
                            brightnessSwitch.setCheckedNoEvent(true);
                        } else {
                            settings.putValue("AUTO_BRIGHTESS_ON", "false");
                            brightnessSwitch.setCheckedNoEvent(false);
                        }
                    }
                    break;
                }
                case R.id.ll_bluetooth_on: {
                    if (autoStartSwitch.isChecked()) {
                        // This row and the sync row test for "true" rather than "false". A stored
                        // value that is neither string is therefore read as off here, and a tap
                        // turns it on.
                        if (settings.getValue("MEMORY_REMINDER").equals("true")) {
                            settings.putValue("MEMORY_REMINDER", "false");
                            bluetoothSwitch.setCheckedNoEvent(false);
                        } else {
                            settings.putValue("MEMORY_REMINDER", "true");
                            bluetoothSwitch.setCheckedNoEvent(true);
                        }
                    }
                    break;
                }
                case R.id.ll_sync_on: {
                    if (autoStartSwitch.isChecked()) {
                        if (settings.getValue("MEMORY_REMINDER_LEVEL").equals("true")) {
                            settings.putValue("MEMORY_REMINDER_LEVEL", "false");
                            syncSwitch.setCheckedNoEvent(false);
                        } else {
                            settings.putValue("MEMORY_REMINDER_LEVEL", "true");
                            syncSwitch.setCheckedNoEvent(true);
                        }
                    }
                    break;
                }
            }
        }
    };


    /**
     * Handles direct switch toggles. Each listener stores isChecked as "true" or "false" through
     * string concatenation. Only the master listener also calls updateAutoStartState. These
     * listeners do not fire for the setCheckedNoEvent calls made by clickListener and
     * restoreSwitchStates.
     */
    private void initSwitchListeners() {
        autoStartSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings.putValue("AUTO_OPEN_BATTERY_DOCTTOR", isChecked + "");
                updateAutoStartState(isChecked);
            }
        });
        wifiSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings.putValue("SKIP_WIFI_ON", isChecked + "");
            }
        });
        brightnessSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings.putValue("AUTO_BRIGHTESS_ON", isChecked + "");
            }
        });
        bluetoothSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings.putValue("MEMORY_REMINDER", isChecked + "");
            }
        });
        syncSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings.putValue("MEMORY_REMINDER_LEVEL", isChecked + "");
            }
        });
    }

    /**
     * Runs in both onCreate and onResume, so a theme colour changed elsewhere shows up when the
     * user returns. ThemeColors.load must run before primaryColor is read.
     */
    public void applyThemeAndFonts() {
        ThemeColors.load(this);
        // Both typefaces are created from assets on every call, so each onResume builds them
        // again.
        Typeface tfBold = Typeface.createFromAsset(getAssets(), "fonts/RobotoCondensed-Bold.ttf");
        Typeface tfRegular = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
        ((TextView) findViewById(R.id.title_name)).setTypeface(tfBold);
        ((TextView) findViewById(R.id.tv_auto_start)).setTypeface(tfBold);
        ((TextView) findViewById(R.id.tv_skip_wifi_on)).setTypeface(tfRegular);
        ((TextView) findViewById(R.id.tv_turn_auto_brightness_on)).setTypeface(tfRegular);
        ((TextView) findViewById(R.id.tv_turn_bluetooth_on)).setTypeface(tfRegular);
        ((TextView) findViewById(R.id.tv_turn_sync_on)).setTypeface(tfRegular);

        // Lollipop and later colour the status bar directly. FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
        // must be set for setStatusBarColor to take effect.
        if (Build.VERSION.SDK_INT >= VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ThemeColors.primaryColor);
        } else {
            // Older versions: tint a placeholder view under a translucent status bar
            applyStatusBarTint(findViewById(R.id.statusBarBackground), ThemeColors.primaryColor);
        }
        // The header frame gets the same primary colour as the status bar, so the two match.
        findViewById(R.id.frameview).setBackgroundColor(ThemeColors.primaryColor);
    }

    /**
     * Acts only on KitKat and up, and does nothing below that. A translucent status bar lets
     * content draw beneath it, and the placeholder view is sized to the bar's height so that it
     * fills exactly that strip.
     */
    public void applyStatusBarTint(View statusbar, int color) {
        if (Build.VERSION.SDK_INT >= VERSION_CODES.KITKAT) {
            Window w = getWindow();
            w.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // If getStatusBarHeight finds no platform resource, it returns 0 and the strip gets
            // zero height.
            statusbar.getLayoutParams().height = getStatusBarHeight();
            statusbar.setBackgroundColor(color);
        }
    }

    /**
     * Mirrors the master state onto the screen: the enable or disable label, the colours of five
     * labels, and the enabled flag of the four dependent switches. It changes neither stored
     * values nor checked states, so dependent settings keep their values while they are dimmed.
     */
    public void updateAutoStartState(boolean isChecked) {
        if (isChecked) {
            ((TextView) findViewById(R.id.tv_auto_start)).setText(R.string.enable);
            ((TextView) findViewById(R.id.tv_auto_start)).setTextColor(getResources().getColor(R.color.colorThumbTrue));
            ((TextView) findViewById(R.id.tv_skip_wifi_on)).setTextColor(getResources().getColor(R.color.color_text_item_setting));
            ((TextView) findViewById(R.id.tv_turn_auto_brightness_on)).setTextColor(getResources().getColor(R.color.color_text_item_setting));
            ((TextView) findViewById(R.id.tv_turn_bluetooth_on)).setTextColor(getResources().getColor(R.color.color_text_item_setting));
            ((TextView) findViewById(R.id.tv_turn_sync_on)).setTextColor(getResources().getColor(R.color.color_text_item_setting));
            wifiSwitch.setEnabled(true);
            brightnessSwitch.setEnabled(true);
            bluetoothSwitch.setEnabled(true);
            syncSwitch.setEnabled(true);
        } else {
            ((TextView) findViewById(R.id.tv_auto_start)).setText(R.string.disable);
            ((TextView) findViewById(R.id.tv_auto_start)).setTextColor(getResources().getColor(R.color.color_text_sub_item_setting));
            ((TextView) findViewById(R.id.tv_skip_wifi_on)).setTextColor(getResources().getColor(R.color.color_text_item_setting_dim));
            ((TextView) findViewById(R.id.tv_turn_auto_brightness_on)).setTextColor(getResources().getColor(R.color.color_text_item_setting_dim));
            ((TextView) findViewById(R.id.tv_turn_bluetooth_on)).setTextColor(getResources().getColor(R.color.color_text_item_setting_dim));
            ((TextView) findViewById(R.id.tv_turn_sync_on)).setTextColor(getResources().getColor(R.color.color_text_item_setting_dim));
            wifiSwitch.setEnabled(false);
            brightnessSwitch.setEnabled(false);
            bluetoothSwitch.setEnabled(false);
            syncSwitch.setEnabled(false);
        }
    }

    /**
     * Looks up the platform dimen status_bar_height by name. getIdentifier returns 0 when the name
     * is not found, which leaves the result at 0 pixels.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen",
                "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Must run after setContentView and before applyThemeAndFonts and restoreSwitchStates, because
     * both use the switch fields filled here.
     */
    public void initViews() {
        iconBack = (FrameLayout) findViewById(R.id.icon_back);
        iconBack.setOnClickListener(clickListener);

        autoStartOnLayout = (RelativeLayout) findViewById(R.id.ll_auto_start_on);
        wifiOnLayout = (RelativeLayout) findViewById(R.id.ll_wifi_on);
        brightnessOnLayout = (RelativeLayout) findViewById(R.id.ll_brightness_on);
        bluetoothOnLayout = (RelativeLayout) findViewById(R.id.ll_bluetooth_on);
        syncOnLayout = (RelativeLayout) findViewById(R.id.ll_sync_on);

        autoStartOnLayout.setOnClickListener(clickListener);
        wifiOnLayout.setOnClickListener(clickListener);
        brightnessOnLayout.setOnClickListener(clickListener);
        bluetoothOnLayout.setOnClickListener(clickListener);
        syncOnLayout.setOnClickListener(clickListener);

        autoStartSwitch = (SwitchButton) findViewById(R.id.switch_auto_start_on);
        wifiSwitch = (SwitchButton) findViewById(R.id.switch_enable_wifi_on);
        brightnessSwitch = (SwitchButton) findViewById(R.id.switch_enable_brightness_on);
        bluetoothSwitch = (SwitchButton) findViewById(R.id.switch_enable_bluetooth_on);
        syncSwitch = (SwitchButton) findViewById(R.id.switch_enable_sync_on);

        // Listeners are attached before restoreSwitchStates runs. Restore uses setCheckedNoEvent,
        // so loading stored values does not write them back.
        initSwitchListeners();
    }

    /**
     * Copies stored values into the switches without firing listeners. For the master key, any
     * value other than "false" shows as on, and both branches call updateAutoStartState so the
     * dependent rows match.
     */
    public void restoreSwitchStates() {
        if (settings.getValue("AUTO_OPEN_BATTERY_DOCTTOR").equals("false")) {
            autoStartSwitch.setCheckedNoEvent(false);
            updateAutoStartState(false);
        } else {
            autoStartSwitch.setCheckedNoEvent(true);
            updateAutoStartState(true);
        }

        // The wifi and brightness switches are only ever set to off here. When their stored value
        // is not "false", they keep their current checked state: the layout default on first
        // start, or the last state on resume.
        if (settings.getValue("SKIP_WIFI_ON").equals("false")) {
            wifiSwitch.setCheckedNoEvent(false);
        }

        if (settings.getValue("AUTO_BRIGHTESS_ON").equals("false")) {
            brightnessSwitch.setCheckedNoEvent(false);
        }

        if (settings.getValue("MEMORY_REMINDER").equals("true")) {
            bluetoothSwitch.setCheckedNoEvent(true);
        } else {
            bluetoothSwitch.setCheckedNoEvent(false);
        }

        if (settings.getValue("MEMORY_REMINDER_LEVEL").equals("true")) {
            syncSwitch.setCheckedNoEvent(true);
        } else {
            syncSwitch.setCheckedNoEvent(false);
        }
    }

    @Override
    public void onBackPressed() {
        // setResult has to come before super.onBackPressed, which finishes the activity, or the
        // caller will not receive RESULT_OK.
        setResult(RESULT_OK, new Intent());
        super.onBackPressed();
        // Replaces the default exit animation. It is called after the finish so that it applies to
        // this transition.
        overridePendingTransition(R.anim.slide_out_left, R.anim.fade_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fast_charge_setting_activity);
        settings = new SettingsStore(getApplicationContext());
        initViews();
        // The order matters: views are bound first, then styled, then filled from settings.
        applyThemeAndFonts();
        restoreSwitchStates();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check and reset make sure close runs at most once. Any later handler that
        // touches settings would fail on the null field.
        if (settings != null) {
            settings.close();
            settings = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // On launch, onResume runs right after onCreate, so on first start the styling and restore
        // run twice. On later returns, this call picks up theme colours or stored values changed
        // elsewhere.
        applyThemeAndFonts();
        restoreSwitchStates();
    }

    @Override
    public void onStop() {
        // Only passes through to the platform. Nothing needs saving here, because every change is
        // written to settings as it happens.
        super.onStop();
    }

}
