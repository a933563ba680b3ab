/*
 * Checks that getRegion passes the data server's /reg answer to the callback and that getDataGeo
 * returns the same value afterwards.
 */
package com.zenratra.sdk.dataacqu;

import static org.junit.Assert.assertEquals;

import com.zenratra.sdk.dataacqu.listener.RegionCallback;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

public class RegionTest extends DataAgentTestCase {

    @Test
    public void getRegionReportsTheServersRegion() {
        initAndSettle();
        // Set after init has settled, so "JP" can only come from a request made after this point.
        server.setRegion("JP");
        // The callback may run on another thread, so a copy-on-write list holds the results.
        List<String> regions = new CopyOnWriteArrayList<>();
        YFDataAgent.getRegion(new RegionCallback() {
            @Override
            public void onSuccess(String region) {
                regions.add(region);
            }

            @Override
            public void onFailed(String msg) {
                regions.add("failed " + msg);
            }
        });
        await(() -> !regions.isEmpty());
        assertEquals("JP", regions.get(0));
        assertEquals("JP", YFDataAgent.getDataGeo());
    }
}
