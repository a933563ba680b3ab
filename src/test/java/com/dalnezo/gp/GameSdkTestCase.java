/*
 * Shared fixture for the game SDK tests. Before each test it starts a game server, a data server
 * and an NTP server on port 0, and points the data SDK's NTP list at the NTP server. It builds a
 * resumed Activity, writes both server URLs into the application meta-data, and maps
 * FloatViewService to a real binder. Listeners append each callback as text to heard, which tests
 * compare or poll. The helpers drive the consent and login dialogs and pump the main looper while
 * they wait.
 */
package com.dalnezo.gp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;

import com.dalnezo.gp.listenerCallback.OnInitSDKListener;
import com.dalnezo.gp.listenerCallback.OnLoginCallbackListener;
import com.dalnezo.gp.service.FloatViewService;
import com.dalnezo.stub.GameServer;
import com.dalnezo.usdklib.R;
import com.zenratra.sdk.dataacqu.Constants;
import com.zenratra.stub.DataServer;
import com.zenratra.stub.NtpServer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * A game process: its Activity, the stand-in servers named in its manifest meta-data, and the
 * FloatViewService the host binds. Each test class runs in a JVM of its own.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameSdkTestCase {

    protected GameServer gameServer;
    protected DataServer dataServer;
    protected NtpServer ntp;
    protected Activity activity;
    protected FloatViewService floatService;
    /** What the game's listeners were told, in order. */
    protected final List<String> heard = new CopyOnWriteArrayList<>();

    /**
     * Init outcomes are recorded as strings, so a test can check both the outcome and its count;
     * for example, one success gives "[init success]".
     */
    protected final OnInitSDKListener initListener = new OnInitSDKListener() {
        @Override
        public void success() {
            heard.add("init success");
        }

        @Override
        public void fail() {
            heard.add("init fail");
        }
    };

    /**
     * Success is recorded with the uid, so login() can wait for the exact uid the game server
     * derives from the account.
     */
    protected final OnLoginCallbackListener loginListener = new OnLoginCallbackListener() {
        @Override
        public void onLoginSuccess(String uid, String token) {
            heard.add("login " + uid);
        }

        @Override
        public void onLoginFail(String msg) {
            heard.add("login fail " + msg);
        }
    };

    @Before
    public void startGame() throws Exception {
        gameServer = new GameServer(0);
        dataServer = new DataServer(0);
        ntp = new NtpServer(0);
        // Set before any SDK code runs, so the data SDK's NTP lookups go to this server.
        Constants.NTP_SERVERS = new String[]{ntp.address()};
        activity = Robolectric.buildActivity(Activity.class).create().start().resume().get();
        // Tests start the SDK only after this step, so these URLs are the ones it finds in the
        // application meta-data.
        Bundle metaData = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData;
        metaData.putString("GAME_SERVER_URL", gameServer.url());
        metaData.putString("EAS_URL", dataServer.url());
        floatService = Robolectric.setupService(FloatViewService.class);
        // Maps the FloatViewService component to the binder of the service built above, so a
        // bindService call for it connects to that instance.
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(activity, FloatViewService.class), floatService.onBind(null));
    }

    @After
    public void stopServers() {
        gameServer.stop();
        dataServer.stop();
        ntp.stop();
    }

    /**
     * The SDK's preferences file, from which tests read the launch flag, uid, token and order
     * fields.
     */
    protected SharedPreferences prefs() {
        return activity.getSharedPreferences("LoginCount", Activity.MODE_PRIVATE);
    }

    /** The first start: the privacy dialog, agreed. */
    protected DalnezoSDK startWithConsent() {
        DalnezoSDK sdk = DalnezoSDK.sdkInitialize(activity, activity.getApplication(), initListener);
        // Assumes the privacy dialog is the latest dialog, which is the case on a first start.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_agree).performClick();
        // Waits for both the pay object and the success callback, because a test may use either
        // one next.
        await(() -> sdk.getUgamePay() != null && heard.contains("init success"));
        return sdk;
    }

    /** Logs account in through the login dialog. */
    protected void login(DalnezoSDK sdk, String account) {
        sdk.login(activity, loginListener);
        // Runs pending main-thread work so the login dialog is the latest dialog before its fields
        // are filled.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.login_account)).setText(account);
        ((EditText) dialog.findViewById(R.id.login_password)).setText("secret");
        dialog.findViewById(R.id.login_button).performClick();
        // Returns only after the login of this particular account has succeeded.
        await(() -> heard.contains("login " + GameServer.uidFor(account)));
    }

    /** Waits up to 20 s, running what the SDK posts to the main thread meanwhile. */
    protected static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // The looper is idled before each check, so a condition that pending tasks already
            // satisfy returns without a sleep.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // Fails the test once the deadline passes with the condition still false.
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
