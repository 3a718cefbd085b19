package com.seldator.space.bean;

/**
 * A user who liked me (getLike list on PraiseListActivity). Same object as CreateUserInfo; callers
 * read photo and showName.
 */
public class Praise extends CreateUserInfo{

	private static final long serialVersionUID = -1532807416250938847L;

}
