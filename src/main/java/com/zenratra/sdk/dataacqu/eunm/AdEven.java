/*
 * Names the five ad events, each paired with the lower-case string that getName returns.
 */
package com.zenratra.sdk.dataacqu.eunm;

public enum AdEven {
    AD_LOAD("ad_load"),
    AD_SHOW("ad_show"),
    AD_CLICK("ad_click"),
    AD_START("ad_start"),
    AD_END("ad_end");

    private final String name;

    AdEven(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
