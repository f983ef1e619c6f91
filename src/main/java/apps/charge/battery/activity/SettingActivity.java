/*
 * Binds five navigation rows to one shared click listener, and five switches to keys in a
 * SettingsStore opened on the application context in onCreate and closed in onDestroy. Each switch
 * starts checked or unchecked from its stored value and writes a fixed on or off string on every
 * toggle. The status notification switch also broadcasts to the service. The unplug-alarm row
 * picks the alarm screen's mode from whether a PIN is stored.
 */
package apps.charge.battery.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import apps.charge.battery.R;
import apps.charge.battery.data.SettingsStore;

/**
 * The settings screen the drawer opens: rows that open the language, notification, ignored-apps,
 * unplug-alarm and fast-charge screens, and switches for the settings that the other screens and the service
 * read.
 */
public class SettingActivity extends Activity {

    private SettingsStore store;

    /** Binds the rows and shows each switch's stored setting. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_activity);
        // Opened before the switches are bound, because bindSwitch reads each stored value.
        store = new SettingsStore(getApplicationContext());

        findViewById(R.id.btn_language).setOnClickListener(clickListener);
        findViewById(R.id.btn_notification).setOnClickListener(clickListener);
        findViewById(R.id.btn_ignore_app).setOnClickListener(clickListener);
        findViewById(R.id.btn_unplug_alarm).setOnClickListener(clickListener);
        findViewById(R.id.btn_fast_charge).setOnClickListener(clickListener);

        // Readers parse TEMP_UNIT and TEMP_REMINDER_LEVEL as numbers (1 = Celsius, 1 = ask before
        // leaving on Back) and compare the others with "true".
        bindSwitch(R.id.switch_temp_unit, "TEMP_UNIT", "1", "0");
        bindSwitch(R.id.switch_exit_tip, "TEMP_REMINDER_LEVEL", "1", "0");
        // CHARGE_COMPLETE_REMIN and SKILL_WHEN_TURN_OFF have no entry in SettingsStore's defaults,
        // so they read "NULL" and start unchecked until first switched.
        bindSwitch(R.id.switch_charge_complete, "CHARGE_COMPLETE_REMIN", "true", "false");
        bindSwitch(R.id.switch_status_notification, "SHOW_NOTIFI_TOOLBAR", "true", "false");
        bindSwitch(R.id.switch_kill_screen_off, "SKILL_WHEN_TURN_OFF", "true", "false");
    }

    /**
     * Checks the switch when key holds onValue, and stores onValue or offValue when the user
     * switches it. The status notification switch also tells the service to show the
     * notification (mode 0) or remove it (mode 1).
     */
    private void bindSwitch(int id, final String key, final String onValue, final String offValue) {
        CompoundButton button = (CompoundButton) findViewById(id);
        // Set before the listener is attached, so showing the stored state writes nothing and
        // sends no broadcast.
        button.setChecked(store.getValue(key).equals(onValue));
        button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Every toggle is stored at once, so nothing needs saving when the screen is left.
                store.putValue(key, isChecked ? onValue : offValue);
                if (key.equals("SHOW_NOTIFI_TOOLBAR")) {
                    Intent intent = new Intent("POWER_DOCTOR_NOTIFICATION_UPDATE");
                    intent.putExtra("POWER_DOCTOR_NOTIFICATION_UPDATE_MODE", isChecked ? 0 : 1);
                    sendBroadcast(intent);
                }
            }
        });
    }

    /**
     * A field initializer, so it already exists when onCreate hands it to the rows.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dispatches on the clicked view's id; any other id does nothing.
            switch (v.getId()) {
                case R.id.btn_language:
                    startActivity(new Intent(SettingActivity.this, LanguageActivity.class));
                    break;
                case R.id.btn_notification:
                    startActivity(new Intent(SettingActivity.this, NotificationActivity.class));
                    break;
                case R.id.btn_ignore_app:
                    startActivity(new Intent(SettingActivity.this, IgnoreAppActivity.class));
                    break;
                case R.id.btn_unplug_alarm:
                    // Without a PIN the alarm screen first takes a new one (mode 1); with one it
                    // asks for it before showing the alarm settings (mode 2).
                    Intent unplug = new Intent(SettingActivity.this, UnplugActivity.class);
                    // getValue returns the text "NULL" for a key that was never written, and that
                    // is how an unset PIN is recognized.
                    unplug.putExtra("MODE", store.getValue("UNPLUG_REMIN_PASS").equals("NULL") ? 1 : 2);
                    startActivity(unplug);
                    break;
                case R.id.btn_fast_charge:
                    startActivity(new Intent(SettingActivity.this, FastChargeSettingActivity.class));
                    break;
            }
        }
    };

    /** Closes the store. */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Set to null after closing so the store isn't closed twice.
        if (store != null) {
            store.close();
            store = null;
        }
    }
}
