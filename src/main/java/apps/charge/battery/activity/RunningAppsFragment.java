/*
 * Shows the apps that have running services (or, at Lollipop and below, running processes) with
 * their label, icon and total PSS memory, sorted by DescendingItemComparator. onCreateView starts
 * RunningAppsLoadTask. Its background pass rebuilds runningApps. Its UI-thread step sorts that
 * same list in place, makes it displayedApps and binds an AppListAdapter to it. For request code
 * 4, onActivityResult queries the running packages again without labels or memory, asks
 * SystemToggles for a status code for AppListAdapter.TARGET_PACKAGE and updates the row at
 * AppListAdapter.TARGET_INDEX. onDestroy clears the shared lists and sets them to null, and the
 * task checks runningApps for null.
 */
package apps.charge.battery.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import apps.charge.battery.DescendingItemComparator;
import apps.charge.battery.R;
import apps.charge.battery.circularprogress.CircularProgressView;
import apps.charge.battery.schedule.AppInfo;
import apps.charge.battery.schedule.AppListAdapter;
import apps.charge.battery.util.SystemToggles;
import apps.charge.battery.util.ThemeColors;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * Displays the list of currently running applications.
 */
public class RunningAppsFragment extends Fragment {
    /**
     * Assigned only in newInstance, never in onCreateView, so a fragment the system recreates is
     * not stored here.
     */
    public static RunningAppsFragment instance = null;
    /**
     * Filled by RunningAppsLoadTask. onDestroy() sets it to null, and the task's null checks use that to
     * stop early.
     */
    public ArrayList<AppInfo> runningApps = new ArrayList<>();
    /**
     * Set in showApps to the sorted runningApps object itself, so both fields name one list until
     * onActivityResult gives runningApps a fresh list.
     */
    public ArrayList<AppInfo> displayedApps = new ArrayList<>();
    /**
     * Built in showApps. onActivityResult only notifies it when displayedApps has a row at
     * TARGET_INDEX, and that first happens once showApps has bound it.
     */
    public AppListAdapter adapter;
    private View rootView;
    private ListView listView;
    private CircularProgressView progressBar;
    /**
     * Filled only on the Lollipop-and-below path, by the task or by onActivityResult; onDestroy
     * clears it.
     */
    private List<ActivityManager.RunningAppProcessInfo> runningProcesses;
    private PackageManager packageManager;
    private ActivityManager processManager;
    /**
     * Created in onCreateView and read only in onActivityResult, to get the status code for the
     * target package.
     */
    private SystemToggles stateTracker;
    private ActivityManager activityManagerService;

    /**
     * Called from onResume, so the progress bar picks up ThemeColors.primaryColor as it stands
     * each time the fragment resumes.
     */
    private void applyProgressColor() {
        progressBar.setColor(ThemeColors.primaryColor);
    }

    /**
     * Creates a new instance of this fragment.
     */
    public static RunningAppsFragment newInstance() {
        Bundle args = new Bundle();
        instance = new RunningAppsFragment();
        instance.setArguments(args);
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_monitor, container, false);
        listView = (ListView) rootView.findViewById(R.id.list_view);
        progressBar = (CircularProgressView) rootView.findViewById(R.id.progress_bar);
        // The task reads only getActivity(), the list fields and the views found above, so
        // starting it before stateTracker is set does not affect it.
        new RunningAppsLoadTask().execute();
        stateTracker = new SystemToggles(getActivity());
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 4 is handled; any other result changes nothing here.
        if (requestCode == 4) {
            int statusCode = 0;
            processManager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
            packageManager = getActivity().getPackageManager();
            // A new list, so the rows on screen (displayedApps) keep their labels, icons and memory.
            runningApps = new ArrayList<>();

            // Above Lollipop, running services are grouped by the package of their component. At
            // Lollipop and below, each entry from getRunningAppProcesses becomes one app.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                Hashtable<String, List<ActivityManager.RunningServiceInfo>> servicesByPackage = new Hashtable<>();
                ActivityManager activityManager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);

                // Integer.MAX_VALUE asks for every running service, with no cap on the count.
                for (ActivityManager.RunningServiceInfo runningService : activityManager.getRunningServices(Integer.MAX_VALUE)) {
                    String key = runningService.service.getPackageName();
                    if (servicesByPackage.get(key) == null) {
                        List<ActivityManager.RunningServiceInfo> temp = new ArrayList<>();
                        temp.add(runningService);
                        servicesByPackage.put(key, temp);
                    } else {
                        servicesByPackage.get(key).add(runningService);
                    }
                }

                int i = 0;
                for (String key : servicesByPackage.keySet()) {
                    List<ActivityManager.RunningServiceInfo> temp = servicesByPackage.get(key);
                    boolean addToList = true;
                    AppInfo app = new AppInfo();
                    // The package name is taken from the first service's process name up to its
                    // first colon, e.g. "com.example:remote" gives "com.example".
                    app.setPackageName(temp.get(0).process.split(":")[0]);

                    // This app's own package (R.string.app_package) is skipped. A name already in
                    // the list, compared ignoring case, is not added twice, so two packages whose
                    // services share a process prefix give one entry.
                    if (runningApps != null && ! app.getPackageName().equalsIgnoreCase(getString(R.string.app_package))) {

                        for (int j = 0; j < runningApps.size(); j++) {
                            if (app.getPackageName().equalsIgnoreCase(runningApps.get(j).getPackageName().toString())) {
                                addToList = false;
                                break;
                            }
                        }
                        if (runningApps != null && addToList) {
                            runningApps.add(app);
                        }
                    }
                    i++;
                }
            } else {
                // On this path there is no label, no duplicate check and no own-package filter;
                // the process name is used as it is.
                runningProcesses = processManager.getRunningAppProcesses();
                if (runningProcesses != null) {
                    for (int i = 0; i < runningProcesses.size(); i++) {
                        ActivityManager.RunningAppProcessInfo info = runningProcesses.get(i);

                        AppInfo app = new AppInfo();
                        app.setPackageName(info.processName);

                        runningApps.add(app);
                    }
                }
            }
            // In this method, status 1 checks the target row, 2 unchecks it and zeroes its memory,
            // and any other value leaves it as it is.
            statusCode = stateTracker.findPackageStatus(runningApps, AppListAdapter.TARGET_PACKAGE);
            // A list loaded since the tap (the fragment was recreated) may not hold the target at
            // that row, or may have fewer rows; then no row is touched.
            if (AppListAdapter.TARGET_INDEX >= displayedApps.size() || ! displayedApps
                    .get(AppListAdapter.TARGET_INDEX).getPackageName().equals(AppListAdapter.TARGET_PACKAGE)) {
                statusCode = 0;
            }
            if (statusCode == 1) {
                displayedApps.get(AppListAdapter.TARGET_INDEX).setChecked(true);
                adapter.notifyDataSetChanged();
            }
            if (statusCode == 2) {
                displayedApps.get(AppListAdapter.TARGET_INDEX).setChecked(false);
                // Zeroing PSS shows the target app as using no memory in the row.
                displayedApps.get(AppListAdapter.TARGET_INDEX).setPss(0);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        applyProgressColor();
    }

    @Override
    public void onDestroy() {
        // Because displayedApps may be the same object as runningApps, clearing one empties both.
        // The nulls are what the task's checks test.
        if (runningApps != null) {
            runningApps.clear();
            runningApps = null;
        }
        if (displayedApps != null) {
            displayedApps.clear();
            displayedApps = null;
        }
        if (runningProcesses != null) {
            runningProcesses.clear();
            runningProcesses = null;
        }
        super.onDestroy();
    }

    /**
     * Class to load the list of running applications in the background thread.
     */
    class RunningAppsLoadTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            // loadRunningApps has only `return null` statements, so the result passed to
            // onPostExecute is always null.
            return loadRunningApps(params);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Rebuilds runningApps in place with label, icon, checked and active flags and PSS memory.
         * Every exception is swallowed at the outer catch, so an early failure leaves whatever
         * entries were added so far.
         */
        protected String loadRunningApps(String... params) {

            try {
                // The null checks cover the case where onDestroy() released the lists before this task
                // started.
                if (runningApps != null) {
                    runningApps.clear();
                }
                if (displayedApps != null) {
                    displayedApps.clear();
                }
                // getActivity() is read again on this background thread; if the fragment is
                // detached it returns null and the outer catch ends the pass.
                packageManager = getActivity().getPackageManager();
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                    Hashtable<String, List<ActivityManager.RunningServiceInfo>> servicesByPackage = new Hashtable<>();
                    ActivityManager activityManager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);

                    for (ActivityManager.RunningServiceInfo runningService : activityManager.getRunningServices(Integer.MAX_VALUE)) {
                        String key = runningService.service.getPackageName();
                        if (servicesByPackage.get(key) == null) {
                            List<ActivityManager.RunningServiceInfo> temp = new ArrayList<>();
                            temp.add(runningService);
                            servicesByPackage.put(key, temp);
                        } else {
                            servicesByPackage.get(key).add(runningService);
                        }
                    }

                    int serviceIndex = 0;
                    for (Iterator<String> iterator = servicesByPackage.keySet().iterator(); iterator.hasNext(); serviceIndex++) {
                        String key = iterator.next();
                        List<ActivityManager.RunningServiceInfo> temp = servicesByPackage.get(key);
                        boolean addToList = true;
                        AppInfo app = new AppInfo();
                        // The pid of the package's first service is the one used for the memory
                        // query below.
                        app.setPid(temp.get(0).pid); // For memory info
                        app.setPackageName(temp.get(0).process.split(":")[0]);
                        app.setActive(true);
                        app.setChecked(true);

                        CharSequence label = null;
                        try {
                            // A NameNotFoundException, e.g. for a process prefix that is not an
                            // installed package name, leaves label null and the entry is dropped
                            // below.
                            label = packageManager.getApplicationLabel(packageManager.getApplicationInfo(temp.get(0).process.split(":")[0], PackageManager.GET_META_DATA));
                            app.setLabel(label);
                        } catch (PackageManager.NameNotFoundException ignored) {
                        }
                        try {
                            Drawable icon = packageManager.getApplicationIcon(packageManager.getApplicationInfo(temp.get(0).process.split(":")[0], PackageManager.GET_META_DATA));
                            app.setIcon(icon);
                        } catch (PackageManager.NameNotFoundException ignored) {
                        }

                        if (! app.getPackageName().equalsIgnoreCase(getString(R.string.app_package))) {
                            // Only apps with a resolved label are listed; other packages get no
                            // row.
                            if (label != null) {
                                if (runningApps == null) {
                                    // runningApps became null only through onDestroy, so the pass
                                    // stops. showApps then gets null from sortApps and binds
                                    // nothing.
                                    return null;
                                }
                                for (int j = 0; j < runningApps.size(); j++) {
                                    if (app.getPackageName().equalsIgnoreCase(runningApps.get(j).getPackageName().toString())) {
                                        addToList = false;
                                        break;
                                    }
                                }
                                if (addToList) {
                                    runningApps.add(app);
                                }
                            }
                        }
                        try {
                            // Pauses 20 ms per package, so 50 packages add about one second to the
                            // load.
                            Thread.sleep(20);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    servicesByPackage.clear();
                    try {
                        activityManagerService = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
                        // The pid array follows runningApps order, and getProcessMemoryInfo
                        // returns one MemoryInfo per pid in the same order, so entry i gets its
                        // own app's total PSS (in kilobytes).
                        int[] pidArray = new int[runningApps.size()];
                        for (int i = 0; i < runningApps.size(); i++) {
                            pidArray[i] = runningApps.get(i).getPid();
                        }
                        android.os.Debug.MemoryInfo[] memoryInfoArray = activityManagerService.getProcessMemoryInfo(pidArray);
                        for (int i = 0; i < memoryInfoArray.length; i++) {
                            runningApps.get(i).setPss(memoryInfoArray[i].getTotalPss());
                        }
                    } catch (Throwable ignored) {
                    }
                } else {
                    processManager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
                    runningProcesses = processManager.getRunningAppProcesses();
                    synchronized (runningProcesses) {
                        if (runningProcesses != null) {
                            for (int i = 0; i < runningProcesses.size(); i++) {
                                ActivityManager.RunningAppProcessInfo info = runningProcesses.get(i);
                                AppInfo app = new AppInfo();
                                app.setPackageName(info.processName);
                                app.setPid(info.pid); // For memory info
                                app.setChecked(true);
                                app.setActive(true);
                                CharSequence label = null;
                                try {
                                    ApplicationInfo applicationInfo = packageManager.getApplicationInfo(runningProcesses.get(i).processName, PackageManager.GET_META_DATA);
                                    label = packageManager.getApplicationLabel(applicationInfo);
                                    app.setLabel(label);
                                } catch (PackageManager.NameNotFoundException ignored) {
                                }
                                try {
                                    Drawable icon = packageManager.getApplicationIcon(packageManager.getApplicationInfo(runningProcesses.get(i).processName, PackageManager.GET_META_DATA));
                                    app.setIcon(icon);
                                } catch (PackageManager.NameNotFoundException ignored) {
                                }
                                // This app's own process and processes whose name does not resolve
                                // to a labelled package are left out.
                                if (runningApps != null && ! info.processName.equalsIgnoreCase(getString(R.string.app_package)) && label != null) {
                                    runningApps.add(app);
                                }
                            }
                            try {
                                activityManagerService = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
                                int[] pidArray = new int[runningApps.size()];
                                for (int i = 0; i < runningApps.size(); i++) {
                                    pidArray[i] = runningApps.get(i).getPid();
                                }
                                android.os.Debug.MemoryInfo[] memoryInfoArray = activityManagerService.getProcessMemoryInfo(pidArray);
                                for (int i = 0; i < memoryInfoArray.length; i++) {
                                    runningApps.get(i).setPss(memoryInfoArray[i].getTotalPss());
                                }
                            } catch (Throwable ignored) {
                            }
                        }
                    }
                }
            } catch (Exception ignored) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // onPostExecute runs on the UI thread, so showApps may touch the views.
            showApps(result);
        }

        protected void showApps(String args) {
            try {
                // The progress bar is hidden even when there is nothing to bind.
                progressBar.setVisibility(View.GONE);
                // displayedApps becomes the same object as runningApps, now sorted, or null if
                // onDestroy already ran.
                displayedApps = sortApps(runningApps);
                // Binding is skipped when the list is null. Once the fragment is detached,
                // getActivity() returns null and the catch swallows the resulting exception.
                if (displayedApps != null && getActivity().getApplicationContext() != null) {
                    adapter = new AppListAdapter(getActivity(), R.layout.item_running_app, displayedApps);
                    listView.setAdapter(adapter);
                    super.onPostExecute(args);
                }
            } catch (Exception ignored) {
            }
        }

        /**
         * Sorts the given list in place and returns that same object; null in gives null out.
         */
        public ArrayList<AppInfo> sortApps(ArrayList<AppInfo> items) {
            ArrayList<AppInfo> sortedList;

            if (items == null) {
                sortedList = null;
            } else {
                Collections.sort(items, new DescendingItemComparator());
                sortedList = items;
            }

            return sortedList;
        }
    }

}
