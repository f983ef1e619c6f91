/*
 * A mutable holder with no logic: public fields are written directly by callers, while private
 * ones go through accessors. Several differently named accessors share one field, so each screen
 * can use its own terms. Writing through one alias replaces what another wrote; setProcessName
 * after setPackageName, for instance, leaves only the process name.
 */
package apps.charge.battery.schedule;

import android.graphics.drawable.Drawable;

/**
 * One app or running process in the app lists: package, label, icon, memory, selection and
 * the sizes of an installed package. The RAM screens call the memory figure pss or memory usage
 * and the selection checked or selected; each is one value.
 */
public class AppInfo {
    public String versionName;
    public String installDate;
    public boolean isLastItem;
    public boolean isUserApp;
    /** Package sizes in bytes. */
    public long cacheSize;
    public long dataSize;
    public long codeSize;
    /**
     * ExpandableAppAdapter shows this one as the row size.
     */
    public long totalSize;

    /**
     * Holds the package name or the process name, whichever was set last.
     */
    private String packageName;
    private int pid;
    /**
     * Holds the label or the app name, whichever was set last.
     */
    private CharSequence label;
    private Drawable icon;
    /**
     * Shown as the type column by AppListAdapter and IgnoreAppAdapter.
     */
    private String appType;
    /** Memory in kB (TotalPss). */
    private long memoryUsage;
    /**
     * Written by setSelected and setChecked and read by isSelected; both list adapters bind it to
     * their row's CheckBox.
     */
    private boolean selected;
    private boolean checkable;
    private boolean active;
    private boolean stoppable;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /** The process name, which the RAM screen uses as the package name. */
    public String getProcessName() {
        return packageName;
    }

    public void setProcessName(String processName) {
        this.packageName = processName;
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    /**
     * JunkScanner keys system cache items by this label's text and matches icons against it.
     */
    public CharSequence getLabel() {
        return label;
    }

    public void setLabel(CharSequence label) {
        this.label = label;
    }

    /** The label under the name the ignore list uses. */
    public CharSequence getAppName() {
        return label;
    }

    public void setAppName(CharSequence appName) {
        this.label = appName;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    /** The localized "user app" or "system app" text. */
    public String getAppType() {
        return appType;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }

    /** The memory figure in kB, which the lists sort by. */
    public long getValue() {
        // Same value as getMemoryUsage.
        return memoryUsage;
    }

    public long getMemoryUsage() {
        return memoryUsage;
    }

    public void setMemoryUsage(long memoryUsage) {
        this.memoryUsage = memoryUsage;
    }

    public void setPss(long pss) {
        this.memoryUsage = pss;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setChecked(boolean checked) {
        this.selected = checked;
    }

    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
    }

    /** Marks the app as running; the RAM screen calls it setRunning. */
    public void setActive(boolean active) {
        this.active = active;
    }

    public void setRunning(boolean running) {
        this.active = running;
    }

    public void setStoppable(boolean stoppable) {
        this.stoppable = stoppable;
    }
}
