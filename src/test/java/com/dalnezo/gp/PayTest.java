/*
 * Checks the web pay flow after a login. pay opens a dialog whose WebView loads the game server's
 * /pay page, with the server, role, order, sku, extra text, game id and uid as query parameters,
 * and sets the pay state to 1. Pressing Done reports the order to the listener as paid or not
 * paid, depending on whether the game server has the order marked paid.
 */
package com.dalnezo.gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.net.Uri;
import android.webkit.WebView;

import com.dalnezo.gp.SdkTool.DalnezoUtil;
import com.dalnezo.gp.listenerCallback.OnWebPayCallbackListener;
import com.dalnezo.stub.GameServer;
import com.dalnezo.usdklib.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class PayTest extends GameSdkTestCase {

    /**
     * Records both outcomes with the order id, and for a failure also the message, so the test can
     * wait for one exact string.
     */
    private final OnWebPayCallbackListener payListener = new OnWebPayCallbackListener() {
        @Override
        public void onPaySuccess(String coOrderId) {
            heard.add("paid " + coOrderId);
        }

        @Override
        public void onPayFail(String coOrderId, String msg) {
            heard.add("not paid " + coOrderId + " " + msg);
        }
    };

    @Test
    public void thePayPageIsForTheOrderAndItsResultIsReported() {
        DalnezoSDK sdk = startWithConsent();
        login(sdk, "hero42");

        sdk.pay(activity, "s1", "r7", "order-1", "gem_pack", "extra", payListener);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the last URL the WebView loaded is inspected.
        Uri page = Uri.parse(shadowOf((WebView) dialog.findViewById(R.id.pay_web)).getLastLoadedUrl());
        // Scheme, authority and path are compared as one string, while the query parameters are
        // checked one by one below.
        assertEquals(gameServer.url() + "/pay", page.getScheme() + "://" + page.getAuthority() + page.getPath());
        assertEquals("s1", page.getQueryParameter("serverId"));
        assertEquals("r7", page.getQueryParameter("roleId"));
        assertEquals("order-1", page.getQueryParameter("coOrderId"));
        assertEquals("gem_pack", page.getQueryParameter("sku"));
        assertEquals("extra", page.getQueryParameter("ctext"));
        assertEquals("1001", page.getQueryParameter("gid"));
        assertEquals(GameServer.uidFor("hero42"), page.getQueryParameter("uid"));
        assertEquals(1, DalnezoUtil.getInstance().PAY_STATE);

        dialog.findViewById(R.id.pay_done).performClick();
        // order-1 was never marked paid, so the failure arrives with the message unpaid, and the
        // dialog is closed afterwards.
        await(() -> heard.contains("not paid order-1 unpaid"));
        assertFalse(dialog.isShowing());

        // Marked paid before pay is called, so pressing Done finds it paid.
        gameServer.setPaid("order-2");
        sdk.pay(activity, "s1", "r7", "order-2", "gem_pack", "extra", payListener);
        ShadowDialog.getLatestDialog().findViewById(R.id.pay_done).performClick();
        await(() -> heard.contains("paid order-2"));
        // After a successful payment the pay state is back to 0.
        assertEquals(0, DalnezoUtil.getInstance().PAY_STATE);
    }
}
