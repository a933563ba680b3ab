/*
 * Receives the DalnezoPay that DalnezoUtil.init creates for the game's activity.
 */
package com.dalnezo.gp.listenerCallback;

import com.dalnezo.gp.DalnezoPay;

public interface OnInitListener {
    void initGooglePay(DalnezoPay ugamePay);
}
