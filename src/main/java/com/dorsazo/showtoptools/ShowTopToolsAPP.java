/*
 * An application class that starts the MagicShell client when the process is created and then
 * grants runtime permissions through it. It also holds static state shared across the process: an
 * application context stored by setupApp, show flags for several hint dialogs, a path string, and
 * device-model checks. On API 23 and above, grantPermission queues its work with
 * MagicShellClient.runWhenReady. Once the shell is ready, the queued work checks each permission
 * in a fixed list and asks PackageManagerModule to grant any the package does not yet hold. The
 * static getters and setters read and write plain fields.
 */
package com.dorsazo.showtoptools;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import ashy.earl.common.app.App;
import ashy.earl.magicshell.clientapi.MagicShellClient;
import ashy.earl.magicshell.clientapi.PackageManagerModule;

public class ShowTopToolsAPP extends App {

    /**
     * Stays null until setupApp is called, so getAppContext returns null before that;
     * UsbAcivity.onCreate stores its Application here.
     */
    private static  Context sContext;

    /**
     * Every flag starts false and changes only through its static setter below, so its value lasts
     * for the whole process, not for one activity.
     */
    private static  boolean isTvSourceDialogShow = false;
    private static  boolean isSCAN_TYPE = false;
    private static  boolean isCONNECT_TYPE = false;
    private static  boolean isDISCONNECT_TYPE = false;
    private static  boolean isENTER_TYPE = false;
    private static  boolean isNO_SIGNAL_TYPE = false;
    private static  boolean isUPDATE_TYPE = false;
    /**
     * Null until setmPath is called; getmPath returns whatever was last stored.
     */
    private static String mPath = null;

    @Override
    public void onCreate()
    {
        super.onCreate();
        Log.i("SDX", "[FileManagerApp] onCreate");
        // The shell is installed before grantPermission, because the grants are queued with
        // runWhenReady and go through the shell.
        MagicShellClient.get().installMagicShell(this);
        grantPermission();
    }

    private void grantPermission(){

        // Runtime permissions exist only from API 23; on older releases, permissions declared in
        // the manifest are granted at install time, so nothing is queued.
        if (Build.VERSION.SDK_INT < 23) {
            return;
        }
        MagicShellClient.runWhenReady(new Runnable() {
            @Override
            public void run() {
                String[] listPermission = new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_WIFI_STATE,
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.INTERNET,
                };

                PackageManager pm = ShowTopToolsAPP.this.getPackageManager();
                String packageName = ShowTopToolsAPP.this.getPackageName();
                int permissionStatus;
                // Permissions the package already holds are skipped, so running this again only
                // requests grants for those still denied.
                for (String permName : listPermission) {
                    permissionStatus = pm.checkPermission(permName, packageName);
                    if (permissionStatus != PackageManager.PERMISSION_GRANTED) {
                        PackageManagerModule.get().grantRuntimePermission(packageName, permName, 0);
                    }
                }
            }
        });
    }


    public static void setupApp(Application app){
        sContext=app;
    }

    public static Context getAppContext(){
        return sContext;
    }


    static public boolean isTvSourceDialogShow(){

        return isTvSourceDialogShow;
    };

    static public void setTvSourceDialogShow(boolean isTvSourceDialogShow) {
        ShowTopToolsAPP.isTvSourceDialogShow = isTvSourceDialogShow;
    }

    /**
     * The ADD hint flag is stored in the isCONNECT_TYPE field, so the method name and the field
     * name differ.
     */
    static public boolean isADDHintDialogShow(){
        return isCONNECT_TYPE;
    };
    static public void setADDHintDialogShow(boolean show) {
        ShowTopToolsAPP.isCONNECT_TYPE = show;
    }

    /**
     * The remove hint flag is stored in the isDISCONNECT_TYPE field.
     */
    static public boolean isRemoveHintDialogShow(){
        return isDISCONNECT_TYPE;
    };
    static public void setRemoveHintDialogShow(boolean show) {
        ShowTopToolsAPP.isDISCONNECT_TYPE = show;
    }

    static public boolean isSCANHintDialogShow(){
        return isSCAN_TYPE;
    };
    static public void setSCANHintDialogShow(boolean show) {
        ShowTopToolsAPP.isSCAN_TYPE = show;
    }

    static public boolean isNO_SIGNALHintDialogShow(){
        return isNO_SIGNAL_TYPE;
    };

    static public void setNO_SIGNALHintDialogShow(boolean show) {
        ShowTopToolsAPP.isNO_SIGNAL_TYPE = show;
    }

    static public boolean isUPDATE_HintDialogShow(){
        return isUPDATE_TYPE;
    }

    static public void setUPDATEHintDialogShow(boolean show) {
        ShowTopToolsAPP.isUPDATE_TYPE = show;
    }

    public static String getmPath() {
        return mPath;
    }

    public static void setmPath(String mPath) {
        ShowTopToolsAPP.mPath = mPath;
    }

    /**
     * Reads the ro.product.model property and returns true when it equals either of two fixed
     * model names.
     */
    static public boolean isHi3751Device(){
        return SystemProperties.get("ro.product.model").equals("Langguo_Hi3751V351") ||
                SystemProperties.get("ro.product.model").equals("Langguo_Hi3751V560")  ;

    }

    /**
     * Returns true when the ro.product.model property equals any of three fixed model names.
     */
    static public boolean isT963Device(){

        return SystemProperties.get("ro.product.model").equals("SHOWTOP_T963") ||
                SystemProperties.get("ro.product.model").equals("Dorsazo_T963") ||
                SystemProperties.get("ro.product.model").equals("Dorsazo_T963_Test");

    }
}
