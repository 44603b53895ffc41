/*
 * Plain holder filled through its setters after an APK is parsed. Fields stay null until set, and
 * toString, the only way to read them back here, prints null for any that were never set.
 */
package com.dorsazo.showtoptools;

/**
 * Name, package and version read from an APK archive by CommonUtils.getApkInfo.
 */
public class ApkInfo {
    private String appName;
    private String packageName;
    private String version;

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public String toString() {
        return "ApkInfo{appName=" + appName + ", packageName=" + packageName + ", version=" + version + "}";
    }
}
