/*
 * Robolectric tests of the source-picker activity. Its HDMI, player and USB rows either start
 * another activity or do nothing, depending on the key action or the row's selected state. Each
 * test builds a fresh activity through open(), drives rows with key() or performClick(), and reads
 * the result through next(). Device behaviour is set up beforehand through TvBox properties,
 * volumes and input events. Those settings change which rows are visible and what they start.
 */
package com.dorsazo.showtoptools.source;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.dorsazo.showtoptools.R;
import com.dorsazo.showtoptools.TvBox;
import com.dorsazo.showtoptools.UsbAcivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class TvSourceDialogActivityTest {
    private static final String HDMI1 = "com.droidlogic.tvinput/.services.Hdmi1InputService/HW5";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * setup() runs create, start and resume, so rows are laid out and have their listeners before
     * a test touches them.
     */
    private static TvSourceDialogActivity open() {
        return Robolectric.buildActivity(TvSourceDialogActivity.class).setup().get();
    }

    /**
     * Calls the activity's own onKey directly with the row view as the source, so no focus or
     * dispatch is needed. The event carries only the action and key code.
     */
    private static void key(TvSourceDialogActivity activity, int row, int action, int code) {
        activity.onKey(activity.findViewById(row), code, new KeyEvent(action, code));
    }

    /**
     * Pops the next intent the activity started, or null when none is left. Repeated calls
     * therefore walk through starts in order.
     */
    private static Intent next(TvSourceDialogActivity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void hdmiRowsStartViewerOnKeyAndOnSelectedClick() {
        TvSourceDialogActivity activity = open();
        // A click on a row that is not selected does nothing; key up does nothing either.
        activity.findViewById(R.id.hdmi_1).performClick();
        key(activity, R.id.hdmi_1, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER);
        assertNull(next(activity));
        assertFalse(activity.isFinishing());

        // The same row, once selected, starts the viewer on click and closes the panel; its index
        // reaches the intent as HDMI_INDEX 1.
        activity.findViewById(R.id.hdmi_1).setSelected(true);
        activity.findViewById(R.id.hdmi_1).performClick();
        Intent intent = next(activity);
        assertEquals(TvSourceActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("HDMI_INDEX", 0));
        assertTrue(activity.isFinishing());

        // A fresh activity is needed because the first is already finishing. An ENTER key-down on
        // row two starts the viewer without any selection.
        activity = open();
        key(activity, R.id.hdmi_2, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER);
        assertEquals(2, next(activity).getIntExtra("HDMI_INDEX", 0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void playerRowStartsDorsazoPlayer() {
        TvSourceDialogActivity activity = open();
        key(activity, R.id.showtop_tv, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(new ComponentName("com.dorsazo.player", "com.dorsazo.player.PlayActivity"),
                next(activity).getComponent());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void usbRowOpensOneBrowserPerDiskOnlyWithUsbControl() throws Exception {
        File a = tmp.newFolder("a");
        File b = tmp.newFolder("b");
        // Two temporary folders stand as mounted disks, so the USB row has two paths to offer.
        TvBox.volumes(new File[]{a, b}, new String[]{"A", "B"});
        // Without the usb_control property the USB row is hidden even though disks exist.
        assertEquals(View.GONE, open().findViewById(R.id.usb).getVisibility());

        TvBox.prop("persist.sys.usb_control", "true");
        TvSourceDialogActivity activity = open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.usb).getVisibility());
        key(activity, R.id.usb, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER);
        Set<String> paths = new HashSet<>();
        // Both starts are read before comparing as a set, because the order of the two disks is
        // not fixed.
        for (int i = 0; i < 2; i++) {
            Intent intent = next(activity);
            assertEquals(UsbAcivity.class.getName(), intent.getComponent().getClassName());
            paths.add(intent.getStringExtra("PATH"));
        }
        assertEquals(new HashSet<>(Arrays.asList(a.getPath(), b.getPath())), paths);
        // Internal storage opens no browser, and the panel stays open.
        assertNull(next(activity));
        assertFalse(activity.isFinishing());
    }

    /** On the T963 the panel follows input changes until it is destroyed. */
    @Test
    public void destroyedPanelStopsFollowingInputs() throws Exception {
        TvBox.hdmiInputs(HDMI1);
        TvBox.prop("ro.product.model", "Dorsazo_T963");
        // The controller is kept so the activity can be driven through pause, stop and destroy.
        ActivityController<TvSourceDialogActivity> controller = Robolectric.buildActivity(TvSourceDialogActivity.class).setup();
        TextView text2 = controller.get().findViewById(R.id.text2);
        // The colour captured after layout is the baseline; an input change after destroy must
        // leave it as it is.
        int laidOut = text2.getCurrentTextColor();
        controller.pause().stop().destroy();
        TvBox.prop("persist.sys.tv_current_inputid", "2");
        TvBox.inputAdded(HDMI1);
        // Runs whatever the input event posted to the main looper, so a listener left registered
        // would have recoloured text2 by now.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(laidOut, text2.getCurrentTextColor());
    }

    @Test
    public void hi3751HasOneHdmiRowStartingTvui() {
        // This model value gives a single HDMI row labelled "HDMI" that starts a different
        // package, with SourceName 10, instead of the viewer.
        TvBox.prop("ro.product.model", "Langguo_Hi3751V351");
        TvSourceDialogActivity activity = open();
        assertEquals(View.GONE, activity.findViewById(R.id.hdmi_2).getVisibility());
        assertEquals("HDMI", ((TextView) activity.findViewById(R.id.text1)).getText().toString());
        key(activity, R.id.hdmi_1, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER);
        Intent intent = next(activity);
        assertEquals(new ComponentName("com.selnelor.tvui", "com.selnelor.tvui.MainActivity"),
                intent.getComponent());
        assertEquals(10, intent.getIntExtra("SourceName", 0));
        assertTrue(activity.isFinishing());
    }
}
