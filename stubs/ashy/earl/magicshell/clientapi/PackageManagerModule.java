/*
 * Stand-in for MagicShell's package manager module. The privileged service is not there, so each
 * grant asked for is only logged (tag "MagicShell").
 */
package ashy.earl.magicshell.clientapi;

import android.util.Log;

public class PackageManagerModule {
    private static final PackageManagerModule sInstance = new PackageManagerModule();

    public static PackageManagerModule get() {
        return sInstance;
    }

    public void grantRuntimePermission(String packageName, String permission, int userId) {
        Log.i("MagicShell", "grantRuntimePermission " + permission + " to " + packageName + " user " + userId);
    }
}
