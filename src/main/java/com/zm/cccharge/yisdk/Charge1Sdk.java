/*
 * Connects an Android game activity to the SFOnlineHelper channel SDK. It passes activity
 * lifecycle events on, drives login, logout, exit and payment, and reports results to the Egret
 * engine through callEgretInterface. One shared instance holds the context given to getInstance.
 * That context must be an Activity set before other calls, because almost every method casts it to
 * Activity. initSDK registers this object as the login listener and loads fee points from the
 * charge.json asset, which payExtend later searches for a paycode. A successful login is sent to
 * the engine and then checked against a remote account-verify endpoint built from the user's
 * fields.
 */
package com.zm.cccharge.yisdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;
import android.widget.Toast;

import com.cc.jysg.cc.R;
import com.snowfish.cn.ganga.helper.SFOnlineExitListener;
import com.snowfish.cn.ganga.helper.SFOnlineHelper;
import com.snowfish.cn.ganga.helper.SFOnlineLoginListener;
import com.snowfish.cn.ganga.helper.SFOnlinePayResultListener;
import com.snowfish.cn.ganga.helper.SFOnlineUser;
import com.zm.cccharge.ccuser.ZMPayUserHelper;
import com.zm.cccharge.ccuser.ZmPaymentInfo;
import com.zm.util.ZCocos2dxHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.egret.egretframeworknative.engine.EgretGameEngine;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives login, login-failure and logout callbacks from the channel SDK once initSDK has
 * registered it.
 */
public class Charge1Sdk implements SFOnlineLoginListener {

    private static final String TAG = "1sdk";
    private EgretGameEngine mGameEngine;

    private SFOnlineUser mUser = null;
    private ProgressDialog progress = null;
    private SdkHttpTask sSdkHttpTask = null;
    /**
     * go2Logout sets this so that the onLogout that follows skips the restart dialog; onLogout
     * clears it again.
     */
    private boolean changeAccountBySDK = false; //是否通过切换账号切换

    /**
     * Static and shared across getInstance calls; each non-null context passed in replaces the
     * stored one.
     */
    private static Context mCtx = null;
    public static Charge1Sdk mInst = null;

    /**
     * Static handler for charge notifications; chargeNotify posts nothing while it is null.
     */
    private static Handler mCallBackHandler = null;
    /**
     * Fee points loaded from charge.json; stays empty until initSDK runs, and stays empty if the
     * asset is missing or malformed.
     */
    private List<GameFeeInfo> infos = new ArrayList<GameFeeInfo>();

    /**
     * Creates the singleton lazily without synchronization; a null ctx keeps the previously stored
     * context, so the first call must supply one.
     */
    public static Charge1Sdk getInstance(Context ctx) {
        if (mInst == null) {
            mInst = new Charge1Sdk();
        }
        if (ctx != null) {
            mCtx = ctx;
        }
        return mInst;
    }

    /**
     * Needs getInstance to have stored an Activity first, because both SDK calls cast mCtx.
     */
    public void initSDK() {
        SFOnlineHelper.onCreate((Activity) mCtx);
        SFOnlineHelper.setLoginListener((Activity) mCtx, this);

        parseFeeInfoFile();
    }

    public void go2Login() {
        SFOnlineHelper.login((Activity) mCtx, "Login");
    }

    public void onRestart() {
        SFOnlineHelper.onRestart((Activity) mCtx);
    }

    public void onStop() {
        SFOnlineHelper.onStop((Activity) mCtx);
    }

    public void onPause() {
        SFOnlineHelper.onPause((Activity) mCtx);
    }

    public void onResume() {
        SFOnlineHelper.onResume((Activity) mCtx);
    }

    public void onDestroy() {
        SFOnlineHelper.onDestroy((Activity) mCtx);
    }

    /**
     * Asks the SDK to show its own exit UI; if it has none, onNoExiterProvide shows a confirm
     * dialog whose only button kills the process.
     */
    public void go2Exit() {
        SFOnlineHelper.exit((Activity) mCtx, new SFOnlineExitListener() {
            @Override
            public void onSDKExit(boolean b) {
                // true means the player confirmed leaving, so the SDK is torn down, the activity
                // finished and the process killed; false leaves the game running.
                if (b) {
                    onDestroy();
                    ((Activity) mCtx).finish();
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            }

            @Override
            public void onNoExiterProvide() {
                AlertDialog.Builder builder = new AlertDialog.Builder(mCtx);
                builder.setTitle("确认退出游戏?");
                builder.setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                });
                builder.show();
            }
        });
    }

    public void go2Logout() {
        SFOnlineHelper.logout((Activity) mCtx, "LoginOut");
        changeAccountBySDK = true;
    }

    /**
     * If a user is already stored and the new channel user id differs, a non-cancellable restart
     * dialog is shown and mUser is not updated. Otherwise the user is stored, the engine gets
     * "LoginSucc" with four comma-joined fields, and server verification starts.
     */
    @Override
    public void onLoginSuccess(SFOnlineUser sfOnlineUser, Object o) {
        if ((mUser != null) && !(sfOnlineUser.getChannelUserId().equals(mUser.getChannelUserId()))) {
            AlertDialog alertDialog = new AlertDialog.Builder(mCtx)
                    .setTitle("提示")
                    .setMessage("检测到账户发生变化必须重新启动游戏！")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int i) {
                            ZMPayUserHelper.restartApp();
                        }
                    }).create();
            alertDialog.setCancelable(false);
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.show();
            return;
        }
        mUser = sfOnlineUser;
        Log.d("aee", "mUser:" + mUser.toString());

        String account = mUser.getChannelUserId(); // 渠道用户登录ID

        String channelid = ZCocos2dxHelper.getChannelid();
        // Falls back to the string resource when the helper returns an empty channel id; the app
        // id below follows the same pattern.
        if (channelid.isEmpty())
            channelid = mCtx.getResources().getString(R.string.channelid);

        String appid = ZCocos2dxHelper.getAppid();
        if (appid.isEmpty())
            appid = mCtx.getResources().getString(R.string.mz_appid);

        String mzapptype = mCtx.getResources().getString(R.string.mz_apptype);

        // For example, account 42, channel 7, app 100 and type 2 give "42,7,100,2".
        String signStr = account + "," + channelid + "," + appid + "," + mzapptype;
        mGameEngine.callEgretInterface("LoginSucc", signStr);
        // Runs after the engine call, so the game learns of the login before verification
        // completes.
        LoginCheck(mUser);
    }

    @Override
    public void onLoginFailed(String s, Object o) {
        Log.e("ganga", "onLoginFailed:" + s + ", " + o);
        Toast.makeText(mCtx, "账户登陆失败", Toast.LENGTH_SHORT).show();
    }

    /**
     * If no user is stored, or go2Logout requested the logout, this only resets the flag. Any
     * other logout clears mUser and forces a restart through a dialog that cannot be dismissed.
     */
    @Override
    public void onLogout(Object o) {
        if (mUser == null || changeAccountBySDK) {
            changeAccountBySDK = false;
        } else {
            mUser = null;
            AlertDialog alertDialog = new AlertDialog.Builder(mCtx)
                    .setTitle("提示")
                    .setMessage("检测到账户发生变化必须重新启动游戏！")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int i) {
                            ZMPayUserHelper.restartApp();
                        }
                    }).create();
            alertDialog.setCancelable(false);
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.show();
        }
    }

    /**
     * Packs status into arg1 and "channelid|userid" into obj, so channel 7 and user 42 give
     * "7|42".
     */
    private void chargeNotify(int status, String channelid, String userid) {
        if (mCallBackHandler != null) {
            Message msg = mCallBackHandler.obtainMessage();
            msg.arg1 = status;
            msg.obj = channelid + "|" + userid;

            mCallBackHandler.sendMessage(msg);
        }
    }

    public void pay(ZmPaymentInfo info) {
        // The amount string is whole units converted to cents, so "6" becomes 600. A non-numeric
        // value throws NumberFormatException before the SDK is called.
        int amount = Integer.parseInt(info.getAmount()) * 100; // 计费点金额（单位：分）
        String paydesc = info.getFeeName(); // 支付计费点文字描述
        int amountMD = 1;    // 允许支付的次数

        String orderId = info.getOrderid(); //支付唯一订单号
        String path = "http://notify.example:8989/imorder/yijie"; // 需要订单通知的url
        // Only a success reaches the engine, as "DoPayCallBack"; the order number callback is only
        // logged.
        SFOnlineHelper.pay(mCtx, amount, paydesc, amountMD, orderId, path, new SFOnlinePayResultListener() {
            @Override
            public void onSuccess(String s) {
                mGameEngine.callEgretInterface("DoPayCallBack", "支付成功！");
            }

            @Override
            public void onFailed(String s) {
            }

            @Override
            public void onOderNo(String s) {
                Log.d("aee", "onOderNo:" + s);
            }
        });

    }

    /**
     * 支付扩展
     */
    public void payExtend(ZmPaymentInfo info) {
        // Same flow as pay, but also passes the paycode for the fee id and the extra JSON
        // {"paytype":"fixprice"}.
        String orderId = info.getOrderid(); //支付唯一订单号
        String unitName = info.getFeeName();
        // 获取paycode
        String paycode = getPayCodeByFeeid(Integer.parseInt(info.getFeeid()));
        Log.d("aee", "paycode:" + paycode);
        int amount = Integer.parseInt(info.getAmount()) * 100; // 计费点金额（单位：分）
        Log.d("aee", "unitName:" + unitName);
        int amountMD = 1;    // 允许支付的次数

        String path = "http://notify.example:8989/imorder/yijie"; // 需要订单通知的url
        JSONObject jsonObj = new JSONObject();
        // put throws only for a null key or a non-finite number, and neither can occur here.
        try {
            jsonObj.put("paytype", "fixprice");
        } catch (JSONException e) {
        }
        SFOnlineHelper.payExtend(mCtx, amount, unitName,
                paycode,
                jsonObj.toString(),
                amountMD,
                orderId,
                path,
                new SFOnlinePayResultListener() {
                    @Override
                    public void onSuccess(String s) {
                        mGameEngine.callEgretInterface("DoPayCallBack", "支付成功！");
                    }

                    @Override
                    public void onFailed(String s) {
                    }

                    @Override
                    public void onOderNo(String s) {
                        Log.d("aee", "onOderNo:" + s);
                    }
                });
    }

    /**
     * 根据feeid获取指定计费点
     */
    public String getPayCodeByFeeid(int feeid) {
        String paycode = "";
        // Linear scan that returns the first match, so duplicate feeids resolve to the earliest
        // entry in charge.json; no match gives an empty string.
        for (GameFeeInfo info : infos) {
            if (info.getFeeid() == feeid) {
                return info.getPaycode();
            }
        }
        return paycode;
    }

    /**
     * Reads role fields from the game's JSON, fills defaults for missing ones, and passes the
     * rebuilt object to the SDK under key. A literal "null" role name and a level of "0" are
     * replaced by defaults. Malformed JSON is only logged.
     */
    public void setData(String userData, String key) {
        try {
            JSONObject jobj = new JSONObject(userData);
            if (jobj != null) {
                String roleId = "";//玩家角色id
                String roleName = "诸葛云长";//玩家角色名称
                String roleLevel = "1";//玩家角色等级
                String zoneId = "1";//游戏区域id
                String zoneName = "双线1区";//游戏区域名称
                String balance = "0"; //玩家游戏币余额
                String vip = "0";//玩家vip等级
                String partyName = "无帮派";//帮派名称
                String roleCTime = "";//角色创建时间
                String roleLevelMTime = "";//角色升级时间

                if (jobj.has("roleId")) {
                    roleId = jobj.getString("roleId");
                }
                if (jobj.has("roleName")) {
                    roleName = jobj.getString("roleName");
                    if ("null".equals(roleName)) roleName = "诸葛云长";

                }
                if (jobj.has("roleLevel")) {
                    roleLevel = jobj.getString("roleLevel");
                    if ("0".equals(roleLevel)) roleLevel = "1";
                }
                if (jobj.has("zoneId")) {
                    zoneId = jobj.getString("zoneId");
                }
                if (jobj.has("zoneName")) {
                    zoneName = jobj.getString("zoneName");
                }
                if (jobj.has("balance")) {
                    balance = jobj.getString("balance");
                }
                if (jobj.has("vipLv")) {
                    vip = jobj.getString("vipLv");
                }
                // The party name is built from partyId with a fixed prefix, so partyId 12 becomes
                // that prefix followed by 12.
                if (jobj.has("partyId")) {
                    partyName = "帮派" + jobj.getString("partyId");
                }
                if (jobj.has("roleCTime")) {
                    roleCTime = jobj.getString("roleCTime");
                }
                if (jobj.has("roleLevelMTime")) {
                    roleLevelMTime = jobj.getString("roleLevelMTime");
                }


                JSONObject obj = new JSONObject();
                obj.put("roleId", roleId);
                obj.put("roleName", roleName);
                obj.put("roleLevel", roleLevel);
                obj.put("zoneId", zoneId);
                obj.put("zoneName", zoneName);
                obj.put("balance", balance);
                obj.put("vip", vip);
                obj.put("partyName", partyName);
                obj.put("roleCTime", roleCTime);

                // 需要时截取为10位（秒级）时间戳
                String currentTimeMillis = String.valueOf(System.currentTimeMillis());
                // roleLevelMTime sent to the SDK always holds the current time. A nonzero
                // getTenTime value cuts the 13-digit millisecond string to its first 10 digits,
                // which gives seconds.
                int isTen = Integer.valueOf(ZCocos2dxHelper.getTenTime());
                if (isTen != 0 && currentTimeMillis.length() > 10) {
                    currentTimeMillis = currentTimeMillis.substring(0, 10);
                }
                obj.put("roleLevelMTime", currentTimeMillis);

                SFOnlineHelper.setData(mCtx, key, obj.toString());
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private interface IRuntimeInterface {
        public void callback(String data);
    }


    /**
     * 校验登录凭证
     */
    private void checkAuthCode(String url) {
        // Prepends the verify endpoint. On API levels above Gingerbread it then relaxes StrictMode
        // for the calling thread so network I/O there is not rejected.
        url = getUrl(url);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        // Keeps a single verification at a time: any stored task is cancelled before a new one
        // replaces it.
        if (sSdkHttpTask != null) {
            sSdkHttpTask.cancel(true);
        }
        sSdkHttpTask = new SdkHttpTask(mCtx);
        // task captures this request, so onCancelled clears sSdkHttpTask only when no newer
        // request has replaced it.
        final SdkHttpTask task = sSdkHttpTask;
        sSdkHttpTask.doGet(new SdkHttpListener() {

            @Override
            public void onResponse(String result) {
                if (progress != null) {
                    progress.dismiss();
                    progress = null;
                }
                try {
                    // An empty body shows a retry toast and returns early. Otherwise the body must
                    // be JSON whose "code" is "1"; any other code, or a parse error, shows a
                    // failure toast.
                    if (result != null && result.length() == 0) {
                        Toast.makeText(mCtx, "获取用户账户失败，请退出重试", Toast.LENGTH_SHORT)
                                .show();
                        return;
                    }
                    JSONObject jsonObj = new JSONObject(result);

                    if (!"1".equals(jsonObj.getString("code"))) {
                        Toast.makeText(mCtx, "账户登陆失败", Toast.LENGTH_SHORT)
                                .show();
                    }
                } catch (Exception e) {
                    Toast.makeText(mCtx, "账户登陆失败", Toast.LENGTH_SHORT).show();
                }
                sSdkHttpTask = null;
            }

            @Override
            public void onCancelled() {
                Toast.makeText(mCtx, "取消登录", Toast.LENGTH_SHORT).show();
                task.cancel(true);
                if (sSdkHttpTask == task) sSdkHttpTask = null;
            }
        }, url);
    }

    private String getUrl(String uparam) {
        // The host comes from the system property yijie.verify.host, with a built-in default; the
        // query string from createLoginURL is appended right after the path.
        String host = System.getProperty("yijie.verify.host", "203.0.113.10:3300"); // 校验服务器地址，可配置
        String path = String.format("http://%s/yijie/accountverify%s", host, uparam);
        Log.d("aee", "url =" + path);
        return path;
    }


    /**
     * 创建登录的URL
     */
    private String createLoginURL(SFOnlineUser user)
            throws UnsupportedEncodingException {
        // Braces and hyphens are stripped from the product code and channel id, so {AB-12} becomes
        // AB12. uin and sess are URL-encoded as UTF-8, which gives
        // ?app=AB12&sdk=...&uin=...&sess=....
        StringBuilder builder = new StringBuilder();
        builder.append("?app=");
        builder.append(user.getProductCode().replace("{", "").replace("}", "").replace("-", ""));
        builder.append("&sdk=");
        builder.append(user.getChannelId().replace("{", "").replace("}", "").replace("-", ""));
        builder.append("&uin=");
        builder.append(URLEncoder.encode(user.getChannelUserId(), "utf-8"));
        builder.append("&sess=");
        builder.append(URLEncoder.encode(user.getToken(), "utf-8"));
        Log.d("aee", "builder:" + builder.toString());
        return builder.toString();
    }

    /**
     * Writes the static field, so every use of the class shares the same handler.
     */
    public void setCCChargeHandler(Handler mCCChargeHandler) {
        Charge1Sdk.mCallBackHandler = mCCChargeHandler;
    }

    public Handler getCCChargeHandler() {
        return mCallBackHandler;
    }

    /**
     * Must be set before login or payment callbacks fire, because they call mGameEngine without a
     * null check.
     */
    public void setEgretEngine(EgretGameEngine engine) {
        mGameEngine = engine;
    }


    /**
     * Java guarantees UTF-8 support, so the encoding exception is not expected here.
     */
    public void LoginCheck(SFOnlineUser user) {
        try {
            checkAuthCode(createLoginURL(user));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }


    /**
     * Unlike setData, zone id is always sent as "1" and "null" names are not replaced. Any
     * exception, including malformed JSON, is swallowed.
     */
    public void SubmitExtendData(String userData) {

        try {
            JSONObject jobj = new JSONObject(userData);
            if (jobj != null) {
                String roleId = jobj.has("roleId") ? jobj.getString("roleId") : "";
                String roleName = jobj.has("roleName") ? jobj.getString("roleName") : "诸葛云长";
                String roleLevel = jobj.has("roleLevel") ? jobj.getString("roleLevel") : "1";
                String zoneId = "1";
                String zoneName = jobj.has("zoneName") ? jobj.getString("zoneName") : "双线1区";
                SFOnlineHelper.setRoleData(mCtx, roleId, roleName, roleLevel, zoneId, zoneName);
            }

        } catch (Exception e) {

        }
    }


    /**
     * 读取assets中的json文件内容
     */
    public static String getJson(Context ctx, String fileName) {

        // Lines are joined with their line breaks dropped. On a read error the partial content is
        // cleared and an empty string is returned.
        StringBuilder sb = new StringBuilder();
        AssetManager am = ctx.getAssets();

        try (BufferedReader bf = new BufferedReader(new InputStreamReader(
                am.open(fileName)))) {
            String line;
            while ((line = bf.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            sb.delete(0, sb.length());
            e.printStackTrace();
        }

        return sb.toString().trim();
    }

    /**
     * 解析计费点json配置
     */
    public void parseFeeInfoFile() {
        // A missing asset gives an empty string. The JSONObject constructor then throws, and the
        // method returns after logging with infos unchanged.
        String jsonStr = getJson(mCtx, "charge.json");
        try {
            JSONObject object = new JSONObject(jsonStr);
            if (object == null)
                return;

            if (!object.has("zm"))
                return;

            // Expected shape is {"zm":[{"feeid":1,"paycode":"...","desc":"..."}]}. A missing or
            // empty array returns before the list is touched.
            JSONArray array = object.getJSONArray("zm");
            if (array == null || array.length() <= 0) {
                // 数组大小为空
                return;
            }
            // Cleared only after a non-empty array is confirmed. Entries missing a key keep
            // whatever GameFeeInfo holds by default.
            infos.clear();
            for (int i = 0; i < array.length(); ++i) {
                JSONObject obj = array.getJSONObject(i);
                if (obj != null) {
                    GameFeeInfo info = new GameFeeInfo();
                    if (obj.has("feeid")) {
                        info.setFeeid(obj.getInt("feeid"));
                    }
                    if (obj.has("paycode")) {
                        info.setPaycode(obj.getString("paycode"));
                    }
                    if (obj.has("desc")) {
                        info.setDesc(obj.getString("desc"));
                    }
                    infos.add(info);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the field itself rather than a copy, so callers see later reloads and their changes
     * affect payExtend lookups.
     */
    public List<GameFeeInfo> getFeeInfoList() {
        return infos;
    }
}
