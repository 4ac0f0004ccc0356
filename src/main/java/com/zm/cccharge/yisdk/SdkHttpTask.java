/*
 * Runs one HTTP GET on an AsyncTask background thread and passes the body, decoded as UTF-8, to a
 * listener on the main thread. doGet must be used to start it, because it stores the listener
 * before execute. A task can be executed only once, so each request needs a new SdkHttpTask. Any
 * exception is logged and turned into an empty string, so callers cannot tell a failure from an
 * empty body.
 */
package com.zm.cccharge.yisdk;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 后台 GET 请求：把应答内容（失败时为 ""）交给 SdkHttpListener
 */
public class SdkHttpTask extends AsyncTask<String, Void, String> {

    /**
     * Milliseconds, applied separately to connecting and to reading.
     */
    private static final int TIMEOUT = 10000;
    private SdkHttpListener mListener;

    public SdkHttpTask(Context ctx) {
    }

    public void doGet(SdkHttpListener listener, String url) {
        mListener = listener;
        execute(url);
    }

    @Override
    protected String doInBackground(String... params) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(params[0]).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n;
            // Copies the body in 1 KB chunks until read reports end of stream with -1.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toString("utf-8");
        } catch (Exception e) {
            Log.e("aee", "http get failed: " + e);
            // Returning "" instead of throwing still sends the result through onPostExecute to the
            // listener.
            return "";
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(String result) {
        mListener.onResponse(result);
    }

    @Override
    protected void onCancelled() {
        // AsyncTask calls this instead of onPostExecute after cancel, so the listener gets no
        // onResponse in that case.
        mListener.onCancelled();
    }
}
