/*
 * Screen for attaching a web link to a post. The user either types a URL and opens it through
 * Utils.openUrlForPosts, or taps one of their saved favourites in a grid. Biz.getPostsFavorites
 * loads the favourites, the "list" field of the reply is parsed into Collection rows, and initData
 * hands them to the MyAdapter grid. A successful result for request code 32776 is turned into a
 * Posts of type 4 and returned to the caller.
 */
package com.seldator.space.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.seldator.space.Biz;
import com.seldator.space.GActivity;
import com.seldator.space.R;
import com.seldator.space.bean.Collection;
import com.seldator.space.bean.Posts;
import com.seldator.space.utils.Env;
import com.seldator.space.utils.Utils;
import com.seldator.space.view.AnimateFirstDisplayListener;
import com.seldator.space.view.MProgress;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONObject;

import roboguice.inject.InjectExtra;
import roboguice.inject.InjectView;

public class PostsLinkMessage extends GActivity  {
	/**
	 * Defaults to 0 when the launching intent has no "id" extra.
	 */
	@InjectExtra(value="id", optional=true)
	private int channelid = 0;
	@InjectView(R.id.btnView)
	private TextView btnView;
	
	@InjectView(R.id.etHttpTxt)
	private EditText etHttpTxt;
	
	@InjectView(R.id.etHttpTitle)
	private EditText etHttpTitle;
	
	@InjectView(R.id.addlincollection)
	private TextView addlincollection;
	
	@InjectView(R.id.gview)
	private GridView gview;
	
	private static HttpURLConnection con;  
	private static URL mUrl; 
	private static int state = -1;
	private Context context;
	private MProgress bp;
	private List<Collection> collection;
	
	private
	DisplayImageOptions options = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context=this;
		setContentView(R.layout.activity_posts_link);
		
		// These options are replaced by the ones built further down in this method.
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
				.showStubImage(R.drawable.def_pic_icon)
				.showImageForEmptyUri(R.drawable.def_pic_icon)
				.showImageOnFail(R.drawable.def_pic_icon)
				.imageScaleType(ImageScaleType.EXACTLY)
				.build();
		// Heap limit in kilobytes, e.g. a 64 MB heap gives 65536, and an eighth of that is 8192.
		int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
		// Use 1/8th of the available memory for this memory cache.
		int cacheSize = maxMemory / 8;
		gview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id)
			{
				// Opens the tapped favourite's URL; rows with an empty URL do nothing.
				Collection t=(Collection) parent.getAdapter().getItem(position);
				if(!TextUtils.isEmpty(t.getUrl())){
					Utils.openUrlForPosts(context,t.getUrl(),"");
				}
			}
		});
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY).build();
		
		etHttpTxt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The background shows whether any text has been typed: btn_34 when there is text,
				// btn_33 when the field is empty.
				if(!TextUtils.isEmpty(s) && s.length()>0){
					btnView.setBackgroundResource(R.drawable.btn_34);	
				}else{
					btnView.setBackgroundResource(R.drawable.btn_33);	
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start,int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		getLinkData();
	};
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnBack:
				finish();
				break;
			case R.id.btn_issue:
				createPostsLink();
				break;
			case R.id.btnView:
				createPostsLink();
				break;
			default:
				super.onClick(v);
				break;
		}
	}
	
	private void createPostsLink(){
		String httpurl = etHttpTxt.getText().toString();
		// The check runs on the trimmed text, so input made only of spaces counts as empty, but
		// the untrimmed text is what gets opened.
		if(TextUtils.isEmpty(httpurl.trim())){
			showTost(R.string.posts_link_no);
		}else{
			excuScuessLink(httpurl,true);
		}
	}
	/**
	 * Opens the typed URL through Utils.openUrlForPosts, passing it as both arguments.
	 */
	private void excuScuessLink(String httpurl,boolean isopen){
		if(isopen)
			Utils.openUrlForPosts(context, httpurl,httpurl);
		else
			Utils.openUrlForPosts(context, httpurl,httpurl);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only a RESULT_OK for this request is handled. The extras title, purl, id, type and icon
		// become a Posts of type 4, which is put back into the same intent under "data" and
		// returned to this screen's caller before finishing.
		if(resultCode == RESULT_OK && requestCode == 32776){
			String title=data.getStringExtra("title");
			String value=data.getStringExtra("purl");
			int id=data.getIntExtra("id", 0);
			String stype=data.getStringExtra("type");
			String icon = data.getStringExtra("icon");

			Posts post = new Posts();
			post.setId(id);
			post.setStype(stype);
			post.setType(4);
			post.setTitle(title);
			post.setLink(value);
			post.setIcon(icon);
			data.putExtra("data", post);
			setResult(RESULT_OK,data);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Replaces the grid's data with the parsed list and creates and attaches the adapter on first
	 * use. The favourites header shows only when the list has at least one row.
	 */
	private void initData(List<Collection> arrs)
	{
		collection=arrs;
		
		if (myAdapter == null) {
			myAdapter = new MyAdapter(context);
			gview.setAdapter(myAdapter);
		}
		
		if(collection!= null && collection.size()>0){
			addlincollection.setVisibility(View.VISIBLE);
		}else{
			addlincollection.setVisibility(View.INVISIBLE);
		}
		
		myAdapter.notifyDataSetChanged();
	}
	
	private  MyAdapter myAdapter;
	public class MyAdapter extends BaseAdapter{
		private LayoutInflater layoutInflater;
		public MyAdapter(Context context){
			layoutInflater=LayoutInflater.from(context);
		}

		@Override
		public int getCount()
		{
			// A null list gives an empty grid rather than an error.
			return collection!=null?collection.size():0;
		}

		@Override
		public Collection getItem(int position)
		{
			return collection.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			// Recycled cells reuse the holder stored in their tag, so child views are looked up
			// once per inflated cell.
			if(convertView==null){
				convertView=layoutInflater.inflate(R.layout.item_collection,null);
				holder = new ViewHolder();
				holder.img = (ImageView) convertView.findViewById(R.id.itemImage);
				holder.name = (TextView) convertView.findViewById(R.id.itemName);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			Collection row=getItem(position);
			holder.name.setText(row.getTitle());
			try {
				// The row type picks the placeholder: "commodity" and "commodityType" share one,
				// "activity" has its own, and any other type uses the default. The placeholder is
				// set as the background and passed to Env.setIcon as the fallback for the row's
				// background icon. Any exception here is caught, and the cell keeps its title.
				if("commodity".equalsIgnoreCase(row.getType())){
					holder.img.setBackgroundResource(R.drawable.comdiay_p_icon);
					Env.setIcon(holder.img, row.getBackgroundIcon(), R.drawable.comdiay_p_icon);
				}
				else 	if("commodityType".equalsIgnoreCase(row.getType())){
					holder.img.setBackgroundResource(R.drawable.comdiay_p_icon);
					Env.setIcon(holder.img, row.getBackgroundIcon(), R.drawable.comdiay_p_icon);
				}
				else 	if("activity".equalsIgnoreCase(row.getType())){
					holder.img.setBackgroundResource(R.drawable.activity_p_icon);
					Env.setIcon(holder.img, row.getBackgroundIcon(), R.drawable.activity_p_icon);
				}else{
					holder.img.setBackgroundResource(R.drawable.def_pic_icon);
					Env.setIcon(holder.img, row.getBackgroundIcon(), R.drawable.def_pic_icon);
				}
			} catch (Exception e) {
				
			}
														
			return convertView;
		}

	}
	
	class ViewHolder {
		ImageView img;
		TextView name;
	}

	/**
	 * Loads url into icon through the shared ImageLoader singleton with an
	 * AnimateFirstDisplayListener.
	 */
	@Override
	public void setIcon(ImageView icon,String url, DisplayImageOptions options) {
		ImageLoader.getInstance().displayImage(url, icon, options, new AnimateFirstDisplayListener());
	}
	  
	/**
	 * Requests the user's saved favourites. On success the "list" field, or an empty string when
	 * it is absent, is parsed into Collection rows and shown. Network and other errors leave the
	 * grid unchanged.
	 */
	protected void getLinkData(){
		final Hashtable<String, Object> mParams = new Hashtable<String, Object>();
		final Biz.Listener listener = new Biz.Listener() {

			@Override
			public void onSuccess(JSONObject data) {
				List<Collection> arrs =JSON.parseArray(data.optString("list", ""), Collection.class);
				initData(arrs);
			}

			@Override
			public void onNetWorkError(String error) {
				
			}

			@Override
			public void onError(String error) {
				
			}
		};
		
		Biz.getPostsFavorites(this, listener, null);
	}
}
