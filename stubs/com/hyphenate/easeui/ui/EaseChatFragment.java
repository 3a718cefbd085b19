// Stand-in for the EaseUI kit of the Hyphenate SDK (com.hyphenate.easeui): only the members this app calls.
package com.hyphenate.easeui.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.EaseConstant;
import com.hyphenate.easeui.controller.EaseUI;
import com.hyphenate.easeui.widget.EaseChatInputMenu;
import com.hyphenate.easeui.widget.EaseChatMessageList;
import com.hyphenate.easeui.widget.EaseTitleBar;
import com.hyphenate.easeui.widget.EaseVoiceRecorderView;
import com.hyphenate.easeui.widget.chatrow.EaseCustomChatRowProvider;

import java.util.List;

/**
 * A one-to-one chat: title, the conversation's messages, and the input bar. Arguments: "chatType"
 * (int) and "userId" (the peer's account). The app's EaseChatFragmentListener supplies the custom
 * rows and handles clicks.
 */
public class EaseChatFragment extends Fragment implements EMMessageListener {
	protected Bundle fragmentArgs;
	protected int chatType;
	protected String toChatUsername;
	protected EaseTitleBar titleBar;
	protected EaseChatMessageList messageList;
	protected EaseChatInputMenu inputMenu;
	protected EaseVoiceRecorderView voiceRecorderView;
	protected EMConversation conversation;
	protected ClipboardManager clipboard;
	/** The message last long-pressed. */
	protected EMMessage contextMenuMessage;
	private EaseChatFragmentListener chatFragmentListener;

	/**
	 * The hosting activity (this support library's Fragment has no getContext).
	 */
	public Context getContext() {
		return getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Context context = getActivity();
		FrameLayout root = new FrameLayout(context);
		LinearLayout column = new LinearLayout(context);
		column.setOrientation(LinearLayout.VERTICAL);
		titleBar = new EaseTitleBar(context);
		column.addView(titleBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		messageList = new EaseChatMessageList(context);
		column.addView(messageList, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		inputMenu = new EaseChatInputMenu(context);
		column.addView(inputMenu, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		root.addView(column, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		voiceRecorderView = new EaseVoiceRecorderView(context);
		root.addView(voiceRecorderView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (fragmentArgs == null) {
			fragmentArgs = getArguments();
		}
		chatType = fragmentArgs.getInt(EaseConstant.EXTRA_CHAT_TYPE, EaseConstant.CHATTYPE_SINGLE);
		toChatUsername = fragmentArgs.getString(EaseConstant.EXTRA_USER_ID);
		setUpView();
	}

	protected void setUpView() {
		titleBar.setTitle(toChatUsername);
		clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
		conversation = EMClient.getInstance().chatManager().getConversation(toChatUsername, true);
		EaseCustomChatRowProvider rowProvider = chatFragmentListener != null ? chatFragmentListener.onSetCustomChatRowProvider() : null;
		messageList.init(conversation, rowProvider, new EaseChatMessageList.MessageListItemClickListener() {
			@Override
			public boolean onBubbleClick(EMMessage message) {
				return chatFragmentListener != null && chatFragmentListener.onMessageBubbleClick(message);
			}

			@Override
			public void onBubbleLongClick(EMMessage message) {
				contextMenuMessage = message;
				if (chatFragmentListener != null) {
					chatFragmentListener.onMessageBubbleLongClick(message);
				}
			}

			@Override
			public void onUserAvatarClick(String username) {
				if (chatFragmentListener != null) {
					chatFragmentListener.onAvatarClick(username);
				}
			}
		});
		// The input bar's listener is the subclass's: it sets one after this, with sendTextMessage,
		// sendVoiceMessage and sendBigExpressionMessage.
		registerExtendMenuItem();
	}

	/**
	 * Hook for the extend menu (photo, location...); this plain input bar has none.
	 */
	protected void registerExtendMenuItem() {
	}

	public void setChatFragmentListener(EaseChatFragmentListener chatFragmentListener) {
		this.chatFragmentListener = chatFragmentListener;
	}

	@Override
	public void onResume() {
		super.onResume();
		conversation.markAllMessagesAsRead();
		messageList.refresh();
		EaseUI.getInstance().pushActivity(getActivity());
		EMClient.getInstance().chatManager().addMessageListener(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		EMClient.getInstance().chatManager().removeMessageListener(this);
		EaseUI.getInstance().popActivity(getActivity());
	}

	protected void sendTextMessage(String content) {
		if (content != null && content.length() > 0) {
			sendMessage(EMMessage.createTxtSendMessage(content, toChatUsername));
		}
	}

	protected void sendVoiceMessage(String filePath, int length) {
		sendMessage(EMMessage.createVoiceSendMessage(filePath, length, toChatUsername));
	}

	/**
	 * Sent as the text "[name]" carrying the emojicon's identity code.
	 */
	protected void sendBigExpressionMessage(String name, String identityCode) {
		EMMessage message = EMMessage.createTxtSendMessage("[" + name + "]", toChatUsername);
		message.setAttribute(EaseConstant.MESSAGE_ATTR_EXPRESSION_ID, identityCode);
		sendMessage(message);
	}

	protected void sendMessage(EMMessage message) {
		if (message == null) {
			return;
		}
		if (chatFragmentListener != null) {
			chatFragmentListener.onSetMessageAttributes(message);
		}
		message.setMessageStatusCallback(new EMCallBack() {
			@Override
			public void onSuccess() {
				refreshOnUiThread();
			}

			@Override
			public void onError(int code, String error) {
				refreshOnUiThread();
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
		// The list is redrawn here only when the status callback fires; EaseUI's fragment also
		// refreshes and scrolls to the new message right after handing it to the chat manager.
		EMClient.getInstance().chatManager().sendMessage(message);
	}

	private void refreshOnUiThread() {
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					messageList.refreshSelectLast();
				}
			});
		}
	}

	public void onBackPressed() {
		// Finishes at once in this stub; EaseUI's fragment first lets the input menu close an open
		// emojicon or extend panel, and finishes only when none was open.
		getActivity().finish();
	}

	@Override
	public void onMessageReceived(List<EMMessage> messages) {
		for (EMMessage message : messages) {
			if (message.getFrom().equalsIgnoreCase(toChatUsername)) {
				conversation.markAllMessagesAsRead();
				refreshOnUiThread();
				return;
			}
		}
	}

	@Override
	public void onCmdMessageReceived(List<EMMessage> messages) {
	}

	@Override
	public void onMessageChanged(EMMessage message, Object change) {
	}

	@Override
	public void onMessageDeliveryAckReceived(List<EMMessage> messages) {
	}

	@Override
	public void onMessageReadAckReceived(List<EMMessage> messages) {
	}

	public interface EaseChatFragmentListener {
		void onSetMessageAttributes(EMMessage message);

		void onEnterToChatDetails();

		void onAvatarClick(String username);

		boolean onMessageBubbleClick(EMMessage message);

		void onMessageBubbleLongClick(EMMessage message);

		boolean onExtendMenuItemClick(int itemId, View view);

		EaseCustomChatRowProvider onSetCustomChatRowProvider();
	}
}
