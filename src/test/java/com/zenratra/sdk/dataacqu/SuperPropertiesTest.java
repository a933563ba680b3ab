/*
 * Checks super properties. Setting merges keys, and an unset key drops out. They are added to each
 * event at track time, but an event's own key takes precedence. After clearing, events carry none.
 */
package com.zenratra.sdk.dataacqu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;

public class SuperPropertiesTest extends DataAgentTestCase {

    @Test
    public void eventsCarryTheCurrentSuperProperties() throws Exception {
        initAndSettle();
        YFDataAgent.setSuperProperties(new JSONObject().put("channel", "store_a").put("vip", true));
        // A nested object value is not stored, and the existing keys stay: only channel is left
        // after vip is unset.
        YFDataAgent.setSuperProperties(new JSONObject().put("bad", new JSONObject()));
        YFDataAgent.unsetSuperProperty("vip");
        assertEquals("{\"channel\":\"store_a\"}", YFDataAgent.getSuperProperties().toString());
        YFDataAgent.trackEvents("with_super", Collections.singletonMap("Channel", "own"));
        YFDataAgent.trackEvents("with_super_only", "{}");

        // Cleared after tracking, yet with_super_only still carries store_a, so the properties
        // were taken when the event was tracked.
        YFDataAgent.clearSuperProperties();
        assertEquals(0, YFDataAgent.getSuperProperties().length());
        YFDataAgent.trackEvents("without_super", "{}");
        flushUntil(() -> server.events("without_super").size() == 1 && server.events("with_super_only").size() == 1);

        assertEquals("own", server.events("with_super").get(0).getJSONObject("props").getString("channel"));
        assertEquals("store_a", server.events("with_super_only").get(0).getJSONObject("props").getString("channel"));
        assertFalse(server.events("without_super").get(0).getJSONObject("props").has("channel"));
    }
}
