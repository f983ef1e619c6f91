/*
 * Lets the user build a mode (a named set of Wi-Fi, mobile data, Bluetooth, sync, haptic, sound,
 * brightness and screen timeout choices) or edit one passed in through the intent extras, then
 * stores it through SettingsStore and returns a result code to the calling activity. onCreate
 * binds the views, routes every row and both header buttons to one shared click listener, and,
 * when extras are present, loads the switches and value labels from the passed BatteryRecord.
 * Tapping a row flips its switch, while the brightness and timeout rows open an ExitReminderDialog
 * with the current level. On done, the listener reads the screen back into a record, saves it, and
 * finishes with a result naming whether a mode was edited or added.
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
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import apps.charge.battery.R;
import apps.charge.battery.ExitReminderDialog;
import apps.charge.battery.data.SettingsStore;
import apps.charge.battery.util.BatteryRecord;
import apps.charge.battery.util.ThemeColors;

import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.kyleduo.switchbutton.SwitchButton;
import com.rey.material.widget.RelativeLayout;

public class AddModeActivity extends Activity {

    /**
     * These values go out under "RESULT_MODE" in the result intent. The back button sends 0, so
     * the caller sees 0 for nothing saved, 1 for an edited mode and 2 for a new one.
     */
    private static final int RESULT_EDIT_MODE = 1;
    private static final int RESULT_NEW_MODE = 2;

    private SettingsStore modeManager;
    private Typeface regularTypeface;
    private Typeface boldTypeface;
    /**
     * The record that is filled from the screen and saved on done. It starts fresh even when
     * editing, so only the fields the done branch sets are written from it; the edited record's
     * scale is passed to saveMode separately.
     */
    private BatteryRecord mode = new BatteryRecord();
    /**
     * The record received under "EDIT_MODE". It stays null unless the intent has extras, which is
     * why only the editing branch of done reads its scale.
     */
    private BatteryRecord editMode;
    /**
     * A 1-based index handed to showBrightnessDialog: 1 is auto and 2 to 7 are 10%, 20%, 30%, 50%,
     * 80% and 100%. The default of 5 preselects 50% for a new mode, and the timeout default of 1
     * preselects 15s.
     */
    private int brightnessLevel = 5;
    private int timeoutLevel = 1;
    /**
     * Set to true whenever the launching intent carries any extras at all, not only when
     * "EDIT_MODE" is among them.
     */
    private boolean editing = false;
    private int editPosition;
    private FrameLayout backButton;
    private FrameLayout doneButton;
    private RelativeLayout wifiRow;
    private RelativeLayout dataRow;
    private RelativeLayout bluetoothRow;
    private RelativeLayout syncRow;
    private RelativeLayout brightnessRow;
    private RelativeLayout timeoutRow;
    private RelativeLayout hapticRow;
    private RelativeLayout soundRow;
    private SwitchButton wifiSwitch;
    private SwitchButton bluetoothSwitch;
    private SwitchButton dataSwitch;
    private SwitchButton syncSwitch;
    private SwitchButton feedbackSwitch;
    private SwitchButton soundSwitch;
    private EditText nameInput;
    private TextView brightnessValue;
    private TextView timeoutValue;

    /**
     * A single listener serves all eight rows and both buttons and dispatches on the view id. The
     * dialog is built on every click, though only the brightness and timeout cases use it.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ExitReminderDialog dialog = new ExitReminderDialog(AddModeActivity.this);
            switch (v.getId()) {
                case R.id.icon_back:
                    Intent intent = new Intent();
                    // Cancelling reports 0. setResult comes before onBackPressed because the
                    // result has to be set before the activity finishes for the caller to receive
                    // it.
                    intent.putExtra("RESULT_MODE", 0);
                    setResult(RESULT_OK, intent);
                    onBackPressed();
                    break;
                case R.id.btn_done:
                    // An empty name blocks saving and shows a short snackbar. A name made only of
                    // spaces is not empty and is accepted.
                    if (nameInput.getText().toString().isEmpty()) {
                        SnackbarManager.show(Snackbar.with(AddModeActivity.this)
                                .text(R.string.please_enter_name_mode)
                                .actionLabel(R.string.close)
                                .actionLabelTypeface(boldTypeface)
                                .actionColor(Color.parseColor("#FF8A80"))
                                .duration(Snackbar.SnackbarDuration.LENGTH_SHORT));
                        break;
                    }
                    // Switch states are stored as "1" or "0" strings, and sound as the ringer mode
                    // the appliers set: "2" normal or "0" silent. The edit branch in onCreate reads
                    // them back by the same rule.
                    if (wifiSwitch.isChecked()) mode.setWifi("1");
                    else mode.setWifi("0");

                    if (bluetoothSwitch.isChecked()) mode.setBluetooth("1");
                    else mode.setBluetooth("0");

                    if (dataSwitch.isChecked()) mode.setMobileData("1");
                    else mode.setMobileData("0");

                    if (syncSwitch.isChecked()) mode.setSync("1");
                    else mode.setSync("0");

                    if (feedbackSwitch.isChecked()) mode.setHaptic("1");
                    else mode.setHaptic("0");

                    // Sound is the only switch that is not saved as "1" when on: it is saved as
                    // "2", and onCreate checks getCapacity against "2" to match.
                    if (soundSwitch.isChecked()) mode.setSound("2");
                    else mode.setSound("0");

                    // The label holds either the localized auto text or a percent string. Auto is
                    // stored as "1000", the same value setBrightness and onCreate test for. Any
                    // other label text is stored unchanged, for example "50%".
                    if (brightnessValue.getText().equals(getString(R.string.auto)))
                        mode.setBrightness("1000");
                    else mode.setBrightness(brightnessValue.getText().toString());

                    // The label is compared against each localized timeout string and turned into
                    // a short code, for example the 2m string becomes "2m". If none of the strings
                    // match, no setter runs and the record's screen timeout is left untouched.
                    if (timeoutValue.getText().equals(getString(R.string.timeout_15s)))
                        mode.setScreenTimeout("15s");
                    if (timeoutValue.getText().equals(getString(R.string.timeout_30s)))
                        mode.setScreenTimeout("30s");
                    if (timeoutValue.getText().equals(getString(R.string.timeout_1m)))
                        mode.setScreenTimeout("1m");
                    if (timeoutValue.getText().equals(getString(R.string.timeout_2m)))
                        mode.setScreenTimeout("2m");
                    if (timeoutValue.getText().equals(getString(R.string.timeout_5m)))
                        mode.setScreenTimeout("5m");
                    if (timeoutValue.getText().equals(getString(R.string.timeout_10m)))
                        mode.setScreenTimeout("10m");
                    if (timeoutValue.getText().equals(getString(R.string.timeout_30m)))
                        mode.setScreenTimeout("30m");

                    // The name is saved exactly as typed, without trimming.
                    mode.setName(nameInput.getText().toString());

                    intent = new Intent();
                    // When editing, saveMode receives true and the original record's scale, and
                    // the list position that came in is returned under "RESULT_MODE_POSITION". A
                    // new mode receives false and a scale of 0, and no position is returned.
                    if (editing) {
                        modeManager.saveMode(mode, true, editMode.getScale());
                        intent.putExtra("RESULT_MODE", RESULT_EDIT_MODE);
                        intent.putExtra("RESULT_MODE_POSITION", editPosition);
                    } else {
                        modeManager.saveMode(mode, false, 0);
                        intent.putExtra("RESULT_MODE", RESULT_NEW_MODE);
                    }

                    setResult(RESULT_OK, intent);
                    // This finishes through the overridden onBackPressed, so saving and cancelling
                    // both play the same exit animation.
                    AddModeActivity.this.onBackPressed();
                    break;

                case R.id.fl_wifi:
                    // setCheckedNoEvent flips the switch without firing its change listener. The
                    // whole row is the tap target, so a tap anywhere on the row toggles the
                    // switch.
                    wifiSwitch.setCheckedNoEvent(!wifiSwitch.isChecked());
                    break;

                case R.id.fl_mobile_data:
                    dataSwitch.setCheckedNoEvent(!dataSwitch.isChecked());
                    break;

                case R.id.fl_bluetooth:
                    bluetoothSwitch.setCheckedNoEvent(!bluetoothSwitch.isChecked());
                    break;

                case R.id.fl_sync:
                    syncSwitch.setCheckedNoEvent(!syncSwitch.isChecked());
                    break;

                case R.id.fl_brightness:
                    // The dialog receives the current level so it can preselect it. Setting the
                    // new value is left to the dialog, since nothing here reads its choice.
                    dialog.showBrightnessDialog(brightnessLevel);
                    break;

                case R.id.fl_screen_time_out:
                    dialog.showTimeoutDialog(timeoutLevel);
                    break;

                case R.id.fl_haptic:
                    feedbackSwitch.setCheckedNoEvent(!feedbackSwitch.isChecked());
                    break;

                case R.id.fl_sound:
                    soundSwitch.setCheckedNoEvent(!soundSwitch.isChecked());
                    break;
            }
        }
    };

    /**
     * Paints the root frame in the theme's primary color, which matches the status bar color set
     * in onCreate.
     */
    private void applyWindowBackground() {
        findViewById(R.id.frameview).setBackgroundColor(ThemeColors.primaryColor);
    }

    public int getStatusBarHeight() {
        int result = 0;
        // The platform "status_bar_height" dimension is looked up by name. If it is not found the
        // height stays 0, and the tint view collapses.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Does nothing below KitKat. onCreate calls it only below Lollipop, so in practice it applies
     * on API levels 19 and 20.
     */
    public void setStatusBarTint(View statusBar, int color) {
        // Make the system status bar translucent and tint a view placed beneath it
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
            );

            // Size the manual status bar to the system one
            int height = getStatusBarHeight();
            // This changes the layout params the view already has, so the view must come from the
            // layout set by setContentView.
            statusBar.getLayoutParams().height = height;
            statusBar.setBackgroundColor(color);
        }
    }

    /**
     * Turns a stored brightness string into a dialog level and a label. "1000" gives level 1 with
     * the auto text. A known percent picks levels 2 to 7, so "30%" gives 4. Any other string
     * leaves the level as it was but is still shown as the label.
     */
    public void setBrightness(String brightness) {
        if (brightness.equals("1000")) {
            brightnessLevel = 1;
            brightnessValue.setText(R.string.auto);
        } else {
            if (brightness.equals("10%")) brightnessLevel = 2;
            else if (brightness.equals("20%")) brightnessLevel = 3;
            else if (brightness.equals("30%")) brightnessLevel = 4;
            else if (brightness.equals("50%")) brightnessLevel = 5;
            else if (brightness.equals("80%")) brightnessLevel = 6;
            else if (brightness.equals("100%")) brightnessLevel = 7;
            brightnessValue.setText(brightness);
        }
    }

    /**
     * Turns a stored timeout code into a level from 1 to 7 and its localized label; for example
     * "2m" gives level 4 and the timeout_2m text. An unknown code changes neither the level nor
     * the label.
     */
    public void setTimeout(String timeout) {
        if (timeout.equals("15s")) {
            timeoutLevel = 1;
            timeoutValue.setText(R.string.timeout_15s);
        } else if (timeout.equals("30s")) {
            timeoutLevel = 2;
            timeoutValue.setText(R.string.timeout_30s);
        } else if (timeout.equals("1m")) {
            timeoutLevel = 3;
            timeoutValue.setText(R.string.timeout_1m);
        } else if (timeout.equals("2m")) {
            timeoutLevel = 4;
            timeoutValue.setText(R.string.timeout_2m);
        } else if (timeout.equals("5m")) {
            timeoutLevel = 5;
            timeoutValue.setText(R.string.timeout_5m);
        } else if (timeout.equals("10m")) {
            timeoutLevel = 6;
            timeoutValue.setText(R.string.timeout_10m);
        } else if (timeout.equals("30m")) {
            timeoutLevel = 7;
            timeoutValue.setText(R.string.timeout_30m);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_out_left, R.anim.fade_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before any findViewById call below, or the lookups return null.
        setContentView(R.layout.add_mode_save_activity);

        modeManager = new SettingsStore(this);
        regularTypeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
        boldTypeface = Typeface.createFromAsset(getAssets(), "fonts/RobotoCondensed-Bold.ttf");

        // From Lollipop on, the system status bar is colored directly. Older versions tint the
        // statusBarBackground view from the layout instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ThemeColors.primaryColor);

        } else {
            View statusBar = findViewById(R.id.statusBarBackground);
            setStatusBarTint(statusBar, ThemeColors.primaryColor);
        }

        backButton = (FrameLayout) findViewById(R.id.icon_back);
        doneButton = (FrameLayout) findViewById(R.id.btn_done);
        wifiRow = (RelativeLayout) findViewById(R.id.fl_wifi);
        dataRow = (RelativeLayout) findViewById(R.id.fl_mobile_data);
        bluetoothRow = (RelativeLayout) findViewById(R.id.fl_bluetooth);
        syncRow = (RelativeLayout) findViewById(R.id.fl_sync);
        brightnessRow = (RelativeLayout) findViewById(R.id.fl_brightness);
        timeoutRow = (RelativeLayout) findViewById(R.id.fl_screen_time_out);
        hapticRow = (RelativeLayout) findViewById(R.id.fl_haptic);
        soundRow = (RelativeLayout) findViewById(R.id.fl_sound);

        backButton.setOnClickListener(clickListener);
        doneButton.setOnClickListener(clickListener);
        wifiRow.setOnClickListener(clickListener);
        dataRow.setOnClickListener(clickListener);
        bluetoothRow.setOnClickListener(clickListener);
        syncRow.setOnClickListener(clickListener);
        brightnessRow.setOnClickListener(clickListener);
        timeoutRow.setOnClickListener(clickListener);
        hapticRow.setOnClickListener(clickListener);
        soundRow.setOnClickListener(clickListener);

        wifiSwitch = (SwitchButton) findViewById(R.id.switch_enable_wifi);
        bluetoothSwitch = (SwitchButton) findViewById(R.id.switch_enable_bluetooth);
        dataSwitch = (SwitchButton) findViewById(R.id.switch_enable_data);
        syncSwitch = (SwitchButton) findViewById(R.id.switch_enable_sync);
        feedbackSwitch = (SwitchButton) findViewById(R.id.switch_enable_feedback);
        soundSwitch = (SwitchButton) findViewById(R.id.switch_enable_sound);

        // A new mode starts with Wi-Fi and sound on and every other switch off. The edit branch
        // below sets all six switches again.
        wifiSwitch.setCheckedNoEvent(true);
        soundSwitch.setCheckedNoEvent(true);

        nameInput = (EditText) findViewById(R.id.title_name);
        brightnessValue = (TextView) findViewById(R.id.mode_brightness);
        timeoutValue = (TextView) findViewById(R.id.mode_screen_timeout);

        // Get Extra when edit mode
        Bundle extras = getIntent().getExtras();
        // Any extras at all are treated as an edit request. The edit data is then read without
        // checks, so a missing "EDIT_MODE" would give a null record here.
        if (extras != null) {
            editing = true;
            editPosition = extras.getInt("EDIT_MODE_POSITION");
            editMode = (BatteryRecord) extras.getSerializable("EDIT_MODE");
            // The mode name is read from getCurrent, the same field the schedule list shows as a
            // mode name.
            nameInput.setText(editMode.getCurrent().toString());
            // Record getters map onto switches: getNote to Wi-Fi, getHealth to Bluetooth,
            // getTemperature to mobile data, getTimestamp to sync, getVoltage to haptic and
            // getCapacity to sound. A value of "1" means on, and for sound "2".
            if (editMode.getNote().equals("1")) wifiSwitch.setCheckedNoEvent(true);
            else wifiSwitch.setCheckedNoEvent(false);
            if (editMode.getHealth().equals("1")) bluetoothSwitch.setCheckedNoEvent(true);
            else bluetoothSwitch.setCheckedNoEvent(false);
            if (editMode.getTemperature().equals("1")) dataSwitch.setCheckedNoEvent(true);
            else dataSwitch.setCheckedNoEvent(false);
            if (editMode.getTimestamp().equals("1")) syncSwitch.setCheckedNoEvent(true);
            else syncSwitch.setCheckedNoEvent(false);
            if (editMode.getVoltage().equals("1")) feedbackSwitch.setCheckedNoEvent(true);
            else feedbackSwitch.setCheckedNoEvent(false);
            if (editMode.getCapacity().equals("2")) soundSwitch.setCheckedNoEvent(true);
            else soundSwitch.setCheckedNoEvent(false);

            // The brightness label is loaded from getPlugType: "1000" shows the auto text, and
            // anything else is shown as the raw stored string.
            if (editMode.getPlugType().equals("1000")) brightnessValue.setText(R.string.auto);
            else brightnessValue.setText(editMode.getPlugType().toString());

            // These are the same seven codes the done branch writes. setTimeout below sets this
            // same label again and also sets the level.
            if (editMode.getRemaining().equals("15s")) timeoutValue.setText(R.string.timeout_15s);

            if (editMode.getRemaining().equals("30s")) timeoutValue.setText(R.string.timeout_30s);

            if (editMode.getRemaining().equals("1m")) timeoutValue.setText(R.string.timeout_1m);

            if (editMode.getRemaining().equals("2m")) timeoutValue.setText(R.string.timeout_2m);

            if (editMode.getRemaining().equals("5m")) timeoutValue.setText(R.string.timeout_5m);

            if (editMode.getRemaining().equals("10m")) timeoutValue.setText(R.string.timeout_10m);

            if (editMode.getRemaining().equals("30m")) timeoutValue.setText(R.string.timeout_30m);

            // The dialogs preselect the stored brightness and timeout.
            setBrightness(editMode.getPlugType());
            setTimeout(editMode.getRemaining());

        }

        ((ImageView) findViewById(R.id.img_wifi)).setColorFilter(getResources().getColor(R.color.color_icon));
        ((ImageView) findViewById(R.id.img_mobile_data)).setColorFilter(getResources().getColor(R.color.color_icon));
        ((ImageView) findViewById(R.id.img_bluetooth)).setColorFilter(getResources().getColor(R.color.color_icon));
        ((ImageView) findViewById(R.id.img_sync)).setColorFilter(getResources().getColor(R.color.color_icon));
        ((ImageView) findViewById(R.id.img_brightness)).setColorFilter(getResources().getColor(R.color.color_icon));
        ((ImageView) findViewById(R.id.img_screen_time_out)).setColorFilter(getResources().getColor(R.color.color_icon));
        ((ImageView) findViewById(R.id.img_haptic)).setColorFilter(getResources().getColor(R.color.color_icon));
        ((ImageView) findViewById(R.id.img_sound)).setColorFilter(getResources().getColor(R.color.color_icon));

        // This runs after the views are bound, because it looks up the root frame by id.
        applyWindowBackground();

        ((TextView) findViewById(R.id.tv_title)).setTypeface(boldTypeface);
        ((TextView) findViewById(R.id.tv_add_mode)).setTypeface(boldTypeface);
        ((TextView) findViewById(R.id.tv_connect)).setTypeface(boldTypeface);
        ((TextView) findViewById(R.id.tv_device)).setTypeface(boldTypeface);
        // The two value labels use the bold face, while the row captions and the name field use
        // the regular face.
        brightnessValue.setTypeface(boldTypeface);
        timeoutValue.setTypeface(boldTypeface);
        ((EditText) findViewById(R.id.title_name)).setTypeface(regularTypeface);
        ((TextView) findViewById(R.id.tv_wifi)).setTypeface(regularTypeface);
        ((TextView) findViewById(R.id.tv_data)).setTypeface(regularTypeface);
        ((TextView) findViewById(R.id.tv_bluetooth)).setTypeface(regularTypeface);
        ((TextView) findViewById(R.id.tv_sync)).setTypeface(regularTypeface);
        ((TextView) findViewById(R.id.tv_brightness)).setTypeface(regularTypeface);
        ((TextView) findViewById(R.id.tv_screen_timeout)).setTypeface(regularTypeface);
        ((TextView) findViewById(R.id.tv_feedback)).setTypeface(regularTypeface);
        ((TextView) findViewById(R.id.tv_sound)).setTypeface(regularTypeface);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The store is closed once, and the field is then cleared so a later use cannot reach a
        // closed store.
        if (modeManager != null) {
            modeManager.close();
            modeManager = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
