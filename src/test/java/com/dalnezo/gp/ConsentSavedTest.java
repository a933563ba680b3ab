/*
 * Checks that once the launch flag is in the LoginCount preferences, sdkInitialize reports success
 * before it returns and shows no dialog, and the pay object is still created afterwards.
 */
package com.dalnezo.gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ConsentSavedTest extends GameSdkTestCase {

    @Test
    public void aLaterStartSkipsTheDialog() {
        prefs().edit().putString("isHasOpenLuanch", "1").commit();
        DalnezoSDK sdk = DalnezoSDK.sdkInitialize(activity, activity.getApplication(), initListener);

        assertEquals("[init success]", heard.toString());
        assertNull(ShadowDialog.getLatestDialog());
        await(() -> sdk.getUgamePay() != null);
    }
}
