/*
 * RegUtil calls onSuccess with the server's non-blank region, otherwise onFailed.
 */
package com.zenratra.sdk.dataacqu.listener;

public interface RegionCallback {
    void onSuccess(String region);
    void onFailed(String msg);
}
