/*
 * Loads every installed package on a background thread, splits them into user apps and system apps
 * by FLAG_SYSTEM and shows them in two expanded groups of an ExpandableAppAdapter, each sorted by
 * label. The adapter receives the userApps and systemApps list objects themselves, so the task
 * fills them in place and a later notifyDataSetChanged shows the rows. Package sizes come back one
 * by one through getPackageSizeInfo, called by reflection, and the callback for the last package
 * refreshes the UI. The public row actions are entry points for code holding instance, and
 * selectedPosition carries a user-app row to onActivityResult.
 */
package apps.charge.battery.activity;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import apps.charge.battery.ChargingTipDialog;
import apps.charge.battery.R;
import apps.charge.battery.circularprogress.CircularProgressView;
import apps.charge.battery.schedule.AppInfo;
import apps.charge.battery.schedule.ExpandableAppAdapter;
import apps.charge.battery.util.ThemeColors;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Displays the list of installed applications.
 */
public class UserAppsFragment extends Fragment {
    /**
     * Set by newInstance and again in the view setup, where it is passed to ExpandableAppAdapter;
     * the options dialog reaches the fragment through it too. A fragment the system recreates
     * (after a rotation or a restart) is not made by newInstance.
     */
    public static UserAppsFragment instance = null;
    /**
     * Filled in place by the task and shared with expandableAdapter, so a new list here would stop
     * updates from reaching the adapter.
     */
    public ArrayList<AppInfo> userApps = new ArrayList<>();
    public ArrayList<AppInfo> systemApps = new ArrayList<>();
    /**
     * Index into userApps, set by showAppOptions and uninstallApp and read in onActivityResult.
     */
    public int selectedPosition;
    private View rootView;
    private ExpandableAppAdapter expandableAdapter;
    private ExpandableListView expandableListView;
    private CircularProgressView progressBar;

    /**
     * Creates a new instance of this fragment.
     */
    public static UserAppsFragment newInstance() {
        Bundle args = new Bundle();
        instance = new UserAppsFragment();
        instance.setArguments(args);
        return instance;
    }

    /**
     * Sorts both lists by label, ignoring case, and swaps the progress bar for the list once
     * either list has an item. Any exception is swallowed, which leaves the progress bar showing.
     */
    public void refreshLists() {
        try {
            Collections.sort(userApps, new AppNameComparator());
            Collections.sort(systemApps, new AppNameComparator());

            if (userApps.size() > 0 || systemApps.size() > 0) {
                progressBar.setVisibility(View.GONE);
                expandableListView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_user_app, container, false);

        progressBar = (CircularProgressView) rootView.findViewById(R.id.progress_bar);
        expandableListView = (ExpandableListView) rootView.findViewById(R.id.expandableListView);
        progressBar.setColor(ThemeColors.primaryColor);

        instance = this;
        expandableAdapter = new ExpandableAppAdapter(getActivity(), instance, userApps, systemApps);
        expandableListView.setAdapter(expandableAdapter);
        // Both groups are expanded before loading starts, so rows appear without a tap once the
        // data changes.
        expandableListView.expandGroup(0);
        expandableListView.expandGroup(1);

        new InstalledAppsLoadTask().execute();
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 comes from uninstallApp. The row is removed only if the package is really
        // gone, so a cancelled uninstall keeps it. A fragment recreated meanwhile may not have its
        // rows yet.
        if (requestCode == 1 && selectedPosition < userApps.size()) {
            if (! isPackageInstalled(userApps.get(selectedPosition).getPackageName())) {
                userApps.remove(selectedPosition);
                expandableAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Returns the first install time as "dd MMM yyyy" in the default locale and time zone. For an
     * unknown package it returns Date(0).toString(), which has a different format.
     */
    public String formatInstallDate(String appPackageName) {
        String installDate = new Date(0).toString();
        long installTimestamp = 0;
        PackageManager packageManager = getActivity().getPackageManager();

        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(appPackageName, 0);
            installTimestamp = packageInfo.firstInstallTime;

            SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy");

            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(installTimestamp);

            installDate = formatter.format(calendar.getTime());

        } catch (PackageManager.NameNotFoundException e) {
        }

        return installDate;
    }

    /**
     * getApplicationInfo throws NameNotFoundException for a package that is not installed; any
     * other outcome counts as installed.
     */
    public boolean isPackageInstalled(String packagename) {
        boolean found = true;
        try {
            getActivity().getPackageManager().getApplicationInfo(packagename, 0);
        } catch (PackageManager.NameNotFoundException e) {
            found = false;
        }
        return found;
    }

    public void showAppOptions(int childPosition) {
        // Stored so onActivityResult knows which row an uninstall started from this dialog refers
        // to.
        selectedPosition = childPosition;
        new ChargingTipDialog(getActivity()).show(userApps.get(childPosition), childPosition);
    }

    public void uninstallApp(int childPosition) {
        try {
            selectedPosition = childPosition;
            // A "package:" URI with ACTION_DELETE asks the system to uninstall that package.
            // Request code 1 matches the check in onActivityResult.
            Uri uri = Uri.parse("package:" + userApps.get(childPosition).getPackageName());
            Intent intent = new Intent(Intent.ACTION_DELETE, uri);
            getActivity().startActivityForResult(intent, 1);
        } catch (Exception e) {
        }
    }

    public void openAppSettings(int childPosition) {
        try {
            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // Indexes systemApps, not userApps. Request code 2 is not handled in onActivityResult.
            intent.setData(Uri.parse("package:" + systemApps.get(childPosition).getPackageName()));
            getActivity().startActivityForResult(intent, 2);
        } catch (IllegalArgumentException e) {
        } catch (Exception e) {
        }
    }

    public void showSystemAppOptions(int childPosition) {
        // Unlike showAppOptions, this leaves selectedPosition unchanged.
        new ChargingTipDialog(getActivity()).show(systemApps.get(childPosition), childPosition);
    }

    /**
     * Class to load the installed applications in the background thread.
     */
    class InstalledAppsLoadTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            return loadInstalledApps(params);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected String loadInstalledApps(String... params) {
            try {
                // Flag 0 asks for basic PackageInfo only; firstInstallTime is read separately in
                // formatInstallDate.
                List<PackageInfo> packages = getActivity().getPackageManager().getInstalledPackages(0);
                for (int i = 0; i < packages.size(); i++) {
                    PackageInfo packageInfo = packages.get(i);
                    final PackageManager packageManager = getActivity().getPackageManager();
                    final AppInfo appInfo = new AppInfo();

                    appInfo.setLabel(packageInfo.applicationInfo.loadLabel(getActivity().getPackageManager()).toString());
                    appInfo.setPackageName(packageInfo.packageName);
                    appInfo.versionName = packageInfo.versionName;
                    appInfo.setIcon(packageInfo.applicationInfo.loadIcon(getActivity().getPackageManager()));
                    appInfo.setActive(true);
                    appInfo.installDate = formatInstallDate(appInfo.getPackageName());

                    // The UI is refreshed when loading ends and again by the last package's size
                    // callback; sizes arriving afterward show on a later refresh.
                    if (i == packages.size() - 1) {
                        appInfo.isLastItem = true;
                    }
                    // A package with FLAG_SYSTEM clear goes to the user group; all others,
                    // including updated system apps, go to the system group.
                    if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                        appInfo.isUserApp = true;
                        userApps.add(appInfo);
                    } else {
                        appInfo.isUserApp = false;
                        systemApps.add(appInfo);
                    }
                    try {
                        // The size query is looked up by name on the PackageManager's runtime
                        // class. If the lookup or the call throws, the app keeps its default
                        // sizes.
                        Method getPackageSizeInfo = packageManager.getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
                        getPackageSizeInfo.invoke(packageManager, packageInfo.packageName, new IPackageStatsObserver.Stub() {
                            @Override
                            public void onGetStatsCompleted(final PackageStats pStats, final boolean succeeded) {
                                try {
                                    appInfo.cacheSize = pStats.cacheSize;
                                    appInfo.dataSize = pStats.dataSize;
                                    appInfo.codeSize = pStats.codeSize;
                                    // Total is the sum of the three byte counts, e.g. cache 1024 +
                                    // data 2048 + code 4096 gives 7168.
                                    appInfo.totalSize = pStats.cacheSize + pStats.dataSize + pStats.codeSize;
                                    if (appInfo.isLastItem) {
                                        // The stats callback does not run on the UI thread, so the
                                        // refresh is posted to it.
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                refreshLists();
                                                expandableAdapter.notifyDataSetChanged();
                                            }
                                        });
                                    }
                                } catch (Exception e) {
                                }
                            }
                        });
                    } catch (Exception e) {
                    }
                }
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            finishLoading(result);
        }

        /**
         * Runs on the UI thread after every package has been added, so the lists are sorted and
         * shown even before the size callbacks arrive.
         */
        protected void finishLoading(String args) {
            super.onPostExecute(args);
            refreshLists();
            expandableAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Class to compare items by label in alphabetical order.
     */
    public class AppNameComparator implements Comparator {

        /**
         * Ignores case, so "alpha" sorts before "Beta".
         */
        public int compareByName(AppInfo i, AppInfo j) {
            return i.getLabel().toString().compareToIgnoreCase(j.getLabel().toString());
        }

        /**
         * Declared as a raw Comparator, so each element is cast to AppInfo; anything else would
         * throw ClassCastException.
         */
        @Override
        public int compare(Object arg0, Object arg1) {
            return compareByName((AppInfo) arg0, (AppInfo) arg1);
        }
    }
}
