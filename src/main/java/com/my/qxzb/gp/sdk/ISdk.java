/*
 * Contract for an SDK wrapper's init, login, pay, exit and lifecycle calls, implemented by
 * SdkTool.
 */
package com.my.qxzb.gp.sdk;

import org.json.JSONObject;

public interface ISdk {
    void pay(JSONObject config);

    void initSDK();

    void login();

    void exitGame();

    void onPause();
    void onResume();

}
