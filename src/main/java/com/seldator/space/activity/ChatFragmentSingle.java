/*
 * A one-to-one chat screen built on the EaseUI chat fragment. It reads the contact card "imuser"
 * from the fragment arguments before the base view is built. During setup it may auto-send a card
 * or a plain text that was passed in those arguments. Custom messages are text messages whose body
 * is a fastjson-serialized CustomMessageBody and whose int attribute "emmessage_type" chooses both
 * the row class that draws them and the screen a bubble tap opens. A long press opens a
 * context-menu activity whose result code copies or deletes the message, and an avatar tap looks
 * the user up over the network before opening their profile.
 */
package com.seldator.space.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.alibaba.fastjson.JSON;
import com.easemob.easeui.widget.chatrow.expend.ChatRowEmoji;
import com.easemob.easeui.widget.chatrow.expend.ChatRowError;
import com.easemob.easeui.widget.chatrow.expend.ChatRowGoods;
import com.easemob.easeui.widget.chatrow.expend.ChatRowRedEnvChannel;
import com.easemob.easeui.widget.chatrow.expend.ChatRowRedEnvTimeline;
import com.easemob.easeui.widget.chatrow.expend.ChatRowRequestPhonenumber;
import com.easemob.easeui.widget.chatrow.expend.ChatRowTimeline;
import com.easemob.easeui.widget.chatrow.expend.ChatRowUserinfo;
import com.easemob.easeui.widget.chatrow.expend.EmojiconExampleGroupData;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.adapter.EaseMessageAdapter;
import com.hyphenate.easeui.domain.EaseEmojicon;
import com.hyphenate.easeui.ui.EaseChatFragment;
import com.hyphenate.easeui.utils.EaseUserUtils;
import com.hyphenate.easeui.widget.EaseChatInputMenu;
import com.hyphenate.easeui.widget.EaseVoiceRecorderView;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;
import com.hyphenate.easeui.widget.chatrow.EaseCustomChatRowProvider;
import com.hyphenate.easeui.widget.emojicon.EaseEmojiconMenu;
import com.seldator.space.Biz;
import com.seldator.space.bean.CustomMessageBody;
import com.seldator.space.bean.IMUser;

import java.util.Hashtable;
import java.util.List;

import org.json.JSONObject;

public class ChatFragmentSingle extends EaseChatFragment implements EaseChatFragment.EaseChatFragmentListener {
	/**
	 * Request code shared by onMessageBubbleLongClick and onActivityResult, so only the context
	 * menu's result is acted on there.
	 */
	private static final int REQUEST_CODE_CONTEXT_MENU = 14;
	protected IMUser imuser;// 联系人的名片
	/**
	 * Card taken from the "extra" argument; the delayed send sets this field back to null once the
	 * message has gone out.
	 */
	private CustomMessageBody extra = null;

	private String txtmsg = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// fragmentArgs is set before super.onCreateView so that setUpView can later read "extra"
		// and "txtmsg" from it.
		fragmentArgs = getArguments();
		// Every custom message built in this class is addressed to imuser.getImAccount(), so this
		// argument must hold an IMUser.
		imuser = (IMUser) fragmentArgs.get("imuser");
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected void setUpView() {
		// The listener is registered before the base setup runs, so any callback made during that
		// setup already reaches this fragment.
		setChatFragmentListener(this);
		super.setUpView();
		// A card wins over plain text, and at most one of them is auto-sent. A wrong argument type
		// throws a ClassCastException that is swallowed here, which skips the auto-send but lets
		// the rest of setup continue.
		try {
			extra = (CustomMessageBody) fragmentArgs.get("extra");
			txtmsg = (String) fragmentArgs.get("txtmsg");
			if (extra != null) {
				// This overload posts the send 500 ms later instead of sending at once.
				sendTextMessage(extra);
			} else if (txtmsg != null) {
				// Plain text goes through the base class's String overload.
				sendTextMessage(txtmsg);
			}
		} catch (Exception e) {
		}
		((EaseEmojiconMenu) inputMenu.getEmojiconMenu()).addEmojiconGroup(EmojiconExampleGroupData.getData());
		// This replaces the input menu's listener, so typed text, recorded voice and big
		// expressions are all sent through this fragment.
		inputMenu.setChatInputMenuListener(new EaseChatInputMenu.ChatInputMenuListener() {

			@Override
			public void onSendMessage(String content) {
				sendTextMessage(content);
			}

			@Override
			public boolean onPressToSpeakBtnTouch(View v, MotionEvent event) {
				return voiceRecorderView.onPressToSpeakBtnTouch(v, event, new EaseVoiceRecorderView.EaseVoiceRecorderCallback() {

					@Override
					public void onVoiceRecordComplete(String voiceFilePath, int voiceTimeLength) {
						sendVoiceMessage(voiceFilePath, voiceTimeLength);
					}
				});
			}

			@Override
			public void onBigExpressionClicked(EaseEmojicon emojicon) {
				// An identity code that starts with "nadou_" and is exactly 8 characters long (for
				// example "nadou_07") is sent as a custom type 5 message with the code as its
				// title, and ChatRowEmoji draws it. Any other code uses the base big-expression
				// message.
				if (emojicon.getIdentityCode().startsWith("nadou_") && emojicon.getIdentityCode().length() == 8) {
					CustomMessageBody extra = new CustomMessageBody();
					extra.setType(5);
					extra.setTitle(emojicon.getIdentityCode());
					String body = JSON.toJSONString(extra);
					EMMessage message = EMMessage.createTxtSendMessage(body, imuser.getImAccount());
					message.setAttribute("emmessage_type", extra.getType());
					sendMessage(message);
				} else {
					sendBigExpressionMessage(emojicon.getName(), emojicon.getIdentityCode());
				}

			}

		});

		setTitle();
	}

	/**
	 * Only single chats (chatType 1) get a title here: the text is cleared and EaseUserUtils then
	 * writes the nickname of toChatUsername into the title view.
	 */
	public void setTitle() {
		if (chatType == 1) { // 单聊
			// set title
			titleBar.setTitle("");
			EaseUserUtils.setUserNick(getContext(),toChatUsername, titleBar.getTitleView());
		}
	}

	/**
	 * After a 500 ms delay on mHandle, this sends the card's JSON as a text body and copies its
	 * type into "emmessage_type", so the row provider and the bubble-click handler can route it.
	 * The null check applies to the parameter, and the field extra is cleared afterwards.
	 */
	protected void sendTextMessage(final CustomMessageBody extra) {
		mHandle.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (extra != null) {
					String body = JSON.toJSONString(extra);
					EMMessage message = EMMessage.createTxtSendMessage(body,
							imuser.getImAccount());
					message.setAttribute("emmessage_type", extra.getType());
					sendMessage(message);
					ChatFragmentSingle.this.extra = null;
				}
			}
		}, 500);
	}

	@Override
	protected void registerExtendMenuItem() {
		super.registerExtendMenuItem();
	}


	/**
	 * A no-argument Handler is bound to the Looper of the thread that constructs the fragment, and
	 * the delayed card send runs there.
	 */
	private Handler mHandle = new Handler();

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 1 copies the message text and 2 removes the message from the conversation by
		// id, then refreshes the list. Any other code does nothing.
		if (requestCode == REQUEST_CODE_CONTEXT_MENU) {
			switch (resultCode) {
			case 1: // 复制消息
				// The cast requires the long-pressed message to have a text body; any other body
				// type throws a ClassCastException here.
				clipboard.setText(((EMTextMessageBody) contextMenuMessage.getBody()).getMessage());
				break;
			case 2: // 删除消息
				conversation.removeMessage(contextMenuMessage.getMsgId());
				messageList.refresh();
				break;

			default:
				break;
			}
		}
	}

	@Override
	public void onSetMessageAttributes(EMMessage message) {
		// here you can set message ext attribute
	}

	/**
	 * on extend menu item click, handle click event, could be override
	 * 
	 * @param itemId
	 * @param view
	 */
	@Override
	public boolean onExtendMenuItemClick(int itemId, View view) {
		// Returning false reports every extend-menu click as not handled by this fragment.
		return false;
	}

	

	/**
	 * custom chat row provider
	 * 
	 */
	private final class CustomChatRowProvider implements EaseCustomChatRowProvider {
		/**
		 * The reported count is far above the 18 row types that getCustomChatRowType can return.
		 */
		@Override
		public int getCustomChatRowTypeCount() {
			//目前你有几种自定义类型
			return 9999;
		}

		/**
		 * This maps emmessage_type t in 1..8 to view type 2t-1 when sent and 2t when received. For
		 * example, type 3 received gives 6. Types above 8 take 17/18. Non-text messages and types
		 * 0 or below give 0. This must stay in step with getCustomChatRow.
		 */
		@Override
		public int getCustomChatRowType(EMMessage message) {
			
			if(message.getType() == EMMessage.Type.TXT){
				// A missing attribute reads as 0, which falls through to the default row.
				int type = message.getIntAttribute("emmessage_type", 0);
				if(type == 1){
					return message.direct() == EMMessage.Direct.RECEIVE ? 2 : 1;
				}else if(type == 2){
					return message.direct() == EMMessage.Direct.RECEIVE ? 4 : 3;
				}else if(type == 3){
					return message.direct() == EMMessage.Direct.RECEIVE ? 6 : 5;
				}else if(type == 4){
					return message.direct() == EMMessage.Direct.RECEIVE ? 8 : 7;
				}else if(type == 5){
					return message.direct() == EMMessage.Direct.RECEIVE ? 10 : 9;
				}else if(type == 6){
					return message.direct() == EMMessage.Direct.RECEIVE ? 12 : 11;
				}else if(type == 7){
					return message.direct() == EMMessage.Direct.RECEIVE ? 14 : 13;
				}else if(type == 8){
					return message.direct() == EMMessage.Direct.RECEIVE ? 16 : 15;
				}else if(type > 8){
					return message.direct() == EMMessage.Direct.RECEIVE ? 18 : 17;
				}
			}
			return 0;//默认显示
		}

		@Override
		public EaseChatRow getCustomChatRow(EMMessage message, int position, BaseAdapter adapter) {
			// Types 3 and 8 both use ChatRowTimeline, and every type above 8 gets ChatRowError.
			// The adapter is cast to EaseMessageAdapter, so the provider must be used with that
			// adapter.
			if(message.getType() == EMMessage.Type.TXT){
				int type = message.getIntAttribute("emmessage_type", 0);
				if(type == 1){
					return new ChatRowRequestPhonenumber(getActivity(), message, position, (EaseMessageAdapter) adapter);
				}else if(type == 2){
					return new ChatRowUserinfo(getActivity(), message, position, (EaseMessageAdapter) adapter);
				}else if(type == 3){
					return new ChatRowTimeline(getActivity(), message, position, (EaseMessageAdapter) adapter);
				}else if(type == 4){
					return new ChatRowGoods(getActivity(), message, position, (EaseMessageAdapter) adapter);
				}else if(type == 5){
					return new ChatRowEmoji(getActivity(), message, position, (EaseMessageAdapter) adapter);
				}else if(type == 6){
					return new ChatRowRedEnvTimeline(getActivity(), message, position, (EaseMessageAdapter) adapter);
				}else if(type == 7){
					return new ChatRowRedEnvChannel(getActivity(), message, position, (EaseMessageAdapter) adapter);
				}else if(type == 8){
					return new ChatRowTimeline(getActivity(), message, position, (EaseMessageAdapter) adapter);
				}else if(type > 8){
					 //目前不支持的类型
					return new ChatRowError(getActivity(), message, position, (EaseMessageAdapter) adapter);
					
				}
			}
			// A null result goes with row type 0: non-text messages, or text messages whose type
			// is 0 or below.
			return null;
		}

	}

	@Override
	public EaseCustomChatRowProvider onSetCustomChatRowProvider() {
		// A new provider is made on each call; it holds no state, so any instance behaves the
		// same.
		return new CustomChatRowProvider();
	}

	@Override
	public void onEnterToChatDetails() {
		
	}

	@Override
	public void onAvatarClick(String username) {
		// 点击头像进入用户信息页面
		getImUser(getActivity(), username);		
	}
	
	/**
	 * Sends imAccount to Biz.getImPhoto and parses the "list" array in the reply as IMUser
	 * objects. Only the first user is used: its userId opens SingleUserInfo, started from the
	 * passed context. An empty or null list, a network error or a server error leaves the screen
	 * unchanged and shows no message.
	 */
	private void getImUser(final Context context,
			final String imAccount) {
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("imAccount", imAccount);
		Biz.getImPhoto(getActivity(), new Biz.Listener() {
			
			@Override
			public void onSuccess(JSONObject json) {
				List<IMUser> imusers= JSON.parseArray(json.optString("list", ""),
						IMUser.class);
				if (imusers!=null&&imusers.size()>0) {
					IMUser imuser=imusers.get(0);
					Intent intent = new Intent(context, SingleUserInfo.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent.putExtra("userid",imuser.getUserId());
					context.startActivity(intent);
				}
			}
			
			@Override
			public void onNetWorkError(String msg) {
				
			}
			
			@Override
			public void onError(String msg) {
				
			}
		}, params);
		
	}

	/**
	 * Every text bubble body is parsed as a CustomMessageBody, and its id goes to the screen
	 * picked by type. Returning true consumes the tap. Type 1 is consumed without any action.
	 * Types 5, above 8, 0 and below, non-text messages and bodies that fail to parse all return
	 * false.
	 */
	@Override
	public boolean onMessageBubbleClick(EMMessage message) {
		// 点击消息气泡
		if(message.getType() == EMMessage.Type.TXT){
			
			// The type comes from the attribute and not from the parsed body, so both must agree
			// for the right screen to open.
			int type = message.getIntAttribute("emmessage_type", 0);
			String msg = ((EMTextMessageBody)message.getBody()).getMessage();
			try {
				CustomMessageBody cmb = JSON.parseObject(msg, CustomMessageBody.class);
				if(type == 1){
					//TODO:请求联系方式
					return true;
				}else if(type == 2){
					Intent intent = new Intent(getActivity(), SingleUserInfo.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent.putExtra("userid",cmb.getId());
					startActivity(intent);
					return true;
				}else if(type == 3){
					Intent intent = new Intent(getActivity(), DetailMessage.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent.putExtra("msgid", cmb.getId());
					startActivity(intent);
					return true;
				}else if(type == 4){
					Intent intent = new Intent(getActivity(), GoodsDetail.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent.putExtra("id", cmb.getId());
					startActivity(intent);
					return true;
				}else if(type == 6){
					Intent intent = new Intent(getActivity(), DetailMessageOfRedEnvelope.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent.putExtra("msgid", cmb.getId());
					startActivity(intent);
					return true;
				}else if(type == 7){
					Intent intent = new Intent(getActivity(), ChannelSpaceInfo.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent.putExtra("channelid", cmb.getId());
					startActivity(intent);
					return true;
				}else if(type == 8){
					Intent intent = new Intent(getActivity(), DetailPostsMessage.class);
					// Type 8 uses CLEAR_TOP, while the other types use SINGLE_TOP.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("msgid", cmb.getId());
					startActivity(intent);
					return true;
				}
			} catch (Exception e) {
				//if json parse error , not process, return false;
			}
		}
		return false;
	}

	/**
	 * Passes the whole message to ContextMenuActivity; its result code is handled in
	 * onActivityResult under REQUEST_CODE_CONTEXT_MENU.
	 */
	@Override
	public void onMessageBubbleLongClick(EMMessage message) {
		// 长按
		startActivityForResult((new Intent(getActivity(), ContextMenuActivity.class).putExtra(
				"message", message)), REQUEST_CODE_CONTEXT_MENU);
	}

}
