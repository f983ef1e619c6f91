/*
 * Builds a GaugeView with ticksPerSegment set to 5 through a Robolectric attribute set, gives it
 * bounds, and counts the tick colours by calling onDraw with a Canvas that records each drawLine
 * paint and draws nothing. With red as the progress colour, it expects 50 ticks in all: all red at
 * target 100, 26 at target 50 and exactly one at a negative target.
 */
package apps.charge.battery.util;

import static org.junit.Assert.assertEquals;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import apps.charge.battery.R;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The home screen's tick ring, with its attributes read from XML. */
@RunWith(RobolectricTestRunner.class)
public class GaugeViewTest {

    /**
     * Each call draws afresh into a new list, so the result reflects only the current target.
     */
    private static List<Integer> tickColors(GaugeView gauge) {
        final List<Integer> colors = new ArrayList<>();
        gauge.onDraw(new Canvas() {
            @Override
            public void drawLine(float x0, float y0, float x1, float y1, Paint paint) {
                colors.add(paint.getColor());
            }
        });
        return colors;
    }

    @Test
    public void ticksAreColouredUpToTheTarget() {
        GaugeView gauge = new GaugeView(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().addAttribute(R.attr.ticksPerSegment, "5").build());
        // Gives the view a 300x300 size before onDraw is called directly, since it is never
        // attached to a window.
        gauge.layout(0, 0, 300, 300);
        gauge.setScaleProgressColor(Color.RED);
        gauge.setTargetValue(100);
        List<Integer> colors = tickColors(gauge);
        assertEquals(50, colors.size());
        assertEquals(50, colors.stream().filter(c -> c == Color.RED).count());
        // 50 ticks over 0..100 step by 2, so a target of 50 lights ticks 0 to 25.
        gauge.setTargetValue(50);
        assertEquals(26, tickColors(gauge).stream().filter(c -> c == Color.RED).count());
        gauge.setTargetValue(-5);
        // A target below the scale still leaves one red tick, so the first tick counts as lit
        // whatever the target.
        assertEquals(1, tickColors(gauge).stream().filter(c -> c == Color.RED).count());
    }
}
