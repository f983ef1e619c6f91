/*
 * Feeds the monitor and boost screens a fixed set of running services. run installs a labelled
 * package, appends a service record to a static list, hands the whole list to Robolectric's
 * ActivityManager shadow and remembers each pid's memory. When the code asks for process memory,
 * the override answers from that pid table. Kills are appended to a list and also passed on to the
 * parent shadow. All this state is static and shared by every user of the shadow, so tests clear
 * services before registering their own.
 */
package apps.charge.battery.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Debug;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

/**
 * The device's running apps for the boost screens: Robolectric's ActivityManager shadow with each
 * process's memory (which it does not keep) and every package killed (it keeps only the last).
 */
@Implements(ActivityManager.class)
public class RunningAppsShadow extends ShadowActivityManager {
    /**
     * Memory in kB, keyed by pid; filled only by run.
     */
    static final Map<Integer, Integer> pssByPid = new HashMap<>();
    static final List<String> killed = new ArrayList<>();
    /**
     * Kept here so tests can remove entries and hand the changed list back to the shadow, as the
     * monitor test does.
     */
    static final List<ActivityManager.RunningServiceInfo> services = new ArrayList<>();

    /** Installs a labelled package and runs a service of it in process, with pid and memory. */
    static void run(String process, String label, int pid, int pssKb) {
        Context app = RuntimeEnvironment.getApplication();
        // The package is the part of the process name before any ":", so "com.music:play" gives
        // "com.music".
        String pkg = process.split(":")[0];
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
        ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
        service.service = new ComponentName(pkg, pkg + ".Service");
        service.process = process;
        service.pid = pid;
        services.add(service);
        // The full list is set each time, so the shadow reports every service run so far, not only
        // this one.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(services);
        pssByPid.put(pid, pssKb);
    }

    @Implementation
    protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
        Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
        for (int i = 0; i < pids.length; i++) {
            infos[i] = new Debug.MemoryInfo();
            // Every pid asked for must have been given to run, since an absent pid yields null,
            // which cannot be unboxed into the int field. Only otherPss is set; for example
            // Music's 4096 kB is shown as 4.0MB.
            infos[i].otherPss = pssByPid.get(pids[i]);
        }
        return infos;
    }

    @Implementation
    @Override
    protected void killBackgroundProcesses(String packageName) {
        // Recorded before the parent call, so every killed package stays in the list, not only the
        // last one.
        killed.add(packageName);
        super.killBackgroundProcesses(packageName);
    }
}
