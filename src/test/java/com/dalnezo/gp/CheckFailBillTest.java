/*
 * Tests DalnezoSDK.checkFailBill against a fake game server. The first call saves the role and
 * server ids and fetches the two switches. An immediate second call saves nothing and sends no
 * request. The floatStatus switch decides whether onResume shows the floating button and whether
 * onStop hides it.
 */
package com.dalnezo.gp;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import com.dalnezo.gp.listenerCallback.IFuntionCheck;
import com.dalnezo.gp.widget.FloatView;

import org.junit.Test;

public class CheckFailBillTest extends GameSdkTestCase {

    @Test
    public void theRoleIsSavedAndTheSwitchesDriveTheFloatingButtonAndAFastRepeatIsSkipped() {
        DalnezoSDK sdk = startWithConsent();
        // Waits until the SDK has set onFloatLintener before running any check.
        await(() -> sdk.onFloatLintener != null);
        sdk.checkFailBill(activity, "s1", "r7", "u1", "1001", check);
        // Repeated at once with different ids. The assertions below show neither id was saved and
        // no request was sent.
        sdk.checkFailBill(activity, "s2", "r8", "u1", "1001", check);
        assertEquals("r7", prefs().getString("payroleId", ""));
        assertEquals("s1", prefs().getString("payserverId", ""));
        // "0 1" means floatStatus "0" and floatgiftStatus "1" as reported to the callback. The
        // prefs hold the same strings.
        await(() -> heard.contains("switches 0 1"));
        assertEquals("0", prefs().getString("floatStatus", ""));
        assertEquals("1", prefs().getString("floatgiftStatus", ""));
        assertEquals("r7", gameServer.last("/function").optString("roleId"));
        // Exactly one /function request was made, despite the two calls.
        assertEquals(1, gameServer.requests.stream().filter(r -> r.optString("path").equals("/function")).count());

        sdk.onResume();
        FloatView floatView = findFloatView();
        assertEquals(View.VISIBLE, floatView.getVisibility());
        sdk.onStop();
        // With floatStatus "0", onResume shows the button and onStop hides it.
        assertEquals(View.GONE, floatView.getVisibility());

        // Switched off by the server: the next check hides the button and onResume keeps it hidden.
        sdk.onResume();
        gameServer.setFloatStatus("1");
        // Waits 600 ms so that this check is not skipped the way the quick repeat was.
        SystemClock.sleep(600);
        sdk.checkFailBill(activity, "s1", "r7", "u1", "1001", check);
        await(() -> heard.contains("switches 1 1"));
        // floatStatus "1" hides the button as soon as the check answers.
        assertEquals(View.GONE, floatView.getVisibility());
        sdk.onResume();
        assertEquals(View.GONE, floatView.getVisibility());
    }

    /**
     * Records both outcomes as text in heard, which the await conditions match against.
     */
    private final IFuntionCheck check = new IFuntionCheck() {
        @Override
        public void onSuccess(String floatStatus, String floatgiftStatus) {
            heard.add("switches " + floatStatus + " " + floatgiftStatus);
        }

        @Override
        public void onFail(String msg) {
            heard.add("switches failed " + msg);
        }
    };

    /**
     * Looks only at the direct children of the content view, and fails the test when none is a
     * FloatView.
     */
    private FloatView findFloatView() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof FloatView) {
                return (FloatView) content.getChildAt(i);
            }
        }
        throw new AssertionError("no floating button");
    }
}
