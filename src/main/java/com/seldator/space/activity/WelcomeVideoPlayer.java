package com.seldator.space.activity;

/**
 * 视频欢迎页（Urls.isVideo 为 true 时由 Splash 打开）。没有视频可放，所以与 Welcome 相同：去登录或注册。
 */
public class WelcomeVideoPlayer extends Welcome {
}
