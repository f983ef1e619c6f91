/*
 * Home-screen widget whose only behaviour is a tap that broadcasts POWER_DOCTOR_LOCK_SCREEN within
 * this package, which MyBroadcastRAMBoostReceiver handles. Both onUpdate and that receiver build
 * the view and push it through updateWidget.
 */
package apps.charge.battery.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import apps.charge.battery.R;

public class WidgetLockScreenProvider extends AppWidgetProvider
{
  /**
   * Request code 0 with FLAG_UPDATE_CURRENT keeps one PendingIntent for this action; returns null
   * if creation fails.
   */
  public static PendingIntent createClickIntent(Context context)
  {
    PendingIntent pendingIntent = null;
    try
    {
      Intent intentClick = new Intent();
      intentClick.setAction("POWER_DOCTOR_LOCK_SCREEN");
      intentClick.setPackage(context.getPackageName());
      pendingIntent = PendingIntent.getBroadcast(context, 0,
              intentClick, PendingIntent.FLAG_UPDATE_CURRENT);
    } catch(Exception e) {}

    return pendingIntent;
  }

  /**
   * Addresses every instance of this widget at once through its ComponentName; failures are
   * ignored.
   */
  public static void updateWidget(Context context, RemoteViews view)
  {
    try
    {
      ComponentName componentName = new ComponentName(context, WidgetLockScreenProvider.class);
      AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
      widgetManager.updateAppWidget(componentName, view);
    } catch(Exception e) {}
  }

  @Override
  public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
  {
    // Rebuilds the view with the tap intent; appWidgetIds are not used because updateWidget
    // updates all instances.
    try
    {

      RemoteViews view = new RemoteViews(context.getPackageName(), R.layout.widget_lock_screen);

      view.setOnClickPendingIntent(R.id.btnlayout_widget, createClickIntent(context));

      WidgetLockScreenProvider.updateWidget(context, view);

    } catch(Exception e) {}

  }
}
