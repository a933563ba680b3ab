/*
 * Chains the SDK calls of one session through their callbacks. Init success leads to login, and
 * login success leads to checkFailBill for server s1 and role r1 with the game id loaded at init.
 * That leads to a pay for order-1001, and a paid order leads to a gem_pack_bought event that is
 * flushed at once. Each failure callback only prints, which ends the chain. The lifecycle
 * overrides pass onResume, onStop and onDestroy on to the SDK after the Activity's own handling.
 */
package com.example.game;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.dalnezo.gp.DalnezoSDK;
import com.dalnezo.gp.SdkTool.DalnezoUtil;
import com.dalnezo.gp.listenerCallback.IFuntionCheck;
import com.dalnezo.gp.listenerCallback.OnInitSDKListener;
import com.dalnezo.gp.listenerCallback.OnLoginCallbackListener;
import com.dalnezo.gp.listenerCallback.OnWebPayCallbackListener;
import com.zenratra.sdk.dataacqu.YFDataAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * A short example game: it starts the game SDK (the player agrees to the privacy terms), logs in,
 * picks a role, buys a gem pack and records the purchase with the data SDK. Its config is the
 * meta-data of src/test/AndroidManifest.xml. It prints what each SDK call gave back.
 */
public class ExampleGameActivity extends Activity {

    /**
     * Assigned in onCreate; the lifecycle forwards below use it with no null check.
     */
    private DalnezoSDK sdk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        say("DalnezoSDK.sdkInitialize: privacy dialog shown on first start");
        sdk = DalnezoSDK.sdkInitialize(this, getApplication(), new OnInitSDKListener() {
            @Override
            public void success() {
                say("sdkInitialize -> success");
                // The SDK may report before sdkInitialize returns, so the next step is posted.
                new Handler(Looper.getMainLooper()).post(() -> login());
            }

            @Override
            public void fail() {
                say("sdkInitialize -> fail");
            }
        });
    }

    /**
     * Opens the login dialog; on success the uid is passed on to role selection.
     */
    private void login() {
        say("DalnezoSDK.login: login dialog shown");
        sdk.login(this, new OnLoginCallbackListener() {
            @Override
            public void onLoginSuccess(String uid, String token) {
                say("login -> uid " + uid);
                chooseRole(uid);
            }

            @Override
            public void onLoginFail(String msg) {
                say("login -> failed: " + msg);
            }
        });
    }

    /**
     * Reports the chosen server and role before buying; the float status values it gets back are
     * only printed.
     */
    private void chooseRole(String uid) {
        say("DalnezoSDK.checkFailBill for server s1, role r1");
        // GAME_ID is read here, after init, when DalnezoUtil holds the value loaded from the game
        // config.
        sdk.checkFailBill(this, "s1", "r1", uid, DalnezoUtil.getInstance().GAME_ID, new IFuntionCheck() {
            @Override
            public void onSuccess(String floatStatus, String floatgiftStatus) {
                say("checkFailBill -> floatStatus " + floatStatus + ", floatgiftStatus " + floatgiftStatus);
                buyGems();
            }

            @Override
            public void onFail(String msg) {
                say("checkFailBill -> failed: " + msg);
            }
        });
    }

    private void buyGems() {
        say("DalnezoSDK.pay: order-1001, gem_pack");
        sdk.pay(this, "s1", "r1", "order-1001", "gem_pack", "from-example", new OnWebPayCallbackListener() {
            @Override
            public void onPaySuccess(String coOrderId) {
                say("pay -> paid " + coOrderId);
                Map<String, Object> props = new HashMap<>();
                props.put("order", coOrderId);
                props.put("sku", "gem_pack");
                say("YFDataAgent.trackEvents(\"gem_pack_bought\") then flushData");
                // The event is queued first, and flushData then asks for the upload at once;
                // ExampleGameRun waits for this event at the data server.
                YFDataAgent.trackEvents("gem_pack_bought", props);
                YFDataAgent.flushData();
            }

            @Override
            public void onPayFail(String coOrderId, String msg) {
                say("pay -> not paid " + coOrderId + ": " + msg);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        sdk.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        sdk.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // On the SDK this hides the float view, resets the pay state and stops and unbinds
        // FloatViewService, as DestroyTest checks.
        sdk.onDestroy();
    }

    /**
     * The prefix separates the game's lines from the player and server lines that ExampleGameRun
     * prints.
     */
    static void say(String line) {
        System.out.println("[game] " + line);
    }
}
