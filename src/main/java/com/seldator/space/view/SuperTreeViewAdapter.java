package com.seldator.space.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.seldator.space.utils.Utils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Three-level tree for an ExpandableListView. Each {@link SuperTreeNode} is a top group; each of
 * its children is a {@link TreeViewAdapter.TreeNode} shown as a nested one-group
 * ExpandableListView, whose own children are the leaves. Taps on leaves go to the
 * OnChildClickListener given here, with the nested list as parent.
 */
public class SuperTreeViewAdapter extends BaseExpandableListAdapter {

	/** One top group: its label and its second-level nodes. */
	public static class SuperTreeNode {
		public Object parent;
		public List<TreeViewAdapter.TreeNode> childs = new ArrayList<TreeViewAdapter.TreeNode>();
	}

	private List<SuperTreeNode> superTreeNodes = new ArrayList<SuperTreeNode>();
	private Context parentContext;
	private ExpandableListView.OnChildClickListener stvClickEvent;
	/** Second-level nodes whose nested list is open; kept across row recycling. */
	private Set<TreeViewAdapter.TreeNode> expandedNodes = new HashSet<TreeViewAdapter.TreeNode>();

	public SuperTreeViewAdapter(Context context, ExpandableListView.OnChildClickListener stvClickEvent) {
		parentContext = context;
		this.stvClickEvent = stvClickEvent;
	}

	public List<SuperTreeNode> GetTreeNode() {
		return superTreeNodes;
	}

	public void UpdateTreeNode(List<SuperTreeNode> nodes) {
		superTreeNodes = nodes;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return superTreeNodes.get(groupPosition).childs.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return superTreeNodes.get(groupPosition).childs.size();
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		final TreeViewAdapter.TreeNode treeNode = (TreeViewAdapter.TreeNode) getChild(groupPosition, childPosition);
		final ExpandableListView treeView;
		final TreeViewAdapter treeViewAdapter;
		if (convertView instanceof ExpandableListView && convertView.getTag() instanceof TreeViewAdapter) {
			treeView = (ExpandableListView) convertView;
			treeViewAdapter = (TreeViewAdapter) treeView.getTag();
		} else {
			treeView = new ExpandableListView(parentContext);
			treeViewAdapter = new TreeViewAdapter(parentContext, 0);
			treeView.setTag(treeViewAdapter);
			treeView.setAdapter(treeViewAdapter);
			treeView.setPadding(Utils.dip2px(parentContext, TreeViewAdapter.PaddingLeft), 0, 0, 0);
		}
		List<TreeViewAdapter.TreeNode> nodes = new ArrayList<TreeViewAdapter.TreeNode>();
		nodes.add(treeNode);
		treeViewAdapter.UpdateTreeNode(nodes);
		treeViewAdapter.notifyDataSetChanged();
		treeView.setOnChildClickListener(stvClickEvent);
		treeView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {
				expandedNodes.add(treeNode);
				setTreeViewHeight(treeView, treeNode, true);
			}
		});
		treeView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
			@Override
			public void onGroupCollapse(int groupPosition) {
				expandedNodes.remove(treeNode);
				setTreeViewHeight(treeView, treeNode, false);
			}
		});
		boolean expanded = expandedNodes.contains(treeNode);
		if (expanded && !treeView.isGroupExpanded(0)) {
			treeView.expandGroup(0);
		} else if (!expanded && treeView.isGroupExpanded(0)) {
			treeView.collapseGroup(0);
		}
		setTreeViewHeight(treeView, treeNode, expanded);
		return treeView;
	}

	/** The nested list is as tall as its visible rows: its group, plus its children when open. */
	private void setTreeViewHeight(ExpandableListView treeView, TreeViewAdapter.TreeNode treeNode, boolean expanded) {
		int rows = expanded ? treeNode.childs.size() + 1 : 1;
		int height = rows * Utils.dip2px(parentContext, TreeViewAdapter.ItemHeight) + (rows - 1) * Math.max(0, treeView.getDividerHeight());
		treeView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		TextView textView = convertView instanceof TextView ? (TextView) convertView
				: TreeViewAdapter.getTextView(parentContext);
		textView.setText(String.valueOf(getGroup(groupPosition)));
		textView.setPadding(Utils.dip2px(parentContext, TreeViewAdapter.PaddingLeft), 0, 0, 0);
		return textView;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return superTreeNodes.get(groupPosition).parent;
	}

	@Override
	public int getGroupCount() {
		return superTreeNodes.size();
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
