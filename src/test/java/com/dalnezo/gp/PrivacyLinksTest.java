/*
 * Checks the two links of the privacy dialog. Each click starts LoadingPrivacy, and building that
 * activity from the started intent gives a WebView that loads either the privacy page or the
 * sharing page.
 */
package com.dalnezo.gp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dalnezo.gp.SdkTool.LoadingPrivacy;
import com.dalnezo.usdklib.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class PrivacyLinksTest extends GameSdkTestCase {

    @Test
    public void theLinksOpenThePrivacyAndSharingPages() {
        DalnezoSDK.sdkInitialize(activity, activity.getApplication(), initListener);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.privacy).performClick();
        assertEquals("https://sdkapi.sdkvendor.example/privacy_cn.html", loadedPage());
        dialog.findViewById(R.id.privacy_share).performClick();
        assertEquals("https://sdkapi.sdkvendor.example/share_cn.html", loadedPage());
    }

    private String loadedPage() {
        // Takes the next started intent from the queue, so the two clicks are checked in the order
        // they were made.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoadingPrivacy.class.getName(), intent.getComponent().getClassName());
        LoadingPrivacy page = Robolectric.buildActivity(LoadingPrivacy.class, intent).setup().get();
        // The page's WebView is expected to be the first child of the content frame.
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        return shadowOf(web).getLastLoadedUrl();
    }
}
