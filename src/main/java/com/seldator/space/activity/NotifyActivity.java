package com.seldator.space.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.seldator.space.Biz;
import com.seldator.space.GActivity;
import com.seldator.space.R;
import com.seldator.space.bean.Notice;
import com.seldator.space.bean.NoticeCount;

import org.json.JSONObject;

import roboguice.inject.InjectExtra;
import roboguice.inject.InjectView;

public class NotifyActivity extends GActivity {

	@InjectView(R.id.tvCommentCount)
	private TextView tvCommentCount;
	@InjectView(R.id.tvReplyCount)
	private TextView tvReplyCount;
	@InjectView(R.id.tvLikeMeCount)
	private TextView tvLikeMeCount;
	@InjectView(R.id.tvLikeCount)
	private TextView tvLikeCount;
	@InjectView(R.id.tvSystemCount)
	private TextView tvSystemCount;

	/**
	 * Counts may arrive with the intent. Without them they are fetched from the server.
	 */
	@InjectExtra(optional = true, value = "notice")
	private NoticeCount notice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_notify_activity);

		if (notice != null) {
			update();
		} else {

			Biz.getNoticeCount(this, new Biz.Listener() {

				@Override
				public void onSuccess(JSONObject json) {
					// The whole response body is mapped onto NoticeCount.
					notice = JSON.parseObject(json.toString(), NoticeCount.class);
					update();
				}

				@Override
				public void onError(String info) {
				}

				@Override
				public void onNetWorkError(String msg) {

				}
			}, null);
		}
	}

	private void update() {

		if (notice != null) {
			Notice n = notice.getNotice();
			setCount(tvLikeCount, n.getLikeMesssage());
			setCount(tvCommentCount, n.getComment());
			setCount(tvReplyCount, n.getReplay());
			setCount(tvLikeMeCount, n.getLikeMe());
			setCount(tvSystemCount, n.getSystem());
		}
	}

	/**
	 * Refreshes the badges when returning from a detail screen, since onClick zeroes the count
	 * that was opened.
	 */
	@Override
	protected void onResume() {

		super.onResume();
		update();
	}

	private void setCount(TextView tv, int count) {
		// Zero or negative counts hide the badge.
		if (count > 0) {
			tv.setVisibility(View.VISIBLE);
			tv.setText("" + count);
		} else
			tv.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		// Until counts are loaded, no click is handled, not even the ones meant for super.onClick.
		if (notice != null) {
			Notice n = notice.getNotice();
			switch (v.getId()) {

			case R.id.llLike:

				// The unread count is read and passed on before it is cleared locally.
				showType(2, n.getLikeMesssage());
				n.setLikeMesssage(0);
				break;

			case R.id.llComments:

				showType(1, n.getComment());
				n.setComment(0);
				break;

			case R.id.llReply:

				showType(3, n.getReplay());
				n.setReplay(0);
				break;

			case R.id.llLikeMe:
				showType(4, n.getLikeMe());
				n.setLikeMe(0);
				break;

			case R.id.llSystemNotify:
				showType(6, n.getSystem());
				n.setSystem(0);
				break;

			default:
				super.onClick(v);
				break;
			}
		}
	}

	/**
	 * type selects the notice category (1 comment, 2 like, 3 reply, 4 like-me, 6 system). "page"
	 * carries the unread count.
	 */
	private void showType(int type, int page) {
		Intent it = new Intent(this, NotifyDetail.class);
		it.putExtra("type", type);
		it.putExtra("page", page);

		startActivity(it);
	}

}
