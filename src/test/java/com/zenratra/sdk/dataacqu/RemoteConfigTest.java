/*
 * Checks that events listed under disable_events, or under filtering_rules for __event_name, are
 * not uploaded, while other events still pass.
 */
package com.zenratra.sdk.dataacqu;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RemoteConfigTest extends DataAgentTestCase {

    @Test
    public void disabledAndFilteredEventsAreNotStored() {
        server.setConfig(APP_ID, "{\"enable\":1,\"disable_events\":[\"banned\"],\"filtering_rules\":{\"__event_name\":[\"filtered\"]}}");
        initAndSettle();
        // Waits for the config to take effect, or "banned" could be tracked before the rule
        // applies.
        await(() -> AppProps.getInstance(APP_ID).disableEvents.contains("banned"));
        YFDataAgent.trackEvents("banned", "{}");
        YFDataAgent.trackEvents("filtered", "{}");
        YFDataAgent.trackEvents("kept", "{}");
        flushUntil(() -> server.events("kept").size() == 1);
        // Checked only after "kept", which was tracked later, has arrived.
        assertEquals(0, server.events("banned").size());
        assertEquals(0, server.events("filtered").size());
    }
}
