/*
 * Keeps app-wide settings in a private SharedPreferences file named CONFIG. The push ids and the
 * logged-in User stay in memory and are saved together as one JSON string under the key JSON:
 * getInstance loads them once, and saveConfig writes them back, so setters change only memory
 * until saveConfig runs. Agreement flags and refresh times bypass that string and are read and
 * written directly as separate keys. The channel is read from manifest metadata on load.
 */
package com.seldator.space;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.alibaba.fastjson.JSON;
import com.seldator.space.bean.User;

import org.json.JSONObject;

public class Config {
    private static Config instance;
    private Context context;
    /**
     * Set by loadConfig from the manifest's "channel" metadata, or to "portal" when reading it
     * throws.
     */
    private String channel = ""; // Market channel number.

    private String push_userid = "";
    private String push_channelid = "";

    /**
     * Null when nothing was saved, when parsing failed, or after clearToken.
     */
    private User user = null;

    private Config(Context ctx){
        context = ctx;
    }

    /**
     * The context from the first call is kept for the life of the singleton; later ctx arguments
     * are ignored.
     */
    public static Config getInstance(Context ctx) {
        if(instance == null) {
            instance = new Config(ctx);
            instance.loadConfig();
        }
        return instance;
    }

    public void loadConfig() {
        try {
            SharedPreferences read = context.getSharedPreferences("CONFIG", Context.MODE_PRIVATE);
            // The "{}" default lets a first launch parse to an empty object, so every field keeps
            // its default.
            String ret = read.getString("JSON", "{}");

            JSONObject Json = new JSONObject(ret);
            push_userid = Json.optString("push_userid", "");
            push_channelid = Json.optString("push_channelid", "");

            // The user is stored as a JSON string nested inside the outer JSON; saveConfig writes
            // it the same way, so the round trip matches.
            user = JSON.parseObject(Json.optString("user", ""), User.class);
        }catch (Exception ignore) {
        }

        //Metadata不存在时，将读取不到，这里判断一下，容错后，再读取值
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // A missing metaData bundle throws and falls back to "portal", but a bundle without
            // the key gives null.
            channel = appInfo.metaData.getString("channel");
        }catch(Exception e) {
            channel = "portal";
        }
    }

    public boolean saveConfig() {
        try{
            JSONObject JS = new JSONObject();
            JS.put("push_userid", push_userid);
            JS.put("push_channelid", push_channelid);

            // With no user, the key is left out, so the next load reads the "" default.
            if(user != null)
                JS.put("user", JSON.toJSONString(user));

            SharedPreferences sp = context.getSharedPreferences("CONFIG", Context.MODE_PRIVATE);
            SharedPreferences.Editor ed = sp.edit();
            ed.putString("JSON", JS.toString());
            // commit writes synchronously, and only the JSON key is replaced, so the separately
            // stored flags and times survive.
            ed.commit();

            return true;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     *保存发布同意协议状态
     */
    public void savePublishAgreementStatus(boolean flag) {

        // Stored as its own key in the CONFIG file, outside the JSON string, so saveConfig does
        // not touch it.
        SharedPreferences sp = context.getSharedPreferences("CONFIG", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        ed.putBoolean("PublishAgreement", flag);
        ed.commit();
    }

    public boolean isPublishAgreementStatus(){
        SharedPreferences sp = context.getSharedPreferences("CONFIG", Context.MODE_PRIVATE);
        return sp.getBoolean("PublishAgreement",false);
    }

    /**
     *保存发帖同意协议状态
     */
    public void savePostsAgreementStatus(boolean flag) {

        SharedPreferences sp = context.getSharedPreferences("CONFIG", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        ed.putBoolean("PostsAgreement", flag);
        ed.commit();
    }

    public boolean isPostsAgreementStatus(){
        SharedPreferences sp = context.getSharedPreferences("CONFIG", Context.MODE_PRIVATE);
        return sp.getBoolean("PostsAgreement",false);
    }

    /**
     * 保存最新刷新时间
     */
    public void saveLastRefreshTime(long flag){
        SharedPreferences sp = context.getSharedPreferences("CONFIG", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        ed.putLong("LastTime",flag);
        ed.commit();
    }
    public long getLastRefreshTime(){
        SharedPreferences sp = context.getSharedPreferences("CONFIG", Context.MODE_PRIVATE);
        // When nothing has been saved, the current time is returned, so a first read looks like a
        // refresh that just happened.
        return sp.getLong("LastTime",System.currentTimeMillis());
    }

    /**
     *保存福利刷新时间
     */
    public void saveWelfareLastRefreshTime(long flag){
        SharedPreferences sp = context.getSharedPreferences("CONFIG", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        ed.putLong("WelfareLastTime",flag);
        ed.commit();
    }
    public long getWelfareLastRefreshTime(){
        SharedPreferences sp = context.getSharedPreferences("CONFIG", Context.MODE_PRIVATE);
        return sp.getLong("WelfareLastTime",System.currentTimeMillis());
    }

    public String getChannel() { return channel; }


    public String getPush_userid() {
        return push_userid;
    }
    public void setPush_userid(String push_userid) {
        this.push_userid = push_userid;
    }

    public String getPush_channelid() {
        return push_channelid;
    }
    public void setPush_channelid(String push_channelid) {
        this.push_channelid = push_channelid;
    }

    public User getUser() { return user; }

    public void setUser(User user) {
        this.user = user;
    }

    /**
     * Token是否过期
     */
    public boolean tokenExpire() {
        // expireTime is compared in seconds: with expireTime 1000 and a clock reading 2,000,000 ms
        // (2000 s), the token counts as expired.
        return (user == null || user.getToken() == null || "".equals(user.getToken().getAccessToken())
                || user.getToken().getExpireTime() < System.currentTimeMillis()/1000);
    }

    /**
     * 清空Token信息
     */
    public void clearToken() {
        user = null;
        // Persists right away, so the cleared user is not restored by the next loadConfig.
        saveConfig();
    }

}
