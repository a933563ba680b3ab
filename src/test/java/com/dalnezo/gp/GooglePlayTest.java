/*
 * Checks googlePlay while billing is missing. A call with an empty sku saves the server id, extra
 * text and order id to preferences and shows the recharge-failure toast. A call with the sku
 * gem_pack shows the Google Play initialization-failure toast instead.
 */
package com.dalnezo.gp;

import static org.junit.Assert.assertEquals;

import com.dalnezo.usdklib.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class GooglePlayTest extends GameSdkTestCase {

    @Test
    public void googlePlaySavesTheOrderAndReportsThatBillingIsMissing() {
        DalnezoSDK sdk = startWithConsent();
        sdk.getUgamePay().googlePlay(activity, "s1", "gems", "order-1", "", "extra", null);
        assertEquals(activity.getString(R.string.recharge_failure), ShadowToast.getTextOfLatestToast());
        assertEquals("s1", prefs().getString("serverId", ""));
        assertEquals("extra", prefs().getString("cText", ""));
        assertEquals("order-1", prefs().getString("coOrderId", ""));

        sdk.getUgamePay().googlePlay(activity, "s1", "gems", "order-2", "gem_pack", "extra", null);
        assertEquals(activity.getString(R.string.google_play_initialization_failure), ShadowToast.getTextOfLatestToast());
    }
}
