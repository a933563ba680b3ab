/*
 * A callback with no arguments, one method for success and one for failure.
 */
package com.dalnezo.gp.listenerCallback;

public interface OnInitPrivacyListener {
    void success();

    void fail();
}
