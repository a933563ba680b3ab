/*
 * Checks that pay, ad, A/B test and attribution calls each reach the server with their fields. The
 * test tracks two eas_iap events, five eas_ad events and two eas_abtest events, plus attribution
 * user records. It waits until every expected count has arrived, then looks up each record by one
 * identifying prop. The helpers read everything from DataServer's decoded v5 batches.
 */
package com.zenratra.sdk.dataacqu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zenratra.sdk.dataacqu.eunm.EasIapProps;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;

public class PayAndAdEventsTest extends DataAgentTestCase {

    @Test
    public void payAdAbTestAndAttributionAreRecorded() throws Exception {
        initAndSettle();
        YFDataAgent.trackPayEvent(499, "USD", "order-1", 1, "gems", "card", 1, new JSONObject().put("shop", "main"));
        EasIapProps iap = new EasIapProps();
        iap.setEas_orderid("order-2");
        iap.setEas_sku("gem_pack");
        iap.setEas_pay_amount(99);
        // The object form: only the fields set here are checked, by order id order-2.
        YFDataAgent.trackPayEvent(iap);
        YFDataAgent.trackAdLoadEvent("admob", "p1", "s1", "reward", "network", null);
        YFDataAgent.trackAdShowEvent("admob", "p1", "s1", "reward", "network", 12, "USD", null);
        YFDataAgent.trackAdClickEvent("admob", "p1", "s1", "reward", "network", 12, "USD", null);
        YFDataAgent.trackAdPlayStartEvent("admob", "p1", "s1", "reward", "network", 12, "USD", null);
        YFDataAgent.trackAdPlayEndEvent("admob", "p1", "s1", "reward", "network", 12, "USD", 30, true, null);
        YFDataAgent.abTesttranEven("exp_a");
        // The cast selects the Map overload with null properties.
        YFDataAgent.abTesttranEven("exp_b", (Map<String, Object>) null);
        YFDataAgent.trackAttributionUserOnce("Unattributed", "none");
        YFDataAgent.trackAttributionUserOnce("ads_network", "spring");
        // Each of the five ad calls yields one eas_ad event.
        flushUntil(() -> server.events("eas_iap").size() == 2 && server.events("eas_ad").size() == 5
                && server.events("eas_abtest").size() == 2 && networks().contains("ads_network"));

        JSONObject pay = findProps("eas_iap", "eas_orderid", "order-1");
        assertEquals(499, pay.getInt("eas_pay_amount"));
        assertEquals("main", pay.getString("shop"));
        assertEquals("gem_pack", findProps("eas_iap", "eas_orderid", "order-2").getString("eas_sku"));
        assertFalse(findProps("eas_ad", "eas_ad_event", "ad_load").has("eas_ad_ecpm"));
        assertEquals(12, findProps("eas_ad", "eas_ad_event", "ad_show").getInt("eas_ad_ecpm"));
        findProps("eas_ad", "eas_ad_event", "ad_click");
        findProps("eas_ad", "eas_ad_event", "ad_start");
        assertEquals(30, findProps("eas_ad", "eas_ad_event", "ad_end").getInt("eas_ad_duration"));
        // The two paths are compared as sets, because the arrival order of the two events is not
        // fixed.
        assertEquals(Set.of("exp_a", "exp_b"), Set.of(server.events("eas_abtest").get(0).getJSONObject("props").getString("path"),
                server.events("eas_abtest").get(1).getJSONObject("props").getString("path")));
        assertTrue(networks().equals(List.of("ads_network")));
    }

    private JSONObject findProps(String event, String key, String value) {
        for (JSONObject e : server.events(event)) {
            if (value.equals(e.optJSONObject("props").optString(key))) {
                return e.optJSONObject("props");
            }
        }
        throw new AssertionError(event + " with " + key + "=" + value + " not received");
    }

    /**
     * Collects __network_name from every user record in arrival order, duplicates included.
     * Comparing it with a one-element list therefore also checks that the value was sent once.
     */
    private List<String> networks() {
        List<String> out = new ArrayList<>();
        for (JSONObject user : server.records("u")) {
            if (user.optJSONObject("props").has("__network_name")) {
                out.add(user.optJSONObject("props").optString("__network_name"));
            }
        }
        return out;
    }
}
