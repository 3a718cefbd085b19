/*
 * Groups a RedEnvTotal summary with a page of RedEnvReceive entries and a list of Recommendation
 * banners. Both lists start empty, and the getters return the held list itself, so callers that
 * add to it change this object.
 */
package com.seldator.space.bean;

import java.util.ArrayList;
import java.util.List;

public class RedEnvReceiveFull {
    private RedEnvTotal total;
    private List<RedEnvReceive> list = new ArrayList<RedEnvReceive>();
    private List<Recommendation> bannerList = new ArrayList<Recommendation>();
    public RedEnvTotal getTotal() {
        return total;
    }
    public void setTotal(RedEnvTotal total) {
        this.total = total;
    }
    public List<RedEnvReceive> getList() {
        return list;
    }
    public void setList(List<RedEnvReceive> list) {
        this.list = list;
    }
    public List<Recommendation> getBannerList() {
        return bannerList;
    }
    public void setBannerList(List<Recommendation> bannerList) {
        this.bannerList = bannerList;
    }
    
}
