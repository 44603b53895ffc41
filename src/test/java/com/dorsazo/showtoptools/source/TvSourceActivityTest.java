/*
 * Robolectric tests of TvSourceActivity, the HDMI viewer. setUp installs three HDMI inputs through
 * TvBox. start passes an optional HDMI_INDEX extra and then runs the tasks already due. tunedId
 * and callback read TvView's private fields, to see which input was tuned and to feed it video
 * events directly. Timers are checked by moving the main looper's clock forward with idleFor.
 */
package com.dorsazo.showtoptools.source;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.media.tv.TvContract;
import android.media.tv.TvView;
import android.os.Looper;
import android.os.Parcel;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.dorsazo.showtoptools.R;
import com.dorsazo.showtoptools.TvBox;
import com.selnelor.android.tv.TvListenerManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TvSourceActivityTest {
    /**
     * Each input id is a service component plus a hardware suffix; the tests expect HDMI1 to HDMI3
     * to be ports 1 to 3.
     */
    private static final String HDMI1 = "com.droidlogic.tvinput/.services.Hdmi1InputService/HW5";
    private static final String HDMI2 = "com.droidlogic.tvinput/.services.Hdmi2InputService/HW6";
    private static final String HDMI3 = "com.droidlogic.tvinput/.services.Hdmi3InputService/HW7";

    @Before
    public void setUp() {
        // Fresh inputs for each test, which also drops any callback registered in an earlier test.
        TvBox.hdmiInputs(HDMI1, HDMI2, HDMI3);
    }

    private static TvSourceActivity start(int index) {
        Intent intent = new Intent(TvBox.context(), TvSourceActivity.class);
        // A negative index sends no extra, so the activity takes its default path.
        if (index >= 0) intent.putExtra("HDMI_INDEX", index);
        TvSourceActivity activity = Robolectric.buildActivity(TvSourceActivity.class, intent).setup().get();
        // Duration.ZERO runs only the tasks already due and does not move the clock.
        idle(Duration.ZERO);
        return activity;
    }

    private static void idle(Duration d) {
        shadowOf(Looper.getMainLooper()).idleFor(d);
    }

    /** The input id the TvView opened its session for, or null when nothing was tuned. */
    private static String tunedId(TvSourceActivity activity) {
        // mSessionCallback stays null until the view is tuned. The check that follows also
        // requires the channel URI to be the passthrough URI for the same input.
        Object session = ReflectionHelpers.getField(activity.findViewById(R.id.tv_view), "mSessionCallback");
        if (session == null) return null;
        assertEquals(TvContract.buildChannelUriForPassthroughInput(ReflectionHelpers.getField(session, "mInputId")),
                ReflectionHelpers.getField(session, "mChannelUri"));
        return ReflectionHelpers.getField(session, "mInputId");
    }

    private static TvView.TvInputCallback callback(TvSourceActivity activity) {
        // The TvInputCallback that the activity gave the view; the tests call it directly to fake
        // video events.
        return ReflectionHelpers.getField(activity.findViewById(R.id.tv_view), "mCallback");
    }

    private static int visibility(TvSourceActivity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void tunesChosenHdmiAndShowsLabelFor4500ms() {
        TvSourceActivity activity = start(2);
        // The vendor HDCP file is absent here: nothing is written and the viewer carries on.
        assertTrue(ShadowLog.getLogsForTag("SDX").stream().anyMatch(l -> l.msg.startsWith("===>")));
        // The property stays unset because nothing was written.
        assertEquals("", android.os.SystemProperties.get("stub.scm.hdcp22.len"));
        assertFalse(activity.isFinishing());

        assertEquals(HDMI2, tunedId(activity));
        TextView label = activity.findViewById(R.id.hdmi_index);
        // Index 2 gives the label " HDMI2 " and the input HDMI2.
        assertEquals(" HDMI2 ", label.getText().toString());
        // At 4400 ms the label still shows; 100 ms later, at 4500 ms, it is gone.
        idle(Duration.ofMillis(4400));
        assertEquals(View.VISIBLE, label.getVisibility());
        idle(Duration.ofMillis(100));
        assertEquals(View.GONE, label.getVisibility());
    }

    @Test
    public void indexZeroFollowsSavedPortAndOtpChangeRetunes() {
        // With no index extra, the saved port 3 selects HDMI3 and the label has no number: " HDMI
        // ".
        TvBox.prop("persist.sys.tv_current_inputid", "3");
        TvSourceActivity activity = start(-1);
        assertEquals(HDMI3, tunedId(activity));
        assertEquals(" HDMI ", ((TextView) activity.findViewById(R.id.hdmi_index)).getText().toString());

        TvBox.prop("persist.sys.tv_current_inputid", "2");
        // The broadcast makes the activity read the property again, so port 2 now tunes HDMI2.
        TvBox.context().sendBroadcast(new Intent("droidlogic.tv.action.OTP_INPUT_SOURCE_CHANGED"));
        idle(Duration.ZERO);
        assertEquals(HDMI2, tunedId(activity));

        // A port with no input behind it tunes nothing, and the viewer stays open.
        TvBox.hdmiInputs(HDMI1);
        // Only HDMI1 exists, so port 3 finds no input.
        TvSourceActivity missing = start(3);
        assertNull(tunedId(missing));
        assertFalse(missing.isFinishing());
    }

    /** Destroyed, the viewer no longer answers input changes. */
    @Test
    public void destroyedViewerStopsFollowingInputs() throws Exception {
        TvBox.prop("persist.sys.tv_current_inputid", "3");
        ActivityController<TvSourceActivity> controller = Robolectric.buildActivity(TvSourceActivity.class).setup();
        TvSourceActivity activity = controller.get();
        idle(Duration.ZERO);
        // After destroy the saved port changes to 2 and an input-added event arrives, yet the
        // tuned input stays HDMI3.
        controller.pause().stop().destroy();
        TvBox.prop("persist.sys.tv_current_inputid", "2");
        // Goes through the callback the app registered with the proxy TvBox installed.
        TvBox.inputAdded(HDMI2);
        idle(Duration.ZERO);
        assertEquals(HDMI3, tunedId(activity));
    }

    @Test
    public void videoCallbacksShowResolutionOrNoSignalAndCloseAfter60s() {
        // Format, rate and DVI flag are set before the video-available event that reads them.
        TvBox.prop("stub.tv.signal_fmt", "TVIN_SIG_FMT_HDMI_1920X1080P_60HZ");
        TvBox.prop("stub.tv.signal_rate", "60");
        TvBox.prop("stub.tv.dvi", "true");
        TvSourceActivity activity = start(1);
        TextView info = activity.findViewById(R.id.info);
        callback(activity).onVideoAvailable(HDMI1);
        idle(Duration.ZERO);
        // "TVIN_SIG_FMT_HDMI_1920X1080P_60HZ" loses its prefix and gets two leading spaces; " DVI"
        // is appended because dvi is true.
        assertEquals("  1920X1080P_60HZ DVI", info.getText().toString());
        assertEquals(View.VISIBLE, info.getVisibility());
        // The info text hides 4500 ms after it appears.
        idle(Duration.ofMillis(4500));
        assertEquals(View.GONE, info.getVisibility());

        // Interlaced formats are labelled by their line count.
        TvBox.prop("stub.tv.signal_fmt", "TVIN_SIG_FMT_HDMI_1440X480I_60HZ");
        TvBox.prop("stub.tv.dvi", "false");
        callback(activity).onVideoAvailable(HDMI1);
        idle(Duration.ZERO);
        // "1440X480I_60HZ" is shortened to "480I_60HZ", and nothing is appended because dvi is
        // false.
        assertEquals("  480I_60HZ", info.getText().toString());

        callback(activity).onVideoUnavailable(HDMI1, 0);
        idle(Duration.ofSeconds(59));
        // At 59 s without a signal the no-signal hint still shows.
        assertEquals(View.VISIBLE, visibility(activity, R.id.tishi));
        callback(activity).onVideoAvailable(HDMI1);
        idle(Duration.ofSeconds(61));
        // Video returning cancels the 60 s close: 61 s later the hint is hidden and the activity
        // is still open.
        assertEquals(View.GONE, visibility(activity, R.id.tishi));
        assertFalse(activity.isFinishing());

        callback(activity).onVideoUnavailable(HDMI1, 0);
        idle(Duration.ofSeconds(59));
        assertFalse(activity.isFinishing());
        // Without a recovery the activity is still open at 59 s and finishing by 61 s.
        idle(Duration.ofSeconds(2));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backAsksAndOkStoresShowtopAndCloses() {
        TvSourceActivity activity = start(1);
        // Back is consumed and asks first with an AlertDialog showing hdmi_tips.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.hdmi_tips),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The negative button only closes the dialog.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(Duration.ZERO);
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(Duration.ZERO);
        // The positive button stores "SHOWTOP" as setting_input_source and then finishes the
        // activity.
        assertEquals("SHOWTOP", Settings.System.getString(activity.getContentResolver(), "setting_input_source"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void menuOpensHdmi20SettingsAndBlueKeySwitchesToUsb() {
        TvSourceActivity activity = start(1);
        // Menu starts an explicit HDMI 2.0 settings activity in another package.
        activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertEquals(new ComponentName("com.droidlogic.tv.settings",
                        "com.droidlogic.tv.settings.tvoption.Hdmi20SwitchActivity"),
                shadowOf(activity).getNextStartedActivity().getComponent());

        // Without usb_control the blue key is swallowed and no hint shows.
        KeyEvent blue = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_PROG_BLUE);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_PROG_BLUE, blue));
        assertNull(ShadowDialog.getLatestDialog());

        // With usb_control set, the blue key shows the switch-to-USB hint.
        TvBox.prop("persist.sys.usb_control", "true");
        activity.onKeyDown(KeyEvent.KEYCODE_PROG_BLUE, blue);
        Dialog hint = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.switch_usb),
                ((TextView) hint.findViewById(R.id.hint)).getText().toString());
        hint.findViewById(R.id.ok).performClick();
        idle(Duration.ZERO);
        // Filtered by action because other broadcasts may have been recorded before this one.
        Intent sent = shadowOf(TvBox.context()).getBroadcastIntents().stream()
                .filter(i -> "com.dorsazo.showtoptools.SHOW_USB".equals(i.getAction())).findFirst().orElse(null);
        assertNotNull(sent);
        assertEquals("com.dorsazo.showtoptools.ShowTopReceiver", sent.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void hi3751SelectsSource10FullPanelAndFollowsSignalEvents() {
        // This model value switches the activity to its other path: the SurfaceView shows instead
        // of the TvView, and source "10" and the window are written to "stub.hitv." properties.
        TvBox.prop("ro.product.model", "Langguo_Hi3751V351");
        ActivityController<TvSourceActivity> controller = Robolectric.buildActivity(TvSourceActivity.class).setup();
        TvSourceActivity activity = controller.get();
        assertEquals(View.VISIBLE, visibility(activity, R.id.surfaceView));
        assertEquals(View.GONE, visibility(activity, R.id.tv_view));
        assertEquals("10", android.os.SystemProperties.get("stub.hitv.source"));
        // The window defaults to the 1920 by 1080 panel; with display.4k2k set it becomes 3840 by
        // 2160.
        assertEquals("0,0,1920,1080", android.os.SystemProperties.get("stub.hitv.window"));

        // Status 1 shows the no-signal hint and status 0 hides it.
        signal(1);
        assertEquals(View.VISIBLE, visibility(activity, R.id.tishi));
        signal(0);
        assertEquals(View.GONE, visibility(activity, R.id.tishi));
        // The first activity is destroyed before the second is built so that only one of them
        // handles events.
        controller.pause().stop().destroy();

        TvBox.prop("persist.sys.display.4k2k", "true");
        controller = Robolectric.buildActivity(TvSourceActivity.class).setup();
        assertEquals("0,0,3840,2160", android.os.SystemProperties.get("stub.hitv.window"));
        controller.pause().stop().destroy();
    }

    /**
     * Sends one signal event through TvListenerManager, carrying the status as the parcel's only
     * int, then recycles the parcel and runs the UI work the event posted.
     */
    private static void signal(int status) {
        Parcel parcel = Parcel.obtain();
        parcel.writeInt(status);
        // Rewinds to the start; without this a reader would begin after the int that was just
        // written.
        parcel.setDataPosition(0);
        TvListenerManager.getInstance().notifyMessage(65538, 0, 0, parcel);
        parcel.recycle();
        idle(Duration.ZERO);
    }
}
