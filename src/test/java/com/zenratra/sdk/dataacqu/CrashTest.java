/*
 * Checks that an uncaught exception is stored in the event table before the previously installed
 * default handler runs. It is later uploaded as eas_app_crash, carrying the exception message in
 * __crash_reason.
 */
package com.zenratra.sdk.dataacqu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zenratra.sdk.dataacqu.data.DBAdapter;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class CrashTest extends DataAgentTestCase {

    @Test
    public void anUncaughtExceptionIsRecordedBeforeThePreviousHandlerRuns() throws Exception {
        AtomicInteger rowsSeenByPrevious = new AtomicInteger(-1);
        // Installed before init; it records the table's event count at the moment it is called,
        // and the count stays -1 if it is never called.
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> rowsSeenByPrevious.set(DBAdapter.getInstance(activity).getEventCount()));
        initAndSettle();
        int rows = DBAdapter.getInstance(activity).getEventCount();
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("boss fight crashed");
        });
        crashing.start();
        crashing.join();

        // A count one higher than before the crash shows the crash event was stored before this
        // handler ran.
        assertEquals(rows + 1, rowsSeenByPrevious.get());
        flushUntil(() -> server.events("eas_app_crash").size() == 1);
        assertTrue(server.events("eas_app_crash").get(0).getJSONObject("props").getString("__crash_reason").contains("boss fight crashed"));
    }
}
