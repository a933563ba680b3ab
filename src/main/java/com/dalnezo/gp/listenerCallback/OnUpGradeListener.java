package com.dalnezo.gp.listenerCallback;

/**
 * The result of the upgrade check: success when the game server answered, faile when it did not.
 */
public interface OnUpGradeListener {
    void success();

    void faile();
}
