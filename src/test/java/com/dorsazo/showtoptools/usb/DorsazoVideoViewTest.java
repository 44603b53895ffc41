/*
 * Robolectric tests of the video view and its player factory. A shadow SurfaceView gives the view
 * a real Surface, so preparation can run under the test runner. Each test attaches a listener that
 * records "prepared" or "error" into shared lists, then drives startPlay() and idles the main
 * looper. Success is checked through those events and a "start" log line, and failure through the
 * exception's cause chain. ShowTopToolsAPP.setupApp must run before any view is built.
 */
package com.dorsazo.showtoptools.usb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import ashy.earl.player.widget.DorsazoMediaPlayer;
import ashy.earl.player.widget.MpvPlayer;

import com.dorsazo.showtoptools.ShowTopToolsAPP;
import com.dorsazo.showtoptools.TvBox;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Every SurfaceView in this class is backed by BoxSurfaceView, including the one inside the video
 * view.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DorsazoVideoViewTest.BoxSurfaceView.class)
public class DorsazoVideoViewTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Filled by the listener from listened(), in the order the player calls back; errors keeps the
     * exception for each "error" entry.
     */
    private final List<String> events = new ArrayList<>();
    private final List<Exception> errors = new ArrayList<>();

    /** The box's SurfaceView has a surface; Robolectric's holder gives none, so nothing would play. */
    @Implements(SurfaceView.class)
    public static class BoxSurfaceView extends ShadowSurfaceView {
        /**
         * Not final so a test can release it and later swap in a fresh one, which simulates a
         * surface that does not exist yet.
         */
        private Surface surface = new Surface(new SurfaceTexture(0));
        /**
         * Returns whatever surface is current at call time, so swapping the field changes what the
         * view sees without replacing the holder.
         */
        private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
            @Override
            public Surface getSurface() {
                return surface;
            }
        };

        @Implementation
        @Override
        protected SurfaceHolder getHolder() {
            return holder;
        }
    }

    @Before
    public void setUp() {
        ShowTopToolsAPP.setupApp(TvBox.context());   // as the app's activities do first
    }

    /** A readable file prepares, reaches the view's listener, and the player starts. */
    @Test
    public void readableFilePreparesAndStarts() throws Exception {
        File video = tmp.newFile("a.mp4");
        // A few header bytes so the file exists and is not empty.
        Files.write(video.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        DorsazoVideoView view = play(video.getPath());
        assertEquals(List.of("prepared"), events);
        assertTrue(startLogged());
        // A video with sound gets the audio renderer beside the video one.
        assertNotNull(ReflectionHelpers.getField(view.getPlayer(), "mAudioTrack"));
        view.stopAndRelease();
    }

    /** Started before its surface exists, the view prepares nothing until the surface is created. */
    @Test
    public void startBeforeSurfaceWaitsForIt() throws Exception {
        File video = tmp.newFile("a.mp4");
        Files.write(video.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        DorsazoVideoView view = listened(new DorsazoVideoView(TvBox.context()));
        // Shadow.extract returns the BoxSurfaceView behind this view, which gives access to its
        // surface and holder.
        BoxSurfaceView box = Shadow.extract(view);
        // With the surface released, startPlay must hold off: no event is recorded even after the
        // looper idles.
        box.surface.release();
        view.startPlay(video.getPath(), false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(), events);

        box.surface = new Surface(new SurfaceTexture(0));
        // Fires surfaceCreated on every callback the view registered on the holder, as the
        // platform would once a surface appears.
        for (SurfaceHolder.Callback callback : box.holder.getCallbacks()) {
            callback.surfaceCreated(box.holder);
        }
        // The view's posts run once it is in a window.
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(view);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("prepared"), events);
        view.stopAndRelease();
    }

    /** The optional mpv player's code is loaded only from a package signed like this app. */
    @Test
    public void mpvPlayerLoadsOnlyFromPackageSignedLikeApp() {
        PackageInfo mpv = new PackageInfo();
        mpv.packageName = "is.xyz.mpv";
        mpv.applicationInfo = new ApplicationInfo();
        mpv.applicationInfo.packageName = mpv.packageName;
        // The signature is only bytes that differ from the app's own, so the first factory call
        // must refuse the package and return null.
        mpv.signatures = new Signature[]{new Signature("0badc0de")};
        shadowOf(TvBox.context().getPackageManager()).installPackage(mpv);
        assertNull(newMpvPlayer());

        // Giving the app's own package info the same signature array makes the two match, and the
        // factory then returns an MpvPlayer.
        shadowOf(TvBox.context().getPackageManager()).getInternalMutablePackageInfo(
                TvBox.context().getPackageName()).signatures = mpv.signatures;
        assertTrue(newMpvPlayer() instanceof MpvPlayer);
    }

    private static DorsazoMediaPlayer newMpvPlayer() {
        // Calls the factory's private static method by reflection with a dummy path; only the
        // returned type matters here.
        return ReflectionHelpers.callStaticMethod(DorsazoMediaPlayer.Factory.class, "newMpvPlayer",
                ClassParameter.from(String.class, "/a.mp4"));
    }

    /** An unreadable file, a missing asset of the app and an unknown package all reach onError. */
    @Test
    public void unreadableSourcesReachOnError() {
        // A path under the temporary root that was never created.
        play(new File(tmp.getRoot(), "gone.mp4").getPath());
        play("assets://" + TvBox.context().getPackageName() + "/movies/missing.mp4");
        play("assets://no.such.package/a.mp4");
        // Each of the three plays reports exactly one error and no prepared event.
        assertEquals(List.of("error", "error", "error"), events);
        assertTrue(errors.get(0).getCause() instanceof FileNotFoundException);
        assertTrue(errors.get(1).getCause() instanceof FileNotFoundException);
        // The unknown package's failure is wrapped twice, so the NameNotFoundException sits one
        // level deeper than the FileNotFoundException of the other two.
        assertTrue(errors.get(2).getCause().getCause() instanceof PackageManager.NameNotFoundException);
        // No failed source ever reached the player's start.
        assertFalse(startLogged());
    }

    /**
     * Starts playback on a fresh, listened view and idles the looper once, so synchronous
     * callbacks are recorded before returning.
     */
    private DorsazoVideoView play(String path) {
        DorsazoVideoView view = listened(new DorsazoVideoView(TvBox.context()));
        view.startPlay(path, false);
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    private DorsazoVideoView listened(DorsazoVideoView view) {
        view.setOnPlayListener(new DorsazoMediaPlayer.SimplePlayListener() {
            @Override
            public void onPrepared(DorsazoMediaPlayer mp) {
                events.add("prepared");
            }

            @Override
            public void onError(DorsazoMediaPlayer mp, Exception e) {
                events.add("error");
                errors.add(e);
            }
        });
        return view;
    }

    /** ExoMediaPlayer.start logs "start" under "ddd". */
    private static boolean startLogged() {
        // Scans the logs captured under tag "ddd" for an exact "start" message.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ddd")) {
            if (item.msg.equals("start")) return true;
        }
        return false;
    }
}
