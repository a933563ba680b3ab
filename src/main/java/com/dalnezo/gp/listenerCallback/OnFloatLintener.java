package com.dalnezo.gp.listenerCallback;

/**
 * Told by the login dialog who logged in, so the floating button acts for that user.
 */
public interface OnFloatLintener {
    void onLoginSuccess(String uid);
}
