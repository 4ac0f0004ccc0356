// Stand-in for the channel's account and billing SDK (sign-in and billing services are not rebuilt here).
// It signs in the user it holds, answers every payment unpaid unless `paid` is set (tests only), and
// keeps each call with its arguments in `calls`. Listener answers arrive later on the main thread.
package com.snowfish.cn.ganga.helper;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SFOnlineHelper {

    public static SFOnlineUser user = new SFOnlineUser("user1", "{prod-1}", "{chan-1}", "token1");
    public static boolean paid = false;
    public static boolean exitConfirms = false;
    public static final List<List<Object>> calls = new ArrayList<>();
    private static SFOnlineLoginListener loginListener;

    private static void record(Object... args) {
        calls.add(Arrays.asList(args));
    }

    /** The newest call of that name, its arguments after the name; null when there was none. */
    public static List<Object> lastCall(String name) {
        for (int i = calls.size() - 1; i >= 0; i--) {
            if (calls.get(i).get(0).equals(name)) return calls.get(i).subList(1, calls.get(i).size());
        }
        return null;
    }

    private static void later(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static void onCreate(Activity a) { record("onCreate"); }
    public static void onRestart(Activity a) { record("onRestart"); }
    public static void onStop(Activity a) { record("onStop"); }
    public static void onPause(Activity a) { record("onPause"); }
    public static void onResume(Activity a) { record("onResume"); }
    public static void onDestroy(Activity a) { record("onDestroy"); }

    public static void setLoginListener(Activity a, SFOnlineLoginListener listener) {
        record("setLoginListener");
        loginListener = listener;
    }

    public static void login(Activity a, Object customParams) {
        record("login", customParams);
        final SFOnlineUser u = user;
        later(() -> {
            if (u != null) loginListener.onLoginSuccess(u, customParams);
            else loginListener.onLoginFailed("no user signed in", customParams);
        });
    }

    public static void logout(Activity a, Object customParams) {
        record("logout", customParams);
        later(() -> loginListener.onLogout(customParams));
    }

    public static void exit(Activity a, SFOnlineExitListener listener) {
        record("exit");
        later(() -> {
            if (exitConfirms) listener.onSDKExit(true);
            else listener.onNoExiterProvide();
        });
    }

    public static void pay(Context c, int unitPrice, String unitName, int count, String callBackInfo,
                           String callBackUrl, SFOnlinePayResultListener listener) {
        record("pay", unitPrice, unitName, count, callBackInfo, callBackUrl);
        answer(listener, callBackInfo);
    }

    public static void payExtend(Context c, int unitPrice, String unitName, String itemCode, String remain,
                                 int count, String callBackInfo, String callBackUrl, SFOnlinePayResultListener listener) {
        record("payExtend", unitPrice, unitName, itemCode, remain, count, callBackInfo, callBackUrl);
        answer(listener, callBackInfo);
    }

    private static void answer(SFOnlinePayResultListener listener, String orderId) {
        later(() -> {
            listener.onOderNo(orderId);
            if (paid) listener.onSuccess("paid");
            else listener.onFailed("unpaid");
        });
    }

    public static void setData(Context c, String key, String value) {
        record("setData", key, value);
    }

    public static void setRoleData(Context c, String roleId, String roleName, String roleLevel,
                                   String zoneId, String zoneName) {
        record("setRoleData", roleId, roleName, roleLevel, zoneId, zoneName);
    }
}
