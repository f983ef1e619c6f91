/*
 * Draws a circular scale of tick marks whose color shows how far targetValue reaches between
 * minValue and maxValue. Attributes read in the constructor set the range, the start and end
 * angles and the counts of segments and ticks. computeScaleParams turns these into a value per
 * segment and an angle per tick. onDraw scales the canvas to a centered unit square, and drawScale
 * rotates about its center, drawing each tick in the progress color up to targetValue and in the
 * dim color beyond. setTargetValue clamps the value when clamping or the scale is on, and
 * invalidates only when it changes.
 */
package apps.charge.battery.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;

import apps.charge.battery.ViewAttrs;

public class GaugeView extends View {

  /** Scale base color. */
  public static int scaleProgressColor = Color.parseColor("#E35E00");
  /**
   * Both colors are static, so their setters change the colors of every GaugeView from its next
   * draw onward.
   */
  public static int scaleDimColor = Color.parseColor("#3C3C3C");
  private int segmentCount;
  private int ticksPerSegment;
  private float targetValue, currentValue;
  private float startAngle, endAngle;
  private float tickRotation;
  private float minValue, maxValue;
  private float startRotation, segmentValue;
  private boolean scaleVisible;
  private boolean clamped;
  long lastFrameTime = 0;

  private Bitmap cacheBitmap;

  public GaugeView(Context context) {
    this(context, null, 0);
  }

  public GaugeView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public GaugeView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);

    readAttributes(context, attrs, defStyle);
    initView();
  }

  /**
   * With range 0 to 100, 10 segments and 10 ticks per segment, segmentValue is 10 and each tick
   * adds 1, so index 37 gives 37.
   */
  private float tickValue(int index) {
    return minValue + index * (segmentValue / ticksPerSegment);
  }

  /**
   * EXACTLY and AT_MOST both take the offered size; only UNSPECIFIED falls back to 300 px.
   */
  private int resolveDimension(int specMode, int specSize) {
    return (specMode == MeasureSpec.EXACTLY || specMode == MeasureSpec.AT_MOST) ? specSize :
      getDefaultDimension();
  }

  private Paint createTickPaint(boolean inSegment) {
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);

    if (inSegment) {
      paint.setColor(scaleProgressColor);
    } else {
      paint.setColor(scaleDimColor);
    }

    paint.setStyle(Paint.Style.STROKE);
    // The width is in unit-square coordinates, since the canvas is scaled by the view's smaller
    // side: 0.007 on a 300 px side is about 2.1 px.
    paint.setStrokeWidth(0.007f);

    return paint;
  }

  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  private void initView() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    if (scaleVisible) {
      computeScaleParams();
    }
  }


  /**
   * Reads user defined attributes. Custom values will override the default ones.
   */
  private void readAttributes(Context context, AttributeSet attrs, int defStyle) {

    // Attributes are read by index into ViewAttrs.Styleable.GaugeView, so these indexes must match
    // that array's order; index 2 is not read.
    TypedArray a = context.obtainStyledAttributes(attrs, ViewAttrs.Styleable.GaugeView, defStyle, 0);
    clamped = a.getBoolean(0, false);
    scaleVisible = a.getBoolean(1, true);
    minValue = a.getFloat(3, 0);
    maxValue = a.getFloat(4, 100);
    startAngle = a.getFloat(5, 0);
    // The default end mirrors the start: start 30 gives end 330, and start 0 gives a full 360
    // degree circle.
    endAngle = a.getFloat(6, 360 - startAngle);
    // Both counts must be positive, because computeScaleParams divides by them and a zero makes
    // segmentValue or tickRotation infinite or NaN.
    segmentCount = a.getInteger(7, 10);
    ticksPerSegment = a.getInteger(8, 10);
    a.recycle();
  }

  private void drawScale(Canvas canvas) {
    // The defaults give 10 * 10 = 100 ticks, each rotated 360 / 100 = 3.6 degrees from the one
    // before.
    int totalTicks = segmentCount * ticksPerSegment;

    for (int i = 0; i < totalTicks; i++) {
      float value = tickValue(i);
      // With target 37 on the default scale, ticks 0 through 37 use the progress color, 38 ticks
      // in all.
      boolean inSegment = value <= targetValue;
      Paint p = createTickPaint(inSegment);
      float remainder = value % segmentValue;

      // The 0.001 tolerance lets float rounding still count a value such as 29.999 as a segment
      // boundary.
      if (Math.abs(remainder - 0) < 0.001 || Math.abs(remainder - segmentValue) < 0.001) {
        // Segment
        canvas.drawLine(0.5f, 0.01f, 0.5f, 0.07f, p);
      } else {
        // Tick
        canvas.drawLine(0.5f, 0.01f, 0.5f, 0.07f, p);
      }
      // Rotations add up on the canvas, so tick i lands i * tickRotation degrees from the first
      // one.
      canvas.rotate(tickRotation, 0.5f, 0.5f);
    }
  }

  private void computeScaleParams(){
    startRotation = (startAngle + 180) % 360;
    // A range of 0 to 100 over 10 segments gives segmentValue 10.
    segmentValue = (maxValue - minValue) / segmentCount;
    tickRotation = (endAngle - startAngle) / (segmentCount * ticksPerSegment);
  }

  /**
   * Recycles any earlier bitmap and renders the scale into a new one of the view's size. An
   * exception from createBitmap, such as a zero width or height, is swallowed.
   */
  private void prepareBitmap(){
    try {
      if (cacheBitmap != null) {
        cacheBitmap.recycle();
      }
      cacheBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
      Canvas c = new Canvas(cacheBitmap);
      final float scale = Math.min(getWidth(), getHeight());
      c.scale(scale, scale); // Scaling to 1x1 since all our further drawing expects this
      c.translate(scale == getHeight() ? (getWidth() - scale) / 2.0f / scale : 0.0f,
        scale == getWidth() ? (getHeight() - scale) / 2.0f / scale : 0.0f); // Centering
      if (scaleVisible) {
        drawScale(c);
      }
    } catch (Exception e) {

    }
  }

  private int getDefaultDimension(){
    return 300;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    final float scale = Math.min(getWidth(), getHeight());
    canvas.scale(scale, scale); // Scaling to 1x1 since all our further drawing expects this
    // Centers the unit square on the longer side: a 400 by 300 view scales by 300 and shifts x by
    // (400 - 300) / 2 / 300, which is 50 px.
    canvas.translate(scale == getHeight() ? (getWidth() - scale) / 2.0f / scale : 0.0f,
      scale == getWidth() ? (getHeight() - scale) / 2.0f / scale : 0.0f); // Centering
    if (scaleVisible) {
      drawScale(canvas);
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
    int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
    int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
    int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

    int width = resolveDimension(widthSpecMode, widthSpecSize);
    int height = resolveDimension(heightSpecMode, heightSpecSize);

    setMeasuredDimension(width, height);
  }

  @Override
  protected void onRestoreInstanceState(Parcelable state) {
    // Expects the Bundle built by onSaveInstanceState; any other Parcelable type fails this cast.
    final Bundle bundle = (Bundle) state;
    Parcelable superState = bundle.getParcelable("superState");
    super.onRestoreInstanceState(superState);

    this.currentValue = bundle.getFloat("currentValue");
    this.targetValue = bundle.getFloat("targetValue");
  }

  @Override
  protected Parcelable onSaveInstanceState() {
    // The keys here must match those read in onRestoreInstanceState.
    Parcelable superState = super.onSaveInstanceState();
    Bundle state = new Bundle();
    state.putParcelable("superState", superState);
    state.putFloat("currentValue", this.currentValue);
    state.putFloat("targetValue", this.targetValue);

    return state;
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    // Rebuilds the bitmap at the new size on each size change.
    prepareBitmap();
  }

  public void setScaleProgressColor(int color) {
      scaleProgressColor = color;
  }

  public void setScaleProgressDimColor(int color) {
      scaleDimColor = color;
  }

  /**
   * On a 0 to 100 scale with clamping, 120 becomes 100 and -5 becomes 0. Setting the value already
   * held causes no redraw.
   */
  public void setTargetValue(float value) {
    if (clamped || scaleVisible) {
      if (value < minValue) {
        if (this.targetValue != minValue) {
          this.targetValue = minValue;
          invalidate();
        }
      } else if (value > maxValue) {
        if (this.targetValue != maxValue) {
          this.targetValue = maxValue;
          invalidate();
        }
      } else {
        if (this.targetValue != value) {
          this.targetValue = value;
          invalidate();
        }
      }
    } else {
      // With neither clamped nor scaleVisible set, any value is stored as given.
      if (this.targetValue != value) {
        this.targetValue = value;
        invalidate();
      }
    }
  }
}
