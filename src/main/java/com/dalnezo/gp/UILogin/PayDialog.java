/*
 * Builds a fullscreen, non-cancelable dialog around a WebView that loads the game server's /pay
 * page, with the order's fields as query parameters and the uid taken from the saved login.
 * PAY_STATE on the DalnezoUtil singleton is 1 while the dialog is open, and finish sets it back to
 * 0 when the Done check ends either way. Done posts the order id to /paystatus. Only an answer
 * with paid set to true counts as success.
 */
package com.dalnezo.gp.UILogin;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalnezo.gp.SdkTool.DalnezoUtil;
import com.dalnezo.gp.listenerCallback.OnWebPayCallbackListener;
import com.dalnezo.usdklib.R;

import org.json.JSONObject;

/**
 * The web pay dialog, shown by its constructor: the game server's pay page for one order. Done
 * asks the server whether the order was paid and reports that to the listener.
 */
public class PayDialog extends Dialog {

    public PayDialog(Activity activity, String serverId, String roleId, final String coOrderId, String sku, String Ctext,
                     final OnWebPayCallbackListener onWebPayCallbackListener) {
        super(activity, R.style.Dialog_Fullscreen);
        final DalnezoUtil util = DalnezoUtil.getInstance();
        // The uid is an empty string when no login has been saved, and the page is still loaded.
        String uid = activity.getSharedPreferences("LoginCount", Activity.MODE_PRIVATE).getString("paysdkUid", "");
        // appendQueryParameter percent-encodes each value, so characters such as spaces or & stay
        // inside their own parameter.
        String url = Uri.parse(util.LOGINURL + "/pay").buildUpon()
                .appendQueryParameter("gid", util.GAME_ID)
                .appendQueryParameter("uid", uid)
                .appendQueryParameter("serverId", serverId)
                .appendQueryParameter("roleId", roleId)
                .appendQueryParameter("coOrderId", coOrderId)
                .appendQueryParameter("sku", sku)
                .appendQueryParameter("ctext", Ctext)
                .build().toString();
        setContentView(R.layout.dialog_pay);
        setCancelable(false);
        WebView web = findViewById(R.id.pay_web);
        // JavaScript is enabled so the pay page's scripts can run.
        web.getSettings().setJavaScriptEnabled(true);
        web.setWebViewClient(new WebViewClient());
        web.loadUrl(url);
        findViewById(R.id.pay_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog stays open until the server answers, then closes whatever the
                // outcome.
                util.post("/paystatus", new String[]{"gid", util.GAME_ID, "coOrderId", coOrderId}, new DalnezoUtil.Result() {
                    @Override
                    public void onAnswer(JSONObject answer) {
                        finish();
                        // optBoolean gives false when "paid" is missing, so such an answer is
                        // reported as unpaid.
                        if (answer.optBoolean("paid")) {
                            onWebPayCallbackListener.onPaySuccess(coOrderId);
                        } else {
                            onWebPayCallbackListener.onPayFail(coOrderId, "unpaid");
                        }
                    }

                    @Override
                    public void onFail(String msg) {
                        finish();
                        onWebPayCallbackListener.onPayFail(coOrderId, msg);
                    }
                });
            }
        });
        // The flag is set only once the dialog is fully built, just before it is shown.
        util.PAY_STATE = 1;
        show();
    }

    private void finish() {
        DalnezoUtil.getInstance().PAY_STATE = 0;
        dismiss();
    }
}
