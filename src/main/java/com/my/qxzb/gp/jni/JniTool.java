/*
 * Bridges the Egret runtime's script layer and native code in both directions. initJSCallAndroid
 * stores the launcher and registers one handler per script-facing name. Action handlers turn the
 * message into a JSONObject through stringToJson and hand it to MainActivity.instance or the
 * SdkTool singleton. Query handlers build a JSONObject and reply under the same name through
 * AndroidCallJS. Native events such as login and payment results travel that same route under
 * names wrapped in underscores. initJSCallAndroid has to run before any AndroidCallJS call,
 * because the launcher lives only in the static field it sets.
 */
package com.my.qxzb.gp.jni;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.util.Log;

import com.my.qxzb.gp.MainActivity;
import com.my.qxzb.gp.sdk.SdkTool;
import com.my.qxzb.gp.util.PhoneUtils;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONException;
import org.json.JSONObject;

public class JniTool {

    private final static String TAG = "JniTools";
    /**
     * Set only by initJSCallAndroid and dereferenced by every AndroidCallJS call, so sending
     * anything to the script before then throws NullPointerException.
     */
    private static EgretNativeAndroid launcher;

    /**
     * Called from the SdkTool sign-in callback with a uid and token object; the script listens for
     * it as __login_result.
     */
    public static void loginResult(JSONObject json) {
        AndroidCallJS("__login_result", json);
    }

    /**
     * Sent with an empty object when the SDK reports sign-out.
     */
    public static void loginOut(JSONObject json) {
        AndroidCallJS("__login_out", json);
    }

    /**
     * Carries the payment outcome built in SdkTool.pay, whose code field is 1 for success, 0 for
     * failure and -1 for cancel.
     */
    public static void payResult(JSONObject json) {
        AndroidCallJS("__pay_result", json);
    }

    /**
     * Notifies the script under __exit_game; the exitGame handler registered in initJSCallAndroid
     * is separate and ends the process instead.
     */
    public static void exitGame(JSONObject json) {
        AndroidCallJS("__exit_game", json);
    }

    /**
     * This name and the ones after it end with underscores as well as starting with them, so the
     * script side must match each name exactly.
     */
    public static void bindGame(JSONObject json) {
        AndroidCallJS("__bindGame__", json);
    }

    public static void isGooglePreRegister(JSONObject json) {
        AndroidCallJS("__isGooglePreRegister__", json);
    }

    /**
     * Pause and resume notices pass the given object through, or a null payload when it is null.
     */
    public static void onPauseGame(JSONObject json){
        AndroidCallJS("__onPauseGame__", json);
    }

    public static void onResumeGame(JSONObject json){
        AndroidCallJS("__onResumeGame__", json);
    }

    /**
     * Each setExternalInterface call binds a name the script calls to a callback that receives its
     * message string. Handlers that answer do so by calling AndroidCallJS under the same name, so
     * the script must listen for that name rather than expect a return value.
     */
    public static void initJSCallAndroid(EgretNativeAndroid launcher) {
        JniTool.launcher = launcher;
        launcher.setExternalInterface("enterGame", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(TAG, "handler = submitFromWeb, data from web = " + message);
                enterGame(message);
            }
        });
        launcher.setExternalInterface("pay", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(TAG, "handler = submitFromWeb, data from web = " + message);
                pay(message);
            }
        });


        // This handler and the ones up to reportAdjustEvent parse the message and forward it to
        // MainActivity.instance, which gets null when the message is not a JSON object.
        launcher.setExternalInterface("report", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                report(message);
            }
        });
        // The script name reportFlyerEvent maps to reportAppsFlyer, so the two names differ across
        // the bridge.
        launcher.setExternalInterface("reportFlyerEvent", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                reportAppsFlyer(message);
            }
        });

        // The script name showBingUser reaches MainActivity.quickBindGame through
        // quickSdkBindUser.
        launcher.setExternalInterface("showBingUser", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                quickSdkBindUser(message);
            }
        });

        launcher.setExternalInterface("reportRoleInfo", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                reportRoleInfo(message);
            }
        });

        launcher.setExternalInterface("reportAdjustEvent", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                reportAdjust(message);
            }
        });

        // The message goes on as the raw string; it is not parsed here.
        launcher.setExternalInterface("facebookShareLink", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                facebookShareLink(message);
            }
        });

        // The message is only logged; SdkTool.exitGame calls System.exit(0), so no reply follows
        // and the __exit_game notice is not sent from this path.
        launcher.setExternalInterface("exitGame", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(TAG, "handler = submitFromWeb, data from web = " + message);
                SdkTool.getInstance().exitGame();
            }
        });

        // Replies with an aid key under getSDKAID; aid stays empty until SdkTool.init has read the
        // AppsFlyer UID, so asking before initSDK yields an empty value.
        launcher.setExternalInterface("getSDKAID", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                String aid = getSDKAID();
                JSONObject obj = new JSONObject();
                try {
                    obj.put("aid", aid);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                AndroidCallJS("getSDKAID", obj);
            }
        });

        // Replies with the platform field of the SdkTool singleton under the key platFormType,
        // e.g. "60001" while the default is unchanged.
        launcher.setExternalInterface("getSDKPlatformID", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(TAG, "handler = submitFromWeb, data from web = " + message);
                String platFormType = getSDKPlatformID();
                JSONObject obj = new JSONObject();
                try {
                    obj.put("platFormType", platFormType);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                AndroidCallJS("getSDKPlatformID", obj);
            }
        });

        // Replies with whatever MainActivity.getDeviceInfo returns, as a null payload if that is
        // null.
        launcher.setExternalInterface("getPhoneInfo", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                JSONObject obj = getPhoneInfo();
                AndroidCallJS("getPhoneInfo", obj);
            }
        });

        // No reply; what follows is up to MainActivity.initGame.
        launcher.setExternalInterface("initGame", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(TAG, "handler = submitFromWeb, data from web = " + message);
                MainActivity.instance.initGame();
            }
        });
        launcher.setExternalInterface("getPackageInfo", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(TAG, "handler = submitFromWeb, data from web = " + message);
                JSONObject obj = getPackageInfo();
                AndroidCallJS("getPackageInfo", obj);
            }
        });

        // Replies with the same platform id as getSDKPlatformID, not the int 10 returned by the
        // static getSDKPlatformSystem method.
        launcher.setExternalInterface("getSDKPlatformSystem", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(TAG, "handler = submitFromWeb, data from web = " + message);
                JSONObject mJSONObject = new JSONObject();
                try {
                    mJSONObject.put("platFormType",getSDKPlatformID());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                AndroidCallJS("getSDKPlatformSystem", mJSONObject);
            }
        });

        // Only forwards to MainActivity.instance.zhuXiao; nothing is sent back.
        launcher.setExternalInterface("zhuxiao", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(TAG, "handler = submitFromWeb, data from web = " + message);
                MainActivity.instance.zhuXiao();

            }
        });

        // Always answers with code -1, whatever the message holds.
        launcher.setExternalInterface("isIPhoneXSeries", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(TAG, "handler = submitFromWeb, data from web = " + message);
                JSONObject mJSONObject = new JSONObject();
                try {
                    mJSONObject.put("code", -1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                AndroidCallJS("isIPhoneXSeries", mJSONObject);
            }
        });

        // Reads only the first clip item; with no clip, or an item that carries no text, the
        // content key holds an empty string.
        launcher.setExternalInterface("getClipboardContent", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                JSONObject mJSONObject = new JSONObject();
                // The clipboard service is fetched through MainActivity.instance, so the activity
                // must exist when the script calls this.
                ClipboardManager cm = (ClipboardManager) MainActivity.instance.getSystemService(Context.CLIPBOARD_SERVICE);
                //获得粘贴数据
                ClipData clip = cm.getPrimaryClip();
                CharSequence text = clip == null ? null : clip.getItemAt(0).getText();
                String passValue = text == null ? "" : text.toString();
                try {
                    mJSONObject.put("content",passValue);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                AndroidCallJS("getClipboardContent", mJSONObject);
            }
        });

        launcher.setExternalInterface("hideLoadingView", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(TAG, "handler = submitFromWeb, data from web = " + message);
                MainActivity.instance.hideLoadingView();
            }
        });

        // Calls MainActivity.bindGame with no argument and ignores the message; the
        // native-to-script bindGame method uses the separate name __bindGame__.
        launcher.setExternalInterface("bindGame", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(TAG, "bind game ");
                MainActivity.instance.bindGame();
            }
        });

        // Signs out through SdkTool; the sign-out callback registered in SdkTool.init is what
        // tells the script.
        launcher.setExternalInterface("switchAccount", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                SdkTool.getInstance().switchAccount();
            }
        });

        // SdkTool.openReview passes an empty finish callback, so the script gets no reply.
        launcher.setExternalInterface("openReview", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                SdkTool.getInstance().openReview();
            }
        });


    }

    /**
     * Passes the parsed result on even when it is null, so MainActivity.enterGame receives null
     * for a message that is not a JSON object.
     */
    public static void enterGame(String message) {
        Log.d(TAG, "-----------enterGame");
        JSONObject json = stringToJson(message);
        MainActivity.instance.enterGame(json);
    }

    public static void pay(String message) {
        JSONObject json = stringToJson(message);
        MainActivity.instance.pay(json);
    }

    public static void report(String message) {
        JSONObject json = stringToJson(message);
        MainActivity.instance.report(json);
    }

    public static void reportAppsFlyer(String message) {
        JSONObject json = stringToJson(message);
        MainActivity.instance.reportAppsFlyer(json);
    }

    public static void quickSdkBindUser(String message) {
        JSONObject json = stringToJson(message);
        MainActivity.instance.quickBindGame(json);
    }

    public static void reportAdjust(String message) {
        JSONObject json = stringToJson(message);
        MainActivity.instance.reportAdjust(json);
    }

    public static void reportRoleInfo(String message) {
        JSONObject json = stringToJson(message);
        MainActivity.instance.reportRoleInfo(json);
    }

    public static void facebookShareLink(String message) {
        MainActivity.instance.facebookShareLink(message);
    }

    /**
     * Both getters read fields of the SdkTool singleton, creating it on first use.
     */
    public static String getSDKAID() {
        return SdkTool.getInstance().aid;
    }

    public static String getSDKPlatformID() {
        return SdkTool.getInstance().platform;
    }

    public static int getCid() {
        return 1;
    }

    public static int getSDKPlatformSystem() {
        return 10;
    }


    /**
     * The result is {"cid":"1","cient_ver":"<app version code>"}. If anything throws, the exception is
     * swallowed and the object keeps only the keys already put.
     */
    public static JSONObject getPackageInfo() {
        JSONObject obj = new JSONObject();
        try {
            String cid = getCid() + "";
            // The version code becomes a string by concatenation, so the key holds text such as
            // "12" rather than a number.
            String clientVer = PhoneUtils.getVersionCode(MainActivity.instance) + "";

            obj.put("cid", cid);
            obj.put("cient_ver", clientVer);
        } catch (Exception e) {

        }
        return obj;
    }

    public static JSONObject getPhoneInfo() {
        return MainActivity.instance.getDeviceInfo();
    }

    /**
     * Sends obj as JSON text to the named script handler, or null when obj is null. Requires
     * the launcher stored by initJSCallAndroid.
     */
    public static void AndroidCallJS(String name, JSONObject obj) {
        if (obj == null) {
            Log.d(TAG, "AndroidCallJS--" + name + " param-- = null");
            launcher.callExternalInterface(name, null);
        } else {
            Log.d(TAG, "AndroidCallJS--" + name + " param-- " + obj.toString());
            launcher.callExternalInterface(name, obj.toString());
        }
    }

    /**
     * Returns null for null input and for text that is not a JSON object: "[1,2]" makes the
     * constructor throw JSONException, which is printed and swallowed. Every result, null
     * included, is logged through JniLog before it is returned.
     */
    public static JSONObject stringToJson(String value) {
        JSONObject jsonObject = null;
        try {
            Log.d(TAG, "stringToJson:" + value);
            if (value != null) {
                jsonObject = new JSONObject(value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JniLog(jsonObject);
        return jsonObject;
    }

    /**
     * Debug helper that logs the object's JSON text, or a fixed marker for null.
     */
    public static void JniLog(JSONObject obj) {
        if (obj != null) {
            Log.d(TAG, obj.toString());
        } else {
            Log.d(TAG, "obj is null!!!");
        }
    }

    /**
     * Sends a share outcome to the script under __facebookShareLink__.
     */
    public static void facebookShareLinkCallback(JSONObject obj) {
        AndroidCallJS("__facebookShareLink__", obj);
    }

}
