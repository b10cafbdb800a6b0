/*
 * Tests MainActivity by acting as the game script through the running Egret engine. call delivers
 * a named script call and then drains the main looper. answer scans the engine's record of calls
 * sent to the script, each stored as "NAME VALUE", for the last one under a given name. setUp
 * builds the activity with a preload path and clears the startup traffic, so each assertion sees
 * only its own test's calls. QuickGameManager and AppsFlyerLib record what they receive, so tests
 * read roles, events and log lines back from them; PaidStore swaps the shared QuickGameManager so
 * that orders succeed.
 */
package com.my.qxzb.gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.appsflyer.AppsFlyerLib;
import com.quickgame.android.sdk.QuickGameManager;
import com.quickgame.android.sdk.bean.QGOrderInfo;
import com.quickgame.android.sdk.bean.QGRoleInfo;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.security.Permission;
import java.util.List;

/**
 * Plays the game script's side through the interfaces that JniTool registered.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * %s takes GOOD_ID; ORDER_NO o1 is the value the pay answers echo back as orderNo.
     */
    private static final String PAY = "{\"ORDER_NO\":\"o1\",\"SERVER_ID\":\"s1\",\"MONEY\":\"10\",\"GOOD_ID\":\"%s\","
            + "\"GOOD_NAME\":\"gems\",\"GOOD_NUM\":\"1\",\"ROLE_LEVEL\":\"3\",\"ROLO_NAME\":\"hero\",\"ROLO_ID\":\"r1\","
            + "\"SERVER_NAME\":\"one\",\"VIP\":\"2\"}";
    private ActivityController<MainActivity> controller;
    private EgretNativeAndroid engine;

    /** The billing answer that a test sets: every order is paid. */
    static class PaidStore extends QuickGameManager {
        static void open(boolean paid) {
            // false sets the shared instance to null, so the next getInstance builds a new default
            // manager.
            instance = paid ? new PaidStore() : null;
        }

        @Override
        protected boolean charge(QGOrderInfo orderInfo) {
            // Overrides the default verdict, which is false, so pay calls onPaySuccess.
            return true;
        }
    }

    @Before
    public void setUp() {
        Intent intent = new Intent().putExtra("preloadPath", "/tmp/preload/");
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // This is the engine that onCreate built; clearing its record drops what startup sent.
        engine = EgretNativeAndroid.running();
        engine.sentToScript().clear();
    }

    @After
    public void tearDown() {
        PaidStore.open(false);
    }

    private void call(String name, String message) {
        engine.callFromScript(name, message);
        // Drains work posted to the main thread, such as hideLoadingView's view removal, before
        // the test asserts.
        ShadowLooper.idleMainLooper();
    }

    /** The last value the app sent to the script under this name, or null. */
    private String answer(String name) {
        String value = null;
        for (String sent : engine.sentToScript()) {
            // Matching on the name plus a space keeps one name from matching a longer name that
            // starts with it. The last match wins: "__pay_result {...}" gives "{...}".
            if (sent.startsWith(name + " ")) value = sent.substring(name.length() + 1);
        }
        return value;
    }

    private JSONObject json(String name) throws Exception {
        return new JSONObject(answer(name));
    }

    private String role() {
        QGRoleInfo role = QuickGameManager.getInstance().getRoleInfo();
        // Roles are compared through their string form; null means nothing has been submitted yet.
        return role == null ? null : role.toString();
    }

    @Test
    public void gameScreenShowsTheEngineUnderTheLoadingViewUntilHidden() {
        MainActivity activity = controller.get();
        FrameLayout root = engine.getRootFrameLayout();
        assertSame(root, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
        // At first the engine root holds only the loading view.
        assertEquals(1, root.getChildCount());
        assertTrue(activity.findViewById(R.id.progressBar) != null);

        call("hideLoadingView", "{}");

        assertEquals(0, root.getChildCount());
    }

    @Test
    public void pauseResumeAndBackTellTheScript() {
        controller.pause();
        assertEquals("null", answer("__onPauseGame__"));
        controller.resume();
        assertEquals("null", answer("__onResumeGame__"));
        // The key down and key up together make one Back press, which MainActivity's onBackPressed
        // routes to the script.
        controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals("null", answer("__exit_game"));
        // Pressing Back alone does not close the game.
        assertFalse(controller.get().isFinishing());
    }

    @Test
    public void signInAndSignOut() throws Exception {
        call("initGame", "{}");
        assertTrue(json("__login_result").getString("uid").startsWith("guest-"));
        call("zhuxiao", "{}");
        assertEquals("{}", answer("__login_out"));
        // Cleared so that the second __login_out can only come from switchAccount.
        engine.sentToScript().clear();
        call("switchAccount", "{}");
        assertEquals("{}", answer("__login_out"));
    }

    @Test
    public void payAnswersUnpaidByDefault() throws Exception {
        call("pay", String.format(PAY, "9"));
        // The default manager's charge returns false, so the order fails with code 0.
        assertEquals(0, json("__pay_result").getInt("code"));
        assertEquals("o1", json("__pay_result").getString("orderNo"));
    }

    @Test
    public void paidOrderCarriesTheGoodsIdBuiltFromMoney() throws Exception {
        PaidStore.open(true);
        call("pay", String.format(PAY, "9"));
        assertEquals(1, json("__pay_result").getInt("code"));
        assertEquals("com.and.qxzb.my.9.99.lb", json("__pay_result").getString("goodsId"));
        // Monthly cards, goods 1001 to 1008, have no ".lb".
        call("pay", String.format(PAY, "1008"));
        assertEquals("com.and.qxzb.my.9.99", json("__pay_result").getString("goodsId"));
    }

    @Test
    public void malformedPayChangesNothing() {
        call("pay", "{ORDER_NO:");
        // Unparseable JSON reaches pay as null, so nothing is sent back.
        assertNull(answer("__pay_result"));
    }

    @Test
    public void roleReportsSubmitTheRole() {
        call("enterGame", "{\"SERVER_ID\":\"s1\",\"SERVER_NAME\":\"one\",\"ROLO_ID\":\"r1\",\"ROLO_NAME\":\"hero\","
                + "\"ROLE_LEVEL\":\"3\",\"ROLE_CTIME\":\"1\",\"ROLE_MTime\":\"2\",\"VIP_LEVEL\":\"1\",\"type\":\"enter\"}");
        // The role's string form is: server id 'name' role id 'name' level L vip V.
        assertEquals("server s1 'one' role r1 'hero' level 3 vip 1", role());
        // report submits what it read before the first missing key.
        call("report", "{\"SERVER_ID\":\"s2\"}");
        assertEquals("server s2 '' role  '' level  vip ", role());
        call("reportRoleInfo", "{\"serverID\":\"s3\",\"serverName\":\"three\",\"roleName\":\"mage\",\"roleID\":\"r3\","
                + "\"roleLevel\":\"5\",\"vipLevel\":\"0\"}");
        assertEquals("server s3 'three' role r3 'mage' level 5 vip 0", role());
        // reportRoleInfo submits nothing when a key is missing.
        call("reportRoleInfo", "{\"serverID\":\"s4\"}");
        // The previous role is still the last one submitted.
        assertEquals("server s3 'three' role r3 'mage' level 5 vip 0", role());
    }

    @Test
    public void flyerEventIsLoggedWithEveryKeyButEvent() {
        List<String> events = AppsFlyerLib.getInstance().getEvents();
        call("reportFlyerEvent", "{\"event\":\"af_purchase\",\"af_revenue\":9.99}");
        // The event key becomes the event name, and the other keys become its values.
        assertEquals("af_purchase {af_revenue=9.99}", events.get(events.size() - 1));
    }

    @Test
    public void bindAnswersForTheSignedInUserOnly() throws Exception {
        // Signing out first makes the bind fail with code 0.
        call("zhuxiao", "{}");
        call("bindGame", "{}");
        assertEquals(0, json("__bindGame__").getInt("code"));
        call("initGame", "{}");
        // showBingUser also reaches the bind, this time for the signed-in guest.
        call("showBingUser", "{}");
        assertEquals(1, json("__bindGame__").getInt("code"));
        assertEquals(json("__login_result").getString("uid"), json("__bindGame__").getString("uid"));
    }

    @Test
    public void shareLinkAnswers() throws Exception {
        call("facebookShareLink", "https://cdn.game.example/share");
        // JSONObject.toString escapes each slash as \/.
        assertEquals("{\"code\":1,\"link\":\"https:\\/\\/cdn.game.example\\/share\"}", answer("__facebookShareLink__"));
        call("facebookShareLink", "");
        // An empty link makes the share fail.
        assertEquals(0, json("__facebookShareLink__").getInt("code"));
    }

    @Test
    public void queriesAnswerUnderTheirOwnNames() throws Exception {
        Context context = controller.get();
        call("getClipboardContent", "{}");
        // An empty clipboard still gets an answer, with an empty content string.
        assertEquals("{\"content\":\"\"}", answer("getClipboardContent"));
        ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("code", "GIFT-123"));
        for (String name : new String[]{"getSDKAID", "getSDKPlatformID", "getSDKPlatformSystem", "getPhoneInfo",
                "getPackageInfo", "isIPhoneXSeries", "getClipboardContent"}) {
            call(name, "{}");
        }
        // The aid is the UID that the attribution library keeps in its preferences, so it matches
        // a direct call.
        assertEquals(AppsFlyerLib.getInstance().getAppsFlyerUID(context), json("getSDKAID").getString("aid"));
        assertNotEquals("", json("getSDKAID").getString("aid"));
        assertEquals("{\"platFormType\":\"60001\"}", answer("getSDKPlatformID"));
        assertEquals("{\"platFormType\":\"60001\"}", answer("getSDKPlatformSystem"));
        assertEquals(1012, json("getPhoneInfo").getInt("versionCode"));
        assertEquals("{\"cid\":\"1\",\"cient_ver\":\"1012\"}", answer("getPackageInfo"));
        assertEquals("{\"code\":-1}", answer("isIPhoneXSeries"));
        assertEquals("{\"content\":\"GIFT-123\"}", answer("getClipboardContent"));
    }

    @Test
    public void openReviewReachesTheSdkAndExitGameEndsTheProcess() {
        call("openReview", "{}");
        List<ShadowLog.LogItem> sdkLog = ShadowLog.getLogsForTag("QuickGameManager");
        assertEquals("openReview", sdkLog.get(sdkLog.size() - 1).msg);
        // The openReview listener finishes at once, and nothing is sent to the script.
        assertTrue(engine.sentToScript().isEmpty());

        SecurityManager previous = System.getSecurityManager();
        // checkPermission allows everything, so restoring the previous manager still works; only
        // exit is turned into an exception that carries its status.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // exitGame is expected to exit with status 0, which the manager above turns into the
            // exception caught below.
            call("exitGame", "{}");
            fail("the process goes on");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Restored even when the call does not exit.
            System.setSecurityManager(previous);
        }
    }
}
