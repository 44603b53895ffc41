/*
 * Robolectric tests of the hint dialog in two modes, chosen through initView with a mode value and
 * a disk path. In the enter mode the buttons start the browser or the player with PATH, or just
 * close. In the update mode a background thread verifies, then installs, the package on the disk.
 * SignedPackage replaces RecoverySystem with a latch handshake, so the test can close the dialog
 * while verification is blocked and then join the dialog's thread.
 */
package com.dorsazo.showtoptools.usb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.RecoverySystem;
import android.view.View;

import com.dorsazo.showtoptools.R;
import com.dorsazo.showtoptools.TvBox;
import com.dorsazo.showtoptools.UsbAcivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The ENTER dialog's buttons: OK opens the browser, loop playback the player, close just closes. */
@RunWith(RobolectricTestRunner.class)
public class HintDialogTest {
    /**
     * Only a path string: it is passed as PATH and expected back; no folder is created.
     */
    private static final String DISK = "/storage/USB1";

    @Before
    public void setUp() {
        // No HDMI inputs are reported.
        TvBox.hdmiInputs();
        // Autoplay is on before the enter dialog is built; the test then expects its loop playback
        // button to be visible.
        TvBox.prop("persist.sys.usb.autoplay", "true");
    }

    @Test
    public void enterButtonsStartBrowserOrPlayerWithPathOrClose() {
        HintDialog enter = enter();
        enter.findViewById(R.id.ok).performClick();
        assertStarted(UsbAcivity.class.getName());
        // Each button dismisses the dialog, so a new one is built for the next button.
        assertFalse(enter.isShowing());

        enter = enter();
        assertEquals(View.VISIBLE, enter.findViewById(R.id.loop_playback).getVisibility());
        enter.findViewById(R.id.loop_playback).performClick();
        assertStarted(PlayAcivity.class.getName());
        assertFalse(enter.isShowing());

        enter = enter();
        enter.findViewById(R.id.back).performClick();
        assertFalse(enter.isShowing());
        assertNull(shadowOf(TvBox.context()).getNextStartedActivity());
        // The 15 s self-close timer went with it: nothing new opens later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        // Idling past 15 s shows no further dialog: the count stays at the three enter dialogs
        // opened above.
        assertEquals(3, ShadowDialog.getShownDialogs().size());
    }

    /** A package that passes verification: a long check that, like the real one, ignores interrupts. */
    @Implements(RecoverySystem.class)
    public static class SignedPackage {
        /**
         * verifying opens once the check has begun; verified is opened by the test to let the
         * check finish.
         */
        static CountDownLatch verifying, verified;
        static File installed;

        @Implementation
        protected static void verifyPackage(File file, RecoverySystem.ProgressListener listener, File certs) {
            verifying.countDown();
            // Waits on the latch until it opens, swallowing interrupts so that closing the dialog
            // cannot cut the check short. The interrupt flag is restored afterwards, leaving the
            // caller to see it.
            boolean interrupted = false;
            while (true) {
                try {
                    verified.await();
                    break;
                } catch (InterruptedException e) {
                    interrupted = true;
                }
            }
            if (interrupted) Thread.currentThread().interrupt();
        }

        @Implementation
        protected static void installPackage(Context context, File file) {
            // Records the file instead of installing, so the test can tell whether install was
            // reached.
            installed = file;
        }
    }

    /** A verified package is installed, unless the update dialog was closed meanwhile. */
    @Test
    @Config(shadows = SignedPackage.class)
    public void verifiedPackageInstallsUnlessDialogClosed() throws Exception {
        // Left open, the dialog installs the update zip found under the disk path.
        assertEquals(new File(DISK, "T963_OTA_update.zip"), update(false));
        assertNull(update(true));
    }

    private static File update(boolean close) throws Exception {
        // Fresh latches and a cleared result for each run, since the shadow's fields are static
        // and shared between runs.
        SignedPackage.verifying = new CountDownLatch(1);
        SignedPackage.verified = new CountDownLatch(1);
        SignedPackage.installed = null;
        HintDialog update = new HintDialog(TvBox.context(), R.style.Center_DialogRight);
        // Mode 5 is the update dialog; showing it starts the verification thread.
        update.initView(5, DISK);
        update.show();
        // Waits until verification is actually running, so a close happens while the thread is
        // blocked inside the check.
        assertTrue(SignedPackage.verifying.await(5, TimeUnit.SECONDS));
        if (close) update.findViewById(R.id.ok).performClick();
        SignedPackage.verified.countDown();
        // Joins the dialog's private thread, up to 5 s, so installed is read only after the thread
        // has finished.
        ReflectionHelpers.<Thread>getField(update, "mThread").join(5000);
        return SignedPackage.installed;
    }

    private static HintDialog enter() {
        HintDialog enter = new HintDialog(TvBox.context(), R.style.Center_DialogRight);
        // Mode 3 is the enter dialog with the ok, loop_playback and back buttons.
        enter.initView(3, DISK);
        enter.show();
        return enter;
    }

    private static void assertStarted(String activity) {
        Intent started = shadowOf(TvBox.context()).getNextStartedActivity();
        assertEquals(activity, started.getComponent().getClassName());
        assertEquals(DISK, started.getStringExtra("PATH"));
    }
}
