/*
 * Key-value store for per-set card-order settings, kept in a private SharedPreferences file named
 * by ID. A lazily created singleton holds one Editor for its whole life. Each put writes through
 * SharedPrefsCompat.apply at once, while clear commits synchronously.
 */
package com.sm.android.Data;

import android.content.Context;
import android.content.SharedPreferences;

import com.sm.android.Prefs.SharedPrefsCompat;
import com.sm.android.Utils.App;

public class DbXml {

	public static final String ID = "memorizar.db.xml";
	/**
	 * Key prefixes that are completed with a set id, so each set gets its own entry. For example,
	 * set 42 gives SET_CARD_ORDER_STATUS followed by 42.
	 */
	public static final String SET_CARD_ORDER_STATUS = "memorizar.set.card.order.status.id?setId=";
	public static final String IS_CARD_ORDER_ON = "memorizar.is.card.order.on?setId=";
	
	private static DbXml mInstance;
    private SharedPreferences sPrefs;
    private SharedPreferences.Editor sPrefsEditor;
    
    public DbXml(Context context){
    	sPrefs = context.getSharedPreferences(ID, Context.MODE_PRIVATE);
        sPrefsEditor = sPrefs.edit();
    }
    
    /**
     * Built on the first call from the application context obtained through App, so App must be
     * initialised before that call.
     */
    public static DbXml getInstance(){
		if(mInstance == null){
            Context context = App.getInstance().getApplicationContext();
			mInstance = new DbXml(context);
		}

        return mInstance;
    }
    
    public void clear(){
    	// Removes every key in the file, including every per-set card-order entry.
    	sPrefsEditor.clear();
    	sPrefsEditor.commit();
    }
    
    public void commit(){
    	SharedPrefsCompat.apply(sPrefsEditor);
    }
    
    public boolean getBoolean(String prefKey, boolean defaultValue){
        return sPrefs.getBoolean(prefKey, defaultValue);
    }

    public int getInt(String prefKey, int defaultValue){
        return sPrefs.getInt(prefKey, defaultValue);
    }

    public long getLong(String prefKey, long defaultValue){
        return sPrefs.getLong(prefKey, defaultValue);
    }

    public String getString(String prefKey, String defaultValue){
        return sPrefs.getString(prefKey, defaultValue);
    }

    public void putBoolean(String prefKey, boolean value){
    	sPrefsEditor.putBoolean(prefKey, value);
    	SharedPrefsCompat.apply(sPrefsEditor);
    }

    public void putInt(String prefKey, int value){
    	sPrefsEditor.putInt(prefKey, value);
    	SharedPrefsCompat.apply(sPrefsEditor);
    }

    public void putLong(String prefKey, long value){
    	sPrefsEditor.putLong(prefKey, value);
    	SharedPrefsCompat.apply(sPrefsEditor);
    }

    public void putString(String prefKey, String value){
    	sPrefsEditor.putString(prefKey, value);
    	SharedPrefsCompat.apply(sPrefsEditor);
    }
    
    public int getSetCardOrderStatus(String setId){
    	// A set with no stored entry reads as STATUS_SET_CARD_ORDER_SYNCED, which is 0.
    	return getInt(SET_CARD_ORDER_STATUS + setId, DbHelper.STATUS_SET_CARD_ORDER_SYNCED);
    }
    
    public void putSetCardOrderStatus(String setId, int cardOrderStatus){
    	putInt(SET_CARD_ORDER_STATUS + setId, cardOrderStatus);
    }
    
    public boolean getIsCardOrderOn(String setId){
    	// Card order is off for any set that was never written.
    	return getBoolean(IS_CARD_ORDER_ON + setId, false);
    }
    
    public void putIsCardOrderOn(String setId, boolean isOn){
    	putBoolean(IS_CARD_ORDER_ON + setId, isOn);
    }
}
