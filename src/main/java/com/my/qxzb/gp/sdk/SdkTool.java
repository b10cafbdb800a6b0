/*
 * Wraps the QuickGame SDK for sign-in, payment and role reporting, and AppsFlyer for event
 * logging. One lazily created instance, reached through getInstance, holds the sign-in state plus
 * the aid and platform values JniTool reads. init registers the SDK callbacks that store loginInfo
 * and push sign-in and sign-out to the script through JniTool. pay turns a script JSON object into
 * role and order objects and maps each payment outcome to a JniTool.payResult code. SDK calls pass
 * MainActivity.instance, so the activity has to exist before these methods run.
 */
package com.my.qxzb.gp.sdk;

import android.util.Base64;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.my.qxzb.gp.MainActivity;
import com.my.qxzb.gp.jni.JniTool;
import com.quickgame.android.sdk.QuickGameManager;
import com.quickgame.android.sdk.bean.QGOrderInfo;
import com.quickgame.android.sdk.bean.QGRoleInfo;
import com.quickgame.android.sdk.listener.CallBackListener;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkTool implements ISdk {

    private final static String TAG = "SdkTool";
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static SdkTool _instance;
    /**
     * Set to the uid and token object on sign-in and cleared to null on sign-out by the callbacks
     * in init.
     */
    public JSONObject loginInfo;
    /**
     * Sent to the script as platFormType and joined into the payment extras.
     */
    public String platform = "60001";
    /**
     * Empty until init stores the AppsFlyer UID.
     */
    public String aid = "";
    public String adid = "";
    /**
     * Goods id of the latest pay request; set before the SDK call and not cleared by the payment
     * callbacks.
     */
    public String currentGoodId;

    public static SdkTool getInstance() {
        if (_instance == null) {
            _instance = new SdkTool();
        }
        return _instance;
    }

    @Override
    public void initSDK() {
        init();
    }

    public void reportAdjustEvent(JSONObject obj) {

    }

    @Override
    public void login() {
        QuickGameManager.getInstance().login(MainActivity.instance);
    }

    @Override
    public void pay(JSONObject jsonObject) {
        // Fields default to empty strings because getString throws on the first missing key,
        // leaving that key and every later one unread. Key names, including ROLO_NAME and ROLO_ID,
        // must match what the script sends.
        String orderNo = "";
        String serverName = "";
        String serverID = "";
        String roleName = "";
        String goodName = "";
        String money = "";
        String vipLevel = "";
        String roleID = "";
        String roleLevel = "";
        String goodID = "";
        try {
            orderNo = jsonObject.getString("ORDER_NO");
            serverID = jsonObject.getString("SERVER_ID");
            money = jsonObject.getString("MONEY");
            goodID = jsonObject.getString("GOOD_ID");
            goodName = jsonObject.getString("GOOD_NAME");
            String num = jsonObject.getString("GOOD_NUM");
            roleLevel = jsonObject.getString("ROLE_LEVEL");
            roleName = jsonObject.getString("ROLO_NAME");
            roleID = jsonObject.getString("ROLO_ID");
            serverName = jsonObject.getString("SERVER_NAME");
            vipLevel = jsonObject.getString("VIP");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        QGRoleInfo roleInfo = new QGRoleInfo();

        //设置当前登陆的sever Id
        roleInfo.setServerId(serverID);
        //设置当前登陆的sever名字
        roleInfo.setServerName(serverName);
        roleInfo.setRoleName(roleName);
        //角色Id（必传）
        roleInfo.setRoleId(roleID);
        //角色等级（必传）
        roleInfo.setRoleLevel(roleLevel);
        //角色Vip等级 --非必传，选传
        roleInfo.setVipLevel(vipLevel);

        //订单信息
        QGOrderInfo orderInfo = new QGOrderInfo();
        //用户支付订单号，要保证唯一性 --（必传）
        orderInfo.setProductOrderId(orderNo);

        //订单标题，这里会显示到应用内购买页面，描述此次购买的信息
        orderInfo.setOrderSubject(goodName);
        //传入此次购买的商品SKU类型
        //如果消耗型商品 请设置为inapp
        //如果永久型商品 请设置为subs
        orderInfo.setSkuType("inapp");
        //传入购买此次商品建议用户使用的货币，GooglePlay会优先使用这个建议货币，
        //若当前用户无法使用，还是会使用用户默认货币进行支付
        orderInfo.setSuggestCurrency("USD");
        //传入此次购买的商品SKU Id
        double price = Double.parseDouble(money);
        // The amount and the goods id both use money minus 0.01: money "10" gives price 9.99,
        // amount 9.99 and goods id "com.and.qxzb.my.9.99.lb". money must parse as a double, or
        // NumberFormatException leaves pay before the SDK is called.
        orderInfo.setAmount(price - 0.01);
        // 金额需要调整
        price = price - 0.01;// com.and.qxzb.my.9.9.lb
        String goodsId = "com.and.qxzb.my." + price + ".lb";
        // Goods ids 1001 to 1008 inclusive drop the ".lb" suffix, so goodID "1003" with money "10"
        // gives "com.and.qxzb.my.9.99". goodID must parse as an int, or NumberFormatException ends
        // pay here.
        if (Integer.parseInt(goodID) >= 1001 && Integer.parseInt(goodID) <= 1008) {// 月卡 com.and.qxzb.my.6.99
            goodsId = "com.and.qxzb.my." + price;
        }
        // The extras set next are the Base64 of serverID and platform joined by a comma, e.g. of
        // "3,60001"; Base64.DEFAULT adds a line break to the encoded text.
        orderInfo.setGoodsId(goodsId);
        //角色自定义参数，这里不能传 type 的Key //游戏服务器配置
        orderInfo.setExtrasParams(Base64.encodeToString((serverID + "," + platform).getBytes(), Base64.DEFAULT));
        currentGoodId = goodID;
        Log.d(TAG, "pay information = :" + goodsId);
        // Each outcome goes to the script through JniTool.payResult: code 1 with order id, product
        // order id, goods id and extras on success, 0 on failure and -1 on cancel, the last two
        // with the error message.
        QuickGameManager.getInstance().pay(MainActivity.instance, orderInfo, roleInfo, new QuickGameManager.QGPaymentCallback() {
            @Override
            public void onPaySuccess(String orderId, String productOrderId, String productId, String extrasParams) {
                JSONObject mJSONObject = new JSONObject();
                try {
                    mJSONObject.put("code", 1);
                    mJSONObject.put("orderId", orderId);
                    mJSONObject.put("orderNo", productOrderId);
                    mJSONObject.put("goodsId", productId);
                    mJSONObject.put("extrasParams", extrasParams);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                JniTool.payResult(mJSONObject);
            }

            @Override
            public void onPayFailed(String orderId, String productOrderId, String errorMessage) {
                JSONObject mJSONObject = new JSONObject();
                try {
                    mJSONObject.put("code", 0);
                    mJSONObject.put("orderId", orderId);
                    mJSONObject.put("orderNo", productOrderId);
                    mJSONObject.put("errorMessage", errorMessage);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                JniTool.payResult(mJSONObject);
            }

            @Override
            public void onPayCancel(String orderId, String productOrderId, String errorMessage) {
                JSONObject mJSONObject = new JSONObject();
                try {
                    mJSONObject.put("code", -1);
                    mJSONObject.put("orderId", orderId);
                    mJSONObject.put("orderNo", productOrderId);
                    mJSONObject.put("errorMessage", errorMessage);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                JniTool.payResult(mJSONObject);
            }
        });
    }

    @Override
    public void exitGame() {
        // Ends the process without finishing the activity; exitApp below finishes MainActivity
        // first.
        System.exit(0);
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    /**
     * Reads camelCase keys, unlike report; since every read and the submit share one try block,
     * any missing key skips the submission.
     */
    public void reportRoleInfo(JSONObject jsonObject) {
        try {
            String serverID = jsonObject.getString("serverID");
            String serverName = jsonObject.getString("serverName");
            String roleName = jsonObject.getString("roleName");
            String roleID = jsonObject.getString("roleID");
            String roleLevel = jsonObject.getString("roleLevel");
            String vipLevel = jsonObject.getString("vipLevel");

            QGRoleInfo roleInfo = new QGRoleInfo();

            //设置当前登陆的sever Id
            roleInfo.setServerId(serverID);
            //设置当前登陆的sever名字
            roleInfo.setServerName(serverName);
            //设置当前登陆的游戏角色名
            roleInfo.setRoleName(roleName);
            //角色Id（必传）
            roleInfo.setRoleId(roleID);
            //角色等级（必传）
            roleInfo.setRoleLevel(roleLevel);
            //设置角色VIP等级
            roleInfo.setVipLevel(vipLevel);
            QuickGameManager.getInstance().submitRoleInfo(roleInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The event value names the AppsFlyer event and every other key becomes a parameter with its
     * value as a string, e.g. event "buy" with price 5 logs buy with price "5". Without an event
     * key getString throws and nothing is logged.
     */
    public void reportFlyerEvent(JSONObject jsonObject) {
        Iterator<String> it = jsonObject.keys();
        try {
        String event = jsonObject.getString("event");
        Map<String, Object> args = new HashMap<String, Object>();
        while (it.hasNext()) {
            String k = it.next();
            if(!"event".equals(k)){
                Object value = jsonObject.get(k);
                args.put(k,value.toString());
            }
        }
        AppsFlyerLib.getInstance().logEvent(MainActivity.instance, event, args);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the upper-case keys used by pay plus the two role times and type; a missing key stops
     * reading and leaves it and later fields empty. The two times are only logged.
     */
    public void report(JSONObject jsonObject) {
        String type = "";
        String serverID = "";
        String serverName = "";
        String roleName = "";
        String roleID = "";
        String roleLevel = "";
        String roleCTime = "";
        String roleLTime = "";
        String vipLevel = "";
        try {
            serverID = jsonObject.getString("SERVER_ID");
            serverName = jsonObject.getString("SERVER_NAME");
            roleID = jsonObject.getString("ROLO_ID");
            roleName = jsonObject.getString("ROLO_NAME");
            roleLevel = jsonObject.getString("ROLE_LEVEL");
            roleCTime = jsonObject.getString("ROLE_CTIME");
            roleLTime = jsonObject.getString("ROLE_MTime");
            vipLevel = jsonObject.getString("VIP_LEVEL");
            type = jsonObject.getString("type");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        QGRoleInfo roleInfo = new QGRoleInfo();

        //设置当前登陆的sever Id
        roleInfo.setServerId(serverID);
        //设置当前登陆的sever名字
        roleInfo.setServerName(serverName);
        //设置当前登陆的游戏角色名
        roleInfo.setRoleName(roleName);
        //角色Id（必传）
        roleInfo.setRoleId(roleID);
        //角色Vip等级，必传
        roleInfo.setVipLevel(vipLevel);
        //角色等级（必传）
        roleInfo.setRoleLevel(roleLevel);

        Log.d(TAG, "report:serverID:" + serverID);
        Log.d(TAG, "report:serverName:" + serverName);
        Log.d(TAG, "report:roleID:" + roleID);
        Log.d(TAG, "report:roleName:" + roleName);
        Log.d(TAG, "report:roleLevel:" + roleLevel);
        Log.d(TAG, "report:roleCreatTime:" + roleCTime);
        Log.d(TAG, "report:roleLevelChangeTime:" + roleLTime);
        Log.d(TAG, "report:vipLevel:" + vipLevel);
        // The submit runs whenever type is non-null, which includes the empty default left when
        // reading stopped early.
        if (type != null) {
            QuickGameManager.getInstance().submitRoleInfo(roleInfo);
        }
    }

    private void reLogin() {
        login();
    }

    /**
     * Sign-in sends the uid and token to the script, sign-out tells it so; aid is this install's
     * AppsFlyer UID.
     */
    private void init() {
        // Registers the callbacks that keep loginInfo in step with the SDK's sign-in state.
        QuickGameManager.getInstance().init(MainActivity.instance, new QuickGameManager.SDKCallback() {
            @Override
            public void onLoginFinished(String uid, String token) {
                JSONObject mJSONObject = new JSONObject();
                try {
                    mJSONObject.put("uid", uid);
                    mJSONObject.put("token", token);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                loginInfo = mJSONObject;
                JniTool.loginResult(mJSONObject);
            }

            @Override
            public void onLogout() {
                loginInfo = null;
                JniTool.loginOut(new JSONObject());
            }
        });
        // Read after init returns, so aid stays empty until this line has run.
        aid = AppsFlyerLib.getInstance().getAppsFlyerUID(MainActivity.instance);
    }

    private void exitApp() {
        MainActivity.instance.finish();
        System.exit(0);
    }

    public void switchAccount(){
        // loginInfo and the script's __login_out notice depend on the SDK invoking the onLogout
        // callback registered in init.
        QuickGameManager.getInstance().logout(MainActivity.instance);
    }

    public void openReview(){
        // The finish callback is empty, so the end of the review flow is not reported anywhere.
        QuickGameManager.getInstance().openReview(MainActivity.instance, new CallBackListener() {
            @Override
            public void onFinish() {
            }
        });
    }
}
