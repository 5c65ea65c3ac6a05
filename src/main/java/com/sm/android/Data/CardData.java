/*
 * Holds one flashcard row: text, image URLs, audio URLs and image ids for the front, back and hint
 * sides, plus set and online ids, order, status and four progress values. An instance comes from a
 * database Cursor read by fixed column positions, from the 23-argument constructor taking values
 * in the same order, or as a copy of another instance, and every field stays mutable through
 * setters. hasTextOnly, isEmpty, isEqual and isValidData judge a card only by its text and image
 * URLs. None of them looks at audio, ids or progress fields.
 */
package com.sm.android.Data;

import android.database.Cursor;

import com.sm.android.Utils.StrUtils;

public class CardData {
	/**
	 * Zero-based column positions read by the Cursor constructor. The query that produced the
	 * cursor must project its columns in exactly this order, 0 through 22, or fields are filled
	 * from the wrong columns.
	 */
	private static final int INT_CARD_KEY_ID        = 0;
	private static final int INT_CARD_ID            = 1;
	private static final int INT_CARD_FRONT         = 2;
	private static final int INT_CARD_BACK         	= 3;
	private static final int INT_CARD_HINT          = 4;
	private static final int INT_CARD_FRONT_IMAGE 	= 5;
	private static final int INT_CARD_BACK_IMAGE  	= 6;
	private static final int INT_CARD_HINT_IMAGE    = 7;
	private static final int INT_CARD_LAST_MODIFIED = 8;
	private static final int INT_CARD_STATUS        = 9;
	private static final int INT_SET_ID             = 10;
	private static final int INT_CARD_ONLINE_ID     = 11;
	private static final int INT_CARD_ORDER         = 12;
	private static final int INT_CARD_FRONT_AUDIO  	= 13;
	private static final int INT_CARD_BACK_AUDIO  	= 14;
	private static final int INT_CARD_HINT_AUDIO   	= 15;
	private static final int INT_CARD_FRONT_IMAGE_ID = 16;
	private static final int INT_CARD_BACK_IMAGE_ID  = 17; 
	private static final int INT_CARD_HINT_IMAGE_ID  = 18;	
	private static final int INT_STANDARD_PROCESS    = 19;
	private static final int INT_STANDARD_SEEN       = 20;	
	private static final int INT_CRAM_BUCKET         = 21;
	private static final int INT_CRAM_SEEN           = 22;	
	
	/**
	 * Fields follow the column order above. Any string field may be null wherever the cursor
	 * column or the constructor argument was null.
	 */
	private String cardKeyId;
	private String cardId;
	private String frontStr;
	private String backStr;
	private String hintStr;
	private String imageFrontUrl;
	private String imageBackUrl;
	private String imageHintUrl;
	private String lastModified;
	private int cardStatus;
	private String setId;
	private String cardOnlineId;
	private int cardOrder;	
	private String audioFrontUrl;
	private String audioBackUrl;
	private String audioHintUrl;
	private String imageFrontId;
	private String imageBackId;
	private String imageHintId;
	
	/**
	 * Filled from columns 19 to 22; this class only stores and returns these values.
	 */
	private String standardProcess;
	private int standardSeen;
	
	private int cramBucket;
	private int cramSeen;
	
	/**
	 * Arguments follow the column order.
	 */
	public CardData(String cardKeyId, String cardId, String frontStr,
			String backStr, String hintStr, String imageFrontUrl,
			String imageBackUrl, String imageHintUrl, String lastModified,
			int cardStatus, String setId, String cardOnlineId, int cardOrder, String audioFrontUrl,
			String audioBackUrl, String audioHintUrl, String imageFrontId, 
			String imageBackId, String imageHintId,
			String standardProcess, int standardSeen, int cramBucket, int cramSeen
			) {

		// Plain assignments with no checks, so nulls and any int values are kept as given and only
		// show up later in the predicates below.
		this.cardKeyId    = cardKeyId;
		this.cardId       = cardId;
		this.frontStr     = frontStr;
		this.backStr      = backStr;
		this.hintStr      = hintStr;
		this.imageFrontUrl  = imageFrontUrl;
		this.imageBackUrl   = imageBackUrl;
		this.imageHintUrl   = imageHintUrl;
		this.lastModified = lastModified;
		this.cardStatus   = cardStatus;
		this.setId        = setId;
		this.cardOnlineId = cardOnlineId; 
		this.cardOrder    = cardOrder;
		this.audioFrontUrl = audioFrontUrl;
		this.audioBackUrl  = audioBackUrl;
		this.audioHintUrl  = audioHintUrl;
		this.imageFrontId  = imageFrontId;
		this.imageBackId   = imageBackId;
		this.imageHintId   = imageHintId;
		this.standardProcess = standardProcess;
		this.standardSeen    = standardSeen;
		this.cramBucket      = cramBucket;
		this.cramSeen        = cramSeen;
	}

	/**
	 * Getters return the stored values directly, so any string may be null.
	 */
	public String getAudioBackUrl() {
		return audioBackUrl;
	}

	public String getAudioFrontUrl() {
		return audioFrontUrl;
	}

	public String getAudioHintUrl() {
		return audioHintUrl;
	}

	public String getBackStr() {
		return backStr;
	}

	public String getCardId() {
		return cardId;
	}

	public String getCardKeyId() {
		return cardKeyId;
	}

	public String getCardOnlineId() {
		return cardOnlineId;
	}

	public int getCardOrder() {
		return cardOrder;
	}

	public int getCardStatus() {
		return cardStatus;
	}

	public int getCramBucket() {
		return cramBucket;
	}

	public int getCramSeen() {
		return cramSeen;
	}

	public String getFrontStr() {
		return frontStr;
	}

	public String getHintStr() {
		return hintStr;
	}

	public String getImageBackId() {
		return imageBackId;
	}

	public String getImageBackUrl() {
		return imageBackUrl;
	}

	public String getImageFrontId() {
		return imageFrontId;
	}

	public String getImageFrontUrl() {
		return imageFrontUrl;
	}

	public String getImageHintId() {
		return imageHintId;
	}

	public String getImageHintUrl() {
		return imageHintUrl;
	}

	public String getLastModified() {
		return lastModified;
	}

	public String getSetId() {
		return setId;
	}

	public String getStandardProcess() {
		return standardProcess;
	}

	public int getStandardSeen() {
		return standardSeen;
	}

	/**
	 * True when neither the front nor the back image URL is valid. The hint image and the audio
	 * URLs are not considered, so a card with only a hint image still counts as text-only.
	 */
	public boolean hasTextOnly() {
		boolean ret = !StrUtils.isValid(imageFrontUrl)
				&& !StrUtils.isValid(imageBackUrl);
		return ret;
	}

	/**
	 * Returns true only when all six fields (front, back and hint text and their image URLs) fail
	 * StrUtils.isValid. Audio URLs and image ids are ignored, so a card holding only audio counts
	 * as empty.
	 */
	public boolean isEmpty() {
		boolean ret = StrUtils.isValid(frontStr) || StrUtils.isValid(backStr)
				|| StrUtils.isValid(hintStr) || StrUtils.isValid(imageFrontUrl)
				|| StrUtils.isValid(imageBackUrl)
				|| StrUtils.isValid(imageHintUrl);
		return !ret;
	}

	public boolean isEqual(String front, String back, String hint, String frontImage, String backImage, String hintImage) {

		// Both sides go through StrUtils.toStringOrEmpty before equals, so a null argument or a
		// null field never throws and is compared by that method's result.
		boolean frontEqual = StrUtils.toStringOrEmpty(front).equals(StrUtils.toStringOrEmpty(frontStr));
		boolean backEqual = StrUtils.toStringOrEmpty(back).equals(StrUtils.toStringOrEmpty(backStr));
		boolean hintEqual = StrUtils.toStringOrEmpty(hint).equals(StrUtils.toStringOrEmpty(hintStr));
		boolean frontImageEqual = StrUtils.toStringOrEmpty(frontImage).equals(StrUtils.toStringOrEmpty(imageFrontUrl));
		boolean backImageEqual = StrUtils.toStringOrEmpty(backImage).equals(StrUtils.toStringOrEmpty(imageBackUrl));
		boolean hintImageEqual = StrUtils.toStringOrEmpty(hintImage).equals(StrUtils.toStringOrEmpty(imageHintUrl));

		// All six must match. Audio, ids, order, status and progress are not compared, so two
		// cards that differ only in audio are equal here.
		return frontEqual && backEqual && hintEqual && frontImageEqual && backImageEqual && hintImageEqual;
	}

	public boolean isValidData() {
		// Each side needs text or an image. Front text with only a back image passes, while front
		// text with no back text and no back image fails; the hint is optional.
		boolean frontValid = StrUtils.isValid(frontStr) || StrUtils.isValid(imageFrontUrl);
		boolean backValid = StrUtils.isValid(backStr) || StrUtils.isValid(imageBackUrl);
		return (frontValid && backValid);
	}

	/**
	 * Setters store values unchecked; changing a text or image URL changes what hasTextOnly,
	 * isEmpty, isEqual and isValidData report.
	 */
	public void setAudioBackUrl(String audioBackUrl) {
		this.audioBackUrl = audioBackUrl;
	}

	public void setAudioFrontUrl(String audioFrontUrl) {
		this.audioFrontUrl = audioFrontUrl;
	}

	public void setAudioHintUrl(String audioHintUrl) {
		this.audioHintUrl = audioHintUrl;
	}

	public void setBackStr(String backStr) {
		this.backStr = backStr;
	}

	public void setCardId(String cardId) {
		this.cardId = cardId;
	}

	public void setCardKeyId(String cardKeyId) {
		this.cardKeyId = cardKeyId;
	}

	public void setCardOnlineId(String cardOnlineId) {
		this.cardOnlineId = cardOnlineId;
	}

	public void setCardOrder(int cardOrder) {
		this.cardOrder = cardOrder;
	}

	public void setCardStatus(int cardStatus) {
		this.cardStatus = cardStatus;
	}

	public void setCramBucket(int cramBucket) {
		this.cramBucket = cramBucket;
	}

	public void setCramSeen(int cramSeen) {
		this.cramSeen = cramSeen;
	}

	public void setFrontStr(String frontStr) {
		this.frontStr = frontStr;
	}

	public void setHintStr(String hintStr) {
		this.hintStr = hintStr;
	}

	public void setImageBackId(String imageBackId) {
		this.imageBackId = imageBackId;
	}

	public void setImageBackUrl(String imageBackUrl) {
		this.imageBackUrl = imageBackUrl;
	}

	public void setImageFrontId(String imageFrontId) {
		this.imageFrontId = imageFrontId;
	}

	public void setImageFrontUrl(String imageFrontUrl) {
		this.imageFrontUrl = imageFrontUrl;
	}

	public void setImageHintId(String imageHintId) {
		this.imageHintId = imageHintId;
	}

	public void setImageHintUrl(String imageHintUrl) {
		this.imageHintUrl = imageHintUrl;
	}

	public void setLastModified(String lastModified) {
		this.lastModified = lastModified;
	}

	public void setSetId(String setId) {
		this.setId = setId;
	}

	public void setStandardProcess(String standardProcess) {
		this.standardProcess = standardProcess;
	}

	public void setStandardSeen(int standardSeen) {
		this.standardSeen = standardSeen;
	}

	/**
	 * Reads each field from its fixed position, so the cursor must already be on a row. getInt is
	 * used for the five int columns and getString for the rest.
	 */
	public CardData(Cursor c) {
		cardKeyId    = c.getString(INT_CARD_KEY_ID);
		cardId       = c.getString(INT_CARD_ID);
		frontStr     = c.getString(INT_CARD_FRONT);
		backStr      = c.getString(INT_CARD_BACK);
		hintStr      = c.getString(INT_CARD_HINT);
		imageFrontUrl  = c.getString(INT_CARD_FRONT_IMAGE);
		imageBackUrl   = c.getString(INT_CARD_BACK_IMAGE);
		imageHintUrl   = c.getString(INT_CARD_HINT_IMAGE);
		lastModified = c.getString(INT_CARD_LAST_MODIFIED);
		cardStatus   = c.getInt(INT_CARD_STATUS);
		setId        = c.getString(INT_SET_ID);
		cardOnlineId = c.getString(INT_CARD_ONLINE_ID);
		cardOrder    = c.getInt(INT_CARD_ORDER);
		audioFrontUrl  = c.getString(INT_CARD_FRONT_AUDIO);
		audioBackUrl   = c.getString(INT_CARD_BACK_AUDIO);
		audioHintUrl   = c.getString(INT_CARD_HINT_AUDIO);
		imageFrontId = c.getString(INT_CARD_FRONT_IMAGE_ID);
		imageBackId  = c.getString(INT_CARD_BACK_IMAGE_ID);
		imageHintId  = c.getString(INT_CARD_HINT_IMAGE_ID);
		standardProcess = c.getString(INT_STANDARD_PROCESS);
		standardSeen    = c.getInt(INT_STANDARD_SEEN);
		cramBucket      = c.getInt(INT_CRAM_BUCKET);
		cramSeen        = c.getInt(INT_CRAM_SEEN);
	}
	
	/* Copy constructor */
	public CardData(CardData cc) {
		
		// Copies each field through its getter. Strings are shared but immutable, so later setter
		// calls on either instance leave the other unchanged.
		cardKeyId = cc.getCardKeyId();
		cardId  = cc.getCardId();
		frontStr = cc.getFrontStr();
		backStr = cc.getBackStr();
		hintStr = cc.getHintStr();
		
		imageFrontUrl = cc.getImageFrontUrl();
		imageBackUrl = cc.getImageBackUrl();
		imageHintUrl = cc.getImageHintUrl();
		lastModified = cc.getLastModified();
		cardStatus = cc.getCardStatus();
		setId = cc.getSetId();
		cardOnlineId = cc.getCardOnlineId();
		cardOrder = cc.getCardOrder();
		audioFrontUrl = cc.getAudioFrontUrl();
		audioBackUrl = cc.getAudioBackUrl();
		audioHintUrl = cc.getAudioHintUrl();
		
		imageFrontId = cc.getImageFrontId();
		imageBackId  = cc.getImageBackId();
		imageHintId  = cc.getImageHintId();
		
		standardProcess = cc.getStandardProcess();
		standardSeen = cc.getStandardSeen();
		
		cramBucket = cc.getCramBucket();
		cramSeen   = cc.getCramSeen();
	}
}
