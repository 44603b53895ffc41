/*
 * Robolectric tests of the source panel shown as a dialog. A selected row's click, or DPAD_CENTER
 * on a focused row, starts the matching source and dismisses the panel. The label of the current
 * input, read from persist.sys.tv_current_inputid, is coloured on open and again on each
 * input-added event. The static ShowTopToolsAPP flag tracks whether the panel is showing: panel()
 * asserts it is set on show, and one test asserts it is cleared after a start.
 */
package com.dorsazo.showtoptools.source;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.dorsazo.showtoptools.R;
import com.dorsazo.showtoptools.ShowTopToolsAPP;
import com.dorsazo.showtoptools.TvBox;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The source panel the HDMI-in key opens: rows start their sources, the current input is coloured. */
@RunWith(RobolectricTestRunner.class)
public class TvSourceDialogTest {
    private static final String HDMI1 = "com.droidlogic.tvinput/.services.Hdmi1InputService/HW5";

    @Before
    public void setUp() {
        // The showing flag is static app state, so it is reset before each test in case an earlier
        // panel left it set.
        ShowTopToolsAPP.setTvSourceDialogShow(false);
        TvBox.hdmiInputs(HDMI1);
    }

    @Test
    public void selectedRowClickStartsHdmiSource() {
        TvSourceDialog panel = panel();
        View row = panel.findViewById(R.id.hdmi_2);
        // An unselected row's click starts nothing and leaves the panel open. The selected state
        // is what turns a click into a start.
        row.performClick();
        assertNull(nextStarted());
        assertTrue(panel.isShowing());

        row.setSelected(true);
        row.performClick();
        Intent started = nextStarted();
        assertEquals(TvSourceActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(2, started.getIntExtra("HDMI_INDEX", -1));
        assertFalse(panel.isShowing());
        // Starting a source dismisses the panel and clears the app-wide flag as well.
        assertFalse(ShowTopToolsAPP.isTvSourceDialogShow());
    }

    @Test
    public void dpadCenterStartsRowWithoutSelection() {
        TvSourceDialog panel = panel();
        // Lets the work posted by show() run before focus is requested on a row.
        shadowOf(Looper.getMainLooper()).idle();
        panel.findViewById(R.id.hdmi_3).requestFocus();
        // Dispatching through the dialog routes DPAD_CENTER to the focused row, which starts HDMI
        // 3 without any selected state.
        panel.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        assertEquals(3, nextStarted().getIntExtra("HDMI_INDEX", -1));
        assertFalse(panel.isShowing());
    }

    @Test
    public void playerRowStartsPlayer() {
        TvSourceDialog panel = panel();
        View row = panel.findViewById(R.id.showtop_tv);
        row.setSelected(true);
        row.performClick();
        assertEquals("com.dorsazo.player.PlayActivity", nextStarted().getComponent().getClassName());
        assertFalse(panel.isShowing());
    }

    @Test
    public void inputAddedColoursCurrentInput() throws Exception {
        TvSourceDialog panel = panel();
        // With current input id 2, only text2 turns to the highlight colour once the input event
        // has been handled on the main looper.
        TvBox.prop("persist.sys.tv_current_inputid", "2");
        TvBox.inputAdded(HDMI1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(color(R.color.white), textColor(panel, R.id.text1));
        assertEquals(color(R.color.org), textColor(panel, R.id.text2));
        assertEquals(color(R.color.white), textColor(panel, R.id.text3));

        // An id outside 1..3 leaves the colours as they were.
        TvBox.prop("persist.sys.tv_current_inputid", "7");
        TvBox.inputAdded(HDMI1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(color(R.color.org), textColor(panel, R.id.text2));
    }

    /** The current input is coloured at open; a closed panel no longer follows input changes. */
    @Test
    public void openColoursCurrentInputAndClosedPanelStopsListening() throws Exception {
        // The property is set before the panel opens, so the colouring seen here comes from
        // opening alone, with no input event.
        TvBox.prop("persist.sys.tv_current_inputid", "1");
        TvSourceDialog panel = panel();
        assertEquals(color(R.color.org), textColor(panel, R.id.text1));

        panel.dismiss();
        TvBox.prop("persist.sys.tv_current_inputid", "2");
        TvBox.inputAdded(HDMI1);
        shadowOf(Looper.getMainLooper()).idle();
        // After dismiss, the event that would move the highlight to input 2 is ignored, so text1
        // keeps its colour.
        assertEquals(color(R.color.org), textColor(panel, R.id.text1));
    }

    private static TvSourceDialog panel() {
        // The panel is built on the application context, so its starts are recorded on that
        // context, which is where nextStarted() reads them.
        TvSourceDialog panel = new TvSourceDialog(TvBox.context(), R.style.DialogRight);
        panel.show();
        assertTrue(ShowTopToolsAPP.isTvSourceDialogShow());
        return panel;
    }

    private static int textColor(TvSourceDialog panel, int id) {
        return ((TextView) panel.findViewById(id)).getCurrentTextColor();
    }

    private static int color(int id) {
        return TvBox.context().getColor(id);
    }

    private static Intent nextStarted() {
        return shadowOf(TvBox.context()).getNextStartedActivity();
    }
}
