/*
 * Stands in for the box's system side under Robolectric so app code can run against it. It covers
 * system properties, storage volumes, a proxy for the TV input service, and manifest broadcast
 * delivery. hdmiInputs and inputAdded share two static fields: the input list, which the proxy
 * reads on every query, and the callback that the app registers through the proxy. hdmiInputs must
 * run before the app looks up the TV input service. inputAdded only works after the app has
 * registered a callback.
 */
package com.dorsazo.showtoptools;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.drawable.Icon;
import android.hardware.hdmi.HdmiDeviceInfo;
import android.media.tv.ITvInputManager;
import android.media.tv.ITvInputManagerCallback;
import android.media.tv.TvInputInfo;
import android.os.Bundle;
import android.os.RemoteException;
import android.os.UserHandle;
import android.os.storage.StorageManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.StorageVolumeBuilder;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * The host's part of the TV box under Robolectric: system properties, the USB disks among the
 * storage volumes (listed before internal storage, as on the box), and the HDMI inputs of the TV
 * input service. Tests and StartApp use it; the app's own code runs unchanged on top of it.
 */
public final class TvBox {
    /**
     * Path of the primary, emulated volume that volumes adds after every USB disk.
     */
    public static final String INTERNAL = "/storage/emulated/0";

    /**
     * Read live by the proxy's getTvInputList, so a later hdmiInputs call changes what the next
     * query returns; cleared at the start of every hdmiInputs call.
     */
    private static final List<TvInputInfo> inputs = new ArrayList<>();
    /**
     * Holds the last callback passed to the proxy's registerCallback; it stays null until the app
     * registers one, and hdmiInputs clears it again.
     */
    private static ITvInputManagerCallback inputCallback;

    private TvBox() {
    }

    /**
     * Tests set properties before starting the activity or calling the method that reads them.
     */
    public static void prop(String key, String value) {
        android.os.SystemProperties.set(key, value);
    }

    /** Makes each folder a mounted USB volume with its description, then internal storage. */
    public static void volumes(File[] disks, String[] descriptions) {
        StorageManager sm = (StorageManager) context().getSystemService(Context.STORAGE_SERVICE);
        // Clears earlier volumes so that calling this in each test's setUp replaces the list
        // instead of growing it.
        shadowOf(sm).resetStorageVolumeList();
        // disks and descriptions are parallel arrays: descriptions needs at least disks.length
        // entries or the loop throws. For example, ({root}, {"SANDISK"}) makes one removable
        // volume "usb0" described as SANDISK.
        for (int i = 0; i < disks.length; i++) {
            shadowOf(sm).addStorageVolume(new StorageVolumeBuilder("usb" + i, disks[i],
                    descriptions[i], UserHandle.CURRENT, "mounted").setIsRemovable(true).build());
        }
        // Added last so that anything walking the list in order meets every USB disk before
        // internal storage.
        shadowOf(sm).addStorageVolume(new StorageVolumeBuilder("internal", new File(INTERNAL),
                "Internal storage", UserHandle.CURRENT, "mounted").setIsPrimary(true)
                .setIsEmulated(true).build());
    }

    /**
     * Installs the TV input service with the given HDMI passthrough inputs, ids such as
     * "com.droidlogic.tvinput/.services.Hdmi1InputService/HW5". Call before the app looks it up.
     */
    public static void hdmiInputs(String... ids) {
        // Both fields are reset so that inputs or a callback from an earlier call or test never
        // reach the new proxy.
        inputs.clear();
        inputCallback = null;
        for (String id : ids) {
            // The component is everything before the last '/':
            // ".../.services.Hdmi1InputService/HW5" drops "/HW5", and unflattenFromString expands
            // the leading '.' against the package name; an id without '/' makes substring throw.
            ComponentName service = ComponentName.unflattenFromString(id.substring(0, id.lastIndexOf('/')));
            ResolveInfo ri = new ResolveInfo();
            ri.serviceInfo = new ServiceInfo();
            ri.serviceInfo.packageName = service.getPackageName();
            ri.serviceInfo.name = service.getClassName();
            // Calls TvInputInfo's hidden constructor by reflection; the parameter types must match
            // its signature exactly or callConstructor fails. Only the service, the id, TYPE_HDMI
            // and the first true carry values, and the rest are nulls, falses and zeros.
            inputs.add(ReflectionHelpers.callConstructor(TvInputInfo.class,
                    ClassParameter.from(ResolveInfo.class, ri),
                    ClassParameter.from(String.class, id),
                    ClassParameter.from(int.class, TvInputInfo.TYPE_HDMI),
                    ClassParameter.from(boolean.class, true),
                    ClassParameter.from(CharSequence.class, null),
                    ClassParameter.from(int.class, 0),
                    ClassParameter.from(Icon.class, null),
                    ClassParameter.from(Icon.class, null),
                    ClassParameter.from(Icon.class, null),
                    ClassParameter.from(String.class, null),
                    ClassParameter.from(boolean.class, false),
                    ClassParameter.from(boolean.class, false),
                    ClassParameter.from(int.class, 0),
                    ClassParameter.from(HdmiDeviceInfo.class, null),
                    ClassParameter.from(boolean.class, false),
                    ClassParameter.from(int.class, 0),
                    ClassParameter.from(String.class, null),
                    ClassParameter.from(Bundle.class, null)));
        }
        // A dynamic proxy implements the binder interface, so only the methods named below behave
        // specially.
        ITvInputManager service = (ITvInputManager) Proxy.newProxyInstance(
                ITvInputManager.class.getClassLoader(), new Class<?>[]{ITvInputManager.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getTvInputList":
                            // Returns a copy so that callers never hold the shared static list.
                            return new ArrayList<>(inputs);
                        case "registerCallback":
                            // Keeps only the latest registration; inputAdded later calls this
                            // callback.
                            inputCallback = (ITvInputManagerCallback) args[0];
                            return null;
                        // The Object methods are answered by identity so that the proxy can be
                        // compared and used as a map key.
                        case "hashCode":
                            return System.identityHashCode(proxy);
                        case "equals":
                            return proxy == args[0];
                        case "toString":
                            return "TvBox.TvInputService";
                    }
                    // Any other method returns the default for its primitive return type, because
                    // a proxy that returns null for a primitive result throws
                    // NullPointerException.
                    Class<?> type = method.getReturnType();
                    if (type == boolean.class) return false;
                    if (type == int.class) return 0;
                    if (type == long.class) return 0L;
                    if (type == float.class) return 0f;
                    return null;
                });
        // Registered under TV_INPUT_SERVICE so the app's TvInputManager binds to this proxy; a
        // lookup made before this call does not see it.
        ShadowServiceManager.addBinderService(Context.TV_INPUT_SERVICE, ITvInputManager.class, service);
    }

    /** The TV input service reports an input added, as the box does when a source appears. */
    public static void inputAdded(String id) throws RemoteException {
        // Throws NullPointerException if the app has not registered a callback since the last
        // hdmiInputs.
        inputCallback.onInputAdded(id);
    }

    /**
     * Delivers a broadcast to the manifest's receivers the way the system does: each receiver that
     * PackageManager resolves for the intent (data scheme included) gets a new instance and
     * onReceive on the main thread.
     */
    public static void broadcast(Intent intent) throws Exception {
        // When no receiver matches, the loop does nothing. Each match is built by reflection
        // through its no-argument constructor, and any exception propagates to the test.
        for (ResolveInfo ri : context().getPackageManager().queryBroadcastReceivers(intent, 0)) {
            BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(ri.activityInfo.name)
                    .getDeclaredConstructor().newInstance();
            receiver.onReceive(context(), intent);
        }
    }

    public static Application context() {
        // The Application of the running Robolectric test, shared by every helper here.
        return RuntimeEnvironment.getApplication();
    }
}
