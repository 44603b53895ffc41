package com.dorsazo.showtoptools.usb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import ashy.earl.player.widget.DorsazoMediaPlayer;

import com.dorsazo.showtoptools.ShowTopToolsAPP;
import com.dorsazo.showtoptools.TvBox;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DorsazoVideoViewTest.BoxSurfaceView.class)
public class DorsazoVideoViewTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final List<String> events = new ArrayList<>();
    private final List<Exception> errors = new ArrayList<>();

    /** The box's SurfaceView has a surface; Robolectric's holder gives none, so nothing would play. */
    @Implements(SurfaceView.class)
    public static class BoxSurfaceView extends ShadowSurfaceView {
        private final Surface surface = new Surface(new SurfaceTexture(0));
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

    /** Job 24: a readable file prepares, reaches the view's listener, and the player starts. */
    @Test
    public void readableFilePreparesAndStarts() throws Exception {
        File video = tmp.newFile("a.mp4");
        Files.write(video.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        DorsazoVideoView view = play(video.getPath());
        assertEquals(List.of("prepared"), events);
        assertTrue(startLogged());
        view.stopAndRelease();
    }

    /** An unreadable file, a missing asset of the app and an unknown package all reach onError. */
    @Test
    public void unreadableSourcesReachOnError() {
        play(new File(tmp.getRoot(), "gone.mp4").getPath());
        play("assets://" + TvBox.context().getPackageName() + "/movies/missing.mp4");
        play("assets://no.such.package/a.mp4");
        assertEquals(List.of("error", "error", "error"), events);
        assertTrue(errors.get(0).getCause() instanceof FileNotFoundException);
        assertTrue(errors.get(1).getCause() instanceof FileNotFoundException);
        assertTrue(errors.get(2).getCause().getCause() instanceof PackageManager.NameNotFoundException);
        assertFalse(startLogged());
    }

    private DorsazoVideoView play(String path) {
        DorsazoVideoView view = new DorsazoVideoView(TvBox.context());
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
        view.startPlay(path, false);
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    /** ExoMediaPlayer.start logs "start" under "ddd". */
    private static boolean startLogged() {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ddd")) {
            if (item.msg.equals("start")) return true;
        }
        return false;
    }
}
