package com.taptap.sdk.core;

/**
 * Stand-in for the TapTap SDK's init options: client id, client token and region.
 */
public class TapTapSdkOptions {

    private final String clientId;
    private final String clientToken;
    private final int region;

    public TapTapSdkOptions(String clientId, String clientToken, int region) {
        this.clientId = clientId;
        this.clientToken = clientToken;
        this.region = region;
    }

    public String getClientId() {
        return clientId;
    }

    public String getClientToken() {
        return clientToken;
    }

    public int getRegion() {
        return region;
    }
}
