/*
 * Plain immutable holder for one payment request from the game, with every field kept as text.
 */
package com.zm.cccharge.ccuser;

/**
 * 游戏下发的支付信息
 */
public class ZmPaymentInfo {

    private String amount; // 金额（单位：元）
    private String feeName;
    private String orderid;
    /**
     * The tests show payExtend matching this text against GameFeeInfo feeid values; an unknown id
     * gives an empty item code.
     */
    private String feeid;

    public ZmPaymentInfo(String amount, String feeName, String orderid, String feeid) {
        this.amount = amount;
        this.feeName = feeName;
        this.orderid = orderid;
        this.feeid = feeid;
    }

    public String getAmount() {
        return amount;
    }

    public String getFeeName() {
        return feeName;
    }

    public String getOrderid() {
        return orderid;
    }

    public String getFeeid() {
        return feeid;
    }
}
