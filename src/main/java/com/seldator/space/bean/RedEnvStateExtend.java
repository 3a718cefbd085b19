/*
 * Holds total and received counts and money for a state. The two counts are returned as stored,
 * while both money getters return the field passed through Utils.convertMoneyForFloat, so a
 * getter's result and the matching setter's argument are not in the same form.
 */
package com.seldator.space.bean;

import com.seldator.space.utils.Utils;

public class RedEnvStateExtend {
    private int totalNum;
    private float totalMoney;
    private int totalReceiveNum;
    private float totalReceiveMoney;
    public int getTotalNum() {
        return totalNum;
    }
    public void setTotalNum(int totalNum) {
        this.totalNum = totalNum;
    }
    public float getTotalMoney() {
        return Utils.convertMoneyForFloat(totalMoney);
    }
    public void setTotalMoney(float totalMoney) {
        this.totalMoney = totalMoney;
    }
    public int getTotalReceiveNum() {
        return totalReceiveNum;
    }
    public void setTotalReceiveNum(int totalReceiveNum) {
        this.totalReceiveNum = totalReceiveNum;
    }
    public float getTotalReceiveMoney() {
        return Utils.convertMoneyForFloat(totalReceiveMoney);
    }
    public void setTotalReceiveMoney(float totalReceiveMoney) {
        this.totalReceiveMoney = totalReceiveMoney;
    }
}
