/*
 * Drives ProgressWheel the way the comments below describe the screens using it, and reads the
 * bar's sweep from the last drawArc call of onDraw on a recording Canvas. It expects 361 steps
 * made on another thread after startSpinning to stop at one full turn. It also expects a dip below
 * zero to draw as 0 while still counting toward the final angle.
 */
package apps.charge.battery.util;

import static org.junit.Assert.assertEquals;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The wheel's degrees, as the home and boost screens step it. */
@RunWith(RobolectricTestRunner.class)
public class ProgressWheelTest {

    /** The sweep of the bar, the last arc onDraw draws. */
    private static float drawnBar(ProgressWheel wheel) {
        // A one-element array, because the anonymous Canvas can only capture effectively final
        // locals but may write into the array they point to.
        final float[] sweep = new float[1];
        wheel.onDraw(new Canvas() {
            @Override
            public void drawArc(RectF oval, float start, float sweepAngle, boolean useCenter, Paint paint) {
                sweep[0] = sweepAngle;
            }
        });
        return sweep[0];
    }

    @Test
    public void stepsFromAWorkerThreadStopTheSpinAndStayWithinOneTurn() throws Exception {
        final ProgressWheel wheel = new ProgressWheel(RuntimeEnvironment.getApplication());
        wheel.layout(0, 0, 100, 100);
        wheel.startSpinning();
        // CoolDownCPUActivity starts the spin, then steps 361 times from its AsyncTask.
        Thread worker = new Thread(() -> {
            for (int i = 0; i < 361; i++) {
                wheel.incrementProgress();
            }
        });
        worker.start();
        // Waits for all 361 increments, so the drawn sweep reflects the finished worker, not a
        // point part-way through.
        worker.join();
        // 361 steps, yet the sweep is 360: the extra step does not carry the bar past one turn.
        assertEquals(360f, drawnBar(wheel), 0);
        // MainFragment's battery bounce dips 30 below a target of 10 and climbs 31 back: the wheel
        // ends where the task's own angle ends.
        wheel.setProgress(10);
        for (int i = 0; i < 30; i++) {
            wheel.decrementProgress();
        }
        // 10 - 30 is below zero, and the bar draws as 0 rather than negative.
        assertEquals(0f, drawnBar(wheel), 0);
        for (int i = 0; i < 31; i++) {
            wheel.incrementProgress();
        }
        // 10 - 30 + 31 = 11, so the 20 steps below zero are kept, not clamped away, even though
        // the sweep showed 0.
        assertEquals(11f, drawnBar(wheel), 0);
    }
}
