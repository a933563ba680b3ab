/*
 * With the game server stopped before start, init still reports one success and a fid request
 * still reaches the data server.
 */
package com.dalnezo.gp;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UpgradeCheckFailsTest extends GameSdkTestCase {

    @Test
    public void withTheGameServerDownDataCollectionStillStarts() {
        gameServer.stop();
        startWithConsent();
        await(() -> !dataServer.fidRequests.isEmpty());
        assertEquals("[init success]", heard.toString());
    }
}
