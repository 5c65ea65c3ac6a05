/*
 * Parses the photo upload reply with Gson and keeps only its images array; malformed JSON, or a
 * reply without images, leaves the array null, and AddEditJob treats that as a failed upload.
 */
package com.sm.android.GsonWrapper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

public class UploadPhotoResponse {
	public Images[] images;

	public UploadPhotoResponse(String jsonString) {
		Gson gson = new GsonBuilder().create();
		try {
			this.images = gson.fromJson(jsonString, UploadPhotoResponse.class).images;
		} catch (JsonParseException e) {
			this.images = null;
		}
	}
}
