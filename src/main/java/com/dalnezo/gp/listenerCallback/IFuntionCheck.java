package com.dalnezo.gp.listenerCallback;

/**
 * The function switches the game server gives for a role. floatStatus "0" shows the floating
 * button.
 */
public interface IFuntionCheck {
    void onSuccess(String floatStatus, String floatgiftStatus);

    void onFail(String msg);
}
