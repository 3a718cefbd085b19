/*
 * Builds a post out of ordered blocks and shows them in a drag-sort list: type 2 is editable text,
 * type 3 is an uploaded image and type 4 is a link card. A title editor sits above the list, and
 * below it are editors and rows for new text, channel, space and the agreement checkbox. Text,
 * photos and links all reach addPostsObj, which places each block by the focus state in isFrist,
 * isLast and insertPostion and then saves the draft to preferences. onCreate must build the
 * footers and the adapter before excParamData either resolves a passed post or offers to restore a
 * cached draft through dialogs that post messages to mHandler. Issuing checks the agreement,
 * channel, space, title and blocks, then opens a preview whose success result clears the draft and
 * closes the screen.
 */
package com.seldator.space.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.util.LruCache;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortListView;
import com.seldator.space.Biz;
import com.seldator.space.Config;
import com.seldator.space.Const;
import com.seldator.space.GActivity;
import com.seldator.space.R;
import com.seldator.space.bean.ChannelInfo;
import com.seldator.space.bean.MyChannelInfo;
import com.seldator.space.bean.Posts;
import com.seldator.space.bean.SSpace;
import com.seldator.space.utils.Env;
import com.seldator.space.utils.FormFile;
import com.seldator.space.utils.Md5Util;
import com.seldator.space.utils.NetworkUtil;
import com.seldator.space.utils.PostsManager;
import com.seldator.space.utils.RandomFile;
import com.seldator.space.utils.PreferencesUtil;
import com.seldator.space.utils.Utils;
import com.seldator.space.view.ChoiceDialog;
import com.seldator.space.view.MProgress;
import com.seldator.space.view.NormalDialog;
import com.seldator.space.view.choosepic.ImgFileListActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import roboguice.inject.InjectExtra;
import roboguice.inject.InjectView;

public class IssuePostsMessage extends GActivity  {

	protected static final int UPDATE_INFO = 0x10001;

	private Context context;
	private LayoutInflater inFlater;

	private EditText etContent, etTitle;
	private LinearLayout ll_Channel, ll_address;
	private RelativeLayout procdiv;
	private CheckBox mCheckbox;
	private View footerChannel, footerSpace, footerArgeen;
	private TextView tv_channel, mTvAddress;

	private View root;

	/**
	 * channelid and channeloldid read the same "id" extra, so they start equal; closeSendPage
	 * compares them to tell whether the user switched to another channel while composing.
	 */
	@InjectExtra(value = "name", optional = true)
	private String channelname;
	@InjectExtra(value = "id", optional = true)
	private int channelid = 0;
	@InjectExtra(value = "id", optional = true)
	private int channeloldid = 0;

	/**
	 * A value of 1 makes closeSendPage open the channel page even when the channel has not
	 * changed.
	 */
	@InjectExtra(value = "from", optional = true)
	private int from = 0;

	@InjectView(R.id.dslvList)
	private DragSortListView dslvList;
	@InjectView(R.id.ivPicture)
	private ImageView ivPicture;
	@InjectView(R.id.ivLink)
	private ImageView ivLink;
	@InjectView(R.id.tvFinish)
	private TextView tvFinish;

	@InjectView(R.id.ll_keyboard_bar)
	private LinearLayout ll_keyboard_bar;

	private PostsListAdapter adapter;

	/**
	 * Set by the focus listeners built in addFooterAndHead: isFrist is true while the title has
	 * focus and isLast is true while the bottom content editor has focus; addPostsObj checks
	 * isFrist first, then isLast.
	 */
	private boolean isFrist = false;
	private boolean isLast = false;

	/**
	 * Static, so these keep their values across activity instances in the same process.
	 * insertPostion is the list index of the focused text block, and new blocks go right after it.
	 * index is the adapter position last touched in a text block, and getView uses it to refocus
	 * that block after rows are rebuilt. Either is -1 when no block applies.
	 */
	private static int insertPostion = -1;
	private static int index = -1;

	public static final int PHOTO_REQUEST_CAREMA = 1;// 拍照
	public static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
	public static final int ISSUE_ADDRESS = 4;
	public static final int ISSUE_ADD_LINK = 5;
	public static final int ISSUE_SEND_SCCUESS = 6;
	public static final int CROP_IMAGE_WIDTH = 640;
	public static final int CROP_IMAGE_HEIGHT = 640;
	/**
	 * Static, and also written to the saved instance state, so the camera result can still find
	 * its output file after the activity is recreated; camera() replaces it with a timestamped
	 * name on each capture.
	 */
	private static String mCamerFileName = "image.jpg";

	/**
	 * The same object is handed to PostsListAdapter in onCreate, so direct edits here and adapter
	 * edits change one list; notifyDataSetChanged is still needed after direct edits.
	 */
	private ArrayList<Posts> list = new ArrayList<Posts>();

	private int keyBoardHeight = 0;
	private boolean keyboardonshow = false;

	private DisplayImageOptions options = null;

	/**
	 * Moves a block by removing it at from and inserting it at to, then saves the draft so the new
	 * order survives a restart.
	 */
	private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
		@Override
		public void drop(int from, int to) {
			Posts item = adapter.getItem(from);
			adapter.notifyDataSetChanged();
			adapter.remove(item);
			adapter.insert(item, to);
			saveUnFinishPostsData();
		}
	};

	/**
	 * Writes the list even when this removal leaves it empty, whereas saveUnFinishPostsData skips
	 * empty lists.
	 */
	private DragSortListView.RemoveListener onRemove = new DragSortListView.RemoveListener() {
		@Override
		public void remove(int which) {
			Posts item = adapter.getItem(which);
			adapter.remove(item);
			PreferencesUtil.savePostsCache(context, list);
		}
	};

	/**
	 * Above 80% of the drag-scroll region the speed jumps to count / 0.001, e.g. 20 blocks give
	 * 20000; below that it is linear, e.g. w = 0.5 gives 5.
	 */
	private DragSortListView.DragScrollProfile ssProfile = new DragSortListView.DragScrollProfile() {
		@Override
		public float getSpeed(float w, long t) {
			if (w > 0.8f) {
				// Traverse all views in a millisecond
				return ((float) adapter.getCount()) / 0.001f;
			} else {
				return 10.0f * w;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the camera output name so a capture started before the activity was recreated
		// is read from the right file in onActivityResult.
		if (savedInstanceState != null && savedInstanceState.getString("camerFileName") != null) {
			mCamerFileName = savedInstanceState.getString("camerFileName");
		}
		context = this;
		inFlater = LayoutInflater.from(this);
		setContentView(R.layout.activity_posts_message);
		// The footer views must exist before addFooterAndHead, which removes and re-adds them each
		// time it rebuilds the title and content editors.
		footerChannel = inFlater.inflate(R.layout.item_select_channel, null);
		footerSpace = inFlater.inflate(R.layout.item_select_sapce, null);
		footerArgeen = inFlater.inflate(R.layout.item_select_argeen, null);
		ll_Channel = (LinearLayout) footerChannel.findViewById(R.id.ll_Channel);
		tv_channel = (TextView) footerChannel.findViewById(R.id.tv_channel);

		ll_address = (LinearLayout) footerSpace.findViewById(R.id.ll_address);
		mTvAddress = (TextView) footerSpace.findViewById(R.id.tv_address);

		procdiv = (RelativeLayout) footerArgeen.findViewById(R.id.procdiv);
		mCheckbox = (CheckBox) footerArgeen.findViewById(R.id.checkbox);

		initSoftKeyboard();
		dslvList.setDropListener(onDrop);
		dslvList.setRemoveListener(onRemove);
		dslvList.setDragScrollProfile(ssProfile);
		addFooterAndHead();
		// A fresh list is bound to the adapter here; every later block insertion, restore and
		// reorder works on this one list.
		list = new ArrayList<Posts>();
		adapter = new PostsListAdapter(this, R.layout.posts_item_container, list);
		dslvList.setAdapter(adapter);
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true)
				.bitmapConfig(android.graphics.Bitmap.Config.RGB_565)
				.showStubImage(R.drawable.def_pic_icon).showImageForEmptyUri(R.drawable.def_pic_icon).showImageOnFail(R.drawable.def_pic_icon)
				.imageScaleType(ImageScaleType.EXACTLY).build();
		// maxMemory is in kilobytes and sizeOf also returns kilobytes, so the units match; e.g. a
		// 256 MB heap gives 262144 KB and a cache of 32768 KB.
		int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

		// 使用最大可用内存值的1/8作为缓存的大小。
		int cacheSize = maxMemory / 8;
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// 重写此方法来衡量每张图片的大小，默认返回图片数量。
				return bitmap.getByteCount() / 1024;
			}
		};
		// The default space is the user's own; choosing one on the address screen replaces spaceId
		// in onActivityResult.
		spaceId = Config.getInstance(this).getUser().getUserProfile().getSpaceId();
		valueChannelText();
		excChannelInfi();
		
		// The checkbox starts from the stored agreement status and writes every change back, so
		// the choice carries over to later posts.
		final Config config=Config.getInstance(getApplicationContext());
		if(config.isPostsAgreementStatus()){
			mCheckbox.setChecked(true);
		}
		mCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				config.savePostsAgreementStatus(isChecked);
			}
		});
		
		// Runs last because resolving a passed post or restoring a draft needs the list, the
		// adapter and the header and footers already in place.
		excParamData(getIntent());
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("camerFileName", mCamerFileName);
	}

	private LruCache<String, Bitmap> mMemoryCache;

	/**
	 * Only stores a bitmap when the key is absent, so the first bitmap cached for a key is kept.
	 */
	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		if (getBitmapFromMemCache(key) == null) {
			mMemoryCache.put(key, bitmap);
		}
	}

	public Bitmap getBitmapFromMemCache(String key) {
		return mMemoryCache.get(key);
	}

	@Override
	public void onClick(View view) {
		final Intent intent;
		switch (view.getId()) {
			case R.id.btnBack:
				checkUnFinishPostsData();
				break;
			case R.id.btn_issue:
				if (!mCheckbox.isChecked()) {
					showTost(R.string.timelintprocttext5_1);
				}else if (channelid <= 0) {
					showTost(R.string.select_channel);
				}else if(spaceId == 0){
					showTost(R.string.select_space);
				} else {
					onClickFinishTxtEvent(false, false);
					if (TextUtils.isEmpty(etTitle.getText().toString())) {
						showTost(R.string.add_posts_title);
					} else if (list == null || list.size() <= 0) {
						showTost(R.string.add_posts_content);
					} else {
						viewPosts();
					}
				}
				break;

			case R.id.ll_Channel:
				intent = new Intent(this, ChannelSelectorActivity.class);
				// 131077 is the request code that onActivityResult matches to read channelid and
				// channelname back.
				startActivityForResult(intent, 131077);
			break;
			
			case R.id.ll_address:
				intent = new Intent(this, Space.class);
				startActivityForResult(intent, IssuePostsMessage.ISSUE_ADDRESS);
			break;
			case R.id.procdiv:
				Utils.openUrl(this, "http://agreement.example/postAgreement.html", getString(R.string.timelintprocttext3_1));
				break;
			case R.id.ivPicture:
			case R.id.ivPictureTip:
				showPopMenu();
				break;
			case R.id.ivLink:
			case R.id.ivLinkTip:
				onClickFinishLinkEvent();
				break;
			case R.id.tvFinish:
				// The Finish button adds the typed text as a block, shows a toast when it is empty
				// and scrolls to the bottom.
				onClickFinishTxtEvent(true, true);
				break;
			default:
				super.onClick(view);
		}
	}

	private int spaceId;
	private SSpace space;
	private String spaceName;

	/**
	 * Sends the blocks, channel, space and a type 1 title block to the preview; its RESULT_OK
	 * comes back as ISSUE_SEND_SCCUESS and closes this screen.
	 */
	private void viewPosts() {
		Intent intent = new Intent(this, DetailPostsViewMessage.class);
		intent.putExtra("data", list);
		intent.putExtra("id", channelid);
		intent.putExtra("name", channelname);
		intent.putExtra("spaceid", spaceId);
		intent.putExtra("title", createTitle());
		startActivityForResult(intent, ISSUE_SEND_SCCUESS);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (resultCode == RESULT_OK) {
			if (requestCode == PHOTO_REQUEST_GALLERY && intent != null) {
				// The picker runs in single-select mode, so only the first path returned is used.
				ArrayList<String> arrfiles = intent.getStringArrayListExtra("files");
				if (arrfiles != null && arrfiles.size() > 0) {
					String photo_path = arrfiles.get(0);
					onClickFinshPicEvent(photo_path, false);
					addFooterAndHead();
				}
				else {
					showTost(R.string.empty_pic);
				}
			}
			else if(requestCode == PHOTO_REQUEST_CAREMA) {
				// Reads the file the camera wrote under the name chosen in camera(); if it is
				// missing or unreadable, the empty-picture toast is shown instead.
				File tempfile = new File(Environment.getExternalStorageDirectory(), mCamerFileName);

				if (tempfile.exists() && tempfile.canRead()) {
					String photo_path = tempfile.getAbsolutePath();
					onClickFinshPicEvent(photo_path, false);
					addFooterAndHead();
				}
				else {
					showTost(R.string.empty_pic);
				}
			}
			else if (requestCode == ISSUE_ADD_LINK) {
				Posts item = (Posts) intent.getSerializableExtra("data");
				excActvBackLinkData(item, false);
				addFooterAndHead();
			}
			else if (requestCode == ISSUE_SEND_SCCUESS) {
				closeSendPage();
			}
			else if(requestCode == ISSUE_ADDRESS){
				// A space is taken only when the extras carry one; its id replaces spaceId, which
				// issuing requires to be non-zero.
				space = intent.getExtras() == null ? null : (SSpace) intent.getExtras().get("space");
				if(space != null){
					spaceName = space.getSpaceName();
					spaceId = space.getSpaceId();
					mTvAddress.setText(spaceName);
					
				}
			}else if(requestCode == 131077 && intent.getExtras() != null){
				// A returned id of 0 or less leaves the current channel unchanged.
				int id = intent.getExtras().getInt("channelid",0);
				String name = intent.getExtras().getString("channelname");
				if(id > 0){
					channelid = id;
					channelname = name;
					String str = getString(R.string.send_channel, channelname);
					tv_channel.setText(str);
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	/**
	 * Any exception thrown while building the request in getChildData falls back to adding the
	 * post exactly as received.
	 */
	private void excActvBackLinkData(Posts posts, boolean isScroll) {
		try {
			getChildData(posts, isScroll);
		}
		catch (Exception e) {
			e.printStackTrace();
			addPostsObj(posts, isScroll);
		}
	}

	/**
	 * If the channel is still the one the screen opened with and from is not 1, the upload temp
	 * directory is cleared and RESULT_OK is returned. Otherwise the screen opens ChannelSpaceInfo
	 * for the chosen channel with CLEAR_TOP. In both cases the cached draft is overwritten with an
	 * empty list before finishing.
	 */
	public void closeSendPage() {
		if (channelid == channeloldid&&from!=1) {
			PostsManager.clearUpLoadTemp(tmpdir);
			setResult(RESULT_OK);
		}else{
			final Intent intent = new Intent(this, ChannelSpaceInfo.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("channelid", channelid);
			intent.putExtra("channelName", channelname);
			startActivity(intent);
		}
		PreferencesUtil.savePostsCache(context, new ArrayList<Posts>());
		finish();
	}

	/**
	 * For activity, commodity and commodityType links, sends a one-element JSON array to the
	 * server, e.g. stype "commodity" with id 12 gives [{"type":"commodity","data":12}]. The object
	 * stays empty unless type is 4, stype is set and the id is above 0. The first returned entry
	 * fills the post by its type; if the returned id is 0 or less the post is added unchanged. An
	 * empty list, an unknown type or any failure shows link_error and adds nothing. All other
	 * posts become "url" links, and type 4 ones are registered through createUrlPosts first.
	 */
	protected void getChildData(final Posts posts, final boolean isScroll) throws Exception {
		if ("activity".equalsIgnoreCase(posts.getStype()) || "commodity".equalsIgnoreCase(posts.getStype()) || "commodityType".equalsIgnoreCase(posts.getStype())) {
			List<Posts> lst = new ArrayList<Posts>();
			lst.add(posts);
			JSONArray jsonArr = new JSONArray();
			for (Posts item : lst) {
				JSONObject obj = new JSONObject();
				jsonArr.put(obj);
				if (item.getType() == 4 && !TextUtils.isEmpty(item.getStype()) && item.getId() > 0) {
					obj.put("type", item.getStype());
					obj.put("data", item.getId());
				}
			}
			String param = jsonArr.toString();
			Hashtable<String, String> params = new Hashtable<String, String>();
			params.put("data", param);
			Biz.getPostsChild(this, new Biz.Listener() {

				@Override
				public void onSuccess(JSONObject json) {
					try {
						JSONArray arrg = json.getJSONArray("list");
						if (arrg != null && arrg.length() > 0) {
							JSONObject jobj = (JSONObject) arrg.get(0);
							String type = jobj.getString("type");
							if ("commodity".equalsIgnoreCase(type)) {
								// 商品
								JSONObject item = jobj.getJSONObject("data");
								int id = item.getInt("commodityId");
								if (id > 0) {
									String icon = item.getString("icon");
									String title = item.getString("title");
									// The price is stored as an int and later shown divided by
									// 100, e.g. 1999 displays as 19.99.
									int price = item.getInt("price");
									int buyNum = item.getInt("buyNum");
									posts.setId(id);
									posts.setTitle(title);
									posts.setCount(buyNum);
									posts.setPrice(price);
									posts.setIcon(icon);
								}
								addPostsObj(posts, isScroll);
							}
							else if ("commodityType".equalsIgnoreCase(type)) {
								// 产品
								JSONObject item = jobj.getJSONObject("data");
								int id = item.getInt("typeId");
								if (id > 0) {
									String icon = item.getString("icon");
									String name = item.getString("name");
									String title = item.getString("description");
									posts.setId(id);
									posts.setName(name);
									posts.setTitle(title);
									posts.setIcon(icon);
								}
								addPostsObj(posts, isScroll);
							}
							else if ("activity".equalsIgnoreCase(type)) {
								// 活动
								JSONObject item = jobj.getJSONObject("data");
								int id = item.getInt("id");
								if (id > 0) {
									String title = item.getString("topic");
									String content = item.getString("content");
									String icon = "";
									// img is optional, and only its first entry becomes the icon;
									// a missing or empty array leaves the icon empty.
									JSONArray icons = item.optJSONArray("img");
									if (icons != null && icons.length() > 0) {
										icon = icons.getString(0);
									}
									long startTime = item.getLong("startTime");
									long endTime = item.getLong("endTime");
									String dealTime = item.getString("dealTime");
									String addressString = item.getString("addressString");
									String limitNum = item.getString("limitNum");
									String link = item.getString("webUrl");
									posts.setId(id);
									posts.setName(title);
									posts.setTitle(content);
									posts.setIcon(icon);
									posts.setStartTime(startTime);
									posts.setEndTime(endTime);
									posts.setDealTime(dealTime);
									posts.setLimitNum(limitNum);
									posts.setAddressString(addressString);
									posts.setLink(link);
								}
								addPostsObj(posts, isScroll);
							}else{
								showTost(R.string.link_error);
							}
						}else{
							showTost(R.string.link_error);
						}
					}
					catch (Exception e) {
						showTost(R.string.link_error);
					}
				}

				@Override
				public void onNetWorkError(String msg) {
					showTost(R.string.link_error);
				}

				@Override
				public void onError(String msg) {
					showTost(R.string.link_error);
				}
			}, params);
		}
		else {
			posts.setStype("url");
			if (posts.getType() == 4) {
				createUrlPosts(posts);
			}
			else {
				addPostsObj(posts, isScroll);
			}
		}
	}

	/**
	 * Registers a plain link with the server using url, title and icon, where an empty title falls
	 * back to the generic link string. On success the returned id is stored and the post is added
	 * without scrolling; any failure shows link_create_error and adds nothing.
	 */
	private void createUrlPosts(final Posts posts) throws JSONException {
		JSONObject Obj = new JSONObject();
		Obj.put("clientFlag", posts.getType());
		Obj.put("type", "url");
		JSONObject data = new JSONObject();
		data.put("url", posts.getLink());
		data.put("title", posts.getTitle());
		data.put("img", posts.getImg());
		Obj.put("data", data.toString());
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("url", posts.getLink());
		params.put("title", TextUtils.isEmpty(posts.getTitle()) ? getString(R.string.link) : posts.getTitle());
		params.put("img", posts.getIcon());
		Biz.createPostsUrl(this, new Biz.Listener() {
			@Override
			public void onSuccess(JSONObject json) {
				try {
					int id = json.getInt("id");
					posts.setId(id);
					addPostsObj(posts, false);
				}
				catch (JSONException e) {
					e.printStackTrace();
					showTost(R.string.link_create_error);
				}

			}

			@Override
			public void onNetWorkError(String msg) {
				showTost(R.string.link_create_error);
			}

			@Override
			public void onError(String msg) {
				showTost(R.string.link_create_error);
			}
		}, params);
	}

	private void onClickFinishLinkEvent() {
		Intent intent = new Intent(context, PostsLinkMessage.class);
		startActivityForResult(intent, ISSUE_ADD_LINK);
	}

	/**
	 * Turns the bottom editor's text into a type 2 block with id 0 and clears the editor.
	 * addPostsObj is always asked to scroll here, and isScroll only adds a second setSelection.
	 * isToast decides whether empty text gives feedback, which is why the silent calls from
	 * issuing and photo adding pass false.
	 */
	private void onClickFinishTxtEvent(boolean isToast, boolean isScroll) {
		String content = etContent.getText().toString();
		if (TextUtils.isEmpty(content)) {
			if (isToast)
				showTost(R.string.empty_content);
		}
		else {
			Posts item = new Posts();
			item.setId(0);
			item.setType(2);
			item.setTitle(content);
			addPostsObj(item, true);
			etContent.setText("");
			adapter.notifyDataSetChanged();
			if (isScroll) {
				dslvList.setSelection(dslvList.getBottom());
			}
		}

	}

	private void onClickFinshPicEvent(final String url, final boolean isScroll) {
		// Commits pending text first, so text typed before choosing a photo is placed ahead of the
		// image block.
		onClickFinishTxtEvent(false, isScroll);
		if (TextUtils.isEmpty(url)) {
			showTost(R.string.empty_pic);
		}
		else {
			// The image is downscaled and re-encoded into tmpdir before upload; if compression
			// fails, compress returns the original file and that is uploaded.
			File file = new File(url);
			file = compress(file);
			final ArrayList<File> files = new ArrayList<File>();
			files.add(file);
			getUploadByFormSecret(files, new onUploadFile() {

				@Override
				public void onSccuess(final String surl) {
					// The block keeps the local file URI in img for display and the uploaded URL
					// in simg.
					Posts item = new Posts();
					item.setId(0);
					item.setType(3);
					item.setImg("file://" + url);
					item.setSimg(surl);
					addPostsObj(item, false);
					adapter.notifyDataSetChanged();
					if (isScroll) {
						dslvList.setSelection(dslvList.getBottom());
					}
				}

				@Override
				public void onFail(String error) {
					showTost(R.string.add_pic_error);
				}
			});
		}

	}

	/**
	 * Placement rules: with the title focused the block goes to index 0; with the bottom editor
	 * focused it is appended; with a text block focused it goes right after it, e.g. size 3 and
	 * insertPostion 1 insert at index 2, while an out-of-range insertPostion such as 5 appends.
	 * Every insertion then refreshes, optionally scrolls and saves the draft.
	 */
	private void addPostsObj(Posts posts, boolean isScroll) {
		if (list == null) {
			list = new ArrayList<Posts>();
		}
		if (isFrist) {
			list.add(0, posts);
		}
		else if (isLast) {
			list.add(posts);
		}
		else if (insertPostion >= 0) {
			int size = list.size();
			if (insertPostion >= 0 && insertPostion < size) {
				list.add(insertPostion + 1, posts);
			}
			else {
				list.add(posts);
			}
		}
		else {
			list.add(posts);
		}
		adapter.notifyDataSetChanged();
		if (isScroll) {
			dslvList.setSelection(dslvList.getBottom());
		}
		saveUnFinishPostsData();
	}

	/**
	 * Each row is a LinearLayout wrapper that getView empties and refills with a freshly inflated
	 * container, so a recycled row never shows a stale block.
	 */
	public class PostsListAdapter extends ArrayAdapter<Posts> {
		private Context context;
		private int resourceId;
		private ViewGroup.LayoutParams fillParentLayoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		String inflater = Context.LAYOUT_INFLATER_SERVICE;
		/**
		 * Runs after the super constructor has stored the context, so getContext() is already
		 * valid at field initialisation.
		 */
		LayoutInflater vi = (LayoutInflater) getContext().getSystemService(inflater);

		public PostsListAdapter(Context context, int resource, List<Posts> objects) {
			super(context, resource, objects);
			resourceId = resource;
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				LinearLayout layout = new LinearLayout(context);
				convertView = layout;
			}
			else {
				((LinearLayout) convertView).removeAllViews();
			}
			View view = vi.inflate(resourceId, null);
			((LinearLayout) convertView).addView(view, fillParentLayoutParams);
			LinearLayout lldiv = (LinearLayout) view.findViewById(R.id.ll_posts_div);
			ImageView dowm = (ImageView) view.findViewById(R.id.down);
			// The row position is kept in the button tag and read back on click; moving down from
			// position 2 of 5 removes the block and reinserts it at 3, and the last row only gets
			// a toast.
			dowm.setTag(position);
			dowm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int position = (Integer) v.getTag();
					if (position == getCount() - 1) {
						showTost(R.string.posts_move_last);
					}
					else {
						Posts item = adapter.getItem(position);
						adapter.remove(item);
						adapter.insert(item, position + 1);
						adapter.notifyDataSetChanged();
						saveUnFinishPostsData();
					}
				}
			});

			ImageView up = (ImageView) view.findViewById(R.id.up);
			// Mirror of the down button: position 0 only gets a toast, and any other block is
			// reinserted one index earlier and the draft saved.
			up.setTag(position);
			up.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int position = (Integer) v.getTag();
					if (position == 0) {
						showTost(R.string.posts_move_first);
					}
					else {
						Posts item = adapter.getItem(position);
						adapter.remove(item);
						adapter.insert(item, position - 1);
						adapter.notifyDataSetChanged();
						saveUnFinishPostsData();
					}
				}
			});

			Posts item = getItem(position);
			getChildView(item, lldiv, position);
			return convertView;
		}
	}

	/**
	 * Builds the row body from the block type: 2 gives an editable text, 3 an image built by
	 * PostsManager and 4 a link card. Any other type adds nothing and returns null.
	 */
	public View getChildView(Posts posts, LinearLayout layout, int postion) {
		View view = null;
		if (posts == null) {
			return view;
		}
		switch (posts.getType()) {
			case 2:
				view = crtateContentEditTextView(context, posts, layout, postion);
				break;
			case 3:
				view = PostsManager.crtateContentImageTextView((Activity) context, posts, layout, null, false);
				break;
			case 4:
				view = createContentNoumalHttpView(context, posts, layout);
				break;
		}
		return view;
	}

	/**
	 * The editor is tagged with its Posts, and each keystroke writes into that block's title, so
	 * edits apply to the list in place without re-adding the block. A touch records the row in
	 * index, and gaining focus sets insertPostion to this block's list index so the next new block
	 * lands after it. Focus is cleared and then requested only for the recorded row, because
	 * notifyDataSetChanged rebuilds every row and would otherwise drop the caret.
	 */
	public EditText crtateContentEditTextView(final Context context,
			final Posts posts,
			final LinearLayout layout,
			final int postion) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		final EditText edit = new EditText(context);
		int padding = Utils.dip2px(context, 5);
		edit.setPadding(0, padding, 0, padding);
		edit.setBackgroundColor(Color.WHITE);
		edit.setTextColor(Color.parseColor("#767676"));
		edit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		edit.setGravity(Gravity.LEFT);
		edit.setLayoutParams(params);
		edit.setTag(posts);
		if (posts != null && !TextUtils.isEmpty(posts.getTitle())) {
			edit.setText(posts.getTitle());
		}
		edit.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					index = postion;
				}
				return false;
			}
		});
		edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				Posts item = (Posts) edit.getTag();
				item.setTitle(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				Posts item = (Posts) v.getTag();
				if (hasFocus) {
					// indexOf matches by equals on the tagged block; a block no longer in the list
					// gives -1, which addPostsObj treats as no insert position.
					insertPostion = list.indexOf(item);
					isFrist = false;
					isLast = false;
				}
			}
		});
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layout.addView(edit, param);
		edit.clearFocus();

		if (index != -1 && index == postion) {
			edit.requestFocus();
			isFrist = false;
			isLast = false;
		}
		return edit;
	}

	/**
	 * The image view is tagged with the target layout because setIcon's completion handler takes
	 * the layout from that tag and adds the view only once the bitmap has loaded.
	 */
	public View crtateContentImageTextView(final Context context,
			final Posts posts,
			final LinearLayout layout) {
		ImageView img = new ImageView(context);
		img.setTag(layout);
		img.setBackgroundColor(Color.BLUE);
		setIcon(img, posts.getImg(), options);
		return img;
	}

	/**
	 * Picks a card layout by stype: commodity, commodityType, activity, or a generic link for
	 * anything else. Commodity and commodityType cards are tagged with the post, while activity
	 * and generic cards are tagged with the link string.
	 */
	public View createContentNoumalHttpView(final Context context,
			final Posts posts,
			final LinearLayout layout) {
		View view = null;
		if ("commodity".equalsIgnoreCase(posts.getStype())) {
			// 商品
			view = inFlater.inflate(R.layout.item_posts_commodity_http, null);
			ImageView img = (ImageView) view.findViewById(R.id.ivIcon);
			TextView name = (TextView) view.findViewById(R.id.tvName);
			TextView total = (TextView) view.findViewById(R.id.tvSaleTotal);
			TextView price = (TextView) view.findViewById(R.id.tvMoney);
			TextView view1 = (TextView) view.findViewById(R.id.tvSee);
			name.setText(posts.getTitle());
			String str = getString(R.string.sale_total, posts.getCount() + "");
			total.setText(str);
			price.setText(Utils.fromatTo2(posts.getPrice() / 100f));
			Env.setIcon(img, posts.getIcon(), R.drawable.comdiay_icon);
			view.setTag(posts);
		}
		else if ("commodityType".equalsIgnoreCase(posts.getStype())) {
			// 产品
			view = inFlater.inflate(R.layout.item_posts_commoditytype_http, null);
			ImageView img = (ImageView) view.findViewById(R.id.ivIcon);
			TextView name = (TextView) view.findViewById(R.id.tvName);
			TextView desc = (TextView) view.findViewById(R.id.tvDesc);
			TextView view1 = (TextView) view.findViewById(R.id.tvSee);
			Env.setIcon(img, posts.getIcon(), R.drawable.comdiay_icon);
			// With no name, the title is copied into the name and the description is hidden;
			// INVISIBLE keeps its space in the card.
			if(TextUtils.isEmpty(posts.getName())){
				posts.setName(posts.getTitle());
				desc.setVisibility(View.INVISIBLE);
			}
			name.setText(posts.getName());
			desc.setText(posts.getTitle() + "");
			view.setTag(posts);
		}
		else if ("activity".equalsIgnoreCase(posts.getStype())) {
			// 活动
			view = inFlater.inflate(R.layout.item_posts_activity_http, null);
			ImageView img = (ImageView) view.findViewById(R.id.ivIcon);
			TextView name = (TextView) view.findViewById(R.id.tvName);
			TextView time = (TextView) view.findViewById(R.id.tvTime);
			TextView view1 = (TextView) view.findViewById(R.id.tvSee);
			name.setText(posts.getName());
			// The start time is formatted as yyyy-MM-dd HH:mm inside the activity_time string.
			String str = context.getString(R.string.activity_time, Utils.converDataString1(posts.getStartTime(), "yyyy-MM-dd HH:mm"));
			if (TextUtils.isEmpty(str)) {
				time.setText("");
			}
			else {
				time.setText(str);
			}
			view.setTag(posts.getLink());
			Env.setIcon(img, posts.getIcon(), R.drawable.activity_icon);
		}
		else {
			// 其他http链接
			view = inFlater.inflate(R.layout.item_posts_http, null);
			ImageView img = (ImageView) view.findViewById(R.id.ivIcon);
			TextView name = (TextView) view.findViewById(R.id.tvName);
			TextView view1 = (TextView) view.findViewById(R.id.tvSee);
			Env.setIcon(img, posts.getIcon(), R.drawable.icon_no_link);
			name.setText(posts.getTitle());
			view.setTag(posts.getLink());
		}
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layout.addView(view, param);
		return view;
	}

	/**
	 * On completion the image is scaled to the screen width minus 20dp while keeping its aspect
	 * ratio, e.g. 1080 px screen minus 60 px gives 1020, so a 510x300 bitmap is scaled by 2 to
	 * 1020x600. It is then added to the LinearLayout stored in the view's tag, so callers must set
	 * that tag first.
	 */
	@Override
	public void setIcon(ImageView icon, String cover, DisplayImageOptions options) {
		ImageLoader.getInstance().displayImage(cover, icon, options, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String arg0, View arg1) {
			}

			@Override
			public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				ImageView img = (ImageView) view;
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				LinearLayout layout = (LinearLayout) img.getTag();
				img.setScaleType(ImageView.ScaleType.FIT_XY);
				int iscreenWidth = Env.getScreenWidth(IssuePostsMessage.this) - Utils.dip2px(IssuePostsMessage.this, 20);
				float iscale = (float) iscreenWidth / (float) loadedImage.getWidth();// 获取图片的缩放比例
				// 自适应图片大小在用户手机的上面。

				LinearLayout.LayoutParams imgOneParams = new LinearLayout.LayoutParams(iscreenWidth, (int) (loadedImage.getHeight() * iscale));// 传递布局参数
				img.setImageBitmap(loadedImage);
				layout.addView(img, imgOneParams);
			}

			@Override
			public void onLoadingCancelled(String arg0, View arg1) {
			}
		});
	}

	public View crtateInputViewView(Context context) {
		LinearLayout itemDiv = (LinearLayout) inFlater.inflate(R.layout.posts_item_container, null).findViewById(R.id.ll_posts_div);
		EditText edit = new EditText(context);
		edit.setLines(8);
		edit.setBackgroundColor(Color.BLUE);
		edit.setTextColor(Color.BLACK);
		edit.setGravity(Gravity.LEFT);
		edit.setHint(R.string.inputtext);
		itemDiv.addView(edit);
		return itemDiv;
	}

	private void showSelectorInfo(boolean flag) {
	}

	public View createKeyboardBar(Context context) {
		View keyboardBar = inFlater.inflate(R.layout.posts_keyboard_bar, null);

		return keyboardBar;
	}

	/**
	 * Treats the keyboard as shown when the root view height minus the visible frame height minus
	 * the status bar height exceeds 100 px. For example, a 1920 px root, a 1000 px visible frame
	 * and a 60 px status bar give 860, so the keyboard bar is shown. When hidden, the bar becomes
	 * INVISIBLE, so its space is kept.
	 */
	private void initSoftKeyboard() {
		root = getRootView();
		root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			public void onGlobalLayout() {

				Rect r = new Rect();
				root.getWindowVisibleDisplayFrame(r);
				int screenHeight = root.getRootView().getHeight();
				int heightDiff = screenHeight - (r.bottom - r.top);
				int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
				if (resourceId > 0) {
					heightDiff = heightDiff - getResources().getDimensionPixelSize(resourceId);
				}
				if (heightDiff > 100) {
					System.out.println("键盘已弹出");
					keyboardonshow = true;
					ll_keyboard_bar.setVisibility(View.VISIBLE);
					showSelectorInfo(false);
					if (isdibu) {
						isdibu = false;
					}
				}
				else {
					isdibu = true;
					System.out.println("键盘已关闭");
					keyboardonshow = false;
					ll_keyboard_bar.setVisibility(View.INVISIBLE);
					showSelectorInfo(true);
				}
			}
		});
	}

	boolean isdibu = true;

	/**
	 * The first choice starts the camera and any other choice opens the gallery.
	 */
	private void showPopMenu() {
		String[] items = new String[] { getString(R.string.from_camera), getString(R.string.from_gallary) };
		ChoiceDialog cd = new ChoiceDialog(this, new ChoiceDialog.ChoiceListener() {

			@Override
			public void onChoice(int choice) {
				if (choice == 0) {
					camera();
				}
				else {
					gallery();
				}
			}

			@Override
			public void onChoice(int[] choices) {
			}
		}).setTitle(getString(R.string.add_picture));
		cd.setItems(items).show();
	}

	/**
	 * Opens the picker in single-select mode; the chosen paths come back under "files".
	 */
	public void gallery() {
		Intent intent = new Intent(this, ImgFileListActivity.class);
		Bundle bundle = new Bundle();
		bundle.putBoolean("ismutlselect", false);
		intent.putExtras(bundle);
		startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
	}

	/**
	 * Needs mounted external storage. A timestamped name gives each capture its own file, and
	 * EXTRA_OUTPUT makes the camera write the full image there for onActivityResult to read.
	 */
	public void camera() {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			mCamerFileName = System.currentTimeMillis() + ".jpg";
			Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			Uri imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), mCamerFileName));
			openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			startActivityForResult(openCameraIntent, PHOTO_REQUEST_CAREMA);
		}
		else {
			showTost(R.string.nosdcard);
		}
	}

	/**
	 * The title travels to the preview as a type 1 block with id 0.
	 */
	private Posts createTitle() {
		String str = etTitle.getText().toString();
		Posts post = new Posts();
		post.setId(0);
		post.setType(1);
		post.setTitle(str);
		return post;
	}

	/**
	 * Compressed upload copies are written here, and closeSendPage clears the directory through
	 * PostsManager.clearUpLoadTemp.
	 */
	File tmpdir = new File(Environment.getExternalStorageDirectory(), "tmp");

	/**
	 * A bounds-only decode reads the width. Widths above 900 get a sample size from rounding width
	 * / 900, plus one more when rounding went above the floor: 2000 gives 2, 3000 gives 3, and
	 * 1400 rounds to 2, above the floor of 1, so it becomes 3. The decoded bitmap is rotated by
	 * its EXIF angle, saved as JPEG at quality 75 in a timestamped file in tmpdir, and that file
	 * is returned. Any failure, including a null decode, returns the original file.
	 */
	private File compress(File file) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
		int scrvalue = 0;
		int width = opts.outWidth;
		int sample = 1;
		if (width > 900) {
			scrvalue = width / 900;
			sample = Math.round((float) width / (float) 900);
			if (sample > scrvalue) {
				sample = sample + 1;
			}
		}
		int height = opts.outHeight;
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		opts.outWidth = (width / 3);
		opts.outHeight = (height / 3);
		Bitmap bm = BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
		if (!tmpdir.exists()) {
			tmpdir.mkdirs();
		}
		File rnd = new File(tmpdir, System.currentTimeMillis() + ".jpg");
		if (rnd.exists()) {
			rnd.delete();
		}
		else {
			try {
				rnd.createNewFile();
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}
		int degree = getDegress(file.getAbsolutePath());
		FileOutputStream out = null;
		try {
			if (degree != 0) {
				bm = rotateBitmap(bm, degree);
			}
			out = new FileOutputStream(rnd);
			bm.compress(Bitmap.CompressFormat.JPEG, 75, out);
			out.flush();
			out.close();
			bm.recycle();
			file = rnd;
		}
		catch (Exception e) {
			e.printStackTrace();
			if (bm != null && !bm.isRecycled()) {
				bm.recycle();
			}
		}
		finally {
			RandomFile.closeQuietly(out);
		}
		return file;
	}

	/**
	 * A null bitmap is returned unchanged; otherwise a new rotated bitmap is returned.
	 */
	public static Bitmap rotateBitmap(Bitmap bitmap, int degress) {
		if (bitmap != null) {
			Matrix m = new Matrix();
			m.postRotate(degress);
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
		}
		return bitmap;
	}

	/**
	 * Maps the EXIF orientation to 90, 180 or 270 degrees; any other value, and any file that
	 * cannot be read, gives 0.
	 */
	public final static int getDegress(String path) {
		int orientation = 0;
		int degree = 0;
		try {
			ExifInterface exif = new ExifInterface(path);
			orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					degree = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					degree = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					degree = 270;
					break;
			}
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	/**
	 * Fetches bucket, secret and notifyUrl, then hands them to doUpload. A network error reaches
	 * no callback at all, and a server error shows a dialog without calling onFail.
	 */
	protected void getUploadByFormSecret(final ArrayList<File> fileList, final onUploadFile onUpload) {
		Hashtable<String, String> params = new Hashtable<String, String>();
		Biz.getUploadByFormSecret(this, new Biz.Listener() {
			@Override
			public void onSuccess(JSONObject json) {
				try {
					String bucket = json.optString("bucket", "");
					String secret = json.optString("secret", "");
					String nofity = json.optString("notifyUrl", "");
					doUpload(bucket, secret, nofity, fileList, onUpload);
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onNetWorkError(String msg) {
			}

			@Override
			public void onError(String msg) {
				showDlg(R.string.err_upload_image_failed);
			}
		}, params);
	}

	private MProgress bp = null;

	/**
	 * Shows a progress dialog and uploads each file on a worker thread. For each file, the policy
	 * is Base64 of a JSON object holding the bucket, a new save-key path, the notify url,
	 * ext-param and an expiry seven days ahead, e.g. now + 604800 seconds. The signature is the
	 * MD5 of policy + "&" + secret. A response code of 200 gives the storage base + bucket + "/" +
	 * the returned url, which is passed to onSccuess on the UI thread; any other code calls
	 * onFail.
	 */
	public void doUpload(final String bucket, final String secret, final String nofity, final ArrayList<File> fileList,
			final onUploadFile onUpload) {
		bp = new MProgress(this);
		bp.setCanceledOnTouchOutside(false);
		bp.setCancelable(true);
		bp.show();
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Config conf = Config.getInstance(context);
					for (int i = 0; i < fileList.size(); i++) {
						String path = Const.getUploadPath(conf.getUser(), ".jpg");
						JSONObject json = new JSONObject();
						json.put("bucket", bucket);
						json.put("save-key", path);
						json.put("notify-url", nofity + "");
						// ext-param has the form bucket_2_userId_2, e.g. bucket "b" and user 7
						// give "b_2_7_2".
						json.put("ext-param", bucket + "_" + 2 + "_" + conf.getUser().getUserProfile().getUserId() + "_" + 2);
						json.put("expiration", System.currentTimeMillis() / 1000 + 7 * 24 * 60 * 60);
						String policy = Base64.encodeToString(json.toString().getBytes(), Base64.NO_WRAP);
						String signature = Md5Util.md5(policy + "&" + secret);
						HashMap<String, String> params = new HashMap<String, String>();
						params.put("policy", policy);
						params.put("signature", signature);

						FormFile[] files = new FormFile[] {
							new FormFile("upload.jpg", fileList.get(i), "file")
						};

						String ret = NetworkUtil.upLoadByHttpClient4(com.seldator.space.Urls.STORAGE + bucket, params, files);
						JSONObject json1 = new JSONObject(ret);
						if (200 == json1.optInt("code", 0)) {
							final String url = com.seldator.space.Urls.STORAGE + bucket + "/" + json1.optString("url", "");
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (onUpload != null) {
										onUpload.onSccuess(url);
									}
								}
							});
						}
						else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (onUpload != null) {
										onUpload.onFail("上传图片失败!");
									}
								}
							});
						}
					}
				}
				catch (Exception e) {
					if (onUpload != null) {
						onUpload.onFail(getString(R.string.uploadpicerror));
					}
				}
				finally {
					if (bp.isShowing()) {
						bp.dismiss();
					}
				}
			}
		}).start();
	}

	public interface onUploadFile {
		void onSccuess(String surl);

		void onFail(String error);
	}

	/**
	 * A "posts" extra is resolved like a link returned from the link screen; without it, a cached
	 * draft is offered instead.
	 */
	private void excParamData(Intent intent) {
		if (intent.hasExtra("posts")) {
			Posts item = (Posts) intent.getSerializableExtra("posts");
			if (item != null) {
				excActvBackLinkData(item, false);
			}
		}
		else {
			loadUnFinishPostsData();
		}

	}

	private void valueChannelText() {
		if (!TextUtils.isEmpty(channelname)) {
			String str = getString(R.string.send_channel, channelname);
			tv_channel.setText(str);
		}
	}

	/**
	 * Without a channel id, the first followed channel is chosen, or else the first created one,
	 * and both ids are set so closeSendPage sees no change unless the user picks another. With an
	 * id but no name, only the name is fetched. Errors leave the channel unset, and issuing then
	 * asks the user to select one.
	 */
	private void excChannelInfi() {
		if (channelid <= 0) {
			PostsManager.AsynChannelList(this, new PostsManager.OnChannelLister() {

				@Override
				public void onSccuess(MyChannelInfo info) {
					if (info.getAttention() != null && info.getAttention().size() > 0) {
						channelid = info.getAttention().get(0).getId();
						channeloldid = info.getAttention().get(0).getId();
						channelname = info.getAttention().get(0).getName();
					}
					else if (info.getCreateList() != null && info.getCreateList().size() > 0) {
						channelid = info.getCreateList().get(0).getId();
						channeloldid = info.getCreateList().get(0).getId();
						channelname = info.getCreateList().get(0).getName();
					}
					valueChannelText();
				}

				@Override
				public void onError() {
				}
			});
		}
		else {
			if (TextUtils.isEmpty(channelname)) {
				PostsManager.AsynChannelInfo(this, channelid, new PostsManager.OnChannelItemLister() {

					@Override
					public void onSccuess(ChannelInfo info) {
						channelname = info.getName();
						valueChannelText();
					}

					@Override
					public void onError() {
					}
				});
			}
			else {
				valueChannelText();
			}

		}
	}

	/**
	 * Removes the previous title, content and footer views, then adds fresh ones in the order
	 * title header, content, channel, space and agreement. The title text is carried over, but the
	 * new content editor starts empty, so the Finish button starts hidden.
	 */
	private void addFooterAndHead() {
		if (etTitle != null) {
			dslvList.removeHeaderView(etTitle);
		}
		if (etContent != null) {
			dslvList.removeFooterView(etContent);
		}
		if (footerChannel != null) {
			dslvList.removeFooterView(footerChannel);
			dslvList.removeFooterView(footerSpace);
		}
		if (footerArgeen != null) {
			dslvList.removeFooterView(footerArgeen);
		}

		String title = "";
		if (etTitle != null) {
			title = etTitle.getText().toString();
		}
		AbsListView.LayoutParams params = null;

		params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		etTitle = new EditText(this);
		etTitle.setBackgroundColor(Color.WHITE);
		etTitle.setTextColor(Color.parseColor("#7f7f7f"));
		etTitle.setGravity(Gravity.LEFT);
		etTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		etTitle.setLayoutParams(params);
		etTitle.setSingleLine();

		etContent = new EditText(this);
		etContent.setMinLines(3);
		etContent.setBackgroundColor(Color.WHITE);
		etContent.setTextColor(Color.parseColor("#767676"));
		etContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		etContent.setGravity(Gravity.LEFT);
		params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		etContent.setHint(R.string.input_word);
		etContent.setLayoutParams(params);
		if (TextUtils.isEmpty(etContent.getText().toString())) {
			tvFinish.setVisibility(View.INVISIBLE);
		}
		else {
			tvFinish.setVisibility(View.VISIBLE);
		}
		etContent.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// The Finish button is visible only while the bottom editor has text.
				if (TextUtils.isEmpty(s) || s.toString().length() <= 0) {
					tvFinish.setVisibility(View.INVISIBLE);
				}
				else {
					tvFinish.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {

			}
		});
		etContent.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Focus here makes new blocks append to the end and clears any block insert
				// position.
				if (hasFocus) {
					isLast = true;
					isFrist = false;
					index = -1;
					insertPostion = -1;
				}
			}
		});

		etTitle.setHint(R.string.input_title);
		etTitle.setFocusable(true);
		etTitle.setFocusableInTouchMode(true);
		etTitle.requestFocus();
		etTitle.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each non-empty title is cached so a restored draft can bring it back in
				// mHandler; clearing the title does not overwrite the cache.
				if (!TextUtils.isEmpty(s)) {
					PreferencesUtil.setPostTitleCache(context, s.toString());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {

			}
		});
		etTitle.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Focus on the title makes new blocks go to the top of the list.
				if (hasFocus) {
					isFrist = true;
					isLast = false;
					index = -1;
					insertPostion = -1;
				}
			}
		});
		if (!TextUtils.isEmpty(title)) {
			etTitle.setText(title);
		}
		dslvList.addHeaderView(etTitle);
		dslvList.addFooterView(etContent);
		dslvList.addFooterView(footerChannel);
		dslvList.addFooterView(footerSpace);
		dslvList.addFooterView(footerArgeen);
	}

	/**
	 * Empty lists are not written, so a draft is never saved as empty through this path.
	 */
	private void saveUnFinishPostsData() {
		if (list != null && list.size() > 0) {
			PreferencesUtil.savePostsCache(context, list);
		}
	}

	private void loadUnFinishPostsData() {
		ArrayList<Posts> arrPosts = PreferencesUtil.loadPostsCache(this);
		if (arrPosts != null && arrPosts.size() > 0) {
			showLoadUnFinishPostsData(arrPosts);
		}
	}

	/**
	 * Back with any blocks asks whether to keep editing; with none, the screen just closes.
	 */
	private void checkUnFinishPostsData(){
		if (list != null && list.size() > 0) {
			showUnFinishPostsData();
		}else{
			finish();
		}
	}
	
	@Override
	public void onBackPressed() {
		checkUnFinishPostsData();
	}

	/**
	 * Continue sends 1001, which mHandler ignores, so editing goes on. Discard sends 1003, which
	 * empties the cached draft and finishes.
	 */
	protected void showUnFinishPostsData() {
		NormalDialog nd = new NormalDialog(this);
		nd.setCanceledOnTouchOutside(false);
		nd.setTitle(getString(R.string.posttip));
		nd.setMessage(getString(R.string.quitpost), 16);
		nd.setNegativeButton(getString(R.string.contineidt).toString(), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				mHandler.sendEmptyMessage(1001);
			}
		});
		nd.setPositiveButton(getString(R.string.dropeidt), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				mHandler.sendEmptyMessage(1003);
			}
		});
		nd.show();
	}

	/**
	 * No sends 2001, which empties the cache. Yes sends 2003 with the cached blocks in a bundle.
	 */
	protected void showLoadUnFinishPostsData(final ArrayList<Posts> arrPosts) {
		NormalDialog nd = new NormalDialog(this);
		nd.setTitle(getString(R.string.posttip));
		nd.setMessage(getString(R.string.loadpost), 16);
		nd.setNegativeButton(getString(R.string.mno).toString(), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				mHandler.sendEmptyMessage(2001);
			}
		});
		nd.setPositiveButton(getString(R.string.myes), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Message msg = Message.obtain();
				msg.what = 2003;
				Bundle bundle = new Bundle();
				bundle.putSerializable("list", arrPosts);
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			}
		});
		nd.show();
	}

	/**
	 * Case 2003 appends the cached blocks to the current list and restores the cached title, if
	 * there is one, into the title editor.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case 1003:
					PreferencesUtil.savePostsCache(context, new ArrayList<Posts>());
					finish();
					break;
				case 2001:
					PreferencesUtil.savePostsCache(context, new ArrayList<Posts>());
					break;
				case 2003:
					ArrayList<Posts> arrposts = (ArrayList<Posts>) msg.getData().getSerializable("list");
					if (arrposts != null && arrposts.size() > 0) {
						list.addAll(arrposts);
						String title = PreferencesUtil.getPostTitleCache(context);
						if (!TextUtils.isEmpty(title) && etTitle != null) {
							etTitle.setText(title);
						}
						adapter.notifyDataSetChanged();
					}
					break;
				default:
					break;
			}
		}
	};

}
