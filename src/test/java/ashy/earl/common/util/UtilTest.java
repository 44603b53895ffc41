/*
 * Checks Util's helpers under Robolectric: process-name lookup with caching, main-thread guards,
 * the debuggable flag, file and asset I/O, free space, size formatting, hashing, hex and null
 * checks. Where Robolectric differs from the device, the test adjusts it. Setting ShadowProcess's
 * pid steers which process is looked up, and DeviceStatFs makes StatFs fail on missing paths as on
 * the device.
 */
package ashy.earl.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.StatFs;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Process name from /proc (fallback not cached), main-thread checks, debuggable. */
    @Test
    public void processThreadAndPackageFacts() throws Exception {
        // The lookup falls back to unknow- plus the pid; the next steps show that this fallback is
        // not cached.
        ShadowProcess.setPid(Integer.MAX_VALUE);   // no such /proc entry
        assertEquals("unknow-" + Integer.MAX_VALUE, Util.currentProcessName());
        // The JVM's real pid has a /proc entry, read directly here to get the expected name.
        int pid = (int) ProcessHandle.current().pid();
        ShadowProcess.setPid(pid);
        String cmdline = new String(Files.readAllBytes(Paths.get("/proc/" + pid + "/cmdline")), "UTF-8");
        // cmdline separates arguments with NUL bytes, and the first one is the process name.
        String name = cmdline.substring(0, cmdline.indexOf('\0'));
        assertEquals(name, Util.currentProcessName());
        ShadowProcess.setPid(Integer.MAX_VALUE);
        assertEquals(name, Util.currentProcessName());   // cached once read

        // Robolectric runs the test on its main thread, so this call passes while
        // throwIfMainThread throws IllegalAccessError.
        Util.throwIfNotMainThread();
        assertTrue(caught(Util::throwIfMainThread) instanceof IllegalAccessError);
        Throwable[] fromWorker = new Throwable[2];
        // On a plain thread the guards swap: throwIfMainThread is silent and throwIfNotMainThread
        // throws.
        Thread worker = new Thread(() -> {
            fromWorker[0] = caught(Util::throwIfMainThread);
            fromWorker[1] = caught(Util::throwIfNotMainThread);
        });
        worker.start();
        worker.join();
        assertNull(fromWorker[0]);
        assertTrue(fromWorker[1] instanceof IllegalAccessError);

        Context context = RuntimeEnvironment.getApplication();
        PackageInfo debug = new PackageInfo();
        debug.packageName = "com.example.debug";
        debug.applicationInfo = new ApplicationInfo();
        debug.applicationInfo.packageName = debug.packageName;
        debug.applicationInfo.flags = ApplicationInfo.FLAG_DEBUGGABLE;
        shadowOf(context.getPackageManager()).installPackage(debug);
        assertTrue(Util.isDebuggable(context, "com.example.debug"));
        assertFalse(Util.isDebuggable(context, context.getPackageName()));
        // An unknown package gives false rather than an exception.
        assertFalse(Util.isDebuggable(context, "no.such.package"));
    }

    /** The box's StatFs: statvfs fails on a path that does not exist (Robolectric's never fails). */
    @Implements(StatFs.class)
    public static class DeviceStatFs extends ShadowStatFs {
        @Implementation
        @Override
        protected void __constructor__(String path) {
            // Robolectric routes the StatFs(String) constructor here; throwing before the default
            // shadow lets getAvailableSize's error path run.
            if (!new File(path).exists()) {
                throw new IllegalArgumentException("Invalid path: " + path);
            }
            super.__constructor__(path);
        }
    }

    /** Files: save/read round trip (parents made), missing file or asset gives null, free space. */
    @Test
    @Config(shadows = DeviceStatFs.class)
    public void filesAssetsAndFreeSpace() throws Exception {
        File dir = tmp.newFolder("disk");
        String path = new File(dir, "a/b/note.txt").getPath();
        // Non-ASCII text round-trips, and the missing a/b directories are created.
        assertTrue(Util.INSTANCE.saveString(path, "héllo\nwörld"));
        assertEquals("héllo\nwörld", Util.readAsString(path));
        assertNull(Util.readAsString(new File(dir, "missing.txt").getPath()));
        File plain = tmp.newFile("plain");
        // The parent is a regular file, so no directory can be made and saving fails.
        assertFalse(Util.INSTANCE.saveString(new File(plain, "x.txt").getPath(), "no"));
        assertNull(Util.INSTANCE.readAssets("missing.txt"));

        // 100 blocks, 50 free and 40 available, with ShadowStatFs's 4096-byte blocks, give an
        // available size of 40 × 4096 = 163840.
        ShadowStatFs.registerStats(dir, 100, 50, 40);
        assertEquals(40L * 4096, Util.getAvailableSize(dir.getPath()));
        // A missing path makes DeviceStatFs throw, and getAvailableSize reports -1.
        assertEquals(-1L, Util.getAvailableSize(new File(dir, "gone").getPath()));
    }

    /** Human sizes at each boundary, md5/hex, MAC of an empty name, throwIfNull. */
    @Test
    public void formatsAndChecks() {
        assertEquals("1023 bytes", Util.getHumanSize(1023));
        // Units step at 1024: 1023 stays in bytes, and 1024 becomes 1.00 kb with two decimals.
        assertEquals("1.00 kb", Util.getHumanSize(1024));
        assertEquals("1.00 mb", Util.getHumanSize(1024 * 1024));
        assertEquals("1.00 gb", Util.getHumanSize(1024L * 1024 * 1024));
        // Gigabytes are the largest unit, so 1 TiB prints in bytes; negative sizes stay in bytes
        // too.
        assertEquals("1099511627776 bytes", Util.getHumanSize(1024L * 1024 * 1024 * 1024));
        assertEquals("-5 bytes", Util.getHumanSize(-5));

        assertEquals("d41d8cd98f00b204e9800998ecf8427e", Util.md5(""));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Util.md5("abc"));
        // Each byte becomes two lowercase digits, zero-padded and unsigned, so 0xff is ff, not -1.
        assertEquals("0aff00", Util.bytesToHexString(new byte[]{0x0a, (byte) 0xff, 0}));

        assertNull(Util.getMacByName(""));
        assertEquals("x", Util.INSTANCE.throwIfNull("x", "name"));
        try {
            Util.INSTANCE.throwIfNull(null, "name");
            fail();
        } catch (NullPointerException e) {
            assertEquals("name should not be null!", e.getMessage());
        }
    }

    /**
     * Catches Throwable, not Exception, because the thread guards throw IllegalAccessError, which
     * is an Error.
     */
    private static Throwable caught(Runnable r) {
        try {
            r.run();
            return null;
        } catch (Throwable t) {
            return t;
        }
    }
}
