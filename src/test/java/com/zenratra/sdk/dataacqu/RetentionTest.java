/*
 * Checks that an event row older than the retention period, inserted straight into the
 * easpro_data_five event table, is dropped and never uploaded.
 */
package com.zenratra.sdk.dataacqu;

import static org.junit.Assert.assertEquals;

import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;

public class RetentionTest extends DataAgentTestCase {

    @Test
    public void rowsOlderThanTheRetentionAreDroppedAtStart() {
        init();
        // Before the clean-up the SDK runs a second (Android clock) after init.
        long eightDaysAgo = System.currentTimeMillis() - 8L * 24 * 60 * 60 * 1000;
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(activity.getDatabasePath("easpro_data_five").getPath(), null, SQLiteDatabase.OPEN_READWRITE)) {
            db.execSQL("INSERT INTO event (creattime, __data) VALUES (?, ?)", new Object[]{eightDaysAgo, "{\"__event_name\":\"stale\"}"});
        }
        // Waits for the launch upload, so a flush has run after the stale row was inserted.
        flushUntil(() -> server.events("launch").size() == 1);
        assertEquals(0, server.events("stale").size());
    }
}
