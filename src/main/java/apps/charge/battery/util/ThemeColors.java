/*
 * Holds app-wide static colours, drawables and battery figures that screens read directly. load
 * fills the colour and drawable fields from resources and must run before any screen paints, since
 * until then they are 0. The battery and flag fields are written and read by other classes, and
 * each holds only the last value written.
 */
package apps.charge.battery.util;

import android.content.Context;
import android.content.res.Resources;

import apps.charge.battery.R;

/**
 * The colours every screen paints with, loaded by load, and the battery state the home screen,
 * the service and the other screens share.
 */
public class ThemeColors {
	/** Theme colour of action bars, status bars and headers. */
	public static int primaryColor;
	/**
	 * accentColor tints the running mark in the mode list.
	 */
	public static int accentColor;
	public static int backgroundColor;
	public static int foregroundColor;
	public static int textColor;
	public static int iconActiveColor;
	public static int barColor;
	/** Drawable id behind the current charging stage. */
	public static int chargingBackgroundRes;
	/** Chart line, circle and fill colours, and the drawable id of the chart fill. */
	public static int LINE_COLOR;
	public static int CIRCLE_COLOR;
	public static int FILL_COLOR;
	public static int FILL_DRAWABLE;

	/** Last battery broadcast: level in %, plug type, tenths of a degree C, mV, full. */
	public static int batteryLevel;
	public static int plugged;
	public static int temperature;
	public static int voltage;
	public static boolean isFull;
	/** Design capacity in mAh. */
	public static double batteryCapacity;
	/** Set when an optimize run has fixed the power issues. */
	public static boolean issueFixed;
	public static boolean recentlySynced;
	public static int processId;

	/** Reads the colours and drawables from the app's resources. */
	public static void load(Context context) {
		// Each call overwrites every colour and drawable field with the current resource values.
		Resources res = context.getResources();
		primaryColor = res.getColor(R.color.color_primary);
		accentColor = res.getColor(R.color.color_accent);
		backgroundColor = res.getColor(R.color.color_theme_background);
		foregroundColor = res.getColor(R.color.color_theme_foreground);
		textColor = res.getColor(R.color.color_theme_text);
		iconActiveColor = res.getColor(R.color.color_theme_icon_active);
		barColor = res.getColor(R.color.color_theme_bar);
		// Resource ids, not colours: callers pass these to drawable setters.
		chargingBackgroundRes = R.drawable.theme_charging_stage;
		LINE_COLOR = res.getColor(R.color.color_theme_chart_line);
		CIRCLE_COLOR = res.getColor(R.color.color_theme_chart_circle);
		FILL_COLOR = res.getColor(R.color.color_theme_chart_fill);
		FILL_DRAWABLE = R.drawable.theme_chart_fill;
	}
}
