/*
 * Creates the game engine and hands it to the Charge1Sdk singleton, then starts the SDK and its
 * login as soon as the activity is created. Every later lifecycle callback goes straight on to
 * that SDK instance, and the Back key goes to the SDK's exit flow.
 */
package com.cc.jysg.cc;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import com.zm.cccharge.ccuser.ZMPayUserHelper;
import com.zm.cccharge.yisdk.Charge1Sdk;

import org.egret.egretframeworknative.engine.EgretGameEngine;

public class MainActivity extends Activity {

    EgretGameEngine gameEngine;
    private Charge1Sdk mSdk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gameEngine = new EgretGameEngine();
        // This must run before anything can call ZMPayUserHelper.restartApp, which reads the
        // stored activity.
        ZMPayUserHelper.setActivity(this);
        mSdk = Charge1Sdk.getInstance(this);
        mSdk.setEgretEngine(gameEngine);
        mSdk.initSDK();
        mSdk.go2Login();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        mSdk.onRestart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mSdk.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mSdk.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mSdk.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mSdk.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            mSdk.go2Exit();
            // Returning true consumes Back, so the activity is not finished by default; the SDK's
            // exit flow decides instead.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
