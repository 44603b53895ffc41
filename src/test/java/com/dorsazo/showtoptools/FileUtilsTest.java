/*
 * Exercises FileUtils on Robolectric with real files under a TemporaryFolder: suffix-based type
 * detection, recursive APK scanning, the intents that install or open files, the message dialog,
 * volume paths and names, and the two folder-listing rules. It also covers CommonUtils.getApkInfo
 * on a file that is not an APK, and ShowTopReceiver.isNetworkConnected. Volumes are registered
 * with TvBox.volumes before FileUtils is asked about them, so that call has to come first. The
 * names helper reduces each listing to a set of file names, because File listing order is
 * unspecified.
 */
package com.dorsazo.showtoptools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {
    /**
     * Gives each test a fresh root folder that is deleted afterwards, so files created by one test
     * never show up in another's listing.
     */
    @Rule
    public TemporaryFolder disk = new TemporaryFolder();

    /**
     * Initialised once per test instance; JUnit builds a new instance for every test method.
     */
    private final Context context = TvBox.context();

    /** Type by suffix, any case; an unknown suffix is -1. */
    @Test
    public void fileTypeBySuffix() {
        // Matching ignores case and any leading folders: "/u/CLIP.MP4" is still a video.
        assertEquals(FileUtils.TYPE_VIDEO, FileUtils.getFileType("/u/CLIP.MP4"));
        assertEquals(FileUtils.TYPE_PIC, FileUtils.getFileType("a.gif"));
        assertEquals(FileUtils.TYPE_MUSIC, FileUtils.getFileType("a.flac"));
        assertEquals(FileUtils.TYPE_APK, FileUtils.getFileType("a.apk"));
        // A two-part suffix such as ".tar.gz" is recognised as a zip.
        assertEquals(FileUtils.TYPE_ZIP, FileUtils.getFileType("a.tar.gz"));
        assertEquals(FileUtils.TYPE_DOC, FileUtils.getFileType("a.pptx"));
        // Only the final suffix counts: ".mp4" inside the name does not make "a.mp4.txt" a video,
        // and ".txt" matches no known type here.
        assertEquals(-1, FileUtils.getFileType("a.mp4.txt"));
    }

    /** The APK scan walks sub-folders; a missing folder adds nothing; a non-APK has no info. */
    @Test
    public void apkScanAndInfo() throws Exception {
        // b.apk sits two folders deep, in apps/old, so finding it proves the scan recurses.
        new File(disk.newFolder("apps", "old"), "b.apk").createNewFile();
        File a = disk.newFile("a.apk");
        disk.newFile("c.txt");
        // Only the APK type is requested, so c.txt is left out even though it lies in the same
        // folder.
        List<FileEntity> found = FileUtils.getAllTypeFile(disk.getRoot().getPath(),
                new ArrayList<>(), FileUtils.TYPE_APK);
        assertEquals(Set.of("a.apk", "b.apk"), names(found));
        assertEquals(FileUtils.TYPE_APK, found.get(0).getFileType());
        // Scanning a folder that doesn't exist leaves the two entries already in the passed list
        // unchanged instead of failing.
        assertEquals(2, FileUtils.getAllTypeFile(disk.getRoot() + "/missing", found, 4).size());

        // An empty file is not a readable APK, yet getApkInfo still returns an object, with all
        // three fields null, rather than null or an exception.
        assertEquals("ApkInfo{appName=null, packageName=null, version=null}",
                CommonUtils.getApkInfo(a.getPath(), context).toString());
    }

    /** Install, audio and text intents; an empty install path starts nothing. */
    @Test
    public void openIntents() {
        // A real Robolectric activity records every startActivity call in its shadow, where the
        // intents are read back.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // An empty path must not start anything, so the queue stays empty.
        FileUtils.installAPK(activity, "");
        assertNull(shadowOf(activity).getNextStartedActivity());
        FileUtils.installAPK(activity, "/u/a.apk");
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install URI is a content URI with the authority com.dorsazo.showtoptools and the
        // path appended as is. The read-grant flag is what lets the installer open that content
        // URI.
        assertEquals(Uri.parse("content://com.dorsazo.showtoptools/u/a.apk"), install.getData());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        FileUtils.audioPlay(activity, "/u/s.mp3");
        Intent audio = shadowOf(activity).getNextStartedActivity();
        // Audio and text, unlike install, use plain file URIs with fixed MIME types.
        assertEquals(Uri.parse("file:///u/s.mp3"), audio.getData());
        assertEquals("audio/mp3", audio.getType());
        FileUtils.openText(activity, "/u/t.txt");
        Intent text = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse("file:///u/t.txt"), text.getData());
        assertEquals("text/plain", text.getType());
    }

    /** The message dialog shows its texts and its button closes it. */
    @Test
    public void messageDialog() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FileUtils.showDialog(activity, "Title", "Message", "OK");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Message",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dismissal runs through the main looper, so it has to be idled before isShowing
        // reports false.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    /** Volume paths in order, names by path (unknown and null give ""); network state. */
    @Test
    public void volumesAndNetwork() {
        File usb = disk.getRoot();
        // Registers the temporary root as the single volume, under the label that getExternalName
        // must return for it.
        TvBox.volumes(new File[]{usb}, new String[]{"SANDISK"});
        // The registered volume's path comes first, followed by TvBox.INTERNAL, in that order.
        assertEquals(Arrays.asList(usb.getPath(), TvBox.INTERNAL), FileUtils.getExternalPath(context, "USB"));
        assertEquals("SANDISK", FileUtils.getExternalName(context, usb.getPath()));
        // A path that matches no volume and a null path both give an empty string, not null.
        assertEquals("", FileUtils.getExternalName(context, "/mnt/none"));
        assertEquals("", FileUtils.getExternalName(context, null));

        ShowTopReceiver receiver = new ShowTopReceiver();
        // A null context gives false without throwing.
        assertFalse(receiver.isNetworkConnected(null));
        assertTrue(receiver.isNetworkConnected(context));
        // With no active network the result turns false, so the check is based on the active
        // network info.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        assertFalse(receiver.isNetworkConnected(context));
    }

    /**
     * Rule: the browser lists folders, videos and pictures without hidden names, a back entry
     * first off the root; the player list keeps only media (hidden too); a missing folder is null.
     */
    @Test
    public void listingRules() throws Exception {
        String root = disk.getRoot().getPath();
        File sub = disk.newFolder("Movies");
        // ".Trash" and ".c.mkv" are hidden names, and d.txt is neither a folder nor media;
        // together they test every exclusion rule.
        disk.newFolder(".Trash");
        for (String name : new String[]{"a.mp4", "b.png", ".c.mkv", "d.txt", "Movies/e.avi"}) {
            disk.newFile(name);
        }
        // At the root there is no back entry, and hidden names and d.txt are dropped, leaving
        // exactly the folder, the video and the picture.
        assertEquals(Set.of("Movies", "a.mp4", "b.png"), names(FileUtils.initFileList(context, root, root)));
        // The root named by an equal but separate string is still the root.
        assertEquals(Set.of("Movies", "a.mp4", "b.png"), names(FileUtils.initFileList(context, sub.getParent(), root)));
        // In a subfolder the first entry is "Back", typed TYPE_ROOT and carrying the subfolder's
        // own path rather than its parent's, followed by e.avi, which makes 2 entries.
        List<FileEntity> inSub = FileUtils.initFileList(context, sub.getPath(), root);
        assertEquals("Back", inSub.get(0).getFileName());
        assertEquals(FileUtils.TYPE_ROOT, inSub.get(0).getFileType());
        assertEquals(sub.getPath(), inSub.get(0).getFilePath());
        assertEquals(2, inSub.size());
        // A folder that doesn't exist yields null, not an empty list, so callers must check for
        // null.
        assertNull(FileUtils.initFileList(context, root + "/missing", root));

        // The player list keeps hidden media (.c.mkv) but drops folders, d.txt and the back entry,
        // and e.avi inside Movies is absent, so it does not recurse.
        assertEquals(Set.of("a.mp4", "b.png", ".c.mkv"), names(FileUtils.initPlayerList(context, sub.getParent(), root)));
        assertNull(FileUtils.initPlayerList(context, root + "/missing", root));
    }

    private static Set<String> names(List<FileEntity> list) {
        Set<String> names = new HashSet<>();
        for (FileEntity f : list) {
            names.add(f.getFileName());
        }
        return names;
    }
}
