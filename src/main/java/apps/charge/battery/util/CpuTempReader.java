/*
 * Reads CPU and memory figures for display from /proc, /sys and ActivityManager. init parses
 * /proc/cpuinfo and the cpufreq limits once into static fields that the getters return.
 * readCpuTemperature and readCpuUsage read fresh values on each call: the first stores its result
 * for cpuTemp, and the second keeps the previous /proc/stat totals so that each call measures the
 * interval since the last. Every file read goes through readFile, whose empty result on failure
 * becomes a NumberFormatException that the callers catch.
 */
package apps.charge.battery.util;

import android.app.ActivityManager;
import android.content.Context;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Reads CPU and memory figures from the kernel's files: CPU temperature (in tenths of a degree
 * Celsius), model, core count, clock range and clocks, usage, and RAM use. Where a file is
 * missing or unreadable the figure reads as 0, "N/A" or "", which callers treat as unknown.
 */
public class CpuTempReader {

    /** Thermal files tried in turn; the first that holds a number gives the CPU temperature. */
    static String[] temperatureFiles = {
            "/sys/class/thermal/thermal_zone0/temp",
            "/sys/devices/virtual/thermal/thermal_zone0/temp",
            "/sys/class/hwmon/hwmon0/temp1_input"
    };

    private static final String CPU_DIR = "/sys/devices/system/cpu/cpu";

    /**
     * Shared static state: until init runs the getters give these defaults, and until
     * readCpuTemperature runs cpuTemp gives 0.
     */
    private static int temperature = 0;
    private static String model = "N/A";
    private static int coreCount = 1;
    private static String clockRange = "N/A";
    /**
     * Totals from the previous readCpuUsage call, in /proc/stat ticks; both start at 0.
     */
    private static long lastTotalTime = 0, lastIdleTime = 0;

    /** Reads the CPU details that do not change: model, core count and clock range. */
    public static void init() {
        model = "N/A";
        String modelName = null, processor = null;
        // If /proc/cpuinfo can't be read, this is one empty line with no colon, so model stays
        // N/A.
        for (String line : readFile("/proc/cpuinfo").split("\n")) {
            int colon = line.indexOf(':');
            if (colon < 0) {
                continue;
            }
            String key = line.substring(0, colon).trim();
            String value = line.substring(colon + 1).trim();
            if (value.length() == 0) {
                continue;
            }
            // A Hardware line wins wherever it appears; model name and Processor are only
            // fallbacks, and only their first occurrence is kept.
            if (key.equals("Hardware")) {
                model = value;
            } else if (key.equals("model name") && modelName == null) {
                modelName = value;
            } else if (key.equals("Processor") && processor == null) {
                processor = value;
            }
        }
        if (model.equals("N/A")) {
            model = modelName != null ? modelName : processor != null ? processor : "N/A";
        }
        // The core count comes from the JVM, not from cpuinfo.
        coreCount = Runtime.getRuntime().availableProcessors();
        String min = readFile(CPU_DIR + "0/cpufreq/cpuinfo_min_freq");
        String max = readFile(CPU_DIR + "0/cpufreq/cpuinfo_max_freq");
        try {
            // The cpufreq files hold kHz, so 300000 and 2000000 become "300 - 2000 MHz". A missing
            // file reads as empty and fails to parse, which gives N/A.
            clockRange = Long.parseLong(min) / 1000 + " - " + Long.parseLong(max) / 1000 + " MHz";
        } catch (NumberFormatException e) {
            clockRange = "N/A";
        }
    }

    /** The CPU model read by init, or "N/A". */
    public static String getCpuModel() {
        return model;
    }

    /** The number of CPU cores read by init. */
    public static int getCoreCount() {
        return coreCount;
    }

    /** The lowest and highest CPU clock read by init, as "min - max MHz", or "N/A". */
    public static String getClockRange() {
        return clockRange;
    }

    /**
     * Reads the CPU temperature now and keeps it for cpuTemp(). Returns tenths of a degree
     * Celsius (millidegree files are divided, whole-degree files multiplied), or 0 when no thermal
     * file can be read.
     */
    public static int readCpuTemperature() {
        // Reset first, so a read where no file parses returns 0 and not the previous value.
        temperature = 0;
        for (String file : temperatureFiles) {
            try {
                // An unreadable file reads as empty, and parsing the empty string throws, which
                // moves on to the next file.
                double value = Double.parseDouble(readFile(file));
                // Values of 1000 and up are taken as millidegrees: 45000 gives 450 tenths, that is
                // 45.0 °C. Smaller values are taken as whole degrees, so 45 also gives 450.
                temperature = (int) (value >= 1000 ? Math.round(value / 100) : value * 10);
                break;
            } catch (NumberFormatException e) {
                // no number here; try the next file
            }
        }
        return temperature;
    }

    /** The temperature from the last readCpuTemperature, in tenths of a degree Celsius. */
    public static int cpuTemp() {
        return temperature;
    }

    /**
     * CPU usage in percent (0..100) since the previous call (since boot on the first), from
     * /proc/stat; 0 when that file can't be read.
     */
    public static float readCpuUsage() {
        try {
            // The first line is the all-CPU total: the label cpu followed by tick counts. Field 0
            // is the label, so the sum starts at field 1.
            String[] fields = readFile("/proc/stat").split("\n")[0].trim().split("\\s+");
            long total = 0;
            for (int i = 1; i < fields.length; i++) {
                total += Long.parseLong(fields[i]);
            }
            // idle plus iowait
            long idle = Long.parseLong(fields[4])
                    + (fields.length > 5 ? Long.parseLong(fields[5]) : 0);
            // On the first call the previous totals are 0, so the result covers the time since
            // boot. Example: total going from 1000 to 1200 and idle from 800 to 950 gives 100 ×
            // (200 − 150) / 200 = 25 %.
            long totalDiff = total - lastTotalTime;
            long idleDiff = idle - lastIdleTime;
            lastTotalTime = total;
            lastIdleTime = idle;
            // No ticks between two calls gives 0 instead of a division by zero.
            return totalDiff <= 0 ? 0 : 100f * (totalDiff - idleDiff) / totalDiff;
        } catch (RuntimeException e) {
            // Also reached when the file is missing: the empty text splits into one field and
            // reading field 4 throws. The stored totals then stay unchanged.
            return 0;
        }
    }

    /** The text of a file, trimmed, or "" when it can't be read. */
    public static String readFile(String path) {
        StringBuilder text = new StringBuilder();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(path));
            String line;
            while ((line = reader.readLine()) != null) {
                text.append(line).append('\n');
            }
        } catch (IOException e) {
            return "";
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                // nothing to do: the text is already read
            }
        }
        // Lines are joined with newlines and the whole text is trimmed, so a one-number sysfs file
        // parses directly.
        return text.toString().trim();
    }

    /** The current clock of a core as "N MHz", or "N/A" when the core is off or unknown. */
    private static String coreClock(int core) {
        try {
            // A core that is offline or absent has no readable file, which yields empty text, a
            // parse failure and N/A.
            String khz = readFile(CPU_DIR + core + "/cpufreq/scaling_cur_freq");
            return Long.parseLong(khz) / 1000 + " MHz";
        } catch (NumberFormatException e) {
            return "N/A";
        }
    }

    /** Current clock of core 0; see coreClock. */
    public static String getCpu0Clock() {
        return coreClock(0);
    }

    /** Current clock of core 1. */
    public static String getCpu1Clock() {
        return coreClock(1);
    }

    /** Current clock of core 2. */
    public static String getCpu2Clock() {
        return coreClock(2);
    }

    /** Current clock of core 3. */
    public static String getCpu3Clock() {
        return coreClock(3);
    }

    /** Current clock of core 4. */
    public static String getCpu4Clock() {
        return coreClock(4);
    }

    /** Current clock of core 5. */
    public static String getCpu5Clock() {
        return coreClock(5);
    }

    /** Current clock of core 6. */
    public static String getCpu6Clock() {
        return coreClock(6);
    }

    /** Current clock of core 7. */
    public static String getCpu7Clock() {
        return coreClock(7);
    }

    private static ActivityManager.MemoryInfo memoryInfo(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return info;
    }

    /** Share of RAM in use, in percent (0..100); 0 when the total is unknown. */
    public static int getRamUsagePercent(Context context) {
        ActivityManager.MemoryInfo info = memoryInfo(context);
        if (info.totalMem <= 0) {
            return 0;
        }
        // Used bytes are multiplied by 100 before the division, in long: 4 GB total with 1 GB
        // available gives 75.
        return (int) ((info.totalMem - info.availMem) * 100 / info.totalMem);
    }

    /** Free (available) RAM in megabytes. */
    public static int getFreeMemoryMb(Context context) {
        // Bytes divided by 2^20.
        return (int) (memoryInfo(context).availMem / (1024 * 1024));
    }
}
