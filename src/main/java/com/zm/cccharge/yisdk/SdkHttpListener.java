/*
 * Gets either the response body or a notice that the request was cancelled.
 */
package com.zm.cccharge.yisdk;

public interface SdkHttpListener {

    public void onResponse(String result);

    public void onCancelled();
}
