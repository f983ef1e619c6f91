/*
 * Draws one arc per frame, with its start angle taken from the uptime clock, then asks for the
 * next frame. The spin therefore needs no animator, and its speed doesn't depend on frame rate.
 * The ring fills the largest centred square of the padded area.
 */
package apps.charge.battery.circularprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * An indeterminate progress ring: an arc that turns by itself for as long as the view is shown.
 */
public class CircularProgressView extends View {

    /** Time for one full turn of the arc, in milliseconds. */
    private static final long TURN_MILLIS = 1000;

    /** Length of the arc, in degrees. */
    private static final float ARC_LENGTH = 270;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();

    public CircularProgressView(Context context) {
        this(context, null);
    }

    public CircularProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(Color.parseColor("#1E88E5"));
    }

    /** Sets the colour of the turning arc. */
    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float size = Math.min(width, height);
        if (size <= 0) {
            return;
        }
        // The stroke is a tenth of the side, at least 2 px, and the bounds are inset by half the
        // stroke so the line stays inside; e.g. a 200 by 100 area gives size 100, stroke 10 and an
        // oval from 55 to 145 past the left padding.
        float stroke = Math.max(2f, size / 10f);
        float left = getPaddingLeft() + (width - size + stroke) / 2f;
        float top = getPaddingTop() + (height - size + stroke) / 2f;
        bounds.set(left, top, left + size - stroke, top + size - stroke);
        paint.setStrokeWidth(stroke);
        // e.g. 250 ms into a turn gives 90 degrees; the 270-degree arc leaves a quarter-turn gap.
        float angle = (SystemClock.uptimeMillis() % TURN_MILLIS) * 360f / TURN_MILLIS;
        canvas.drawArc(bounds, angle, ARC_LENGTH, false, paint);
        // Drawing again on the next frame keeps it turning; a hidden view isn't drawn, so it stops.
        postInvalidateOnAnimation();
    }
}
