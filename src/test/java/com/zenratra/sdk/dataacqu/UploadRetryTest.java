/*
 * Checks that a batch the server refuses is sent again with a higher requestsum, and that the next
 * new batch starts again from 1 and does not repeat the earlier event.
 */
package com.zenratra.sdk.dataacqu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zenratra.stub.DataServer;

import org.junit.Test;

public class UploadRetryTest extends DataAgentTestCase {

    @Test
    public void aFailedBatchIsSentAgainWithARaisedCount() {
        initAndSettle();
        server.setErrorStatus(500);
        YFDataAgent.trackEvents("first_try", "{}");
        // Waits until at least one upload has been answered with 500.
        flushUntil(() -> !server.rejected.isEmpty());
        server.setErrorStatus(0);
        flushUntil(() -> server.events("first_try").size() == 1);
        // requestsum is the last #-field before the first "::" of the v5 body. One refused try
        // plus the accepted one makes it at least 2.
        assertTrue(batchWith("first_try").requestsum >= 2);

        YFDataAgent.trackEvents("next_one", "{}");
        flushUntil(() -> server.events("next_one").size() == 1);
        // The count restarts at 1 for a batch accepted on its first try.
        assertEquals(1, batchWith("next_one").requestsum);
        assertEquals(1, server.events("first_try").size());
    }

    /**
     * Returns the first v5 batch whose decoded JSON text contains the quoted event name, and fails
     * if none does.
     */
    private DataServer.Batch batchWith(String event) {
        for (DataServer.Batch batch : server.v5Batches) {
            if (batch.data.toString().contains("\"" + event + "\"")) {
                return batch;
            }
        }
        throw new AssertionError(event);
    }
}
