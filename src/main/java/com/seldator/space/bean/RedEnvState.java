/*
 * Holds a received count and received money as plain fields; unlike RedEnvStateExtend and
 * RedEnvTotal, the money is returned exactly as stored, with no scaling.
 */
package com.seldator.space.bean;

public class RedEnvState {
    private int totalReceiveNum;
    private float totalReceiveMoney;
    public int getTotalReceiveNum() {
        return totalReceiveNum;
    }
    public void setTotalReceiveNum(int totalReceiveNum) {
        this.totalReceiveNum = totalReceiveNum;
    }
    public float getTotalReceiveMoney() {
        return totalReceiveMoney;
    }
    public void setTotalReceiveMoney(float totalReceiveMoney) {
        this.totalReceiveMoney = totalReceiveMoney;
    }
}
