/*
 * Drives the login dialog. With only the account filled, the button shows the login-empty toast
 * and the dialog stays open. Once a password is added, the login request carries the account. The
 * listener then gets the uid GameServer derives, that uid is saved as paysdkUid, and the dialog
 * closes.
 */
package com.dalnezo.gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import com.dalnezo.stub.GameServer;
import com.dalnezo.usdklib.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends GameSdkTestCase {

    @Test
    public void loginNeedsBothFieldsThenReportsTheUid() {
        DalnezoSDK sdk = startWithConsent();
        sdk.login(activity, loginListener);
        // The dialog appears asynchronously, so the looper is pumped until the latest dialog has
        // the login button.
        await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.login_button) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.login_account)).setText("hero42");
        dialog.findViewById(R.id.login_button).performClick();
        assertEquals(activity.getString(R.string.login_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        ((EditText) dialog.findViewById(R.id.login_password)).setText("secret");
        dialog.findViewById(R.id.login_button).performClick();
        String uid = GameServer.uidFor("hero42");
        await(() -> heard.contains("login " + uid));
        assertEquals(uid, prefs().getString("paysdkUid", ""));
        assertEquals("hero42", gameServer.last("/login").optString("account"));
        assertEquals(false, dialog.isShowing());
    }
}
