package com.zenratra.sdk.dataacqu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.zenratra.sdk.dataacqu.data.DBAdapter;

import org.junit.Test;

public class TrackingOffTest extends DataAgentTestCase {

    @Test
    public void enableZeroStopsTracking() {
        server.setConfig(APP_ID, "{\"enable\":0}");
        init();
        await(() -> AppProps.getInstance(APP_ID).enable == 0);
        int rows = DBAdapter.getInstance(activity).getEventCount();
        YFDataAgent.trackEvents("kept", "{}");
        YFDataAgent.setSuperProperties(null);
        sleep(500);
        assertEquals(rows, DBAdapter.getInstance(activity).getEventCount());
        assertNull(YFDataAgent.getDataFid());
    }
}
