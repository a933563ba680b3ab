package com.zenratra.sdk.dataacqu;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.zenratra.sdk.dataacqu.listener.AcquInitCallBack;
import com.zenratra.sdk.dataacqu.utils.TimeUtils;
import com.zenratra.stub.DataServer;
import com.zenratra.stub.NtpServer;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * A game process: its Activity, the stand-in data and NTP servers, and the SDK pointed at them.
 * Each test class runs in a JVM of its own (surefire reuseForks=false), as the SDK's state lives
 * for the whole process.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class DataAgentTestCase {

    protected static final String APP_ID = "app1234567";

    protected DataServer server;
    protected NtpServer ntp;
    protected Activity activity;
    protected final List<String> initResults = new CopyOnWriteArrayList<>();

    @Before
    public void startGame() throws Exception {
        server = new DataServer(0);
        ntp = new NtpServer(0);
        Constants.NTP_SERVERS = new String[]{ntp.address()};
        activity = Robolectric.buildActivity(Activity.class).create().start().resume().get();
    }

    @After
    public void stopServers() {
        server.stop();
        ntp.stop();
    }

    protected EasConfig config() {
        EasConfig config = new EasConfig();
        config.setUrl(server.url());
        return config;
    }

    protected void init() {
        YFDataAgent.init(activity, new AcquInitCallBack() {
            @Override
            public void onInitSuccess() {
                initResults.add("success");
            }

            @Override
            public void onInitFailed(String msg) {
                initResults.add(msg);
            }
        }, config());
    }

    /** Init, then wait for calibration, the fid and the first upload (the first-start user data). */
    protected void initAndSettle() {
        init();
        await(() -> TimeUtils.getInstance().isCalibrated && YFDataAgent.getDataFid() != null && !server.v5Batches.isEmpty());
    }

    /** Waits up to 20 s; the Android clock moves with real time so the SDK's handlers run. */
    protected static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            sleep(100);
        }
    }

    protected static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        ShadowSystemClock.advanceBy(Duration.ofMillis(millis));
    }

    /** Calls flushData until condition holds; the SDK drops flushes less than 2 s apart. */
    protected static void flushUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            YFDataAgent.flushData();
            for (int i = 0; i < 21 && !condition.getAsBoolean(); i++) {
                sleep(100);
            }
        }
    }
}
