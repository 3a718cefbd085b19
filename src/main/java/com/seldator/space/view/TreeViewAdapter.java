package com.seldator.space.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.seldator.space.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Two-level expandable list adapter: each {@link TreeNode} is a group (its parent label) with its
 * child labels. Groups and children are plain TextViews built in code; children are indented
 * further than groups.
 */
public class TreeViewAdapter extends BaseExpandableListAdapter {

	/** Row height in dp. */
	public static final int ItemHeight = 48;
	/** Child indent in dp; groups are indented half as much. */
	public static final int PaddingLeft = 36;

	/** One group: its label and its children's labels. */
	public static class TreeNode {
		public Object parent;
		public List<Object> childs = new ArrayList<Object>();
	}

	private List<TreeNode> treeNodes = new ArrayList<TreeNode>();
	private Context parentContext;
	/** Extra left indent of every row, in dp. */
	private int myPaddingLeft = 0;

	public TreeViewAdapter(Context context, int myPaddingLeft) {
		parentContext = context;
		this.myPaddingLeft = myPaddingLeft;
	}

	public void UpdateTreeNode(List<TreeNode> nodes) {
		treeNodes = nodes;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return treeNodes.get(groupPosition).childs.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return treeNodes.get(groupPosition).childs.size();
	}

	/** A TextView row of ItemHeight dp, text centred vertically. */
	static TextView getTextView(Context context) {
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				Utils.dip2px(context, ItemHeight));
		TextView textView = new TextView(context);
		textView.setLayoutParams(lp);
		textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		return textView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		TextView textView = convertView instanceof TextView ? (TextView) convertView : getTextView(parentContext);
		textView.setText(String.valueOf(getChild(groupPosition, childPosition)));
		textView.setPadding(Utils.dip2px(parentContext, myPaddingLeft + PaddingLeft), 0, 0, 0);
		return textView;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		TextView textView = convertView instanceof TextView ? (TextView) convertView : getTextView(parentContext);
		textView.setText(String.valueOf(getGroup(groupPosition)));
		textView.setPadding(Utils.dip2px(parentContext, myPaddingLeft + (PaddingLeft >> 1)), 0, 0, 0);
		return textView;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return treeNodes.get(groupPosition).parent;
	}

	@Override
	public int getGroupCount() {
		return treeNodes.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}
}
