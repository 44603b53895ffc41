/*
 * Wraps SystemControlManager in a lazily created singleton that handles picture, white-balance,
 * device-key and utility calls. Construction runs init, which takes a snapshot of the current
 * source input, signal format, transport format and colour temperature into fields. The
 * white-balance setters and getters reuse that source snapshot but read the colour temperature
 * again on every call. The remaining methods are thin pass-throughs or small helpers: they start
 * or force-stop apps, set or encode the system clock, toggle Wi-Fi, and load HDCP key files into
 * int arrays before writing them.
 */
package com.dorsazo.showtoptools.source;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.util.Log;

import com.droidlogic.app.SystemControlManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Calendar;

public class ModeSetting {
    private static final String TAG = "SDX";
    private final int MSG_OOB = 19;
    private static ModeSetting sInstance = null;
    private SystemControlManager systemControlManager = null;

    private static final String PORT_KEY = "pref_lt_whitebalance_port_key";
    private static final String MODE_KEY = "pref_lt_whitebalance_mode_key";
    private static final String R_GAIN_KEY = "pref_tx_whitebalance_rgain_key";
    private static final String G_GAIN_KEY = "pref_tx_whitebalance_ggain_key";
    private static final String B_GAIN_KEY = "pref_tx_whitebalance_bgain_key";
    private static final String R_OFFSET_KEY = "pref_tx_whitebalance_roffset_key";
    private static final String G_OFFSET_KEY = "pref_tx_whitebalance_goffset_key";
    private static final String B_OFFSET_KEY ="pref_tx_whitebalance_boffset_key";

    /**
     * These are set only by init, so white-balance calls target the source that was active when
     * init last ran, not the current one.
     */
    protected SystemControlManager.SourceInput sourceInput = null;
    protected SystemControlManager.SignalFmt sigFmt = null;
    protected SystemControlManager.TransFmt transFmt = null;
    /**
     * Holds the raw temperature number; tpmode is the matching enum, looked up by ordinal.
     */
    protected int colortempermode = 0;
    private SystemControlManager.color_temperature tpmode;

    private ModeSetting()
    {
        this.systemControlManager = SystemControlManager.getInstance();
        init();
    }

    /**
     * Builds the instance on the first call, which also runs init, and returns that same instance
     * on later calls.
     */
    public static ModeSetting getInstance()
    {
        Object obj = new Object();
        synchronized(obj)
        {
            if (sInstance == null)
            {
                synchronized(obj)
                {
                    sInstance = new ModeSetting();
                }
            }
        }
        return sInstance;
    }

    public void init(){
        int[] srcFmt;
        try {
            srcFmt = this.systemControlManager.GetCurrentSourceInfo();
            Log.d(TAG, "currentSourceInfo[0] = " + srcFmt[0]);
            // Clamps an out-of-range source to 0 before indexing SourceInput, so -1 or 18 both map
            // to the first entry.
            if (srcFmt[0] > 17 || srcFmt[0] < 0) {
                srcFmt[0] = 0;
            }
            sourceInput = SystemControlManager.SourceInput.values()[srcFmt[0]];
            // Unlike the ordinal lookups around it, this uses the enum's own int-based lookup. An
            // index that is out of range for TransFmt or color_temperature throws, and the catch
            // below only prints it. Fields assigned before that point keep their new values, and
            // later ones keep their old values, which are null on the first run.
            sigFmt = SystemControlManager.SignalFmt.valueOf(srcFmt[1]);
            transFmt = SystemControlManager.TransFmt.values()[srcFmt[2]];
            colortempermode = this.systemControlManager.GetColorTemperature();
            Log.e(TAG, "===============colortempermode:" + colortempermode);
            tpmode = SystemControlManager.color_temperature.values()[colortempermode];
            Log.d(TAG, "=========sourceInput:" + sourceInput + "  sigFmt:" + sigFmt + " transFmt:" + transFmt + "  " + tpmode);
        }catch(ArrayIndexOutOfBoundsException e){
            e.printStackTrace();
        }
    }

    public int SetColorTemperature(int ct, int saveMem)
    {
        // Queries the current source info and discards the result before each colour temperature
        // call, here and in getColorTemperature.
        this.systemControlManager.GetCurrentSourceInfo();
        return this.systemControlManager.SetColorTemperature(ct, saveMem);
    }

    public int getColorTemperature() {
        this.systemControlManager.GetCurrentSourceInfo();
        return this.systemControlManager.GetColorTemperature();
    }

    /**
     * Masks each byte to 0..255 and pads it to two upper-case hex digits, so {10, -1} gives
     * "0AFF". An empty array gives an empty string, and a null element throws on unboxing.
     */
    public static String bytes2HexString(Byte[] b)
    {
        String ret = "";
        for (int i = 0; i < b.length; i++)
        {
            String hex = Integer.toHexString(b[i] & 0xFF);
            if (hex.length() == 1)
            {
                hex = '0' + hex;
            }
            ret = ret + hex.toUpperCase();
        }
        return ret;
    }

    public boolean valueSetting(int port, int colorType, int rgbType, int r, int g, int b)
    {
        Log.e(TAG, "========valueSetting=======channel:" + port + "  mode:" + colorType + "  type:" + rgbType + "  R:" + r + "  G:" + g + "  B:" + b);
        // colorType 1 selects temperature 0, 2 selects 2, and 3 selects 1. Any other value leaves
        // the temperature unchanged.
        switch (colorType)
        {
            case 1:
                SetColorTemperature(0, 1);
                break;
            case 2:
                SetColorTemperature(2, 1);
                break;
            case 3:
                SetColorTemperature(1, 1);
                break;
        }
        // The temperature is read back after any change so the white-balance writes target the
        // mode just chosen. A value outside color_temperature's range throws here uncaught.
        tpmode = SystemControlManager.color_temperature.values()[getInstance().getColorTemperature()];
        Log.d(TAG, "=========sourceInput:" + sourceInput + "  sigFmt:" + sigFmt + " transFmt:" + transFmt + "  " + tpmode);
        // rgbType 1 writes gains and 2 writes offsets; any other value writes nothing. If the red
        // write throws, green and blue are skipped, because all three share one try block. The
        // method returns true in every case.
        switch (rgbType)
        {
            case 1:
                try
                {
                    this.systemControlManager.FactoryWhiteBalanceSetRedGain(sourceInput, sigFmt, transFmt, tpmode, r);
                    this.systemControlManager.FactoryWhiteBalanceSetGreenGain(sourceInput, sigFmt, transFmt, tpmode, g);
                    this.systemControlManager.FactoryWhiteBalanceSetBlueGain(sourceInput, sigFmt, transFmt, tpmode, b);
                }
                catch (Exception e)
                {
                    Log.d(TAG, "====设置出错=====" + e.toString());
                }
                break;
            case 2:
                try
                {
                    this.systemControlManager.FactoryWhiteBalanceSetRedOffset(sourceInput, sigFmt, transFmt, tpmode, r);
                    this.systemControlManager.FactoryWhiteBalanceSetGreenOffset(sourceInput, sigFmt, transFmt, tpmode, g);
                    this.systemControlManager.FactoryWhiteBalanceSetBlueOffset(sourceInput, sigFmt, transFmt, tpmode, b);
                }
                catch (Exception e)
                {
                    Log.d(TAG, "====设置出错=====" + e.toString());
                }
                break;
        }
        return true;
    }

    /**
     * type picks one channel (1 red, 2 green, 3 blue), and only that channel's argument is used;
     * the other two values are ignored. The result is always true.
     */
    public boolean gainSetting(int type, int r, int g, int b)
    {
        tpmode = SystemControlManager.color_temperature.values()[getInstance().getColorTemperature()];
        Log.d(TAG, "=========gainSetting sourceInput:" + sourceInput + "  sigFmt:" + sigFmt + " transFmt:" + transFmt + "  " + tpmode);
        Log.e(TAG, "========valueSetting======type:" + type + "  R:" + r + "  G:" + g + "  B:" + b + "    tpmode:" + SystemControlManager.color_temperature.values()[getInstance().getColorTemperature()] + "    ===" + tpmode);
        switch (type)
        {
            case 1:
                try
                {
                    this.systemControlManager.FactoryWhiteBalanceSetRedGain(sourceInput, sigFmt, transFmt, tpmode, r);
                }
                catch (Exception e)
                {
                    Log.d(TAG, "====设置出错=====" + e.toString());
                }
                break;
            case 2:
                try
                {
                    this.systemControlManager.FactoryWhiteBalanceSetGreenGain(sourceInput, sigFmt, transFmt, tpmode, g);
                }
                catch (Exception e)
                {
                    Log.d(TAG, "====设置出错=====" + e.toString());
                }
                break;
            case 3:
                try
                {
                    this.systemControlManager.FactoryWhiteBalanceSetBlueGain(sourceInput, sigFmt, transFmt, tpmode, b);
                }
                catch (Exception e)
                {
                    Log.d(TAG, "====设置出错=====" + e.toString());
                }
                break;
        }
        return true;
    }

    /**
     * Returns 0 when type is outside 1..3. Exceptions from the read calls are not caught here.
     */
    public int getRGBgain(int type)
    {
        int ret = 0;
        tpmode = SystemControlManager.color_temperature.values()[getInstance().getColorTemperature()];
        switch (type)
        {
            case 1:
                ret = this.systemControlManager.FactoryWhiteBalanceGetRedGain(sourceInput, sigFmt, transFmt, tpmode);
                break;
            case 2:
                ret = this.systemControlManager.FactoryWhiteBalanceGetGreenGain(sourceInput, sigFmt, transFmt, tpmode);
                break;
            case 3:
                ret = this.systemControlManager.FactoryWhiteBalanceGetBlueGain(sourceInput, sigFmt, transFmt, tpmode);
                break;
        }
        return ret;
    }

    public int SetBrightness(int brightness)
    {
        // Each picture setter passes a fixed 1 for the trailing argument; SetSharpness passes two
        // of them.
        return this.systemControlManager.SetBrightness(brightness, 1);
    }

    public int SetBacklight(int backlight)
    {
        return this.systemControlManager.SetBacklight(backlight, 1);
    }

    public int SetContrast(int contrast)
    {
        return this.systemControlManager.SetContrast(contrast, 1);
    }

    public int SetSaturation(int saturation)
    {
        return this.systemControlManager.SetSaturation(saturation, 1);
    }

    public int SetHue(int hue)
    {
        return this.systemControlManager.SetHue(hue, 1);
    }

    public int SetSharpness(int sharpness)
    {
        return this.systemControlManager.SetSharpness(sharpness, 1, 1);
    }

    public void setMacAddress(String mac)
    {
        // The MAC address and serial number are stored as unify keys named "mac" and "usid".
        this.systemControlManager.writeUnifyKey("mac", mac);
    }

    public String getMacAddress()
    {
        return this.systemControlManager.readUnifyKey("mac");
    }

    public void setSNAddress(String usid)
    {
        this.systemControlManager.writeUnifyKey("usid", usid);
    }

    public String getSNAddress()
    {
        return this.systemControlManager.readUnifyKey("usid");
    }

    public boolean writeHdcpRX22Key(int[] miBuffer, int dataLen)
    {
       // The buffer and the length are forwarded unchanged, and the caller supplies a length that
       // matches the data.
       return this.systemControlManager.writeHdcpRX22Key(miBuffer, dataLen);
    }

    public int readHdcpRX22Key(int[] buffer, int bufferSize)
    {
        return this.systemControlManager.readHdcpRX22Key(buffer, bufferSize);
    }

    public int readHdcpRX14Key(int[] buffer, int bufferSize)
    {
        return this.systemControlManager.readHdcpRX14Key(buffer, bufferSize);
    }

    public boolean writeHdcpRX14Key(int[] buffer, int dataSize)
    {
        return this.systemControlManager.writeHdcpRX14Key(buffer, dataSize);
    }

    public boolean writeHdcpRXImg(String imgPath)
    {
        return this.systemControlManager.writeHdcpRXImg(imgPath);
    }

    public void startAppActivity(Context context, String packageName, String actName)
    {
        Intent intent = new Intent();
        Log.d(TAG, "startAppActivity:" + actName);
        intent.setClassName(packageName, actName);
        // FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context. A missing activity
        // is only logged.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try
        {
            context.startActivity(intent);
        }
        catch (ActivityNotFoundException e)
        {
            Log.w(TAG, "No activity found :" + e.toString());
        }
    }

    public void forceStopApp(Context context, String packageName)
    {
        ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        Log.d(TAG, "forceStopApp: " + packageName);
        try
        {
            // Calls ActivityManager's forceStopPackage through reflection; any reflection or
            // invocation failure is printed and not thrown.
            Method forceStopPackage = am.getClass().getMethod("forceStopPackage", new Class[] { String.class });
            forceStopPackage.setAccessible(true);
            forceStopPackage.invoke(am, new Object[] { packageName });
        }
        catch (NoSuchMethodException e)
        {
            e.printStackTrace();
        }
        catch (InvocationTargetException e)
        {
            e.printStackTrace();
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Month is zero-based, and the current milliseconds are kept.
     */
    public void setSystemTime(int year, int month, int day, int hour, int minute, int sec) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, month);
        c.set(Calendar.DAY_OF_MONTH, day);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, sec);
        // The time is computed in the default time zone. A time whose epoch seconds do not fit in
        // a signed 32-bit int is skipped silently.
        long when = c.getTimeInMillis();
        if (when / 1000L < Integer.MAX_VALUE) {
            SystemClock.setCurrentTimeMillis(when);
        }
        Calendar.getInstance().getTimeInMillis();
    }

    public byte[] getSystemTime()
    {
        Calendar c = Calendar.getInstance();

        // The year is stored as an offset from 2000, so 2000+n becomes n, and it is truncated to
        // one byte like the other fields.
        int year = c.get(Calendar.YEAR) - 2000;
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        int second = c.get(Calendar.SECOND);
        // Nine bytes: three fixed leading bytes, then year, zero-based month, day, hour, minute
        // and second.
        byte[] sendTime = { -85, 11, -112, (byte)(year & 0xFF), (byte)(month & 0xFF), (byte)(day & 0xFF), (byte)(hour & 0xFF), (byte)(minute & 0xFF), (byte)(second & 0xFF) };

        return sendTime;
    }

    public void openWifi(Context context) {
        ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
    }

    public void closeWifi(Context context) {
        ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
    }

    public boolean writeHdcpRX14Key() {
        String filePath = "/vendor/etc/HDCPKEY14_0.bin";
        Log.d(TAG, "==========writeHdcpRX14Key=====--> " + filePath);
        int data_hdcp[] = getFileDataInt(filePath);
        // A missing, empty or unreadable key file returns false before anything is written.
        if (data_hdcp == null) {
            return false;
        }
        return this.systemControlManager.writeHdcpRX14Key(data_hdcp, data_hdcp.length);
    }

    public boolean writeHdcpRX22Key() {
        String filePath = "/vendor/etc/HDCPKEY22_0.bin";
        Log.d(TAG, "==========writeHdcpRX22Key=====--> " + filePath);
        int data_hdcp[] = getFileDataInt(filePath);
        if (data_hdcp == null) {
            return false;
        }
        return this.systemControlManager.writeHdcpRX22Key(data_hdcp, data_hdcp.length);
    }

    // Reads the whole file and widens each byte to an int; null if empty, missing or unreadable.
    private int[] getFileDataInt(String filePath) {
        File file = new File(filePath);
        // A length of 0, which File.length also returns for a missing file, gives null.
        int fileLen = (int) file.length();
        if (fileLen <= 0) {
            return null;
        }
        byte b[] = new byte[fileLen];
        int[] ret = new int[fileLen];
        int nLen;
        try (FileInputStream in = new FileInputStream(filePath);
             BufferedInputStream inBuff = new BufferedInputStream(in, fileLen)){
            // Only the bytes this single read returns are copied, and any remaining entries of ret
            // stay 0.
            if ((nLen = inBuff.read(b)) == -1) {
                return null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        for (int i = 0; i < nLen; i++) {
            // Bytes are sign-extended, so 0xFF becomes -1, not 255.
            ret[i] = b[i];
        }
        return ret;
    }

    public boolean updateLogoBmp(String logoPath){
        // Forwards the path unchanged and returns the manager's result.
        return this.systemControlManager.updataLogoBmp(logoPath);
    }
}
