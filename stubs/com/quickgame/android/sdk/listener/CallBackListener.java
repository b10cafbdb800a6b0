package com.quickgame.android.sdk.listener;

/**
 * Stand-in for the QuickGame SDK's listener that is told when a screen it opened closes.
 */
public interface CallBackListener {
    void onFinish();
}
