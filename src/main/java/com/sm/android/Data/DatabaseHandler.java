/*
 * Keeps sets and their cards in SQLite, and serves every read and write of them through one shared
 * helper. Set rows are keyed by the local set id; card rows are keyed by a value derived from the
 * set and card ids. Status columns hold sync state: isSetSynced and the status queries read it,
 * and the update methods write it. Server replies enter through updateOrAddSetWithSetType and
 * loadSetToDb. Edits work on a temp copy made by createTempCardsBySetId. The card lists leave out
 * cards with deleting or undo statuses.
 */
package com.sm.android.Data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sm.android.GsonWrapper.Card;
import com.sm.android.GsonWrapper.Set;
import com.sm.android.Prefs.SharedPrefs;
import com.sm.android.Utils.App;
import com.sm.android.Utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The local database: one table of sets and one of cards, with columns in the order that
 * SetData(Cursor) and CardData(Cursor) read them. One helper serves the UI thread, the tasks and
 * the job queue.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

    private static final String DB_NAME = "memorizar.db";

    private static final String TABLE_SETS = "sets";
    private static final String TABLE_CARDS = "cards";

    /**
     * Every set query selects exactly these columns in this order. Adding a column means adding it
     * here, in onCreate, in setValues and in SetData(Cursor).
     */
    private static final String[] SET_COLUMNS = {"set_id", "title", "subject", "description", "url",
            "card_count", "lang_front", "lang_back", "lang_hint", "score", "views", "has_image",
            "created", "last_modified", "access", "mine_status", "studied_status", "fav_status",
            "set_status", "set_info_status"};

    /**
     * Same rule for cards: onCreate, cardValues and CardData(Cursor) must agree with these 23
     * columns.
     */
    private static final String[] CARD_COLUMNS = {"card_key_id", "card_id", "front", "back", "hint",
            "image_front", "image_back", "image_hint", "last_modified", "card_status", "set_id",
            "card_online_id", "card_order", "audio_front", "audio_back", "audio_hint",
            "image_front_id", "image_back_id", "image_hint_id", "standard_process", "standard_seen",
            "cram_bucket", "cram_seen"};

    /** Cards being deleted or removed in an edit copy; every list but the edit lists skips them. */
    private static final String NOT_DELETED = "card_status NOT IN (5, 6, 12)";
    /**
     * BETWEEN is inclusive, so statuses 20 through 26 all count as undo. Queries that list the
     * cards that stay add NOT UNDO to NOT_DELETED.
     */
    private static final String UNDO = "card_status BETWEEN 20 AND 26";

    /**
     * Cleared by closeDb, so a later getInstance builds a new helper.
     */
    private static DatabaseHandler instance;

    public static synchronized DatabaseHandler getInstance(Context context) {
        if (instance == null) {
            // Using the application context keeps the helper from holding on to an Activity.
            instance = new DatabaseHandler(context.getApplicationContext());
        }
        return instance;
    }

    public static DatabaseHandler getInstance() {
        return getInstance(App.getInstance());
    }

    private DatabaseHandler(Context context) {
        // Raising Utils.APP_DB_VERSION makes SQLiteOpenHelper call onUpgrade on the next open.
        super(context, DB_NAME, null, Utils.APP_DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_SETS + " (set_id TEXT PRIMARY KEY, title TEXT, subject TEXT,"
                + " description TEXT, url TEXT, card_count INTEGER, lang_front TEXT, lang_back TEXT,"
                + " lang_hint TEXT, score REAL, views INTEGER, has_image INTEGER, created TEXT,"
                + " last_modified TEXT, access TEXT, mine_status INTEGER DEFAULT 0,"
                + " studied_status INTEGER DEFAULT 0, fav_status INTEGER DEFAULT 0,"
                + " set_status INTEGER DEFAULT 0, set_info_status INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE " + TABLE_CARDS + " (card_key_id TEXT PRIMARY KEY, card_id TEXT,"
                + " front TEXT, back TEXT, hint TEXT, image_front TEXT, image_back TEXT, image_hint TEXT,"
                + " last_modified TEXT, card_status INTEGER DEFAULT 0, set_id TEXT, card_online_id TEXT,"
                + " card_order INTEGER DEFAULT 0, audio_front TEXT, audio_back TEXT, audio_hint TEXT,"
                + " image_front_id TEXT, image_back_id TEXT, image_hint_id TEXT, standard_process TEXT,"
                + " standard_seen INTEGER DEFAULT 0, cram_bucket INTEGER DEFAULT 0,"
                + " cram_seen INTEGER DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade from any older version drops both tables, losing every local set, card and
        // unsynced change, then recreates them empty.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SETS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CARDS);
        onCreate(db);
    }

    public void dropTables() {
        // Reuses the upgrade path to wipe both tables; onUpgrade ignores the version numbers.
        onUpgrade(getWritableDatabase(), 0, 0);
    }

    /** The next getInstance() call opens the database again. */
    public void closeDb() {
        // Locks the same class monitor as the static synchronized getInstance, so the reset cannot
        // interleave with creating the instance.
        synchronized (DatabaseHandler.class) {
            close();
            // Another instance may already have replaced this one; only the current one is
            // cleared.
            if (instance == this) {
                instance = null;
            }
        }
    }

    public void beginTrans() {
        // Android ties a transaction to the calling thread, so endTrans must run on the same
        // thread that called beginTrans.
        getWritableDatabase().beginTransaction();
    }

    public void endTrans() {
        SQLiteDatabase db = getWritableDatabase();
        // Marks success before ending, so everything since beginTrans is committed; nothing here
        // rolls back.
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    // ---- sets ----

    private ArrayList<SetData> querySets(String where, String[] args, String orderBy) {
        ArrayList<SetData> sets = new ArrayList<SetData>();
        Cursor c = getReadableDatabase().query(TABLE_SETS, SET_COLUMNS, where, args, null, null, orderBy);
        // Builds one SetData per row; the cursor is closed after the last row.
        while (c.moveToNext()) {
            sets.add(new SetData(c));
        }
        c.close();
        return sets;
    }

    public SetData getSetData(String setId) {
        List<SetData> sets = querySets("set_id = ?", new String[]{setId}, null);
        // set_id is the primary key, so at most one row matches; returns null when none does.
        return sets.isEmpty() ? null : sets.get(0);
    }

    public ArrayList<SetData> getAllSetData() {
        return querySets(null, null, null);
    }

    /** Sets being deleted are left out of the dashboard lists. */
    private ArrayList<SetData> getListSetData(String statusColumn) {
        // Only sets placed in a list have a positive value in that column, and a larger value
        // sorts first: fav_status 3 lists before 1, and 0 is left out.
        return querySets(statusColumn + " > 0 AND set_status NOT IN (2, 3)", null, statusColumn + " DESC");
    }

    public ArrayList<SetData> getAllMineSetData() {
        return getListSetData("mine_status");
    }

    public ArrayList<SetData> getAllStudiedSetData() {
        return getListSetData("studied_status");
    }

    public ArrayList<SetData> getAllFavSetData() {
        return getListSetData("fav_status");
    }

    /**
     * Any set status is matched, drafts and sets being deleted included.
     */
    public List<SetData> getAllSetDataWithStatus(int setStatus) {
        return querySets("set_status = ?", new String[]{String.valueOf(setStatus)}, null);
    }

    public List<SetData> getAllSetDataWithInfoNotSynced() {
        return querySets("set_info_status = ?",
                new String[]{String.valueOf(DbHelper.STATUS_SET_INFO_NOT_SYNCED)}, null);
    }

    private void updateSetColumn(String setId, String column, Object value) {
        ContentValues values = new ContentValues();
        // Values are written as text. The INTEGER columns convert numeric text back to integers
        // through SQLite type affinity, so numeric comparisons on them still work.
        values.put(column, String.valueOf(value));
        // An unknown set id updates nothing and raises no error.
        getWritableDatabase().update(TABLE_SETS, values, "set_id = ?", new String[]{setId});
    }

    public void updateSetStatus(String setId, int setStatus) {
        updateSetColumn(setId, "set_status", setStatus);
    }

    public void updateSetStatusInfo(String setId, int setInfoStatus) {
        updateSetColumn(setId, "set_info_status", setInfoStatus);
    }

    public void updateSetMineStatus(String setId, int status) {
        updateSetColumn(setId, "mine_status", status);
    }

    public void updateSetStudiedStatus(String setId, int status) {
        updateSetColumn(setId, "studied_status", status);
    }

    public void updateSetFavStatus(String setId, int status) {
        updateSetColumn(setId, "fav_status", status);
    }

    public void updateSetDataLastModified(String setId, String lastModified) {
        updateSetColumn(setId, "last_modified", lastModified);
    }

    private int getMaxOf(String column) {
        // IFNULL yields 0 when the table is empty.
        return (int) DatabaseUtils.longForQuery(getReadableDatabase(),
                "SELECT IFNULL(MAX(" + column + "), 0) FROM " + TABLE_SETS, null);
    }

    public int getMaxSetMineStatus() {
        return getMaxOf("mine_status");
    }

    public int getMaxSetStudiedStatus() {
        return getMaxOf("studied_status");
    }

    public int getMaxSetFavStatus() {
        return getMaxOf("fav_status");
    }

    /**
     * A set may be refreshed from the server only when nothing of it waits to be sent: its info
     * and card order are synced, it is neither new nor being deleted, and all its cards are
     * synced.
     */
    public boolean isSetSynced(String setId) {
        SetData setData = getSetData(setId);
        // A missing set counts as not synced, and the card order status from DbXml is read only
        // when the info is synced.
        if (setData == null || setData.getSetInfoStatus() != DbHelper.STATUS_SET_INFO_SYNCED
                || DbXml.getInstance().getSetCardOrderStatus(setId) != DbHelper.STATUS_SET_CARD_ORDER_SYNCED) {
            return false;
        }
        int status = setData.getSetStatus();
        // Only these three set statuses qualify; any other, a draft for one, means the set still
        // has something to send.
        if (status != DbHelper.STATUS_SET_LOADED && status != DbHelper.STATUS_SET_NOT_LOADED
                && status != DbHelper.STATUS_SET_JUST_ADD) {
            return false;
        }
        // Any card of the set whose status is not 0 blocks the refresh, including a card being
        // deleted.
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE_CARDS,
                "set_id = ? AND card_status != 0", new String[]{setId}) == 0;
    }

    private static ContentValues setInfoValues(Set set) {
        // Leaves out set_id, last_modified and the five status columns, so an update with these
        // values keeps them as they are.
        ContentValues values = new ContentValues();
        values.put("title", set.title);
        values.put("subject", set.subject);
        values.put("description", set.description);
        values.put("url", set.url);
        values.put("card_count", set.card_count);
        values.put("lang_front", set.lang_front);
        values.put("lang_back", set.lang_back);
        values.put("lang_hint", set.lang_hint);
        values.put("score", set.score);
        values.put("views", set.views);
        values.put("has_image", set.has_image);
        values.put("created", set.created);
        values.put("access", set.access);
        return values;
    }

    /**
     * Stores a set the server lists for the user. A known set gets its info updated, keeping its
     * last_modified (compared later to find stale sets) and its list positions; a new one is
     * marked just added, so that its cards are fetched.
     */
    public void updateOrAddSetWithSetType(Set set) {
        // The server's id is mapped to the local id first, so rows are stored under local ids.
        String setId = SharedPrefs.getInstance().getSetLocalId(set.set_id);
        ContentValues values = setInfoValues(set);
        SQLiteDatabase db = getWritableDatabase();
        // A new row gets no last_modified; it stays null in the table until loadSetToDb fills it.
        if (getSetData(setId) != null) {
            db.update(TABLE_SETS, values, "set_id = ?", new String[]{setId});
        } else {
            values.put("set_id", setId);
            values.put("set_status", DbHelper.STATUS_SET_JUST_ADD);
            db.insert(TABLE_SETS, null, values);
        }
    }

    public void deleteSetData(String setId) {
        getWritableDatabase().delete(TABLE_SETS, "set_id = ?", new String[]{setId});
    }

    private static ContentValues setValues(SetData set) {
        // Writes all twenty columns, so updateSetData overwrites every stored field, statuses
        // included, with what the SetData holds.
        ContentValues values = new ContentValues();
        values.put("set_id", set.getSetId());
        values.put("title", set.getTitle());
        values.put("subject", set.getSubject());
        values.put("description", set.getDescription());
        values.put("url", set.getUrl());
        values.put("card_count", set.getCardCount());
        values.put("lang_front", set.getLangFront());
        values.put("lang_back", set.getLangBack());
        values.put("lang_hint", set.getLangHint());
        values.put("score", set.getScore());
        values.put("views", set.getViews());
        values.put("has_image", set.getHasImage());
        values.put("created", set.getCreated());
        values.put("last_modified", set.getLastModified());
        values.put("access", set.getAccess());
        values.put("mine_status", set.getMineStatus());
        values.put("studied_status", set.getStudiedStatus());
        values.put("fav_status", set.getFavStatus());
        values.put("set_status", set.getSetStatus());
        values.put("set_info_status", set.getSetInfoStatus());
        return values;
    }

    public void updateSetData(SetData set) {
        // A SetData whose id has no row updates nothing.
        getWritableDatabase().update(TABLE_SETS, setValues(set), "set_id = ?", new String[]{set.getSetId()});
    }

    /** The server now holds the new set: it is loaded and its info synced. */
    public void updateSetDataAfterAdd(String setId, String url, int cardCount) {
        ContentValues values = new ContentValues();
        values.put("url", url);
        values.put("card_count", cardCount);
        values.put("set_status", DbHelper.STATUS_SET_LOADED);
        values.put("set_info_status", DbHelper.STATUS_SET_INFO_SYNCED);
        getWritableDatabase().update(TABLE_SETS, values, "set_id = ?", new String[]{setId});
    }

    /** A set made on the device: a draft at the top of my sets until it is saved. */
    public String createNewOffLineSet(SetData set) {
        // The id is assigned before the insert, so the returned id is the one stored.
        set.setSetId(DbHelper.getOffLineNewSetId());
        set.setSetStatus(DbHelper.STATUS_SET_DRAFT);
        set.setSetInfoStatus(DbHelper.STATUS_SET_INFO_NOT_SYNCED);
        // Max plus one puts the draft first in the DESC list: existing mine_status values 2 and 5
        // give 6, and an empty table gives 1.
        set.setMineStatus(getMaxSetMineStatus() + 1);
        getWritableDatabase().insert(TABLE_SETS, null, setValues(set));
        return set.getSetId();
    }

    /**
     * Stores a whole set from the server: its info, and its cards in the server's order. Cards
     * with changes not yet sent are kept as they are.
     */
    public void loadSetToDb(Set set) {
        String setId = SharedPrefs.getInstance().getSetLocalId(set.set_id);
        SQLiteDatabase db = getWritableDatabase();
        // The set row and its cards are replaced together or not at all.
        db.beginTransaction();
        try {
            ContentValues values = setInfoValues(set);
            values.put("last_modified", set.last_modified);
            values.put("set_status", DbHelper.STATUS_SET_LOADED);
            // update returns the number of rows changed; 0 means the set is unknown here, so it is
            // inserted with the same values.
            if (db.update(TABLE_SETS, values, "set_id = ?", new String[]{setId}) == 0) {
                values.put("set_id", setId);
                db.insert(TABLE_SETS, null, values);
            }
            // Only status 0 cards are cleared. Rows with any other status stay, and because the
            // server's card has the same key, CONFLICT_IGNORE below skips it.
            db.delete(TABLE_CARDS, "set_id = ? AND card_status = 0", new String[]{setId});
            // A reply with no cards array loads as a set with no cards.
            Card[] cards = set.cards == null ? new Card[0] : set.cards;
            for (int i = 0; i < cards.length; i++) {
                Card card = cards[i];
                // The loop index becomes card_order, so cards keep the server's order starting at
                // 0. The server card id also serves as the online id.
                CardData cardData = new CardData(DbHelper.getCardKeyId(setId, card.card_id), card.card_id,
                        card.front, card.back, card.hint, card.image_front, card.image_url, card.image_hint,
                        card.last_modified, DbHelper.STATUS_SYNCED, setId, card.card_id, i,
                        card.audio_front, card.audio_back, card.audio_hint, null, null, null, null, 0, 0, 0);
                db.insertWithOnConflict(TABLE_CARDS, null, cardValues(cardData), SQLiteDatabase.CONFLICT_IGNORE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** The stellar game needs text on every card: cards with images are not offered. */
    public boolean isStellarAvailable(String setId) {
        // The scan ends at the first card that is not text only.
        List<CardData> cards = getAllCardDataBySetId(setId);
        for (CardData card : cards) {
            if (!card.hasTextOnly()) {
                return false;
            }
        }
        // A set with no listed cards gives false.
        return !cards.isEmpty();
    }

    // ---- cards ----

    private ArrayList<CardData> queryCards(String where, String[] args) {
        ArrayList<CardData> cards = new ArrayList<CardData>();
        // Rows come back sorted by card_order, so every card list is in the set's display order.
        Cursor c = getReadableDatabase().query(TABLE_CARDS, CARD_COLUMNS, where, args, null, null,
                "card_order ASC");
        while (c.moveToNext()) {
            cards.add(new CardData(c));
        }
        c.close();
        return cards;
    }

    private static ContentValues cardValues(CardData card) {
        ContentValues values = new ContentValues();
        // The key is computed from the set id and card id, not taken from the CardData, so the
        // stored key always follows those two fields.
        values.put("card_key_id", DbHelper.getCardKeyId(card.getSetId(), card.getCardId()));
        values.put("card_id", card.getCardId());
        values.put("front", card.getFrontStr());
        values.put("back", card.getBackStr());
        values.put("hint", card.getHintStr());
        values.put("image_front", card.getImageFrontUrl());
        values.put("image_back", card.getImageBackUrl());
        values.put("image_hint", card.getImageHintUrl());
        values.put("last_modified", card.getLastModified());
        values.put("card_status", card.getCardStatus());
        values.put("set_id", card.getSetId());
        values.put("card_online_id", card.getCardOnlineId());
        values.put("card_order", card.getCardOrder());
        values.put("audio_front", card.getAudioFrontUrl());
        values.put("audio_back", card.getAudioBackUrl());
        values.put("audio_hint", card.getAudioHintUrl());
        values.put("image_front_id", card.getImageFrontId());
        values.put("image_back_id", card.getImageBackId());
        values.put("image_hint_id", card.getImageHintId());
        values.put("standard_process", card.getStandardProcess());
        values.put("standard_seen", card.getStandardSeen());
        values.put("cram_bucket", card.getCramBucket());
        values.put("cram_seen", card.getCramSeen());
        return values;
    }

    public long getNumOfCardsBySetId(String setId) {
        // Counts the cards still shown, undo cards included.
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE_CARDS,
                "set_id = ? AND " + NOT_DELETED, new String[]{setId});
    }

    public long getNumOfCardsBySetIdWithNoDeleteStatus(String setId) {
        // Like getNumOfCardsBySetId, but also without the undo statuses 20 to 26.
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE_CARDS,
                "set_id = ? AND " + NOT_DELETED + " AND NOT " + UNDO, new String[]{setId});
    }

    /** 0 for a set without cards. */
    public int getMaxCardOrder(String setId) {
        return (int) DatabaseUtils.longForQuery(getReadableDatabase(),
                "SELECT IFNULL(MAX(card_order), 0) FROM " + TABLE_CARDS + " WHERE set_id = ?",
                new String[]{setId});
    }

    public List<CardData> getAllCardDataBySetId(String setId) {
        return queryCards("set_id = ? AND " + NOT_DELETED, new String[]{setId});
    }

    public List<CardData> getAllCardDataFromNewSet(String setId, int cardStatus) {
        // Matches one exact status, with no NOT_DELETED filter.
        return queryCards("set_id = ? AND card_status = ?", new String[]{setId, String.valueOf(cardStatus)});
    }

    public List<CardData> getAllCardDataInUndoStatus(String setId) {
        return queryCards("set_id = ? AND " + UNDO, new String[]{setId});
    }

    /** The changes made in an edit copy: added (10), edited (11), removed (12 and the swiped). */
    public List<CardData> getAllCardDataUpdated(String tempSetId) {
        return queryCards("set_id = ? AND (card_status IN (10, 11, 12) OR " + UNDO + ")",
                new String[]{tempSetId});
    }

    public List<CardData> getAllCardDataInAddEditRequestStatus() {
        // Not limited to one set: rows with status 1 or 2 from every set are returned.
        return queryCards("card_status IN (1, 2)", null);
    }

    public List<CardData> getAllCardDataInDeleteRequestStatus() {
        // Status 5 is one that NOT_DELETED hides, so these cards appear only here.
        return queryCards("card_status = 5", null);
    }

    public List<String> getAllCardKeyIdWithNoUndoStatus(String setId) {
        List<String> keys = new ArrayList<String>();
        // Same filter as getNumOfCardsBySetIdWithNoDeleteStatus, so the list size equals that
        // count.
        for (CardData card : queryCards("set_id = ? AND " + NOT_DELETED + " AND NOT " + UNDO,
                new String[]{setId})) {
            keys.add(card.getCardKeyId());
        }
        return keys;
    }

    public CardData getCardData(String cardKeyId) {
        List<CardData> cards = queryCards("card_key_id = ?", new String[]{cardKeyId});
        // A lookup by primary key: one card, or null.
        return cards.isEmpty() ? null : cards.get(0);
    }

    public CardData getCardData(String setId, String cardId) {
        return getCardData(DbHelper.getCardKeyId(setId, cardId));
    }

    public int getCardStatus(String cardKeyId) {
        CardData card = getCardData(cardKeyId);
        // A missing card reports STATUS_INVALID instead of failing.
        return card == null ? DbHelper.STATUS_INVALID : card.getCardStatus();
    }

    private int updateCardColumns(String cardKeyId, ContentValues values) {
        return getWritableDatabase().update(TABLE_CARDS, values, "card_key_id = ?", new String[]{cardKeyId});
    }

    /** Returns the number of cards changed. */
    public int setCardStatus(String cardKeyId, int cardStatus) {
        ContentValues values = new ContentValues();
        values.put("card_status", cardStatus);
        // Returns 0 when no card has that key.
        return updateCardColumns(cardKeyId, values);
    }

    /** The card is stored under the key of its set and card ids. */
    public void addCardData(CardData card) {
        // CONFLICT_REPLACE removes any row with the same key first, so adding a card twice keeps
        // the later copy.
        getWritableDatabase().insertWithOnConflict(TABLE_CARDS, null, cardValues(card),
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void updateCardData(CardData card) {
        // The row is found by the card's stored key, but cardValues writes a key built from its
        // set and card ids; if the two differ, the row takes the new key.
        updateCardColumns(card.getCardKeyId(), cardValues(card));
    }

    public void deleteCardData(String cardKeyId) {
        getWritableDatabase().delete(TABLE_CARDS, "card_key_id = ?", new String[]{cardKeyId});
    }

    public void deleteAllCardDataBySetID(String setId) {
        // Removes every card of the set whatever its status, pending changes included.
        getWritableDatabase().delete(TABLE_CARDS, "set_id = ?", new String[]{setId});
    }

    public void updateCardOrder(String cardKeyId, int cardOrder) {
        ContentValues values = new ContentValues();
        values.put("card_order", cardOrder);
        updateCardColumns(cardKeyId, values);
    }

    public void setCardWithOnlineId(String cardKeyId, String onlineId) {
        ContentValues values = new ContentValues();
        values.put("card_online_id", onlineId);
        updateCardColumns(cardKeyId, values);
    }

    public void setCardWithAudioUrls(String cardKeyId, String audioFront, String audioBack, String audioHint) {
        ContentValues values = new ContentValues();
        values.put("audio_front", audioFront);
        values.put("audio_back", audioBack);
        values.put("audio_hint", audioHint);
        updateCardColumns(cardKeyId, values);
    }

    /** Every card that stays in the set has both sides filled. */
    public boolean isSetCardDataValid(String setId) {
        for (CardData card : queryCards("set_id = ? AND " + NOT_DELETED + " AND NOT " + UNDO,
                new String[]{setId})) {
            if (!card.isValidData()) {
                return false;
            }
        }
        return true;
    }

    /** The edit copy of a set: its cards under the temp set id, keeping their ids and status. */
    public void createTempCardsBySetId(String setId) {
        String tempSetId = DbHelper.getTempSetId(setId);
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // Clears any earlier copy, so repeated calls start from the current cards only.
            db.delete(TABLE_CARDS, "set_id = ?", new String[]{tempSetId});
            // Copies only the cards that NOT_DELETED lets through, undo ones included, in card
            // order.
            for (CardData card : getAllCardDataBySetId(setId)) {
                card.setSetId(tempSetId);
                // The key is rebuilt after the set id changes, so the copy does not collide with
                // the original card's row.
                card.setCardKeyId(DbHelper.getCardKeyId(card));
                db.insert(TABLE_CARDS, null, cardValues(card));
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Puts back the copy kept before an edit, if there is one, and drops that copy. */
    public void reverseCardDataToOrig(String cardKeyId, String setId) {
        // The kept copy lives under a key derived from the card key. When there is none, the card
        // has no earlier version and is left alone.
        CardData org = getCardData(DbHelper.getOrgCardKeyId(cardKeyId));
        if (org != null) {
            // The copy's own row is dropped before it is moved to setId, so only one row for it
            // remains.
            deleteCardData(org.getCardKeyId());
            org.setSetId(setId);
            org.setCardKeyId(DbHelper.getCardKeyId(org));
            // The edited card is removed before the copy is added, and addCardData replaces any
            // row still holding the new key.
            deleteCardData(cardKeyId);
            addCardData(org);
        }
    }
}
