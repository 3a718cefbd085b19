/*
 * Holds the result of a grab: content, a fix name, the current user's amount and whether they
 * already got one, empty, expired and first flags, a RedEnvStateExtend state and a list of
 * RedEnvGrad entries. Most accessors pass fields through unchanged; the current user's amount is
 * the one value rescaled on read.
 */
package com.seldator.space.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RedEnvGrabFull implements Serializable{
    private static final long serialVersionUID = -4802427195204206661L;
    private String content;
    private String fixName;
    private float currentUserGetMoney;
    private boolean currentUserHadGet;
    private boolean isEmpty;
    private boolean isExpire;
    private boolean isFirst;
    private RedEnvStateExtend state;
    /**
     * Starts as an empty list, so reads made before setGetList do not return null.
     */
    private List<RedEnvGrad> getList = new ArrayList<RedEnvGrad>();

    public String getContent() {
        return content;
    }
    public void setContent(String content) {
        this.content = content;
    }
    public String getFixName() {
        return fixName;
    }
    public void setFixName(String fixName) {
        this.fixName = fixName;
    }
    /**
     * Returns the stored amount divided by 100 in float arithmetic, so setting 250 reads back as
     * 2.5; feeding this result into the setter again would divide once more on the next read.
     */
    public float getCurrentUserGetMoney() {
        return currentUserGetMoney/100;
    }
    public void setCurrentUserGetMoney(float currentUserGetMoney) {
        this.currentUserGetMoney = currentUserGetMoney;
    }
    public boolean isCurrentUserHadGet() {
        return currentUserHadGet;
    }
    public void setCurrentUserHadGet(boolean currentUserHadGet) {
        this.currentUserHadGet = currentUserHadGet;
    }
    public RedEnvStateExtend getState() {
        return state;
    }
    public void setState(RedEnvStateExtend state) {
        this.state = state;
    }
    public List<RedEnvGrad> getGetList() {
        return getList;
    }
    public void setGetList(List<RedEnvGrad> getList) {
        this.getList = getList;
    }
    public boolean isEmpty() {
        return isEmpty;
    }
    public void setIsEmpty(boolean isEmpty) {
        this.isEmpty = isEmpty;
    }
    public boolean isExpire() {
        return isExpire;
    }
    public void setIsExpire(boolean isExpire) {
        this.isExpire = isExpire;
    }
    public boolean isFirst() {
        return isFirst;
    }
    public void setIsFirst(boolean isFirst) {
        this.isFirst = isFirst;
    }
}
