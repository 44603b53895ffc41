/*
 * Checks the module types that cross process boundaries. ProcessInfo and ScreenShotConfig are
 * written to a Parcel and read back through their CREATORs. A hand-built SafeParcel blob shows how
 * the reader skips unknown field ids and refuses a length that its fields overrun.
 * IServiceManagerModule's Stub is driven both locally and through a java.lang.reflect.Proxy
 * standing in for a remote IBinder. Each Parcel is rewound with setDataPosition(0) before reading,
 * because reading starts at the current position, which writing leaves at the end. The name
 * helpers of InputConfig and SettingConfig are pinned, including the "unknow-N" form for values
 * without a name.
 */
package ashy.earl.magicshell.module;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Rect;
import android.os.IBinder;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;

import ashy.earl.common.safeparcel.SafeParcelReader;
import ashy.earl.common.safeparcel.SafeParcelWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;

/**
 * Robolectric supplies working Parcel, Rect, ParcelFileDescriptor and Binder implementations on
 * the JVM, which every test here needs.
 */
@RunWith(RobolectricTestRunner.class)
public class ModuleTypesTest {

    /** ProcessInfo and ScreenShotConfig come back whole through a Parcel. */
    @Test
    public void typesComeBackThroughAParcel() throws Exception {
        // A pipe gives two real descriptors, so both descriptor fields are non-null and get
        // written; the assertions only check that they come back non-null, not which end went
        // where.
        ParcelFileDescriptor[] pipe = ParcelFileDescriptor.createPipe();
        Parcel p = Parcel.obtain();
        new ProcessInfo(pipe[1], pipe[0], null, 42, 7).writeToParcel(p, 0);
        p.setDataPosition(0);
        ProcessInfo info = ProcessInfo.CREATOR.createFromParcel(p);
        assertEquals(42, info.pid);
        assertEquals(7, info.token);
        assertNotNull(info.input);
        assertNotNull(info.output);
        assertNull(info.error);   // a null descriptor is left out and reads back null

        // Only the size is set, so every other field shows the Builder's default: JPG, quality 80,
        // rotation 0 and an empty Rect.
        ScreenShotConfig defaults = new ScreenShotConfig.Builder().size(1920, 1080).build();
        assertEquals(ScreenShotConfig.FORMAT_JPG, defaults.saveFormat);
        assertEquals(80, defaults.quality);
        assertEquals(0, defaults.rotation);
        assertEquals(new Rect(), defaults.cropRect);

        ScreenShotConfig config = new ScreenShotConfig.Builder().size(640, 360)
                .saveFormat(ScreenShotConfig.FORMAT_PNG).quality(90)
                .cropRect(new Rect(1, 2, 30, 40)).rotation(3).displayId(2).build();
        p = Parcel.obtain();
        config.writeToParcel(p, 0);
        p.setDataPosition(0);
        ScreenShotConfig back = ScreenShotConfig.CREATOR.createFromParcel(p);
        assertEquals(config.toString(), back.toString());   // every field, the Rect included
    }

    /** An unknown field is skipped and reading stops at the blob's end; an overrun is refused. */
    @Test
    public void unknownFieldSkippedOverrunRefused() {
        Parcel p = Parcel.obtain();
        // writeStart returns the offset where the blob's fields begin; the length word that
        // writeEnd fills in sits in the 4 bytes just before it, which the overrun case below
        // rewrites at blob - 4.
        int blob = SafeParcelWriter.writeStart(p);
        // Field id 4 reads back as pid and id 5 as token, so the reader must skip the unknown Rect
        // field 9 by its stored length to find token after it.
        SafeParcelWriter.writeInt(p, 4, 99);
        SafeParcelWriter.writeParcelable(p, 9, new Rect(5, 6, 7, 8), 0);   // not a ProcessInfo field
        SafeParcelWriter.writeInt(p, 5, 3);
        SafeParcelWriter.writeEnd(p, blob);
        // Reading 1234 right after createFromParcel proves the reader leaves the Parcel positioned
        // exactly at the blob's end, neither short of it nor past it.
        p.writeInt(1234);   // whatever follows the blob
        p.setDataPosition(0);
        ProcessInfo info = ProcessInfo.CREATOR.createFromParcel(p);
        assertEquals(99, info.pid);
        assertEquals(3, info.token);
        // No field for input was written, so it stays null rather than failing the read.
        assertNull(info.input);
        assertEquals(1234, p.readInt());

        // The blob claims 4 bytes, but its one field takes 8.
        p = Parcel.obtain();
        blob = SafeParcelWriter.writeStart(p);
        SafeParcelWriter.writeInt(p, 1, 640);
        SafeParcelWriter.writeEnd(p, blob);
        // Overwrites the length word in place; the field that follows still occupies 8 bytes, so
        // the blob's declared end falls inside that field.
        p.setDataPosition(blob - 4);
        p.writeInt(4);
        p.setDataPosition(0);
        // The reader must throw ReadException here rather than return a partly read config.
        try {
            ScreenShotConfig.CREATOR.createFromParcel(p);
            fail();
        } catch (SafeParcelReader.ReadException expected) {
        }
    }

    /** IServiceManagerModule: a remote binder goes through Proxy and Stub; a local one is itself. */
    @Test
    public void dumpCrossesABinder() throws Exception {
        // Records the arguments as the service side received them, so the test can compare them
        // with what the caller sent.
        Object[] got = new Object[3];
        IServiceManagerModule.Stub stub = new IServiceManagerModule.Stub() {
            @Override
            public boolean dump(String name, String[] args, ParcelFileDescriptor out) {
                got[0] = name;
                got[1] = args;
                got[2] = out;
                // Only "window" returns true, so the two calls below give results that can be told
                // apart: true for dump, false for dumpAsync with "activity".
                return "window".equals(name);
            }

            @Override
            public boolean dumpAsync(String name, String[] args, ParcelFileDescriptor out) {
                // dumpAsync delegates to dump so that both transaction codes record into got.
                return dump(name, args, out);
            }
        };
        // A Stub is its own local interface, so asInterface returns it unchanged; null maps to
        // null.
        assertSame(stub, IServiceManagerModule.Stub.asInterface(stub));
        assertNull(IServiceManagerModule.Stub.asInterface(null));

        // The Proxy answers only transact and queryLocalInterface. Returning null from
        // queryLocalInterface makes asInterface build a marshalling Proxy, and each transact is
        // forwarded straight to stub.transact, so the Stub unpacks the same Parcels the Proxy
        // filled. Any other IBinder call throws, which fails the test if the Proxy starts using
        // one.
        IBinder remote = (IBinder) Proxy.newProxyInstance(IBinder.class.getClassLoader(),
                new Class<?>[]{IBinder.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "transact":
                            return stub.transact((int) args[0], (Parcel) args[1], (Parcel) args[2], (int) args[3]);
                        case "queryLocalInterface":
                            return null;
                        default:
                            throw new UnsupportedOperationException(method.getName());
                    }
                });
        IServiceManagerModule module = IServiceManagerModule.Stub.asInterface(remote);
        assertNotSame(stub, module);
        // A real descriptor is sent so that it has to survive marshalling; got[2] being non-null
        // shows it arrived.
        ParcelFileDescriptor[] pipe = ParcelFileDescriptor.createPipe();
        assertTrue(module.dump("window", new String[]{"-a", "all"}, pipe[1]));
        assertEquals("window", got[0]);
        assertArrayEquals(new String[]{"-a", "all"}, (String[]) got[1]);
        assertNotNull(got[2]);
        // A null array and a null descriptor must both cross the binder and arrive as null.
        assertFalse(module.dumpAsync("activity", null, null));
        assertEquals("activity", got[0]);
        assertNull(got[1]);
        assertNull(got[2]);
    }

    /** Mode and table names, and the form of an unknown value. */
    @Test
    public void configNames() {
        // Known modes map to fixed names; any other value is formatted as "unknow-" followed by
        // the number, as the 5 and 7 cases show.
        assertEquals("wait-for-result", InputConfig.injectModeToString(InputConfig.MODE_WAIT_FOR_RESULT));
        assertEquals("wait-for-finish", InputConfig.injectModeToString(InputConfig.MODE_WAIT_FOR_FINISH));
        assertEquals("unknow-5", InputConfig.injectModeToString(5));
        assertEquals("global", SettingConfig.tableToString(SettingConfig.TABLE_GLOBAL));
        assertEquals("unknow-7", SettingConfig.tableToString(7));
    }
}
