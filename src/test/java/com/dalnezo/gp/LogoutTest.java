/*
 * Checks that logout after a login removes the saved uid and token from preferences. It also
 * checks that a new login dialog is shown, not the one used to log in.
 */
package com.dalnezo.gp;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Looper;

import com.dalnezo.usdklib.R;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

public class LogoutTest extends GameSdkTestCase {

    @Test
    public void logoutClearsTheSessionAndShowsLoginAgain() {
        DalnezoSDK sdk = startWithConsent();
        login(sdk, "hero42");
        Dialog loginDialog = ShadowDialog.getLatestDialog();
        assertTrue(prefs().contains("paysdkUid") && prefs().contains("token"));

        sdk.logout(activity, loginListener);
        // Runs pending main-thread work so the new login dialog is showing before the checks.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prefs().contains("paysdkUid"));
        assertFalse(prefs().contains("token"));
        assertNotSame(loginDialog, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.login_button) != null);
    }
}
