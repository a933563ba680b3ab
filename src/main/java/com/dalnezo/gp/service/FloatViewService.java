/*
 * A bound service whose binder hands out the service itself and also acts as the login listener.
 * It holds one FloatView, which registers itself from its own constructor, and shows or hides it.
 * Both calls do nothing until a view has registered, and the view is hidden when the service is
 * destroyed.
 */
package com.dalnezo.gp.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.dalnezo.gp.SdkTool.LogTools;
import com.dalnezo.gp.listenerCallback.OnFloatLintener;
import com.dalnezo.gp.widget.FloatView;

/**
 * Keeps the floating button and shows or hides it for the game.
 */
public class FloatViewService extends Service {

    private final FloatViewServiceBinder binder = new FloatViewServiceBinder();
    private FloatView floatView;

    public class FloatViewServiceBinder extends Binder implements OnFloatLintener {
        public FloatViewService getService() {
            return FloatViewService.this;
        }

        @Override
        public void onLoginSuccess(String uid) {
            LogTools.k("float user " + uid);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /** Called by the FloatView this service shows. */
    public void setFloatView(FloatView floatView) {
        // A later FloatView replaces the earlier one, which the service then no longer controls.
        this.floatView = floatView;
    }

    public void showFloat() {
        if (floatView != null) {
            floatView.show();
        }
    }

    public void hideFloat() {
        if (floatView != null) {
            floatView.hide();
        }
    }

    @Override
    public void onDestroy() {
        hideFloat();
        super.onDestroy();
    }
}
