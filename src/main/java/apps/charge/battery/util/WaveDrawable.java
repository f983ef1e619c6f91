/*
 * Animates a filled circle from the centre of the bounds. A repeating ValueAnimator moves fraction
 * from 0 to 1 every 1.5 s; each update stores the value and invalidates the drawable, and draw
 * derives the circle's radius and opacity from it. Nothing moves until startAnimation is called.
 */
package apps.charge.battery.util;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.animation.Interpolator;

/**
 * A pulsing circle: a wave of one colour grows from the centre of its bounds to a given radius
 * while fading out, over and over.
 */
public class WaveDrawable extends Drawable {

    /** Length of one pulse, in milliseconds. */
    private static final long PULSE_MILLIS = 1500;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int radius;
    private final float startAlpha;
    private final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
    /**
     * Progress through the current pulse, from 0 to 1; written by the animator's update callback
     * and read by draw.
     */
    private float fraction = 0f;

    /**
     * @param color      colour of the wave
     * @param radius     radius, in pixels, the wave grows to
     * @param startAlpha opacity (0..1) the wave starts at, at the centre, before it fades out
     */
    public WaveDrawable(int color, int radius, float startAlpha) {
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        this.radius = radius;
        this.startAlpha = startAlpha;
        animator.setDuration(PULSE_MILLIS);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                fraction = (Float) animation.getAnimatedValue();
                // invalidateSelf asks the drawable's callback, usually the view showing it, to
                // redraw; with no callback set, the frame is not shown.
                invalidateSelf();
            }
        });
    }

    /** Sets how the wave's growth is paced within one pulse. */
    public void setWaveInterpolator(Interpolator interpolator) {
        animator.setInterpolator(interpolator);
    }

    /** Starts pulsing; it goes on for as long as the drawable lives. */
    public void startAnimation() {
        animator.start();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // Opacity falls linearly as the circle grows: with startAlpha 0.6 and fraction 0.5 this is
        // 255 × 0.6 × 0.5 = 76.5, truncated to 76.
        paint.setAlpha((int) (255 * startAlpha * (1f - fraction)));
        // The radius grows in step: a 200 px radius is drawn as 100 px at fraction 0.5, and as 0
        // at the start of each pulse.
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius * fraction, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
