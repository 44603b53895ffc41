/*
 * Robolectric tests of the four USB players: SurfaceActivity, PictureActivity, PlayAcivity and
 * PlayerAcivity. Each test starts an activity with PATH through controller(), then drives the
 * shadow MediaPlayer or VideoView callbacks by hand. Work that runs off the main thread, such as
 * Glide decoding and list building, is awaited with waitFor. PlayAcivity keeps its position in the
 * static mPlayerIndex across activity instances, so setUp resets it and some tests set it to
 * choose where playback begins.
 */
package com.dorsazo.showtoptools.usb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.TransitionDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.dorsazo.showtoptools.FileEntity;
import com.dorsazo.showtoptools.FileUtils;
import com.dorsazo.showtoptools.R;
import com.dorsazo.showtoptools.TvBox;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class PlayersTest {
    @Rule
    public TemporaryFolder disk = new TemporaryFolder();

    @Before
    public void setUp() {
        // The index is static and outlives the activity, so a value left by an earlier test would
        // change which file plays first.
        ReflectionHelpers.setStaticField(PlayAcivity.class, "mPlayerIndex", 0);
        TvBox.hdmiInputs();
    }

    /** PATH plays on a looping MediaPlayer until the activity is closed; a file the engine cannot open releases it. */
    @Test
    public void surfaceActivityPlaysPathLooping() throws Exception {
        String path = disk.newFile("a.mp4").getPath();
        // Registers a 1000 ms media entry for the path; without it the shadow engine cannot
        // prepare the file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1000, 0));
        List<MediaPlayer> players = new ArrayList<>();
        // Collects every MediaPlayer as it is created, so players.get(0) and players.get(1) belong
        // to the first and second activity.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));

        ActivityController<SurfaceActivity> surface = controller(SurfaceActivity.class, path);
        // Gives the activity 300 ms of main-looper time, enough for its delayed start to reach
        // STARTED.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        ShadowMediaPlayer engine = shadowOf(players.get(0));
        assertEquals(DataSource.toDataSource(path), engine.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, engine.getState());
        assertTrue(players.get(0).isLooping());
        // Destroying the activity releases its player, which moves the shadow engine to END.
        surface.destroy();
        assertEquals(ShadowMediaPlayer.State.END, engine.getState());

        // This path is never registered, so the second player cannot open it and is released,
        // ending in END as well.
        start(SurfaceActivity.class, disk.getRoot() + "/missing.mp4");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(1)).getState());
    }

    /** Glide shows the picture, or the error image for a missing file; 178 hints only with hdmi_control; 186 swallowed. */
    @Test
    public void pictureActivityShowsPathAndKeys() throws Exception {
        File png = disk.newFile("b.png");
        // A 37 by 23 picture, so its aspect ratio can be told apart from a square or a rotated
        // one.
        ImageIO.write(new BufferedImage(37, 23, BufferedImage.TYPE_INT_RGB), "png", png);
        ImageView shown = start(PictureActivity.class, png.getPath()).findViewById(R.id.image);
        waitFor(() -> shown.getDrawable() instanceof TransitionDrawable);
        // Glide wraps the result in a cross-fade, with the loaded picture as the second layer.
        Bitmap picture = ((GlideBitmapDrawable) ((TransitionDrawable) shown.getDrawable()).getDrawable(1)).getBitmap();
        // Only the ratio is compared, about 1.609 with a tolerance of 0.02, because Glide may
        // scale the bitmap to fit the view.
        assertEquals(37.0 / 23, (double) picture.getWidth() / picture.getHeight(), 0.02);

        PictureActivity activity = start(PictureActivity.class, disk.getRoot() + "/missing.jpg");
        ImageView image = activity.findViewById(R.id.image);
        // A missing file ends on the error image, R.mipmap.image.
        waitFor(() -> image.getDrawable() != null
                && shadowOf(image.getDrawable()).getCreatedFromResId() == R.mipmap.image);

        KeyEvent key = new KeyEvent(KeyEvent.ACTION_DOWN, 178);
        // Key 178 is consumed even while the hdmi_control property is unset.
        assertTrue(activity.onKeyDown(178, key));
        TvBox.prop("persist.sys.hdmi_control", "true");
        TvBox.prop("persist.sys.factorymode", "true");
        assertTrue(activity.onKeyDown(178, key));
        assertTrue(activity.onKeyDown(186, new KeyEvent(KeyEvent.ACTION_DOWN, 186)));
        // With hdmi_control and factorymode both true, neither key opens a dialog.
        assertEquals(0, ShadowDialog.getShownDialogs().size());
        TvBox.prop("persist.sys.factorymode", "false");
        assertTrue(activity.onKeyDown(178, key));
        // Once factorymode is false, key 178 opens the HintDialog. Pressing its OK button and
        // idling finishes the picture activity.
        Dialog hint = ShadowDialog.getLatestDialog();
        assertTrue(hint instanceof HintDialog && hint.isShowing());
        hint.findViewById(R.id.ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    /**
     * The video plays to its end (backlight 100 when ready), the picture for 10 s, then
     * round again; a video error skips to the next file; other files are not played.
     */
    @Test
    public void playAcivityPlaysInTurn() throws Exception {
        String dir = disk.getRoot().getPath();
        String video = disk.newFile("a.mp4").getPath();
        disk.newFile("b.jpg");
        disk.newFile("c.txt");
        // Builds the same play list the activity will use: c.txt is left out, so only the video
        // and the picture remain, in an order the test does not assume.
        List<FileEntity> order = FileUtils.initPlayerList(TvBox.context(), dir, dir);
        assertEquals(2, order.size());
        // Points mPlayerIndex at whichever entry is the video, so playback begins with it.
        int first = order.get(0).getFileType() == FileUtils.TYPE_VIDEO ? 0 : 1;
        ReflectionHelpers.setStaticField(PlayAcivity.class, "mPlayerIndex", first);

        PlayAcivity activity = start(PlayAcivity.class, dir);
        VideoView videoView = activity.findViewById(R.id.video);
        ImageView image = activity.findViewById(R.id.image);
        ShadowVideoView shadow = shadowOf(videoView);
        waitFor(() -> shadow.getCurrentVideoState() == ShadowVideoView.START);
        assertEquals(video, shadow.getVideoPath());
        assertEquals(View.GONE, image.getVisibility());
        shadow.getOnPreparedListener().onPrepared(new MediaPlayer());
        // Preparing the video sets the stub backlight property to "100".
        assertEquals("100", android.os.SystemProperties.get("stub.scm.backlight"));

        // Completing the video switches to the picture: the image is shown and the video view is
        // hidden.
        shadow.getOnCompletionListener().onCompletion(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, image.getVisibility());
        assertEquals(View.GONE, videoView.getVisibility());
        // The picture stays for 10 s: at 9900 ms the video is still hidden, and the last 100 ms
        // bring it back and start it again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(9900));
        assertEquals(View.GONE, videoView.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(View.VISIBLE, videoView.getVisibility());
        assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());

        // The error listener reports the error as handled and moves on, so the picture is shown
        // next.
        assertTrue(shadow.getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, image.getVisibility());
    }

    /** The index left by a longer folder's playback wraps to the start of a shorter one. */
    @Test
    public void playAcivityWrapsIndexLeftByLongerFolder() throws Exception {
        disk.newFile("b.jpg");
        // Index 2 is past the end of the one-entry list, so the activity must wrap to entry 0 and
        // show the picture.
        ReflectionHelpers.setStaticField(PlayAcivity.class, "mPlayerIndex", 2);
        ImageView image = start(PlayAcivity.class, disk.getRoot().getPath()).findViewById(R.id.image);
        waitFor(() -> image.getVisibility() == View.VISIBLE);
    }

    /** Closing the slideshow on a picture drops its queued next entry. */
    @Test
    public void playAcivityClosedOnPictureStopsSlideshow() throws Exception {
        disk.newFile("b.jpg");
        ActivityController<PlayAcivity> play = controller(PlayAcivity.class, disk.getRoot().getPath());
        ImageView image = play.get().findViewById(R.id.image);
        waitFor(() -> image.getVisibility() == View.VISIBLE);
        // Destroyed while showing the picture, the activity must drop its queued next entry.
        // Idling 10 s afterwards lets any such entry run; the test then passes only if nothing
        // throws.
        play.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
    }

    /** PATH plays and loops once ready; a playback error shows no_support_dialog. */
    @Test
    public void playerAcivityLoopsAndReportsErrors() throws Exception {
        String path = disk.newFile("a.mkv").getPath();
        PlayerAcivity activity = start(PlayerAcivity.class, path);
        ShadowVideoView shadow = shadowOf((VideoView) activity.findViewById(R.id.video));
        assertEquals(path, shadow.getVideoPath());
        assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());

        // The player is built by the test, after the activity has started, and passed straight to
        // the prepared listener. The activity is expected to start it looping.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1000, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(path);
        player.prepare();
        shadow.getOnPreparedListener().onPrepared(player);
        assertTrue(player.isPlaying());
        assertTrue(player.isLooping());

        assertEquals(0, ShadowDialog.getShownDialogs().size());
        // On error the listener returns true, shows the "This file is not supported" dialog and
        // stops the video, but leaves the activity open.
        assertTrue(shadow.getOnErrorListener().onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ArrayList<View> found = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(found,
                "This file is not supported", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
        assertEquals(ShadowVideoView.STOP, shadow.getCurrentVideoState());
        assertFalse(activity.isFinishing());
    }

    private static <T extends Activity> T start(Class<T> cls, String path) {
        return controller(cls, path).get();
    }

    private static <T extends Activity> ActivityController<T> controller(Class<T> cls, String path) {
        Intent intent = new Intent(TvBox.context(), cls).putExtra("PATH", path);
        // setup() takes the activity through create, start and resume with PATH already in its
        // intent.
        return Robolectric.buildActivity(cls, intent).setup();
    }

    /** Runs the main looper until the condition holds, for at most 5 s (work done off-thread). */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of 10 ms sleep plus a looper idle, about 5 s in all. Sleeping gives
        // background threads time to post their results before the looper runs them.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
