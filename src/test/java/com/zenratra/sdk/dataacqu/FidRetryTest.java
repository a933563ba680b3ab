/*
 * Checks that a refused fid request is tried once more. Init makes two requests and ends with the
 * fid DataServer.fidFor gives for this device and app id. After a login, four requests have been
 * made in all.
 */
package com.zenratra.sdk.dataacqu;

import static org.junit.Assert.assertEquals;

import com.zenratra.stub.DataServer;

import org.junit.Test;

public class FidRetryTest extends DataAgentTestCase {

    @Test
    public void aRefusedFidRequestIsTriedOnceMore() throws Exception {
        server.failFidRequests(1);
        initAndSettle();
        String fid = DataServer.fidFor(SystemProps.getInstance().__did, APP_ID);
        assertEquals(fid, YFDataAgent.getDataFid());
        assertEquals(2, server.fidRequests.size());

        // A login asks again; a retry answered without a fid leaves the fid as it was.
        server.failFidRequests(1);
        server.leaveOutFids(1);
        YFDataAgent.setLoginAccount("player01", null);
        flushUntil(() -> server.events("userlogin").size() == 1);
        assertEquals(4, server.fidRequests.size());
        assertEquals(fid, YFDataAgent.getDataFid());
    }
}
