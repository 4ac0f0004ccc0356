/*
 * Mutable entry for one fee point: an integer fee id, plus a paycode and a description that start
 * as empty strings, not null.
 */
package com.zm.cccharge.yisdk;

/**
 * 计费点信息（charge.json 中的一项）
 */
public class GameFeeInfo {

    private int feeid;
    private String paycode = "";
    private String desc = "";

    public int getFeeid() {
        return feeid;
    }

    public void setFeeid(int feeid) {
        this.feeid = feeid;
    }

    public String getPaycode() {
        return paycode;
    }

    public void setPaycode(String paycode) {
        this.paycode = paycode;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
