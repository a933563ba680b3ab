/*
 * A callback with no arguments, one method for success and one for failure.
 */
package com.dalnezo.gp.listenerCallback;

public interface OnInitSDKListener {
    void success();

    void fail();
}
