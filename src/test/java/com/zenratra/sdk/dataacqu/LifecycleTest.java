/*
 * Checks the activity lifecycle. A pause after the first start uploads the launch event within
 * seconds, and the last stop sends eas_app_end with a __play_time that follows the clock.
 */
package com.zenratra.sdk.dataacqu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

public class LifecycleTest extends DataAgentTestCase {

    @Test
    public void launchOnFirstStartUploadOnPauseAppEndOnLastStop() throws Exception {
        YFDataAgent.init(activity.getApplication(), null, config());
        // Waits for a fid and the first accepted v5 batch, so later uploads depend on the
        // lifecycle.
        await(() -> YFDataAgent.getDataFid() != null && !server.v5Batches.isEmpty());
        // Past the first timed upload (5 s after init), so only the pause can send what follows.
        sleep(6500);
        ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).create().start().resume();
        long paused = System.currentTimeMillis();
        game.pause();
        await(() -> server.events("launch").size() == 1);
        // An upload under 5000 ms after the pause shows that the pause sent it and the timer did
        // not.
        assertTrue(System.currentTimeMillis() - paused < 5000);

        // Moving the shadow clock on by 40 s makes the session's measured play time at least 40.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(40));
        game.stop();
        flushUntil(() -> server.events("eas_app_end").size() == 1);
        assertTrue(server.events("eas_app_end").get(0).getJSONObject("props").getLong("__play_time") >= 40);
        // The stop must not send a second launch.
        assertEquals(1, server.events("launch").size());
    }
}
