/*
 * Reports a login result: the uid and token on success, or the server's message on failure.
 */
package com.dalnezo.gp.listenerCallback;

public interface OnLoginCallbackListener {
    void onLoginSuccess(String uid, String token);

    void onLoginFail(String msg);
}
