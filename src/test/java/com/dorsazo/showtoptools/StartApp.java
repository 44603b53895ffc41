/*
 * Reads the system properties props, usb, hdmi, broadcast, activity and seconds, builds the
 * described device state through TvBox, fires one broadcast or launches one activity, runs the
 * main looper for the given time, then prints what is on screen. Properties, volumes and media
 * info are all set up before anything can react to them. The dump walks the visible views of the
 * activity and of every showing dialog, then lists all activities started through the app context.
 * When broadcast is set, activity is ignored.
 */
package com.dorsazo.showtoptools;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;

/**
 * Starts the app on its host, Robolectric, with the input given on the command line (README,
 * "Start"), and prints what the screen shows: texts, and each picture's drawable with its size.
 * Run only when named: mvn test -Dtest=StartApp ...
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        for (String kv : list("props")) {
            // Each entry is split at its first '=', so a value may itself contain '='; an entry
            // with no '=' makes substring throw.
            TvBox.prop(kv.substring(0, kv.indexOf('=')), kv.substring(kv.indexOf('=') + 1));
        }
        String[] usb = list("usb");
        File[] disks = new File[usb.length];
        String[] names = new String[usb.length];
        for (int i = 0; i < usb.length; i++) {
            // A usb entry is a path with an optional label, e.g. "/tmp/u=MYDISK"; without a label
            // the folder name is used.
            disks[i] = new File(usb[i].split("=")[0]);
            names[i] = usb[i].contains("=") ? usb[i].split("=")[1] : disks[i].getName();
        }
        TvBox.volumes(disks, names);
        // Every file under each disk becomes playable media before any broadcast arrives.
        for (File disk : disks) media(disk);
        TvBox.hdmiInputs(list("hdmi"));

        Activity activity = null;
        String broadcast = System.getProperty("broadcast", "");
        String start = System.getProperty("activity", "");
        if (!broadcast.isEmpty()) {
            String[] parts = broadcast.split(" ");
            Intent intent = new Intent(parts[0]);
            if (parts.length > 1) intent.setData(Uri.parse(parts[1]));
            TvBox.broadcast(intent);
        } else if (!start.isEmpty()) {
            String[] parts = start.split(" ");
            // The class name is relative to the app package, e.g. "UsbAcivity"; the remaining
            // space-separated words are key=value extras.
            Intent intent = new Intent().setClassName(TvBox.context(), "com.dorsazo.showtoptools." + parts[0]);
            for (int i = 1; i < parts.length; i++) {
                String key = parts[i].substring(0, parts[i].indexOf('='));
                String value = parts[i].substring(parts[i].indexOf('=') + 1);
                // Values made only of digits become int extras and anything else a String: "-3" is
                // an int, "3.5" a String. A digit string outside the int range matches the pattern
                // but makes parseInt throw.
                if (value.matches("-?\\d+")) intent.putExtra(key, Integer.parseInt(value));
                else intent.putExtra(key, value);
            }
            // asSubclass throws if the named class is not an Activity.
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(cls, intent).setup().get();
        }

        // Each step sleeps 25 ms of real time and advances the looper clock by 100 ms: seconds=3
        // gives 30 steps, 3 s of looper time in about 0.75 s real. The sleeps give background
        // threads time to post their results.
        long steps = Long.parseLong(System.getProperty("seconds", "1")) * 10;
        for (long i = 0; i < steps; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }

        StringBuilder out = new StringBuilder();
        if (activity != null) {
            out.append("activity: ").append(activity.getClass().getName())
                    .append(activity.isFinishing() ? " (finished)" : "").append('\n');
            texts(activity.getWindow().getDecorView(), out);
        }
        // getShownDialogs also contains dismissed dialogs, so only those still showing are
        // printed.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                out.append("dialog: ").append(dialog.getClass().getSimpleName()).append('\n');
                texts(dialog.getWindow().getDecorView(), out);
            }
        }
        Intent started;
        // Each call removes the intent it returns, so the loop drains every started activity once.
        while ((started = shadowOf(TvBox.context()).getNextStartedActivity()) != null) {
            out.append("started: ").append(started.toUri(0)).append('\n');
        }
        System.out.println("==== screen ====\n" + out + "================");
    }

    private static void texts(View view, StringBuilder out) {
        // A view that is not VISIBLE is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  ").append(((TextView) view).getText()).append('\n');
        }
        // An intrinsic size of -1 means the drawable has no intrinsic size.
        Drawable image = view instanceof ImageView ? ((ImageView) view).getDrawable() : null;
        if (image != null) {
            out.append("  image: ").append(image.getClass().getSimpleName()).append(' ')
                    .append(image.getIntrinsicWidth()).append('x').append(image.getIntrinsicHeight()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Each regular file under the folder becomes media that the host's player opens, 10 s long. */
    private static void media(File file) {
        // listFiles returns null for anything that is not a readable folder, which ends the
        // recursion at plain files.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) media(child);
        } else if (file.isFile()) {
            // Registers a duration of 10000 ms with no preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()),
                    new ShadowMediaPlayer.MediaInfo(10000, 0));
        }
    }

    private static String[] list(String name) {
        String value = System.getProperty(name, "");
        // An empty property yields an empty array; splitting "" would instead give one empty
        // entry.
        return value.isEmpty() ? new String[0] : value.split(",");
    }
}
