/*
 * Hosts the game engine for the session: onCreate builds the Egret engine, registers the
 * script-facing interfaces through JniTool before loading LaunchActivity.gameUrl, shows the
 * engine's root layout with the loading view laid over it, then starts the SDK through SdkTool.
 * Lifecycle and Back events go to the script with a null message, and pause and resume also go to
 * SdkTool. Script requests that carry a message are passed on to SdkTool. Bind and share answers
 * come back from QuickGameManager through listeners and return to the script through JniTool as
 * JSON built by result().
 */
package com.my.qxzb.gp;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.my.qxzb.gp.jni.IJni;
import com.my.qxzb.gp.jni.JniTool;
import com.my.qxzb.gp.sdk.SdkTool;
import com.my.qxzb.gp.util.PhoneUtils;
import com.quickgame.android.sdk.QuickGameManager;
import com.quickgame.android.sdk.listener.ResultListener;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts the Egret runtime that runs the game, with the loading view over it until the script hides
 * it. JniTool hands the script's calls here; a malformed message arrives as null and is left alone.
 */
public class MainActivity extends Activity implements IJni {

    /**
     * Set in onCreate, so it points at the most recently created MainActivity.
     */
    public static MainActivity instance;
    private EgretNativeAndroid nativeAndroid;
    private View loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        nativeAndroid = new EgretNativeAndroid(this);
        // The launcher puts this extra on the intent, and it is written to the engine config
        // before initialize runs.
        nativeAndroid.config.preloadPath = getIntent().getStringExtra("preloadPath");
        // Registered before initialize, so the interfaces exist by the time the game is loaded.
        JniTool.initJSCallAndroid(nativeAndroid);
        nativeAndroid.initialize(LaunchActivity.gameUrl);
        setContentView(nativeAndroid.getRootFrameLayout());
        loadingView = getLayoutInflater().inflate(R.layout.activity_main, null);
        // Added after the engine's own content, so it is drawn on top; it stays until the script
        // calls hideLoadingView.
        nativeAndroid.getRootFrameLayout().addView(loadingView);
        SdkTool.getInstance().initSDK();
    }

    @Override
    protected void onPause() {
        super.onPause();
        JniTool.onPauseGame(null);
        SdkTool.getInstance().onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        JniTool.onResumeGame(null);
        SdkTool.getInstance().onResume();
    }

    /**
     * Back asks the script, which confirms and calls exitGame.
     */
    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so pressing Back does not finish the activity.
        JniTool.exitGame(null);
    }

    public void initGame() {
        SdkTool.getInstance().login();
    }

    public void zhuXiao() {
        SdkTool.getInstance().switchAccount();
    }

    @Override
    public void enterGame(JSONObject config) {
        if (config != null) SdkTool.getInstance().report(config);
    }

    @Override
    public void pay(JSONObject config) {
        if (config != null) SdkTool.getInstance().pay(config);
    }

    @Override
    public void report(JSONObject config) {
        if (config != null) SdkTool.getInstance().report(config);
    }

    public void reportRoleInfo(JSONObject config) {
        if (config != null) SdkTool.getInstance().reportRoleInfo(config);
    }

    public void reportAppsFlyer(JSONObject config) {
        if (config != null) SdkTool.getInstance().reportFlyerEvent(config);
    }

    public void reportAdjust(JSONObject config) {
        if (config != null) SdkTool.getInstance().reportAdjustEvent(config);
    }

    public void quickBindGame(JSONObject config) {
        // Only checks that the message parsed; its content is not used.
        if (config != null) bindGame();
    }

    /**
     * Answers the script under __bindGame__ with code 1 and the uid, or code 0 and the message.
     */
    public void bindGame() {
        QuickGameManager.getInstance().bindUser(this, new ResultListener() {
            @Override
            public void onSuccess(String uid) {
                JniTool.bindGame(result(1, "uid", uid));
            }

            @Override
            public void onFailed(String message) {
                JniTool.bindGame(result(0, "message", message));
            }
        });
    }

    /**
     * Answers the script under __facebookShareLink__ with code 1 and the link, or code 0 and the
     * message.
     */
    public void facebookShareLink(String link) {
        QuickGameManager.getInstance().shareLink(this, link, new ResultListener() {
            @Override
            public void onSuccess(String sharedLink) {
                JniTool.facebookShareLinkCallback(result(1, "link", sharedLink));
            }

            @Override
            public void onFailed(String message) {
                JniTool.facebookShareLinkCallback(result(0, "message", message));
            }
        });
    }

    /**
     * Builds {"code":code, key:value}: result(0, "message", "empty link") gives
     * {"code":0,"message":"empty link"}. If put throws, the object is returned with whatever was
     * added before the failure.
     */
    private static JSONObject result(int code, String key, String value) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("code", code);
            obj.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    public void hideLoadingView() {
        // Removal is posted to the UI thread, so it does not matter which thread the call arrives
        // on.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                nativeAndroid.getRootFrameLayout().removeView(loadingView);
            }
        });
    }

    public JSONObject getDeviceInfo() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("model", Build.MODEL);
            obj.put("brand", Build.BRAND);
            obj.put("systemVersion", Build.VERSION.RELEASE);
            // Read from the package manager for this install; PhoneUtils gives 0 when the package
            // info cannot be read.
            obj.put("versionCode", PhoneUtils.getVersionCode(this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }
}
