/*
 * Landing screen that lets the user choose between Login and Register; onClick matches the two
 * button ids and starts the chosen screen.
 */
package com.seldator.space.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.seldator.space.GActivity;
import com.seldator.space.R;

/**
 * 欢迎页：未登录（或登录已过期）时由 Splash 打开，可去登录或注册。
 * 登录/注册成功后 GApp.closeall() 会关闭本页。
 */
public class Welcome extends GActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnWelcomeLogin:
			startActivity(new Intent(this, Login.class));
			break;
		case R.id.btnWelcomeRegister:
			startActivity(new Intent(this, Register.class));
			break;
		default:
			// Any other view id goes up to GActivity.onClick instead of being dropped.
			super.onClick(v);
			break;
		}
	}
}
