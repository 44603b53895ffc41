/*
 * Robolectric tests of UsbAcivity, a file browser for the USB disk. Each test gets a fresh
 * temporary folder, registered as the only USB volume "SANDISK", and an empty HDMI input list.
 * start builds the activity and waits for its grid adapter to appear. The tests then drive the
 * grid through clickAt, which selects and then clicks as the remote does, and through key events
 * and dialog buttons. They check the grid's file names, the activities started, the dialogs and
 * the broadcasts sent.
 */
package com.dorsazo.showtoptools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.TextView;

import com.dorsazo.showtoptools.usb.HintDialog;
import com.dorsazo.showtoptools.usb.PictureActivity;
import com.dorsazo.showtoptools.usb.SurfaceActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class UsbAcivityTest {
    /**
     * A new folder for every test, deleted afterwards, so files from one test never show in
     * another.
     */
    @Rule
    public TemporaryFolder disk = new TemporaryFolder();

    private File root;

    @Before
    public void setUp() throws Exception {
        root = disk.getRoot();
        // Registered before any activity starts, so an activity given no PATH extra finds this
        // disk among the volumes.
        TvBox.volumes(new File[]{root}, new String[]{"SANDISK"});
        // Installs a TV input service with no inputs, so the app's lookups get an empty list.
        TvBox.hdmiInputs();
    }

    /** The disk found among the volumes, its grid, and what a click opens. */
    @Test
    public void browsesTheUsbDisk() throws Exception {
        // Set before start so the activity sees it while being created; the test then expects a
        // four-column grid.
        TvBox.prop("persist.sys.screenorientation", "portrait");
        new File(root, "Movies").mkdir();
        new File(root, "Movies/c.mkv").createNewFile();
        // .Trash, .hidden.mp4 and notes.txt are created so that the expected set, which holds only
        // Movies, a.mp4 and b.JPG, proves that hidden and non-media entries are left out.
        new File(root, ".Trash").mkdir();
        for (String name : new String[]{"a.mp4", "b.JPG", ".hidden.mp4", "notes.txt"}) {
            new File(root, name).createNewFile();
        }
        // An empty intent carries no PATH, so the activity takes the disk from the volumes; the
        // title then shows "U disk:" plus the folder's path.
        UsbAcivity activity = start(new Intent());
        GridView grid = activity.findViewById(R.id.gridview);

        assertEquals("U disk:" + root.getPath(),
                ((TextView) activity.findViewById(R.id.title)).getText().toString());
        assertEquals(4, grid.getNumColumns());
        // Compared as sets, so the grid's order does not matter here.
        assertEquals(Set.of("Movies", "a.mp4", "b.JPG"), names(grid));

        click(grid, "a.mp4");
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(SurfaceActivity.class.getName(), video.getComponent().getClassName());
        assertEquals(new File(root, "a.mp4").getPath(), video.getStringExtra("PATH"));
        // The uppercase extension still opens the picture viewer.
        click(grid, "b.JPG");
        Intent picture = shadowOf(activity).getNextStartedActivity();
        assertEquals(PictureActivity.class.getName(), picture.getComponent().getClassName());
        assertEquals(new File(root, "b.JPG").getPath(), picture.getStringExtra("PATH"));

        // Entering a folder puts a Back entry at position 0, ahead of the folder's files.
        click(grid, "Movies");
        assertEquals("Back", ((FileEntity) grid.getItemAtPosition(0)).getFileName());
        assertEquals(Set.of("Back", "c.mkv"), names(grid));
    }

    /** Rule: the back entry and Back pop one level each, restore the selection, close at the root. */
    @Test
    public void backWalksTheStack() throws Exception {
        // Makes the folders a, b and c, each holding the empty folders d and e.
        for (String name : new String[]{"a/d", "a/e", "b/d", "b/e", "c/d", "c/e"}) {
            new File(root, name).mkdirs();
        }
        UsbAcivity activity = start(new Intent().putExtra("PATH", root.getPath()));
        GridView grid = activity.findViewById(R.id.gridview);
        // The root lists a, b and c, so position 2 enters c; in c the entries are Back, d and e,
        // so the second click enters the empty e, which leaves only Back.
        clickAt(grid, 2);
        clickAt(grid, 2);
        assertEquals(Set.of("Back"), names(grid));

        // Leaving e returns to c with the selection back at 2, which is e.
        click(grid, "Back");
        assertEquals(Set.of("Back", "d", "e"), names(grid));
        assertEquals(2, grid.getSelectedItemPosition());
        // The key goes up from c to the root and restores position 2, which is c; the activity
        // stays open.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(Set.of("a", "b", "c"), names(grid));
        assertEquals(2, grid.getSelectedItemPosition());
        assertFalse(activity.isFinishing());
        // At the root there is no level left to pop, so Back finishes the activity.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    /** TV_INPUT gives the HDMI switch hint only with hdmi_control outside factory mode. */
    @Test
    public void tvInputKeyOffersHdmi() throws Exception {
        // Without hdmi_control the key is still consumed, and the check at the end of this block
        // confirms that no dialog appeared.
        UsbAcivity activity = start(new Intent().putExtra("PATH", root.getPath()));
        KeyEvent key = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_TV_INPUT);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_TV_INPUT, key));
        TvBox.prop("persist.sys.hdmi_control", "true");
        // With factory mode on, hdmi_control alone still shows no dialog.
        TvBox.prop("persist.sys.factorymode", "true");
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_TV_INPUT, key));
        assertEquals(0, ShadowDialog.getShownDialogs().size());

        TvBox.prop("persist.sys.factorymode", "false");
        activity.onKeyDown(KeyEvent.KEYCODE_TV_INPUT, key);
        Dialog hint = ShadowDialog.getLatestDialog();
        assertTrue(hint instanceof HintDialog && hint.isShowing());
        assertEquals("Switch to the HDMI input?",
                ((TextView) hint.findViewById(R.id.hint)).getText().toString());
        hint.findViewById(R.id.ok).performClick();
        // Runs the work posted by the OK click before the broadcast list is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The first broadcast recorded after the click must be the explicit HDMI_IN sent to
        // ShowTopReceiver.
        Intent sent = shadowOf(TvBox.context()).getBroadcastIntents().get(0);
        assertEquals("com.dorsazo.showtoptools.HDMI_IN", sent.getAction());
        assertEquals(ShowTopReceiver.class.getName(), sent.getComponent().getClassName());
        assertFalse(hint.isShowing());
        assertTrue(activity.isFinishing());
    }

    /** An unmount of the shown disk closes the browser; the back image hints and closes. */
    @Test
    public void closesOnUnmountAndBackImage() throws Exception {
        UsbAcivity activity = start(new Intent().putExtra("PATH", root.getPath()));
        // A path under the disk but not the disk itself leaves the browser open; only an unmount
        // of the disk being shown closes it.
        unmount(new File(root, "elsewhere"));
        assertFalse(activity.isFinishing());
        unmount(root);
        assertTrue(activity.isFinishing());

        // A new activity is needed because the previous one is already finishing.
        activity = start(new Intent().putExtra("PATH", root.getPath()));
        activity.findViewById(R.id.back_image).performClick();
        Dialog hint = ShadowDialog.getLatestDialog();
        assertTrue(hint.isShowing());
        // The text uses the volume description given in setUp, followed by two spaces.
        assertEquals("SANDISK  disconnected",
                ((TextView) hint.findViewById(R.id.test_scan_hint)).getText().toString());
        assertTrue(activity.isFinishing());
    }

    /**
     * Sends the unmount broadcast with a file URI and idles the main looper so that registered
     * receivers run before the caller checks the result.
     */
    private static void unmount(File path) {
        TvBox.context().sendBroadcast(new Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.fromFile(path)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * setup() runs create, start and resume, but the adapter arrives later. The loop sleeps 10 ms
     * and drains the main looper up to 500 times, about five seconds, and fails the test if no
     * adapter has appeared by then.
     */
    private static UsbAcivity start(Intent intent) throws InterruptedException {
        UsbAcivity activity = Robolectric.buildActivity(UsbAcivity.class, intent).setup().get();
        GridView grid = activity.findViewById(R.id.gridview);
        for (int i = 0; i < 500 && grid.getAdapter() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(grid.getAdapter());
        return activity;
    }

    /**
     * Collects the file name of every grid item; duplicate names collapse into one.
     */
    private static Set<String> names(GridView grid) {
        Set<String> names = new HashSet<>();
        for (int i = 0; i < grid.getCount(); i++) {
            names.add(((FileEntity) grid.getItemAtPosition(i)).getFileName());
        }
        return names;
    }

    /**
     * Clicks the first item with that name; when there is none it fails with the names that are
     * present.
     */
    private static void click(GridView grid, String name) {
        for (int i = 0; i < grid.getCount(); i++) {
            if (((FileEntity) grid.getItemAtPosition(i)).getFileName().equals(name)) {
                clickAt(grid, i);
                return;
            }
        }
        throw new AssertionError("no " + name + " in " + names(grid));
    }

    /** Selects the entry at position, as the remote's arrows do, and clicks it. */
    private static void clickAt(GridView grid, int position) {
        // Idling after setSelection makes the selection take effect before the click, so the later
        // checks on the restored selection have something to compare.
        grid.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
        // No item view is passed, and the id given is the position itself.
        grid.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
