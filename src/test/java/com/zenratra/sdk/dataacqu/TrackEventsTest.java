/*
 * Checks that tracked events reach the server with their props and the device fields: app id, fid,
 * did, platform, package, model, OS version, language and screen size. Once they are uploaded, no
 * event rows are left in the database.
 */
package com.zenratra.sdk.dataacqu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import com.zenratra.sdk.dataacqu.data.DBAdapter;

import java.util.Collections;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;

public class TrackEventsTest extends DataAgentTestCase {

    @Test
    public void trackedEventsReachTheServerWithDeviceFieldsAndLeaveNoRows() throws Exception {
        initAndSettle();
        YFDataAgent.trackEvents("level_up", Collections.singletonMap("Level", 3));
        YFDataAgent.trackEvents("shop_open", "{\"shop\":\"main\"}");
        flushUntil(() -> server.events("level_up").size() == 1 && server.events("shop_open").size() == 1);

        JSONObject event = server.events("level_up").get(0);
        assertEquals(3, event.getJSONObject("props").getInt("level"));
        assertEquals("main", server.events("shop_open").get(0).getJSONObject("props").getString("shop"));
        assertEquals(APP_ID, event.getString("__appid"));
        // The event carries the same fid the agent reports.
        assertEquals(YFDataAgent.getDataFid(), event.getString("__fid"));
        assertEquals(SystemProps.getInstance().__did, event.getString("__did"));
        assertEquals("android", event.getString("__platform"));
        assertEquals(activity.getPackageName(), event.getString("__pkg_name"));
        assertEquals(Build.MODEL, event.getString("__device_model"));
        assertEquals(Build.VERSION.RELEASE, event.getString("__os_version"));
        assertEquals(Locale.getDefault().getLanguage(), event.getString("__language"));
        // Only positivity is checked, since the screen size depends on the Robolectric display.
        assertTrue(event.getInt("__dpi_w") > 0 && event.getInt("__dpi_h") > 0);
        // Zero rows after upload: accepted rows are deleted.
        assertEquals(0, DBAdapter.getInstance(activity).getEventCount());
    }
}
