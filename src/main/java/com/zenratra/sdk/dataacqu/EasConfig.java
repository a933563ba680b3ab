package com.zenratra.sdk.dataacqu;

/**
 * Settings a game hands to YFDataAgent.init: its store, whether it runs inland, and the address
 * of the data server.
 */
public class EasConfig {

    private String appStore;
    private boolean appInland;
    private String url;

    public String getAppStore() {
        return appStore;
    }

    public void setAppStore(String appStore) {
        this.appStore = appStore;
    }

    public boolean isAppInland() {
        return appInland;
    }

    public void setAppInland(boolean appInland) {
        this.appInland = appInland;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
