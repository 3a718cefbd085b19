/*
 * Wires the Hyphenate EaseUI chat kit into the app and opens ChatActivity for a chosen contact.
 * init must run first: only after EaseUI accepts initialization does it store the application
 * context, install the notification, settings, profile, custom-attribute and emoji providers, and
 * register a message listener on the chat manager. Those providers and the listener read the
 * shared appContext and easeUI fields set there, so they depend on init having succeeded. The
 * static send methods do not use that state; each packs the target contact into an IMUser under
 * the extra "imuser", may attach a CustomMessageBody card under "extra", and starts ChatActivity
 * from the caller's context.
 */
package com.seldator.space;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.easeui.widget.chatrow.expend.EmojiconExampleGroupData;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.controller.EaseUI;
import com.hyphenate.easeui.domain.EaseEmojicon;
import com.hyphenate.easeui.domain.EaseEmojiconGroupEntity;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.model.EaseNotifier;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.hyphenate.util.EMLog;
import com.seldator.space.activity.ChatActivity;
import com.seldator.space.bean.CustomMessageBody;
import com.seldator.space.bean.DataType;
import com.seldator.space.bean.FullMessage;
import com.seldator.space.bean.FullRedEnvMessage;
import com.seldator.space.bean.Goods;
import com.seldator.space.bean.IMUser;
import com.seldator.space.bean.RedEnvUserMessageInfo;
import com.seldator.space.bean.Tag;
import com.seldator.space.bean.User;
import com.seldator.space.bean.UserMessageInfo;
import com.seldator.space.utils.IMHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ChatHelper {
    protected static final String TAG = "ChatHelper";
    /**
     * EMEventListener
     */
    protected EMMessageListener messageListener = null;
    /**
     * Created lazily by getInstance; the private constructor keeps this the only way to obtain a
     * ChatHelper.
     */
    private static ChatHelper instance = null;
    /**
     * Stays null until EaseUI.init succeeds, and every provider and listener callback below
     * dereferences it.
     */
    private Context appContext;
    private EaseUI easeUI;

    private ChatHelper() {
    }

    /**
     * Same value as the fallback icon literal used by the timeline and post senders when a message
     * has no images.
     */
    public static final String DEFAULT_AVATAR = "http://cdn.example/server/message/moment-default.png";

    /**
     * Synchronized so that two threads making the first call at the same time still end up with a
     * single instance.
     */
    public synchronized static ChatHelper getInstance() {
        if (instance == null) {
            instance = new ChatHelper();
        }
        return instance;
    }

    /**
     * init helper
     *
     * @param context application context
     */
    public void init(Context context) {

        //ease初始化
        if (EaseUI.getInstance().init(context, null)) {
            // appContext and easeUI are assigned only when EaseUI.init returns true; otherwise no
            // provider or listener is installed and both fields stay null.
            appContext = context;
            //debug mode, you'd better set it to false, if you want release your App officially.
            EMClient.getInstance().setDebugMode(false);
            //get easeui instance
            easeUI = EaseUI.getInstance();
            //to set user's profile and avatar

            setEaseUIProviders();
            //set global listener
            setGlobalListeners();
        }

    }

    protected void setEaseUIProviders() {
        final EaseUI easeUI = EaseUI.getInstance();
        easeUI.getNotifier().setNotificationInfoProvider(new EaseNotifier.EaseNotificationInfoProvider() {
            @Override
            public String getTitle(EMMessage message) {
                return null;
            }

            @Override
            public int getSmallIcon(EMMessage message) {
                return 0;
            }

            @Override
            public String getDisplayedText(EMMessage message) {
                // Starts from the SDK's digest of the message and then rewrites it according to
                // the message type.
                String ticker = EaseCommonUtils.getMessageDigest(message, appContext);
                if (message.getType() == EMMessage.Type.TXT) {
                    //emmessage_type 扩展属性
                    if (message.getIntAttribute("emmessage_type", 0) != 0) {
                        // A text message carrying a nonzero emmessage_type attribute, the same
                        // name getConstCustomAtr reports, gets a fixed generic ticker that hides
                        // its content.
                        ticker = "你有一条新消息!";
                    } else {
                        // Bracketed tokens of two or three characters become an emoji placeholder:
                        // in "hi [ab] [abcd]" the "[ab]" is replaced, while "[abcd]" has four
                        // characters and is kept.
                        ticker = "新消息：" + ticker.replaceAll("\\[.{2,3}\\]", "[表情]");
                    }

                } else {
                    // Non-text messages keep the SDK digest unchanged behind the same prefix.
                    ticker = "新消息：" + ticker;
                }
                return ticker;
            }

            @Override
            public String getLatestText(EMMessage message, int fromUsersNum, int messageNum) {
                // Builds the summary from both counts: for 3 senders and 5 messages, the numbers 3
                // and 5 are placed into the fixed sentence.
                return fromUsersNum + "个好友，发来了" + messageNum + "条消息";
            }

            @Override
            public Intent getLaunchIntent(EMMessage message) {
                // you can set what activity you want display when user click the notification
                Intent intent = new Intent(appContext, ChatActivity.class);
                // The sender goes under "imAccount", not under the "imuser" key that the static
                // send methods use for ChatActivity.
                intent.putExtra("imAccount", message.getFrom());
                return intent;
            }
        });

        easeUI.setSettingsProvider(new EaseUI.EaseSettingsProvider() {
            @Override
            public boolean isSpeakerOpened() {
                return true;
            }

            @Override
            public boolean isMsgVibrateAllowed(EMMessage message) {
                return true;
            }

            @Override
            public boolean isMsgSoundAllowed(EMMessage message) {
                return true;
            }

            @Override
            public boolean isMsgNotifyAllowed(EMMessage message) {
                // Notifications are turned off only for a null message, and sound, vibration and
                // speaker are always reported as on.
                return message != null;
            }
        });
        easeUI.setUserProfileProvider(new EaseUI.EaseUserProfileProvider() {

            @Override
            public EaseUser getUser(String username) {
                // Returns null when IMHelper has no record for the user, so EaseUI then has no
                // nickname or avatar for that user.
                IMUser user = IMHelper.getInstance().getIMUser(username);
                EaseUser easeUser = null;
                if (user != null) {
                    easeUser = new EaseUser(username);
                    easeUser.setNick(user.getNickname());
                    easeUser.setAvatar(user.getPhoto());
                }
                return easeUser;
            }

            @Override
            public void loadUserAdver(Context context, String username, ImageView imageView) {
                // Avatar and nickname loading into the views is left entirely to IMHelper.
                IMHelper.getInstance().setUserAvatar(context, username, imageView);
            }

            @Override
            public void loadUserNick(Context context, String username, TextView textView) {
                IMHelper.getInstance().setUserNick(context, username, textView);
            }

        });

        easeUI.setMyConstProfileProvider(new EaseUI.MyConstProfileProvider() {

            @Override
            public String getCustomStrTip() {
                return appContext.getString(R.string.chatclickread);
            }

            @Override
            public String getConstCustomAtr() {
                // Must match the attribute name that getDisplayedText checks, so both sides
                // recognize the same custom messages.
                return "emmessage_type";
            }

        });

        easeUI.setEmojiconInfoProvider(new EaseUI.EaseEmojiconInfoProvider() {

            @Override
            public EaseEmojicon getEmojiconInfo(String emojiconIdentityCode) {
                EaseEmojiconGroupEntity data = EmojiconExampleGroupData.getData();
                // Linear scan of the example emoji group; the first icon whose identity code
                // matches wins, and an unknown code gives null.
                for (EaseEmojicon item : data.getEmojiconList()) {
                    if (item.getIdentityCode().equals(emojiconIdentityCode)) {
                        return item;
                    }
                }
                return null;
            }

            @Override
            public Map<String, Object> getTextEmojiconMapping() {
                // No mapping from text to emoji is supplied.
                return null;
            }
        });

    }

    private void setGlobalListeners() {
        registerEventListener();

    }

    /**
     * Each call builds and adds another listener; the field keeps only the latest, so calling this
     * twice leaves two listeners registered.
     */
    protected void registerEventListener() {
        messageListener = new EMMessageListener() {
            // One receiver per listener instance, created and registered lazily when the first cmd
            // message arrives.
            private BroadcastReceiver broadCastReceiver = null;

            @Override
            public void onMessageReceived(List<EMMessage> messages) {
                for (EMMessage message : messages) {
                    EMLog.d(TAG, "onMessageReceived id : " + message.getMsgId());
                    // in background, do not refresh UI, notify it in notification bar
                    if (!easeUI.hasForegroundActivies()) {
                        // With an activity in front, nothing is posted here; only when the app has
                        // no foreground activities does the notifier show the message.
                        getNotifier().onNewMsg(message);
                    }

                }
            }

            @Override
            public void onCmdMessageReceived(List<EMMessage> messages) {
                for (EMMessage message : messages) {
                    EMLog.d(TAG, "收到透传消息");
                    //获取消息body
                    EMCmdMessageBody cmdMsgBody = (EMCmdMessageBody) message.getBody();
                    // The cast assumes that every message delivered to this callback carries a cmd
                    // body.
                    final String action = cmdMsgBody.action();//获取自定义action

                    EMLog.d(TAG, String.format("透传消息：action:%s,message:%s", action, message.toString()));
                    // The toast text is this resource string followed directly by the action, e.g.
                    // action "refresh" is appended to it.
                    String str = appContext.getString(R.string.receive_the_passthrough);
                    final String CMD_TOAST_BROADCAST = "hyphenate.demo.cmd.toast";
                    IntentFilter cmdFilter = new IntentFilter(CMD_TOAST_BROADCAST);


                    // The null check makes registration happen once; later cmd messages reuse the
                    // same receiver and only send a new broadcast.
                    if (broadCastReceiver == null) {
                        broadCastReceiver = new BroadcastReceiver() {

                            @Override
                            public void onReceive(Context context, Intent intent) {
                                // Shows whatever text the broadcast carries under "cmd_value".
                                Toast.makeText(appContext, intent.getStringExtra("cmd_value"), Toast.LENGTH_SHORT).show();
                            }
                        };

                        //注册广播接收者
                        appContext.registerReceiver(broadCastReceiver, cmdFilter);
                    }

                    Intent broadcastIntent = new Intent(CMD_TOAST_BROADCAST);
                    broadcastIntent.putExtra("cmd_value", str + action);
                    // A null permission means any receiver registered for this action may get the
                    // broadcast.
                    appContext.sendBroadcast(broadcastIntent, null);
                }
            }

            @Override
            public void onMessageChanged(EMMessage message, Object change) {
            }

            @Override
            public void onMessageDeliveryAckReceived(List<EMMessage> message) {
            }

            @Override
            public void onMessageReadAckReceived(List<EMMessage> messages) {
            }
        };

        // Registered only after the listener object is fully built.
        EMClient.getInstance().chatManager().addMessageListener(messageListener);
    }

    public EaseNotifier getNotifier() {
        // easeUI is null until init succeeds.
        return easeUI.getNotifier();
    }

    public static final void sendUser(Context context, User me, String imAccount, String nickname, String photo, int userid) {
        // Passing false means no profile card is attached.
        sendUser(context, me, imAccount, nickname, photo, userid, false);
    }

    public static final void sendUser(Context context, User me, String imAccount, String nickname, String photo, int userid, boolean showextra) {
        Intent intent = new Intent(context, ChatActivity.class);
        IMUser ct = new IMUser();
        ct.setImAccount(imAccount);
        ct.setNickname(nickname);
        ct.setPhoto(photo);
        ct.setUserId(userid);
        intent.putExtra("imuser", ct);

        if (showextra) {

            CustomMessageBody extra = new CustomMessageBody();
            // The card is type 2: its title is the sender's own name, its icon is their photo and
            // its id is their user id.
            extra.setType(2);
            extra.setTitle(me.getUserProfile().getName());
            StringBuffer sb = new StringBuffer();

            // The description has three lines: the space, then type 1 tag names, then type 2 tag
            // names.
            sb.append("我在 ").append(me.getUserProfile().getSpace()).append("\n");

            sb.append("我喜欢 ");
            ArrayList<Tag> list = me.getTagList();
            int i;
            // Tags with type 1 become the second line, e.g. tags (1,a), (2,b), (1,c) give "a c "
            // there and "b " on the third line.
            for (i = 0; i < list.size(); i++) {
                if (list.get(i).getType() == 1)
                    sb.append(list.get(i).getName()).append(" ");
            }
            sb.append("\n");

            sb.append("我精通 ");
            for (i = 0; i < list.size(); i++) {
                if (list.get(i).getType() == 2)
                    sb.append(list.get(i).getName()).append(" ");
            }

            extra.setDescribe(sb.toString());
            extra.setIcon(me.getUserProfile().getPhoto());
            extra.setId(me.getUserProfile().getUserId());
            intent.putExtra("extra", extra);

        }
        context.startActivity(intent);
    }

    public static final void sendTimeline(Context context, FullMessage msg) {
        // A null message starts nothing.
        if (msg != null) {
            Intent intent = new Intent(context, ChatActivity.class);
            IMUser ct = new IMUser();
            ct.setImAccount(msg.getUserInfo().getImAccount());
            ct.setNickname(msg.getUserInfo().getShowName());
            ct.setPhoto(msg.getUserInfo().getPhoto());
            ct.setUserId(msg.getUserInfo().getUserId());
            intent.putExtra("imuser", ct);
            CustomMessageBody extra = new CustomMessageBody();
            // Type 3 card: resource title, message content as the description, and the message id.
            extra.setType(3);
            extra.setTitle(context.getString(R.string.timelinetip));
            extra.setDescribe(msg.getMessageInfo().getContent());
            // Uses the first image when the list is non-empty, otherwise the default icon; a null
            // list would throw.
            String url = "http://cdn.example/server/message/moment-default.png";
            if (msg.getMessageInfo().getImg().size() > 0)
                url = msg.getMessageInfo().getImg().get(0);
            extra.setIcon(url);
            extra.setId(msg.getMessageInfo().getId());
            intent.putExtra("extra", extra);
            context.startActivity(intent);
        }
    }

    public static final void sendPostsline(Context context, FullMessage msg) {
        if (msg != null) {
            Intent intent = new Intent(context, ChatActivity.class);
            IMUser ct = new IMUser();
            ct.setImAccount(msg.getUserInfo().getImAccount());
            ct.setNickname(msg.getUserInfo().getShowName());
            ct.setPhoto(msg.getUserInfo().getPhoto());
            ct.setUserId(msg.getUserInfo().getUserId());
            intent.putExtra("imuser", ct);
            CustomMessageBody extra = new CustomMessageBody();
            // Same as the timeline card except for type 8 and a different title resource.
            extra.setType(8);
            extra.setTitle(context.getString(R.string.postlinetip));

            List<DataType> list = msg.getMessageInfo().getContentStruct();
            // Uses the first structured content item's data when present; a null or empty list
            // falls back to the plain content.
            extra.setDescribe(list!=null && list.size()>0?list.get(0).getData(): msg.getMessageInfo().getContent());

            String url = "http://cdn.example/server/message/moment-default.png";
            if (msg.getMessageInfo().getImg().size() > 0)
                url = msg.getMessageInfo().getImg().get(0);
            extra.setIcon(url);
            extra.setId(msg.getMessageInfo().getId());
            intent.putExtra("extra", extra);
            context.startActivity(intent);
        }
    }

    public static final void sendRedEnvTimeline(Context context, RedEnvUserMessageInfo msg) {
        // Only opens a chat with the creator; no card is attached.
        if (msg != null) {
            Intent intent = new Intent(context, ChatActivity.class);
            IMUser ct = new IMUser();
            ct.setImAccount(msg.getCreateUserInfo().getImAccount());
            ct.setNickname(msg.getCreateUserInfo().getShowName());
            ct.setPhoto(msg.getCreateUserInfo().getPhoto());
            ct.setUserId(msg.getCreateUserInfo().getUserId());
            intent.putExtra("imuser", ct);
            context.startActivity(intent);
        }


    }

    public static final void sendRedEnvTimeline1(Context context, FullRedEnvMessage msg) {
        // Same as sendRedEnvTimeline but reads the contact from the message's userInfo.
        if (msg != null) {
            Intent intent = new Intent(context, ChatActivity.class);
            IMUser ct = new IMUser();
            ct.setImAccount(msg.getUserInfo().getImAccount());
            ct.setNickname(msg.getUserInfo().getShowName());
            ct.setPhoto(msg.getUserInfo().getPhoto());
            ct.setUserId(msg.getUserInfo().getUserId());
            intent.putExtra("imuser", ct);
            context.startActivity(intent);
        }


    }

    public static final void sendGoods(Context context, Goods output) {
        if (output != null) {
            Intent intent = new Intent(context, ChatActivity.class);
            // The goods object's own IMUser is passed through as is, rather than being built from
            // its fields.
            intent.putExtra("imuser", output.getImAccountInfo());
            CustomMessageBody extra = new CustomMessageBody();
            // Type 4 card built from the goods' name, keyword, icon and id.
            extra.setType(4);
            extra.setTitle(output.getName());
            extra.setDescribe(output.getKeyword());
            extra.setIcon(output.getIcon());
            extra.setId(output.getId());
            intent.putExtra("extra", extra);
            context.startActivity(intent);
        }
    }

    /**
     * Overload for UserMessageInfo: it reads the contact from createUserInfo and builds the same
     * type 3 card.
     */
    public static void sendTimeline(Context context, UserMessageInfo output) {

        if (output != null) {
            Intent intent = new Intent(context, ChatActivity.class);
            IMUser ct = new IMUser();
            ct.setImAccount(output.getCreateUserInfo().getImAccount());
            ct.setNickname(output.getCreateUserInfo().getShowName());
            ct.setPhoto(output.getCreateUserInfo().getPhoto());
            ct.setUserId(output.getCreateUserInfo().getUserId());
            intent.putExtra("imuser", ct);
            CustomMessageBody extra = new CustomMessageBody();
            extra.setType(3);
            String tip = context.getString(R.string.timelinetip);
            extra.setTitle(tip);
            extra.setDescribe(output.getContent());
            String url = "http://cdn.example/server/message/moment-default.png";
            if (output.getImg().size() > 0)
                url = output.getImg().get(0);
            extra.setIcon(url);
            extra.setId(output.getId());
            intent.putExtra("extra", extra);
            context.startActivity(intent);
        }
    }

    public static void sendPostline(Context context, UserMessageInfo output) {

        if (output != null) {
            Intent intent = new Intent(context, ChatActivity.class);
            IMUser ct = new IMUser();
            ct.setImAccount(output.getCreateUserInfo().getImAccount());
            ct.setNickname(output.getCreateUserInfo().getShowName());
            ct.setPhoto(output.getCreateUserInfo().getPhoto());
            ct.setUserId(output.getCreateUserInfo().getUserId());
            intent.putExtra("imuser", ct);
            CustomMessageBody extra = new CustomMessageBody();
            // Type 8 with the title as its text, unlike sendPostsline, which sends the content.
            extra.setType(8);
            String tip = context.getString(R.string.postlinetip);
            extra.setTitle(tip);
            extra.setDescribe(output.getTitle());
            String url = "http://cdn.example/server/message/moment-default.png";
            if (output.getImg().size() > 0)
                url = output.getImg().get(0);
            extra.setIcon(url);
            extra.setId(output.getId());
            intent.putExtra("extra", extra);
            context.startActivity(intent);
        }
    }

    public static final void sendMesg(Context context, User me, String imAccount, String nickname, String photo, int userid, boolean showextra) {
        Intent intent = new Intent(context, ChatActivity.class);
        IMUser ct = new IMUser();
        ct.setImAccount(imAccount);
        ct.setNickname(nickname);
        ct.setPhoto(photo);
        ct.setUserId(userid);
        intent.putExtra("imuser", ct);

        CustomMessageBody extra = new CustomMessageBody();
        // The card is always built but is attached only when showextra is true.
        extra.setType(2);
        extra.setTitle(me.getUserProfile().getName());
        StringBuffer sb = new StringBuffer();

        sb.append("我在 ").append(me.getUserProfile().getSpace()).append("\n");

        // No tag names follow this label, unlike sendUser, so the description ends after it.
        sb.append("我喜欢 ");
        extra.setDescribe(sb.toString());

        if (showextra)
            intent.putExtra("extra", extra);
        context.startActivity(intent);

    }

    public static final void sendTxtMesg(Context context, String content, IMUser ct) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("imuser", ct);
        // The text goes under "txtmsg" alongside the contact the caller supplies.
        intent.putExtra("txtmsg", content);
        context.startActivity(intent);
    }


}
