/*
 * Long-press menu for one chat message. It offers copy only for text messages and delete for all,
 * and reports the choice to its caller as the result code.
 */
package com.seldator.space.activity;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.hyphenate.chat.EMMessage;
import com.seldator.space.GActivity;
import com.seldator.space.R;

/**
 * 聊天消息长按菜单。Extra "message" 是被长按的 EMMessage；结果码 RESULT_CODE_COPY（仅文字消息）或
 * RESULT_CODE_DELETE，由 ChatFragmentSingle.onActivityResult 处理。点菜单外或返回则不做任何事。
 */
public class ContextMenuActivity extends GActivity {
	public static final int RESULT_CODE_COPY = 1;
	public static final int RESULT_CODE_DELETE = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.em_context_menu_for_text);

		EMMessage message = getIntent().getParcelableExtra("message");
		// A missing "message" extra counts as not text, so the copy row is hidden rather than
		// failing.
		boolean isText = message != null && message.getType() == EMMessage.Type.TXT;
		findViewById(R.id.llMenuCopy).setVisibility(isText ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llMenuCopy:
			setResult(RESULT_CODE_COPY);
			finish();
			break;
		case R.id.llMenuDelete:
			setResult(RESULT_CODE_DELETE);
			finish();
			break;
		default:
			super.onClick(v);
			break;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that the menu's views do not consume reach here. Lifting the finger closes the
		// menu without setResult, so the caller sees RESULT_CANCELED.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			finish();
			return true;
		}
		return super.onTouchEvent(event);
	}
}
