/*
 * Opens the notification settings screen and taps one option in each of three groups. It then
 * checks the three places each choice must reach: the values read back through a fresh
 * SettingsStore, the checked image or visible mark on the chosen option, and the update broadcasts
 * sent through the application. One broadcast per tap is expected, each carrying update mode 0.
 */
package apps.charge.battery.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import apps.charge.battery.R;
import apps.charge.battery.data.SettingsStore;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Each notification choice is stored, shown checked and sent to the service. */
@RunWith(RobolectricTestRunner.class)
public class NotificationActivityTest {

    @Test
    public void eachChoiceIsStoredShownAndSentToTheService() {
        Application app = RuntimeEnvironment.getApplication();
        NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        activity.findViewById(R.id.btn_type_battery).performClick();
        activity.findViewById(R.id.btn_themes_2).performClick();
        activity.findViewById(R.id.btn_themes_color_dark).performClick();

        // A separate store instance reads what the activity wrote, so the choices must have been
        // persisted and not only held by the screen; it is closed once read.
        SettingsStore store = new SettingsStore(app);
        assertEquals("1", store.getValue("NOTIFI_ICON_TYPE"));
        assertEquals("0", store.getValue("NOTIFI_TYPE"));
        assertEquals("1", store.getValue("NEW_VALUE_5"));
        store.close();
        // getCreatedFromResId names the drawable resource the image was set from.
        assertEquals(R.drawable.checked, shadowOf(((ImageView) activity.findViewById(R.id.img_type_battery))
                .getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.checked, shadowOf(((ImageView) activity.findViewById(R.id.img_themes_2))
                .getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.img_themes_color_dark).getVisibility());

        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Three taps give three broadcasts: each choice sends its own update.
        assertEquals(3, sent.size());
        for (Intent update : sent) {
            assertEquals("POWER_DOCTOR_NOTIFICATION_UPDATE", update.getAction());
            // The default of -1 tells a missing extra apart from the expected 0.
            assertEquals(0, update.getIntExtra("POWER_DOCTOR_NOTIFICATION_UPDATE_MODE", -1));
        }
    }
}
