/*
 * Runs a guide step where the user picks a city, then an area, then a space, and saves that space
 * to their profile. onCreate requests the project list. Its success callback parses the city tree
 * and the default space id and passes them to addCities, which builds one checkable view per city
 * and preselects either the default space or the first city. Tapping the area or space label opens
 * a choice dialog limited to the current city or area. The finish button is enabled only once a
 * space is set; it posts the space id and then opens the main screen.
 */
package com.seldator.space.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.seldator.space.Biz;
import com.seldator.space.Config;
import com.seldator.space.GActivity;
import com.seldator.space.GApp;
import com.seldator.space.R;
import com.seldator.space.bean.Profile;
import com.seldator.space.bean.SArea;
import com.seldator.space.bean.SCity;
import com.seldator.space.bean.SSpace;
import com.seldator.space.bean.User;
import com.seldator.space.utils.Env;
import com.seldator.space.view.ChoiceDialog;

import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.json.JSONObject;

import roboguice.inject.InjectView;

public class InfoGuide4 extends GActivity {
	
	@InjectView(R.id.llContainer)
	private LinearLayout llContainer;
	
	@InjectView(R.id.tvArea)
	private TextView tvArea;
	
	@InjectView(R.id.tvSpace)
	private TextView tvSpace;
	
	@InjectView(R.id.btnFinish)
	private TextView btnFinish;
	
	/**
	 * City tree from the server, where each city holds areas and each area holds spaces; it stays
	 * null until the list request succeeds.
	 */
	private List<SCity> cityies;
	/**
	 * Ids of the current selection, with -1 meaning none. A level is reset whenever a level above
	 * it changes, so the city, area and space ids always belong together.
	 */
	private int currentCity = -1;
	private int currentArea = -1;
	private int currentSpace = -1;
	/**
	 * Space name written into the cached profile once the update succeeds.
	 */
	private String space = null;
	
	/**
	 * Views kept in the same order as cityies, so check can map a city index to its view.
	 */
	private Vector<CheckedTextView> cityViews = new Vector<CheckedTextView>();
	/**
	 * Default space id from the server response; 0 when it is missing, which means no
	 * preselection.
	 */
	private int spaceid = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_infoguide4);
		
		
		Biz.getProjectList(this, new Biz.Listener() {
			
			@Override
			public void onSuccess(JSONObject json) {
				// When the nested "default" object is absent, optJSONObject returns null and the
				// optInt call throws. The catch leaves spaceid at 0, so the list is still shown.
				cityies = JSON.parseArray(json.optString("list", ""), SCity.class);
				try {
					spaceid = json.optJSONObject("default").optInt("spaceId", 0);
				} catch (Exception e) {
					e.printStackTrace();
				}
				addCities(cityies);
			}
			
			@Override
			public void onNetWorkError(String msg) {
				
			}
			
			@Override
			public void onError(String msg) {
				
			}
		}, null);
		
		
	}
	
	// Adds a view per city, then preselects the default space or the first city
	protected void addCities(List<SCity> cities) {
		// The bound uses the field while items come from the parameter; onCreate passes the field
		// itself, so both are the same list.
		for (int i = 0; cityies != null&& i < cityies.size(); i++) {
			addCity(cities.get(i), i);
		}
		
		// Example: a default spaceId of 12 found in the second city selects that city and fills
		// both labels. With spaceId 0, only the first city is checked, and area and space stay
		// unselected.
		if (spaceid > 0) {
			select(spaceid);
		} else if (cities != null && cities.size() > 0) {
			check(0);
		}
	}
	
	/**
	 * Scans every city, area and space for the id. On a match it calls check first, which resets
	 * area and space to -1 and disables finish, and only then writes the matched ids and names, so
	 * the reset cannot wipe them.
	 */
	private void select(int spaceid) {
		for (int i = 0; cityies != null&& i < cityies.size(); i++) {
			SCity city = cityies.get(i);
			List<SArea> as = city.getList();
			for (int j = 0; j < as.size(); j++) {
				List<SSpace> ss = as.get(j).getList();
				for (int k = 0; k < ss.size(); k++) {
					if (ss.get(k).getSpaceId() == spaceid) {
						check(i);
						currentCity = city.getId();
						currentArea = as.get(j).getId();
						currentSpace = ss.get(k).getSpaceId();
						space = ss.get(k).getSpaceName();
						tvArea.setText(as.get(j).getArea());
						tvSpace.setText(ss.get(k).getSpaceName());
						btnFinish.setEnabled(true);
					}
				}
			}
		}
	}

	/**
	 * Highlights the city at index and unhighlights the others. Checking a city puts area and
	 * space back to their prompts because they belonged to the old city; the city id comes from
	 * the tag set in addCity.
	 */
	private void check(int index) {
		for(int i = 0; i < cityViews.size(); i++) {
            CheckedTextView ctv = cityViews.get(i);
            if(i == index) {
                ctv.setChecked(true);
                ctv.setTextColor(this.getResources().getColor(R.color.white));
                ctv.setBackgroundResource(R.drawable.bg_city);
                currentCity = ((SCity)ctv.getTag()).getId();
                currentArea = -1;
                currentSpace = -1;
                btnFinish.setEnabled(false);
                tvArea.setText(R.string.select_area);
                tvSpace.setText(R.string.select_space);
            } else {
                ctv.setChecked(false);
                ctv.setTextColor(this.getResources().getColor(R.color.textcolor));
                ctv.setBackgroundResource(R.drawable.bg_city1);
            }
        }
	}
	
	/**
	 * Margin and minimum width are scaled by screen density: a 5 margin at density 2 becomes 10
	 * px. The index is captured so that a tap re-runs check for this city.
	 */
	private void addCity(SCity city, final int index) {
		CheckedTextView ctv = new CheckedTextView(this);
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		int margin = (int)(5*Env.density);
		params.setMargins(margin, margin, margin, margin);
		
		ctv.setText(city.getCity());
		ctv.setGravity(Gravity.CENTER);
		ctv.setMinimumWidth((int)(100*Env.density));
		ctv.setTag(city);
		
		cityViews.add(ctv);
		llContainer.addView(ctv, params);
		
		ctv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				check(index);
			}
		});
	}
	
	@Override
	public void onClick(View view) {
		
		switch (view.getId()) {
		case R.id.tvArea:
			showAreas();
			break;
		case R.id.tvSpace:
			showSpaces();
			break;
		case R.id.btnFinish:
			updateUserInfo();
			break;

		default:
			super.onClick(view);
			break;
		}
	}
	
	private void showSpaces() {
		// Spaces depend on the area, so no dialog opens until an area is chosen.
		if (currentArea == -1) {
			return;
		}
		
		final Vector<String> spaceNames = new Vector<String>();
		final Vector<SSpace> spaces = new Vector<SSpace>();
		for (int i = 0; cityies != null&& i < cityies.size(); i++) {
			SCity city = cityies.get(i);
			if (currentCity == city.getId()) {
				List<SArea> as = city.getList();
				for (int j = 0; j < as.size(); j++) {
					if (currentArea == as.get(j).getId()) {
						List<SSpace> ss = as.get(j).getList();
						for (int k = 0; k < ss.size(); k++) {
							// A space whose name repeats is dropped and the first one kept.
							// spaceNames and spaces grow together, so dialog index i maps to
							// spaces.get(i). Example: names A, B, A give items [A, B], and choice
							// 1 picks the B space.
							if (!spaceNames.contains(ss.get(k).getSpaceName())) {
								spaceNames.add(ss.get(k).getSpaceName());
								spaces.add(ss.get(k));
							}
						}
					}
				}
			}
		}
		
		if (spaceNames.size() != 0) {
			String[] items = new String[spaceNames.size()];
			
			for (int i = 0; i < items.length; i++) {
				items[i] = spaces.get(i).getSpaceName();
			}
			
			ChoiceDialog cd = new ChoiceDialog(this, new ChoiceDialog.ChoiceListener() {
				@Override
				public void onChoice(int[] choices) {
					
				}
				
				@Override
				public void onChoice(int choice) {
					// -1 means the dialog closed without a choice; the current selection is kept.
					if (choice == -1) {
						return;
					}
					
					tvSpace.setText(spaces.get(choice).getSpaceName());
					currentSpace = spaces.get(choice).getSpaceId();
					space = spaces.get(choice).getSpaceName();
					btnFinish.setEnabled(true);
				}
			});
			
			cd.setItems(items);
			cd.show();
		}
	}

	private void showAreas() {
		// Areas are listed only for the checked city.
		if (currentCity == -1) {
			return;
		}
		
		final Vector<String> areaNames = new Vector<String>();
		final Vector<SArea> areas = new Vector<SArea>();
		for (int i = 0; cityies != null&& i < cityies.size(); i++) {
			SCity city = cityies.get(i);
			if (currentCity == city.getId()) {
				List<SArea> as = city.getList();
				for (int j = 0; j < as.size(); j++) {
					// Areas are deduplicated by name in the same way as spaces, keeping the first,
					// so dialog indexes line up with areas.
					if (!areaNames.contains(as.get(j).getArea())) {
						areaNames.add(as.get(j).getArea());
						areas.add(as.get(j));	
					}
				}
			}
		}
		
		if (areaNames.size() != 0) {
			String[] items = new String[areaNames.size()];
			
			for (int i = 0; i < items.length; i++) {
				items[i] = areas.get(i).getArea();
			}
			
			ChoiceDialog cd = new ChoiceDialog(this, new ChoiceDialog.ChoiceListener() {
				@Override
				public void onChoice(int[] choices) {
					
				}
				
				@Override
				public void onChoice(int choice) {
					if (choice == -1) {
						return;
					}
					
					tvArea.setText(areas.get(choice).getArea());
					// Choosing an area clears the space chosen in the one before.
					currentArea = areas.get(choice).getId();
					currentSpace = -1;
					tvSpace.setText(R.string.select_space);
					// Finish stays disabled until a space in the new area is picked.
					btnFinish.setEnabled(false);
				}
			});
			
			cd.setItems(items);
			cd.show();
		}
	}

	private void previous() {
	}
	
	protected void updateUserInfo() {
    	Hashtable<String, String> params = new Hashtable<String, String>();
    	// The id is sent as its decimal string; finish is only enabled while currentSpace holds a
    	// chosen id.
    	params.put("spaceId", currentSpace+"");
    	
    	Biz.updateUserProfile(this, new Biz.Listener() {
			@Override
			public void onSuccess(JSONObject json) {
				// On success, the cached user is updated to match: the space name and id are set
				// and the forced-guide flag is cleared. It is then saved so later launches see the
				// change.
				Config conf = Config.getInstance(InfoGuide4.this);
				
				User user = conf.getUser();
				Profile prof = user.getUserProfile();
				prof.setSpace(space);
				prof.setSpaceId(currentSpace);
				user.setUserProfile(prof);
				user.setFouceGuide(false);
				conf.setUser(user);
				conf.saveConfig();
				
				// Closes the open activities through the app instance, then starts the main
				// screen.
				GApp.getInstance().closeall();
				startActivity(new Intent(InfoGuide4.this, MainActivity.class));
			}
			
			@Override
			public void onNetWorkError(String msg) {
				
			}
			
			@Override
			public void onError(String msg) {
				// Network errors show nothing; other errors show a dialog.
				showDlg(R.string.err_update_info);
			}
		}, params);
    }
}
