/*
 * Screen for a channel the user already follows. onCreate requests the channel by the optional
 * "channelid" extra, and the parsed ChannelInfo fills in the name, message count and member count.
 * onClick opens the member list for a result that refreshes the member count, opens the channel
 * code screen, starts a multi-choice report, or confirms an unfollow. The member and code entries
 * do nothing until channelInfo has loaded.
 */
package com.seldator.space.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.seldator.space.Biz;
import com.seldator.space.Const;
import com.seldator.space.GActivity;
import com.seldator.space.R;
import com.seldator.space.bean.ChannelInfo;
import com.seldator.space.utils.ToastUtils;
import com.seldator.space.view.ChoiceDialog;
import com.seldator.space.view.expend.GNormalDialog;
import com.seldator.space.view.expend.OnBtnClickL;

import java.util.Hashtable;

import org.json.JSONObject;

import roboguice.inject.InjectExtra;
import roboguice.inject.InjectView;

/**
 * 关注后频道信息
 * 
 */
public class AttentionChannelInfoSet extends GActivity implements View.OnClickListener {

	private static final int REPORT_INFO = 2;
	/**
	 * Request code for the member screen; its RESULT_OK carries the updated member count.
	 */
	private static final int MEMBER_INFO = 1;

	@InjectView(R.id.ll_Member)
	private LinearLayout mMember;

	@InjectView(R.id.ll_channelCode)
	private LinearLayout mChannelCode;

	/**
	 * Optional extra. A value of 0 means it is absent: loading() then sends no id, and unfollow()
	 * sends nothing.
	 */
	@InjectExtra(value = "channelid", optional = true)
	private int channelid = 0;

	@InjectView(R.id.tv_channelMenber)
	private TextView mChannelMemberName;

	@InjectView(R.id.tv_channelnumber)
	private TextView mChannelNum;

	@InjectView(R.id.tv_channelname)
	private TextView mChannelNameShow;

	@InjectView(R.id.ll_channelname)
	private LinearLayout mChannelName;

	private ChannelInfo channelInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_other_channelinfo);
		loading();
	}

	private void loading() {
		Hashtable<String, String> params = new Hashtable<String, String>();
		if (channelid != 0) {
			params.put("id", channelid + "");
		}
		Biz.getChannel(this, new Biz.Listener() {

			@Override
			public void onSuccess(JSONObject json) {
				// fastjson maps the whole response onto ChannelInfo. It is kept in the field
				// because the click handlers and onActivityResult read it.
				channelInfo = JSON.parseObject(json.toString(), ChannelInfo.class);
				initUpdate(channelInfo);

			}

			@Override
			public void onError(String msg) {

			}

			@Override
			public void onNetWorkError(String msg) {

				ToastUtils.showShortTost(AttentionChannelInfoSet.this, msg);
			}

		}, params);
	}

	private void initUpdate(ChannelInfo channelInfo) {
		// Checks the field rather than the parameter; from onSuccess both are the same object.
		if (this.channelInfo != null) {
			mChannelNameShow.setText(channelInfo.getName());
			// Appending an empty string passes a String, because setText with an int would be
			// looked up as a resource id.
			mChannelNum.setText(channelInfo.getMessageNum() + "");
			mChannelMemberName.setText(channelInfo.getUserNum() + "");
		}
	}

	/**
	 * 点击事件
	 * 
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnBack:
			this.finish();
			break;
		case R.id.ll_Member:
			if (channelInfo != null) {
				Intent intent = new Intent(this, ChannelMember.class);
				intent.putExtra("channelid", channelid);
				intent.putExtra("channelname", channelInfo.getName());
				intent.putExtra("channelicon", channelInfo.getIcon());
				intent.putExtra("isAdmin", false);
				// Opened for a result so that onActivityResult can refresh the member count.
				startActivityForResult(intent, MEMBER_INFO);
			}
			break;
		case R.id.ll_channelCode:
			if (channelInfo != null) {
				Intent tintent = new Intent(this, GenerateActivity.class);
				tintent.putExtra("channelid", channelid);
				tintent.putExtra("name", channelInfo.getName());
				tintent.putExtra("icon", "" + channelInfo.getIcon());
				// The empty-string prefix turns a null icon or url into the text "null".
				// getQcode() is dereferenced, so it must be non-null.
				tintent.putExtra("url", "" + channelInfo.getQcode().getUrl());
				startActivity(tintent);
			}
			break;
		case R.id.llReport:
			// The chosen indices are mapped back through this same label array.
			showReport(Const.DEL_REASON);
			break;
		case R.id.btnUnFollow:
			NormalDialogStyleOne(this);
			break;

		}

	}

	// 举报
	private void showReport(final String[] reason) {

		ChoiceDialog cd = new ChoiceDialog(this, new ChoiceDialog.ChoiceListener() {

			@Override
			public void onChoice(int choice) {
			}

			@Override
			public void onChoice(int[] choices) {
				// A null or empty selection sends no report.
				if (choices == null || choices.length < 1)
					return;
				StringBuffer sb = new StringBuffer();
				// Joins the chosen labels with commas in selection order; for example, choices {0,
				// 2} of labels [a, b, c] give "a,c".
				sb.append(reason[choices[0]]);
				for (int i = 1; i < choices.length; i++) {
					sb.append(",").append(reason[choices[i]]);
				}
				reportChannel(sb.toString());
			}
		});

		cd.setTitle("请选择举报原因");
		cd.setMultiChoice(true, reason);
		cd.show();
	}

	protected void reportChannel(String reason) {
		Hashtable<String, String> params = new Hashtable<String, String>();

		// Sent even when channelid is 0.
		params.put("channelId", "" + channelid);
		params.put("reason", reason);
		Biz.reportChannel(this, new Biz.Listener() {

			@Override
			public void onSuccess(JSONObject json) {
				showTost("已举报");
			}

			@Override
			public void onError(String msg) {

			}

			@Override
			public void onNetWorkError(String msg) {
				ToastUtils.showShortTost(AttentionChannelInfoSet.this, msg);
			}
		}, params);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled, so a cancelled member screen leaves the shown count
		// unchanged.
		switch (resultCode) {
		case RESULT_OK:
			switch (requestCode) {
			case MEMBER_INFO:
				// Falls back to the loaded member count when the result lacks "numcount";
				// channelInfo must already be loaded for that default.
				int numcount = data.getIntExtra("numcount", channelInfo.getUserNum());
				mChannelMemberName.setText(numcount + "");
				break;
			case REPORT_INFO:
				break;
			default:
				break;
			}
		}

	}

	protected void NormalDialogStyleOne(Context mContext) {

		final GNormalDialog dialog = new GNormalDialog(mContext);
		dialog.content(getResources().getString(R.string.surechannelinfo_cannel)).show();

		// The first button only dismisses the dialog. The second starts the unfollow request,
		// which finishes this activity with RESULT_OK and type 2 (the channel leaves) on success.
		dialog.setOnBtnClickL(new OnBtnClickL() {

			@Override
			public void onBtnClick() {
				dialog.dismiss();
			}
		}, new OnBtnClickL() {

			@Override
			public void onBtnClick() {
				dialog.dismiss();
				unfollow();
			}
		});
	}

	private void unfollow() {
		// Without a channel id no request is made, and confirming the dialog only closes it.
		if (channelid != 0) {
			Hashtable<String, String> params = new Hashtable<String, String>();
			params.put("id", channelid + "");
			Biz.setDisAttention(this, new Biz.Listener() {

				@Override
				public void onSuccess(JSONObject json) {
					setResult(RESULT_OK, new Intent().putExtra("type", 2));
					finish();
				}

				@Override
				public void onError(String msg) {
				}

				@Override
				public void onNetWorkError(String msg) {
					ToastUtils.showShortTost(AttentionChannelInfoSet.this, msg);
				}
			}, params);
		}

	}
}
