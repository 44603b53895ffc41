package com.dorsazo.showtoptools.usb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.dorsazo.showtoptools.R;
import com.dorsazo.showtoptools.TvBox;
import com.dorsazo.showtoptools.UsbAcivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The ENTER dialog's buttons: OK opens the browser, loop playback the player, close just closes. */
@RunWith(RobolectricTestRunner.class)
public class HintDialogTest {
    private static final String DISK = "/storage/USB1";

    @Before
    public void setUp() {
        TvBox.hdmiInputs();
        TvBox.prop("persist.sys.usb.autoplay", "true");
    }

    @Test
    public void enterButtonsStartBrowserOrPlayerWithPathOrClose() {
        HintDialog enter = enter();
        enter.findViewById(R.id.ok).performClick();
        assertStarted(UsbAcivity.class.getName());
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
        assertEquals(3, ShadowDialog.getShownDialogs().size());
    }

    private static HintDialog enter() {
        HintDialog enter = new HintDialog(TvBox.context(), R.style.Center_DialogRight);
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
