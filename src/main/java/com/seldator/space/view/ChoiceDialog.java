/*
 * A list dialog that lets the user pick one item or several from a string array. The constructor
 * builds a title-less Dialog around an inflated layout whose ListView is fed by MyAdapter. The
 * setters return this, so calls can chain before show(). In single-choice mode a row click
 * dismisses the dialog and reports the row index through onChoice(int). In multi-choice mode
 * checkbox toggles collect indexes in choices, and the OK button dismisses the dialog and reports
 * them through onChoice(int[]).
 */
package com.seldator.space.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.seldator.space.R;

import java.util.Enumeration;
import java.util.Hashtable;

public class ChoiceDialog {
	private Dialog dialog;
	private LinearLayout root;
	private ListView listview;
	
	private boolean multiChoice = false;
	private MyAdapter adapter;
	private String[] items = null;
	private LayoutInflater inflater;
	/**
	 * Holds the selected row indexes, each stored as both key and value, so contains(), which
	 * checks values, and containsKey() give the same answer.
	 */
	private Hashtable<Integer, Integer> choices = 
			new Hashtable<Integer, Integer>();
	private ChoiceListener listener = null;
	private Context context;
	
	
	class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return items == null ? 0 : items.length;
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
		public View getView(final int position, View view, ViewGroup parent) {
			// A row is inflated only when no recycled view is offered; a recycled row is rebound
			// below.
			if(view == null)
				view = inflater.inflate(R.layout.choice_item, null);

			if(position < items.length) {
				TextView text = (TextView)view.findViewById(R.id.text);
				CheckBox checkbox = (CheckBox)view.findViewById(R.id.checkbox);
				
				checkbox.setVisibility(multiChoice ? View.VISIBLE : View.GONE);
				if(multiChoice) {
					// Clears the listener left by a recycled row first, otherwise setChecked would
					// fire it and toggle that row's position in choices.
					checkbox.setOnCheckedChangeListener(null);
					checkbox.setChecked(choices.contains(position));
					checkbox.setOnCheckedChangeListener(
						new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView,
									boolean isChecked) {
								// Toggles by presence rather than by isChecked, so each check
								// change flips the stored index once.
								if(choices.containsKey(position))
									choices.remove(position);
								else
									choices.put(position, position);
						}
					});
				}
				
				view.setOnClickListener( new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						// In multi-choice mode a row click does nothing, and only the checkboxes
						// and the OK button act.
						if(!multiChoice) {
							dismiss();
							if(listener != null)
								listener.onChoice(position);
						}
					}
				});
				
				text.setText(items[position]);
			}
			return view;
		}
	}
	
	public interface ChoiceListener {
		public void onChoice(int item);
		public void onChoice(int[] items);
	}

	public ChoiceDialog(Context context, ChoiceListener lis) {
		this.context = context;
		listener = lis;
		dialog = new Dialog(context);
		Window win = dialog.getWindow();
		win.requestFeature(Window.FEATURE_NO_TITLE);
		
		win.setBackgroundDrawableResource(R.color.transparent);
		inflater = LayoutInflater.from(context);
		root = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.choice_dialog, null);
		listview = (ListView)root.findViewById(R.id.listview);
		adapter = new MyAdapter();
		listview.setAdapter(adapter);
		
		dialog.setContentView(root);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		root.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
				if(listener != null) {
					// Copies the indexes in the table's enumeration order, which is not guaranteed
					// to be ascending; with nothing checked the listener gets an empty array.
					Enumeration<Integer> em = choices.elements();
			        int[] ret = new int[choices.size()];
			        int index = 0;
					while(em.hasMoreElements()){  
			        	Integer it = em.nextElement();
			        	ret[index++] = it.intValue();
			        }
					listener.onChoice(ret);
				}
			}
		});
		
	}

	public ChoiceDialog setTitle(String title) {
		root.findViewById(R.id.title).setVisibility(View.VISIBLE);
		root.findViewById(R.id.title_line).setVisibility(View.VISIBLE);
		((TextView) root.findViewById(R.id.title)).setText(title);
		return this;
	}
	
	public ChoiceDialog setMultiChoice(boolean multi, String[] items) {
		setMultiChoice( multi );
		setItems(items);
		return this;
	}

	public ChoiceDialog setMultiChoice(boolean multi) {
		multiChoice = multi;
		
		root.findViewById(R.id.btn_ok).setVisibility(multi ? View.VISIBLE : View.GONE);
		root.findViewById(R.id.bottom_line).setVisibility(multi ? View.VISIBLE : View.GONE);
		return this;
	}
	
	
	public ChoiceDialog setItems(String[] items) {
		this.items = items;
		// Refreshes the list so items set after construction appear, even while the dialog is
		// shown.
		if(adapter != null)
			adapter.notifyDataSetChanged();
		return this;
	}
	
	public ChoiceDialog setNoTitle(boolean hasTitle) {
		// True hides the title and false shows it; the title line keeps whatever visibility it
		// had.
		root.findViewById(R.id.title).setVisibility(hasTitle ? View.GONE : View.VISIBLE);
		return this;
	}
	
	public ChoiceDialog setMessage(String message) {
		if(message == null) {
			root.findViewById(R.id.message).setVisibility(View.GONE);
		} else {
			root.findViewById(R.id.message).setVisibility(View.VISIBLE);
		}
		
		((TextView) root.findViewById(R.id.message)).setText(message);
		return this;
	}
	
	/**
	 * Uses the same visibility rule as setMessage, but parses the text as HTML and aligns it with
	 * the given gravity.
	 */
	public ChoiceDialog setHtmlMessage(String message, int gravity) {
		if(message == null) {
			root.findViewById(R.id.message).setVisibility(View.GONE);
		} else {
			root.findViewById(R.id.message).setVisibility(View.VISIBLE);
		}
		
		((TextView) root.findViewById(R.id.message)).setText(message == null ? null : Html.fromHtml(message));
		((TextView) root.findViewById(R.id.message)).setGravity(gravity);
		return this;
	}

	public ChoiceDialog show() {
		dialog.show();
		return this;
	}

	public ChoiceDialog dismiss() {
		dialog.dismiss();
		return this;
	}
	
	public boolean isShowing() {
		return dialog.isShowing();
	}
	
	public ChoiceDialog setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
		// A null listener is ignored, so any earlier listener stays in place.
		if(onCancelListener != null && dialog != null)
			dialog.setOnCancelListener(onCancelListener);
		return this;
	}
}
