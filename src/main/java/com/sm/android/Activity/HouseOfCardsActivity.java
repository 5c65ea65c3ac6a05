/*
 * Hosts the study screen for the set whose id is stored in SharedPrefs. It swaps one of four tab
 * fragments (cards, memorize, cram, games) into the content frame, and a tabs menu slides down
 * over it from the action bar. The current tab position and several flags live in ModePrefs and
 * SharedPrefs, which both this class and the fragments' callbacks read. Memorize and cram
 * callbacks are passed on to whichever wrapper fragment fills the content frame, so they rely on
 * the matching tab being shown. Favorite changes go through a headless HTTP task fragment whose
 * onPostExecute updates the database, the prefs and the cards fragment's icon.
 */
package com.sm.android.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.app.NavUtils;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.sm.android.Component.AlertDialogFragment;
import com.sm.android.Component.CardsFragment;
import com.sm.android.Component.FragmentHandler;
import com.sm.android.Component.GamesFragment;
import com.sm.android.Conn.NetworkManager;
import com.sm.android.Data.DatabaseHandler;
import com.sm.android.Data.DbHelper;
import com.sm.android.Data.SetData;
import com.sm.android.Frag.CramFragment;
import com.sm.android.Frag.CramLandFragment;
import com.sm.android.Frag.CramResultFragment;
import com.sm.android.Frag.CramSubResultFragment;
import com.sm.android.Frag.CramWrapperFragment;
import com.sm.android.Frag.MemFragment;
import com.sm.android.Frag.MemLandFragment;
import com.sm.android.Frag.MemResultFragment;
import com.sm.android.Frag.MemSubResultFragment;
import com.sm.android.Frag.MemWrapperFragment;
import com.sm.android.Prefs.ModePrefs;
import com.sm.android.Prefs.SharedPrefs;
import com.sm.android.Task.HttpModifyUserDataFragTask;
import com.sm.android.Task.PrepEditDataFragTask;
import com.sm.android.Utils.AppWindow;
import com.sm.android.Utils.AudioLoader;
import com.sm.android.Utils.GaTracker;
import com.sm.android.Utils.ToastUtils;
import com.sm.android.Utils.UrlBuilder;
import com.sm.android.Utils.Utils;
import com.sm.android.View.ContentLayout;
import com.sm.android.View.OpenSansTextView;
import com.sm.android.View.TabsView;
import com.studymode.Memorizar.R;

public class HouseOfCardsActivity extends FragmentActivity implements
		CardsFragment.OnListener,
		AlertDialogFragment.OnListener,
		MemFragment.OnListener,
		MemLandFragment.OnListener,
		MemSubResultFragment.OnListener,
		MemResultFragment.OnListener,
		CramFragment.OnListener,
		CramLandFragment.OnListener,
		CramSubResultFragment.OnListener,
		CramResultFragment.OnListener,
		HttpModifyUserDataFragTask.TaskCallbacks,
		PrepEditDataFragTask.TaskCallbacks {
	
	//GUI
	private OpenSansTextView tabsTitleBtn;
	private ImageView tabsUpBtn;
	private ContentLayout contentFrame;
	private TabsView tabsView;
	private RelativeLayout tabsActionBarBg;
	
	//Vars
	private int tabsViewHeight;
	/**
	 * Cleared in onCreate when the set has no cards; while false, the title button does not open
	 * or close the tabs menu.
	 */
	private boolean navBarEnable = true;
	/**
	 * Guards onWindowFocusChanged so the menu height is measured and the menu parked only once per
	 * activity instance.
	 */
	private boolean hasMeasured = false;
	
	private AudioManager audioManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_house_of_cards);
		
		// The title, background and up button belong to the custom action bar view, while the tabs
		// view and content frame come from the activity layout.
		View v = AppWindow.getActionBarView(this, R.layout.action_bar_tabs);
		
		tabsTitleBtn = (OpenSansTextView) v
				.findViewById(R.id.action_bar_menu_tabs_title_btn);
		tabsActionBarBg = (RelativeLayout) v
				.findViewById(R.id.action_bar_tabs_bg);
		tabsUpBtn = (ImageView) v.findViewById(R.id.action_bar_tabs_up_btn);
		tabsView = (TabsView) findViewById(R.id.menu_tabs_view);
		contentFrame = (ContentLayout) findViewById(R.id.content_frame);
		
		//Listeners
		tabsTitleBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isNavBarEnable(HouseOfCardsActivity.this)) {
					//Hide keyboard
					InputMethodManager imm = (InputMethodManager) getSystemService(
							Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(
							getContentFrame(HouseOfCardsActivity.this).getWindowToken(), 0);
					
					//Open up or close
					if (getTabsView(HouseOfCardsActivity.this).getY() != 0) {
						openNavMenuOn(HouseOfCardsActivity.this);
					} else {
						closeNavMenuOn(HouseOfCardsActivity.this);
					}
				}
			}
		});
		tabsUpBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NavUtils.navigateUpFromSameTask(HouseOfCardsActivity.this);
			}
		});
		// A tab tap always closes the menu, but rebuilds the fragment only when the position
		// differs from the stored one, so tapping the current tab keeps its state.
		tabsView.setView(0, new TabsView.OnTabsListener() {
			@Override
			public void onClick(int position) {
				HouseOfCardsActivity.closeNavMenuOn(HouseOfCardsActivity.this);
				if (position != ModePrefs.getInstance().getInt(
						ModePrefs.CURRENT_TAB_POS, TabsView.CARDS)) {
					HouseOfCardsActivity.selectFragmentOn(HouseOfCardsActivity.this, position);
				}
			}
		});
		
		// Restores the last tab from ModePrefs (CARDS if none), so reopening the screen shows the
		// same mode.
		selectFragment(ModePrefs.getInstance().getInt(ModePrefs.CURRENT_TAB_POS, TabsView.CARDS));
		
		// While the menu is open, a touch on the content is consumed and closes the menu. While
		// the menu is closed, returning false lets the content's own views handle the touch.
		contentFrame.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (getTabsView(HouseOfCardsActivity.this).getY() != 0) {
					return false;
				}
				closeNavMenuOn(HouseOfCardsActivity.this);
				return true;
			}
		});
		
		// For an empty set, SHOW_TAB is cleared here, before the first window focus reads it, so
		// the menu is not opened automatically.
		String setID = SharedPrefs.getInstance().getString(SharedPrefs.CURRENT_STUDYING_SET_ID, "");
		if (DatabaseHandler.getInstance().getNumOfCardsBySetId(setID) == 0) {
			navBarEnable = false;
			ModePrefs.getInstance().putBoolean(ModePrefs.SHOW_TAB, false);
		}
		
		// Caches the favorite and editable flags in SharedPrefs, which the edit and favorite
		// handlers below read.
		prepOnCreate();
		
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
	}
	
	//PAGER HELPER
	
	public CardsFragment getCardsFragment() {
		// These three getters cast whatever fragment fills content_frame, so calling the wrong one
		// for the current tab throws ClassCastException.
		return (CardsFragment) getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}
	
	public CramWrapperFragment getCramWrapperFragment() {
		return (CramWrapperFragment) 
				getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}
	
	public MemWrapperFragment getMemWrapperFragment() {
		return (MemWrapperFragment) 
				getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}
	
	/**
	 * Static accessors let the anonymous listeners reach private state through the activity passed
	 * in.
	 */
	public static boolean isNavBarEnable(HouseOfCardsActivity a) {
		return a.navBarEnable;
	}
	
	public static ContentLayout getContentFrame(HouseOfCardsActivity a) {
		return a.contentFrame;
	}
	
	public static TabsView getTabsView(HouseOfCardsActivity a) {
		return a.tabsView;
	}
	
	// CLICK ROUTINES
	
	private void closeNavMenu() {
		// Slides the tabs back above the frame by their measured height and returns the content to
		// the top, undoing openNavMenu.
		tabsView.animate().y(-tabsViewHeight).start();
		contentFrame.animate().y(0).start();
		contentFrame.setHandle(false);
	}
	
	/**
	 * Same end state as closeNavMenu without animation. onStop uses it so the screen is closed
	 * again when the user returns.
	 */
	private void closeNavMenuInstantly() {
		tabsView.setY(-tabsViewHeight);
		contentFrame.setY(0);
		contentFrame.setHandle(false);
	}
	
	public static void openNavMenuOn(HouseOfCardsActivity a) {
		a.openNavMenu();
	}
	
	public static void closeNavMenuOn(HouseOfCardsActivity a) {
		a.closeNavMenu();
	}
	
	public static void selectFragmentOn(HouseOfCardsActivity a, int newPosition) {
		a.selectFragment(newPosition);
	}
	
	/**
	 * Called only when switching to memorize or cram, so the framework action bar is hidden for
	 * those modes in landscape and shown in portrait.
	 */
	@SuppressWarnings("deprecation")
    private void invalidateActionBar() {
		//Hide the action bar in landscape
		if (getResources().getConfiguration().orientation == 
				Configuration.ORIENTATION_LANDSCAPE) {
			getActionBar().hide();
		} else {
			getActionBar().show();
		}
	}
	
	/**
	 * Refreshes the tab highlight from the stored position, then moves tabs and content together.
	 * With a height of 120, the tabs go from -120 to 0 and the content from 0 to 120.
	 */
	private void openNavMenu() {
		final int currentPosition = ModePrefs.getInstance().getInt(
				ModePrefs.CURRENT_TAB_POS, TabsView.CARDS);
		tabsView.invalidate(currentPosition);
		tabsView.animate().y(0).start();
		contentFrame.animate().y(tabsViewHeight).start();
		contentFrame.setHandle(true);
	}
	
	private void selectFragment(int newPosition) {
		// The title is picked by indexing the tab names array with the position, so the position
		// must lie within that array.
		tabsTitleBtn.setText(
				getResources().getStringArray(R.array.menu_tabs_array)
				[newPosition]);
		
		Fragment fragment = null;
		switch (newPosition) {
		case TabsView.CARDS:
			fragment = new CardsFragment();
			break;
		// Entering memorize or cram also marks the set as the most recently studied.
		case TabsView.MEMORIZE:
			addSetToRecentlyStudied();
			fragment = new MemWrapperFragment();
			invalidateActionBar();
			break;
		case TabsView.CRAM:
			addSetToRecentlyStudied();
			fragment = new CramWrapperFragment();
			invalidateActionBar();
			break;
		case TabsView.GAMES:
			fragment = new GamesFragment();
			break;
		}
				
		// The new position is stored before the transaction, so callbacks that read
		// CURRENT_TAB_POS see the new tab.
		ModePrefs.getInstance().putInt(ModePrefs.CURRENT_TAB_POS, newPosition);
		FragmentTransaction transaction = 
				getSupportFragmentManager().beginTransaction();
		transaction.setCustomAnimations(R.anim.push_top_in, R.anim.push_top_out);
		transaction.replace(R.id.content_frame, fragment).commit();
	}
	
	/**
	 * CardEditActivity gets nothing in the intent. The edit mode and card id are written to
	 * SharedPrefs for it to read.
	 */
	private void startCardEditActivity(String cardID) {
		GaTracker.sendAddOrEditEvent(cardID);
		//Flag to denote card edit mode (0) rather than set edit mode (1)
		SharedPrefs.getInstance().putInt(
				SharedPrefs.CURRENT_SET_STATE_EDIT_MODE, Utils.MODE_EDIT_CARD);
		//The id of the card is to be edited
		SharedPrefs.getInstance().putString(
				SharedPrefs.CURRENT_SET_STATE_EDIT_CARD_ID, cardID);
		Intent i = new Intent(this, CardEditActivity.class);
		startActivity(i);
	}
	
	private void startSetEditActivity() {
		GaTracker.sendEvent(R.string.cat_features, R.string.action_edit_tap, 1);
		SharedPrefs.getInstance().putInt(
				SharedPrefs.CURRENT_SET_STATE_EDIT_MODE, Utils.MODE_EDIT_SET);
		Intent i = new Intent(this, SetEditActivity.class);
		startActivity(i);
	}
	
	/**
	 * Ranks this set above every other by setting its studied status to the current maximum plus
	 * one. For example, a maximum of 7 gives this set 8.
	 */
	public void addSetToRecentlyStudied() {
		String setID = SharedPrefs.getInstance().getString(
				SharedPrefs.CURRENT_STUDYING_SET_ID, "");
		int maxStatus = DatabaseHandler.getInstance().getMaxSetStudiedStatus();
		DatabaseHandler.getInstance().updateSetStudiedStatus(setID, maxStatus + 1);
	}
	
	// INTERFACE IMPLEMENTATION
	
	@Override
	public void onAddOrEditCardRequest(String cardID) {
		// Editing is allowed only when prepOnCreate found the set to be the user's own.
		if (SharedPrefs.getInstance().getBoolean(SharedPrefs.CURRENT_STUDYING_SET_IS_ABLE_EDIT, false)) {
			startCardEditActivity(cardID);
		}
	}
	
	//Cards Fragment Request : Edit and ask for Fav
	@Override
	public void onEditCardRequest(String cardLocalID) {
		if (SharedPrefs.getInstance().getBoolean(SharedPrefs.CURRENT_STUDYING_SET_IS_ABLE_EDIT, false)) {
			String setID = SharedPrefs.getInstance().getString(
					SharedPrefs.CURRENT_STUDYING_SET_ID, "");
			// The fragment reports a local card id, which is turned into the card key id before
			// editing.
			String cardID = DbHelper.getCardKeyId(setID, cardLocalID);
			startCardEditActivity(cardID);
		}
	}
	
	//Set Fragment Request
	@Override
	public void onEditSetRequest() {
		// An empty temp copy means the edit data is not prepared. A headless PrepEditDataFragTask
		// is added, and onFinishPrepEditDataTask opens the editor once it finishes. Otherwise,
		// card data stored under the org id derived from the temp id is deleted first.
		String currentStudyingSetID = SharedPrefs.getInstance().getString(
				SharedPrefs.CURRENT_STUDYING_SET_ID, "");
		//If temp is empty, need sync first
		if (DatabaseHandler.getInstance(this).getNumOfCardsBySetId(
				DbHelper.getTempSetId(currentStudyingSetID)) == 0) {
			PrepEditDataFragTask prepEditDataFragTask = new PrepEditDataFragTask();
			getSupportFragmentManager().beginTransaction()
				.add(prepEditDataFragTask, "prepTask").commit();
		} else {
			//Flush all mods recorded on org id
			DatabaseHandler.getInstance().deleteAllCardDataBySetID(
					DbHelper.getOrgSetId(
							DbHelper.getTempSetId(currentStudyingSetID)));
			startSetEditActivity();
		}
	}
	
	@Override
	public void onFinishPrepEditDataTask() {
		startSetEditActivity();
	}
	
	@Override
	public void onHandleFavRequest() {
		// The cached favorite state picks the remove or add request. Either way, the task is added
		// only when a network is available, and its result returns to onPostExecute with the
		// request code.
		String userID = SharedPrefs.getInstance().getString(SharedPrefs.USER_ID, "");
		String setID = SharedPrefs.getInstance().getString(SharedPrefs.CURRENT_STUDYING_SET_ID, "");
		String url = UrlBuilder.getModifyFavoriteSetUrl(userID, 
				SharedPrefs.getInstance().getSetOnlineId(setID));
		if (SharedPrefs.getInstance().isCurrentSetFav()) {
			if (NetworkManager.isNetworkAvailableWithToast(this)) {
				GaTracker.sendEvent(R.string.cat_features, R.string.action_remove_fav, 1);
				HttpModifyUserDataFragTask task = FragmentHandler.getHttpModifyUserDataFragTask(
						url, Utils.TASK_REMOVE_SET_FROM_FAVORITE);
				getSupportFragmentManager().beginTransaction()
						.add(task, "httpTask").commit();
			}
		} else {
			if (NetworkManager.isNetworkAvailableWithToast(this)) {
				GaTracker.sendEvent(R.string.cat_features, R.string.action_add_fav, 1);
				HttpModifyUserDataFragTask task = FragmentHandler.getHttpModifyUserDataFragTask(
						url, Utils.TASK_ADD_SET_TO_FAVORITE);
				getSupportFragmentManager().beginTransaction()
					.add(task, "httpTask").commit();
			}
		}
	}
	
	// Start Over All Request (Cram, memorize)
	@Override
	public void onStartOverRequest() {
		// Asks for confirmation. A positive click comes back to onDialogPositiveClick with the
		// START_OVER key.
		DialogFragment df = FragmentHandler.getAlertDialogFragmentInstance(AlertDialogFragment.START_OVER, "",
				getResources().getString(R.string.alert_dialog_start_over_str));
		df.show(getSupportFragmentManager(), "AlertDialogFragment");
	}
	
	//Start over click effect
	@Override
	public void onLightOnRequest() {
		// Restores the normal bar and title after onLightOffRequest blacked out the bar and
		// content.
		tabsTitleBtn.setVisibility(View.VISIBLE);
		tabsActionBarBg.setBackgroundColor(
				getResources().getColor(R.color.default_action_bar));
		contentFrame.setBackgroundColor(Color.TRANSPARENT);
	}
	
	@Override
	public void onLightOffRequest() {
		tabsTitleBtn.setVisibility(View.GONE);
		tabsActionBarBg.setBackgroundColor(Color.BLACK);
		contentFrame.setBackgroundColor(Color.BLACK);
	}
	
	//Memorize Fragment
	
	@Override
	public void onHandleRightWrongResult(int numOfRight, int numOfWrong) {
		// Memorize callbacks are passed on to the wrapper fragment, which assumes the memorize tab
		// is showing.
		getMemWrapperFragment().showRightWrongFragment(numOfRight, numOfWrong);
	}
	
	@Override
	public void onStartOverMemorizeForSafety() {
		getMemWrapperFragment().startOverForSafety();
	}
	
	@Override
	public void onStartOverCramForSafety() {
		getCramWrapperFragment().startOverForSafety();
	}
	
	@Override
	public void onShowMemorizeRoundWithIndex(int index) {
		getMemWrapperFragment().showRoundByIndex(index);
	}
	
	@Override
	public void onShowMemorizeNextRound() {
		getMemWrapperFragment().showNextRound();
	}
	
	//Cram Fragment and sub fragment
	
	@Override
	public void onHandleBucketResult(int numberOfRight, int numberOfWrong, 
			int recentBucketNum, int nextBucketNum) {
		getCramWrapperFragment().handleBucketResult(
				numberOfRight, numberOfWrong, recentBucketNum, nextBucketNum);
	}
	
	@Override
	public void onGoToNextBucket(int index) {
		getCramWrapperFragment().handleGoToNextBucket(index);
	}
	
	@Override
	public void onStartOverCram() {
		getCramWrapperFragment().handleStartOverCram();
	}
	
	@Override
	public void onFinishCramMode() {
		getCramWrapperFragment().handleFinishCramMode();
	}
	
	//Dialog Fragment

	@Override
	public void onDialogPositiveClick(DialogFragment dialog, int key) {
		dialog.dismiss();
		switch (key) {
		case AlertDialogFragment.START_OVER:
			// A missing tab key is treated as memorize; any other stored tab starts cram over.
			if (ModePrefs.getInstance().getInt(
					ModePrefs.CURRENT_TAB_POS, TabsView.MEMORIZE) == TabsView.MEMORIZE) {
				getMemWrapperFragment().startOverUserRequest();
			} else {
				getCramWrapperFragment().startOverUserRequest();
			}
			break;
		}
	}

	@Override
	public void onDialogNegativeClick(DialogFragment dialog) {
		dialog.dismiss();
	}
	
	@Override
	public void onStartViewCardActivity(int cardIndex) {
		// Resets the audio mode to default before opening the card viewer. Nothing is passed in
		// the intent.
		ModePrefs.getInstance().putInt(ModePrefs.AUDIO_MODE, AudioLoader.MODE_DEFAULT);
		Intent i = new Intent(this, ViewCardActivity.class);
		startActivity(i);
	}
	
	// Task Interface
	
	@Override
	public void onPostExecute(String result, int request) {
		// A null result means the request failed: only an error toast is shown, and the database
		// and prefs are left unchanged.
		if (result == null) {
			ToastUtils.toastDefaultErrorMsg();
		} else {
			String setID = SharedPrefs.getInstance().getString(SharedPrefs.CURRENT_STUDYING_SET_ID, "");
			boolean currentFavState;
			// Adding gives the set a favorite status one above the current maximum, which orders
			// favorites by recency. Removing resets it to STATUS_FAV_NOT. Any other request code
			// only sets the cached state to false.
			if (request == Utils.TASK_ADD_SET_TO_FAVORITE) {
				//Register fav status in db
				int maxStatus = DatabaseHandler.getInstance().getMaxSetFavStatus();
				DatabaseHandler.getInstance().updateSetFavStatus(setID, maxStatus + 1);
				currentFavState = true;
			} else if (request == Utils.TASK_REMOVE_SET_FROM_FAVORITE) {
				//Reset status to 0 in db
				DatabaseHandler.getInstance().updateSetFavStatus(setID, DbHelper.STATUS_FAV_NOT);
				currentFavState = false;
			} else {
				currentFavState = false;
			}
			//Update shared pref
			SharedPrefs.getInstance().setCurrentSetFavState(currentFavState);
			// Assumes the cards tab is in the content frame, since the favorite request starts
			// there.
			getCardsFragment().setFavImage(currentFavState);
		}
	}
	
	// Misc
	
	//Handle Volume button for this project
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The volume keys always adjust the music stream and show the system volume UI, and they
		// are consumed here. Other keys go to the default handling.
		switch (keyCode) {
			case KeyEvent.KEYCODE_VOLUME_UP:
				audioManager.adjustStreamVolume(
						AudioManager.STREAM_MUSIC,
						AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
				return true;
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				audioManager.adjustStreamVolume(
						AudioManager.STREAM_MUSIC,
						AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
				return true;
			default:
				return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The tabs view has a real height only after layout, so it is measured on the first focus
		// and parked above the frame. SHOW_TAB defaults to true, opens the menu once and is then
		// cleared, so later visits start closed.
		if (!hasMeasured) {
			tabsViewHeight = tabsView.getHeight();
			tabsView.setY(-tabsViewHeight);
			if (ModePrefs.getInstance().getBoolean(ModePrefs.SHOW_TAB, true)) {
				ModePrefs.getInstance().putBoolean(ModePrefs.SHOW_TAB, false);
				openNavMenu();
			}
			hasMeasured = true;
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		closeNavMenuInstantly();
	}
	
	/**
	 * A set counts as a favorite when its favorite status is at least STATUS_FAV_IS, and as
	 * editable when its mine status is at least STATUS_MINE_IS.
	 */
	public void prepOnCreate() {
		SharedPrefs.getInstance().putBoolean(SharedPrefs.QUICK_RETURN_BAR_IS_VISIBLE, true);
		
		String setID = SharedPrefs.getInstance().getString(SharedPrefs.CURRENT_STUDYING_SET_ID, "");
		SetData setData = DatabaseHandler.getInstance().getSetData(setID);
		
		SharedPrefs.getInstance().setCurrentSetFavState(setData.getFavStatus() >= DbHelper.STATUS_FAV_IS);
		SharedPrefs.getInstance().putBoolean(SharedPrefs.CURRENT_STUDYING_SET_IS_ABLE_EDIT, 
				setData.getMineStatus() >= DbHelper.STATUS_MINE_IS);
	}
}
