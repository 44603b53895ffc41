/*
 * Checks DefaultRetryPolicy's timing on Robolectric's paused main looper, where time advances only
 * through idle. A Call stub counts reruns and ends each one at once. failThenRetryAfter reports a
 * failure and proves the rerun fires exactly at the expected delay, not a millisecond sooner. The
 * tests cover the staged schedule, cancel with and without reset, and a call found still retrying.
 */
package ashy.earl.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DefaultRetryPolicyTest {
    private final DefaultRetryPolicy<String> policy = new DefaultRetryPolicy<>();
    private final Call call = new Call();

    /** A retried call: each retry counts and ends at once. */
    private static class Call implements Retryable<String> {
        RetryContext context;
        boolean retrying;
        int runs;

        @Override public RetryContext getRetryContext() { return context; }
        @Override public void setRetryContext(RetryContext c) { context = c; }
        @Override public boolean getRetrying() { return retrying; }
        @Override public void setRetrying(boolean r) { retrying = r; }
        @Override public String getTag() { return "RetryTest"; }
        @Override public String getPrefix() { return "test"; }
        @Override public String getName() { return "call"; }
        /**
         * Clearing retrying here mimics a call that finishes at once, so the next failure is not
         * treated as one still running.
         */
        @Override public void retryImpl() { runs++; retrying = false; }
    }

    /** 10 retries after 5 s, 20 after 1 min, 30 after 5 min, then every 30 min. */
    @Test
    public void retriesFollowTheSchedule() {
        for (int i = 0; i < 10; i++) failThenRetryAfter(5_000);
        for (int i = 0; i < 20; i++) failThenRetryAfter(60_000);
        for (int i = 0; i < 30; i++) failThenRetryAfter(300_000);
        // Three 30-minute retries show that the last stage repeats instead of ending.
        for (int i = 0; i < 3; i++) failThenRetryAfter(1_800_000);
    }

    /** cancel drops the pending retry but keeps the stage; reset starts again at 5 s. */
    @Test
    public void cancelKeepsStageAndResetDropsIt() {
        policy.cancel(call, true);   // never failed: nothing to cancel
        assertNull(call.context);
        for (int i = 0; i < 10; i++) {
            policy.retry(call, "e");   // each failure replaces the pending retry
        }
        failThenRetryAfter(60_000);   // the 11th failure: 1-minute stage
        // The ten earlier retries were each replaced before they fired, so only the 11th ran.
        assertEquals(1, call.runs);

        policy.retry(call, "e");
        policy.cancel(call, false);
        idle(3_600_000);
        assertEquals(1, call.runs);
        // A cancel without reset leaves the context, so the stage count survives and the next
        // failure still waits one minute.
        assertNotNull(call.context);
        failThenRetryAfter(60_000);

        policy.retry(call, "e");
        policy.cancel(call, true);
        assertNull(call.context);
        idle(3_600_000);
        assertEquals(2, call.runs);
        failThenRetryAfter(5_000);

        // A call still retrying is not started again.
        policy.retry(call, "e");
        // Set after scheduling, so the check happens when the retry fires, not when it is
        // requested.
        call.retrying = true;
        idle(5_000);
        assertEquals(3, call.runs);
    }

    private void failThenRetryAfter(long ms) {
        int runs = call.runs;
        assertTrue(policy.retry(call, "e"));
        // Example: for 5000 the looper advances 4999 ms with no rerun, then 1 ms more for exactly
        // one.
        idle(ms - 1);
        assertEquals(runs, call.runs);
        idle(1);
        assertEquals(runs + 1, call.runs);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
