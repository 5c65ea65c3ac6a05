/*
 * Main dashboard screen that hosts a navigation drawer and swaps the content frame between a
 * DashBoardFragment and a MyAccountSettingsFragment. Drawer clicks go through selectItem, which
 * routes each position to a fragment change, a new activity, an email intent or a sign-out dialog.
 * The selected page is stored under SharedPrefs.CURRENT_PAGE so onResumeFragments can rebuild the
 * same page after any pause. onStart checks the stored token expiry times, and onResume opens a
 * set from a VIEW deep link. HTTP task callbacks close the refresh cycle started by refreshData,
 * and SysPrefs counters decide when the app-rate dialog appears.
 */
package com.sm.android.Activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.legacy.app.ActionBarDrawerToggle;

import com.sm.android.Adapter.NavDrawerMenuArrayAdapter;
import com.sm.android.Component.AlertDialogFragment;
import com.sm.android.Component.AppRateDialogFragment;
import com.sm.android.Component.DashBoardFragment;
import com.sm.android.Component.FragmentHandler;
import com.sm.android.Component.MyAccountSettingsFragment;
import com.sm.android.Conn.NetworkManager;
import com.sm.android.Data.DatabaseHandler;
import com.sm.android.Data.DbHelper;
import com.sm.android.Data.SetData;
import com.sm.android.Prefs.ModePrefs;
import com.sm.android.Prefs.PrefsManager;
import com.sm.android.Prefs.SearchPrefs;
import com.sm.android.Prefs.SharedPrefs;
import com.sm.android.Prefs.SysPrefs;
import com.sm.android.Task.HttpAcceptPolicyTask;
import com.sm.android.Task.HttpNewAccessTokenTask;
import com.sm.android.Task.HttpRequestTask;
import com.sm.android.Task.LoadSetDataTask;
import com.sm.android.Task.ScheduleJobTask;
import com.sm.android.Utils.App;
import com.sm.android.Utils.AppLog;
import com.sm.android.Utils.AppWindow;
import com.sm.android.Utils.GaTracker;
import com.sm.android.Utils.ToastUtils;
import com.sm.android.Utils.UrlBuilder;
import com.sm.android.Utils.Utils;
import com.sm.android.View.SwipeToRefreshLayout;
import com.studymode.Memorizar.R;

import java.util.List;

public class MainActivity extends FragmentActivity implements
		DashBoardFragment.OnListener, AlertDialogFragment.OnListener,
        HttpRequestTask.OnListener, HttpAcceptPolicyTask.OnListener {
	
	// Menu
    private DrawerLayout mDrawerLayout;
    /**
     * The drawer's menu list; it is also the view passed to isDrawerOpen and closeDrawer.
     */
    private ListView mDrawerList;
    /**
     * Links the drawer to the action bar home icon; it must see configuration changes and home
     * clicks first, and syncState once the activity is created.
     */
    private ActionBarDrawerToggle mDrawerToggle;
 
    /**
     * Action bar title shown while the drawer is open; set once in onCreate from the activity
     * title.
     */
    private CharSequence mDrawerTitle;
    /**
     * Restored when the drawer closes; setTitle is empty, so this keeps the value from onCreate.
     */
    private CharSequence mTitle; // title on action bar
 
    /**
     * Drawer labels, indexed by the same position used for drawer clicks and for the title in
     * updateItemTitleDrawer.
     */
    private String[] mMenuTitles;
    private NavDrawerMenuArrayAdapter navDrawerMenuArrayAdapter;
    /**
     * Selected drawer page; onPrepareOptionsMenu compares it with Utils.NAV_ACCOUNT_SETTINGS to
     * decide if refresh is shown. onResumeFragments overwrites it from SharedPrefs, so the
     * starting value of 1 is soon replaced.
     */
    private int currentPage = 1;
    /**
     * True from a refresh click until the profile task finishes; it blocks a second request and
     * makes onCreateOptionsMenu show the progress view.
     */
    private boolean isRefreshing = false;
    /**
     * Swipe layout from the last refreshData call with a non-null view; its spinner is stopped
     * when the profile request finishes.
     */
    private SwipeToRefreshLayout mSwipeToRefreshLayout;
    /**
     * Set when the splash screen is launched for a new version code, so the app-rate dialog is
     * held back on that first resume.
     */
    private boolean slashShow = false;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Start time for the launch duration logged at the end of onCreate.
        long launchTime = System.currentTimeMillis();
        AppWindow.setActionBarTitleFont(this);

        // Migration
        PrefsManager.migrateSharedToSet();

        // An empty access token means no signed-in user, so the home screen is opened and this
        // activity is finished.
        if(SharedPrefs.getInstance().getString(SharedPrefs.ACCESS_TOKEN, "").isEmpty()){
            Intent intent = new Intent(this, HomeActivity.class);
            startActivity(intent);
            finish();
        }

        final int versionCode = App.getInstance().getAppVersionCode();
        // A stored version code different from the running one (0 on a fresh install) shows the
        // splash screen. The new code is written right after, so the splash appears once per
        // version.
        if(SysPrefs.getInstance().getInt(SysPrefs.APP_VERSION_CODE, 0) != versionCode){
            slashShow = true;
            Intent intent = new Intent(this, SplashScreenActivity.class);
            startActivity(intent);
        }
        SysPrefs.getInstance().putInt(SysPrefs.APP_VERSION_CODE, versionCode);

    	// Both titles start as the activity title; the drawer callbacks switch between them.
    	mTitle = mDrawerTitle = getTitle();

        // Menu
        mMenuTitles = getResources().getStringArray(R.array.menu_array);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);

        // set a custom shadow that overlays the main content when the drawer opens
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);

        // Built from the application context with the menu titles; the list position it reports is
        // the drawer position used by selectItem.
        navDrawerMenuArrayAdapter = new NavDrawerMenuArrayAdapter(getApplicationContext(), mMenuTitles);

        // Set the adapter for the list view
        mDrawerList.setAdapter(navDrawerMenuArrayAdapter);

        // Set the list's click listener
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

        // enable ActionBar app icon to behave as action to toggle nav drawer
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);

        // ActionBarDrawerToggle ties together the proper interactions
        // between the sliding drawer and the action bar app icon
        mDrawerToggle = new ActionBarDrawerToggle(
        		this,/* host Activity */
        		mDrawerLayout, /* DrawerLayout object */
        		R.drawable.ic_drawer,/* nav drawer image to replace 'Up' caret */
        		R.string.drawer_open, /* "open drawer" description for accessibility */
        		R.string.drawer_close/* "close drawer" description for accessibility */
        		) {
            // Restores the page title and rebuilds the menu so search and refresh appear again.
            @Override
            public void onDrawerClosed(View view) {
                getActionBar().setTitle(mTitle);
                invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
            }

            @Override
            public void onDrawerOpened(View drawerView) {
            	// Each drawer opening is reported as a menu screen view before the title changes.
            	GaTracker.sendScreenView(R.string.screen_menu);
                getActionBar().setTitle(mDrawerTitle);
                invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
            }
        };

        // Drawer open and close events reach the toggle through this listener, which keeps the
        // icon and the titles in step.
        mDrawerLayout.setDrawerListener(mDrawerToggle);


        AppLog.dJob("Time to launch " + (System.currentTimeMillis() - launchTime));
    }



    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after instance state is restored, so the drawer indicator matches whether the
        // drawer is open.
        mDrawerToggle.syncState();
    }

    // The action bar title is left unchanged
    @Override
    public void setTitle(CharSequence title) {
    }


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Rebuilt on each invalidateOptionsMenu call, so the refresh item always reflects
		// isRefreshing.
		getMenuInflater().inflate(R.menu.menu_main, menu);

		MenuItem refreshItem = menu.findItem(R.id.refresh);
		if(isRefreshing){
			// While refreshing, a layout replaces the icon; otherwise the action view is cleared
			// and the plain icon comes back.
			refreshItem.setActionView(R.layout.refresh_menu_item);
		}
		else{
			refreshItem.setActionView(null);
			refreshItem.setIcon(R.drawable.ic_navigation_refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	 @Override
	 public boolean onPrepareOptionsMenu(Menu menu) {
		boolean activate = false;
	    // If the nav drawer is open, hide action items related to the content view
	    boolean drawerOpen = mDrawerLayout.isDrawerOpen(mDrawerList);
	    // Refresh is offered only on dashboard pages and only while the drawer is closed; search
	    // depends on the drawer alone.
	    if(currentPage != Utils.NAV_ACCOUNT_SETTINGS && !drawerOpen){
	    	activate = true;
	    }
	    menu.findItem(R.id.search).setVisible(!drawerOpen);
	    menu.findItem(R.id.refresh).setVisible(activate);
	    return super.onPrepareOptionsMenu(menu);
	 }



	@Override
	public void refreshData(SwipeToRefreshLayout view){

		// Refresh from the menu passes null and keeps any swipe layout stored before.
		if(view != null){
			mSwipeToRefreshLayout = view;
		}

		String baseURL = UrlBuilder.getRetrieveUserProfileUrl(SharedPrefs.getInstance().getString(SharedPrefs.USER_ID, ""));
		// The profile result comes back to onFinishHttpTask under
		// TASK_RETRIEVE_USER_PROFILE_WITH_NO_LOADING, which ends the refresh state.
		new HttpRequestTask(this, Utils.TASK_RETRIEVE_USER_PROFILE_WITH_NO_LOADING).execute(new String[]{baseURL});

	};



	/**
	 * Forwards drawer row clicks to selectItem with the row position.
	 */
	public class DrawerItemClickListener implements ListView.OnItemClickListener {
        private DrawerItemClickListener() {
        }

        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {
        	// Example: with the drawer rows in menu_array order, tapping the row at
        	// Utils.NAV_ACCOUNT_SETTINGS shows the settings fragment.
        	selectItem(position);
        }
    }

	/**
	 * Routes a drawer position to its action; positions with no case below only update the page
	 * and the menu.
	 */
	private void selectItem(int position) {
		
		GaTracker.sendMenuEvent(position);
		// Positions below Utils.NAV_CONTACT_US are pages and become currentPage; contact and
		// sign-out keep the current page and menu state.
		if(position < Utils.NAV_CONTACT_US){
			currentPage = position;
			invalidateOptionsMenu();
		}
        switch (position) {
            case Utils.NAV_CREATE_SET:
            	handleCreateSetRequest();
                break;
            case Utils.NAV_MY_FLASHCARDS:
            // These three positions share the dashboard, which expands the group for the chosen
            // position.
            case Utils.NAV_RECENTLY_STUDIED:
            case Utils.NAV_MY_FAVORITE_SETS:
    			expandGroupView(position);
                break;
            case Utils.NAV_ACCOUNT_SETTINGS: // Profile Page
    			setAccountSettingsFragment(position);
                break;
            case Utils.NAV_CONTACT_US:
            	handleContactUs();
                break;
            case Utils.NAV_SIGN_OUT:
            	handleSignOutRequest();
                break;

        }
    }

    @Override
    public void setAccountSettingsFragment(int position){
        // Sets currentPage before the menu is rebuilt, so onPrepareOptionsMenu hides refresh on
        // this page.
        currentPage = position;

        // Save and restore current page
        SharedPrefs.getInstance().putInt(SharedPrefs.CURRENT_PAGE, position);

        MyAccountSettingsFragment newFragment = new MyAccountSettingsFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Replacing the fragment drops the dashboard; expandGroupView later sees the stored page
        // and creates a new dashboard.
        fragmentManager.beginTransaction()
                .replace(R.id.content_frame, newFragment)
                .commit();

        updateItemTitleDrawer(position);

        invalidateOptionsMenu();
    }
	
	/**
	 * Reuses the dashboard in the content frame when there is one, or builds a new one if the last
	 * stored page was account settings.
	 */
	private void expandGroupView(int position){

        if(SharedPrefs.getInstance().getInt(SharedPrefs.CURRENT_PAGE, 0) == Utils.NAV_ACCOUNT_SETTINGS){
            initDashBoard(position);
        }
        else{
            DashBoardFragment f = (DashBoardFragment) getSupportFragmentManager().findFragmentById(R.id.content_frame);
            if(f != null){
                // If no fragment is found, nothing expands, but the title and highlight are still
                // updated below.
                f.expandGroupView(position);
            }

            updateItemTitleDrawer(position);
        }

        // Save and restore current page
        SharedPrefs.getInstance().putInt(SharedPrefs.CURRENT_PAGE, position);

	}
	
	/**
	 * Highlights the position, calls setTitle and closes the drawer; as setTitle is empty, only
	 * the highlight and drawer change.
	 */
	private void updateItemTitleDrawer(int position){
        // Update highlight item
        mDrawerList.setItemChecked(position, true);
        // Update title
        setTitle(mMenuTitles[position]);
        // Close drawer menu
        mDrawerLayout.closeDrawer(mDrawerList);
	}
	
	private void handleContactUs(){
		
		// A mailto URI with the configured address and ACTION_SENDTO limits the chooser to email
		// apps.
		String message = "mailto:" + getString(R.string.contact_us_email);
		Uri mUri = Uri.parse(message);
		Intent mIntent = new Intent(Intent.ACTION_SENDTO);
		mIntent.setType("text/plain");
		mIntent.setData(mUri);
		mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try
		{
		    startActivity(mIntent);
		}
		catch(ActivityNotFoundException e){
			// Without an email client, startActivity throws and a toast explains that no client is
			// available.
			Toast.makeText(this, getString(R.string.common_no_client_email_str), Toast.LENGTH_LONG).show();
		}
		
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
 
              // The toggle consumes the home icon click to open or close the drawer before any
              // menu item is handled.
              if (mDrawerToggle.onOptionsItemSelected(item)) {
                  return true;
              }

              switch(item.getItemId()) {
              case R.id.search:
                  GaTracker.sendEvent(R.string.cat_navigation, R.string.action_search, R.string.label_menu);

                  Intent searchIntent = new Intent(this, SearchSetActivity.class);
                  startActivity(searchIntent);
                  return true;
			  case R.id.refresh:
                  // A second click while a refresh is running is swallowed but still counts as
                  // handled.
                  if(!isRefreshing){
                      GaTracker.sendEvent(R.string.cat_features, R.string.action_refresh, R.string.label_click_to_refresh);
                      isRefreshing = true;
                      // Rebuilds the menu so the refresh item shows its progress view before the
                      // request starts.
                      invalidateOptionsMenu();
                      refreshData(null);
                  }
			                return true;
              default:
                  return super.onOptionsItemSelected(item);
              }
    }

    @Override
    public void handleLoadSetOfCardsRequest(final String setId){
        // Opens a set from its local database record; with no record for the id nothing happens.
        final SetData currentSetData = DatabaseHandler.getInstance(this).getSetData(setId);

        if(currentSetData != null){

            // Load the set data before opening it
            if(currentSetData.getSetStatus() == DbHelper.STATUS_SET_NOT_LOADED || currentSetData.getSetStatus() == DbHelper.STATUS_SET_JUST_ADD){
                // For a set not loaded or just added, the task loads it first; success or a
                // populated database opens the study screen, failure toasts the message.
                new LoadSetDataTask(MainActivity.this, new LoadSetDataTask.OnListener() {
                    @Override
                    public void onFinishGetSetTask(boolean success, String message) {
                        if(success){
                            startHouseOfCardActivity(setId);
                        }
                        else{
                            ToastUtils.toastMsg(message);
                        }
                    }

                    @Override
                    public void onFinishPopulateDb() {
                        startHouseOfCardActivity(setId);

                    }
                }, setId).execute();
            }
            // The set data is available, open it for studying
            else if(currentSetData.getSetStatus() == DbHelper.STATUS_SET_LOADED || currentSetData.getSetStatus() == DbHelper.STATUS_SET_NEW_NOT_SYNCED || currentSetData.getSetStatus() == DbHelper.STATUS_SET_NEW_IN_QUEUE){
                startHouseOfCardActivity(setId);
            }
            else if(currentSetData.getSetStatus() == DbHelper.STATUS_SET_DRAFT){
                // Drafts reopen in the editor as a new set; the set id and edit mode go through
                // SharedPrefs, not the intent.
                SharedPrefs.getInstance().putString(SharedPrefs.CURRENT_STUDYING_SET_ID, setId);
                SharedPrefs.getInstance().putInt(SharedPrefs.CURRENT_SET_STATE_EDIT_MODE, Utils.MODE_NEW_SET);
                Intent newSetEditIntent = new Intent(this, NewSetEditActivity.class);
                startActivity(newSetEditIntent);
            }

        }

    }

    /**
     * Each opened set counts toward the app-rate counter; the set id is passed through SharedPrefs
     * and the study mode prefs are reset to their defaults.
     */
    private void startHouseOfCardActivity(String setId) {
        increaseAppRaterCounter();
        SharedPrefs.getInstance().putString(SharedPrefs.CURRENT_STUDYING_SET_ID, setId);
        ModePrefs.getInstance().setDefault();
        Intent mainIntent = new Intent(this, HouseOfCardsActivity.class);
        startActivity(mainIntent);
    }

    @Override
    public void handleCreateSetRequest(){
        // A fresh set starts in the info step with any in-edit data cleared.
        SharedPrefs.getInstance().putInt(SharedPrefs.CURRENT_SET_STATE_EDIT_MODE, Utils.MODE_NEW_SET_INFO);
        SharedPrefs.getInstance().putString(SharedPrefs.CURRENT_STUDYING_SET_DATA_IN_EDIT, "");
        Intent newSetInfoIntent = new Intent(this, NewSetInfoActivity.class);
        startActivity(newSetInfoIntent);
        // Position 0 is highlighted and the drawer closed.
        updateItemTitleDrawer(0);
    }

    /**
     * Sends a policy acceptance only when the network is available; its completion triggers
     * refreshData through onFinishHttpAcceptPolicyTask.
     */
    public void handlePolicyAccept(){
        String baseURL = UrlBuilder.getPolicyAcceptUrl(SharedPrefs.getInstance().getString(SharedPrefs.USER_ID, ""));
        try {
            if(NetworkManager.isNetworkAvailableWithToast(this)){
                new HttpAcceptPolicyTask(this).execute(new String[]{baseURL});
            }
        }
        catch(ActivityNotFoundException e){
            Toast.makeText(this, getString(R.string.app_default_error_msg_str), Toast.LENGTH_LONG).show();
        }
    }

    public void handleSignOutRequest(){
        // The LOG_OUT tag comes back in onDialogPositiveClick, which is where the sign-out really
        // happens.
        DialogFragment dialog = FragmentHandler.getAlertDialogFragmentInstance(AlertDialogFragment.LOG_OUT, "", getResources().getString(R.string.alert_dialog_sign_out_str));
        dialog.show(getSupportFragmentManager(), "AlertDialogFragment");
    }

    private void logUserOut(){
        // Clearing the token makes onCreate send the user to the home screen on the next start,
        // and saved search settings are dropped too.
        SharedPrefs.getInstance().putString(SharedPrefs.ACCESS_TOKEN, "");
        SearchPrefs.getInstance().clear();
        Intent mainIntent = new Intent(this, HomeActivity.class);
        startActivity(mainIntent);
        finish();
    }

    /*
    Resumes an Activity, sometimes as a result of an action performed in another Activity
    */
    @Override
    public void onResume() {
        super.onResume();

        App.activityResumed();
        
        // Only a VIEW intent with an action still set is handled.
        if(getIntent().getAction() != null){
			if(getIntent().getAction().equals(Intent.ACTION_VIEW)){
				List<String> segments = getIntent().getData().getPathSegments();
				
				// The set id is the part after the last hyphen of the second path segment; for
				// example, a path /a/some-set-42 gives segments a and some-set-42, and the id 42.
				if(segments.size() >= 2 && segments.get(1) != null){
					String[] slug = segments.get(1).split("-");
					// Check if the user has a local copy
                    handleLoadSetOfCardsRequest(slug[slug.length-1]);
                    // Handled once: coming back to this screen keeps the dashboard.
                    getIntent().setAction(null);
				}
			}
		}

        // Set state is cleared on each resume, including after returning from a study or edit
        // screen.
        SharedPrefs.getInstance().clearCurrentSetState();
        GaTracker.sendScreenView(R.string.screen_dashboard);
    }

    @Override
    public void onResumeFragments() {
        super.onResumeFragments();

        // Rebuilds the last stored page, 0 if none, whenever fragments resume, including after
        // returning from another activity.
        currentPage = SharedPrefs.getInstance().getInt(SharedPrefs.CURRENT_PAGE, 0);
        if(currentPage == Utils.NAV_ACCOUNT_SETTINGS){
            setAccountSettingsFragment(currentPage);
        }
        else{
            initDashBoard(currentPage);
        }


        // Don't show App Raters when the splash screen was just launched
        if(!slashShow){
            appRaterStart();
        }
        // Reset so the next resume can offer the rater again.
        slashShow = false;


    }

    @Override
    public void onPause() {
        super.onPause();
        App.activityPaused();
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	
    	// Closes the shared database when this activity is destroyed.
    	DatabaseHandler.getInstance().closeDb();
    }

	@Override
	public void onDialogPositiveClick(DialogFragment dialog, int mTag) {
        dialog.dismiss();
		// Only the sign-out dialog acts on a positive click; other tags just dismiss.
		if(mTag == AlertDialogFragment.LOG_OUT){
			logUserOut();
		}
	}
	
	@Override
	public void onDialogNegativeClick(DialogFragment dialog) {
		dialog.dismiss();
	}
	
	private void initDashBoard(int position){
        // Each call makes a new dashboard for the position and replaces the current content.
        DashBoardFragment dashboard = FragmentHandler.getDashBoardFragmentInstance(position);
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction().replace(R.id.content_frame, dashboard).commit();

        updateItemTitleDrawer(position);

    }

    /**
     * Counting stops once the rate status leaves not-yet, later and later_1.
     */
    public void increaseAppRaterCounter(){
        int appRateStatus = SysPrefs.getInstance().getInt(SysPrefs.RATE_STATUS, Utils.RATE_NOT_YET);
        if(appRateStatus == Utils.RATE_NOT_YET || appRateStatus == Utils.RATE_LATER || appRateStatus == Utils.RATE_LATER_1){
            int appRateCounter = SysPrefs.getInstance().getInt(SysPrefs.RATE_COUNTER, 0);
            SysPrefs.getInstance().putInt(SysPrefs.RATE_COUNTER, ++appRateCounter);
        }
    }

    public void appRaterStart(){
        // A stored time of 0 means this is the first run of the rater; the dialog is not shown on
        // that call.
        if(SysPrefs.getInstance().getLong(SysPrefs.RATE_TIME, 0) == 0){
            // The rater becomes eligible 3 days after the first start.
            long time = System.currentTimeMillis() + Utils.DAYS_3;
            SysPrefs.getInstance().putLong(SysPrefs.RATE_TIME, time);
        }
        else{
            if(isShowAppRater(SysPrefs.getInstance().getInt(SysPrefs.RATE_STATUS, Utils.RATE_NOT_YET))){
                // The current rate version is recorded each time the dialog is shown.
                SysPrefs.getInstance().putInt(SysPrefs.RATE_VERSION, Utils.RATE_VERSION);
                DialogFragment appRateFragment = new AppRateDialogFragment();
                appRateFragment.show(getSupportFragmentManager(), "AppRateDialogFragment");

            }
        }

    }

    /**
     * Shows the dialog only when all four hold: eligible status, network available, the stored
     * time passed, and the counter strictly above Utils.MAX_COUNTER. Example: with a maximum of 5,
     * the sixth opened set makes it eligible.
     */
    private boolean isShowAppRater(int appRateStatus){
        if((appRateStatus == Utils.RATE_NOT_YET || appRateStatus == Utils.RATE_LATER || appRateStatus == Utils.RATE_LATER_1) && App.getInstance().isNetworkAvailable()){
            if(System.currentTimeMillis() > SysPrefs.getInstance().getLong(SysPrefs.RATE_TIME, 0)){

                int appRateCounter = SysPrefs.getInstance().getInt(SysPrefs.RATE_COUNTER, 0);
                if(appRateCounter > Utils.MAX_COUNTER){
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Pass any configuration change to the drawer toggles
        mDrawerToggle.onConfigurationChanged(newConfig);

        // Rebuilds the menu so item visibility matches the new configuration.
        invalidateOptionsMenu();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Check if the access_token is still valid
        long accessTokenExpiredTime = SharedPrefs.getInstance().getLong(SharedPrefs.ACCESS_TOKEN_EXPIRED_TIME, 0);
        long refreshTokenExpiredTime = SharedPrefs.getInstance().getLong(SharedPrefs.REFRESH_TOKEN_EXPIRED_TIME, 0);
        long currentTime = System.currentTimeMillis();

        // No stored access expiry, or an expired refresh token, signs the user out. Example:
        // access expiry 1000, refresh expiry 5000: time 3000 renews the token, time 6000 signs
        // out, time 500 does nothing.
        if(accessTokenExpiredTime == 0 || currentTime > refreshTokenExpiredTime){
            logUserOut();
        }
        else if(accessTokenExpiredTime < currentTime && currentTime < refreshTokenExpiredTime){
            // Get new access token
            new HttpNewAccessTokenTask().execute();
        }

        // Written on each start, with the stored DB version set to Utils.APP_DB_VERSION.
        SysPrefs.getInstance().putInt(SysPrefs.APP_DB_VERSION, Utils.APP_DB_VERSION);

    }

    @Override
    public void onFinishHttpTask(final String data, int taskId) {
        // A ScheduleJobTask runs after each HTTP task result, whatever its id.
        new ScheduleJobTask().execute();

        // The refresh state ends even when data is null, so a failed request still stops both the
        // spinner and the progress view.
        if(taskId == Utils.TASK_RETRIEVE_USER_PROFILE_WITH_NO_LOADING){
            if(mSwipeToRefreshLayout != null){
                mSwipeToRefreshLayout.setRefreshing(false);
            }

            isRefreshing = false;
            invalidateOptionsMenu();
        }

        if(data != null){
            if(taskId == Utils.TASK_RETRIEVE_FLASH_CARDS_BY_SET_ID){
                Intent mainIntent = new Intent(this, HouseOfCardsActivity.class);
                startActivity(mainIntent);
            }
            else if(taskId == Utils.TASK_RETRIEVE_USER_PROFILE_WITH_NO_LOADING){
                updateViewForRefresh();
                // A non-empty profile result is passed to the multi-set URL as the set ids to
                // fetch.
                if(!data.isEmpty()){
                    String baseURL = UrlBuilder.getViewMultiSetsByIdsUrl(data);
                    new HttpRequestTask(this, Utils.TASK_VIEW_MULTI_SETS_BY_IDS).execute(new String[]{baseURL});
                }

            }
        }
    }

    private void updateViewForRefresh(){
        try{
            // When the content frame holds a fragment that is not a DashBoardFragment, the cast
            // fails and the view update is skipped.
            DashBoardFragment f = (DashBoardFragment) getSupportFragmentManager().findFragmentById(R.id.content_frame);
            if(f != null){
                f.updateView();
            }
        }
        catch (ClassCastException e){
            e.printStackTrace();
        }


    }

    @Override
    public void onFinishHttpAcceptPolicyTask(String data) {
        // After the policy is accepted, the profile is loaded again through the refresh path.
        refreshData(null);
    }


}
