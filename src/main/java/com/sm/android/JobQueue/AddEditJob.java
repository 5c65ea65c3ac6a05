/*
 * Syncs one locally stored card to the server as a queued job that persists, needs a network and
 * runs within a group. onRun reloads the card from the local database and marks it running. It
 * decodes images that point to local files, uploads them in one multipart request, then posts a
 * new card or puts an edit, depending on whether the card already has an online id. The server
 * reply sets the card's status, online id and audio URLs in the database. A missing reply throws
 * so the queue reruns the job, and onCancel writes a final status once retries run out.
 */
package com.sm.android.JobQueue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;
import com.sm.android.Conn.HttpConnection;
import com.sm.android.Data.CardData;
import com.sm.android.Data.DatabaseHandler;
import com.sm.android.Data.DbHelper;
import com.sm.android.GsonWrapper.UploadPhotoResponse;
import com.sm.android.Prefs.SharedPrefs;
import com.sm.android.Utils.AppLog;
import com.sm.android.Utils.UrlBuilder;

import com.sm.android.Utils.Utils;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class AddEditJob extends Job {
	/**
	 * Set only by the constructor; onRun reloads every other field from the database through this
	 * key.
	 */
	private String cardKeyId;
	
	/**
	 * Server id of the card; null or empty means the server has no copy yet, which makes the run
	 * an add.
	 */
	private String cardOnlineId;
	/**
	 * Online id of the card's set, looked up in SharedPrefs from the local set id.
	 */
	private String setId;
	/**
	 * Ids returned by the photo upload; they stay null for sides that had no bitmap uploaded in
	 * this run.
	 */
	private String frontImageId;
	private String backImageId;
	private String hintImageId;
	/**
	 * Card text for each side, sent in both add and edit requests.
	 */
	private String frontStr;
	private String backStr;
	private String hintStr;

	/**
	 * Stored image locations; only values starting with '/' are decoded and uploaded as local
	 * files.
	 */
	private String frontImageUri;
	private String backImageUri;
	private String hintImageUri;

	/**
	 * Decoded local images, filled in onRun and recycled at the end of a normal run.
	 */
	private Bitmap frontBitmap;
	private Bitmap backBitmap;
	private Bitmap hintBitmap;
	
	/**
	 * Chooses POST or PUT, which result handler runs, and which status onCancel writes.
	 */
	private boolean isAddRequest;
	
	public static final int PRIORITY = 1;

	/**
	 * groupBy keeps jobs that share a groupId from running at the same time; persist and
	 * requireNetwork make the queue store the job and wait for a connection.
	 */
	public AddEditJob(String cardKeyId, String groupId) {
		super(new Params(PRIORITY).requireNetwork().persist().groupBy(groupId));
		this.cardKeyId = cardKeyId;
	}

	/**
	 * Includes image ids only for sides uploaded in this run, with the back image under the plain
	 * image_id key; the raw reply, or null on connection failure, goes back to onRun.
	 */
	private String getAddCardResponse(String url) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair("front", frontStr));
		params.add(new BasicNameValuePair("back", backStr));
		params.add(new BasicNameValuePair("hint", hintStr));
		
		if(frontImageId != null)
			params.add(new BasicNameValuePair("front_image_id", frontImageId));
		if(backImageId != null)
			params.add(new BasicNameValuePair("image_id", backImageId));
		if(hintImageId != null)
			params.add(new BasicNameValuePair("hint_image_id", hintImageId));

		return HttpConnection.handleHttpRequest(HttpConnection.HTTP_POST, url, params);
	}
	
	/**
	 * UrlBuilder combines setId with the online id, which is null or empty for an add, and the
	 * request type follows isAddRequest.
	 */
	private String getAddOrEditCardResponse(String url){
		url = UrlBuilder.getAddOrEditCardToSetUrl(setId, url);
		AppLog.d("Add or Edit Request url : "+url);
		if (isAddRequest) {
			return getAddCardResponse(url);
		} else {
			return getEditCardResponse(url);
		}
	}
	
	/**
	 * For each side, a new upload id is sent as is; a null stored location sends the literal
	 * string "null"; a stored location with no new upload, such as a remote URL, sends no image
	 * key. Example: front uploaded, back location null, hint a remote URL gives
	 * front_image_id=<id>, image_id="null", and no hint_image_id.
	 */
	private String getEditCardResponse(String url) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		params.add(new BasicNameValuePair("front", frontStr));
		params.add(new BasicNameValuePair("back", backStr));
		params.add(new BasicNameValuePair("hint", hintStr));
		
		if(frontImageId != null)
			params.add(new BasicNameValuePair("front_image_id", frontImageId));
		else if(frontImageUri == null)
			params.add(new BasicNameValuePair("front_image_id", "null"));
		if(backImageId != null)
			params.add(new BasicNameValuePair("image_id", backImageId));
		else if(backImageUri == null)
			params.add(new BasicNameValuePair("image_id", "null"));
		if(hintImageId != null)
			params.add(new BasicNameValuePair("hint_image_id", hintImageId));
		else if(hintImageUri == null)
			params.add(new BasicNameValuePair("hint_image_id", "null"));

		return HttpConnection.handleHttpRequest(HttpConnection.HTTP_PUT, url, params);
	}
	
	/**
	 * Each bitmap is compressed to JPEG and added under the same part name, always in front, back,
	 * hint order, which setImageIds relies on to match the returned ids; the side prefix and the
	 * current time make the file names.
	 */
	private String getUploadPhotoResponse(String baseUrl) {
		MultipartEntityBuilder builder = MultipartEntityBuilder.create();
		builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE); // as for web browser...
		
		if (frontBitmap != null) {
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			frontBitmap.compress(Bitmap.CompressFormat.JPEG, Utils.JPEG_UPLOAD_QUALITY, stream);
			byte[] byte_arr = stream.toByteArray();
			ByteArrayBody byteArrayBody = new ByteArrayBody(byte_arr, "front_"+System.currentTimeMillis()+".jpg");
			builder.addPart("image_data[]", byteArrayBody);
		}
		if (backBitmap != null) {
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			backBitmap.compress(Bitmap.CompressFormat.JPEG, Utils.JPEG_UPLOAD_QUALITY, stream);
			byte[] byte_arr = stream.toByteArray();
			ByteArrayBody byteArrayBody = new ByteArrayBody(byte_arr, "back_"+System.currentTimeMillis()+".jpg");
			builder.addPart("image_data[]", byteArrayBody);
		}
		if (hintBitmap != null) {	
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			hintBitmap.compress(Bitmap.CompressFormat.JPEG, Utils.JPEG_UPLOAD_QUALITY, stream);
			byte[] byte_arr = stream.toByteArray();
			ByteArrayBody byteArrayBody = new ByteArrayBody(byte_arr, "hint_"+System.currentTimeMillis()+".jpg");
			builder.addPart("image_data[]", byteArrayBody);
		}
		
		return HttpConnection.multiPost(baseUrl, builder.build());
	}

	/**
	 * A non-empty card_id marks the card synced, stores that id as its online id, and saves the
	 * three audio URLs. If the audio object or one of its keys is missing, JSONException is thrown
	 * after the status and id are written, and onRun's catch then sets STATUS_ADD.
	 */
	private void handleAddRequestResult(String response) throws JSONException {
		JSONObject jobj = new JSONObject(response);
		String card_id = jobj.getString("card_id");
		if (card_id != null && !card_id.isEmpty()) {
			AppLog.dJob("Job Success add: " + cardKeyId);
			DatabaseHandler.getInstance().setCardStatus(cardKeyId, DbHelper.STATUS_SYNCED);
			// save onlineId
			DatabaseHandler.getInstance().setCardWithOnlineId(cardKeyId, card_id);
			// save audio url
			JSONObject audioUrl = jobj.getJSONObject("audio");
			String front_audio_url = audioUrl.getString("front");
			String back_audio_url = audioUrl.getString("back");
			String hint_audio_url = audioUrl.getString("hint");
			DatabaseHandler.getInstance().setCardWithAudioUrls(cardKeyId, front_audio_url, back_audio_url, hint_audio_url);
		} else {
			// Status error
			AppLog.dJob("Job Fails add: " + cardKeyId);
			// An empty card_id ends the job without a retry and puts the card back to STATUS_ADD.
			DatabaseHandler.getInstance().setCardStatus(cardKeyId, DbHelper.STATUS_ADD);
		}
	}

	/**
	 * Only status 1 counts as success and saves the returned audio URLs; any other value sets
	 * STATUS_EDIT and ends the job without a retry.
	 */
	private void handleEditRequestResult(String response) throws JSONException {
		JSONObject jobj = new JSONObject(response);
		int status = jobj.getInt("status");
		if (status == 1) {
			AppLog.dJob("Job Success edit: " + cardKeyId);
			DatabaseHandler.getInstance().setCardStatus(cardKeyId, DbHelper.STATUS_SYNCED);
			// save audio url
			JSONObject audioUrl = jobj.getJSONObject("audio");
			String front_audio_url = audioUrl.getString("front");
			String back_audio_url = audioUrl.getString("back");
			String hint_audio_url = audioUrl.getString("hint");
			DatabaseHandler.getInstance().setCardWithAudioUrls(cardKeyId, front_audio_url, back_audio_url, hint_audio_url);
		} else {
			// Status error
			AppLog.dJob("Job Fails edit: " + cardKeyId);
			DatabaseHandler.getInstance().setCardStatus(cardKeyId, DbHelper.STATUS_EDIT);
		}
	}

	// uploaded image ids come back in front, back, hint order
	private void setImageIds(UploadPhotoResponse uploadPhotoResponse) {
		// i advances only for sides that had a bitmap. With back and hint uploaded, images[0] is
		// back and images[1] is hint. An array shorter than the bitmap count throws out of onRun,
		// which makes the queue rerun the job.
		int i = 0;
		if(frontBitmap != null)
			frontImageId = uploadPhotoResponse.images[i++].id;
		if(backBitmap != null)
			backImageId = uploadPhotoResponse.images[i++].id;
		if(hintBitmap != null)
			hintImageId = uploadPhotoResponse.images[i++].id;
	}

	/**
	 * No work when the job is queued; all loading happens in onRun.
	 */
	@Override
	public void onAdded() {
	}

	/**
	 * Fields are reloaded on each run, so whatever the card holds when the job runs is what gets
	 * sent.
	 */
	@Override
	public void onRun() throws Throwable {
		// throwing here makes the queue retry this job

		CardData cardData = DatabaseHandler.getInstance().getCardData(cardKeyId);
		// A card that is gone or marked STATUS_DELETING is skipped, and the job finishes without a
		// retry.
		if(cardData != null && cardData.getCardStatus() != DbHelper.STATUS_DELETING) {
			frontImageUri = cardData.getImageFrontUrl();
			backImageUri = cardData.getImageBackUrl();
			hintImageUri = cardData.getImageHintUrl();
			frontStr = cardData.getFrontStr();
			backStr = cardData.getBackStr();
			hintStr = cardData.getHintStr();
			setId = SharedPrefs.getInstance().getSetOnlineId(cardData.getSetId());
			cardOnlineId = cardData.getCardOnlineId();
			isAddRequest = cardOnlineId == null || cardOnlineId.isEmpty();

			// Set before any network work; every path that returns normally replaces it with
			// synced, add or edit status, while a throw leaves it as running.
			DatabaseHandler.getInstance().setCardStatus(cardKeyId, DbHelper.STATUS_IN_QUEUE_RUNNING);
			
			// A remote URL keeps its bitmap null, so it is not uploaded again; decodeFile returns
			// null for an unreadable file, which also skips that side's upload.
			if(frontImageUri != null && !frontImageUri.isEmpty() && frontImageUri.charAt(0) == '/') {
				frontBitmap = BitmapFactory.decodeFile(frontImageUri);
			}
			if(backImageUri != null && !backImageUri.isEmpty() && backImageUri.charAt(0) == '/') {
				backBitmap = BitmapFactory.decodeFile(backImageUri);
			}
			if(hintImageUri != null && !hintImageUri.isEmpty() && hintImageUri.charAt(0) == '/') {
				hintBitmap = BitmapFactory.decodeFile(hintImageUri);
			}

			// With no bitmaps the card request goes out directly; otherwise images are uploaded
			// first so their ids can go into that request.
			if(frontBitmap == null && backBitmap == null && hintBitmap == null) {
				String response = getAddOrEditCardResponse(cardOnlineId);
				// A null reply counts as a connection failure, and the throw has the queue rerun
				// the job until the retry limit.
				if(response == null){
					AppLog.dJob("Job Connection Fails Retry: " + cardKeyId);
					throw new Throwable();
				}
				if(isAddRequest){
					try {
						handleAddRequestResult(response);
					} catch (JSONException e) {
						AppLog.dJob("Job Fails add: " + cardKeyId);
						DatabaseHandler.getInstance().setCardStatus(cardKeyId, DbHelper.STATUS_ADD);
					}
				} else {
					try {
						handleEditRequestResult(response);
					} catch (JSONException e) {
						AppLog.dJob("Job Fails edit: " + cardKeyId);
						DatabaseHandler.getInstance().setCardStatus(cardKeyId, DbHelper.STATUS_EDIT);
					}				
				}
			} else {
				String upload_photo_response = getUploadPhotoResponse(UrlBuilder.UPLOAD_PHOTO_URL);
				UploadPhotoResponse uploadPhotoResponse = new UploadPhotoResponse(upload_photo_response);
				// Without an images array the job throws, and the rerun decodes and uploads all
				// images again.
				if(uploadPhotoResponse.images == null)
					throw new Throwable();
				// Ids must be set before the card request so the add and edit parameter builders
				// include them.
				setImageIds(uploadPhotoResponse);
				String response = getAddOrEditCardResponse(cardOnlineId);
				if(response == null){
					AppLog.dJob("Job Connection Fails Retry: " + cardKeyId);
					throw new Throwable();
				}
				if(isAddRequest){
					try {
						handleAddRequestResult(response);
					} catch (JSONException e) {
						AppLog.dJob("Job Fails add: " + cardKeyId);
						DatabaseHandler.getInstance().setCardStatus(cardKeyId, DbHelper.STATUS_ADD);
					}
				} else {
					try {
						handleEditRequestResult(response);
					} catch (JSONException e) {
						AppLog.dJob("Job Fails edit: " + cardKeyId);
						DatabaseHandler.getInstance().setCardStatus(cardKeyId, DbHelper.STATUS_EDIT);
					}				
				}
			}
		} else {
			AppLog.dJob("Job Skipped add/edit: " + cardKeyId);
		}
		
		// Frees bitmap memory at the end of a normal run and clears the fields.
		if(frontBitmap != null) {
			frontBitmap.recycle();
			frontBitmap = null;
		}
		if(backBitmap != null) {
			backBitmap.recycle();
			backBitmap = null;
		}
		if(hintBitmap != null) {
			hintBitmap.recycle();
			hintBitmap = null;
		}
	}

	/**
	 * Every throw from onRun leads to a rerun until getRetryLimit is reached.
	 */
	@Override
	public boolean shouldReRunOnThrowable(Throwable throwable) {
		// if this job fails during its onRun(), should JQ add it back to the
		// queue or not
		return true;
	}

	/**
	 * After 3 runs the queue stops retrying and calls onCancel.
	 */
	@Override
	public int getRetryLimit() {
		return 3;
	}

	@Override
	public void onCancel() {
		// Writes status 1 when the last run was an add and 2 when it was an edit, based on the
		// isAddRequest value that run computed.
		if(isAddRequest) {
			DatabaseHandler.getInstance().setCardStatus(cardKeyId,
					1);
		} else {
			DatabaseHandler.getInstance().setCardStatus(cardKeyId,
					2);
		}
	}
}
