/*
 * Checks the agent's start-up: an init without the manifest's EAS_APP_ID entry reports "appId is
 * NULL", and a later init with it reports "success" and uploads one launch event stamped with that
 * id. It also checks that test device ids accumulate across calls and that cleaning sets the list
 * to null.
 */
package com.zenratra.sdk.dataacqu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;

import java.util.Arrays;

import org.junit.Test;

public class InitTest extends DataAgentTestCase {

    @Test
    public void initNeedsTheManifestAppIdThenReportsSuccessAndLaunch() {
        // Edits the installed package's metadata in place through Robolectric, so the next init
        // reads the changed entry.
        Bundle metaData = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData;
        metaData.remove("EAS_APP_ID");
        init();
        metaData.putString("EAS_APP_ID", APP_ID);
        init();

        // The first outcome belongs to the init without the entry and the second to the one with
        // it.
        assertEquals(Arrays.asList("appId is NULL", "success"), initResults);
        flushUntil(() -> server.events("launch").size() == 1);
        assertEquals(APP_ID, server.events("launch").get(0).optString("__appid"));
    }

    @Test
    public void testDevicesAreAddedToAndCleaned() {
        // The second call adds to the list instead of replacing it: d1 and then d2 give [d1, d2].
        YFDataAgent.setTestDevice(Arrays.asList("d1"));
        YFDataAgent.setTestDevice(Arrays.asList("d2"));
        assertEquals(Arrays.asList("d1", "d2"), SystemProps.getInstance().didlist);
        YFDataAgent.cleanTestDevice();
        assertNull(SystemProps.getInstance().didlist);
    }
}
