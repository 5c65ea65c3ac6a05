/*
 * Gson target for one uploaded image; AddEditJob sends its id with the card.
 */
package com.sm.android.GsonWrapper;

public class Images {
	public String id;
	public String url;
}
