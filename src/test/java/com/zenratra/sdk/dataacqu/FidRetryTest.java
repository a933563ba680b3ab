package com.zenratra.sdk.dataacqu;

import static org.junit.Assert.assertEquals;

import com.zenratra.stub.DataServer;

import org.junit.Test;

public class FidRetryTest extends DataAgentTestCase {

    @Test
    public void aRefusedFidRequestIsTriedOnceMore() throws Exception {
        server.failFidRequests(1);
        initAndSettle();
        assertEquals(DataServer.fidFor(SystemProps.getInstance().__did, APP_ID), YFDataAgent.getDataFid());
        assertEquals(2, server.fidRequests.size());
    }
}
