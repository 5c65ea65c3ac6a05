/*
 * Holds app-wide constants only; there are no methods and no mutable state, since every field is
 * static final. The int codes come in separate groups: tasks, edit modes, cram states, navigation
 * items, switch-view types, play states, games, database versions and rating answers. Values
 * repeat across groups (0 is TASK_LOGIN, MODE_EDIT_CARD, CRAM_OUT and NAV_CREATE_SET), so a code
 * only means something together with the group the receiving code expects.
 */
package com.sm.android.Utils;

public class Utils {

	/**
	 * Both error bodies are kept as literal JSON text, each with error, error_description and
	 * scope keys, so they can be parsed like a server reply.
	 */
	public final static String ERROR_STR = "{\"error\":\"invalid_reques\",\"error_description\":\"Just a test.\",\"scope\":\"read\"}";
	public final static String TOKEN_EXPIRED_ERROR_STR = "{\"error\":\"invalid_grant\",\"error_description\":\"The access token provided is invalid.\",\"scope\":\"read\"}";
	/**
	 * Task codes run without gaps from 0 to 16 and are all distinct, so a switch over them can
	 * tell every task apart.
	 */
	public final static int TASK_LOGIN = 0;
	public final static int TASK_REFRESH_TOKEN = 1;
	public final static int TASK_RETRIEVE_SETS = 2;
	public final static int TASK_VIEW_SET_BY_ID = 3;
	public final static int TASK_RETRIEVE_USER_PROFILE_ALL_DATA = 4;
	public final static int TASK_VIEW_MULTI_SETS_BY_IDS = 5;
	public final static int TASK_RETRIEVE_USER_LIST_FAVORITES = 6;
	public final static int TASK_RETRIEVE_USER_STUDIED_SETS = 7;
	public final static int TASK_RETRIEVE_USER_PROFILE = 8;
	public final static int TASK_RETRIEVE_USER_PROFILE_WITH_NO_LOADING = 9;
	public final static int TASK_SEARCH_FOR_SET_BY_TERM = 10;
	public final static int TASK_SEARCH_FOR_SET_BY_TERM_ADD_PAGE = 11;
	public final static int TASK_SEARCH_FOR_SET_WITH_CLIENT_ID = 12;
	public final static int TASK_SEARCH_FOR_SET_WITH_CLIENT_ID_ADD_PAGE = 13;
	public final static int TASK_RETRIEVE_FLASH_CARDS_BY_SET_ID = 14;
	public final static int TASK_ADD_SET_TO_FAVORITE = 15;
	public final static int TASK_REMOVE_SET_FROM_FAVORITE = 16;

	/**
	 * At -1 this lies outside the 0 to 16 task range, so it can never be mistaken for a real task.
	 */
	public final static int TASK_DEFAULT = -1;

	public final static int DEFAULT_WIDTH = 600;
	public final static int JPEG_QUALITY = 50;
	public final static int JPEG_UPLOAD_QUALITY = 100;

	public final static String IMAGE_PLACEHOLDER = "http://cdn.example/images/apps/image_placeholder.png";

	public final static String NULL_AUDIO_URL = "null.audio.url";

	public final static int MODE_EDIT_CARD = 0;
	public final static int MODE_EDIT_SET = 1;
	public final static int MODE_NEW_SET = 2;
	public final static int MODE_NEW_SET_INFO = 3;

	public final static int CRAM_OUT = 0;
	public final static int CRAM_IN = 1;
	public final static int CRAM_PLAY = 2;

	public final static int NAV_CREATE_SET = 0;
	public final static int NAV_MY_FLASHCARDS = 1;
	public final static int NAV_RECENTLY_STUDIED = 2;
	public final static int NAV_MY_FAVORITE_SETS = 3;
	public final static int NAV_ACCOUNT_SETTINGS = 4;
	public final static int NAV_CONTACT_US = 5;
	public final static int NAV_SIGN_OUT = 6;

	public final static int SWITCH_VIEW_CARD_ORDER = 0;
	public final static int SWITCH_VIEW_STUDY_TYPE = 1;
	public final static int SWITCH_VIEW_DISPLAY_TYPE = 2;

	public final static int PLAY_W = 0;
	public final static int PLAY_R = 1;
	public final static int PLAY_N = 2;
	public final static int PLAY_R_SEEN = 3;

	/**
	 * Both products are computed in int before widening to long: 3 days gives 259,200,000 ms and 7
	 * days gives 604,800,000 ms, both below the int maximum of 2,147,483,647. A span of 25 days
	 * (2,160,000,000 ms) would already exceed it unless one factor is written as a long literal.
	 */
	public final static long DAYS_3 = 3 * 24 * 60 * 60 * 1000;
	public final static long DAYS_7 = 7 * 24 * 60 * 60 * 1000;

	public final static int MAX_TTS_CHARS = 300;
	public final static int LIMIT_NUM_CARDS = 3000;

	public static final int GAME_JEWEL = 0;
	public static final int GAME_STELLAR = 1;
	public static final int MAX_COUNTER = 7;

	public static final int APP_DEFAULT_DB_VERSION = 0;
	public static final int APP_DB_VERSION = 1;

	public static final int RATE_VERSION = 1;
	/**
	 * RATE_NOT_YET is -1, so it stays distinct from the four answer codes 0 to 3.
	 */
	public static final int RATE_NOT_YET = -1;
	public static final int RATE_YES = 0;
	public static final int RATE_NO = 1;
	public static final int RATE_LATER = 2;
	public static final int RATE_LATER_1 = 3;

}
