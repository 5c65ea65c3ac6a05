/*
 * Sends analytics screen views and events through one lazily created tracker held in a static
 * field. Overloads that take resource IDs resolve them to strings through the application context
 * and pass them to the string versions. Feature-specific helpers pick fixed category, action and
 * label resources for settings, navigation and card editing.
 */
package com.sm.android.Utils;

import android.content.Context;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.sm.android.Data.DbHelper;
import com.sm.android.Prefs.SharedPrefs;
import com.studymode.Memorizar.R;

public class GaTracker {

	private static Tracker tracker;
	/**
	 * The tracker is created on first use from App.getTracker, which builds a new tracker on every
	 * call, so caching it here keeps one tracker for all hits.
	 */
	private static Tracker getTracker() {
		if (tracker == null)
		{
			tracker = App.getInstance().getTracker();
		}	
		return tracker;
	}

	public static void sendScreenView(String screenLabel)
	{
		Tracker tracker = getTracker();
		// The screen name stays set on the shared tracker, so later events are tagged with it
		// until another screen is set or sendMultiHits clears it.
		tracker.setScreenName(screenLabel);
		tracker.send(new HitBuilders.AppViewBuilder().build());
	}

	public static void sendEvent(String category, String action, String label)
	{
		getTracker().send(new HitBuilders.EventBuilder()
			.setCategory(category)
			.setAction(action)
			.setLabel(label)
			.build());
	}

	public static void sendMultiHits(String screenLabel, String category, String action, String label)
	{
		Tracker tracker = getTracker();
		tracker.setScreenName(screenLabel);
		tracker.send(new HitBuilders.AppViewBuilder().build());
		tracker.send(new HitBuilders.EventBuilder()
			.setAction(action)
			.setCategory(category)
			.setLabel(label)
			.build());
		// Clearing the name stops later events from being tagged with this screen.
		tracker.setScreenName(null);
	}

	public static void sendScreenView(int stringId)
	{
		Context context = App.getInstance().getApplicationContext();
		sendScreenView(context.getString(stringId));
	}

	public static void sendEvent(int categoryId, int actionId, int labelId)
	{
		Context context = App.getInstance().getApplicationContext();
		String label = null;
		// 0 and 1 are sentinels, not resources: 0 sends no label and 1 sends the online ID of the
		// set being studied; any other value is resolved as a string resource ID. Generated
		// resource IDs are large values, so they do not collide with the sentinels.
		switch (labelId)
		{
			case LABEL_NULL:
				label = null;
				break;
			case LABEL_SET_ID:
				label = SharedPrefs.getInstance().getSetOnlineId(SharedPrefs.getInstance().getString(
						SharedPrefs.CURRENT_STUDYING_SET_ID, ""));
				break;
			default:
				label = context.getString(labelId);
				break;
		}
		sendEvent(context.getString(categoryId), context.getString(actionId), label);
	}

	public static void sendEvent(int categoryId, int actionId, String label)
	{
		Context context = App.getInstance().getApplicationContext();
		sendEvent(context.getString(categoryId), context.getString(actionId), label);
	}

	public static void sendMultiHits(int screenLabelId, int categoryId, int actionId, int labelId)
	{
		Context context = App.getInstance().getApplicationContext();
		// All four IDs are resolved as resources, so the label sentinels cannot be used here.
		sendMultiHits(context.getString(screenLabelId), context.getString(categoryId), context.getString(actionId), context.getString(labelId));
	}

	public static final int LABEL_NULL = 0;
	public static final int LABEL_SET_ID = 1;

	public static void sendAccessEvent(boolean isPublic)
	{
		if (isPublic)
			sendEvent(R.string.cat_settings, R.string.action_set_access, R.string.label_public);
		else
			sendEvent(R.string.cat_settings, R.string.action_set_access, R.string.label_private);
	}

	public static void sendSetInfoMultiHits(boolean isPublic, String frontLang, String backLang, String hintLang)
	{
		// Sends five hits: the set-info screen view, the access event, and one language event each
		// for the front, back and hint.
		sendScreenView(R.string.screen_set_info);
		sendAccessEvent(isPublic);
		sendEvent(R.string.cat_features, R.string.action_set_lang_front, frontLang);
		sendEvent(R.string.cat_features, R.string.action_set_lang_back, backLang);
		sendEvent(R.string.cat_features, R.string.action_set_lang_hint, hintLang);
	}

	public static void sendMenuEvent(int menuId)
	{
		// Menu positions 0 to 6 each map to one navigation action; any other position sends
		// nothing.
		switch (menuId)
		{
			case 0:
				sendEvent(R.string.cat_navigation, R.string.action_create_flashcards, R.string.label_menu);
				break;
			case 1:
				sendEvent(R.string.cat_navigation, R.string.action_my_flashcards, R.string.label_menu);
				break;
			case 2:
				sendEvent(R.string.cat_navigation, R.string.action_recently_studied, R.string.label_menu);
				break;
			case 3:
				sendEvent(R.string.cat_navigation, R.string.action_my_favorite_sets, R.string.label_menu);
				break;
			case 4:
				sendEvent(R.string.cat_navigation, R.string.action_account_settings, R.string.label_menu);
				break;
			case 5:
				sendEvent(R.string.cat_navigation, R.string.action_feedback, R.string.label_menu);
				break;
			case 6:
				sendEvent(R.string.cat_navigation, R.string.action_sign_out, R.string.label_menu);
				break;

		}
	}

	public static void sendDashboardEvent(int menuId)
	{
		// Dashboard positions 0 to 4 share their actions with the menu but carry the dashboard
		// label; other positions send nothing.
		switch (menuId)
		{
			case 0:
				sendEvent(R.string.cat_navigation, R.string.action_create_flashcards, R.string.label_dashboard);
				break;
			case 1:
				sendEvent(R.string.cat_navigation, R.string.action_my_flashcards, R.string.label_dashboard);
				break;
			case 2:
				sendEvent(R.string.cat_navigation, R.string.action_recently_studied, R.string.label_dashboard);
				break;
			case 3:
				sendEvent(R.string.cat_navigation, R.string.action_my_favorite_sets, R.string.label_dashboard);
				break;
			case 4:
				sendEvent(R.string.cat_navigation, R.string.action_account_settings, R.string.label_dashboard);
				break;
		}
	}

	public static void sendMarkRWSwitchEvent(boolean b)
	{
		if (b)
			sendEvent(R.string.cat_settings, R.string.action_mark_right_wrong, LABEL_SET_ID);
		else
			sendEvent(R.string.cat_settings, R.string.action_text_input, LABEL_SET_ID);
	}

	public static void sendSettingsEvent(boolean shuffle, boolean sortAscending, boolean markRW, boolean frontFirst)
	{
		// Sends two to four events: shuffle only when it is on, alphabetize only when sorting is
		// not ascending, and the mark-right-wrong and front-or-back events every time.
		if (shuffle)
		{
			sendEvent(R.string.cat_settings, R.string.action_shuffle, LABEL_SET_ID);
		}
		if (!sortAscending)
		{
			sendEvent(R.string.cat_settings, R.string.action_alphabetize, LABEL_SET_ID);
		}
		sendMarkRWSwitchEvent(markRW);
		sendShowFrontOrBackEvent(frontFirst);
	}

	public static void sendAddOrEditEvent(String tag)
	{
		// The offline tag counts as adding a card; any other tag counts as editing one.
		if (tag.equals(DbHelper.OFF_LINE_STR))
		{
			sendEvent(R.string.cat_features, R.string.action_add_card, LABEL_SET_ID);
		}
		else {
			sendEvent(R.string.cat_features, R.string.action_edit_hold, LABEL_SET_ID);
		}
	}

	public static void sendShowFrontOrBackEvent(boolean frontFirst)
	{
		if (frontFirst)
			sendEvent(R.string.cat_settings, R.string.action_front_first, LABEL_SET_ID);
		else
			sendEvent(R.string.cat_settings, R.string.action_back_first, LABEL_SET_ID);
	}
}
