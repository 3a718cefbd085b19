/*
 * Holds content, a fix name, the current user's amount and got flag, a RedEnvState and a
 * RedEnvGrad list, exposed by plain accessors. Unlike RedEnvGrabFull, it is not Serializable, and
 * it keeps the amount as an int that is returned unscaled.
 */
package com.seldator.space.bean;

import java.util.ArrayList;
import java.util.List;

public class RedEnvMessage {
    private String content;
    private String fixName;
    /**
     * Read back exactly as set, with no division by 100, so 250 stays 250.
     */
    private int currentUserGetMoney;
    private boolean currentUserHadGet;
    private RedEnvState state;
    /**
     * Starts empty, so getGetList is non-null until a null is set.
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
    public int getCurrentUserGetMoney() {
        return currentUserGetMoney;
    }
    public void setCurrentUserGetMoney(int currentUserGetMoney) {
        this.currentUserGetMoney = currentUserGetMoney;
    }
    public boolean isCurrentUserHadGet() {
        return currentUserHadGet;
    }
    public void setCurrentUserHadGet(boolean currentUserHadGet) {
        this.currentUserHadGet = currentUserHadGet;
    }
    public RedEnvState getState() {
        return state;
    }
    public void setState(RedEnvState state) {
        this.state = state;
    }
    public List<RedEnvGrad> getGetList() {
        return getList;
    }
    public void setGetList(List<RedEnvGrad> getList) {
        this.getList = getList;
    }
}
