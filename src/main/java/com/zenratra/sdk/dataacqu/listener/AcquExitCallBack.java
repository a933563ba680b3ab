/*
 * Callback with a single onExit hook that takes no arguments.
 */
package com.zenratra.sdk.dataacqu.listener;

public interface AcquExitCallBack {
    void onExit();
}
