/*
 * In-memory copy of one set row. It holds descriptive fields from the server, the set's positions
 * in the mine, studied and favourites lists, and its local load and info status codes. An instance
 * is built either from field values or from a database Cursor. Its setters change only this
 * object; DbHelper, for example, changes a set's status through DatabaseHandler rather than
 * through these setters.
 */
package com.sm.android.Data;

import android.database.Cursor;

public class SetData {

	/**
	 * Column positions in the cursor passed to SetData(Cursor). Reading is by index, not by name,
	 * so the query must select the twenty columns in exactly this order.
	 */
	private static final int INT_SET_ID = 0;
	private static final int INT_SET_TITLE = 1;
	private static final int INT_SET_SUBJECT = 2;
	private static final int INT_SET_DESCRIPTION = 3;
	private static final int INT_SET_URL = 4;
	private static final int INT_SET_CARD_COUNT = 5;
	private static final int INT_SET_LANG_FRONT = 6;
	private static final int INT_SET_LANG_BACK = 7;
	private static final int INT_SET_LANG_HINT = 8;
	private static final int INT_SET_SCORE = 9;
	private static final int INT_SET_VIEWS = 10;
	private static final int INT_SET_HAS_IMAGE = 11;
	private static final int INT_SET_CREATED = 12;
	private static final int INT_SET_LAST_MODIFIED = 13;
	private static final int INT_SET_ACCESS = 14;
	private static final int INT_SET_MINE_STATUS = 15;
	private static final int INT_SET_STUDIED_STATUS = 16;
	private static final int INT_SET_FAV_STATUS = 17;
	private static final int INT_SET_STATUS = 18;
	private static final int INT_SET_INFO_STATUS = 19;
	
    private String setId;
	private String title;
	private String subject;
	private String description;
	private String url;
	private int cardCount;
	private String langFront;
	private String langBack;
	private String langHint;
	private float score;
	private int views;
	private int hasImage;
	private String created;
	/**
	 * Timestamp string that DbHelper passes to TimeUtils.isNeededUpdate. A null or empty value
	 * makes the set count as needing a refresh.
	 */
	private String lastModified;
	private String access;
	
	/**
	 * List membership. 0 means the set is not in the list, and DbHelper writes a positive value as
	 * the set's position in it.
	 */
	private int mineStatus;
	private int studiedStatus;
	private int favStatus;
	
	/**
	 * Load state. DbHelper compares it with STATUS_SET_JUST_ADD when deciding whether a set needs
	 * a refresh.
	 */
	private int setStatus;
	private int setInfoStatus;
	
	/**
	 * Leaves every field at its Java default: strings null and numbers zero. The status fields
	 * therefore read as 0, which equals the NOT, SET_LOADED and SET_INFO_SYNCED constants.
	 */
	public SetData(){}
	/**
	 * Takes values in the same order as the column indices above, so a constructor call lines up
	 * with the Cursor layout field for field.
	 */
	public SetData(String setId, 
	String title, 
	String subject, 
	String description, 
	String url,  
	int cardCount,
	String langFront, 
	String langBack, 
	String langHint, 
	float score, 
	int views, 
	int hasImage,
	String created, 
	String lastModified, 
	String access,
	int mineStatus,
	int studiedStatus,
	int favStatus,
	int setStatus,
	int setInfoStatus){
		
		this.setId = setId;
		this.title = title;
		this.subject = subject;
		this.description = description;
		this.url = url;
		this.cardCount = cardCount;
		this.langFront = langFront;
		this.langBack = langBack;
		this.langHint = langHint;
		this.score = score;
		this.views = views;
		this.hasImage = hasImage;
		this.created = created;
		this.lastModified = lastModified;
		this.access = access;
		this.mineStatus = mineStatus;
		this.studiedStatus = studiedStatus;
		this.favStatus = favStatus;
		this.setStatus = setStatus;
		this.setInfoStatus = setInfoStatus;
	}
	
	/**
	 * Reads only the row the cursor is on. The caller must first move the cursor onto a valid row,
	 * or the index reads fail.
	 */
	public SetData(Cursor cursor){
		setId = cursor.getString(INT_SET_ID);
		title = cursor.getString(INT_SET_TITLE);
		subject = cursor.getString(INT_SET_SUBJECT);
		description = cursor.getString(INT_SET_DESCRIPTION);
		url = cursor.getString(INT_SET_URL);
		cardCount = cursor.getInt(INT_SET_CARD_COUNT);
		langFront = cursor.getString(INT_SET_LANG_FRONT);
		langBack = cursor.getString(INT_SET_LANG_BACK);
		langHint = cursor.getString(INT_SET_LANG_HINT);
		score = cursor.getFloat(INT_SET_SCORE);
		views = cursor.getInt(INT_SET_VIEWS);
		hasImage = cursor.getInt(INT_SET_HAS_IMAGE);
		created = cursor.getString(INT_SET_CREATED);
		lastModified = cursor.getString(INT_SET_LAST_MODIFIED);
		access = cursor.getString(INT_SET_ACCESS);
		mineStatus = cursor.getInt(INT_SET_MINE_STATUS);
		studiedStatus = cursor.getInt(INT_SET_STUDIED_STATUS);
		favStatus = cursor.getInt(INT_SET_FAV_STATUS);
		setStatus = cursor.getInt(INT_SET_STATUS);
		setInfoStatus = cursor.getInt(INT_SET_INFO_STATUS);
	}
	
	/**
	 * Getters return the fields exactly as stored, with no defaults or conversions applied.
	 */
	public String getAccess() {
		return access;
	}
	public int getCardCount() {
		return cardCount;
	}
	public String getCreated() {
		return created;
	}
	public String getDescription() {
		return description;
	}
	public int getFavStatus() {
		return favStatus;
	}
	public int getHasImage() {
		return hasImage;
	}
	public String getLangBack() {
		return langBack;
	}
	public String getLangFront() {
		return langFront;
	}
	public String getLangHint() {
		return langHint;
	}
	public String getLastModified() {
		return lastModified;
	}
	public int getMineStatus() {
		return mineStatus;
	}
	public float getScore() {
		return score;
	}
	public String getSetId() {
		return setId;
	}
	public int getSetInfoStatus() {
		return setInfoStatus;
	}
	public int getSetStatus() {
		return setStatus;
	}
	public int getStudiedStatus() {
		return studiedStatus;
	}
	public String getSubject() {
		return subject;
	}
	public String getTitle() {
		return title;
	}
	public String getUrl() {
		return url;
	}
	public int getViews() {
		return views;
	}
	/**
	 * Setters accept any value without checks, including status codes outside the DbHelper
	 * constants.
	 */
	public void setAccess(String access) {
		this.access = access;
	}
	public void setCardCount(int cardCount) {
		this.cardCount = cardCount;
	}
	public void setCreated(String created) {
		this.created = created;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public void setFavStatus(int favStatus) {
		this.favStatus = favStatus;
	}
	public void setHasImage(int hasImage) {
		this.hasImage = hasImage;
	}
	public void setLangBack(String langBack) {
		this.langBack = langBack;
	}
	public void setLangFront(String langFront) {
		this.langFront = langFront;
	}
	public void setLangHint(String langHint) {
		this.langHint = langHint;
	}
	public void setLastModified(String lastModified) {
		this.lastModified = lastModified;
	}
	public void setMineStatus(int mineStatus) {
		this.mineStatus = mineStatus;
	}
	public void setScore(float score) {
		this.score = score;
	}
	public void setSetId(String setId) {
		this.setId = setId;
	}
	public void setSetInfoStatus(int setInfoStatus) {
		this.setInfoStatus = setInfoStatus;
	}
	public void setSetStatus(int setStatus) {
		this.setStatus = setStatus;
	}
	public void setStudiedStatus(int studiedStatus) {
		this.studiedStatus = studiedStatus;
	}
	public void setSubject(String subject) {
		this.subject = subject;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public void setViews(int views) {
		this.views = views;
	}
	
	
	
	
}
