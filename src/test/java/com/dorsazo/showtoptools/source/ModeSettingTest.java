/*
 * Tests the ModeSetting singleton by reading back the system properties under "stub.scm." that its
 * calls write. setUp clears the cached instance so that each test's source_info is read anew by
 * getInstance. The tests cover white balance keyed by source and colour temperature, picture
 * values, the logo, the MAC address and serial, HDCP keys, the system clock, Wi-Fi and starting or
 * stopping apps.
 */
package com.dorsazo.showtoptools.source;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.os.SystemProperties;

import com.dorsazo.showtoptools.TvBox;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class ModeSettingTest {

    /** The singleton caches the source info when made: make it anew for each test's properties. */
    @Before
    public void setUp() {
        // Relies on the private field being named sInstance; a rename makes setStaticField fail.
        ReflectionHelpers.setStaticField(ModeSetting.class, "sInstance", null);
    }

    /**
     * Returns "" for a key never set, which is what the checks for writes that never happened
     * compare against.
     */
    private static String prop(String key) {
        return SystemProperties.get(key);
    }

    @Test
    public void whiteBalanceFollowsColourModeAndReadsGainsBack() {
        // Source info "5,7,0" makes every white-balance key end in "5.7.0." plus the temperature,
        // for example "wb.rgain.5.7.0.2".
        TvBox.prop("stub.scm.source_info", "5,7,0");
        ModeSetting ms = ModeSetting.getInstance();
        // Colour type 2 is temperature 2 (cold) and 3 is temperature 1 (warm).
        assertTrue(ms.valueSetting(1, 2, 1, 10, 20, 30));
        // Channel type 1 stores the three values as the red, green and blue gains of temperature
        // 2.
        assertEquals("2", prop("stub.scm.color_temperature"));
        assertEquals("10", prop("stub.scm.wb.rgain.5.7.0.2"));
        assertEquals("20", prop("stub.scm.wb.ggain.5.7.0.2"));
        assertEquals("30", prop("stub.scm.wb.bgain.5.7.0.2"));
        // getRGBgain reads the current temperature's gains: 2 gives green (20), 3 gives blue (30),
        // and an unknown index 9 gives 0.
        assertEquals(20, ms.getRGBgain(2));
        assertEquals(30, ms.getRGBgain(3));
        assertEquals(0, ms.getRGBgain(9));

        // Colour type 3 selects temperature 1, and channel type 2 writes offsets instead of gains.
        ms.valueSetting(1, 3, 2, 1, 2, 3);
        assertEquals("1", prop("stub.scm.color_temperature"));
        assertEquals("1", prop("stub.scm.wb.roffset.5.7.0.1"));
        assertEquals("3", prop("stub.scm.wb.boffset.5.7.0.1"));
        // Temperature 1 has only offsets, so its red gain reads as 0.
        assertEquals(0, ms.getRGBgain(1));

        // An unknown colour type keeps the temperature; an unknown channel type writes nothing.
        ms.valueSetting(1, 7, 5, 9, 9, 9);
        assertEquals("1", prop("stub.scm.color_temperature"));
        assertEquals("", prop("stub.scm.wb.rgain.5.7.0.1"));
        // Colour type 1 selects temperature 0.
        ms.valueSetting(1, 1, 0, 0, 0, 0);
        assertEquals("0", prop("stub.scm.color_temperature"));
        // gainSetting changes what getRGBgain(2) returns to 44 without writing temperature 0's red
        // gain property.
        ms.gainSetting(2, 5, 44, 6);
        assertEquals(44, ms.getRGBgain(2));
        assertEquals("", prop("stub.scm.wb.rgain.5.7.0.0"));
    }

    @Test
    public void unknownSourceFallsBackToTheFirstSource() {
        // Source 30 is not known, so the keys use source 0; colour type 1 then writes
        // "wb.rgain.0.7.0.0".
        TvBox.prop("stub.scm.source_info", "30,7,0");
        ModeSetting.getInstance().valueSetting(1, 1, 1, 11, 12, 13);
        assertEquals("11", prop("stub.scm.wb.rgain.0.7.0.0"));
    }

    @Test
    public void pictureValuesAndLogoReachTheDevice() {
        ModeSetting ms = ModeSetting.getInstance();
        // Each setter writes a property named after it; the loop checks that 40 to 45 arrive in
        // this order.
        ms.SetBrightness(40);
        ms.SetBacklight(41);
        ms.SetContrast(42);
        ms.SetSaturation(43);
        ms.SetHue(44);
        ms.SetSharpness(45);
        String[] names = {"brightness", "backlight", "contrast", "saturation", "hue", "sharpness"};
        for (int i = 0; i < names.length; i++) {
            assertEquals(String.valueOf(40 + i), prop("stub.scm." + names[i]));
        }
        // The call reports success and stores the path as given.
        assertTrue(ms.updateLogoBmp("/logo/landscape.bmp"));
        assertEquals("/logo/landscape.bmp", prop("stub.scm.logo"));
    }

    @Test
    public void macSerialAndHdcpKeysRoundTrip() {
        ModeSetting ms = ModeSetting.getInstance();
        ms.setMacAddress("00:11:22:AA:BB:CC");
        ms.setSNAddress("SN0001");
        assertEquals("00:11:22:AA:BB:CC", ms.getMacAddress());
        assertEquals("SN0001", ms.getSNAddress());

        int[] key = new int[100];
        // The byte cast keeps every value in -128 to 127; for example i = 20 gives 140, which
        // becomes -116, so negative values are checked as well.
        for (int i = 0; i < key.length; i++) key[i] = (byte) (i * 7);
        assertTrue(ms.writeHdcpRX22Key(key, key.length));
        // The buffer is larger than the key: the read returns 100, and only the first 100 entries
        // are compared.
        int[] back = new int[120];
        assertEquals(100, ms.readHdcpRX22Key(back, back.length));
        assertArrayEquals(key, java.util.Arrays.copyOf(back, 100));
        // Two values are written, but a buffer of length 1 receives only the first one, 7.
        assertTrue(ms.writeHdcpRX14Key(new int[]{7, -1}, 2));
        int[] small = new int[1];
        assertEquals(1, ms.readHdcpRX14Key(small, 1));
        assertEquals(7, small[0]);
        assertTrue(ms.writeHdcpRXImg("/data/hdcp_rx.img"));
        assertEquals("/data/hdcp_rx.img", prop("stub.scm.hdcp_rx_img"));

        // The vendor key files are absent here: nothing is written.
        assertFalse(ms.writeHdcpRX22Key());
        assertFalse(ms.writeHdcpRX14Key());
        // The length is still 2 from the earlier explicit write, so the failed no-argument write
        // left it alone.
        assertEquals("2", prop("stub.scm.hdcp14.len"));
    }

    @Test
    public void systemTimeIsSetAndReportedAsNineBytes() {
        ModeSetting ms = ModeSetting.getInstance();
        // Calendar months start at 0, so this is 2 January 2030 at 03:04:05. The check reads
        // Robolectric's clock through uptimeMillis and compares whole seconds.
        ms.setSystemTime(2030, 0, 2, 3, 4, 5);
        Calendar c = Calendar.getInstance();
        c.set(2030, 0, 2, 3, 4, 5);
        assertEquals(c.getTimeInMillis() / 1000, SystemClock.uptimeMillis() / 1000);
        // Past 2038 the seconds overflow an int: the time is left alone.
        long before = SystemClock.uptimeMillis();
        ms.setSystemTime(2040, 0, 1, 0, 0, 0);
        assertEquals(before, SystemClock.uptimeMillis());

        Calendar now = Calendar.getInstance();
        // The first three bytes are a fixed prefix, followed by the year minus 2000 (30 here), the
        // zero-based month, the day and the hour; the last two bytes are not compared.
        byte[] frame = ms.getSystemTime();
        assertEquals(9, frame.length);
        assertArrayEquals(new byte[]{-85, 11, -112, (byte) (now.get(Calendar.YEAR) - 2000),
                (byte) now.get(Calendar.MONTH), (byte) now.get(Calendar.DAY_OF_MONTH),
                (byte) now.get(Calendar.HOUR_OF_DAY)}, java.util.Arrays.copyOf(frame, 7));
    }

    @Test
    public void wifiOnOffAndAppsStartedOrStopped() {
        Context context = TvBox.context();
        ModeSetting ms = ModeSetting.getInstance();
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // openWifi and closeWifi switch the state that WifiManager reports.
        ms.openWifi(context);
        assertTrue(wifi.isWifiEnabled());
        ms.closeWifi(context);
        assertFalse(wifi.isWifiEnabled());

        // The started activity is recorded with exactly this package and class.
        ms.startAppActivity(context, "com.example.factory", "com.example.factory.MainActivity");
        assertEquals(new ComponentName("com.example.factory", "com.example.factory.MainActivity"),
                shadowOf(TvBox.context()).getNextStartedActivity().getComponent());
        // The shadow ActivityManager records the package as force-stopped.
        ms.forceStopApp(context, "com.example.factory");
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        assertTrue(shadowOf(am).isPackageForceStopped("com.example.factory"));
    }
}
