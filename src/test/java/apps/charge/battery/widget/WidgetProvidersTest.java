package apps.charge.battery.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import apps.charge.battery.R;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** The RAM and lock widgets as the home screen places them: what they show and what a tap sends. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetHostShadow.class)
public class WidgetProvidersTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAppWidgetManager host = shadowOf(AppWidgetManager.getInstance(app));

    /** Taps the widget's button and returns the action of the broadcast it sent to this app. */
    private String tap(View widget) {
        widget.findViewById(R.id.btnlayout_widget).performClick();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent last = sent.get(sent.size() - 1);
        assertEquals(app.getPackageName(), last.getPackage());
        return last.getAction();
    }

    @Test
    public void ramWidgetShowsUsedMemoryAndItsTapAsksForABoost() {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 4000L << 20;
        memory.availMem = 1000L << 20;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);

        View widget = host.getViewFor(host.createWidget(WidgetRAMBoostProvider.class, R.layout.widget_ram_boots));
        assertEquals("75%", ((TextView) widget.findViewById(R.id.tv)).getText().toString());
        assertEquals("COM_BOOTS_RAM", tap(widget));
    }

    @Test
    public void lockWidgetTapAsksToLockTheScreen() {
        View widget = host.getViewFor(host.createWidget(WidgetLockScreenProvider.class, R.layout.widget_lock_screen));
        assertEquals("POWER_DOCTOR_LOCK_SCREEN", tap(widget));
    }
}
