/*
 * Runs the app's launch path under Robolectric and reports what a user would see. The splash
 * activity gets two seconds of looper time, and the intent it starts is replayed into the home
 * activity. A sticky battery broadcast then feeds the home screen's gauges. Once they settle, the
 * window is measured, laid out and drawn at 480 by 800. Its visible texts are printed depth first,
 * and the drawing is saved as a PNG.
 */
package apps.charge.battery;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command, not a test (Surefire's default run leaves it out): starts the app in
 * Robolectric, its host here, from the launcher's splash to the home screen, prints the texts the
 * home screen shows and writes a screenshot to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The device's battery, as a phone reports it: 80 %, on AC power, 30.0 degrees, 4.0 V.
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 300).putExtra(BatteryManager.EXTRA_VOLTAGE, 4000);
        Activity splish = Robolectric.buildActivity(ActivitySplish.class).setup().get();
        // Two seconds of virtual looper time let the splash's delayed work run.
        // getNextStartedActivity then returns the intent it started, or null, in which case the
        // print below throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(splish).getNextStartedActivity();
        System.out.println("Splash finished: " + splish.isFinishing() + ", opens " + next.getComponent().getClassName());

        // Building the home activity from the splash's own intent keeps any extras the splash put
        // on it.
        Activity home = Robolectric.buildActivity(ActivityQC.class, next).setup().get();
        // The broadcast is sticky, so a receiver the home screen registers later still gets this
        // state when it registers.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(battery);
        // The home screen's gauges animate on background threads for about a second after its
        // 4 s intro.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // This is real time, not looper time: the gauge threads run outside the shadowed looper,
        // so only a sleep lets them move.
        Thread.sleep(1500);
        // A phone sends the battery state again now and then: the gauges take it once idle.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(battery);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View root = home.getWindow().getDecorView();
        // Measuring and laying out at exactly the bitmap's 480 by 800 makes the drawn view fill
        // the screenshot.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        System.out.println("Shown: " + home.getClass().getSimpleName());
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target directory must already exist, as the Maven build makes it; otherwise
        // FileOutputStream throws and the run fails.
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start-screen.png");
    }

    /**
     * Walks the tree depth first in child order. A view that is not VISIBLE is skipped with all
     * its children, even visible ones, and empty texts are left out.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
