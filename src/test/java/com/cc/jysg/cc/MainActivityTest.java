/*
 * Robolectric tests that drive MainActivity and the Charge1Sdk singleton against a recording
 * channel SDK helper, a recording engine and a local verify server. Each test first resets all
 * static state, runs AsyncTask work inline and starts a fresh server. Listener answers and HTTP
 * results are posted to the main looper, so tests call idle() before they assert. Assertions read
 * the recorded SDK calls, the strings the engine received, toasts and dialogs.
 */
package com.cc.jysg.cc;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Process;
import android.view.KeyEvent;

import com.snowfish.cn.ganga.helper.SFOnlineHelper;
import com.snowfish.cn.ganga.helper.SFOnlineUser;
import com.sun.net.httpserver.HttpServer;
import com.zm.cccharge.ccuser.ZmPaymentInfo;
import com.zm.cccharge.yisdk.Charge1Sdk;
import com.zm.util.ZCocos2dxHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import verifyserver.VerifyServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The exact callback URL expected in every recorded pay and payExtend call.
     */
    private static final String NOTIFY_URL = "http://notify.example:8989/imorder/yijie";
    /**
     * Its non-empty token lets verification pass; the login tests show that an empty token makes
     * it fail.
     */
    private final SFOnlineUser user1 = new SFOnlineUser("user1", "{prod-1}", "{chan-1}", "token1");
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private Charge1Sdk sdk;
    private HttpServer server;

    @Before
    public void startApp() throws Exception {
        // statics outlive a test under Robolectric: start each one as a fresh app
        Charge1Sdk.mInst = null;
        SFOnlineHelper.calls.clear();
        SFOnlineHelper.user = user1;
        SFOnlineHelper.paid = false;
        SFOnlineHelper.exitConfirms = false;
        ZCocos2dxHelper.setChannelid("");
        ZCocos2dxHelper.setAppid("");
        ZCocos2dxHelper.setTenTime("0");
        // Runs each AsyncTask's background work inline on the calling thread instead of on a pool.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Port 0 binds any free port; the real port is read back on the next line.
        server = VerifyServer.start(0);
        // This is set before setup(), because onCreate already starts a login and its verify
        // request.
        System.setProperty("yijie.verify.host", "127.0.0.1:" + server.getAddress().getPort());
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Delivers the posted login answer, so every test starts signed in as user1 with one
        // engine message.
        idle();
        // Fetches the instance that onCreate created; mInst was cleared above, so it belongs to
        // this activity.
        sdk = Charge1Sdk.getInstance(null);
    }

    @After
    public void stopVerifyServer() {
        // Delay 0 frees the port at once, and clearing the property keeps it from reaching later
        // tests.
        server.stop(0);
        System.clearProperty("yijie.verify.host");
    }

    private static void idle() {
        // Runs all tasks queued on the main looper, including the ones those tasks post in turn.
        shadowOf(getMainLooper()).idle();
    }

    private List<String> callNames() {
        List<String> names = new ArrayList<>();
        // Element 0 of each recorded call is its name.
        for (List<Object> call : SFOnlineHelper.calls) names.add((String) call.get(0));
        return names;
    }

    private static AlertDialog clickLatestDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Idling after the click lets the button's effects (restart, process kill) happen before
        // the caller asserts.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return dialog;
    }

    @Test
    public void startLogsInFromResourcesAndForwardsLifecycle() {
        // This order shows the listener is set before login and that resume follows creation.
        assertEquals(List.of("onCreate", "setLoginListener", "login", "onResume"), callNames());
        // The helper ids were cleared, so login reports cc and 1001.
        assertEquals(List.of("LoginSucc:user1,cc,1001,1"), activity.gameEngine.received);
        assertEquals(3, sdk.getFeeInfoList().size());

        SFOnlineHelper.calls.clear();
        // Drives the rest of the lifecycle to check that each callback is forwarded, in order.
        controller.pause().stop().restart().destroy();
        assertEquals(List.of("onPause", "onStop", "onRestart", "onDestroy"), callNames());
    }

    @Test
    public void loginTakesIdsFromHelperAndToastsOnFailure() {
        ZCocos2dxHelper.setChannelid("ch9");
        ZCocos2dxHelper.setAppid("app9");
        sdk.go2Login();
        idle();
        // Index 1, because the startup login already added entry 0.
        assertEquals("LoginSucc:user1,ch9,app9,1", activity.gameEngine.received.get(1));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(ShadowToast.getTextOfLatestToast());

        SFOnlineHelper.user = new SFOnlineUser("user1", "{prod-1}", "{chan-1}", ""); // verify server refuses
        sdk.go2Login();
        idle();
        assertEquals("账户登陆失败", ShadowToast.getTextOfLatestToast());
        // The refused verification still adds one engine message (size goes from 2 to 3), while
        // the SDK login failure below adds none.
        assertEquals(3, activity.gameEngine.received.size());

        // Cleared so the next assertion cannot pass on the earlier identical toast.
        ShadowToast.reset();
        SFOnlineHelper.user = null;
        sdk.go2Login();
        idle();
        assertEquals("账户登陆失败", ShadowToast.getTextOfLatestToast());
        assertEquals(3, activity.gameEngine.received.size());
    }

    @Test
    public void accountSwitchRestartsApp() {
        // This user id differs from user1, who signed in at startup, so login gives the
        // account-changed dialog instead of an engine message.
        SFOnlineHelper.user = new SFOnlineUser("user2", "{prod-1}", "{chan-1}", "token2");
        sdk.go2Login();
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("检测到账户发生变化必须重新启动游戏！", shadowOf(dialog).getMessage());
        // The dialog cannot be cancelled, so its button and the restart are the only way on.
        assertFalse(shadowOf(dialog).isCancelable());
        // Still 1: the second login sent nothing to the engine.
        assertEquals(1, activity.gameEngine.received.size());

        clickLatestDialog();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // Robolectric only records the kill, so the test keeps running.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void logoutByGameIsQuietButBySdkAsksRestart() {
        // A logout started by the game passes LoginOut as its custom parameter and shows no
        // dialog.
        sdk.go2Logout();
        idle();
        assertEquals("LoginOut", SFOnlineHelper.lastCall("logout").get(0));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Null custom parameters mark a logout the SDK started by itself, which asks for a
        // restart.
        SFOnlineHelper.logout(activity, null); // the SDK logs the user out by itself
        idle();
        assertEquals("检测到账户发生变化必须重新启动游戏！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void backKeyExitsThroughSdk() {
        // With exitConfirms false, the SDK reports no exit screen of its own, so the app shows its
        // confirm dialog. Pressing its button kills the process but does not finish the activity.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        assertEquals("确认退出游戏?", shadowOf(clickLatestDialog()).getTitle());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertFalse(activity.isFinishing());

        // Once the SDK confirms exit itself, the activity is finished instead.
        SFOnlineHelper.exitConfirms = true;
        sdk.go2Exit();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void payReachesEngineOnlyWhenPaid() {
        // Amount 6 yuan becomes unitPrice 600 with count 1, and the order id is passed as callback
        // info.
        sdk.pay(new ZmPaymentInfo("6", "60元宝", "order1", "1"));
        idle();
        assertEquals(List.of(600, "60元宝", 1, "order1", NOTIFY_URL), SFOnlineHelper.lastCall("pay"));
        // An unpaid answer sends nothing to the engine.
        assertEquals(1, activity.gameEngine.received.size());

        SFOnlineHelper.paid = true;
        sdk.pay(new ZmPaymentInfo("6", "60元宝", "order2", "1"));
        idle();
        assertEquals("DoPayCallBack:支付成功！", activity.gameEngine.received.get(1));
    }

    @Test
    public void payExtendLooksUpPaycodeByFeeid() {
        SFOnlineHelper.paid = true;
        // Fee id 2 maps to paycode 002 from the loaded fee list, and 30 yuan becomes 3000.
        sdk.payExtend(new ZmPaymentInfo("30", "300元宝", "order3", "2"));
        idle();
        assertEquals(List.of(3000, "300元宝", "002", "{\"paytype\":\"fixprice\"}", 1, "order3", NOTIFY_URL),
                SFOnlineHelper.lastCall("payExtend"));
        assertEquals("DoPayCallBack:支付成功！", activity.gameEngine.received.get(1));

        // No idle is needed because the call is recorded at once; unknown fee id 99 gives an empty
        // item code.
        sdk.payExtend(new ZmPaymentInfo("1", "x", "order4", "99"));
        assertEquals("", SFOnlineHelper.lastCall("payExtend").get(2));
    }

    @Test
    public void setDataNormalisesRoleJson() throws Exception {
        // Shows the normalisation: the role name "null" gets a default name, level 0 becomes 1,
        // zone and party names are filled in, and vipLv is sent as vip.
        sdk.setData("{\"roleId\":\"r1\",\"roleName\":\"null\",\"roleLevel\":\"0\",\"partyId\":\"7\",\"vipLv\":\"3\"}", "enterServer");
        List<Object> call = SFOnlineHelper.lastCall("setData");
        assertEquals("enterServer", call.get(0));
        JSONObject role = new JSONObject((String) call.get(1));
        assertEquals("r1", role.getString("roleId"));
        assertEquals("诸葛云长", role.getString("roleName"));
        assertEquals("1", role.getString("roleLevel"));
        assertEquals("双线1区", role.getString("zoneName"));
        assertEquals("帮派7", role.getString("partyName"));
        assertEquals("3", role.getString("vip"));
        // 13 digits, a millisecond timestamp, while tenTime is still "0".
        assertEquals(13, role.getString("roleLevelMTime").length());

        // Any value other than "0" cuts the timestamp to 10 digits.
        ZCocos2dxHelper.setTenTime("1");
        sdk.setData("{\"roleName\":\"关羽\",\"roleLevel\":\"9\"}", "levelUp");
        role = new JSONObject((String) SFOnlineHelper.lastCall("setData").get(1));
        assertEquals("关羽", role.getString("roleName"));
        assertEquals("9", role.getString("roleLevel"));
        assertEquals(10, role.getString("roleLevelMTime").length());

        int calls = SFOnlineHelper.calls.size();
        sdk.setData("not json", "levelUp");
        // Invalid JSON is dropped without a setData call and without an exception.
        assertEquals(calls, SFOnlineHelper.calls.size());
    }

    @Test
    public void submitExtendDataSetsRoleData() {
        sdk.SubmitExtendData("{\"roleId\":\"r1\",\"roleLevel\":\"5\"}");
        // No zone was given, so zone id 1 and the default zone name are filled in, along with the
        // default role name.
        assertEquals(List.of("r1", "诸葛云长", "5", "1", "双线1区"), SFOnlineHelper.lastCall("setRoleData"));
    }

    @Test
    public void loginCheckAsksVerifyServer() {
        sdk.LoginCheck(user1);
        idle();
        // An answer of code 1 shows no toast.
        assertNull(ShadowToast.getTextOfLatestToast());

        sdk.LoginCheck(new SFOnlineUser("user1", "{prod-1}", "{chan-1}", ""));
        idle();
        assertEquals("账户登陆失败", ShadowToast.getTextOfLatestToast());

        // a second check before the first one's answer cancels only the first
        sdk.LoginCheck(user1);
        sdk.LoginCheck(user1);
        idle();
        // Only the first request was cancelled and the second passed silently, so there are two
        // toasts in all: the earlier failure and this one.
        assertEquals("取消登录", ShadowToast.getTextOfLatestToast());
        assertEquals(2, ShadowToast.shownToastCount());

        server.stop(0);
        sdk.LoginCheck(user1);
        idle();
        // With the server stopped, the request fails and its empty result gives a different toast
        // from a refusal.
        assertEquals("获取用户账户失败，请退出重试", ShadowToast.getTextOfLatestToast());
    }
}
