/*
 * Delivers a time in milliseconds, or a failure message when none was obtained.
 */
package com.zenratra.sdk.dataacqu.listener;

public interface TimeCallBack {
    void onSuccess(long time);
    void onFailed(String msg);
}
