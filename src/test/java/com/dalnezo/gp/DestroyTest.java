/*
 * Checks that onDestroy ends a running session. The float view shown on resume is hidden, the pay
 * state is reset to 0, and FloatViewService is stopped and unbound. getInstance then no longer
 * returns the destroyed SDK.
 */
package com.dalnezo.gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;

import com.dalnezo.gp.SdkTool.DalnezoUtil;
import com.dalnezo.gp.service.FloatViewService;

import org.junit.Test;

public class DestroyTest extends GameSdkTestCase {

    @Test
    public void onDestroyHidesStopsAndUnbinds() {
        // Saved before start; with this value the float view is expected to be VISIBLE after
        // onResume.
        prefs().edit().putString("floatStatus", "0").commit();
        DalnezoSDK sdk = startWithConsent();
        await(() -> sdk.onFloatLintener != null);
        sdk.onResume();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The float view is taken to be the last child added to the activity's content frame.
        View floatView = content.getChildAt(content.getChildCount() - 1);
        assertEquals(View.VISIBLE, floatView.getVisibility());
        // A nonzero pay state, so that the reset done by onDestroy can be seen.
        DalnezoUtil.getInstance().PAY_STATE = 1;

        sdk.onDestroy();
        assertEquals(View.GONE, floatView.getVisibility());
        assertEquals(0, DalnezoUtil.getInstance().PAY_STATE);
        assertEquals(FloatViewService.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());
        assertFalse(shadowOf(activity.getApplication()).getUnboundServiceConnections().isEmpty());
        assertNotSame(sdk, DalnezoSDK.getInstance());
    }
}
