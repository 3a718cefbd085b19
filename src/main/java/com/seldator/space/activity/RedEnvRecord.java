/*
 * Shows two paged record lists in one pull-to-refresh list: a left tab filled by
 * getRectiveRedEnvList and a right tab filled by getSendRedEnvList, each with count and money
 * totals in the tab headers and an image banner above. Tab taps, pull-to-refresh and the first
 * load all go through switchBtnMyRecord, which restyles the tabs and calls the loader for the
 * chosen side. Each loader asks for 20 rows after lastId, parses the JSON with fastjson, replaces
 * or appends to the held result, and installs its adapter on the list. The shared state is lastId,
 * finish, currentTypeBtn, the two held results, and the list's tag, which records which adapter is
 * installed.
 */
package com.seldator.space.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.seldator.space.Biz;
import com.seldator.space.Config;
import com.seldator.space.GActivity;
import com.seldator.space.R;
import com.seldator.space.bean.Recommendation;
import com.seldator.space.bean.RedEnvReceive;
import com.seldator.space.bean.RedEnvReceiveFull;
import com.seldator.space.bean.RedEnvSend;
import com.seldator.space.bean.RedEnvSendFull;
import com.seldator.space.bean.RedEnvTotal;
import com.seldator.space.bean.User;
import com.seldator.space.utils.Env;
import com.seldator.space.utils.ToastUtils;
import com.seldator.space.utils.Utils;
import com.seldator.space.view.ImageCycleView;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONObject;

import roboguice.inject.InjectView;

/**
 * Only one tab's adapter is attached at a time, but both held results stay in memory, so each
 * adapter reads its own field when the list redraws.
 */
public class RedEnvRecord extends GActivity
{
    @InjectView(R.id.listview)
    private PullToRefreshListView listview;

    @InjectView(R.id.btnLTitle)
    private TextView btnLTitle;
    @InjectView(R.id.btnRTitle)
    private TextView btnRTitle;
    @InjectView(R.id.btLMoney)
    private TextView btLMoney;
    @InjectView(R.id.btRMoney)
    private TextView btRMoney;

    @InjectView(R.id.btnLflg)
    private View btnLflg;
    @InjectView(R.id.btnLflg1)
    private View btnLflg1;
    @InjectView(R.id.btnRflg)
    private View btnRflg;
    @InjectView(R.id.btnRflg1)
    private View btnRflg1;

    @InjectView(R.id.btnLLLeft)
    private RelativeLayout btnLLLeft;
    @InjectView(R.id.btnLLRight)
    private RelativeLayout btnLLRight;

    /**
     * Id of the last row of the most recent page; 0 means the next request is a first page, so no
     * lastId parameter is sent and the response replaces the list instead of being appended.
     */
    private int lastId = 0;
    /**
     * True once a page came back with fewer than 20 rows. It only chooses the toast text and does
     * not stop further requests; it is read before the new page updates it, so the text reflects
     * the previous page.
     */
    private boolean finish = false;
    private User user = null;

    /**
     * Banner entries from the latest response; addAdverView filters them into recommList.
     */
    private List<Recommendation> recommendationList = new ArrayList<Recommendation>();
    /**
     * Filtered banner list; banner click positions index into this list, so it must match the
     * images last passed to the banner.
     */
    private List<Recommendation> recommList;
    private ReceiveAdapter mReceiveAdapter;
    private SendAdapter mSendAdapter;
    private enum TYPE_BTN{
        LEFT,
        RIGHT
    }
    /**
     * Tab shown last; pull-to-refresh reloads this tab, and switchBtnMyRecord compares against it
     * to decide whether paging restarts.
     */
    private TYPE_BTN currentTypeBtn = TYPE_BTN.LEFT;


    private ListView MyListview;

    /**
     * Accumulated rows plus banner and totals for each tab; the first page replaces the object and
     * later pages append to its list.
     */
    private RedEnvReceiveFull ReceiveFullItems;
    private RedEnvSendFull SendFullItems;
    private static final int CIRCLE_PAGER = 1;
    private static final int DETAIL_PAGER = 2;
    private Context mContext;
    private ImageCycleView mviewpager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redenv_record);
        mContext = this;

        mviewpager = (ImageCycleView) findViewById(R.id.circle_view_pager);

        // A pull from the top resets paging so the reload replaces the rows; a pull from the
        // bottom keeps lastId so the next page is appended.
        listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {

                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_ALL);

                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START)
                {
                    lastId = 0;
                    finish = false;
                } else if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
                }
                switchBtnMyRecord(currentTypeBtn);
            }
        });


        // BOTH turns on pulling from both ends, which is what drives paging forward.
        listview.setMode(PullToRefreshBase.Mode.BOTH);
        listview.setShowIndicator(false);

        MyListview = listview.getRefreshableView();
        registerForContextMenu(MyListview);
        btnLLLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchBtnMyRecord(TYPE_BTN.LEFT);
            }
        });
        btnLLRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchBtnMyRecord(TYPE_BTN.RIGHT);
            }
        });

        user = Config.getInstance(this).getUser();

        user = Config.getInstance(this).getUser();

        // Shows zero totals until the first response arrives.
        initTotalMoney(TYPE_BTN.LEFT,null);

        // currentTypeBtn is already LEFT here, so no reset happens; lastId is 0 anyway, so this
        // loads the first page.
        switchBtnMyRecord(TYPE_BTN.LEFT);
    }

    /**
     * Requests one page of the right-tab list and merges it into SendFullItems; the callbacks
     * drive the header totals, the banner and the end of the refresh spinner.
     */
    private void getSendRedEnvList() {
        Hashtable<String, String> params = new Hashtable<String, String>();
        // The cursor is sent only after a first page has set it.
        if (lastId > 0) {
            params.put("lastId", "" + lastId);
        }
        // Page size 20; the finish test below uses the same number.
        params.put("num", "" + 20);
        Biz.getRedEnvSendList(this, new Biz.Listener() {
            @Override
            public void onSuccess(JSONObject json) {
                RedEnvSendFull rets = JSON.parseObject(json.toString(), RedEnvSendFull.class);
                // The response's totals refresh both header tabs, not only this one.
                initTotalMoney(TYPE_BTN.RIGHT,rets.getTotal());

                if (mSendAdapter == null) {
                    mSendAdapter = new SendAdapter();
                }
                // The list tag holds the adapter now installed. If it is the other tab's adapter,
                // paging resets so this response counts as a first page and replaces
                // SendFullItems, even if the request was sent with a lastId.
                if (mSendAdapter != listview.getTag()) {
                    lastId = 0;
                    finish = false;
                    listview.setAdapter(null);
                    listview.setAdapter(mSendAdapter);
                    listview.setTag(mSendAdapter);
                }
                if (rets != null) {
                    // lastId 0 means a first page: replace. Otherwise show a toast (the last-page
                    // text, or the count just loaded) and append the rows.
                    if (lastId == 0) {
                        SendFullItems = rets;
                    } else {
                        String str = "";
                        if (finish) {
                            str = getString(R.string.loadmore_last);
                        } else if (rets.getList().size() > 0) {
                            str = getString(R.string.loadmore, "" + rets.getList().size());
                        }
                        if (!TextUtils.isEmpty(str)) {
                            showTost(str);
                        }
                        SendFullItems.getList().addAll(rets.getList());
                    }

                    // After the loop lastId is the id of the final row, e.g. rows with ids 91, 88,
                    // 80 leave lastId = 80. An empty page leaves it unchanged.
                    for (int i = 0; i < rets.getList().size(); i++) {
                        lastId = rets.getList().get(i).getId();
                    }

                    // Example: 20 rows gives finish = false; 7 rows gives finish = true.
                    finish = rets.getList().size() < 20;
                }
                mSendAdapter.notifyDataSetChanged();

                // The banner comes from the held first-page result, not from this page's response.
                recommendationList = SendFullItems.getBannerList();

                addAdverView();

                // Every callback ends the refresh so the list's loading indicator doesn't stay
                // visible.
                listview.onRefreshComplete();
            }

            @Override
            public void onError(String msg) {
                listview.onRefreshComplete();
            }

            @Override
            public void onNetWorkError(String msg) {
                listview.onRefreshComplete();
                ToastUtils.showShortTost(RedEnvRecord.this, msg);
            }
        }, params);
    }

    /**
     * Same flow as getSendRedEnvList, for the left tab; it fills ReceiveFullItems and installs
     * mReceiveAdapter.
     */
    private void getRectiveRedEnvList() {
        Hashtable<String, String> params = new Hashtable<String, String>();
        if (lastId > 0) {
            params.put("lastId", "" + lastId);
        }
        params.put("num", "" + 20);
        Biz.getRedEnvReciveList(this, new Biz.Listener() {
            @Override
            public void onSuccess(JSONObject json) {

                RedEnvReceiveFull rets = JSON.parseObject(json.toString(), RedEnvReceiveFull.class);

                initTotalMoney(TYPE_BTN.LEFT,rets.getTotal());

                if (mReceiveAdapter == null) {
                    mReceiveAdapter = new ReceiveAdapter();
                }
                // Switching adapters resets paging so the first response after a tab change
                // replaces the rows instead of being appended.
                if (mReceiveAdapter != listview.getTag()) {
                    lastId = 0;
                    finish = false;
                    listview.setAdapter(null);
                    listview.setAdapter(mReceiveAdapter);
                    listview.setTag(mReceiveAdapter);
                }
                if (rets != null) {
                    if (lastId == 0) {
                        ReceiveFullItems = rets;
                    } else {
                        String str = "";
                        if (finish) {
                            str = getString(R.string.loadmore_last);
                        } else if (rets.getList().size() > 0) {
                            str = getString(R.string.loadmore, "" + rets.getList().size());
                        }
                        if (!TextUtils.isEmpty(str)) {
                            showTost(str);
                        }
                        ReceiveFullItems.getList().addAll(rets.getList());
                    }

                    // Leaves lastId at the id of the final row of this page, as the cursor for the
                    // next request.
                    for (int i = 0; i < rets.getList().size(); i++) {
                        lastId = rets.getList().get(i).getId();
                    }

                    finish = rets.getList().size() < 20;
                }
                mReceiveAdapter.notifyDataSetChanged();

                recommendationList = ReceiveFullItems.getBannerList();

                addAdverView();

                listview.onRefreshComplete();
            }

            @Override
            public void onError(String msg) {
                listview.onRefreshComplete();
            }

            @Override
            public void onNetWorkError(String msg) {
                ToastUtils.showShortTost(RedEnvRecord.this, msg);
                listview.onRefreshComplete();
            }
        }, params);
    }

    /**
     * Fills all four header texts from the totals whatever btnType is; with null totals every
     * count and amount shows "0".
     */
    private void initTotalMoney(TYPE_BTN btnType,RedEnvTotal redEnvTotal){
        if (redEnvTotal != null) {
            btnRTitle.setText(getString(R.string.redenv_send_unit, redEnvTotal.getTotalSendNum() + ""));
            btRMoney.setText(getString(R.string.redenv_send_receive_money, Utils.fromatTo2(redEnvTotal.getTotalSendMoney())));

            btnLTitle.setText(getString(R.string.redenv_receive_unit, redEnvTotal.getTotalReciveNum()) + "");
            btLMoney.setText(getString(R.string.redenv_send_receive_money, Utils.fromatTo2(redEnvTotal.getTotalReciveMoney())));
        } else {
            btnRTitle.setText(getString(R.string.redenv_send_unit, "0"));
            btRMoney.setText(getString(R.string.redenv_send_receive_money, "0"));

            btnLTitle.setText(getString(R.string.redenv_receive_unit, "0"));
            btLMoney.setText(getString(R.string.redenv_send_receive_money, "0"));
        }
    }

    /**
     * Changing tab restarts paging at the first page; choosing the same tab (as pull-to-refresh
     * does) keeps the cursor. It restyles both tabs, starts the async load for the chosen side,
     * and then records the choice.
     */
    private void switchBtnMyRecord(TYPE_BTN btnType) {

        if (btnType != currentTypeBtn) {
            lastId = 0;
            finish = false;
        }

        // The chosen tab gets a white background with accent-coloured money and marker views; the
        // other gets grey tones.
        if (btnType == TYPE_BTN.LEFT) {

            btnLLLeft.setBackgroundColor(Color.parseColor("#FEFFFF"));
            btnLTitle.setTextColor(Color.parseColor("#818182"));
            btLMoney.setTextColor(Color.parseColor("#BE4850"));
            btnLflg.setBackgroundColor(Color.parseColor("#BE4850"));
            btnLflg1.setBackgroundColor(Color.parseColor("#BE4850"));

            btnLLRight.setBackgroundColor(Color.parseColor("#F2F3F4"));
            btnRTitle.setTextColor(Color.parseColor("#818182"));
            btRMoney.setTextColor(Color.parseColor("#C6C7C8"));
            btnRflg.setBackgroundColor(Color.parseColor("#9D9E9F"));
            btnRflg1.setBackgroundColor(Color.parseColor("#9D9E9F"));
            getRectiveRedEnvList();
        } else if (btnType == TYPE_BTN.RIGHT) {

            btnLLRight.setBackgroundColor(Color.parseColor("#FEFFFF"));
            btnRTitle.setTextColor(Color.parseColor("#818182"));
            btRMoney.setTextColor(Color.parseColor("#BE4850"));
            btnRflg.setBackgroundColor(Color.parseColor("#BE4850"));
            btnRflg1.setBackgroundColor(Color.parseColor("#BE4850"));

            btnLLLeft.setBackgroundColor(Color.parseColor("#F2F3F4"));
            btnLTitle.setTextColor(Color.parseColor("#818182"));
            btLMoney.setTextColor(Color.parseColor("#C6C7C8"));
            btnLflg.setBackgroundColor(Color.parseColor("#9D9E9F"));
            btnLflg1.setBackgroundColor(Color.parseColor("#9D9E9F"));
            getSendRedEnvList();
        }
        // Set after the load starts. The loader only reads lastId and finish, which are already
        // reset above, so the order does not affect the request.
        currentTypeBtn = btnType;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llCreate:
                // The result code 4099 is matched in onActivityResult.
                startActivityForResult(new Intent(this, CreateCompany.class), 4099);
                break;
            default:
                super.onClick(v);
        }
    }

    /**
     * Rebuilds the banner from recommendationList. With an empty filtered list it returns early
     * and leaves the banner showing whatever images it last had.
     */
    private void addAdverView() {
        recommList = Utils.filterPicForAdver(recommendationList);
        if (recommList == null || recommList.size() <= 0) {
            return;
        }
        ArrayList<String> mImageUrl = new ArrayList<String>();

        for (int i = 0; i < recommList.size(); i++) {
            // Each entry's background value is used as the image URL, in the same order as
            // recommList, so banner position i maps to recommList.get(i).
            mImageUrl.add(recommList.get(i).getBackground());
        }

        mviewpager.setImageResources(mImageUrl, mAdCycleViewListener);
    }

    /**
     * Opens the tapped entry and loads banner images through Env.
     */
    private ImageCycleView.ImageCycleViewListener mAdCycleViewListener = new ImageCycleView.ImageCycleViewListener() {

        @Override
        public void onImageClick(int position, View imageView) {
            // Bounds check guards against a position outside the current recommList, such as one
            // from before the list was replaced.
            if (recommList != null && position > -1 && position < recommList.size()) {
                final Recommendation recommendation = recommList.get(position);
                Utils.openCustomActivity(mContext, recommendation);
            }

        }

        @Override
        public void displayImage(String imageURL, ImageView imageView) {
            Env.setAdverIcon(imageView, imageURL);
        }

    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result for request 4099 is passed back to this activity's caller, and
        // then this screen closes too.
        if (resultCode == RESULT_OK && requestCode == 4099) {
            this.setResult(RESULT_OK, data);
            finish();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Draws rows of ReceiveFullItems. getItem returns the position and getItemId returns 0, so row
     * data is read straight from the held list by position.
     */
    class ReceiveAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // With no result yet, or an empty list, the count is 0 and getView is not called.
            if(ReceiveFullItems != null && ReceiveFullItems.getList().size()>0) {
                return ReceiveFullItems.getList().size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // The first time a row view is built, its child views are cached in a ViewHolder tag;
            // recycled views reuse the cache.
            if (convertView == null) {
                convertView= mInflater.inflate(R.layout.view_redrecord_item, null);
                holder = new ViewHolder();
                holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
                holder.tvRedType = (TextView) convertView.findViewById(R.id.tvRedType);
                holder.tvMoney = (TextView) convertView.findViewById(R.id.tvMoney);
                holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
                holder.isbest = (TextView) convertView.findViewById(R.id.isbest);
                holder.isBestImg = (ImageView) convertView.findViewById(R.id.isbestimg);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            List<RedEnvReceive> items = ReceiveFullItems.getList();
            RedEnvReceive item = items.get(position);
            // Without creator info the name view is cleared.
            if (item.getCreateUserInfo()!=null) {
                holder.tvName.setText(item.getCreateUserInfo().getNickname());
            } else {
                holder.tvName.setText("");
            }

            if (item.getStyleInfo() != null) {
                holder.tvRedType.setText(item.getStyleInfo().getName());
                // Default fill used when the style's colour string is missing or can't be parsed;
                // Color.parseColor throws on bad input and the catch keeps this value.
                int bgColor = Color.parseColor("#FFFF00");
                try {
                    bgColor = Color.parseColor(item.getStyleInfo().getFon_color());
                }catch (Exception e){
                    // keep the default color when the style color can't be parsed
                }
                // Solid rounded-rectangle badge (radius 8 px) in the style colour; the zero-width
                // stroke draws no border.
                GradientDrawable gd=new GradientDrawable();
                gd.setColor(bgColor);
                gd.setCornerRadius(8);
                gd.setStroke(0,bgColor);

                holder.tvRedType.setBackground(gd);
            } else {
                holder.tvRedType.setText("");
                // Recycled rows may still carry the previous row's badge, so both the text and the
                // background are cleared.
                holder.tvRedType.setBackground(null);
            }

            // INVISIBLE, not GONE, keeps the row layout the same whether or not the marker is
            // shown.
            if (item.isIs_best()) {
                holder.isbest.setVisibility(View.VISIBLE);
                holder.isBestImg.setVisibility(View.VISIBLE);
            }else{
                holder.isbest.setVisibility(View.INVISIBLE);
                holder.isBestImg.setVisibility(View.INVISIBLE);
            }
            holder.tvMoney.setText(getString(R.string.redenv_send_receive_money, Utils.fromatTo2(item.getCurrentUserGetMoney())));
            holder.tvTime.setText(Utils.timeString(item.getCreateTime()));

            return convertView;
        }
    }

    /**
     * Draws rows of SendFullItems in the same way, but the style name goes into tvName and the
     * count text goes into isbest.
     */
    class SendAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            if(SendFullItems != null && SendFullItems.getList().size()>0) {
                return SendFullItems.getList().size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            if (convertView == null) {
                // This layout has no isbestimg view; the holder's isBestImg is left unset and this
                // adapter never uses it.
                convertView= mInflater.inflate(R.layout.view_redrecord_send_item, null);
                holder = new ViewHolder();
                holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
                holder.tvRedType = (TextView) convertView.findViewById(R.id.tvRedType);
                holder.tvMoney = (TextView) convertView.findViewById(R.id.tvMoney);
                holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
                holder.isbest = (TextView) convertView.findViewById(R.id.isbest);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            List<RedEnvSend> items = SendFullItems.getList();
            RedEnvSend item = items.get(position);
            if (item.getStyleInfo()!=null) {
                holder.tvName.setText(item.getStyleInfo().getName());
                int bgColor = Color.parseColor("#FFFF00");
                try {
                    bgColor = Color.parseColor(item.getStyleInfo().getFon_color());
                }catch (Exception e){
                    // keep the default color when the style color can't be parsed
                }
                GradientDrawable gd=new GradientDrawable();
                gd.setColor(bgColor);
                gd.setCornerRadius(10);
                gd.setStroke(0,bgColor);
                gd.setGradientType(3);

                holder.tvRedType.setBackground(gd);

            } else {
                holder.tvName.setText("");
                holder.tvRedType.setBackground(null);
            }
            // With state present, isbest shows the received count against the total count, e.g. 3
            // and 10; without it the view is hidden.
            if (item.getState()!=null) {
                holder.isbest.setVisibility(View.VISIBLE);
                holder.isbest.setText(getString(R.string.redenv_send_receive_finsh, item.getState().getTotalReceiveNum(), item.getTotalNum()));
            }else{
                holder.isbest.setVisibility(View.INVISIBLE);
            }
            holder.tvMoney.setText(getString(R.string.redenv_send_receive_money, Utils.fromatTo2(item.getTotalMoney())));
            holder.tvTime.setText(Utils.timeString(item.getCreateTime()));
            return convertView;
        }
    }

    /**
     * Child view cache shared by both adapters; only ReceiveAdapter fills isBestImg.
     */
    class ViewHolder {
        TextView tvName;
        TextView tvMoney;
        TextView tvRedType;
        TextView tvTime;
        TextView isbest;
        ImageView isBestImg;
    }
}
