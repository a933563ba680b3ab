/*
 * Reports an init outcome: success with no data, failure with a message.
 */
package com.zenratra.sdk.dataacqu.listener;

public interface AcquInitCallBack {
    void onInitSuccess();
    void onInitFailed(String msg);
}
