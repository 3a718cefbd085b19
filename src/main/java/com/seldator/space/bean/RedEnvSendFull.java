/*
 * The Serializable counterpart of RedEnvReceiveFull for sent entries: a RedEnvTotal summary, a
 * list of RedEnvSend items and a banner list of Recommendation. Both lists start empty, and the
 * setters keep the caller's list reference rather than copying it, so a null passed in is returned
 * as null.
 */
package com.seldator.space.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RedEnvSendFull implements Serializable{
    private static final long serialVersionUID = -2816159179558374083L;
    private RedEnvTotal total;
    private List<RedEnvSend> list = new ArrayList<RedEnvSend>();
    private List<Recommendation> bannerList = new ArrayList<Recommendation>();

    public RedEnvTotal getTotal() {
        return total;
    }
    public void setTotal(RedEnvTotal total) {
        this.total = total;
    }
    public List<RedEnvSend> getList() {
        return list;
    }
    public void setList(List<RedEnvSend> list) {
        this.list = list;
    }
	public List<Recommendation> getBannerList() {
		return bannerList;
	}
	public void setBannerList(List<Recommendation> bannerList) {
		this.bannerList = bannerList;
	}
}
