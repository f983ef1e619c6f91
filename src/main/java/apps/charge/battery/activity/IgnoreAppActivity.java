/*
 * Shows which installed apps are on the ignore list kept by SettingsStore and lets the user move
 * apps on and off it. onCreate builds the views, reads the stored package names and starts
 * LoadAppsTask, which sorts installed packages that have a version name into ignoredApps or
 * otherApps off the main thread; onPostExecute then gives each list its own IgnoreAppAdapter.
 * Tapping a row in either list moves the app to the other list and writes the change to the store.
 * The add button switches into select mode, the search box filters whichever list is shown, and
 * the back key unwinds search, then select mode, then the screen.
 */
package apps.charge.battery.activity;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import apps.charge.battery.R;
import apps.charge.battery.circularprogress.CircularProgressView;
import apps.charge.battery.data.SettingsStore;
import apps.charge.battery.schedule.AppInfo;
import apps.charge.battery.schedule.IgnoreAppAdapter;
import apps.charge.battery.util.ThemeColors;

import java.util.ArrayList;
import java.util.List;

public class IgnoreAppActivity extends Activity {
	private LinearLayout backButton; 
	/**
	 * Apps whose package is on the stored ignore list, shown by ignoredAdapter; it is changed in
	 * place and reassigned only to the same object that sortUserAppsFirst returns.
	 */
	public ArrayList<AppInfo> ignoredApps = new ArrayList<AppInfo>();
	public ArrayList<AppInfo> otherApps = new ArrayList<AppInfo>();
	/**
	 * Full copy of the list being searched, taken on the first text change of a search; while a
	 * search is open the visible list holds only the matches. Emptied when the search closes, so
	 * the next search copies the current contents.
	 */
	public ArrayList<AppInfo> searchBackup = new ArrayList<AppInfo>();
	/**
	 * Package names read from SettingsStore in onCreate; LoadAppsTask compares installed packages
	 * against them case-insensitively.
	 */
	public ArrayList<String> ignoredPackages = new ArrayList<String>();
	private SettingsStore store;
	private ListView ignoredListView;
    public IgnoreAppAdapter ignoredAdapter;
    public IgnoreAppAdapter otherAdapter;
    
    private CircularProgressView progressBar;
    
    private TextView noItemText;
    private TextView appCountText;
    
    private FrameLayout addButton;
    private FrameLayout addButtonLayout;
    private TextView titleText;
    
    private ListView otherListView;
    /**
     * True while the candidate list is shown for adding apps; it decides which list the search
     * filters and what the back key does.
     */
    boolean inSelectMode = false;
    
    //search 
    private LinearLayout searchButton;
    private LinearLayout appCountLayout;
    private RelativeLayout actionBar;
    
    private RelativeLayout searchLayout;
	private ImageView searchIcon;
	private ImageView backIcon;
	private ImageView searchActionIcon;
	private ImageView cancelIcon;
	private EditText searchEdit;
	
	private void applyColors() {
    	actionBar.setBackgroundColor(ThemeColors.primaryColor);
    	progressBar.setColor(getResources().getColor(R.color.color_ignore_progress_bar));
    }
	
	/**
	 * Moves each user app to the front, in place, and returns the same list. A user app at i is
	 * inserted at 0, which shifts its old entry to i+1, where it is removed. Example with [S, U1,
	 * U2]: i=1 gives [U1, S, U2], i=2 gives [U2, U1, S], so user apps end up in reverse order of
	 * discovery while system apps keep their order.
	 */
	public ArrayList<AppInfo> sortUserAppsFirst(ArrayList<AppInfo> appList) {
		for (int i = 0; i < appList.size(); i++) {
			if (appList.get(i).getAppType().equals(getString(R.string.user_app))) {
				appList.add(0, appList.get(i));
				appList.remove(i + 1);
	        }
		}
		
		return appList;
	}
	
	/**
	 * Looks up the views, sets fonts and click handlers, puts the action bar in its non-search
	 * state and installs the search filter; it must run before applyColors, which uses actionBar
	 * and progressBar set here.
	 */
	public void initViews() {
		Typeface tpFontRegular = Typeface.createFromAsset(getAssets(), "fonts/RobotoCondensed-Regular.ttf");
		Typeface tpFontBold = Typeface.createFromAsset(getAssets(), "fonts/RobotoCondensed-Bold.ttf");
		
		backButton = (LinearLayout) findViewById(R.id.btn_back);
		backButton.setOnClickListener(clickListener);
		
		addButton = (FrameLayout) findViewById(R.id.btn_add);
		addButtonLayout = (FrameLayout) findViewById(R.id.btn_add_layout);
		
		addButton.setOnClickListener(clickListener);
		progressBar = (CircularProgressView) findViewById(R.id.progress_bar);
		ignoredListView = (ListView) findViewById(R.id.list_view);
		otherListView = (ListView) findViewById(R.id.list_view_app);
		noItemText = (TextView) findViewById(R.id.tv_no_item);
		appCountText = (TextView) findViewById(R.id.app_count);
		titleText = (TextView) findViewById(R.id.title_name);
		
		noItemText.setTypeface(tpFontRegular);
		appCountText.setTypeface(tpFontRegular);
		titleText.setTypeface(tpFontBold);
		
		((TextView) findViewById(R.id.tv_add)).setTypeface(tpFontBold);
		
		//search 
		searchButton = (LinearLayout) findViewById(R.id.btn_search);
        appCountLayout = (LinearLayout) findViewById(R.id.ll_app_count);
        actionBar = (RelativeLayout) findViewById(R.id.view_action_bar);
        
        searchLayout = (RelativeLayout) findViewById(R.id.layout_search);
    	searchIcon = (ImageView) findViewById(R.id.icon_search);
    	backIcon = (ImageView) findViewById(R.id.ic_back);
    	searchActionIcon = (ImageView) findViewById(R.id.btn_ic_search);
    	cancelIcon = (ImageView) findViewById(R.id.icon_cancel);
    	searchEdit = (EditText) findViewById(R.id.edt_search);
		
		searchButton.setOnClickListener(clickListener);
		cancelIcon.setOnClickListener(clickListener);
		
		titleText.setVisibility(View.VISIBLE);
        searchButton.setVisibility(View.VISIBLE);
        appCountLayout.setVisibility(View.VISIBLE);
        
        // The search box starts hidden; onBackPressed treats a hidden search button as meaning the
        // search box is open.
        searchLayout.setVisibility(View.GONE);
        searchIcon.setColorFilter(Color.parseColor("#FAFAFA"));
    	backIcon.setColorFilter(Color.parseColor("#FAFAFA"));
    	searchActionIcon.setColorFilter(Color.parseColor("#FAFAFA"));
    	cancelIcon.setColorFilter(Color.parseColor("#FAFAFA"));
    	
    	searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
            	if (inSelectMode) {
            		// While no copy exists, the current list is copied into searchBackup; later
            		// changes reuse that copy, and an empty query restores all of it.
            		if (searchBackup.size() == 0) {
                    	searchBackup.addAll(otherApps);
                    }

                    otherApps.clear();

                    if (cs.length() == 0) {
                    	otherApps.addAll(searchBackup);
                    } else {
                        AppInfo app;

                        for (int i = 0; i < searchBackup.size(); i++) {
                        	app = searchBackup.get(i);
                            if (app.getAppName().toString().toLowerCase().contains(cs.toString().toLowerCase())) {
                            	otherApps.add(app);
                            }
                        }
                    }
                    otherAdapter.notifyDataSetChanged();	
            	} else if (ignoredAdapter != null) {
            		// The ignored list is left alone while LoadAppsTask still fills it on its thread.
            		if (searchBackup.size() == 0) {
                    	searchBackup.addAll(ignoredApps);
                    }

                    ignoredApps.clear();

                    if (cs.length() == 0) {
                    	ignoredApps.addAll(searchBackup);
                    } else {
                        AppInfo app;

                        for (int i = 0; i < searchBackup.size(); i++) {
                        	app = searchBackup.get(i);
                            if (app.getAppName().toString().toLowerCase().contains(cs.toString().toLowerCase())) {
                            	ignoredApps.add(app);
                            }
                        }
                    }
                    if (ignoredAdapter != null)
                    	ignoredAdapter.notifyDataSetChanged();	
            	}
            }
    	});
	}
	
	/**
	 * Used below Lollipop: from KitKat on, makes the status bar translucent and turns targetView
	 * into a strip of the bar's height painted with color; on older versions nothing changes.
	 */
	public void applyStatusBarColor(View targetView, int color) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { 
	        getWindow().setFlags(
	            WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, 
	            WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

	        int statusBarHeight = getStatusBarHeight(); 
	        targetView.getLayoutParams().height = statusBarHeight; 
	        targetView.setBackgroundColor(color);
		}
	}
	
	/**
	 * Keeps an open search's copy in step when a row moves to the other list, so closing the
	 * search does not bring the moved app back. Removes only the first case-insensitive package
	 * match and does nothing when no entry matches.
	 */
	public void removeFromSearchBackup(String packageName) {
        if (searchBackup != null) {
            for (int i = 0; i < searchBackup.size(); i++) {
                AppInfo appInfo = searchBackup.get(i);
                if (appInfo.getPackageName().equalsIgnoreCase(packageName)) {
                	searchBackup.remove(i);
                    break;
                }
            }
        }
    }
	
	/**
	 * Reads the platform's status_bar_height dimension in pixels, or returns 0 when the resource
	 * is not found.
	 */
	public int getStatusBarHeight() { 
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        } 
        return result;
    } 
	
	@Override
	public void onBackPressed() {
		// Three levels, unwound one per press: an open search (search button hidden), then select
		// mode, then leaving the screen.
		if (searchButton.getVisibility() == View.GONE) {
			searchEdit.setText("");
			
			titleText.setVisibility(View.VISIBLE);
	        searchButton.setVisibility(View.VISIBLE);
	        appCountLayout.setVisibility(View.VISIBLE);
	        
	        searchLayout.setVisibility(View.GONE);
       
	        // The copy belongs to whichever list was searched, so it is put back into that list
	        // before being cleared.
	        if (inSelectMode) {
	        	otherApps.clear();
	        	otherApps.addAll(searchBackup);
	        	otherAdapter.notifyDataSetChanged();
			} else if (ignoredAdapter != null) {
				ignoredApps.clear();
				ignoredApps.addAll(searchBackup);
				
				if (ignoredAdapter != null) ignoredAdapter.notifyDataSetChanged();
			}
	        
	        searchBackup.clear();
		} else if (inSelectMode) {
			ignoredAdapter.notifyDataSetChanged();
			appCountText.setText("" + ignoredApps.size());
			
			inSelectMode = false;
			titleText.setText(R.string.app_ignore);
			noItemText.setVisibility(View.GONE);
			if (ignoredApps.size() > 0) {
				otherListView.setVisibility(View.GONE);
				ignoredListView.setVisibility(View.VISIBLE);
			} else {
				otherListView.setVisibility(View.GONE);
				noItemText.setVisibility(View.VISIBLE);
			}
			addButton.setVisibility(View.VISIBLE);
			addButtonLayout.setVisibility(View.VISIBLE);
		} else {
			super.onBackPressed();
			// Replaces the default exit animation; it follows super.onBackPressed, which finishes
			// the activity.
			overridePendingTransition(R.anim.slide_out_left, R.anim.fade_out);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ignore_app_activity);
		initViews();
		applyColors();
		
		// Lollipop and later color the status bar directly; older versions paint the
		// statusBarBackground view instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ThemeColors.primaryColor);
        } else {
            View statusBar = findViewById(R.id.statusBarBackground);
            applyStatusBarColor(statusBar, ThemeColors.primaryColor);
        }
		
		store = new SettingsStore(getApplicationContext());
		ignoredPackages = store.getWhitelist();
		
		//load all apps 
		LoadAppsTask loadAppsTask = new LoadAppsTask();
		// The lists are filled on a background thread and the adapters are only created in
		// onPostExecute, which is why the search and add handlers check them for null.
		loadAppsTask.execute();
		
		ignoredListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	   
        	@Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// Moves an app off the ignore list: unchecked, appended to otherApps, dropped from
				// any search copy and from the store, then removed here; every read of position
				// happens before the remove.
				ignoredApps.get(position).setChecked(false);
				otherApps.add(ignoredApps.get(position));
				removeFromSearchBackup(ignoredApps.get(position).getPackageName());
        		store.removeIgnoredPackage(ignoredApps.get(position).getPackageName());
        		ignoredApps.remove(position);
        		appCountText.setText("" + ignoredApps.size());
        		
        		// A returned user app is moved to the front of the candidates; the add button
        		// notifies otherAdapter before that list is shown.
        		otherApps = sortUserAppsFirst(otherApps);
        		
        		ignoredAdapter.notifyDataSetChanged();
        		if(ignoredApps.size() == 0) {
    				noItemText.setVisibility(View.VISIBLE);
        		}
            }
        });
		
		otherListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
     	   
        	@Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// Reverse move in select mode: the app is checked, added to ignoredApps and stored
				// as ignored; the count shows the remaining candidates, since that list is the
				// visible one.
				otherApps.get(position).setChecked(true);
				ignoredApps.add(otherApps.get(position));
				removeFromSearchBackup(otherApps.get(position).getPackageName());
        		store.addIgnoredPackage(otherApps.get(position).getPackageName());
        		otherApps.remove(position);
        		appCountText.setText("" + otherApps.size());
        		
        		ignoredApps = sortUserAppsFirst(ignoredApps);
        		
        		otherAdapter.notifyDataSetChanged();
				// ignoredApps now holds at least one app, so the empty text is hidden.
				noItemText.setVisibility(View.INVISIBLE);
            }
        });
	}

	View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// One listener serves the back, add, cancel and search buttons, dispatched by view id.
			switch(v.getId()) {
				case R.id.btn_back:
					onBackPressed();
					break;
					
				case R.id.btn_add:
					// Does nothing until LoadAppsTask has finished and created the adapters.
					if (otherAdapter != null) {
						// An open search of the ignored list is closed first, so that its copy is
						// not taken for the candidates.
						if (searchButton.getVisibility() == View.GONE) {
							onBackPressed();
						}
						// Switches to the candidate list; when it is empty, the empty text is
						// shown and the ignored list is not hidden.
						inSelectMode = true;
						appCountText.setText("" + otherApps.size());
						otherAdapter.notifyDataSetChanged();
						titleText.setText(R.string.add_app_ignore);
						noItemText.setVisibility(View.GONE);
						if (otherApps.size() > 0) {
							ignoredListView.setVisibility(View.GONE);
				    		otherListView.setVisibility(View.VISIBLE);
						} else {
				    		noItemText.setVisibility(View.VISIBLE);
						}
						addButton.setVisibility(View.GONE);
						addButtonLayout.setVisibility(View.GONE);	
					}
					break;
					
				case R.id.icon_cancel:
					onBackPressed();
					break;	
					
				case R.id.btn_search:
					// Opens search: the action bar shows the edit box instead of title and count,
					// and the keyboard is forced open.
					titleText.setVisibility(View.GONE);
	                searchButton.setVisibility(View.GONE);
	                appCountLayout.setVisibility(View.GONE);
	                
	                searchLayout.setVisibility(View.VISIBLE);
	                searchEdit.requestFocus();
	        		((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
					break;
			}
		}
	};
	
	// loads installed apps and splits them into ignored and other apps
	class LoadAppsTask extends AsyncTask {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Object... args) {

			// Flag 0 asks for basic package info only; label and icon are loaded per app from
			// applicationInfo.
			List<PackageInfo> packInfos = getPackageManager().getInstalledPackages(0);
			
			// lấy app nằm trong danh sách đã chọn 
			for (int i = 0; i < packInfos.size(); i++) {
				PackageInfo packInfo = packInfos.get(i);
				
				// Packages without a version name are skipped. Apps without FLAG_SYSTEM get the
				// user_app type that sortUserAppsFirst compares against.
				if (packInfo.versionName != null) {
    				AppInfo appInfo = new AppInfo();
    				appInfo.setAppName(packInfo.applicationInfo.loadLabel(getPackageManager()).toString());
    				appInfo.setPackageName(packInfo.packageName);
    				if ((packInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
    					appInfo.setAppType(getString(R.string.user_app));
    				} else {
    					appInfo.setAppType(getString(R.string.system_app));
    				}
    				
    				appInfo.setIcon(packInfo.applicationInfo.loadIcon(getPackageManager()));
    				appInfo.setCheckable(true); 
    				
    				// onDestroy sets these lists to null, so the loop stops once the activity is
    				// gone.
    				if (ignoredPackages == null || otherApps == null) {
    					return null;
    				}
    				
    				// An app goes to ignoredApps on its first case-insensitive match and to
    				// otherApps only when the last stored name also fails. Example: with two
    				// stored names, a non-matching package reaches j=1 and is added to otherApps
    				// once.
    				if (ignoredPackages.size() != 0) {
    					for (int j = 0; j < ignoredPackages.size(); j++) {
    						
    						if (packInfo.packageName.toString().equalsIgnoreCase(ignoredPackages.get(j).toString())) {
    							appInfo.setChecked(true);
	    						ignoredApps.add(appInfo);
	    						break;
	    					} else {
	    						if ( j == ignoredPackages.size() - 1) {
		                    		appInfo.setChecked(false);
		                    		otherApps.add(appInfo);
		                    	}
    						}
    					}
    				} else {
                		// With no stored names, every app becomes a candidate.
                		otherApps.add(appInfo);
                	}
				}
			}     

			// The activity may have been destroyed after the last check in the loop.
			if (ignoredApps == null || otherApps == null) {
				return null;
			}
			// Runs before onPostExecute, so the adapters receive already sorted lists.
			ignoredApps = sortUserAppsFirst(ignoredApps);
			otherApps = sortUserAppsFirst(otherApps);
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			// doInBackground returns null on every path, so result is null here.
			showApps((String) result);
		}

		protected void showApps(String result) {
			super.onPostExecute(result);
			progressBar.setVisibility(View.GONE);

			// Skipped when onDestroy has already nulled the lists.
			if (ignoredApps != null) {
				// Both adapters are given the activity's list objects; the handlers change those
				// lists and then call notifyDataSetChanged.
				ignoredAdapter = new IgnoreAppAdapter(IgnoreAppActivity.this,
                        R.layout.item_ignore_app, ignoredApps);
				ignoredListView.setAdapter(ignoredAdapter);
				
				otherAdapter = new IgnoreAppAdapter(IgnoreAppActivity.this,
                        R.layout.item_ignore_app, otherApps);
				otherListView.setAdapter(otherAdapter);
				
				// Count and empty text describe the ignored list, the first list shown.
				appCountText.setText("" + ignoredApps.size());
				if (ignoredApps.size() > 0) { 
					ignoredListView.setVisibility(View.VISIBLE);
				} else {
					noItemText.setVisibility(View.VISIBLE);
				}
				addButton.setVisibility(View.VISIBLE);
				addButtonLayout.setVisibility(View.VISIBLE);
			}
		}
	}
	
	@Override
	public void onDestroy() {
		// A LoadAppsTask still running sees these nulled lists at its checks and returns; the
		// store is closed last.
		if (ignoredPackages != null) {
			ignoredPackages.clear();
			ignoredPackages = null;
		}
		if (ignoredApps != null) {
			ignoredApps.clear();
			ignoredApps = null;
		}
		
		if(otherApps != null) {
			otherApps.clear();
			otherApps = null;
		}
		if (store != null) {
			store.close();
			store = null;
		}
		super.onDestroy();
	}
}
