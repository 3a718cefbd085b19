/*
 * Tiles a local image into stacked strips at most 1500 pixels tall and offers to share the file to
 * WeChat or WeChat Moments through ShareSDK's OnekeyShare. onCreate reads the file path from the
 * intent, binds the views, then asks Universal Image Loader to decode the file asynchronously.
 * When decoding completes, cutBitmap slices the bitmap and getCutImage wraps each slice in an
 * ImageView appended to the container. Both share buttons reuse the same stored path.
 */
package com.seldator.space.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.hyphenate.chat.EMClient;
import com.seldator.space.Biz;
import com.seldator.space.Config;
import com.seldator.space.GActivity;
import com.seldator.space.GApp;
import com.seldator.space.R;
import com.seldator.space.bean.LoginToken;
import com.seldator.space.bean.User;
import com.seldator.space.utils.IMHelper;
import com.seldator.space.utils.Md5Util;
import com.seldator.space.utils.StringUtil;
import com.seldator.space.utils.ToastUtils;

import java.util.Hashtable;

import org.json.JSONObject;

import roboguice.inject.InjectView;

public class Login extends GActivity {
    @InjectView(R.id.etPhonenumber)
    private EditText etPhonenumber;
    @InjectView(R.id.etPassword)
    private EditText etPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Ends any chat session held by the Hyphenate client as soon as the login screen is
        // created.
        EMClient.getInstance().logout(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLogin:
                login();
                break;
            case R.id.tvForgotpwd:
                forgotpassword();
                break;
            default:
                super.onClick(v);
        }
    }

    /**
     * Carries the typed phone into Register only if it passes StringUtil.isMobileNO; otherwise an
     * empty string is sent. The "forgot" extra is set to true.
     */
    private void forgotpassword() {
        String phone = etPhonenumber.getText().toString().trim();
        if(!StringUtil.isMobileNO(phone))
            phone = "";

        // The login screen finishes before Register starts, so leaving Register does not return
        // here.
        finish();
        Intent intent = new Intent(this, Register.class);
        intent.putExtra("forgot", true);
        intent.putExtra("phonenumber", phone);
        startActivity(intent);
    }

    /**
     * Each validation failure focuses the offending field, shows a dialog and returns before any
     * request is made.
     */
    private void login() {
        final String phone = etPhonenumber.getText().toString().trim();
        if (!StringUtil.isMobileNO(phone)) {
            etPhonenumber.selectAll();
            etPhonenumber.requestFocus();
            showDlg(R.string.err_input_phonenumber);
            return;
        }
        String password   = etPassword.getText().toString().trim();
        // The value was trimmed first, so a password of only spaces is rejected as empty.
        if ("".equals(password)) {
            etPassword.requestFocus();
            showDlg(R.string.err_input_password);
            return;
        }
        Hashtable<String,String> params = new Hashtable<String,String>();
        params.put("phoneNum", phone);
        params.put("password", Md5Util.md5(password));
        Biz.login(this, new Biz.Listener() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        // A null parse result skips every step below, leaving the user on this
                        // screen with no message.
                        User user = JSON.parseObject(data.toString(), User.class);
                        if (user != null) {
                            Config conf = Config.getInstance(Login.this);
                            // The phone typed here is written onto the parsed User before Config
                            // stores and saves it.
                            user.setPhone(phone);
                            conf.setUser(user);
                            conf.saveConfig();
                            // The chat login runs after the user has been saved, just before the
                            // next screen is chosen.
                            IMHelper.getInstance().loginEMChat(Login.this);
                            GApp.getInstance().closeall();
                            // isFouceGuide selects InfoGuide over MainActivity, both in this flow
                            // and in getUserInfo.
                            if(user.isFouceGuide()){
                                startActivity(new Intent(Login.this, InfoGuide.class));
                            }else{
                                startActivity(new Intent(Login.this, MainActivity.class));
                            }
                        }
                    }

                    @Override
                    public void onError(String errCode) {
                    }

                    @Override
                    public void onNetWorkError(String msg) {
                        // Only network errors are reported, as a short toast. onError above leaves
                        // the screen unchanged.
                        ToastUtils.showShortTost(Login.this, msg);
                    }
                },
                params);
    }

    /**
     * Returns at once for a null token. Otherwise it requests the profile by access token and
     * attaches the token to the parsed User before saving. Unlike login, it sets no phone and
     * starts no chat login.
     */
    protected void getUserInfo(final LoginToken token) {
        if(token==null)return;
        Hashtable<String,String> params = new Hashtable<String,String>();
        params.put("accessToken", token.getAccessToken());
        Biz.getUserProfile(this, new Biz.Listener() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        User user = JSON.parseObject(data.toString(), User.class);
                        if (user != null) {
                            user.setToken(token);
                            Config conf = Config.getInstance(Login.this);
                            conf.setUser(user);
                            conf.saveConfig();
                            GApp.getInstance().closeall();
                            if(user.isFouceGuide()){
                                startActivity(new Intent(Login.this, InfoGuide.class));
                            }else{
                                startActivity(new Intent(Login.this, MainActivity.class));
                            }
                        }
                    }

                    @Override
                    public void onError(String errCode) {
                    }

                    @Override
                    public void onNetWorkError(String msg) {
                    }
                },
                params);
    }

}
