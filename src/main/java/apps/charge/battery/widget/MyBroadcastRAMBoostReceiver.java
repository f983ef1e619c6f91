/*
 * Handles the app's widget and notification broadcasts, choosing the work by intent action in
 * onReceive. For a RAM boost it records free memory, kills other packages' background processes
 * unless whitelisted, and then runs BoostAnimationTask. That task sweeps the widget gauge down to
 * 0 and back up to the new usage and toasts the memory gained. Other actions open activities,
 * often cancelling notification 107 or 109 first; they also step the screen-off timeout, toggle
 * the torch through a static Camera, or lock the screen through device admin. The gauge value,
 * boost flag and camera are static, so they outlive a single receiver instance.
 */
package apps.charge.battery.widget;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.widget.RemoteViews;
import android.widget.Toast;

import apps.charge.battery.ActivityQC;
import apps.charge.battery.R;
import apps.charge.battery.activity.BatterySaverActivity;
import apps.charge.battery.activity.CleanJunkActivity;
import apps.charge.battery.activity.CleanRAMActivity;
import apps.charge.battery.activity.CoolDownCPUActivity;
import apps.charge.battery.activity.DeviceAdminActivity;
import apps.charge.battery.activity.FastChargeActivity;
import apps.charge.battery.data.SettingsStore;
import apps.charge.battery.util.CpuTempReader;
import apps.charge.battery.util.SystemToggles;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class MyBroadcastRAMBoostReceiver extends BroadcastReceiver
{
  private RemoteViews remoteViews;
  /**
   * Gauge percentage shared by the animation and the refresh path; 64 only matters before the
   * first reading replaces it.
   */
  private static int progress = 64;
  /**
   * Usage the animation climbs back up to after reaching 0.
   */
  private static int targetProgress = 0;
  /**
   * Free memory in MB read just before processes are killed; onPostExecute subtracts it from a
   * fresh reading to get the gain.
   */
  private static int baselineMemory;
  /**
   * True while BoostAnimationTask runs; updateWidget and startBoostWidget return at once while it
   * is set, so no second task starts and the animated views are not overwritten.
   */
  private static boolean boosting = false;
  private Context context;

  /**
   * Static so a torch switched on by one broadcast can be switched off by a later one; null
   * whenever the camera is not held.
   */
  private static Camera camera;
  private Parameters cameraParameters;


  private DevicePolicyManager devicePolicyManager;
  private ComponentName adminComponent;

  private SettingsStore settings;

  /**
   * Package names that are never killed; onReceive replaces this list with the stored whitelist
   * before handling any action.
   */
  public ArrayList<String> whitelist = new ArrayList<String>();

  /**
   * Animates the gauge on a pool thread, writing into the shared remoteViews field and pushing a
   * widget update on every one-percent step.
   */
  public class BoostAnimationTask extends AsyncTask<Void, Void, Void>
  {

    @Override
    protected void onPreExecute()
    {
      super.onPreExecute();
      // Set on the calling thread, so a tap or refresh that follows at once already sees it.
      boosting = true;
    }

    @Override
    protected Void doInBackground(Void... voids)
    {
      try
      {
        // Counts down one percent per 3 ms sleep, e.g. from 64 to 0 takes 64 updates and at least
        // 192 ms.
        while(progress > 0)
        {
          progress--;
          remoteViews.setTextViewText(R.id.tv, progress + "%");
          remoteViews.setProgressBar(R.id.progressBar2, 100, progress, false);
          remoteViews.setProgressBar(R.id.progressBar1, 100, progress , false);
          WidgetRAMBoostProvider.updateWidget(context.getApplicationContext(), remoteViews);

          try
          {
            Thread.sleep(3);
          } catch(InterruptedException e) {
            e.printStackTrace();
          }
        }
        // Read only after the count-down, so the climb ends at usage measured after
        // killBackgroundApps has run.
        targetProgress = CpuTempReader.getRamUsagePercent(context);
        while(progress < targetProgress)
        {
          progress++;
          remoteViews.setTextViewText(R.id.tv, progress + "%");
          remoteViews.setProgressBar(R.id.progressBar2, 100, progress, false);
          remoteViews.setProgressBar(R.id.progressBar1, 100, progress, false);
          WidgetRAMBoostProvider.updateWidget(context.getApplicationContext(), remoteViews);
          try
          {
            Thread.sleep(2);
          } catch(InterruptedException e) {
            e.printStackTrace();
          }
        }
      } catch(Exception e) {}

      // Any exception above ends the animation early, but the method still returns normally, so
      // onPostExecute runs and clears boosting.
      return null;
    }

    @Override
    protected void onProgressUpdate(Void... voids)
    {
      super.onProgressUpdate(voids);
    }

    @Override
    protected void onPostExecute(Void aVoid)
    {
      super.onPostExecute(aVoid);

      boosting = false;
      // Gain is current free MB minus baselineMemory; below 1 MB, including a negative result, the
      // plain message is shown, otherwise e.g. 850 − 700 gives the boosted text with 150 and the
      // MB suffix.
      if(CpuTempReader.getFreeMemoryMb(context) - baselineMemory < 1)
      {
        Toast.makeText(context, context.getString(R.string.phone_boosted),
                Toast.LENGTH_LONG).show();
      }
      else
      {

        Toast.makeText(
                context, context.getString(R.string.boosted) +
                " " + (CpuTempReader.getFreeMemoryMb(context) - baselineMemory) +
                        context.getString(R.string.mb),
                Toast.LENGTH_LONG
        )
                .show();
      }

    }
  }

  /**
   * Redraws the RAM widget from a fresh usage reading; it reads this.context, so onReceive must
   * have set it first.
   */
  private void updateWidget(Context context)
  {
    if(boosting)
    {
      return;
    }
    remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_ram_boots);
    progress = CpuTempReader.getRamUsagePercent(this.context);
    remoteViews.setProgressBar(R.id.progressBar1, 100, progress, false);
    remoteViews.setProgressBar(R.id.progressBar2, 100, progress, false);
    remoteViews.setTextViewText(R.id.tv, progress + "%");
    // Each push replaces the whole widget view, so the click intent has to be attached again or
    // taps would stop starting a boost.
    remoteViews.setOnClickPendingIntent(R.id.btnlayout_widget, WidgetRAMBoostProvider.createClickIntent(context));
    WidgetRAMBoostProvider.updateWidget(context.getApplicationContext(), remoteViews);
  }


  /**
   * Cancels notification mId and swallows any failure, including NoSuchMethodError, so the
   * activity launch that follows still happens.
   */
  public static void cancelNotification(Context context , int mId)
  {
    try
    {
      NotificationManager mNotificationManager = (NotificationManager) context
              .getSystemService(Context.NOTIFICATION_SERVICE);
      mNotificationManager.cancel(mId);
    }
    catch (NoSuchMethodError e)
    {
    }
    catch (Exception e)
    {
    }
  }

  /**
   * Rebuilds the lock-screen widget with its tap intent before the lock is attempted.
   */
  private void updateLockScreenWidget(Context context)
  {
    remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_lock_screen);
    remoteViews.setOnClickPendingIntent(R.id.btnlayout_widget, WidgetLockScreenProvider.createClickIntent(context));
    WidgetLockScreenProvider.updateWidget(context.getApplicationContext(), remoteViews);
  }

  /**
   * Starts a boost: baseline memory is read, processes are killed, then the animation begins.
   * remoteViews must be assigned before the task starts because the task writes into that field.
   */
  private void startBoostWidget(Context context)
  {
    if(boosting)
    {
      return;
    }
    remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_ram_boots);
    baselineMemory = CpuTempReader.getFreeMemoryMb(this.context);
    killBackgroundApps();
    // THREAD_POOL_EXECUTOR lets the task run alongside other AsyncTasks instead of waiting on the
    // serial executor.
    new BoostAnimationTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    remoteViews.setOnClickPendingIntent(R.id.btnlayout_widget, WidgetRAMBoostProvider.createClickIntent(context));
    WidgetRAMBoostProvider.updateWidget(context.getApplicationContext(), remoteViews);
  }

  /**
   * Kills background processes of each running package found, except this app and whitelisted
   * names; any exception stops the sweep silently. Both branches compare the process name up to
   * the first ":", so "com.x:remote" is treated as "com.x".
   */
  public void killBackgroundApps()
  {
    try
    {
      // Above Lollipop, running services are grouped by package and each package is killed once;
      // older versions walk the running app processes.
      if(android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP)
      {
        Hashtable<String, List<ActivityManager.RunningServiceInfo>> storeTaskList = new Hashtable<String, List<ActivityManager.RunningServiceInfo>>();

        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningServiceInfo> R_List = activityManager
                .getRunningServices(Integer.MAX_VALUE);

        // group the running services by package
        for(ActivityManager.RunningServiceInfo runinfo : R_List)
        {
          String pkgName = runinfo.service.getPackageName();
          if(null != storeTaskList.get(pkgName))
          {
            storeTaskList.get(pkgName).add(runinfo);
          }
          else
          {
            List<ActivityManager.RunningServiceInfo> T_List = new ArrayList<ActivityManager.RunningServiceInfo>();
            T_List.add(runinfo);
            storeTaskList.put(pkgName, T_List);
          }
        }

        for(String key : storeTaskList.keySet())
        {

          List<ActivityManager.RunningServiceInfo> dummyRunInfoList = storeTaskList
                  .get(key);
          // The first service's process name decides the whole package; the own-app check ignores
          // case, while whitelist matching below is case-sensitive.
          if(!dummyRunInfoList.get(0).process.split(":")[0]
                  .equalsIgnoreCase(context.getString(R.string.app_package)))
          {
            boolean whitelisted = false;
            if(whitelist != null)
            {
              for(int i = 0; i < whitelist.size(); i++)
              {
                if(dummyRunInfoList.get(0).process.split(":")[0]
                        .equals(whitelist.get(i)))
                {
                  whitelisted = true;
                  break;
                }
              }
            }
            if(!whitelisted)
            {
              activityManager.killBackgroundProcesses(dummyRunInfoList
                      .get(0).process.split(":")[0]);
            }
          }
        }
        storeTaskList.clear();

      }
      else
      {
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Several processes of one package can appear here, so the same package may be killed more
        // than once.
        List<ActivityManager.RunningAppProcessInfo> procInfos = am.getRunningAppProcesses();
        for(ActivityManager.RunningAppProcessInfo proInfo : procInfos)
        {
          if(!proInfo.processName.split(":")[0]
                  .equalsIgnoreCase(context.getString(R.string.app_package)))
          {

            boolean whitelisted = false;
            if(whitelist != null)
            {
              for(int i = 0; i < whitelist.size(); i++)
              {

                // As in the branch above, the text before ":" is compared.
                if(proInfo.processName.split(":")[0].equals(whitelist.get(i)))
                {
                  whitelisted = true;
                  break;
                }
              }
            }
            if(!whitelisted)
            {
              am.killBackgroundProcesses(proInfo.processName.split(":")[0]);

            }
          }
        }
      }
    }
    catch(Exception e) {}
  }


  /**
   * Reloads the whitelist on every broadcast, then matches the action string; an unmatched action
   * only closes the store. The action must be non-null or the first equals throws
   * NullPointerException.
   */
  @Override
  public void onReceive(Context context, Intent intent)
  {
    // Kept in a field because updateWidget, killBackgroundApps and the task read this.context
    // rather than a parameter.
    this.context = context;
    this.settings = new SettingsStore(this.context);
    this.whitelist = this.settings.getWhitelist();
    if(intent.getAction().equals("COM_BOOTS_RAM"))
    {
      startBoostWidget(this.context);
    }
    else if(intent.getAction().equals("COM_UPDATE_WIDGET"))
    {
      updateWidget(this.context);
    }
    else if(intent.getAction().equals("CLEAN_RAM"))
    {
      Intent cleanRamIntent = new Intent(context, CleanRAMActivity.class);
      cleanRamIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      context.startActivity(cleanRamIntent);
    }
    else if(intent.getAction().equals("FAST_CHARGE"))
    {
      // FAST_CHARGE, SAVE_BATTERY and BATTERY_FULL all clear notification 109; MEMORY_HIGHT clears
      // 107.
      cancelNotification(context, 109);
      Intent fastChargeIntent = new Intent(context, FastChargeActivity.class);
      fastChargeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      context.startActivity(fastChargeIntent);
    }
    else if(intent.getAction().equals("SAVE_BATTERY"))
    {
      cancelNotification(context, 109);
      Intent saverIntent = new Intent(context, BatterySaverActivity.class);
      saverIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      context.startActivity(saverIntent);
    }
    else if(intent.getAction().equals("BATTERY_FULL"))
    {
      cancelNotification(context, 109);
      Intent mainIntent = new Intent(context, ActivityQC.class);
      mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      context.startActivity(mainIntent);
    }
    else if(intent.getAction().equals("MEMORY_HIGHT"))
    {
      cancelNotification(context, 107);
      Intent cleanRamIntent = new Intent(context, CleanRAMActivity.class);
      cleanRamIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      context.startActivity(cleanRamIntent);
    }

// power doctor modes
    else if(intent.getAction().equals("POWER_DOCTOR_CLEAN_RAM"))
    {
      Intent cleanRamIntent = new Intent(this.context, CleanRAMActivity.class);
      cleanRamIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      context.startActivity(cleanRamIntent);
    }
    else if(intent.getAction().equals("POWER_DOCTOR_CLEAN_JUNK"))
    {
      Intent cleanJunkIntent = new Intent(context, CleanJunkActivity.class);
      cleanJunkIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      context.startActivity(cleanJunkIntent);
    }
    else if(intent.getAction().equals("POWER_DOCTOR_COOL_DOWN"))
    {
      Intent coolDownIntent = new Intent(context, CoolDownCPUActivity.class);
      coolDownIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      context.startActivity(coolDownIntent);
    }
    else if(intent.getAction().equals("POWER_DOCTOR_TIME_OUT"))
    {
      // From Android M, writing system settings needs the user's grant. Without it the grant
      // screen for this package opens, system dialogs are closed and the timeout is left as is.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(context))
      {
        Intent writeSettingsIntent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
        writeSettingsIntent.setData(Uri.parse("package:" + this.context.getPackageName()));
        writeSettingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.context.startActivity(writeSettingsIntent);
        Intent send = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        this.context.sendBroadcast(send);
      }
      else
      {
        // Steps through 15 s → 30 s → 1 m → 2 m → 5 m → 10 m and back to 15 s; any other value,
        // such as 30 minutes, restarts at 15 s.
        int mode = SystemToggles.getScreenOffTimeout(this.context);
        switch (mode)
        {
          case 15000:
            SystemToggles.setScreenOffTimeout(this.context, 30000);
            break;
          case 30000:
            SystemToggles.setScreenOffTimeout(this.context, 60000);
            break;
          case 60000:
            SystemToggles.setScreenOffTimeout(this.context, 2*60000);
            break;
          case 2*60000:
            SystemToggles.setScreenOffTimeout(this.context, 5*60000);
            break;
          case 5*60000:
            SystemToggles.setScreenOffTimeout(this.context, 10*60000);
            break;
          case 10*60000:
            SystemToggles.setScreenOffTimeout(this.context, 15000);
            break;
          default:
            SystemToggles.setScreenOffTimeout(this.context, 15000);
            break;
        }
      }
      // Sent in both branches so the notification redraws; setPackage keeps the broadcast inside
      // this app.
      Intent modeupdate = new Intent();
      modeupdate.setAction("POWER_DOCTOR_NOTIFICATION_UPDATE");
      modeupdate.putExtra("POWER_DOCTOR_NOTIFICATION_UPDATE_MODE", 0);
      modeupdate.setPackage(context.getPackageName());
      context.sendBroadcast(modeupdate);
    }
    else if(intent.getAction().equals("POWER_DOCTOR_FLASHLIGHT"))
    {
      try
      {
        // The camera is opened only when not already held; a failed open is swallowed, camera
        // stays null and the action does nothing.
        if(camera == null)
        {
          try
          {
            camera = Camera.open();
            cameraParameters = camera.getParameters();
          } catch(RuntimeException e) {}
        }

        if(camera != null)
        {
          cameraParameters = camera.getParameters();

          // If the torch is on it is switched off and the camera is released and cleared,
          // reporting false; otherwise the torch goes on and the camera stays held in the static
          // field, reporting true.
          if(cameraParameters.getFlashMode().equals(Parameters.FLASH_MODE_TORCH))
          {
            cameraParameters.setFlashMode(Parameters.FLASH_MODE_OFF);
            camera.setParameters(cameraParameters);
            camera.stopPreview();
            camera.release();
            camera = null;
            cameraParameters = null;
            Intent flashlightupdate = new Intent();
            flashlightupdate.setAction("POWER_DOCTOR_NOTIFICATION_UPDATE");
            flashlightupdate.putExtra("POWER_DOCTOR_NOTIFICATION_UPDATE_MODE", 0);
            flashlightupdate.putExtra("POWER_DOCTOR_NOTIFICATION_FLASH_MODE", false);
            flashlightupdate.setPackage(context.getPackageName());
            context.sendBroadcast(flashlightupdate);
          }
          else
          {
            cameraParameters.setFlashMode(Parameters.FLASH_MODE_TORCH);
            camera.setParameters(cameraParameters);
            camera.startPreview();
            Intent flashlightupdate = new Intent();
            flashlightupdate.setAction("POWER_DOCTOR_NOTIFICATION_UPDATE");
            flashlightupdate.putExtra("POWER_DOCTOR_NOTIFICATION_UPDATE_MODE", 0);
            flashlightupdate.putExtra("POWER_DOCTOR_NOTIFICATION_FLASH_MODE", true);
            flashlightupdate.setPackage(context.getPackageName());
            context.sendBroadcast(flashlightupdate);
          }
        }
      }
      catch(Exception e)
      {
        // Any failure while toggling releases and drops the camera and reports the flash as off.
        camera.release();
        camera = null;
        cameraParameters = null;
        Intent flashlightupdate = new Intent();
        flashlightupdate.setAction("POWER_DOCTOR_NOTIFICATION_UPDATE");
        flashlightupdate.putExtra("POWER_DOCTOR_NOTIFICATION_UPDATE_MODE", 0);
        flashlightupdate.putExtra("POWER_DOCTOR_NOTIFICATION_FLASH_MODE", false);
        flashlightupdate.setPackage(context.getPackageName());
        context.sendBroadcast(flashlightupdate);
      }

    }
    else if(intent.getAction().equals("POWER_DOCTOR_LOCK_SCREEN"))
    {
      updateLockScreenWidget(this.context);
      devicePolicyManager = (DevicePolicyManager) this.context.getSystemService(Context.DEVICE_POLICY_SERVICE);
      adminComponent = new ComponentName(this.context, MyAdminReceiver.class);
      // lockNow works only while MyAdminReceiver is an active admin; otherwise the admin
      // activation screen is opened instead.
      if(devicePolicyManager.isAdminActive(adminComponent))
      {
        devicePolicyManager.lockNow();
      }
      else
      {
        Intent adminIntent = new Intent(context, DeviceAdminActivity.class);
        adminIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(adminIntent);
      }
    }
    // Closed after every action; the boost task runs on after this and does not touch settings.
    settings.close();
    this.settings = null;
  }
}
