package com.zenratra.sdk.dataacqu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;

public class LoginTest extends DataAgentTestCase {

    @Test
    public void loginRequestsAFidAndReportsTheBid() throws Exception {
        initAndSettle();
        YFDataAgent.setLoginAccount("player01", null);
        flushUntil(() -> server.events("userlogin").size() == 1);

        assertEquals("player01", server.fidRequests.get(server.fidRequests.size() - 1).getString("bid"));
        assertEquals("player01", server.events("userlogin").get(0).getString("__bid"));
        boolean userSet = false;
        for (JSONObject user : server.records("u")) {
            userSet |= user.getString("__data_type").equals("user_set") && user.getJSONObject("props").optString("__bid").equals("player01");
        }
        assertTrue(userSet);
        assertEquals("player01", YFDataAgent.getDataBid());

        int fidRequests = server.fidRequests.size();
        YFDataAgent.setLoginAccount("short", null);
        assertEquals("player01", YFDataAgent.getDataBid());
        assertEquals(fidRequests, server.fidRequests.size());
    }
}
