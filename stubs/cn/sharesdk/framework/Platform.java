// Stand-in for ShareSDK (cn.sharesdk.framework.Platform, Mob): only what OnekeyShare's callback
// hands over. A platform here is just its ShareSDK name ("Wechat", "WechatMoments", "SinaWeibo").
package cn.sharesdk.framework;

public class Platform {

	public static final int ACTION_SHARE = 9;

	private final String name;

	public Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
