/*
 * Checks the values known after calibration with the server region set to SG. The fid is the one
 * DataServer.fidFor gives for this device and app id, the region is SG, the active days are 1, and
 * the first start time lies within 60 s of now, counted in seconds.
 */
package com.zenratra.sdk.dataacqu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zenratra.stub.DataServer;

import org.junit.Test;

public class CalibratedPropsTest extends DataAgentTestCase {

    @Test
    public void afterCalibrationTheIdsRegionAndCountersAreKnown() throws Exception {
        server.setRegion("SG");
        initAndSettle();

        assertEquals(DataServer.fidFor(SystemProps.getInstance().__did, APP_ID), YFDataAgent.getDataFid());
        assertEquals("SG", YFDataAgent.getDataGeo());
        assertEquals(1, YFDataAgent.getDataActiviteDays());
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - YFDataAgent.getDataFirstStartTime()) < 60);
    }
}
