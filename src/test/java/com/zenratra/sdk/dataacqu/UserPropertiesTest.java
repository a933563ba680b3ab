/*
 * Checks that user property calls of each type are merged into one record per __data_type in the
 * next v5 batch. user_set keeps the latest values and user_setonce the first value. user_add sums
 * numbers and skips non-numbers. user_append joins arrays, user_uniq_append joins them without
 * duplicates, and user_unset marks keys true.
 */
package com.zenratra.sdk.dataacqu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class UserPropertiesTest extends DataAgentTestCase {

    @Test
    public void userPropertiesArriveMergedPerType() throws Exception {
        initAndSettle();
        // The merged batch is expected at this index, the first one after the batches already
        // received.
        int batches = server.v5Batches.size();
        // Rows merge in the order they are stored; the pauses keep that order for the pairs where
        // it decides the result.
        YFDataAgent.trackUserSet(Collections.singletonMap("nick", "ann"));
        YFDataAgent.trackUserSet("{\"vip\":2}");
        YFDataAgent.trackUserSetOnce(Collections.singletonMap("first_server", "s1"));
        YFDataAgent.trackUserAdd("{\"gems\":\"many\"}");
        sleep(200);
        YFDataAgent.trackUserSetOnce("{\"first_server\":\"s2\"}");
        YFDataAgent.trackUserAdd(Collections.singletonMap("gold", 2));
        YFDataAgent.trackUserAdd("{\"gold\":3}");
        sleep(200);
        YFDataAgent.trackUserAdd("{\"gold\":\"lots\",\"gems\":4}");
        YFDataAgent.trackUserAppend(new JSONObject().put("items", new JSONArray().put("sword")).put("not_a_list", 1));
        YFDataAgent.trackUserUnIqAppend(new JSONObject().put("tags", new JSONArray().put("a").put("b").put("a")));
        sleep(200);
        YFDataAgent.trackUserAppend(new JSONObject().put("items", new JSONArray().put("shield")));
        YFDataAgent.trackUserUnIqAppend(new JSONObject().put("tags", new JSONArray().put("b").put("c")).put("badges", new JSONArray().put("x")));
        // Read back as {"old_title":true}.
        YFDataAgent.trackUserUnset("old_title");
        sleep(300);
        flushUntil(() -> server.v5Batches.size() > batches);

        Map<String, JSONObject> byType = new HashMap<>();
        JSONArray users = server.v5Batches.get(batches).data.getJSONArray("u");
        for (int i = 0; i < users.length(); i++) {
            // assertNull fails if a __data_type repeats, so each type must arrive as one merged
            // record.
            assertNull(byType.put(users.getJSONObject(i).getString("__data_type"), users.getJSONObject(i).getJSONObject("props")));
        }
        assertEquals("ann", byType.get("user_set").getString("nick"));
        assertEquals(2, byType.get("user_set").getInt("vip"));
        assertEquals("s1", byType.get("user_setonce").getString("first_server"));
        assertEquals("5", byType.get("user_add").getString("gold"));
        assertEquals("4", byType.get("user_add").getString("gems"));
        assertEquals("{\"items\":[\"sword\",\"shield\"]}", byType.get("user_append").toString());
        JSONArray tags = byType.get("user_uniq_append").getJSONArray("tags");
        assertEquals(3, tags.length());
        assertEquals(new HashSet<>(Arrays.asList("a", "b", "c")), new HashSet<>(Arrays.asList(tags.getString(0), tags.getString(1), tags.getString(2))));
        assertEquals("[\"x\"]", byType.get("user_uniq_append").getJSONArray("badges").toString());
        assertEquals("{\"old_title\":true}", byType.get("user_unset").toString());
    }
}
