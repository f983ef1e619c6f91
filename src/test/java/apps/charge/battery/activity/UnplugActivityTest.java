/*
 * Tests the PIN pad activity through its MODE extra: 1 sets a new PIN, 2 checks a stored PIN
 * before showing the settings, and 0 runs a countdown. The end of the countdown and the right PIN
 * are both announced as UNPLUG_ALERT broadcasts. Digits are entered by clicking the pad buttons
 * and then advancing the main looper. Each test then reads the visible prompt, the settings layout
 * and the strings SettingsStore holds, where a stored PIN is the text pass_ followed by its
 * digits.
 */
package apps.charge.battery.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import apps.charge.battery.R;
import apps.charge.battery.data.SettingsStore;
import java.time.Duration;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The unplug alarm's PIN pad: a new PIN, the settings behind the PIN, the alarm stopped by the PIN. */
@RunWith(RobolectricTestRunner.class)
public class UnplugActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SettingsStore store = new SettingsStore(app);

    private UnplugActivity open(int mode) {
        Intent intent = new Intent(app, UnplugActivity.class).putExtra("MODE", mode);
        return Robolectric.buildActivity(UnplugActivity.class, intent).setup().get();
    }

    /**
     * Finds each button by the resource name btn_ plus the character, so only characters with such
     * a resource resolve. The 400 ms idle lets the handling posted after the last digit run before
     * the caller asserts.
     */
    private static void type(UnplugActivity activity, String pin) {
        for (char digit : pin.toCharArray()) {
            activity.findViewById(activity.getResources().getIdentifier("btn_" + digit, "id",
                    activity.getPackageName())).performClick();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    @Test
    public void newPinIsTypedTwiceAndAMismatchIsRefused() {
        UnplugActivity activity = open(1);
        type(activity, "1234");
        // A mismatching second entry leaves the prompt on confirm_pass and stores nothing, so the
        // store still answers NULL. The next 1234 then matches the first entry, which was kept.
        type(activity, "9999");
        assertEquals(app.getString(R.string.confirm_pass),
                ((TextView) activity.findViewById(R.id.tv_input_pass)).getText().toString());
        assertEquals("NULL", store.getValue("UNPLUG_REMIN_PASS"));

        type(activity, "1234");
        assertEquals("pass_1234", store.getValue("UNPLUG_REMIN_PASS"));
        assertEquals("true", store.getValue("UNPLUG_REMIN"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_unplug_setting).getVisibility());
    }

    @Test
    public void settingsOpenBehindTheRightPinAndAreStoredAsOneText() {
        store.putValue("UNPLUG_REMIN_PASS", "pass_0419");
        UnplugActivity activity = open(2);
        // 4190 has the right digits in the wrong order and must keep the settings hidden.
        type(activity, "4190");
        assertEquals(View.GONE, activity.findViewById(R.id.layout_unplug_setting).getVisibility());
        type(activity, "0419");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_unplug_setting).getVisibility());

        activity.findViewById(R.id.ll_vibrate).performClick();
        // One click rewrites the whole underscore-joined settings text. The seek bar below changes
        // its first field from 15 to 5.
        assertEquals("15_80_OFF_OFF_10", store.getValue("UNPLUG_REMIN_SETTINGS_VALUE"));
        SeekBar timeOut = (SeekBar) activity.findViewById(R.id.seekbar_time_out);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(timeOut).getOnSeekBarChangeListener();
        // The start and stop callbacks around setProgress stand for a drag. The label is padded to
        // two digits, so 5 shows as 05s.
        drag.onStartTrackingTouch(timeOut);
        timeOut.setProgress(5);
        drag.onStopTrackingTouch(timeOut);
        assertEquals("05s", ((TextView) activity.findViewById(R.id.tv_time_out_content)).getText().toString());
        assertEquals("5_80_OFF_OFF_10", store.getValue("UNPLUG_REMIN_SETTINGS_VALUE"));
    }

    @Test
    public void afterLeavingTheSettingsTheFirstRightPinOpensThemAgain() {
        Intent intent = new Intent(app, UnplugActivity.class).putExtra("MODE", 1);
        ActivityController<UnplugActivity> controller = Robolectric.buildActivity(UnplugActivity.class, intent).setup();
        type(controller.get(), "1234");
        type(controller.get(), "1234");
        // Pausing and resuming hides the settings again, and a single right PIN, not a new pair,
        // reopens them.
        controller.pause().resume();
        assertEquals(View.GONE, controller.get().findViewById(R.id.layout_unplug_setting).getVisibility());
        type(controller.get(), "1234");
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.layout_unplug_setting).getVisibility());
    }

    @Test
    public void leavingTheFirstPinSetupAndComingBackLetsItFinish() {
        Intent intent = new Intent(app, UnplugActivity.class).putExtra("MODE", 1);
        ActivityController<UnplugActivity> controller = Robolectric.buildActivity(UnplugActivity.class, intent).setup();
        type(controller.get(), "1234");
        // The pause falls between the first entry and its confirmation, and the confirmation after
        // resume still completes the setup.
        controller.pause().resume();
        type(controller.get(), "1234");
        assertEquals("pass_1234", store.getValue("UNPLUG_REMIN_PASS"));
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.layout_unplug_setting).getVisibility());
    }

    @Test
    public void countdownStartsTheAlarmAndTheRightPinStopsIt() {
        store.putValue("UNPLUG_REMIN_PASS", "pass_2580");
        UnplugActivity activity = open(0);
        assertEquals("15", ((TextView) activity.findViewById(R.id.tv_time_out)).getText().toString());
        // The countdown starts at 15 seconds. Seventeen seconds of idle looper take it past zero,
        // which sends the first UNPLUG_ALERT with mode 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(17));
        type(activity, "2580");

        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // There must be exactly two broadcasts: the start with mode 1 from the countdown, then the
        // stop with mode 0 from the PIN.
        assertEquals(2, sent.size());
        assertEquals("UNPLUG_ALERT", sent.get(0).getAction());
        assertEquals(1, sent.get(0).getIntExtra("UNPLUG_ALERT_MODE", -1));
        assertEquals(0, sent.get(1).getIntExtra("UNPLUG_ALERT_MODE", -1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noCountdownOutlivesTheScreenThatCanStopIt() {
        store.putValue("UNPLUG_REMIN_PASS", "pass_2580");
        // Left during the countdown (the screen closes), then opened again by the next unplug.
        Robolectric.buildActivity(UnplugActivity.class, new Intent(app, UnplugActivity.class).putExtra("MODE", 0))
                .setup().pause().stop().destroy();
        type(open(0), "2580");
        // A new intent closes the screen, which then starts no countdown of its own.
        ActivityController<UnplugActivity> controller = Robolectric.buildActivity(UnplugActivity.class,
                new Intent(app, UnplugActivity.class).putExtra("MODE", 4)).setup();
        // A new intent with MODE 0 reaching the open MODE 4 screen finishes that screen instead of
        // starting a second countdown.
        controller.newIntent(new Intent(app, UnplugActivity.class).putExtra("MODE", 0));
        assertTrue(controller.get().isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(17));

        // getIntExtra returns -1 for a broadcast without the extra, so every broadcast in this
        // test must be a mode 0 stop. A countdown left running would have sent mode 1.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            assertEquals(0, sent.getIntExtra("UNPLUG_ALERT_MODE", -1));
        }
    }
}
