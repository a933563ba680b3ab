/*
 * Checks login. The agent asks the data server for a fid with the account as bid, then sends a
 * userlogin event and a user_set record, both carrying __bid. A later login with "short" keeps the
 * earlier bid and makes no new fid request.
 */
package com.zenratra.sdk.dataacqu;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;

public class LoginTest extends DataAgentTestCase {

    @Test
    public void loginRequestsAFidAndReportsTheBid() throws Exception {
        initAndSettle();
        YFDataAgent.setLoginAccount("player01", null);
        // The user_set row and the event are saved by different workers, so they may come in two batches.
        flushUntil(() -> server.events("userlogin").size() == 1 && userSetWithBid("player01"));

        // The last fid request is the one this login made.
        assertEquals("player01", server.fidRequests.get(server.fidRequests.size() - 1).getString("bid"));
        assertEquals("player01", server.events("userlogin").get(0).getString("__bid"));
        assertEquals("player01", YFDataAgent.getDataBid());

        int fidRequests = server.fidRequests.size();
        // "short" is not taken: the bid stays and the fid request count does not change.
        YFDataAgent.setLoginAccount("short", null);
        assertEquals("player01", YFDataAgent.getDataBid());
        assertEquals(fidRequests, server.fidRequests.size());
    }

    /**
     * Scans each "u" record from the v5 batches for a user_set whose props carry this __bid. A
     * user record without props would throw here.
     */
    private boolean userSetWithBid(String bid) {
        for (JSONObject user : server.records("u")) {
            if (user.optString("__data_type").equals("user_set") && user.optJSONObject("props").optString("__bid").equals(bid)) {
                return true;
            }
        }
        return false;
    }
}
