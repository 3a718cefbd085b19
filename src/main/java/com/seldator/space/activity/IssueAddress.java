/*
 * Lets the user pick a space from an expandable city, area and space list and returns the chosen
 * name to the caller. onCreate sets up the list and both adapters, then requests the project list.
 * Its success callback passes the parsed cities to addCities, which builds the tree nodes for
 * SuperTreeViewAdapter and attaches it. Tapping a space shows its name in the current-location
 * label, and the back button returns that label's text.
 */
package com.seldator.space.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.seldator.space.Biz;
import com.seldator.space.GActivity;
import com.seldator.space.R;
import com.seldator.space.bean.SArea;
import com.seldator.space.bean.SCity;
import com.seldator.space.bean.SSpace;
import com.seldator.space.view.AnimatedExpandableListView;
import com.seldator.space.view.SuperTreeViewAdapter;
import com.seldator.space.view.TreeViewAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class IssueAddress extends GActivity {
    private AnimatedExpandableListView mAllAddress;
    private TextView mCurrentLocation;
    TreeViewAdapter adapter;
    SuperTreeViewAdapter superAdapter;
    /**
     * Starts empty so addCities always has a list to loop over.
     */
    private List<SCity> cities = new ArrayList<SCity>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_issue_address);
        mCurrentLocation = (TextView) findViewById(R.id.tv_currentLocation);
        mAllAddress = (AnimatedExpandableListView) findViewById(R.id.el_address);
        mAllAddress.setGroupIndicator(null);
        adapter = new TreeViewAdapter(this,18);
        superAdapter = new SuperTreeViewAdapter(this,stvClickEvent);
        
    	Biz.getProjectList(this, new Biz.Listener() {
			@Override
			public void onSuccess(JSONObject json) {
				cities = JSON.parseArray(json.optString("list", ""), SCity.class);
				// A null parse result is replaced by an empty list, so addCities builds an empty
				// tree instead of failing.
				if (cities == null) {
					cities = new ArrayList<SCity>();
				}
				addCities();
			}
			@Override
			public void onNetWorkError(String msg) {
				
			}
			@Override
			public void onError(String msg) {
				
			}
		}, null);
        
    }
    
    /**
     * Rebuilds the tapped child's view through the adapter to read its text. It returns false, so
     * the list still runs its default child-click handling.
     */
    ExpandableListView.OnChildClickListener stvClickEvent = new ExpandableListView.OnChildClickListener() {
		
		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			TextView child = (TextView) parent.getExpandableListAdapter().getChildView(groupPosition, childPosition, false, v, parent);
			mCurrentLocation.setText(child.getText());
			return false;
		}
	}; 
    
    protected void addCities() {
    	// Nodes are appended to the adapter's current list and pushed back with UpdateTreeNode.
    	// Each city becomes a top node whose children are area nodes holding space names.
    	List<SuperTreeViewAdapter.SuperTreeNode> superTreeNode = superAdapter.GetTreeNode();
		for (int i = 0; i < cities.size(); i++) {
			SCity city = cities.get(i);
			List<SArea> areas = city.getList();
			SuperTreeViewAdapter.SuperTreeNode superNode = new SuperTreeViewAdapter.SuperTreeNode();
			superNode.parent = cities.get(i).getCity();
			for (int ii = 0; ii < areas.size(); ii++) {
				TreeViewAdapter.TreeNode node = new TreeViewAdapter.TreeNode();
				node.parent = areas.get(ii).getArea();
				List<SSpace> spaces = areas.get(ii).getList();
				for (int iii = 0; iii < spaces.size(); iii++) {
					node.childs.add(spaces.get(iii).getSpaceName());
				}
				superNode.childs.add(node);
			}
			superTreeNode.add(superNode);
		}
		superAdapter.UpdateTreeNode(superTreeNode);
		try{
			// An exception while attaching the adapter is caught and logged.
			mAllAddress.setAdapter(superAdapter);
		}catch(Exception e){
			e.printStackTrace();
		}
		adapter.notifyDataSetChanged();
		superAdapter.notifyDataSetChanged();
	}
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
	        case R.id.btnBack:
	        	Intent intent = new Intent();
	        	// Whatever the label shows, including its initial text if no space was tapped, is
	        	// returned as "space" with RESULT_OK.
	        	intent.putExtra("space", mCurrentLocation.getText());
	            setResult(RESULT_OK,intent);
	            IssueAddress.this.finish();
	            break;
            default:
                super.onClick(view);
                break;
        }
    }
}
