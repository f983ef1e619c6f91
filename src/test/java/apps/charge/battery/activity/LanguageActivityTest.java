/*
 * Opens LanguageActivity, picks Traditional Chinese and checks the stored value, the moved check
 * mark and the locale applied to the activity's resources.
 */
package apps.charge.battery.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import apps.charge.battery.R;
import apps.charge.battery.data.SettingsStore;
import java.util.Locale;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Choosing a language stores it, moves the check mark and switches the app's locale. */
@RunWith(RobolectricTestRunner.class)
public class LanguageActivityTest {

    @Test
    public void choosingALanguageStoresItAndSwitchesTheLocale() {
        LanguageActivity activity = Robolectric.buildActivity(LanguageActivity.class).setup().get();
        // Before any choice, the check mark sits on the default entry.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.img_default).getVisibility());

        activity.findViewById(R.id.btn_zh_tw).performClick();
        SettingsStore store = new SettingsStore(RuntimeEnvironment.getApplication());
        // The choice is stored as language and country separated by a space.
        assertEquals("zh TW", store.getValue("LANGUAGE"));
        store.close();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.img_zh_tw).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.img_default).getVisibility());
        // The locale built from "zh" and "TW" must now be in the activity's configuration.
        assertEquals(new Locale("zh", "TW"), activity.getResources().getConfiguration().locale);
    }
}
