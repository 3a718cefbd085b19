package com.seldator.space.bean;

/**
 * A user as the server sends it inside messages, comments and like lists: the same object as
 * CreateUserInfo (userId, photo, showName, imAccount, levelShowUrl), so it takes all its fields
 * from there. Serializable through CreateUserInfo.
 */
public class UserInfo extends CreateUserInfo{

	private static final long serialVersionUID = 2968130552749286321L;

}
