/*
 * Checks the move from the older "easpro_data" database. Rows in its event and user tables are
 * posted to /v3data, and a batch the server refuses is sent again. The file is removed once the
 * server accepts the upload.
 */
package com.zenratra.sdk.dataacqu;

import static org.junit.Assert.assertEquals;

import android.database.sqlite.SQLiteDatabase;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;

public class LegacyV3Test extends DataAgentTestCase {

    @Test
    public void oldDatabaseRowsAreUploadedThenTheFileIsDeleted() throws Exception {
        File v3 = activity.getDatabasePath("easpro_data");
        v3.getParentFile().mkdirs();
        try (SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(v3, null)) {
            for (String table : new String[]{"event", "user"}) {
                // Both tables get the columns the migration reads: an id, creattime and the JSON
                // text in __data.
                db.execSQL("CREATE TABLE " + table + " (__id INTEGER PRIMARY KEY AUTOINCREMENT, creattime INTEGER NOT NULL, __data TEXT NOT NULL DEFAULT '')");
            }
            db.execSQL("INSERT INTO event (creattime, __data) VALUES (?, ?)", new Object[]{1, "{\"__event_name\":\"old_event\"}"});
            db.execSQL("INSERT INTO user (creattime, __data) VALUES (?, ?)", new Object[]{1, "{\"__data_type\":\"user_set\"}"});
        }
        SystemProps.gap = 1;
        // While the error status is nonzero, DataServer answers each upload with it and records
        // the path in rejected.
        server.setErrorStatus(500);
        init();
        // A refused batch is kept and sent again once the server takes it.
        await(() -> server.rejected.contains("/v3data"));
        server.setErrorStatus(0);
        await(() -> !server.v3Batches.isEmpty());
        // The decoded batch holds event rows under "e" and user rows under "u".
        JSONObject data = server.v3Batches.get(0).data;
        assertEquals("old_event", data.getJSONArray("e").getJSONObject(0).getString("__event_name"));
        assertEquals("user_set", data.getJSONArray("u").getJSONObject(0).getString("__data_type"));
        await(() -> !v3.exists());
        // Exactly one accepted batch, so the rows are not sent again after the file is gone.
        assertEquals(1, server.v3Batches.size());
    }
}
