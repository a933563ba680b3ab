/*
 * Walks the first start. sdkInitialize shows the privacy dialog and reports nothing until the
 * player agrees. Agreeing saves the launch flag and starts FloatViewService. It loads the game id,
 * login URL and TapTap client id and token from the game server, and sends the version check with
 * that game id. It then asks the data server for a fid and reports init success exactly once.
 */
package com.dalnezo.gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.dalnezo.gp.SdkTool.DalnezoUtil;
import com.dalnezo.gp.service.FloatViewService;
import com.dalnezo.usdklib.R;
import com.taptap.sdk.core.TapTapSdk;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class FirstStartTest extends GameSdkTestCase {

    @Test
    public void agreeingToPrivacyStartsEverything() {
        DalnezoSDK sdk = DalnezoSDK.sdkInitialize(activity, activity.getApplication(), initListener);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(heard.isEmpty());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_agree).performClick();

        assertEquals("1", prefs().getString("isHasOpenLuanch", ""));
        assertEquals(FloatViewService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
        // The float listener, the version request and the fid request all arrive asynchronously,
        // so the main looper is pumped until all three have happened.
        await(() -> sdk.onFloatLintener != null && gameServer.last("/version") != null && !dataServer.fidRequests.isEmpty());
        assertEquals("1001", DalnezoUtil.getInstance().GAME_ID);
        assertEquals(gameServer.url(), DalnezoUtil.getInstance().LOGINURL);
        assertEquals("tap-client-1001", TapTapSdk.getOptions().getClientId());
        assertEquals("tap-token-1001", TapTapSdk.getOptions().getClientToken());
        assertTrue(sdk.getUgamePay() != null);
        assertEquals("1001", gameServer.last("/version").optString("gid"));
        assertEquals("[init success]", heard.toString());
    }
}
