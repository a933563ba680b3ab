/*
 * Plays one session of ExampleGameActivity end to end. It starts the game, data and NTP servers on
 * fixed ports, maps FloatViewService to a binder, and builds the Activity. It then taps agree,
 * fills and submits the login dialog, and taps Done on the pay page. Each step waits for the
 * dialog or event the next step needs. At the end it prints what each server received.
 */
package com.example.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.os.Looper;
import android.widget.EditText;

import com.dalnezo.gp.service.FloatViewService;
import com.dalnezo.stub.GameServer;
import com.dalnezo.usdklib.R;
import com.zenratra.sdk.dataacqu.Constants;
import com.zenratra.stub.DataServer;
import com.zenratra.stub.NtpServer;

import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Runs the example game under Robolectric against the stand-ins (README: "Example"). Plays the
 * host, which binds the SDK's service, and the player, who taps through the dialogs.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGameRun {

    @Test
    public void run() throws Exception {
        // Fixed ports are used, because this run writes no server URLs into the meta-data and the
        // example game takes its config from the manifest.
        GameServer gameServer = new GameServer(18080);
        DataServer dataServer = new DataServer(18081);
        NtpServer ntp = new NtpServer(18123);
        // Set before the Activity starts the SDK, so the data SDK uses this NTP server.
        Constants.NTP_SERVERS = new String[]{ntp.address()};
        FloatViewService service = Robolectric.setupService(FloatViewService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), FloatViewService.class), service.onBind(null));

        // setup drives the Activity through create and resume, so onCreate starts the SDK and the
        // privacy dialog appears.
        Robolectric.buildActivity(ExampleGameActivity.class).setup();
        user("agrees to the privacy terms");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_agree).performClick();
        // Login follows init success through a posted call, so the looper is run until the login
        // dialog is up.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.login_button) != null);

        user("logs in as hero42");
        Dialog login = ShadowDialog.getLatestDialog();
        ((EditText) login.findViewById(R.id.login_account)).setText("hero42");
        ((EditText) login.findViewById(R.id.login_password)).setText("secret");
        login.findViewById(R.id.login_button).performClick();
        // The pay page appearing means that login, checkFailBill and pay have all run.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.pay_done) != null);

        user("pays on the pay page (the stand-in marks order-1001 paid), then taps Done");
        // Marked paid before Done is tapped, so the check that follows Done finds the order paid.
        gameServer.setPaid("order-1001");
        ShadowDialog.getLatestDialog().findViewById(R.id.pay_done).performClick();
        // The gem_pack_bought event reaching the data server marks the end of the chain.
        waitFor(() -> !dataServer.events("gem_pack_bought").isEmpty());

        for (JSONObject request : gameServer.requests) {
            System.out.println("[game server] received " + request);
        }
        for (JSONObject event : dataServer.records("e")) {
            System.out.println("[data server] event " + event.getString("__event_name") + " " + event.getJSONObject("props"));
        }
        for (JSONObject user : dataServer.records("u")) {
            System.out.println("[data server] user " + user.getString("__data_type") + " " + user.getJSONObject("props"));
        }
        gameServer.stop();
        dataServer.stop();
        ntp.stop();
    }

    private static void user(String action) {
        System.out.println("[player] " + action);
    }

    /** Runs the main looper until condition holds (30 s at most). */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            // After 30 s this throws an AssertionError with its own message, not a timed-out
            // assertion.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the example game stalled");
            }
            // The condition is checked before the first idle, so a condition that already holds
            // returns without running the looper.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
