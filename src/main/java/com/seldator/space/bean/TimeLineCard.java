package com.seldator.space.bean;

import java.io.Serializable;

/**
 * Member card shown beside a user in the timeline (CreateUserInfo.card). No caller reads its
 * content yet.
 */
public class TimeLineCard implements Serializable{

	private static final long serialVersionUID = -4270633521959135284L;

}
