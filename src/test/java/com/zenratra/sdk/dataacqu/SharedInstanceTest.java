/*
 * Checks sharedInstance for a second app id. It gets its own fid and tags its events with its own
 * id. It reports the same first-start time as the first app.
 */
package com.zenratra.sdk.dataacqu;

import static org.junit.Assert.assertEquals;

import com.zenratra.stub.DataServer;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;

public class SharedInstanceTest extends DataAgentTestCase {

    @Test
    public void anotherAppIdTracksUnderItsOwnIdAndFidWithTheSharedFirstStart() throws Exception {
        initAndSettle();
        // Waiting over a second means a first-start time recorded now for the second id would
        // differ from the first app's.
        sleep(1100);
        YFDataAgent other = YFDataAgent.sharedInstance(activity, "other0001");
        await(() -> other.getYFDataFid() != null && other.getFirstStartTime() > 0);
        // Every app id on the device reports the first app's first-start time.
        assertEquals(YFDataAgent.getDataFirstStartTime(), other.getFirstStartTime());
        other.event("side_quest", Collections.singletonMap("stage", 2));
        flushUntil(() -> server.events("side_quest").size() == 1);

        JSONObject event = server.events("side_quest").get(0);
        assertEquals("other0001", event.getString("__appid"));
        // fidFor hashes did + "/" + appid with SHA-256 and keeps 32 hex digits, so both expected
        // fids are computed apart from the agent.
        assertEquals(DataServer.fidFor(SystemProps.getInstance().__did, "other0001"), event.getString("__fid"));
        assertEquals(YFDataAgent.getDataFid(), DataServer.fidFor(SystemProps.getInstance().__did, APP_ID));
    }
}
