/*
 * Checks that exitAcquApp calls its callback and records an eas_app_end event whose __play_time is
 * at least the 30 s the Android clock was advanced after init.
 */
package com.zenratra.sdk.dataacqu;

import static org.junit.Assert.assertTrue;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.robolectric.shadows.ShadowSystemClock;

public class ExitTest extends DataAgentTestCase {

    @Test
    public void exitRecordsPlayTimeThenCallsBack() throws Exception {
        initAndSettle();
        // Only the Android clock moves; no real time passes.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(30));
        AtomicBoolean exited = new AtomicBoolean();
        YFDataAgent.exitAcquApp(() -> exited.set(true));
        await(exited::get);
        flushUntil(() -> server.events("eas_app_end").size() == 1);
        assertTrue(server.events("eas_app_end").get(0).getJSONObject("props").getLong("__play_time") >= 30);
    }
}
