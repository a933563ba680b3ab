/*
 * Reports the web pay result for one order, keyed by the game's order id; a failure carries a
 * reason.
 */
package com.dalnezo.gp.listenerCallback;

public interface OnWebPayCallbackListener {
    void onPaySuccess(String coOrderId);

    void onPayFail(String coOrderId, String msg);
}
