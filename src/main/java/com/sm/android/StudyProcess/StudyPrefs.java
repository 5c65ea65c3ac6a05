/*
 * Persists per-set study progress for two modes, one whose keys start with "mem" and one whose
 * keys start with "cram", in a private SharedPreferences file named by ID. Most keys are a fixed
 * prefix plus a set id. Many methods read that id from SharedPrefs under CURRENT_STUDYING_SET_ID,
 * so they act on whichever set is current at call time, while methods taking a setId parameter act
 * on the set given. Lists and results are turned into strings by ListUtil, and mode data is Gson
 * JSON of StudyMode. Writes go through one long-lived editor and are flushed with
 * SharedPrefsCompat.apply, except clear(), which commits.
 */
package com.sm.android.StudyProcess;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sm.android.Base.StudyMode;
import com.sm.android.Prefs.ModePrefs;
import com.sm.android.Prefs.SharedPrefs;
import com.sm.android.Prefs.SharedPrefsCompat;
import com.sm.android.Utils.App;

import java.util.List;

/**
 * Lazily created singleton shared by callers through getInstance; the public constructor also lets
 * callers build separate instances over the same preferences file.
 */
public class StudyPrefs {
    public static final String ID = "memorizar.study.prefs";
    /**
     * Each of these prefixes is completed by appending a set id, so every set keeps its own copy
     * of each value and clearing one set leaves the others untouched.
     */
    public static final String MEM_MODE_DATA = "mem.mode.data?id=";
    public static final String MEM_MAZE = "mem.maze?id=";
    public static final String MEM_CARD_ORDER = "mem.card.order?id=";
    public static final String MEM_CURRENT_ROUND_RESULT = "mem.current.round.result?id=";
    public static final String MEM_CURRENT_LEVEL = "mem.current.level?id=";
    public static final String MEM_LEVEL_RESULTS = "mem.level.results?id=?";
    public static final String CRAM_MODE_DATA = "cram.mode.data?id=";
    public static final String CRAM_MAZE = "cram.maze?id=";
    public static final String CRAM_CURRENT_ROUND_RESULT = "cram.current.round.result?id=";
    public static final String CRAM_CARD_ORDER = "cram.card.order?id=";
    public static final String CRAM_CURRENT_BUCKET_NUM = "cram.current.bucket.num?id=";
    public static final String CRAM_NEXT_BUCKET_NUM = "cram.next.bucket.num?id=";
    public static final String CRAM_BUCKET_RIGHT = "cram.bucket.right?id=";
    public static final String CRAM_BUCKET_WRONG = "cram.bucket.wrong?id=";
    public static final String MEM_CARD_IDS = "mem.card.ids?id=";
    /**
     * Read from SharedPrefs, not from this file, so the current set is chosen elsewhere; when it
     * is unset the id is "" and all such keys collapse to the bare prefix.
     */
    private static final String CURRENT_STUDYING_SET_ID = "memorizar.current.studying.set.id";
    private static StudyPrefs mInstance;
    private SharedPreferences sPrefs;
    /**
     * Held for the whole lifetime of the instance, so edits staged by one method and not yet
     * applied are flushed by the next apply from any method.
     */
    private SharedPreferences.Editor sPrefsEditor;

    public StudyPrefs(Context ctx) {
        this.sPrefs = ctx.getSharedPreferences(ID, Context.MODE_PRIVATE);
        this.sPrefsEditor = sPrefs.edit();
    }

    /**
     * Created on first call from the application context of App, so the instance does not hold on
     * to any activity context.
     */
    public static StudyPrefs getInstance() {

        if (mInstance == null) {
            Context ctx = App.getInstance().getApplicationContext();
            mInstance = new StudyPrefs(ctx);
        }

        return mInstance;
    }

    /**
     * Read-modify-write append: the new level's encoded right/wrong pair is concatenated onto the
     * stored string, which starts as "" for a fresh set, so each call adds one more level entry
     * for getMemLevelResults to parse.
     */
    public void addMemLevelResult(int rightCard, int wrongCard) {
        String setId = SharedPrefs.getInstance().getString(CURRENT_STUDYING_SET_ID, "");
        String mem_level_results = getString(MEM_LEVEL_RESULTS + setId, "");
        mem_level_results = mem_level_results + ListUtil.getLevelResultInString(rightCard, wrongCard);
        putString(MEM_LEVEL_RESULTS + setId, mem_level_results);
    }

    /**
     * Wipes every key in this file for all sets, and uses a synchronous commit rather than apply.
     */
    public void clear() {
        sPrefsEditor.clear();
        sPrefsEditor.commit();
    }

    /**
     * Also resets the cram fragment position in ModePrefs to 0 for the current set, then stages
     * blank strings and zero ints for every cram key so a single apply writes them all as one
     * batch.
     */
    public void clearAllCramDataForSafety() {
        String setId = SharedPrefs.getInstance().getString(CURRENT_STUDYING_SET_ID, "");

        ModePrefs.getInstance().putInt(ModePrefs.CURRENT_FRAG_OF_CRAM + setId, 0);

        sPrefsEditor.putString(CRAM_MODE_DATA + setId, "");
        sPrefsEditor.putString(CRAM_MAZE + setId, "");
        sPrefsEditor.putString(CRAM_CARD_ORDER + setId, "");
        sPrefsEditor.putInt(CRAM_CURRENT_BUCKET_NUM + setId, 0);
        sPrefsEditor.putInt(CRAM_NEXT_BUCKET_NUM + setId, 0);
        sPrefsEditor.putInt(CRAM_BUCKET_RIGHT + setId, 0);
        sPrefsEditor.putInt(CRAM_BUCKET_WRONG + setId, 0);
        sPrefsEditor.putString(CRAM_CURRENT_ROUND_RESULT + setId, "");
        SharedPrefsCompat.apply(sPrefsEditor);
    }

    /**
     * Same pattern as the cram reset: the mem fragment position goes back to 0 and every mem key
     * except MEM_CARD_IDS is blanked in one batch.
     */
    public void clearAllMemDataForSafety() {
        String setId = SharedPrefs.getInstance().getString(CURRENT_STUDYING_SET_ID, "");

        ModePrefs.getInstance().putInt(ModePrefs.CURRENT_FRAG_OF_MEM + setId, 0);

        sPrefsEditor.putString(MEM_MODE_DATA + setId, "");
        sPrefsEditor.putString(MEM_MAZE + setId, "");
        sPrefsEditor.putString(MEM_CARD_ORDER + setId, "");
        sPrefsEditor.putString(MEM_CURRENT_ROUND_RESULT + setId, "");
        sPrefsEditor.putInt(MEM_CURRENT_LEVEL + setId, 0);
        sPrefsEditor.putString(MEM_LEVEL_RESULTS + setId, "");
        SharedPrefsCompat.apply(sPrefsEditor);
    }

    /**
     * Clears only the card order and round result for the current set, leaving maze, level and
     * level results in place.
     */
    public void clearCardOrderAndCurrentRoundResult() {
        String setId = SharedPrefs.getInstance().getString(CURRENT_STUDYING_SET_ID, "");
        sPrefsEditor.putString(MEM_CARD_ORDER + setId, "");
        sPrefsEditor.putString(MEM_CURRENT_ROUND_RESULT + setId, "");
        SharedPrefsCompat.apply(sPrefsEditor);
    }

    public void clearCramCurrentRoundResult() {
        String setId = SharedPrefs.getInstance().getString(CURRENT_STUDYING_SET_ID, "");
        String roundResultKey = CRAM_CURRENT_ROUND_RESULT + setId;
        putString(roundResultKey, "");
    }

    /**
     * Requires stored cram mode data to hold valid StudyMode JSON: Gson returns null for an empty
     * string, and the next line would then throw. The object is decoded, its process state is
     * cleared by StudyMode, and it is written back under the same current-set key.
     */
    public void clearCramLevelModeProcess() {
        Gson gson = new GsonBuilder().create();
        String modeData = getCramModeData();
        StudyMode studyMode = gson.fromJson(modeData, StudyMode.class);
        studyMode.clearModeProcess();
        setCramModeData(gson.toJson(studyMode));
    }

    public void clearCurrentCramCardOrder() {
        String setId = SharedPrefs.getInstance().getString(CURRENT_STUDYING_SET_ID, "");

        String cramCardOrderKey = CRAM_CARD_ORDER + setId;

        putString(cramCardOrderKey, "");
    }

    public void clearCurrentCramMaze() {
        String setId = SharedPrefs.getInstance().getString(CURRENT_STUDYING_SET_ID, "");

        String cramMazeKey = CRAM_MAZE + setId;

        putString(cramMazeKey, "");
    }

    public void clearCurrentMemLevelResults() {
        String setId = SharedPrefs.getInstance().getString(CURRENT_STUDYING_SET_ID, "");
        String currentResultKey = MEM_LEVEL_RESULTS + setId;
        putString(currentResultKey, "");
    }

    public void clearCurrentMemMaze() {
        String setId = SharedPrefs.getInstance().getString(CURRENT_STUDYING_SET_ID, "");

        String mazeKey = MEM_MAZE + setId;

        putString(mazeKey, "");
    }

    /**
     * Unlike clearAllMemDataForSafety, this keeps MEM_MODE_DATA, MEM_CURRENT_LEVEL and the
     * ModePrefs fragment position.
     */
    public void clearMemAllResults() {
        String setId = SharedPrefs.getInstance().getString(CURRENT_STUDYING_SET_ID, "");
        sPrefsEditor.putString(MEM_MAZE + setId, "");
        sPrefsEditor.putString(MEM_CARD_ORDER + setId, "");
        sPrefsEditor.putString(MEM_CURRENT_ROUND_RESULT + setId, "");
        sPrefsEditor.putString(MEM_LEVEL_RESULTS + setId, "");
        SharedPrefsCompat.apply(sPrefsEditor);
    }

    /**
     * Mem counterpart of clearCramLevelModeProcess, with the same requirement that mem mode data
     * already holds StudyMode JSON.
     */
    public void clearMemLevelModeProcess() {
        Gson gson = new GsonBuilder().create();
        String modeData = getMemModeData();
        StudyMode studyMode = gson.fromJson(modeData, StudyMode.class);
        studyMode.clearModeProcess();
        setMemModeData(gson.toJson(studyMode));
    }

    /**
     * Despite its name it calls apply through SharedPrefsCompat and does not commit synchronously.
     */
    public void commit() {
        SharedPrefsCompat.apply(sPrefsEditor);
    }

    /**
     * Integer getters default to 0 when a key was never written or was reset by a clear method.
     */
    public int getCramBucketRight() {
        String setId = SharedPrefs.getInstance().getString(CURRENT_STUDYING_SET_ID, "");
        int bucketRight = getInt(CRAM_BUCKET_RIGHT + setId, 0);
        return bucketRight;
    }

    public int getCramBucketWrong() {
        String setId = SharedPrefs.getInstance().getString(CURRENT_STUDYING_SET_ID, "");
        int bucketWrong = getInt(CRAM_BUCKET_WRONG + setId, 0);
        return bucketWrong;
    }

    /**
     * Takes an explicit setId rather than the current one; an empty stored string is passed to
     * ListUtil, which decides what list an empty order yields.
     */
    public List<Integer> getCramCardOrder(String setId) {
        String cardOrderStr = getString(CRAM_CARD_ORDER + setId, "");
        List<Integer> cardOrder = ListUtil.getListFromStringSpace(cardOrderStr);
        return cardOrder;
    }

    public int getCramCurrentBucketNum() {
        String setId = SharedPrefs.getInstance().getString(CURRENT_STUDYING_SET_ID, "");
        String keyBucketNum = CRAM_CURRENT_BUCKET_NUM + setId;
        int bucketNum = getInt(keyBucketNum, 0);
        return bucketNum;
    }

    /**
     * Round results are decoded with the character-based ListUtil parser, while card orders use
     * the space-based one, so each key must be written by its matching setter.
     */
    public List<Integer> getCramCurrentRoundResult(String setId) {
        String ret = getString(CRAM_CURRENT_ROUND_RESULT + setId, "");
        return ListUtil.getListFromStringChar(ret);
    }

    public String getCramMaze(String setId) {
        return getString(CRAM_MAZE + setId, "");
    }

    public String getCramModeData() {
        String setId = SharedPrefs.getInstance().getString(CURRENT_STUDYING_SET_ID, "");
        String cramModeKey = CRAM_MODE_DATA + setId;
        String modeData = getString(cramModeKey, "");
        return modeData;
    }

    public int getCramNextBucketNum() {
        String setId = SharedPrefs.getInstance().getString(CURRENT_STUDYING_SET_ID, "");
        String keyBucketNum = CRAM_NEXT_BUCKET_NUM + setId;
        int bucketNum = getInt(keyBucketNum, 0);
        return bucketNum;
    }

    /**
     * Thin wrappers over SharedPreferences so callers can reach raw keys; the default is returned
     * when the key is absent.
     */
    public int getInt(String key, int value) {
        return sPrefs.getInt(key, value);
    }

    public List<Integer> getMemCardOrder(String setId) {
        String cardOrderStr = getString(MEM_CARD_ORDER + setId, "");
        List<Integer> cardOrder = ListUtil.getListFromStringSpace(cardOrderStr);
        return cardOrder;
    }

    /**
     * Stored by setMemCramCardIds; no clear method in this class resets this key.
     */
    public List<String> getMemCramCardIds(String setId) {
        String val = getString(MEM_CARD_IDS + setId, "");
        return ListUtil.getListStringFromStringWithSpace(val);
    }

    public int getMemCurrentLevel() {
        String setId = SharedPrefs.getInstance().getString(CURRENT_STUDYING_SET_ID, "");
        int currentLevel = getInt(MEM_CURRENT_LEVEL + setId, 0);
        return currentLevel;
    }

    /**
     * Uses the current level as a zero-based index into the parsed level results, so at least
     * level+1 entries must exist. For example, level 2 needs three appended results, or get throws
     * IndexOutOfBoundsException.
     */
    public String[] getMemCurrentLevelRightWrongResult() {
        int currentLevel = getMemCurrentLevel();
        List<String[]> res = getMemLevelResults();
        String[] rightWrongRes = res.get(currentLevel);
        return rightWrongRes;
    }

    public List<Integer> getMemCurrentRoundResult(String setId) {
        String ret = getString(MEM_CURRENT_ROUND_RESULT + setId, "");
        List<Integer> cardList = ListUtil.getListFromStringChar(ret);
        return cardList;
    }

    /**
     * Key is built inline from the current set id, matching addMemLevelResult and
     * setMemLevelResults.
     */
    public List<String[]> getMemLevelResults() {
        String ret = getString(MEM_LEVEL_RESULTS + SharedPrefs.getInstance().getString(CURRENT_STUDYING_SET_ID, ""), "");
        return ListUtil.getLevelResultsInList(ret);
    }

    public String getMemMaze(String setId) {
        return getString(MEM_MAZE + setId, "");
    }

    public String getMemModeData() {
        String key = MEM_MODE_DATA + SharedPrefs.getInstance().getString(CURRENT_STUDYING_SET_ID, "");
        String modeData = getString(key, "");
        return modeData;
    }

    public String getString(String key, String value) {
        return sPrefs.getString(key, value);
    }

    /**
     * Flushes through commit(), which ends in the same SharedPrefsCompat.apply call that putString
     * uses.
     */
    public void putInt(String key, int value) {
        sPrefsEditor.putInt(key, value);
        commit();
    }

    public void putString(String key, String value) {
        sPrefsEditor.putString(key, value);
        SharedPrefsCompat.apply(sPrefsEditor);
    }

    /**
     * Writes all four bucket counters for the current set in one batch, so readers never see
     * right/wrong from one update mixed with bucket numbers from another once the apply lands.
     */
    public void setBucketResults(int right, int wrong, int currentNum, int nextNum) {
        String setId = SharedPrefs.getInstance().getString(CURRENT_STUDYING_SET_ID, "");
        String keyBucketRight = CRAM_BUCKET_RIGHT + setId;
        String keyBucketWrong = CRAM_BUCKET_WRONG + setId;
        String keyCurrentBucketNum = CRAM_CURRENT_BUCKET_NUM + setId;
        String keyNextBucketNum = CRAM_NEXT_BUCKET_NUM + setId;
        sPrefsEditor.putInt(keyBucketRight, right);
        sPrefsEditor.putInt(keyBucketWrong, wrong);
        sPrefsEditor.putInt(keyCurrentBucketNum, currentNum);
        sPrefsEditor.putInt(keyNextBucketNum, nextNum);
        SharedPrefsCompat.apply(sPrefsEditor);
    }

    /**
     * Encodes with getStringFromIndexList, which pairs with the space-based parser in
     * getCramCardOrder.
     */
    public void setCramCardOrder(String setId, List<Integer> cardOrder) {

        String cardOrderStr = ListUtil.getStringFromIndexList(cardOrder);

        putString(CRAM_CARD_ORDER + setId, cardOrderStr);
    }

    /**
     * Writes only the current bucket number, leaving the next-bucket and right/wrong counters as
     * they are.
     */
    public void setCramCurrentBucketNum(int bucketNum) {
        String setId = SharedPrefs.getInstance().getString(CURRENT_STUDYING_SET_ID, "");
        String keyBucketNum = CRAM_CURRENT_BUCKET_NUM + setId;
        putInt(keyBucketNum, bucketNum);
    }

    /**
     * Encodes with the character-based writer that getCramCurrentRoundResult reverses.
     */
    public void setCramCurrentRoundResult(String setId, List<Integer> rightWrongCodeList) {
        String cramResultStr = ListUtil.getStringFromCharList(rightWrongCodeList);
        putString(CRAM_CURRENT_ROUND_RESULT + setId, cramResultStr);
    }

    public void setCramMaze(String setId, String maze) {
        putString(CRAM_MAZE + setId, maze);
    }

    public void setMemCurrentRoundResult(String setId, List<Integer> rightWrongCodeList) {
        String resultStr = ListUtil.getStringFromCharList(rightWrongCodeList);
        putString(MEM_CURRENT_ROUND_RESULT + setId, resultStr);
    }

    /**
     * Overwrites the whole JSON blob for the current set; callers that change one field should
     * decode, change and re-encode it as clearCramLevelModeProcess does.
     */
    public void setCramModeData(String modeData) {
        String setId = SharedPrefs.getInstance().getString(CURRENT_STUDYING_SET_ID, "");
        String cramModeKey = CRAM_MODE_DATA + setId;
        putString(cramModeKey, modeData);
    }

    public void setMemCardOrder(String setId, List<Integer> cardOrder) {
        String cardOrderStr = ListUtil.getStringFromIndexList(cardOrder);
        putString(MEM_CARD_ORDER + setId, cardOrderStr);
    }

    /**
     * Written under an explicit setId and read back by getMemCramCardIds with the same id.
     */
    public void setMemCramCardIds(String setId, List<String> values) {
        String valuesStr = ListUtil.getStringFromStrList(values);
        putString(MEM_CARD_IDS + setId, valuesStr);
    }

    /**
     * Later used by getMemCurrentLevelRightWrongResult as an index, so it should stay below the
     * number of stored level results.
     */
    public void setMemCurrentLevel(int i) {
        String setId = SharedPrefs.getInstance().getString(CURRENT_STUDYING_SET_ID, "");
        String currentLevelKey = MEM_CURRENT_LEVEL + setId;
        putInt(currentLevelKey, i);
    }

    /**
     * Replaces the whole encoded level-results string, unlike addMemLevelResult, which appends to
     * it.
     */
    public void setMemLevelResults(String memLevelResults) {
        String currentResultKey = MEM_LEVEL_RESULTS + SharedPrefs.getInstance().getString(CURRENT_STUDYING_SET_ID, "");
        putString(currentResultKey, memLevelResults);
    }

    public void setMemMaze(String setId, String maze) {
        putString(MEM_MAZE + setId, maze);
    }

    public void setMemModeData(String modeData) {
        String key = MEM_MODE_DATA + SharedPrefs.getInstance().getString(CURRENT_STUDYING_SET_ID, "");
        putString(key, modeData);
    }

    /**
     * Overload for an order string already in the stored format; it skips ListUtil encoding, so
     * the caller must match what getMemCardOrder parses.
     */
    public void setMemCardOrder(String setId, String cardOrderStr) {
        putString(MEM_CARD_ORDER + setId, cardOrderStr);
    }
}
