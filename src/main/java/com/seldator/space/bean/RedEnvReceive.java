/*
 * Describes one received entry: its id and hongbao_id, a style, creation time, the amount
 * received, a best flag and the creator's user info. Every accessor passes its field through,
 * except the amount, which is rescaled when read.
 */
package com.seldator.space.bean;

public class RedEnvReceive {
    private int id;
    private int hongbao_id;
    private RedEnvStyleInfo styleInfo;
    private long createTime;
    private float currentUserGetMoney;
    private boolean is_best;
    private RedEnvUserInfo createUserInfo;
    public int getId() {
        return id;
    }
    public void setId(int id) {
        this.id = id;
    }
    public int getHongbao_id() {
        return hongbao_id;
    }
    public void setHongbao_id(int hongbao_id) {
        this.hongbao_id = hongbao_id;
    }
    public RedEnvStyleInfo getStyleInfo() {
        return styleInfo;
    }
    public void setStyleInfo(RedEnvStyleInfo styleInfo) {
        this.styleInfo = styleInfo;
    }
    public long getCreateTime() {
        return createTime;
    }
    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
    /**
     * Divides the stored float by 100 on every read, so a stored 1999 returns about 19.99 as a
     * float. The setter stores its argument unscaled, so copying a value from the getter into the
     * setter shrinks it by that factor.
     */
    public float getCurrentUserGetMoney() {
        return currentUserGetMoney/100;
    }
    public void setCurrentUserGetMoney(float currentUserGetMoney) {
        this.currentUserGetMoney = currentUserGetMoney;
    }
    public boolean isIs_best() {
        return is_best;
    }
    public void setIs_best(boolean is_best) {
        this.is_best = is_best;
    }
    public RedEnvUserInfo getCreateUserInfo() {
        return createUserInfo;
    }
    public void setCreateUserInfo(RedEnvUserInfo createUserInfo) {
        this.createUserInfo = createUserInfo;
    }
}
