/*
 * Points CpuTempReader's static list of temperature files at temp files and checks the result in
 * tenths of a degree. It then feeds ActivityManager a memory figure and checks the RAM percent and
 * the free megabytes.
 */
package apps.charge.battery.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** CPU temperature and RAM figures, as the home screen, service and widget read them. */
@RunWith(RobolectricTestRunner.class)
public class CpuTempReaderTest {

    private static void files(String... paths) {
        ReflectionHelpers.setStaticField(CpuTempReader.class, "temperatureFiles", paths);
    }

    @Test
    public void readsTenthsOfADegreeAndZeroWithoutASensor() throws Exception {
        // The original file list is saved and put back in finally, since the static field outlives
        // this test.
        String[] sysFiles = ReflectionHelpers.getStaticField(CpuTempReader.class, "temperatureFiles");
        File milli = File.createTempFile("temp", null);
        File whole = File.createTempFile("temp", null);
        Files.write(milli.toPath(), "45000\n".getBytes());
        Files.write(whole.toPath(), "38".getBytes());
        try {
            // The missing first path is skipped and the next readable file is used, so 45000 with
            // a newline gives 450 tenths, which is 45.0 °C.
            files("/no/such/temp", milli.getPath());
            assertEquals(450, CpuTempReader.readCpuTemperature());
            assertEquals(450, CpuTempReader.cpuTemp());
            files(whole.getPath());
            // A small value such as 38 is taken as whole degrees and becomes 380.
            assertEquals(380, CpuTempReader.readCpuTemperature());
            // Callers take anything under 10 as no reading and show the battery temperature.
            files("/no/such/temp");
            assertEquals(0, CpuTempReader.readCpuTemperature());
        } finally {
            files(sysFiles);
        }
    }

    @Test
    public void ramUseIsThePercentNotAvailable() {
        Context context = RuntimeEnvironment.getApplication();
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.totalMem = 4096L << 20;
        info.availMem = 1024L << 20;
        ActivityManager manager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(manager).setMemoryInfo(info);
        // 4096 MB total with 1024 MB available leaves 3072 MB used, which is 75 percent; the free
        // figure is the 1024 MB available.
        assertEquals(75, CpuTempReader.getRamUsagePercent(context));
        assertEquals(1024, CpuTempReader.getFreeMemoryMb(context));
    }
}
