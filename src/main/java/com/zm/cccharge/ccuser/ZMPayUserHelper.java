/*
 * Keeps one activity in a static field and restarts the app from it. It opens the package's launch
 * screen in a fresh, cleared task and then kills the current process.
 */
package com.zm.cccharge.ccuser;

import android.app.Activity;
import android.content.Intent;

public class ZMPayUserHelper {

    /**
     * This is null until setActivity is called; restartApp would then throw NullPointerException.
     */
    private static Activity mActivity = null;

    public static void setActivity(Activity activity) {
        mActivity = activity;
    }

    /**
     * 重新启动游戏：在新的任务中打开启动页，并结束当前进程
     */
    public static void restartApp() {
        Intent intent = mActivity.getPackageManager().getLaunchIntentForPackage(mActivity.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mActivity.startActivity(intent);
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
