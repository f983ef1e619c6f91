/*
 * RAM-boost home-screen widget: it shows RAM usage as a percentage on two progress bars and a
 * label. A tap broadcasts COM_BOOTS_RAM within this package, and MyBroadcastRAMBoostReceiver turns
 * that into a boost. The static helpers are shared with that receiver, which also pushes views
 * through updateWidget while it animates.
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
import apps.charge.battery.util.CpuTempReader;

public class WidgetRAMBoostProvider extends AppWidgetProvider
{
  /**
   * The action string must match the one onReceive checks; request code 0 with FLAG_UPDATE_CURRENT
   * keeps a single PendingIntent, and null is returned on failure.
   */
  public static PendingIntent createClickIntent(Context context)
  {
    PendingIntent pendingIntent = null;
    try
    {
      Intent intentClick = new Intent();
      intentClick.setAction("COM_BOOTS_RAM");
      intentClick.setPackage(context.getPackageName());
      pendingIntent = PendingIntent.getBroadcast(context, 0,
              intentClick, PendingIntent.FLAG_UPDATE_CURRENT);
    } catch(Exception e) {}

    return pendingIntent;
  }

  /**
   * Replaces the view of every instance of this widget; any exception is swallowed.
   */
  public static void updateWidget(Context context, RemoteViews view)
  {
    try
    {
      ComponentName componentName = new ComponentName(context, WidgetRAMBoostProvider.class);
      AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
      widgetManager.updateAppWidget(componentName, view);
    } catch(Exception e) {}
  }

  /**
   * Both bars and the label get the same reading, e.g. 72 shows "72%"; appWidgetIds are ignored
   * because updateWidget updates all instances.
   */
  @Override
  public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
  {
    try
    {
      int progress = CpuTempReader.getRamUsagePercent(context);
      RemoteViews view = new RemoteViews(context.getPackageName(), R.layout.widget_ram_boots);

      view.setOnClickPendingIntent(R.id.btnlayout_widget, createClickIntent(context));
      view.setProgressBar(R.id.progressBar1, 100, progress, false);
      view.setProgressBar(R.id.progressBar2, 100, progress, false);
      view.setTextViewText(R.id.tv, progress + "%");

      WidgetRAMBoostProvider.updateWidget(context, view);
    } catch(Exception e) {}

  }
}
