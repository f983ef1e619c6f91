/*
 * Draws a rim circle inside the view's insets and, over it, either a progress arc from the top or
 * a short spinning arc. The setters may be called from any thread: they write volatile fields and
 * request a redraw through postInvalidate, and onDraw reads those fields on the UI thread. While
 * spinning, onDraw advances the arc's angle and schedules the next frame itself, so the animation
 * runs only as long as spinning stays true.
 */
package apps.charge.battery.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import apps.charge.battery.R;

/**
 * A circular progress wheel measured in degrees: progress 0 shows only the rim, 360 a full bar.
 * It can also spin, a short bar turning round the rim, until stopSpinning or a progress call.
 * Callers step it from background threads, so every setter only changes state and calls
 * postInvalidate(); progress outside 0..360 is drawn as 0 or 360.
 */
public class ProgressWheel extends View {

    /** Length of the spinning bar, in degrees. */
    private static final int SPIN_LENGTH = 60;

    /** Degrees the spinning bar turns per frame. */
    private static final int SPIN_STEP = 8;

    /**
     * Volatile, so a value written by a background thread is seen by the next onDraw on the UI
     * thread.
     */
    private volatile int progress = 0;
    private volatile boolean spinning = false;
    private volatile boolean spinningRight = true;
    private volatile int barColor = 0xFFFFFFFF;
    private volatile int rimColor = 0x40FFFFFF;
    private volatile int insetLeft, insetTop, insetRight, insetBottom;
    /**
     * Touched only in onDraw. -90 degrees is the top of the circle, since drawArc measures angles
     * clockwise from three o'clock.
     */
    private float spinAngle = -90;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF wheelBounds = new RectF();

    public ProgressWheel(Context context) {
        this(context, null);
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ProgressWheel);
        barColor = a.getColor(R.styleable.ProgressWheel_barColor, barColor);
        rimColor = a.getColor(R.styleable.ProgressWheel_rimColor, rimColor);
        a.recycle();
        paint.setStyle(Paint.Style.STROKE);
        // Copies the padding from XML or the style into the wheel insets.
        setupWheel();
    }

    /** Fits the wheel inside the view's own padding again. */
    public void setupWheel() {
        setPaddings(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom());
    }

    /** Sets the space, in pixels, between the view's edges and the wheel. */
    public void setPaddings(int left, int top, int right, int bottom) {
        insetLeft = left;
        insetTop = top;
        insetRight = right;
        insetBottom = bottom;
        postInvalidate();
    }

    /** Sets the progress in degrees (0..360) and stops any spinning. */
    public void setProgress(int degrees) {
        spinning = false;
        progress = degrees;
        postInvalidate();
    }

    /** Adds one degree of progress and stops any spinning. */
    public void incrementProgress() {
        setProgress(progress + 1);
    }

    /** Takes one degree of progress off and stops any spinning. */
    public void decrementProgress() {
        setProgress(progress - 1);
    }

    /** Sets the progress back to 0 and stops any spinning. */
    public void resetProgress() {
        setProgress(0);
    }

    /** Starts the spinning bar; it turns until stopSpinning or a progress call. */
    public void startSpinning() {
        spinning = true;
        postInvalidate();
    }

    /** Stops the spinning bar; the wheel shows its progress again. */
    public void stopSpinning() {
        spinning = false;
        postInvalidate();
    }

    /** Sets the way the bar spins: clockwise when true, else anticlockwise. */
    public void setSpinningRight(boolean right) {
        // No redraw is requested; the new direction takes effect at the next spinning frame.
        spinningRight = right;
    }

    /** Sets the colour of the progress (and spinning) bar. */
    public void setBarColor(int color) {
        barColor = color;
        postInvalidate();
    }

    /** Sets the colour of the rim the bar runs on. */
    public void setRimColor(int color) {
        rimColor = color;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth() - insetLeft - insetRight;
        float height = getHeight() - insetTop - insetBottom;
        // The wheel is square and sized by the smaller free side; with no room left, nothing is
        // drawn.
        float size = Math.min(width, height);
        if (size <= 0) {
            return;
        }
        // The stroke is a twelfth of the size and at least 2 px. Example: a 120 px square with no
        // insets gets a 10 px stroke and bounds from 5 to 115.
        float stroke = Math.max(2f, size / 12f);
        // The arc rectangle is inset by half the stroke so the stroke's outer edge stays inside
        // the square, which is centred in the free area.
        float left = insetLeft + (width - size) / 2f + stroke / 2f;
        float top = insetTop + (height - size) / 2f + stroke / 2f;
        wheelBounds.set(left, top, left + size - stroke, top + size - stroke);
        paint.setStrokeWidth(stroke);

        paint.setColor(rimColor);
        canvas.drawArc(wheelBounds, 0, 360, false, paint);
        paint.setColor(barColor);
        if (spinning) {
            canvas.drawArc(wheelBounds, spinAngle, SPIN_LENGTH, false, paint);
            // The remainder keeps the angle within -360..360; going anticlockwise the angle stays
            // negative, which drawArc accepts.
            spinAngle = (spinAngle + (spinningRight ? SPIN_STEP : -SPIN_STEP)) % 360;
            // Requests the next frame. Once spinning is false, the next draw takes the other
            // branch and the loop stops.
            postInvalidateOnAnimation();
        } else {
            int sweep = Math.max(0, Math.min(360, progress));
            canvas.drawArc(wheelBounds, -90, sweep, false, paint);
        }
    }
}
