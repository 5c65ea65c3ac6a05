/*
 * Gson target for a card's text, image and audio fields, plus constants naming its sides and image
 * slots; the audio fields start at Utils.NULL_AUDIO_URL, so a card whose JSON lacks them keeps
 * that value.
 */
package com.sm.android.GsonWrapper;

import com.sm.android.Utils.Utils;

public class Card {
	// online
	public String last_modified;
	public String card_id;
	public String front;
	public String back;
	public String hint;
	public String image_url;
	public String image_front;
	public String image_hint;

	// offline
	public static final int DEFAULT_SIDE = -1;
	public static final int FRONT_SIDE = 0;
	public static final int BACK_SIDE = 1;
	public static final int HINT_SIDE = 2;
	
	public static final int FRONT_IMAGE = 3;
	public static final int BACK_IMAGE = 4;
	public static final int HINT_IMAGE = 5;

	public String audio_front = Utils.NULL_AUDIO_URL;
	public String audio_back = Utils.NULL_AUDIO_URL;
	public String audio_hint = Utils.NULL_AUDIO_URL;
}
