/*
 * Reads the label, package name and version name from an APK file that is not installed and
 * returns them in an ApkInfo. If the archive cannot be parsed, the ApkInfo is returned without
 * those fields set.
 */
package com.dorsazo.showtoptools;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class CommonUtils {

    public static ApkInfo getApkInfo(String absPath, Context context) {
        ApkInfo apkInfo = new ApkInfo();

        PackageManager pm = context.getPackageManager();
        PackageInfo pkgInfo = pm.getPackageArchiveInfo(absPath, PackageManager.GET_ACTIVITIES);
        if(pkgInfo!=null) {
            ApplicationInfo appInfo = pkgInfo.applicationInfo;
            // getPackageArchiveInfo leaves the source dirs unset for an uninstalled archive, and
            // getApplicationLabel needs them to load the label from the file itself.
            appInfo.sourceDir = absPath;
            appInfo.publicSourceDir = absPath;

            //得到应用程序名字
            String appName = pm.getApplicationLabel(appInfo).toString();
            apkInfo.setAppName(appName);

            //得到应用程序的包名
            String pkgName = appInfo.packageName;
            apkInfo.setPackageName(pkgName);

            //得到应用程序的版本号
            String versionName = pkgInfo.versionName;
            apkInfo.setVersion(versionName);

            Log.i("SDX", String.format("PkgInfo: %s", apkInfo.toString()));
        }

        return apkInfo;
    }

}
