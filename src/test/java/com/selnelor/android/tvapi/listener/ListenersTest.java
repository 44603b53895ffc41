/*
 * Robolectric tests that push event codes with Parcel payloads through notifyMessage and check
 * which listener callbacks fire, by recording every callback as a string in the shared calls list
 * and comparing the whole list. The first test goes through the TvListenerManager singleton and
 * checks that unregistering stops delivery. The second calls notifyMessage on listener subclasses
 * directly and checks how payload ints become callback arguments, and that malformed or
 * unrecognized events call nothing and log as expected. Every payload comes from ints(), which
 * rewinds the Parcel so the listener reads from the first int.
 */
package com.selnelor.android.tvapi.listener;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import com.selnelor.android.tv.TvListenerManager;
import com.selnelor.android.tv.listener.OnTvEventListener;
import com.selnelor.android.tvapi.vo.TimingInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ListenersTest {
    /**
     * Shared by the Player callbacks, the lambda and the anonymous factory listener; JUnit builds
     * a new test instance for each test method, so each test starts with an empty list.
     */
    private final List<String> calls = new ArrayList<>();

    /** Records each callback as text. */
    private class Player extends OnPlayerListener {
        /**
         * Each override prefixes its arguments with a short tag, so an expected string shows both
         * which callback ran and what it got, with lists printed by ArrayList.toString, e.g. "lock
         * [1, 0, 1]".
         */
        @Override public void onTimmingChanged(TimingInfo t) { calls.add("timing " + t.getiWidth() + "x" + t.getiHeight()); }
        @Override public void onAudioStreamChanged(int type, int value) { calls.add("audio " + type + "," + value); }
        @Override public void onARCVolumeChanged(int volume) { calls.add("arc " + volume); }
        @Override public void onSrcDetectPlugout(ArrayList<Integer> l) { calls.add("plugout " + l); }
        @Override public void onSrcDetectPlugin(ArrayList<Integer> l) { calls.add("plugin " + l); }
        @Override public void onSignalStatus(int status) { calls.add("signal " + status); }
        @Override public void onPCAutoAdjustStatus(int status) { calls.add("pc " + status); }
        @Override public void onSelectSourceComplete(int src, int window, int status) { calls.add("source " + src + "," + window + "," + status); }
        @Override public void onPlayLock(ArrayList<Integer> l) { calls.add("lock " + l); }
        @Override public void onSelectSource(int src) { calls.add("cec " + src); }
        @Override public void onScartSelectSource(int src) { calls.add("scart " + src); }
        @Override public void onReportUsbSpeed(int status) { calls.add("usb " + status); }
    }

    /** A signal status event reaches a listener registered with TvListenerManager. */
    @Test
    public void signalStatusReachesRegisteredListener() {
        // A lambda fits because OnTvEventListener is used here as a single-method interface taking
        // one int.
        OnTvEventListener listener = status -> calls.add("signal " + status);
        // The manager is a shared singleton, so the listener is removed in finally; otherwise it
        // would stay registered past this test even if an assertion failed.
        TvListenerManager manager = TvListenerManager.getInstance();
        manager.registerOnTvEventListener(listener);
        try {
            manager.notifyMessage(65538, 0, 0, ints(1));
            manager.notifyMessage(65538, 0, 0, ints(0));
        } finally {
            manager.unregisterOnTvEventListener(listener);
        }
        // Sent after unregistering; the expected list holds only two entries, so this event must
        // not reach the listener.
        manager.notifyMessage(65538, 0, 0, ints(1));
        assertEquals(List.of("signal 1", "signal 0"), calls);
    }

    /** Payloads are read in order into their callbacks; bad counts and unknown codes call nothing. */
    @Test
    public void eventsDecodeIntoCallbacks() {
        Player player = new Player();
        // Eight ints are sent, and the test expects the first two to come back through getiWidth
        // and getiHeight as 1920 and 1080.
        player.notifyMessage(65541, 0, 0, ints(1920, 1080, 60, 0, 1, 0, 2, 0));
        // The expected "source 10,0,1" shows src, window and status are taken from the first,
        // second and fourth ints.
        player.notifyMessage(65543, 0, 0, ints(10, 0, 77, 1));   // third int is unused
        // All three ints land in the onPlayLock list, in the order written.
        player.notifyMessage(65544, 0, 0, ints(1, 0, 1));
        // Here the first int is a count: 2 is followed by 5 and 6, giving "plugin [5, 6]".
        player.notifyMessage(262145, 0, 0, ints(2, 5, 6));
        // A count of 0 still calls onSrcDetectPlugout, with an empty list.
        player.notifyMessage(262146, 0, 0, ints(0));
        assertEquals(List.of("timing 1920x1080", "source 10,0,1", "lock [1, 0, 1]",
                "plugin [5, 6]", "plugout []"), calls);

        // Cleared so the next assertion sees only the events below.
        calls.clear();
        // It must call nothing at all, not even a callback with an empty list.
        player.notifyMessage(262145, 0, 0, ints(-1, 5));   // negative plug-in count
        player.notifyMessage(131073, 0, 0, null);          // an ignored class
        player.notifyMessage(0x90001, 0, 0, ints(1));      // an unknown class
        assertEquals(List.of(), calls);
        // Only ERROR items are counted: of the three events above only the unknown class may log
        // at that level, so the negative count and the null payload must not produce an ERROR.
        List<ShadowLog.LogItem> errors = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("HiMW_OnPlayerListener")) {
            if (item.type == android.util.Log.ERROR) errors.add(item);
        }
        assertEquals(1, errors.size());
        // String concatenation prints 0x90001 in decimal, so the message must read 589825.
        assertEquals("register post event callback error, what: " + 0x90001, errors.get(0).msg);

        // Only the calibration callback is overridden, so the expected list shows which of the two
        // factory events reaches it.
        OnFactoryListener factory = new OnFactoryListener() {
            @Override
            public void onAutoCalibrationAdjustStatus(int status) {
                calls.add("calibration " + status);
            }
        };
        factory.notifyMessage(196610, 0, 0, ints(3));
        factory.notifyMessage(196612, 0, 0, ints(9));
        assertEquals(List.of("calibration 3"), calls);
        // Exactly one log item of any level is expected under this tag for the two factory events.
        assertEquals(1, ShadowLog.getLogsForTag("HiMW_OnFactoryListener").size());
    }

    private static Parcel ints(int... values) {
        Parcel p = Parcel.obtain();
        for (int v : values) {
            p.writeInt(v);
        }
        // writeInt leaves the position after the last int; without the rewind the listener would
        // start reading past the data.
        p.setDataPosition(0);
        return p;
    }
}
