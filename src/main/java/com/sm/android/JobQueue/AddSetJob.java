/*
 * Uploads a locally created set and its cards to the server as a persistent job that waits for a
 * network connection. onRun loads the set and its queued cards from DatabaseHandler and marks them
 * as running. For each card it decodes any local image files, uploads them and stores the returned
 * image ids in per-position arrays. It then posts the set fields and those parallel arrays in one
 * request. On status 1 it records the online set id both ways in SharedPrefs and writes each
 * card's online id and audio urls back by position. A null response throws so the queue reruns the
 * job, and onCancel resets the set and its cards to their unsynced states.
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
import com.sm.android.Data.SetData;
import com.sm.android.GsonWrapper.AddSetResponse;
import com.sm.android.GsonWrapper.Audio;
import com.sm.android.GsonWrapper.UploadPhotoResponse;
import com.sm.android.Prefs.SharedPrefs;
import com.sm.android.Utils.AppLog;
import com.sm.android.Utils.UrlBuilder;

import com.sm.android.Utils.Utils;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.message.BasicNameValuePair;

public class AddSetJob extends Job {
    public static final int PRIORITY = 3;

    private String setId, title, subject, description;
    /**
     * Parallel arrays indexed by card position, in the order the cards are loaded in onRun. Entry
     * i of each array belongs to the same card, and the add-set response is mapped back to cards
     * through cardKeyIds by that same index.
     */
    private String[] cardKeyIds, frontStr, backStr, hintStr, frontImageIds, backImageIds, hintImageIds;
    private String frontImageUri, backImageUri, hintImageUri;
    private String langFront, langBack, langHint, access;
    /**
     * These hold only the current card's decoded images. populateCardImageIds recycles them before
     * decoding the next card, and onRun recycles whatever remains once the set request has
     * answered.
     */
    private Bitmap frontBitmap, backBitmap, hintBitmap;

    public AddSetJob(String setId) {
        // Jobs that share a groupId run one at a time in the job queue. persist keeps the job
        // across app restarts, and requireNetwork holds it until a connection is available.
        super(new Params(PRIORITY).requireNetwork().persist().groupBy(setId));
        this.setId = setId;
    }

    @Override
    public void onAdded() {

    }

    /**
     * Builds the form body: the set fields once, then one repeated array field per card for each
     * text array and each image id array, so values pair up by their order. An image id entry
     * stays null for a card side that had no decodable local file. This must run after
     * populateSetInfo, populateCardDatas and the image uploads, which fill these fields.
     */
    private String getAddSetResponse() {
        List<NameValuePair> nvps = new ArrayList<>();
        nvps.add(new BasicNameValuePair("title", title));
        nvps.add(new BasicNameValuePair("subject[]", subject));
        nvps.add(new BasicNameValuePair("description", description));
        for (String front : frontStr)
            nvps.add(new BasicNameValuePair("front[]", front));
        for (String back : backStr)
            nvps.add(new BasicNameValuePair("back[]", back));
        for (String hint : hintStr)
            nvps.add(new BasicNameValuePair("hint[]", hint));
        nvps.add(new BasicNameValuePair("lang_front", langFront));
        nvps.add(new BasicNameValuePair("lang_back", langBack));
        nvps.add(new BasicNameValuePair("lang_hint", langHint));
        for (String id : frontImageIds)
            nvps.add(new BasicNameValuePair("front_image_id[]", id));
        for (String id : backImageIds)
            nvps.add(new BasicNameValuePair("image_id[]", id));
        for (String id : hintImageIds)
            nvps.add(new BasicNameValuePair("hint_image_id[]", id));
        nvps.add(new BasicNameValuePair("access", access));

        return HttpConnection.handleHttpRequest(HttpConnection.HTTP_POST, UrlBuilder.getAddSetUrl(), nvps);
    }

    /**
     * Compresses each non-null bitmap to JPEG and adds it under the same field name, in front,
     * back, hint order. setImageIds reads the returned ids in that same order. Each file name
     * carries its side and the current time in milliseconds.
     */
    private String getUploadPhotoResponse(String url) {
        // to upload multiple files
        MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
        if (frontBitmap != null) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            frontBitmap.compress(Bitmap.CompressFormat.JPEG, Utils.JPEG_UPLOAD_QUALITY, bos);
            builder.addPart("image_data[]", new ByteArrayBody(bos.toByteArray(), "front_" + System.currentTimeMillis() + ".jpg"));
        }
        if (backBitmap != null) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            backBitmap.compress(Bitmap.CompressFormat.JPEG, Utils.JPEG_UPLOAD_QUALITY, bos);
            builder.addPart("image_data[]", new ByteArrayBody(bos.toByteArray(), "back_" + System.currentTimeMillis() + ".jpg"));
        }
        if (hintBitmap != null) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            hintBitmap.compress(Bitmap.CompressFormat.JPEG, Utils.JPEG_UPLOAD_QUALITY, bos);
            builder.addPart("image_data[]", new ByteArrayBody(bos.toByteArray(), "hint_" + System.currentTimeMillis() + ".jpg"));
        }

        return HttpConnection.multiPost(url, builder.build());
    }

    /**
     * Allocates every per-card array at the card count. With zero cards all the arrays are empty,
     * and the add request carries only the set fields.
     */
    private void initArrays(int size) {
        frontStr = new String[size];
        backStr = new String[size];
        hintStr = new String[size];
        frontImageIds = new String[size];
        backImageIds = new String[size];
        hintImageIds = new String[size];
        cardKeyIds = new String[size];
    }

    private void populateCardDatas(List<CardData> cardDatas) {
        for (int i = 0; i < cardDatas.size(); ++i) {
            frontStr[i] = cardDatas.get(i).getFrontStr();
            backStr[i] = cardDatas.get(i).getBackStr();
            hintStr[i] = cardDatas.get(i).getHintStr();
        }
    }

    /**
     * Releases the previous card's bitmaps, then decodes this card's images only when a url starts
     * with '/', that is, a local file path. Other urls get no image id, and
     * BitmapFactory.decodeFile returns null for a file it cannot decode, so that side is skipped
     * as well. If any bitmap exists, a single multipart request uploads all of this card's images
     * and setImageIds stores the ids at this position.
     */
    private void populateCardImageIds(CardData cardData, int position) throws Throwable {
        if (frontBitmap != null) {
            frontBitmap.recycle();
            frontBitmap = null;
        }
        if (backBitmap != null) {
            backBitmap.recycle();
            backBitmap = null;
        }
        if (hintBitmap != null) {
            hintBitmap.recycle();
            hintBitmap = null;
        }

        frontImageUri = cardData.getImageFrontUrl();
        backImageUri = cardData.getImageBackUrl();
        hintImageUri = cardData.getImageHintUrl();

        if (frontImageUri != null && !frontImageUri.isEmpty()) {
            // a file uri
            if (frontImageUri.charAt(0) == '/') {
                frontBitmap = BitmapFactory.decodeFile(frontImageUri);
            }
        }
        if (backImageUri != null && !backImageUri.isEmpty()) {
            // a file uri
            if (backImageUri.charAt(0) == '/') {
                backBitmap = BitmapFactory.decodeFile(backImageUri);
            }
        }
        if (hintImageUri != null && !hintImageUri.isEmpty()) {
            // a file uri
            if (hintImageUri.charAt(0) == '/') {
                hintBitmap = BitmapFactory.decodeFile(hintImageUri);
            }
        }

        if (frontBitmap == null && backBitmap == null && hintBitmap == null) {
            AppLog.dJob("Skipped upload photo for card position " + position);
            return;
        }

        // A failed upload leaves no image ids to read (NullPointerException). It is turned into a
        // Throwable so the queue reruns the whole job.
        try {
            String uploadPhotoResponse = getUploadPhotoResponse(UrlBuilder.UPLOAD_PHOTO_URL);
            UploadPhotoResponse upr = new UploadPhotoResponse(uploadPhotoResponse);
            setImageIds(upr, position);
            AppLog.dJob("Success upload photo for card position " + position);
        } catch (NullPointerException e) {
            AppLog.dJob("Fails & Retry upload photo for card position " + position);
            throw new Throwable();
        }
    }

    private void populateSetInfo(SetData setData) {
        title = setData.getTitle();
        subject = setData.getSubject();
        description = setData.getDescription();
        langFront = setData.getLangFront();
        langBack = setData.getLangBack();
        langHint = setData.getLangHint();
        access = setData.getAccess();
    }

    /**
     * Walks the returned images in upload order, advancing i only for sides that had a bitmap.
     * Example: with front and hint present and back absent, front gets images[0] and the index
     * moves to 1. Back is skipped, and hint gets images[1].
     */
    private void setImageIds(UploadPhotoResponse upr, int position) {
        int i = 0;
        if (frontBitmap != null)
            frontImageIds[position] = upr.images[i++].id;
        if (backBitmap != null)
            backImageIds[position] = upr.images[i++].id;
        if (hintBitmap != null)
            hintImageIds[position] = upr.images[i].id;
    }

    /**
     * Puts the set and every card collected by the last run back to their not-synced and added
     * states. This is the same reset that onRun applies when the server rejects the set.
     */
    @Override
    public void onCancel() {
        DatabaseHandler.getInstance().updateSetStatus(setId, DbHelper.STATUS_SET_NEW_NOT_SYNCED);
        DatabaseHandler.getInstance().updateSetStatusInfo(setId, DbHelper.STATUS_SET_INFO_NOT_SYNCED);
        for (String key : cardKeyIds)
            DatabaseHandler.getInstance().setCardStatus(key, DbHelper.STATUS_ADD);
    }

    @Override
    public void onRun() throws Throwable {
        // If the set was removed locally before the job runs, there is nothing to send, and the
        // job ends without any network call.
        SetData setData = DatabaseHandler.getInstance().getSetData(setId);
        if (setData == null) {
            AppLog.dJob("Job Skipped Add Set: " + setId);
            if (frontBitmap != null) {
                frontBitmap.recycle();
                frontBitmap = null;
            }
            if (backBitmap != null) {
                backBitmap.recycle();
                backBitmap = null;
            }
            if (hintBitmap != null) {
                hintBitmap.recycle();
                hintBitmap = null;
            }
            return;
        }

        // Only cards in state 3, or 4 on a rerun, are sent. Each is marked 4, and the set info is
        // marked 2, before any network call.
        List<CardData> cardDatas = DatabaseHandler.getInstance().getAllCardDataFromNewSet(setId, DbHelper.STATUS_IN_QUEUE);
        // A rerun finds the cards that the failed run marked 4.
        cardDatas.addAll(DatabaseHandler.getInstance().getAllCardDataFromNewSet(setId, DbHelper.STATUS_IN_QUEUE_RUNNING));

        // Card keys are stored before any upload so that onCancel and the response mapping can
        // reach each card by its position.
        initArrays(cardDatas.size());
        for (int i = 0; i < cardDatas.size(); ++i) {
            cardKeyIds[i] = cardDatas.get(i).getCardKeyId();
            DatabaseHandler.getInstance().setCardStatus(cardKeyIds[i], DbHelper.STATUS_IN_QUEUE_RUNNING);
        }
        DatabaseHandler.getInstance().updateSetStatusInfo(setId, DbHelper.STATUS_SET_INFO_SYNCING);

        // Uploads run one card at a time. A failed upload throws out of onRun before the set
        // request is sent, and a rerun repeats the upload for every card.
        for (int i = 0; i < cardDatas.size(); ++i)
            populateCardImageIds(cardDatas.get(i), i);

        populateSetInfo(setData);
        populateCardDatas(cardDatas);

        String addSetResponse = getAddSetResponse();
        // A null response counts as a failed connection and throws, so the queue reruns the job.
        // The cards, now marked as running, are found again by the second query.
        if (addSetResponse != null) {
            AddSetResponse as = new AddSetResponse(addSetResponse);
            // Status 1 means the set was created. The local and online set ids are stored in both
            // directions, and the set's url and card count are saved.
            if (as.status == 1) {
                AppLog.dJob("Job Success Add Set: " + setId + " with setId " + as.set_id);
                SharedPrefs.getInstance().putSetOnlineId(setId, as.set_id);
                SharedPrefs.getInstance().putSetLocalId(as.set_id, setId);
                DatabaseHandler.getInstance().updateSetDataAfterAdd(setId, as.url, as.card_count);
                // Position i, sent as the i-th front[] value, is looked up with the key
                // String.valueOf(i) in both response maps. The results are written to
                // cardKeyIds[i].
                for (int i = 0; i < as.cardsMap.size(); ++i) {
                    // Card Info
                    String cardOnlineId = as.cardsMap.get(String.valueOf(i));
                    DatabaseHandler.getInstance().setCardStatus(cardKeyIds[i], DbHelper.STATUS_SYNCED);
                    DatabaseHandler.getInstance().setCardWithOnlineId(cardKeyIds[i], cardOnlineId);
                    // Audio Info
                    Audio audio = as.audioMap.get(String.valueOf(i));
                    DatabaseHandler.getInstance().setCardWithAudioUrls(cardKeyIds[i], audio.front, audio.back, audio.hint);
                }
            } else {
                // Any other status resets the set and its cards to their unsynced and added
                // states. The job then ends normally, so it is not rerun.
                AppLog.dJob("Job Fails Add Set: " + setId);
                // Fail
                // remap all failed item status
                DatabaseHandler.getInstance().updateSetStatus(setId, DbHelper.STATUS_SET_NEW_NOT_SYNCED);
                DatabaseHandler.getInstance().updateSetStatusInfo(setId, DbHelper.STATUS_SET_INFO_NOT_SYNCED);
                for (String key : cardKeyIds)
                    DatabaseHandler.getInstance().setCardStatus(key, DbHelper.STATUS_ADD);
            }
        } else
            throw new Throwable();

        // final check for releasing
        if (frontBitmap != null) {
            frontBitmap.recycle();
            frontBitmap = null;
        }
        if (backBitmap != null) {
            backBitmap.recycle();
            backBitmap = null;
        }
        if (hintBitmap != null) {
            hintBitmap.recycle();
            hintBitmap = null;
        }
    }

    @Override
    public boolean shouldReRunOnThrowable(Throwable throwable) {
        // Every Throwable leads to a rerun, up to the limit of 3 set in getRetryLimit. After that,
        // the queue calls onCancel.
        return true;
    }

    @Override
    public int getRetryLimit() {
        return 3;
    }
}
