package com.quickgame.android.sdk;

import android.app.Activity;
import android.util.Log;

import com.quickgame.android.sdk.bean.QGOrderInfo;
import com.quickgame.android.sdk.bean.QGRoleInfo;
import com.quickgame.android.sdk.listener.CallBackListener;
import com.quickgame.android.sdk.listener.ResultListener;

import java.util.UUID;

/**
 * Stand-in for the QuickGame SDK (sign-in and billing), which has no service here. Login signs in a
 * guest, logout signs out, pay answers unpaid, submitRoleInfo keeps the last role, openReview
 * closes at once, bind answers for the signed-in user, share fails for an empty link.
 */
public class QuickGameManager {

    private static final String TAG = "QuickGameManager";
    protected static QuickGameManager instance;
    private SDKCallback callback;
    private String uid;
    private QGRoleInfo roleInfo;

    public interface SDKCallback {
        void onLoginFinished(String uid, String token);

        void onLogout();
    }

    public interface QGPaymentCallback {
        void onPaySuccess(String orderId, String productOrderId, String productId, String extrasParams);

        void onPayFailed(String orderId, String productOrderId, String errorMessage);

        void onPayCancel(String orderId, String productOrderId, String errorMessage);
    }

    public static QuickGameManager getInstance() {
        if (instance == null) {
            instance = new QuickGameManager();
        }
        return instance;
    }

    public void init(Activity activity, SDKCallback callback) {
        Log.i(TAG, "init");
        this.callback = callback;
    }

    public void login(Activity activity) {
        if (uid == null) {
            uid = "guest-" + UUID.randomUUID().toString().substring(0, 8);
        }
        Log.i(TAG, "login " + uid);
        callback.onLoginFinished(uid, UUID.randomUUID().toString());
    }

    public void logout(Activity activity) {
        Log.i(TAG, "logout " + uid);
        uid = null;
        callback.onLogout();
    }

    /** The store's verdict on an order. There is no store here, so nothing is paid. */
    protected boolean charge(QGOrderInfo orderInfo) {
        return false;
    }

    public void pay(Activity activity, QGOrderInfo orderInfo, QGRoleInfo roleInfo, QGPaymentCallback callback) {
        Log.i(TAG, "pay " + orderInfo + " for " + roleInfo);
        String orderId = "QG" + System.currentTimeMillis();
        if (charge(orderInfo)) {
            callback.onPaySuccess(orderId, orderInfo.getProductOrderId(), orderInfo.getGoodsId(), orderInfo.getExtrasParams());
        } else {
            callback.onPayFailed(orderId, orderInfo.getProductOrderId(), "not paid");
        }
    }

    public void submitRoleInfo(QGRoleInfo roleInfo) {
        Log.i(TAG, "submitRoleInfo " + roleInfo);
        this.roleInfo = roleInfo;
    }

    /** The role submitted last, or null. */
    public QGRoleInfo getRoleInfo() {
        return roleInfo;
    }

    public void openReview(Activity activity, CallBackListener listener) {
        Log.i(TAG, "openReview");
        listener.onFinish();
    }

    public void bindUser(Activity activity, ResultListener listener) {
        Log.i(TAG, "bindUser " + uid);
        if (uid == null) {
            listener.onFailed("nobody is signed in");
        } else {
            listener.onSuccess(uid);
        }
    }

    public void shareLink(Activity activity, String link, ResultListener listener) {
        Log.i(TAG, "shareLink " + link);
        if (link == null || link.isEmpty()) {
            listener.onFailed("empty link");
        } else {
            listener.onSuccess(link);
        }
    }
}
