/*
 * Turns an add-set reply into one object. Gson fills the scalar fields from the whole JSON text.
 * The "cards" and "audio" members are first read as raw JSON text with org.json, then parsed by
 * Gson into typed maps. A parse failure in either library sets status to -1.
 */
package com.sm.android.GsonWrapper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddSetResponse {
	public int status;
	public String set_id;
	public String message;
	public String url;
	public int card_count;

	@SuppressWarnings("unused")
	public Map<String, String> cardsMap;
	@SuppressWarnings("unused")
	public Map<String, Audio> audioMap;
	
	public AddSetResponse(String jsonString){
		Gson gson = new GsonBuilder().create();
		try {
			JSONObject jobj = new JSONObject(jsonString);
			// getString gives the nested value back as JSON text, so Gson can parse it into a map
			// below; a missing key throws JSONException before any field is copied.
			String cards = jobj.getString("cards");
			String audio = jobj.getString("audio");
			AddSetResponse addSetResponse = gson.fromJson(jsonString, AddSetResponse.class);
			this.status = addSetResponse.status;
			this.set_id = addSetResponse.set_id;
			this.message = addSetResponse.message;
			this.url = addSetResponse.url;
			this.card_count = addSetResponse.card_count;

			this.cardsMap = gson.fromJson(cards, new TypeToken<Map<String, String>>(){}.getType());
			this.audioMap = gson.fromJson(audio, new TypeToken<Map<String, Audio>>(){}.getType());
		} catch (JsonParseException e) {
			this.status = -1;
			e.printStackTrace();
		} catch (JSONException e) {
			this.status = -1;
			e.printStackTrace();
		}
	}
}
