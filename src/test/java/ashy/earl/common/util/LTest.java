/*
 * Exercises the L logger through Robolectric. It covers fan-out to several sinks with format
 * handling, tag disabling, FileLog's fixed-size ring file, and UiLog's trimmed per-tag list
 * delivered on the main thread. L keeps its logger and disabled tags in static state, which
 * tearDown clears after each test. FileLog's writes are awaited through App's file loop before the
 * file is read back.
 */
package ashy.earl.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Log;

import ashy.earl.common.app.App;
import ashy.earl.common.task.Task;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void tearDown() {
        L.setupLogger(null);
        L.disableTags();
    }

    /** L formats and fans out to every sink; loggable follows the logger and disabled tags. */
    @Test
    public void fansOutToSinksAndFiltersTags() {
        List<String> seen = new ArrayList<>();
        // AndroidLog reaches ShadowLog, while the anonymous sink records each call as text, so
        // both paths can be checked.
        L.setupLogger(new L.AndLog(new L.AndroidLog(), new L.Loggable() {
            public void d(String tag, Throwable e, String msg) { seen.add("D " + tag + " " + msg); }
            public void i(String tag, Throwable e, String msg) { seen.add("I " + tag + " " + msg); }
            public void e(String tag, Throwable e, String msg) { seen.add("E " + tag + " " + msg + " " + e); }
            public void w(String tag, Throwable e, String msg) { seen.add("W " + tag + " " + msg); }
            public void v(String tag, Throwable e, String msg) { seen.add("V " + tag + " " + msg); }
        }));
        RuntimeException boom = new RuntimeException("boom");
        L.i("T", "n=%d", 5);
        L.e("T", boom, "50% done");   // a plain message is not formatted
        assertEquals(List.of("I T n=5", "E T 50% done " + boom), seen);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("T");
        assertEquals(Log.INFO, logs.get(0).type);
        assertEquals("n=5", logs.get(0).msg);
        assertEquals("50% done", logs.get(1).msg);
        assertSame(boom, logs.get(1).throwable);

        assertTrue(L.loggable("T", L.INFO));
        L.disableTags("T");
        assertFalse(L.loggable("T", L.INFO));
        assertTrue(L.loggable("U", L.INFO));
        L.disableTags();
        assertTrue(L.loggable("T", L.INFO));
        L.setupLogger(null);
        // With no logger nothing is loggable, so the warning below never reaches ShadowLog and the
        // count stays at 2.
        assertFalse(L.loggable("T", L.INFO));
        L.w("T", "dropped");
        assertEquals(2, ShadowLog.getLogsForTag("T").size());
    }

    /** FileLog: a bad header restarts after it; entries wrap at the max size back to offset 7. */
    @Test
    public void fileLogIsARingAfterItsHeader() throws Exception {
        File file = tmp.newFile("log.txt");
        // These seven leading bytes do not parse as a header, so FileLog starts afresh at offset
        // 7.
        Files.write(file.toPath(), "garbage\nold text".getBytes(StandardCharsets.US_ASCII));
        L.FileLog log = new L.FileLog(200, file);
        String pad = "-abcdefghijklmnopqrstuvwxyz0123456789";

        log.i("T", null, "1" + pad);
        String text = flushAndRead(file);
        int len = text.indexOf('\n', 7) + 1 - 7;   // one entry, with its newline
        // The header is a six-digit write offset plus a newline, 7 bytes in all; after one entry
        // of len bytes it reads 7+len, for example 000077 when len is 70.
        assertEquals(String.format("%06d\n", 7 + len), text.substring(0, 7));
        assertTrue(text.substring(7, 7 + len).endsWith(" T: 1" + pad + "\n"));
        // An End of log marker follows the last entry and shows where the ring currently stops.
        assertTrue(text.startsWith("End of log", 7 + len));

        log.w("T", null, "2" + pad);
        assertEquals(String.format("%06d\n", 7 + 2 * len), flushAndRead(file).substring(0, 7));

        // The third entry does not fit: its head fills the file up to 200, its tail goes to 7.
        log.e("T", null, "3" + pad);
        text = flushAndRead(file);
        // The arithmetic holds only when one entry is 65 to 96 bytes, so that two fit below 200
        // and three do not. With len 70 the head is 53 bytes, the other 17 wrap to offset 7, and
        // the header reads 000024.
        int head = 200 - (7 + 2 * len);
        assertEquals(String.format("%06d\n", 7 + len - head), text.substring(0, 7));
        // Joining the bytes at the end of the file with the wrapped bytes at offset 7 rebuilds the
        // third entry in order.
        String third = text.substring(7 + 2 * len, 200) + text.substring(7, 7 + len - head);
        assertTrue(third, third.startsWith("- ") && third.endsWith(" T: 3" + pad + "\n"));
        assertTrue(third.contains(" E "));
        assertTrue(text.startsWith("End of log", 7 + len - head));
    }

    /** UiLog: the main thread's list of the last entries of its tag, trimmed by 5 on reaching 20. */
    @Test
    public void uiLogKeepsTheLastEntries() throws Exception {
        L.UiLog ui = L.UiLog.getInstance("UI");
        // The test relies on setLogs handing over the live list, which the later asserts read as
        // it changes.
        List<List<L.UiLog.Log>> list = new ArrayList<>();
        int[] removed = {0};
        ui.setLogUi(new L.UiLog.LogUi() {
            public void setLogs(List<L.UiLog.Log> logs) { list.add(logs); }
            public void headerLogsRemoved(int count) { removed[0] += count; }
            public void appendLog(L.UiLog.Log log) { }
        });
        List<L.UiLog.Log> logs = list.get(0);
        // Logs until the first trim: the 20th entry drops the oldest 5, leaving 15.
        for (int i = 0; removed[0] == 0; i++) {
            ui.i("UI", null, "old" + i);
        }
        assertEquals(15, logs.size());
        for (int i = 0; i < 4; i++) {
            ui.d("UI", null, "m" + i);
        }
        ui.i("other", null, "not this tag");
        assertEquals(19, logs.size());
        // After the next trim removes five more entries, this one moves to index 0.
        String sixth = logs.get(5).msg;

        Thread worker = new Thread(() -> ui.e("UI", null, "from worker"));
        worker.start();
        worker.join();
        assertEquals(19, logs.size());   // posted to the main thread
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(15, logs.size());
        // The worker's entry made 20 and triggered the second trim, so 5 + 5 entries have now been
        // removed.
        assertEquals(10, removed[0]);
        assertEquals(sixth, logs.get(0).msg);
        assertEquals("from worker", logs.get(14).msg);
        assertEquals(L.ERROR, logs.get(14).level);
    }

    private static String flushAndRead(File file) throws Exception {
        // A no-op task is queued on the file loop. Because the loop runs tasks in order, any
        // FileLog writes queued before it have finished when it runs.
        CountDownLatch done = new CountDownLatch(1);
        App.getFileLoop().postTask(new Task() {
            @Override
            protected void onRun() {
                done.countDown();
            }
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // ISO-8859-1 maps each byte to one char, so string offsets equal file offsets.
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
    }
}
