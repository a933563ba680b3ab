/*
 * Checks that a config with enable 0 stops tracking. Later events are neither stored nor uploaded,
 * and no fid is obtained.
 */
package com.zenratra.sdk.dataacqu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;

public class TrackingOffTest extends DataAgentTestCase {

    @Test
    public void enableZeroStopsTracking() {
        server.setConfig(APP_ID, "{\"enable\":0}");
        init();
        await(() -> AppProps.getInstance(APP_ID).enable == 0);
        YFDataAgent.trackEvents("kept", "{}");
        // A null argument while tracking is off must not throw.
        YFDataAgent.setSuperProperties(null);
        // Gives any background save time to happen before the table is read.
        sleep(500);
        // Rows from before the config arrived may still be saved or uploaded, so only this event is counted.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(activity.getDatabasePath("easpro_data_five").getPath(), null, SQLiteDatabase.OPEN_READONLY)) {
            assertEquals(0, DatabaseUtils.longForQuery(db, "SELECT COUNT(*) FROM event WHERE __data LIKE ?", new String[]{"%\"kept\"%"}));
        }
        assertEquals(0, server.events("kept").size());
        // With tracking off, no fid is fetched.
        assertNull(YFDataAgent.getDataFid());
    }
}
