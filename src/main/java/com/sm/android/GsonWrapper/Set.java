/*
 * Gson target for one flashcard set: metadata, per-side language fields, view and card counters,
 * and its Card array when the reply includes one.
 */
package com.sm.android.GsonWrapper;

public class Set {
	public String set_id;
	public String title;
	public String subject;
	public String lang_front;
	public String lang_back;
	public String lang_hint;
	public int card_count;
	public String url;
	public String created;
	public String last_modified;
	public int views;
	public int has_image;
	public String access;
	public String description;
	public float score;
	public Card[] cards;
}
