/*
 * Gson target for a card's front, back and hint audio values.
 */
package com.sm.android.GsonWrapper;

public class Audio {
	public String front;
	public String back;
	public String hint;
}
