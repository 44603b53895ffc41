/*
 * Drives ShowTopReceiver with broadcasts like those the system sends, then checks the resulting
 * dialogs, started activities and system properties. setUp resets ShowTopToolsAPP's dialog-shown
 * flags and clears the receiver's static hint dialogs by reflection, since static state could
 * otherwise leak from one test into the next. It also registers one HDMI input and enables USB
 * control. A test creates a disk folder with disk, sends intents whose data is that folder's file
 * URI, and advances the main looper's clock with idle to fire delayed steps. OTA verification
 * finishes off the main thread, so closes polls with real sleeps.
 */
package com.dorsazo.showtoptools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorsazo.showtoptools.source.TvSourceDialog;
import com.dorsazo.showtoptools.usb.HintDialog;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/** ShowTopReceiver as the system runs it: USB mounts and removals, HDMI-in, USB key, logo, RTC. */
@RunWith(RobolectricTestRunner.class)
public class ShowTopReceiverTest {
    /**
     * Registered in setUp as the only HDMI input.
     */
    private static final String HDMI1 = "com.droidlogic.tvinput/.services.Hdmi1InputService/HW5";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() {
        ShowTopToolsAPP.setADDHintDialogShow(false);
        ShowTopToolsAPP.setRemoveHintDialogShow(false);
        ShowTopToolsAPP.setSCANHintDialogShow(false);
        ShowTopToolsAPP.setNO_SIGNALHintDialogShow(false);
        ShowTopToolsAPP.setUPDATEHintDialogShow(false);
        ShowTopToolsAPP.setTvSourceDialogShow(false);
        // The fields are cleared by name, so renaming any of them in ShowTopReceiver makes setUp
        // throw a reflection error.
        for (String hint : new String[]{"mHintDialog", "mUSBHintDialog", "mUpdateHintDialog"}) {
            ReflectionHelpers.setStaticField(ShowTopReceiver.class, hint, null);
        }
        TvBox.hdmiInputs(HDMI1);
        // USB control has to be on for mounts to show hints;
        // withoutUsbControlMountAndUnmountShowNoHint switches it off.
        TvBox.prop("persist.sys.usb_control", "true");
    }

    @Test
    public void mountShowsConnectedHintThenEnterDialog() throws Exception {
        File disk = disk("SANDISK");
        send(Intent.ACTION_MEDIA_MOUNTED, disk);
        // The first mount records persist.sys.usb_update as "true", which turns any later mount
        // into an OTA check.
        assertEquals("true", SystemProperties.get("persist.sys.usb_update"));
        Dialog hint = showing();
        assertEquals("SANDISK  connected successfully", text(hint, R.id.test_scan_hint));

        // Five seconds of looper time close the connected hint and open the dialog that asks
        // whether to open the disk.
        idle(5);
        assertFalse(hint.isShowing());
        Dialog enter = showing();
        assertEquals("Open the U disk?", text(enter, R.id.hint));
        assertEquals(View.GONE, enter.findViewById(R.id.loop_playback).getVisibility());
        enter.findViewById(R.id.ok).performClick();
        assertFalse(enter.isShowing());
        // OK closes the dialog and starts UsbAcivity through the app context, which nextStarted
        // reads from.
        assertEquals(UsbAcivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void unmountClosesOpenHintsAndShowsDisconnectedForFiveSeconds() throws Exception {
        File disk = disk("SANDISK");
        send(Intent.ACTION_MEDIA_MOUNTED, disk);
        Dialog connected = showing();
        // Unmounting closes the still-open connected hint at once, before its timer fires.
        send(Intent.ACTION_MEDIA_UNMOUNTED, disk);
        assertFalse(connected.isShowing());
        Dialog hint = showing();
        assertEquals("SANDISK  disconnected", text(hint, R.id.test_scan_hint));
        // The disconnected hint lasts exactly 5 seconds and clears the remove-hint flag when it
        // closes.
        idle(5);
        assertFalse(hint.isShowing());
        assertFalse(ShowTopToolsAPP.isRemoveHintDialogShow());
        // The closed connect hint's timer opens no ENTER dialog for the removed disk.
        for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse(d.isShowing());
    }

    @Test
    public void laterMountOfOtaDiskVerifiesPackageAndClosesOnBadOne() throws Exception {
        File disk = disk("SANDISK");
        // A file with the package's name whose content the test expects to fail verification.
        Files.write(new File(disk, "T963_OTA_update.zip").toPath(), new byte[64]);
        // usb_update already set makes this a later mount, so the OTA check runs instead of the
        // connected hint.
        TvBox.prop("persist.sys.usb_update", "true");
        send(Intent.ACTION_MEDIA_MOUNTED, disk);

        Dialog update = showing();
        // Exactly one dialog was shown: the update dialog replaces the connected hint, it does not
        // stack on top of it.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals("Update package found", text(update, R.id.hint));
        assertEquals("Close", text(update, R.id.ok));
        // Opening the update dialog writes "0" to the gamma property.
        assertEquals("0", SystemProperties.get("stub.tv.auto_gamma_file"));

        // The dialog's own gamma call comes only after a package passes verification.
        TvBox.prop("stub.tv.auto_gamma_file", "-1");
        assertTrue(closes(update));
        // The progress line reads 0 %, so verification stopped at its start before the dialog
        // closed.
        assertEquals("Update package found\nVerifying (%): 0", text(update, R.id.hint));
        assertEquals("-1", SystemProperties.get("stub.tv.auto_gamma_file"));
        assertFalse(ShowTopToolsAPP.isUPDATE_HintDialogShow());
    }

    @Test
    public void hdmiKeyWithConnectedInputOpensSourcePanel() throws Exception {
        // With HDMI control on and the input reporting a connection, the key opens the source
        // panel directly.
        TvBox.prop("persist.sys.hdmi_control", "true");
        TvBox.prop("stub.tv.connect.HDMI1", "1");
        TvBox.broadcast(new Intent("com.dorsazo.showtoptools.HDMI_IN"));
        assertTrue(showing() instanceof TvSourceDialog);
    }

    @Test
    public void usbKeyScansThenShowsLastUsbDisk() throws Exception {
        File one = tmp.newFolder("one");
        File two = tmp.newFolder("two");
        // Two volumes are registered; after the scan the connected hint names the last one, "TWO".
        TvBox.volumes(new File[]{one, two}, new String[]{"ONE", "TWO"});
        TvBox.broadcast(new Intent("com.dorsazo.showtoptools.SHOW_USB"));
        Dialog scan = showing();
        // The scan dialog's text is a plain TextView, the first child of the content frame, so it
        // is reached by position rather than by id.
        TextView content = (TextView) ((ViewGroup) scan.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Scanning the U disk…", content.getText().toString());
        idle(5);
        assertFalse(scan.isShowing());
        assertEquals("TWO  connected successfully", text(showing(), R.id.test_scan_hint));
    }

    @Test
    public void logoFollowsRotationAndRtcTimeReachesGammaFile() throws Exception {
        // "seascape" selects its own logo; any other value, such as "sideways", falls back to the
        // landscape logo.
        TvBox.prop("persist.sys.screenorientation", "seascape");
        TvBox.broadcast(new Intent("com.android.tv.settings.UPDATE_ROTATION_LOGO"));
        assertEquals("/vendor/etc/logo_seascape.bmp", SystemProperties.get("stub.scm.logo"));
        TvBox.prop("persist.sys.screenorientation", "sideways");
        TvBox.broadcast(new Intent("com.android.tv.settings.UPDATE_ROTATION_LOGO"));
        assertEquals("/vendor/etc/logo_landscape.bmp", SystemProperties.get("stub.scm.logo"));

        TvBox.broadcast(new Intent("com.dorsazo.showtoptools.UPDATE_RTC_TIME"));
        // The RTC broadcast writes nothing right away; its write runs only when the looper is
        // idled, after which the property reads "6".
        assertEquals("", SystemProperties.get("stub.tv.auto_gamma_file"));
        idle(0);
        assertEquals("6", SystemProperties.get("stub.tv.auto_gamma_file"));
    }

    // ---- rules ----

    @Test
    public void firstMountOnlySetsUsbUpdateAndSkipsOtaCheck() throws Exception {
        File disk = disk("SANDISK");
        Files.write(new File(disk, "T963_OTA_update.zip").toPath(), new byte[64]);
        // usb_update is unset here, so even with a package present the first mount only sets the
        // flag and shows the connected hint, and the gamma property stays empty.
        send(Intent.ACTION_MEDIA_MOUNTED, disk);
        assertEquals("true", SystemProperties.get("persist.sys.usb_update"));
        assertEquals("SANDISK  connected successfully", text(showing(), R.id.test_scan_hint));
        assertEquals("", SystemProperties.get("stub.tv.auto_gamma_file"));

        // A second mount while the connected hint is up: OTA dialog, not a second hint.
        send(Intent.ACTION_MEDIA_MOUNTED, disk);
        Dialog update = showing();
        assertEquals("Update package found", text(update, R.id.hint));
        assertTrue(closes(update));
    }

    @Test
    public void withoutUsbControlMountAndUnmountShowNoHint() throws Exception {
        // With USB control off, neither mount, unmount nor the USB key shows any dialog.
        TvBox.prop("persist.sys.usb_control", "false");
        File disk = disk("SANDISK");
        send(Intent.ACTION_MEDIA_MOUNTED, disk);
        send(Intent.ACTION_MEDIA_UNMOUNTED, disk);
        TvBox.broadcast(new Intent("com.dorsazo.showtoptools.SHOW_USB"));
        assertEquals(0, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void factoryModeMountOnlyChecksOta() throws Exception {
        // In factory mode, mount, unmount and the HDMI key show nothing while no package is
        // present; the OTA check alone still runs on mount.
        TvBox.prop("persist.sys.factorymode", "true");
        TvBox.prop("persist.sys.usb_update", "true");
        File disk = disk("SANDISK");
        send(Intent.ACTION_MEDIA_MOUNTED, disk);
        send(Intent.ACTION_MEDIA_UNMOUNTED, disk);
        TvBox.broadcast(new Intent("com.dorsazo.showtoptools.HDMI_IN"));
        assertEquals(0, ShadowDialog.getShownDialogs().size());

        Files.write(new File(disk, "T963_OTA_update.zip").toPath(), new byte[64]);
        send(Intent.ACTION_MEDIA_MOUNTED, disk);
        Dialog update = showing();
        assertEquals("Update package found", text(update, R.id.hint));
        assertTrue(closes(update));
    }

    @Test
    public void hi3751ModelIgnoresEveryBroadcast() throws Exception {
        // Under this model value every action is ignored, even after idling: no dialog, no logo
        // write and no gamma write.
        TvBox.prop("ro.product.model", "Langguo_Hi3751V560");
        TvBox.prop("persist.sys.usb_update", "true");
        File disk = disk("SANDISK");
        Files.write(new File(disk, "T963_OTA_update.zip").toPath(), new byte[64]);
        send(Intent.ACTION_MEDIA_MOUNTED, disk);
        send(Intent.ACTION_MEDIA_UNMOUNTED, disk);
        TvBox.broadcast(new Intent("com.dorsazo.showtoptools.SHOW_USB"));
        TvBox.broadcast(new Intent("com.dorsazo.showtoptools.HDMI_IN"));
        TvBox.broadcast(new Intent("com.android.tv.settings.UPDATE_ROTATION_LOGO"));
        TvBox.broadcast(new Intent("com.dorsazo.showtoptools.UPDATE_RTC_TIME"));
        idle(0);
        assertEquals(0, ShadowDialog.getShownDialogs().size());
        assertEquals("", SystemProperties.get("stub.scm.logo"));
        assertEquals("", SystemProperties.get("stub.tv.auto_gamma_file"));
    }

    @Test
    public void hdmiKeyWithoutSignalShowsHintWhoseOkOpensPanel() throws Exception {
        // No connection is reported for the input, so the key shows the no-signal hint, and its OK
        // button opens the panel.
        TvBox.prop("persist.sys.hdmi_control", "true");
        TvBox.broadcast(new Intent("com.dorsazo.showtoptools.HDMI_IN"));
        Dialog hint = showing();
        assertTrue(hint instanceof HintDialog);
        assertEquals("No signal on this input", text(hint, R.id.hint));
        hint.findViewById(R.id.ok).performClick();
        assertFalse(hint.isShowing());
        Dialog panel = showing();
        assertTrue(panel instanceof TvSourceDialog);

        // Without hdmi_control the key opens the panel directly, whatever the signal.
        panel.dismiss();
        // With HDMI control off the panel opens whatever the signal; the != check shows it is a
        // new dialog, not the one just dismissed.
        TvBox.prop("persist.sys.hdmi_control", "false");
        TvBox.broadcast(new Intent("com.dorsazo.showtoptools.HDMI_IN"));
        assertTrue(showing() instanceof TvSourceDialog);
        assertTrue(showing() != panel);
    }

    @Test
    public void unmountWithoutDataShowsNoRemovalHint() {
        disk("SANDISK");
        // Only an explicit broadcast gets past the manifest's file-scheme filter without data.
        new ShowTopReceiver().onReceive(TvBox.context(), new Intent(Intent.ACTION_MEDIA_UNMOUNTED));
        // A mount without data shows nothing either.
        new ShowTopReceiver().onReceive(TvBox.context(), new Intent(Intent.ACTION_MEDIA_MOUNTED));
        assertEquals(0, ShadowDialog.getShownDialogs().size());
    }


    /**
     * The folder name is lower-cased while the label keeps its case; it is the label that appears
     * in the hint texts.
     */
    private File disk(String name) {
        File disk = new File(tmp.getRoot(), name.toLowerCase());
        disk.mkdirs();
        TvBox.volumes(new File[]{disk}, new String[]{name});
        return disk;
    }

    private static void send(String action, File disk) throws Exception {
        // Every mount or unmount intent carries the disk folder as a file URI.
        TvBox.broadcast(new Intent(action, Uri.fromFile(disk)));
    }

    /**
     * Returns null once the latest dialog has closed, so callers get a failed instanceof check or
     * a NullPointerException instead of quietly working with a stale dialog.
     */
    private static Dialog showing() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private static Intent nextStarted() {
        return shadowOf(TvBox.context()).getNextStartedActivity();
    }

    /** Waits (bounded) for the OTA worker's result to close the dialog. */
    private static boolean closes(Dialog d) throws InterruptedException {
        // At most 500 rounds of 10 ms, about 5 s of real time. The real sleep lets the worker
        // thread progress, and each idle delivers whatever result it posted to the main looper.
        for (int i = 0; i < 500 && d.isShowing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return !d.isShowing();
    }

    private static void idle(int seconds) {
        // Advances Robolectric's clock and runs every task due within that span without real
        // waiting; idle(0) runs only the tasks due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}
