/*
 * Locks an unplug alarm behind a four-digit PIN and hosts the alarm's settings panel on the same
 * screen. A static mode, read from the launching intent's "MODE" extra, decides what a completed
 * PIN does. Mode 0 checks it and, on a match, broadcasts "UNPLUG_ALERT" with mode 0 and closes.
 * Mode 2 checks it and reveals the settings. Mode 3 checks the old PIN, then switches to mode 1,
 * which takes a new PIN twice and stores it. Mode 0 also runs a static countdown that broadcasts
 * "UNPLUG_ALERT" with mode 1 when it ends, and the settings travel as one underscore-joined string
 * that the views edit through settingValues and saveSettings.
 */
package apps.charge.battery.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

import apps.charge.battery.R;
import apps.charge.battery.data.SettingsStore;
import apps.charge.battery.util.ThemeColors;

/**
 * Activity that swaps between two panels, passLayout for PIN entry and settingsLayout for the
 * alarm options; only one is visible at a time.
 */
public class UnplugActivity extends Activity {
    private FrameLayout zeroButton, oneButton, twoButton, threeButton, fourButton, fiveButton;
    private FrameLayout sixButton, sevenButton, eightButton, nineButton, deleteButton;
    private FrameLayout timeOutLayout, cancelButton, tryAgainButton;
    private FrameLayout backIcon;
    private View passDot1, passDot2, passDot3, passDot4;
    private ImageView timeOutIcon;
    private ImageView vibrateIcon, volumeIcon;
    private TextView timeOutText, passPrompt, timeOutContent;
    private LinearLayout cancelRetryLayout;
    /**
     * Four-digit strings built from enteredDigits. In mode 1, firstPass is the first entry and
     * secondPass the confirmation. Both are set back to null whenever PIN entry restarts.
     */
    public String firstPass, secondPass;
    /**
     * One slot per PIN digit. digitCount is the slot for the next digit, from 0 to 3; it stays at
     * 3 after the fourth digit and is reset by the check that follows.
     */
    private int[] enteredDigits = new int[4];
    private int digitCount=0;
    private int timeOutSeconds;
    /**
     * Static, so a countdown started by one instance can be cancelled from another; startCountdown
     * replaces it and a correct PIN in mode 0 cancels it.
     */
    private static CountDownTimer timer;
    private Animation shakeAnimation;
    private SettingsStore prefs;
    private RelativeLayout vibrateLayout, flashAlertLayout, notifyToggleLayout, changePassLayout;
    private SwitchButton notifySwitch, flashSwitch;
    private DiscreteSeekBar timeOutSeekBar, volumeSeekBar, blinkSpeedSeekBar;
    private RelativeLayout passLayout, settingsLayout;
    private String[] settingValues;
    /**
     * changingPass marks a PIN change begun from the settings panel, so cancel and back return to
     * settings instead of closing. inputLocked makes every click a no-op during the 300 ms check
     * after the fourth digit.
     */
    private boolean changingPass = false, inputLocked = false;
    private boolean paused=false;
    /**
     * Static, so it carries over between instances. onCreate turns modes 0 and 4 into 0 after
     * setting up the countdown view.
     */
    private static int mode=0;
    /**
     * Positions of each field in the underscore-split settings string; saveSettings writes the
     * fields back in this same order, so changing one index means changing the stored layout.
     */
    private int timeOutIndex = 0, volumeIndex = 1, vibrateIndex = 2, flashIndex = 3, blinkSpeedIndex = 4;

    /**
     * Stores the digit at slot digitCount and fills the matching dot. The first three digits
     * advance digitCount; the fourth locks input and, after a 300 ms timer, checks or records the
     * PIN according to mode.
     */
    private void enterDigit(int digit)
    {
        enteredDigits[digitCount] = digit;
        if (digitCount==0)
            passDot1.setBackgroundResource(R.drawable.button_pass_input);
        if (digitCount==1)
            passDot2.setBackgroundResource(R.drawable.button_pass_input);
        if (digitCount==2)
            passDot3.setBackgroundResource(R.drawable.button_pass_input);
        // digitCount is not advanced on the fourth digit. The short delay lets the fourth dot show
        // as filled before the check resets the dots or hides the panel.
        if (digitCount==3) {
            inputLocked = true;
            passDot4.setBackgroundResource(R.drawable.button_pass_input);
            // Only onFinish does work; the 100 ms tick interval has no effect.
            new CountDownTimer(300, 100) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    try {
                        if (mode==0 || mode==2 || mode==3) {
                            // Digits are joined as decimal text, so 1,0,4,7 gives "1047". The
                            // stored PIN carries a "pass_" prefix, so the comparison is against
                            // "pass_1047".
                            firstPass = "" + enteredDigits[0] + enteredDigits[1] + enteredDigits[2] + enteredDigits[3];
                            if (prefs.getValue("UNPLUG_REMIN_PASS").equals("pass_" + firstPass)) {
                                if (mode==0) {
                                    // The shared countdown is stopped before the off broadcast, so
                                    // it cannot later send the trigger broadcast after a correct
                                    // PIN.
                                    if (timer!=null)
                                        timer.cancel();
                                    // Mode 0 in the extra tells the receiver of "UNPLUG_ALERT" to
                                    // stand down, the counterpart of mode 1 sent when the
                                    // countdown ends.
                                    Intent disableAlarms = new Intent();
                                    disableAlarms.setAction("UNPLUG_ALERT");
                                    disableAlarms.putExtra("UNPLUG_ALERT_MODE", 0);
                                    sendBroadcast(disableAlarms);
                                    finish();
                                }
                                else if (mode==2) {
                                    // Correct PIN in mode 2 reveals settings and reloads them from
                                    // storage.
                                    settingsLayout.setVisibility(View.VISIBLE);
                                    hidePassLayout();
                                    refreshSettingsView();
                                }
                                else if (mode==3) {
                                    // Old PIN accepted: both entries are cleared and the mode
                                    // becomes 1, so the next two entries are the new PIN and its
                                    // confirmation.
                                    firstPass = null;
                                    secondPass = null;
                                    passPrompt.setText(R.string.enter_new_pass);
                                    digitCount = 0;
                                    passDot1.setBackgroundResource(R.drawable.button_pass);
                                    passDot2.setBackgroundResource(R.drawable.button_pass);
                                    passDot3.setBackgroundResource(R.drawable.button_pass);
                                    passDot4.setBackgroundResource(R.drawable.button_pass);
                                    mode = 1;
                                }
                            } else {
                                // Wrong PIN: the prompt shakes and the dots clear, while the mode
                                // stays the same so the user simply tries again.
                                passPrompt.startAnimation(shakeAnimation);
                                digitCount = 0;
                                passDot1.setBackgroundResource(R.drawable.button_pass);
                                passDot2.setBackgroundResource(R.drawable.button_pass);
                                passDot3.setBackgroundResource(R.drawable.button_pass);
                                passDot4.setBackgroundResource(R.drawable.button_pass);
                            }
                        }
                        else if (mode==1)
                        {
                            // The first full entry becomes firstPass. Every later entry replaces
                            // secondPass, so after a mismatch the first entry is kept and only the
                            // confirmation is asked for again; try-again is what clears firstPass.
                            if (firstPass == null)
                                firstPass = "" + enteredDigits[0] + enteredDigits[1] + enteredDigits[2] + enteredDigits[3];
                            else
                                secondPass = "" + enteredDigits[0] + enteredDigits[1] + enteredDigits[2] + enteredDigits[3];
                            // Example: entries 1234 then 1234 store "pass_1234". Entries 1234 then
                            // 4321 shake the prompt and wait for another confirmation of 1234.
                            if (secondPass != null && secondPass.equals(firstPass)) {
                                prefs.putValue("UNPLUG_REMIN_PASS", "pass_"+secondPass);
                                // A first-time setup also turns the reminder on. A change started
                                // from settings leaves the reminder flag as it is and only clears
                                // changingPass.
                                if (!changingPass)
                                    prefs.putValue("UNPLUG_REMIN", "true");
                                else
                                    changingPass=false;
                                settingsLayout.setVisibility(View.VISIBLE);
                                hidePassLayout();
                                refreshSettingsView();
                            } else {
                                // After the first entry secondPass is still null, so there is no
                                // shake; the prompt just switches to the confirm text.
                                if (secondPass != null)
                                    passPrompt.startAnimation(shakeAnimation);
                                passPrompt.setText(R.string.confirm_pass);
                                digitCount = 0;
                                passDot1.setBackgroundResource(R.drawable.button_pass);
                                passDot2.setBackgroundResource(R.drawable.button_pass);
                                passDot3.setBackgroundResource(R.drawable.button_pass);
                                passDot4.setBackgroundResource(R.drawable.button_pass);
                            }
                        }
                        // Input unlocks only after the chosen branch has finished updating mode
                        // and views.
                        inputLocked = false;
                    } catch (Exception e) {}
                }
            }.start();
        }
        else
            digitCount += 1;
    }

    /**
     * Copies the stored reminder flag and the five settings into the switches, seekbars, icons and
     * labels. setCheckedNoEvent keeps the switch listeners from writing the values straight back.
     * Any exception while reading or parsing is caught, so the views not reached yet keep their
     * previous state.
     */
    private void refreshSettingsView()
    {
        try {
            if (prefs.getValue("UNPLUG_REMIN").equals("true")) {
                notifySwitch.setCheckedNoEvent(true);
                ((TextView) this.findViewById(R.id.tv_unplug_notify_on_off)).setText(R.string.enable);
                ((TextView) this.findViewById(R.id.tv_unplug_notify_on_off)).setTextColor(getResources().getColor(R.color.colorThumbTrue));
            } else {
                notifySwitch.setCheckedNoEvent(false);
                ((TextView) this.findViewById(R.id.tv_unplug_notify_on_off)).setText(R.string.disable);
                ((TextView) this.findViewById(R.id.tv_unplug_notify_on_off)).setTextColor(getResources().getColor(R.color.color_text_sub_item_setting));
            }

            // Stored as timeout_volume_vibrate_flash_blinkSpeed
            settingValues = null;
            // Also refills settingValues, which the seekbar and toggle handlers edit in place and
            // saveSettings serialises; those handlers rely on this array being loaded first.
            settingValues = prefs.getValue("UNPLUG_REMIN_SETTINGS_VALUE").split("_");
            // Values below 10 get a leading zero: 5 shows "05s" and 30 shows "30s".
            if (Integer.parseInt(settingValues[timeOutIndex])<10)
                timeOutContent.setText("0"+settingValues[timeOutIndex]+"s");
            else
                timeOutContent.setText(settingValues[timeOutIndex]+"s");
            timeOutSeekBar.setProgress(Integer.parseInt(settingValues[timeOutIndex]));
            volumeSeekBar.setProgress(Integer.parseInt(settingValues[volumeIndex]));
            blinkSpeedSeekBar.setProgress(Integer.parseInt(settingValues[blinkSpeedIndex]));
            // A volume of 0 shows the silent icon in the dim color; any other value shows the
            // volume icon in the accent color.
            if (Integer.parseInt(settingValues[volumeIndex])==0)
            {
                volumeIcon.setImageResource(R.drawable.ic_silent);
                volumeIcon.setColorFilter(getResources().getColor(R.color.color_button_setting_icon_dim));
            }
            else
            {
                volumeIcon.setImageResource(R.drawable.ic_volume_on);
                volumeIcon.setColorFilter(ThemeColors.accentColor);
            }
            // Only the exact text "ON" counts as on; any other value dims the icon or unchecks the
            // switch.
            if (settingValues[vibrateIndex].equals("ON"))
                vibrateIcon.setColorFilter(ThemeColors.accentColor);
            else
                vibrateIcon.setColorFilter(getResources().getColor(R.color.color_button_setting_icon_dim));
            if (settingValues[flashIndex].equals("ON"))
                flashSwitch.setCheckedNoEvent(true);
            else
                flashSwitch.setCheckedNoEvent(false);
        } catch (Exception e) {}
    }

    /**
     * Joins the five fields in storage order, so {"15","3","ON","OFF","2"} becomes
     * "15_3_ON_OFF_2". It needs settingValues to have been filled by refreshSettingsView.
     */
    private void saveSettings()
    {
        prefs.putValue("UNPLUG_REMIN_SETTINGS_VALUE",
                settingValues[timeOutIndex] + "_" +
                settingValues[volumeIndex] + "_" +
                settingValues[vibrateIndex] + "_" +
                settingValues[flashIndex] + "_" +
                settingValues[blinkSpeedIndex]);
    }

    /**
     * Looks up every view and attaches listeners. It must run after setContentView and before
     * applyTheme, refreshSettingsView and the mode setup in onCreate, because those use these
     * fields.
     */
    private void bindViews()
    {
        backIcon = (FrameLayout)this.findViewById(R.id.icon_back);
        passLayout = (RelativeLayout)this.findViewById(R.id.layout_pass);
        settingsLayout = (RelativeLayout)this.findViewById(R.id.layout_unplug_setting);
        zeroButton = (FrameLayout)this.findViewById(R.id.btn_0);
        oneButton = (FrameLayout)this.findViewById(R.id.btn_1);
        twoButton = (FrameLayout)this.findViewById(R.id.btn_2);
        threeButton = (FrameLayout)this.findViewById(R.id.btn_3);
        fourButton = (FrameLayout)this.findViewById(R.id.btn_4);
        fiveButton = (FrameLayout)this.findViewById(R.id.btn_5);
        sixButton = (FrameLayout)this.findViewById(R.id.btn_6);
        sevenButton = (FrameLayout)this.findViewById(R.id.btn_7);
        eightButton = (FrameLayout)this.findViewById(R.id.btn_8);
        nineButton = (FrameLayout)this.findViewById(R.id.btn_9);
        deleteButton = (FrameLayout)this.findViewById(R.id.btn_del);
        passDot1 = this.findViewById(R.id.view_input_pass_1);
        passDot2 = this.findViewById(R.id.view_input_pass_2);
        passDot3 = this.findViewById(R.id.view_input_pass_3);
        passDot4 = this.findViewById(R.id.view_input_pass_4);
        timeOutText = (TextView)this.findViewById(R.id.tv_time_out);
        passPrompt = (TextView)this.findViewById(R.id.tv_input_pass);
        timeOutLayout = (FrameLayout)this.findViewById(R.id.layout_time_out);
        cancelRetryLayout = (LinearLayout)this.findViewById(R.id.layout_button_cancel_retry);
        cancelButton = (FrameLayout)this.findViewById(R.id.btn_cancel);
        tryAgainButton = (FrameLayout)this.findViewById(R.id.btn_try_again);
        vibrateLayout = (RelativeLayout)this.findViewById(R.id.ll_vibrate);
        flashAlertLayout = (RelativeLayout)this.findViewById(R.id.btn_flash_alert);
        vibrateIcon = (ImageView)this.findViewById(R.id.img_vibrate);
        volumeIcon = (ImageView)this.findViewById(R.id.img_volume);
        flashSwitch = (SwitchButton)this.findViewById(R.id.switch_flash_alert);
        notifyToggleLayout = (RelativeLayout)this.findViewById(R.id.btn_unplug_notify_on_off);
        changePassLayout = (RelativeLayout)this.findViewById(R.id.ll_change_pass);
        notifySwitch = (SwitchButton)this.findViewById(R.id.switch_unplug_notify_on_off);
        timeOutSeekBar = (DiscreteSeekBar)this.findViewById(R.id.seekbar_time_out);
        volumeSeekBar = (DiscreteSeekBar)this.findViewById(R.id.seekbar_volume);
        blinkSpeedSeekBar = (DiscreteSeekBar)this.findViewById(R.id.seekbar_blink_speed);
        timeOutIcon = (ImageView)this.findViewById(R.id.img_time_out);
        timeOutContent = (TextView)this.findViewById(R.id.tv_time_out_content);

        // Each seekbar listener updates settingValues while dragging and saves the whole string
        // when the drag ends.
        timeOutSeekBar.setOnProgressChangeListener(timeOutListener);
        volumeSeekBar.setOnProgressChangeListener(volumeListener);
        blinkSpeedSeekBar.setOnProgressChangeListener(blinkSpeedListener);

        // Every button shares clickListener, which dispatches on the view id and ignores clicks
        // while inputLocked is set.
        backIcon.setOnClickListener(clickListener);
        zeroButton.setOnClickListener(clickListener);
        oneButton.setOnClickListener(clickListener);
        twoButton.setOnClickListener(clickListener);
        threeButton.setOnClickListener(clickListener);
        fourButton.setOnClickListener(clickListener);
        fiveButton.setOnClickListener(clickListener);
        sixButton.setOnClickListener(clickListener);
        sevenButton.setOnClickListener(clickListener);
        eightButton.setOnClickListener(clickListener);
        nineButton.setOnClickListener(clickListener);
        deleteButton.setOnClickListener(clickListener);
        vibrateLayout.setOnClickListener(clickListener);
        flashAlertLayout.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
        tryAgainButton.setOnClickListener(clickListener);
        notifyToggleLayout.setOnClickListener(clickListener);
        changePassLayout.setOnClickListener(clickListener);

        // Stores the switch state as the text "true" or "false", the same form that
        // refreshSettingsView and the notify row compare with "true".
        notifySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                prefs.putValue("UNPLUG_REMIN", ""+isChecked);
                if (isChecked)
                {
                    // Re-asserts the switch state without firing this listener again, then updates
                    // the label text and color to match.
                    notifySwitch.setCheckedNoEvent(true);
                    ((TextView)UnplugActivity.this.findViewById(R.id.tv_unplug_notify_on_off)).setText(R.string.enable);
                    ((TextView)UnplugActivity.this.findViewById(R.id.tv_unplug_notify_on_off)).setTextColor(UnplugActivity.this.getResources().getColor(R.color.colorThumbTrue));
                }
                else
                {
                    notifySwitch.setCheckedNoEvent(false);
                    ((TextView)UnplugActivity.this.findViewById(R.id.tv_unplug_notify_on_off)).setText(R.string.disable);
                    ((TextView)UnplugActivity.this.findViewById(R.id.tv_unplug_notify_on_off)).setTextColor(UnplugActivity.this.getResources().getColor(R.color.color_text_sub_item_setting));
                }
            }
        });

        // Writes "ON" or "OFF" into the flash field and saves the whole settings string at once.
        flashSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked)
                {
                    settingValues[flashIndex] = "ON";
                    flashSwitch.setCheckedNoEvent(true);
                }
                else
                {
                    settingValues[flashIndex] = "OFF";
                    flashSwitch.setCheckedNoEvent(false);
                }
                saveSettings();
            }
        });

    }

    /**
     * Loads the theme colors, paints the PIN panel and the status bar, and sets the fonts. It runs
     * in onCreate and again in every onResume, so theme changes made elsewhere show on return.
     */
    private void applyTheme()
    {
        ThemeColors.load(this);

        passLayout.setBackgroundColor(ThemeColors.primaryColor);
        this.findViewById(R.id.frameview).setBackgroundColor(ThemeColors.primaryColor);
        // From Lollipop on, the window colors the status bar itself. Older versions tint a
        // placeholder view instead through tintStatusBar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ThemeColors.primaryColor);
        }
        else
            tintStatusBar(this.findViewById(R.id.statusBarBackground), ThemeColors.primaryColor);

        // Fonts are read from the app's assets on every call, including each resume.
        Typeface robotoRegular = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
        Typeface robotoCondensedBold = Typeface.createFromAsset(getAssets(), "fonts/RobotoCondensed-Bold.ttf");
        Typeface robotoCondensedLight = Typeface.createFromAsset(getAssets(), "fonts/RobotoCondensed-Light.ttf");
        ((TextView)this.findViewById(R.id.tv_0)).setTypeface(robotoRegular);
        ((TextView)this.findViewById(R.id.tv_1)).setTypeface(robotoRegular);
        ((TextView)this.findViewById(R.id.tv_2)).setTypeface(robotoRegular);
        ((TextView)this.findViewById(R.id.tv_3)).setTypeface(robotoRegular);
        ((TextView)this.findViewById(R.id.tv_4)).setTypeface(robotoRegular);
        ((TextView)this.findViewById(R.id.tv_5)).setTypeface(robotoRegular);
        ((TextView)this.findViewById(R.id.tv_6)).setTypeface(robotoRegular);
        ((TextView)this.findViewById(R.id.tv_7)).setTypeface(robotoRegular);
        ((TextView)this.findViewById(R.id.tv_8)).setTypeface(robotoRegular);
        ((TextView)this.findViewById(R.id.tv_9)).setTypeface(robotoRegular);
        ((TextView)this.findViewById(R.id.tv_time_out)).setTypeface(robotoCondensedLight);
        ((TextView)this.findViewById(R.id.tv_input_pass)).setTypeface(robotoRegular);
        ((TextView)this.findViewById(R.id.tv_try_again)).setTypeface(robotoRegular);
        ((TextView)this.findViewById(R.id.tv_cancel)).setTypeface(robotoRegular);
        ((TextView)this.findViewById(R.id.title_name)).setTypeface(robotoCondensedBold);
        ((TextView)this.findViewById(R.id.tv_unplug_notify_on_off)).setTypeface(robotoCondensedBold);
        ((TextView)this.findViewById(R.id.tv_change_pass)).setTypeface(robotoRegular);
        ((TextView)this.findViewById(R.id.tv_time_out_title)).setTypeface(robotoCondensedBold);
        ((TextView)this.findViewById(R.id.tv_time_out_content)).setTypeface(robotoCondensedBold);
        ((TextView)this.findViewById(R.id.tv_vibrate)).setTypeface(robotoRegular);
        ((TextView)this.findViewById(R.id.tv_sounf_settings)).setTypeface(robotoCondensedBold);
        ((TextView)this.findViewById(R.id.tv_flash_setting)).setTypeface(robotoCondensedBold);
        ((TextView)this.findViewById(R.id.tv_flash_alert)).setTypeface(robotoRegular);
        ((TextView)this.findViewById(R.id.tv_blink_speed)).setTypeface(robotoRegular);
    }

    /**
     * Only hides the PIN panel; callers make settingsLayout visible themselves where needed.
     */
    private void hidePassLayout()
    {
        passLayout.setVisibility(View.GONE);
    }

    /**
     * Clears the last filled dot and steps digitCount back. Example: after digits 1 and 2,
     * digitCount is 2, so dot 2 empties and the count becomes 1. Dot 4 is never cleared here,
     * because the fourth digit locks input until the check resets every dot.
     */
    private void deleteDigit() {
        if (digitCount==1)
            passDot1.setBackgroundResource(R.drawable.button_pass);
        if (digitCount==2)
            passDot2.setBackgroundResource(R.drawable.button_pass);
        if (digitCount==3)
            passDot3.setBackgroundResource(R.drawable.button_pass);
        if (digitCount > 0)
            digitCount -= 1;
    }

    /**
     * Starts the shared timer ticking every 100 ms, which updates the seconds shown in
     * timeOutText; callers set timeOutSeconds first.
     */
    private void startCountdown()
    {
        // The timer runs one second longer than the setting so the first tick shows the full
        // value. For a 15 s timeout it runs 16000 ms; the first tick at about 15900 ms shows 15,
        // and ticks below 1000 ms show 00 until onFinish. A countdown left running by a closed
        // screen is replaced, so only this screen's PIN has to stop it.
        if (timer!=null)
            timer.cancel();
        timer = new CountDownTimer((timeOutSeconds+1) * 1000, 100) {
            public void onTick(long millisUntilFinished) {
                // Integer division floors the remaining time: 15900 ms gives 15 and 999 ms gives
                // 0.
                int secondsLeft = (int)(millisUntilFinished / 1000);
                if (timeOutText!=null) {
                    // Values under 10 are shown with a leading zero, so 7 appears as "07".
                    if (secondsLeft < 10 && secondsLeft >= 0)
                        timeOutText.setText("0" + secondsLeft);
                    else
                        timeOutText.setText("" + secondsLeft);
                }
            }

            // When time runs out, the digits are replaced by the looping alarm animation and the
            // trigger broadcast is sent. The broadcast goes out even when the views are null.
            public void onFinish() {
                if (timeOutText!=null && timeOutIcon!=null) {
                    timeOutText.setText("00");
                    timeOutText.setVisibility(View.INVISIBLE);
                    timeOutIcon.setVisibility(View.VISIBLE);
                    timeOutIcon.setBackgroundResource(R.drawable.animation_unplug);
                    ((AnimationDrawable) timeOutIcon.getBackground()).start();
                }
                // Mode 1 in the extra asks the receiver of "UNPLUG_ALERT" to start the alert.
                Intent triggerAlarm = new Intent();
                triggerAlarm.setAction("UNPLUG_ALERT");
                triggerAlarm.putExtra("UNPLUG_ALERT_MODE", 1);
                sendBroadcast(triggerAlarm);
            }
        }.start();
    }

    /**
     * Handles every click on the screen. While inputLocked is set, every click is ignored,
     * including the back icon and cancel.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!inputLocked) {
                switch (v.getId()) {
                    case R.id.icon_back:
                        finish();
                        break;
                    // Cancel during a PIN change from settings returns to settings; otherwise it
                    // closes the screen.
                    case R.id.btn_cancel:
                        if (changingPass) {
                            changingPass = false;
                            settingsLayout.setVisibility(View.VISIBLE);
                            hidePassLayout();
                        } else
                            finish();
                        break;
                    // Tapping the reminder row flips the stored flag directly, with the same
                    // result as the switch but without firing the switch's listener.
                    case R.id.btn_unplug_notify_on_off:
                        if (prefs.getValue("UNPLUG_REMIN").equals("true"))
                        {
                            prefs.putValue("UNPLUG_REMIN", "false");
                            notifySwitch.setCheckedNoEvent(false);
                            ((TextView)UnplugActivity.this.findViewById(R.id.tv_unplug_notify_on_off)).setText(R.string.disable);
                            ((TextView)UnplugActivity.this.findViewById(R.id.tv_unplug_notify_on_off)).setTextColor(UnplugActivity.this.getResources().getColor(R.color.color_text_sub_item_setting));
                        }
                        else
                        {
                            prefs.putValue("UNPLUG_REMIN", "true");
                            notifySwitch.setCheckedNoEvent(true);
                            ((TextView)UnplugActivity.this.findViewById(R.id.tv_unplug_notify_on_off)).setText(R.string.enable);
                            ((TextView)UnplugActivity.this.findViewById(R.id.tv_unplug_notify_on_off)).setTextColor(UnplugActivity.this.getResources().getColor(R.color.colorThumbTrue));
                        }
                        break;
                    // Enters mode 3, so the next four digits are checked against the stored PIN
                    // before a new one is taken.
                    case R.id.ll_change_pass:
                        mode = 3;
                        changingPass = true;
                        passPrompt.setText(R.string.enter_pass);
                        passLayout.setVisibility(View.VISIBLE);
                        settingsLayout.setVisibility(View.GONE);
                        cancelRetryLayout.setVisibility(View.VISIBLE);
                        firstPass = null;
                        secondPass = null;
                        digitCount = 0;
                        passDot1.setBackgroundResource(R.drawable.button_pass);
                        passDot2.setBackgroundResource(R.drawable.button_pass);
                        passDot3.setBackgroundResource(R.drawable.button_pass);
                        passDot4.setBackgroundResource(R.drawable.button_pass);
                        break;
                    // Flips between "ON" and "OFF"; any value other than "OFF" counts as on and
                    // becomes "OFF". The whole settings string is saved at once.
                    case R.id.ll_vibrate:
                        if (settingValues[vibrateIndex].equals("OFF"))
                        {
                            settingValues[vibrateIndex] = "ON";
                            vibrateIcon.setColorFilter(ThemeColors.accentColor);
                        }
                        else
                        {
                            settingValues[vibrateIndex] = "OFF";
                            vibrateIcon.setColorFilter(getResources().getColor(R.color.color_button_setting_icon_dim));
                        }
                        saveSettings();
                        break;
                    // Same toggle for flash. setCheckedNoEvent keeps the flash switch listener
                    // from saving a second time.
                    case R.id.btn_flash_alert:
                        if (settingValues[flashIndex].equals("OFF"))
                        {
                            settingValues[flashIndex] = "ON";
                            flashSwitch.setCheckedNoEvent(true);
                        }
                        else
                        {
                            settingValues[flashIndex] = "OFF";
                            flashSwitch.setCheckedNoEvent(false);
                        }
                        saveSettings();
                        break;
                    // Digit buttons all feed enterDigit, which does nothing further once input is
                    // locked on the fourth digit.
                    case R.id.btn_2:
                        enterDigit(2);
                        break;
                    case R.id.btn_1:
                        enterDigit(1);
                        break;
                    case R.id.btn_3:
                        enterDigit(3);
                        break;
                    case R.id.btn_5:
                        enterDigit(5);
                        break;
                    case R.id.btn_4:
                        enterDigit(4);
                        break;
                    case R.id.btn_6:
                        enterDigit(6);
                        break;
                    case R.id.btn_8:
                        enterDigit(8);
                        break;
                    case R.id.btn_7:
                        enterDigit(7);
                        break;
                    case R.id.btn_9:
                        enterDigit(9);
                        break;
                    case R.id.btn_0:
                        enterDigit(0);
                        break;
                    case R.id.btn_del:
                        deleteDigit();
                        break;
                    // Discards both entries and empties the dots. During a change from settings it
                    // returns to mode 3, so the old PIN is asked for again; otherwise the mode
                    // stays and the new-PIN prompt returns.
                    case R.id.btn_try_again:
                        if (changingPass)
                        {
                            mode = 3;
                            passPrompt.setText(R.string.enter_pass);
                        }
                        else
                            passPrompt.setText(R.string.enter_new_pass);
                        firstPass = null;
                        secondPass = null;
                        digitCount = 0;
                        passDot1.setBackgroundResource(R.drawable.button_pass);
                        passDot2.setBackgroundResource(R.drawable.button_pass);
                        passDot3.setBackgroundResource(R.drawable.button_pass);
                        passDot4.setBackgroundResource(R.drawable.button_pass);
                        break;
                }
            }
        }
    };

    /**
     * Updates the field and its label on every progress change, but writes to storage only when
     * the drag ends.
     */
    DiscreteSeekBar.OnProgressChangeListener timeOutListener = new DiscreteSeekBar.OnProgressChangeListener() {
        @Override
        public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
            saveSettings();
        }

        @Override
        public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
            // The label uses the same zero padding as refreshSettingsView, so 8 shows "08s".
            settingValues[timeOutIndex]=""+value;
            if (Integer.parseInt(settingValues[timeOutIndex])<10)
                timeOutContent.setText("0"+settingValues[timeOutIndex]+"s");
            else
                timeOutContent.setText(settingValues[timeOutIndex]+"s");
        }

        @Override
        public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

        }
    };

    /**
     * A volume of 0 switches to the silent icon in the dim color while dragging; the value is
     * saved on release.
     */
    DiscreteSeekBar.OnProgressChangeListener volumeListener = new DiscreteSeekBar.OnProgressChangeListener() {
        @Override
        public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
            saveSettings();
        }

        @Override
        public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
            settingValues[volumeIndex]=""+value;
            if (value==0)
            {
                volumeIcon.setImageResource(R.drawable.ic_silent);
                volumeIcon.setColorFilter(getResources().getColor(R.color.color_button_setting_icon_dim));
            }
            else
            {
                volumeIcon.setImageResource(R.drawable.ic_volume_on);
                volumeIcon.setColorFilter(ThemeColors.accentColor);
            }
        }

        @Override
        public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

        }
    };

    /**
     * Only records the blink speed value; nothing else on screen reflects it.
     */
    DiscreteSeekBar.OnProgressChangeListener blinkSpeedListener = new DiscreteSeekBar.OnProgressChangeListener() {
        @Override
        public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
            saveSettings();
        }

        @Override
        public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
            settingValues[blinkSpeedIndex]=""+value;
        }

        @Override
        public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

        }
    };

    /**
     * Reads the platform's status_bar_height dimension in pixels and returns 0 when that resource
     * is not found.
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
     * From KitKat on, makes the status bar translucent and sizes the placeholder view to the bar's
     * height so its color shows through. Below KitKat it does nothing.
     */
    public void tintStatusBar(View statusBar, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            statusBar.getLayoutParams().height = getStatusBarHeight();
            statusBar.setBackgroundColor(color);
        }
    }

    public void finish()
    {
        super.finish();
    }

    /**
     * During a PIN change from settings, back returns to the settings panel. Otherwise back closes
     * the screen with a slide-out transition, except in mode 0, where it does nothing.
     */
    public void onBackPressed() {
        if ((mode==3 || mode==1) && changingPass)
        {
            changingPass = false;
            settingsLayout.setVisibility(View.VISIBLE);
            hidePassLayout();
        }
        else
        {
            if (mode!=0)
            {
                super.onBackPressed();
                overridePendingTransition(R.anim.slide_out_left, R.anim.fade_out);
            }
        }
    }

    /**
     * The order of steps matters. Views are bound before theming, and refreshSettingsView loads
     * settingValues before modes 0 and 4 read the timeout from it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.unplug_alert_activity);
        shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake_x);
        prefs = new SettingsStore(getApplicationContext());

        bindViews();
        applyTheme();
        refreshSettingsView();

        // With no extras, the static mode keeps whatever value it last had.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle!=null)
            mode = bundle.getInt("MODE",0);
        firstPass = null;
        secondPass = null;
        digitCount = 0;
        passDot1.setBackgroundResource(R.drawable.button_pass);
        passDot2.setBackgroundResource(R.drawable.button_pass);
        passDot3.setBackgroundResource(R.drawable.button_pass);
        passDot4.setBackgroundResource(R.drawable.button_pass);
        // Alarm screens: mode 0 shows and runs the countdown, while mode 4 goes straight to the
        // finished-alarm animation without starting a timer.
        if (mode==0 || mode==4)
        {
            timeOutLayout.setVisibility(View.VISIBLE);
            passPrompt.setText(R.string.enter_pass);
            // The countdown length comes from the first settings field, for example "15" gives 15
            // seconds.
            timeOutSeconds = Integer.parseInt(settingValues[timeOutIndex]);
            if (timeOutSeconds<10)
                timeOutText.setText("0"+timeOutSeconds);
            else
                timeOutText.setText(""+timeOutSeconds);
            if (mode==0) {
                timeOutText.setVisibility(View.VISIBLE);
                timeOutIcon.setVisibility(View.INVISIBLE);
                startCountdown();
            }
            else
            {
                timeOutText.setVisibility(View.INVISIBLE);
                timeOutIcon.setVisibility(View.VISIBLE);
                timeOutIcon.setBackgroundResource(R.drawable.animation_unplug);
                ((AnimationDrawable) timeOutIcon.getBackground()).start();
            }
            // Mode 4 becomes 0 as well, so a PIN entered afterward follows the alarm-off path.
            mode = 0;
        }
        else if (mode==1)
        {
            // First-time setup: there is no countdown, and the cancel and try-again buttons are
            // shown for the two-step entry.
            timeOutLayout.setVisibility(View.INVISIBLE);
            cancelRetryLayout.setVisibility(View.VISIBLE);
            passPrompt.setText(R.string.enter_new_pass);
        }
        else if (mode==2)
        {
            // Settings unlock: there is no countdown, and the cancel and try-again buttons keep
            // their layout visibility.
            timeOutLayout.setVisibility(View.INVISIBLE);
            passPrompt.setText(R.string.enter_pass);
        }
    }

    /**
     * Closes the settings store and drops the reference, so a repeated call skips the close.
     */
    @Override
    public void onDestroy()
    {
        if (prefs!=null)
        {
            prefs.close();
            prefs=null;
        }
        super.onDestroy();
    }

    /**
     * Intents without extras are ignored. With extras, finish marks the screen as closing, and the
     * PIN views and static mode are still reset from the new "MODE" extra.
     */
    @Override
    protected void onNewIntent(Intent intent){
        super.onNewIntent(intent);
        Bundle bundle = intent.getExtras();
        if (bundle==null)
            return;
        else
            finish();
        mode = bundle.getInt("MODE",0);
        firstPass = null;
        secondPass = null;
        digitCount = 0;
        passDot1.setBackgroundResource(R.drawable.button_pass);
        passDot2.setBackgroundResource(R.drawable.button_pass);
        passDot3.setBackgroundResource(R.drawable.button_pass);
        passDot4.setBackgroundResource(R.drawable.button_pass);
        passPrompt.setText(R.string.enter_pass);
        timeOutLayout.setVisibility(View.VISIBLE);
        // Reuses the settingValues loaded in onCreate, so setting changes made since then are not
        // seen here.
        timeOutSeconds = Integer.parseInt(settingValues[timeOutIndex]);
        if (timeOutSeconds<10)
            timeOutText.setText("0"+timeOutSeconds);
        else
            timeOutText.setText(""+timeOutSeconds);
        // The screen is closing, so it starts no countdown of its own that no PIN could stop.
        if (mode==0 && !isFinishing()) {
            timeOutText.setVisibility(View.VISIBLE);
            timeOutIcon.setVisibility(View.INVISIBLE);
            startCountdown();
        }
        else
        {
            timeOutText.setVisibility(View.INVISIBLE);
            timeOutIcon.setVisibility(View.VISIBLE);
            timeOutIcon.setBackgroundResource(R.drawable.animation_unplug);
            ((AnimationDrawable) timeOutIcon.getBackground()).start();
        }
        // Every path leaves the mode at 0, the alarm-off path.
        mode = 0;
    }

    /**
     * Records the pause so onResume knows to lock the settings again.
     */
    @Override
    public void onPause() {
        this.paused = true;
        // Leaving the screen in mode 0 or 2 closes it. Other modes stay open and are re-locked in
        // onResume once a PIN is set.
        if (mode==0 || mode==2)
            finish();
        super.onPause();
    }

    @Override
    public void onResume() {
        // Theme colors are re-applied first, so a change made on another screen shows before the
        // PIN panel appears.
        super.onResume();
        applyTheme();
        // After any pause, the settings are hidden behind the PIN again, and a half-finished PIN
        // change is dropped. Before a PIN is first set there is nothing to ask for, so the setup
        // goes on.
        if (paused && !prefs.getValue("UNPLUG_REMIN_PASS").equals("NULL"))
        {
            paused=false;
            mode=2;
            changingPass=false;
            firstPass=null;
            secondPass=null;
            digitCount = 0;
            passDot1.setBackgroundResource(R.drawable.button_pass);
            passDot2.setBackgroundResource(R.drawable.button_pass);
            passDot3.setBackgroundResource(R.drawable.button_pass);
            passDot4.setBackgroundResource(R.drawable.button_pass);
            // Mode 2 has no two-step entry, so the cancel and try-again buttons are hidden.
            cancelRetryLayout.setVisibility(View.INVISIBLE);
            passPrompt.setText(R.string.enter_pass);
            settingsLayout.setVisibility(View.GONE);
            passLayout.setVisibility(View.VISIBLE);
        }
    }
}
