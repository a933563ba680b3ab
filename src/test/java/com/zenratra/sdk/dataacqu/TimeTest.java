/*
 * Checks that getTime and getNtpTime both report a time close to the local clock, and that
 * getNtpTime fails with a message once the NTP server is stopped.
 */
package com.zenratra.sdk.dataacqu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zenratra.sdk.dataacqu.listener.TimeCallBack;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

public class TimeTest extends DataAgentTestCase {

    /**
     * Shared by every callback call: a Long on success, the message on failure. Callbacks may
     * arrive on other threads.
     */
    private final List<Object> results = new CopyOnWriteArrayList<>();

    private final TimeCallBack callBack = new TimeCallBack() {
        @Override
        public void onSuccess(long time) {
            results.add(time);
        }

        @Override
        public void onFailed(String msg) {
            results.add(msg);
        }
    };

    @Test
    public void timeAndNtpTimeAreReportedAndAMissingServerFails() throws Exception {
        initAndSettle();
        YFDataAgent.getTime(callBack);
        YFDataAgent.getNtpTime(callBack);
        await(() -> results.size() == 2);
        for (Object time : results) {
            // Each reported time must be within 5 s of the local clock.
            assertTrue(Math.abs(System.currentTimeMillis() - (Long) time) < 5000);
        }

        // With the NTP server stopped, the third call can only fail.
        ntp.stop();
        YFDataAgent.getNtpTime(callBack);
        await(() -> results.size() == 3);
        assertEquals("no NTP server answered", results.get(2));
    }
}
