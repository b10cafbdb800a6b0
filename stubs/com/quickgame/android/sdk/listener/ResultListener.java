package com.quickgame.android.sdk.listener;

/**
 * Stand-in for the QuickGame SDK's answer to a bind or a share: success with its detail, or failure
 * with a message.
 */
public interface ResultListener {
    void onSuccess(String detail);

    void onFailed(String message);
}
