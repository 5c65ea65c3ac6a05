/*
 * Shared helpers for the local set and card store: status codes, id and key builders, and the step
 * that merges a downloaded user profile into the database. updateUserData parses the profile JSON
 * and saves the agreement date and email to SharedPrefs. It then prunes and upserts sets through
 * DatabaseHandler and assigns list positions. Last it calls getAllSetIdsNeededForRefresh, which
 * marks stale sets NOT_LOADED and returns their server ids as a comma-separated string. Set ids
 * are translated between server and local form through SharedPrefs at each lookup.
 */
package com.sm.android.Data;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sm.android.Component.DashBoardFragment;
import com.sm.android.GsonWrapper.RetrieveUserProfileResponse;
import com.sm.android.GsonWrapper.Set;
import com.sm.android.Prefs.SharedPrefs;
import com.sm.android.Utils.TimeUtils;

import java.util.HashSet;
import java.util.LinkedHashSet;

public class DbHelper extends Fragment {

	public static final int ORG_DEFAULT = 0;
	public static final int ORG_ADD = 1;
	public static final int ORG_MOD = 2;
	public static final int ORG_DELETE = 3;

    /**
     * Membership flags for the mine, studied and favourites lists. updateUserData treats the NOT
     * value 0 as absent and writes a positive position into these fields, so a stored value can
     * exceed the IS constant.
     */
    public static final int STATUS_STUDIED_NOT = 0;
    public static final int STATUS_STUDIED_IS = 1;

    public static final int STATUS_MINE_NOT = 0;
    public static final int STATUS_MINE_IS = 1;

    public static final int STATUS_FAV_NOT = 0;
    public static final int STATUS_FAV_IS = 1;


	/**
	 * Card sync states: 0 to 6 for normal cards and 10 to 12 for temporary ones.
	 * getCardStatusDeleting maps several of them onto the 20 to 26 undo range below.
	 */
	public static final int STATUS_SYNCED = 0;
	public static final int STATUS_ADD = 1;
	public static final int STATUS_EDIT = 2;
	public static final int STATUS_IN_QUEUE = 3;
	public static final int STATUS_IN_QUEUE_RUNNING = 4;
	public static final int STATUS_DELETE = 5;
	public static final int STATUS_DELETING = 6;
	public static final int STATUS_TEMP_ADD = 10;
	public static final int STATUS_TEMP_EDIT = 11;
	public static final int STATUS_TEMP_DELETE = 12;
	
	/**
	 * Load state of a whole set. getAllSetIdsNeededForRefresh checks JUST_ADD and writes
	 * NOT_LOADED to every set it selects for re-download.
	 */
	public static final int STATUS_SET_LOADED = 0;
	public static final int STATUS_SET_NOT_LOADED = 1;
	public static final int STATUS_SET_DELETE = 2;
	public static final int STATUS_SET_DELETING = 3;
	public static final int STATUS_SET_JUST_ADD = 4;
	public static final int STATUS_SET_DRAFT = 5;
	public static final int STATUS_SET_NEW_IN_QUEUE = 6;
	public static final int STATUS_SET_NEW_NOT_SYNCED = 7;
	
	public static final int STATUS_SET_INFO_SYNCED = 0;
	public static final int STATUS_SET_INFO_NOT_SYNCED = 1;
	public static final int STATUS_SET_INFO_SYNCING = 2;
	public static final int STATUS_SET_INFO_IN_QUEUE = 3;
	
	/**
	 * Card-order sync state, kept per set in DbXml, where a set with no stored value reads as
	 * SYNCED.
	 */
	public static final int STATUS_SET_CARD_ORDER_SYNCED = 0;
	public static final int STATUS_SET_CARD_ORDER_NOT_SYNCED = 1;
	public static final int STATUS_SET_CARD_ORDER_SYNCING = 2;
	public static final int STATUS_SET_CARD_ORDER_IN_QUEUE = 3;

	/**
	 * Undo states for a swipe-removed card. They fill the contiguous range 20 to 26 that
	 * isCardRemovedBySwipe tests, so a new undo state must stay inside that range or that check
	 * must change with it.
	 */
	public static final int STATUS_UNDO_SYNCED = 20;
	public static final int STATUS_UNDO_ADD = 21;
	public static final int STATUS_UNDO_EDIT = 22;
	public static final int STATUS_UNDO_IN_QUEUE = 23;
	public static final int STATUS_UNDO_IN_QUEUE_RUNNING = 24;
	public static final int STATUS_UNDO_TEMP_ADD = 25;
	public static final int STATUS_UNDO_TEMP_EDIT = 26;
	
	public static final int STATUS_INVALID = -1;
	
	/**
	 * Prefixes for derived ids. ORG_PREFIX is used by the getOrg builders, NEW_SET_PREFIX by
	 * getOffLineNewSetId and isOffLineSetId, and TEMP_PREFIX by getTempSetId.
	 */
	public static final String ORG_PREFIX = "org.";
	public static final String NEW_SET_PREFIX = "new.set";
	public static final String OFF_LINE_STR = "offline.add.card.";
	public static final String TEMP_PREFIX = "temp.prefix.";
	
	private static DashBoardFragment dashBoardFragment;
	
	/**
	 * Wipes both stores: the database tables and the DbXml preference file, whose per-set
	 * card-order entries would otherwise outlive the sets.
	 */
	public static void clearAllDbData(){
		DatabaseHandler.getInstance().dropTables();
		DbXml.getInstance().clear();
	}
	
	/**
	 * Returns the comma-separated server ids of synced local sets that must be re-downloaded. A
	 * set qualifies if it appears in the own, favorites or studied list, has a local row and
	 * passes isSetSynced. It must also meet one of three tests: its status is JUST_ADD, its local
	 * lastModified is null or empty, or TimeUtils.isNeededUpdate(server time, local time) returns
	 * true. Listed sets with no local row are skipped.
	 */
	public static String getAllSetIdsNeededForRefresh(RetrieveUserProfileResponse response){
    	// A set can appear in several lists, and the HashSet keeps one entry per id. Its iteration
    	// order, and so the order of ids in the result, is unspecified.
    	HashSet<String> allIds = new HashSet<>();
    	
    	DatabaseHandler dbHandler = DatabaseHandler.getInstance();
    	
    	if(response.sets != null){
	    	for(Set set : response.sets){
	    		String setLocalId = SharedPrefs.getInstance().getSetLocalId(set.set_id);
	        	SetData setData = dbHandler.getSetData(setLocalId);
	    		if(setData != null){
	    			// Sets that isSetSynced rejects are never added, whatever their timestamps
	    			// say.
	    			if(DatabaseHandler.getInstance().isSetSynced(setLocalId)){
	    				if(setData.getSetStatus() == DbHelper.STATUS_SET_JUST_ADD){
	    					allIds.add(set.set_id);
	    				}else{
			    			String lastUpdateTime = setData.getLastModified();
			    			// A missing local timestamp cannot be compared, so the set is
			    			// refreshed unconditionally.
			    			if(lastUpdateTime == null || lastUpdateTime.isEmpty()){
			    				allIds.add(set.set_id);
			    			}else{
								if(TimeUtils.isNeededUpdate(set.last_modified, lastUpdateTime)){
									allIds.add(set.set_id);
								}
			    			}
	    				}
	    			}
	    		}
			}
    	}
    	
    	if(response.favorites != null){
			if(response.favorites.sets != null){
		    	for(Set set : response.favorites.sets){
		    		String setLocalId = SharedPrefs.getInstance().getSetLocalId(set.set_id);
		        	SetData setData = dbHandler.getSetData(setLocalId);
		    		if(setData != null){
		    			if(DatabaseHandler.getInstance().isSetSynced(setLocalId)){
		    				if(setData.getSetStatus() == DbHelper.STATUS_SET_JUST_ADD){
		    					allIds.add(set.set_id);
		    				}else{
				    			String lastUpdateTime = setData.getLastModified();
				    			if(lastUpdateTime == null || lastUpdateTime.isEmpty()){
				    				allIds.add(set.set_id);
				    			}else{
									if(TimeUtils.isNeededUpdate(set.last_modified, lastUpdateTime)){
										allIds.add(set.set_id);
									}
				    			}
		    				}
		    			}
		    		}
		    	}
	    	}
    	}

    	if(response.studied != null){
			if(response.studied.sets != null){
		    	for(Set set : response.studied.sets){
		    		String setLocalId = SharedPrefs.getInstance().getSetLocalId(set.set_id);
		        	SetData setData = dbHandler.getSetData(setLocalId);
		    		if(setData != null){
		    			if(DatabaseHandler.getInstance().isSetSynced(setLocalId)){
		    				if(setData.getSetStatus() == DbHelper.STATUS_SET_JUST_ADD){
		    					allIds.add(set.set_id);
		    				}else{
				    			String lastUpdateTime = setData.getLastModified();
								if (lastUpdateTime == null || lastUpdateTime.isEmpty()) {
									allIds.add(set.set_id);
								} else {
									if (TimeUtils.isNeededUpdate(set.last_modified, lastUpdateTime)) {
										allIds.add(set.set_id);
									}
								}
							}
		    			}
		    		}
		    	}
			}
    	}
    	
    	// Each chosen set is marked NOT_LOADED before its id is returned, so its local row already
    	// shows the pending reload. Example: ids a and b build "a,b," and the trailing comma is
    	// cut to give "a,b". With no ids the result is an empty string.
    	String allSetIds = "";
    	for(String id : allIds){
			String localId = SharedPrefs.getInstance().getSetLocalId(id);
			DatabaseHandler.getInstance().updateSetStatus(localId, STATUS_SET_NOT_LOADED);
    		allSetIds += id + ",";
    	}
    	
    	SharedPrefs.getInstance().commit();
    	
		if(allSetIds.isEmpty()){
			return "";
    	}else{
    		return allSetIds.substring(0, allSetIds.length() - 1);
    	}
	}
	
    /**
     * Composite card key in the form setId_cardId. For example, set 12 and card 7 give "12_7". The
     * CardData overload builds the same format.
     */
    public static String getCardKeyId(String setId, String cardId){
    	return setId + "_" + cardId;
    }
    
    public static String getCardKeyId(CardData cardData){
    	return cardData.getSetId() + "_" + cardData.getCardId();
    }
    
    public static String getOrgCardKeyId(String keyId){
    	return ORG_PREFIX + keyId;
    }
    
    public static String getOrgSetId(String setId){
    	return ORG_PREFIX + setId;
    }
    
    /**
     * Builds NEW_SET_PREFIX, an underscore and the current system time string. isOffLineSetId
     * splits on that underscore to recognise the id.
     */
    public static String getOffLineNewSetId(){
    	return NEW_SET_PREFIX + "_" + TimeUtils.getSystemTimeInString();
    }
    
    public static String getTempSetId(String setId){
    	return TEMP_PREFIX + setId;
    }

	/**
	 * True for any status in the undo range 20 to 26 inclusive. Normal and temporary statuses all
	 * lie below it.
	 */
	public static boolean isCardRemovedBySwipe(int cardStatus){
		if(cardStatus >= STATUS_UNDO_SYNCED && cardStatus <= STATUS_UNDO_TEMP_EDIT){
			return true;
		}
		
		return false;
	}
	
	// Maps a card status to its undo counterpart used while a swipe-removal can still be undone.
    public static int getCardStatusDeleting(int cardStatus){
    	// Starts at STATUS_SYNCED, so any status without a case below, such as STATUS_DELETE or
    	// STATUS_INVALID, maps to STATUS_SYNCED.
    	int cardStatusTobeCreated = STATUS_SYNCED;
    	
    	switch(cardStatus){
	    	case STATUS_SYNCED: 
	    		cardStatusTobeCreated = STATUS_UNDO_SYNCED;
	    		break;	    		
	    	case STATUS_IN_QUEUE:
	    		cardStatusTobeCreated = STATUS_UNDO_IN_QUEUE;
	    		break;
	    	case STATUS_IN_QUEUE_RUNNING:
	    		cardStatusTobeCreated = STATUS_UNDO_IN_QUEUE_RUNNING;
	    		break;
	    	case STATUS_ADD:
	    		cardStatusTobeCreated = STATUS_UNDO_ADD;
	    		break;
	    	case STATUS_TEMP_ADD:
	    		cardStatusTobeCreated = STATUS_UNDO_TEMP_ADD;
	    		break;
	    	case STATUS_TEMP_EDIT:
	    		cardStatusTobeCreated = STATUS_UNDO_TEMP_EDIT;
	    		break;
	    	case STATUS_EDIT:
	    		cardStatusTobeCreated = STATUS_UNDO_EDIT;
	    		break;
    	}

    	return cardStatusTobeCreated;
    }

	// Reverse of getCardStatusDeleting: restores the status a card had before the swipe-removal.
	public static int getCardStatusBeforeDeleting(int cardStatus){
		// Has the same default: any value outside the seven undo cases returns STATUS_SYNCED. For
		// those seven cases the two methods are exact inverses, e.g. EDIT 2 goes to UNDO_EDIT 22
		// and back to 2.
		int cardStatusTobeCreated = STATUS_SYNCED;

		switch(cardStatus){
			case STATUS_UNDO_SYNCED:
				cardStatusTobeCreated = STATUS_SYNCED;
				break;
			case STATUS_UNDO_IN_QUEUE:
				cardStatusTobeCreated = STATUS_IN_QUEUE;
				break;
			case STATUS_UNDO_IN_QUEUE_RUNNING:
				cardStatusTobeCreated = STATUS_IN_QUEUE_RUNNING;
				break;
			case STATUS_UNDO_ADD:
				cardStatusTobeCreated = STATUS_ADD;
				break;
			case STATUS_UNDO_TEMP_ADD:
				cardStatusTobeCreated = STATUS_TEMP_ADD;
				break;
			case STATUS_UNDO_TEMP_EDIT:
				cardStatusTobeCreated = STATUS_TEMP_EDIT;
				break;
			case STATUS_UNDO_EDIT:
				cardStatusTobeCreated = STATUS_EDIT;
				break;
		}

		return cardStatusTobeCreated;
	}
	
	/**
	 * Splits on the underscore and compares the first part with NEW_SET_PREFIX. "new.set_1700"
	 * gives true, while an id without that leading part or an empty string gives false. A null id
	 * throws NullPointerException.
	 */
	public static boolean isOffLineSetId(String setId){
		String[] tempArray = setId.split("_");
		String temp = tempArray[0];
		
		if(temp.equals(NEW_SET_PREFIX)){
			return true;
		}
		
		return false;
	}

	/**
	 * Merges a profile JSON response into local storage and returns the result of
	 * getAllSetIdsNeededForRefresh. The steps run in order: store agreement date and email, drop
	 * stale sets, upsert each listed set, assign list positions, then compute refresh ids. The
	 * position and refresh steps skip any set whose local row is missing, so the upserts have to
	 * come first.
	 */
	public static String updateUserData(String responseBody){
		Gson gson = new GsonBuilder().create();
        RetrieveUserProfileResponse profileResponse = gson.fromJson(responseBody, RetrieveUserProfileResponse.class);
		SharedPrefs.getInstance().putString(SharedPrefs.USER_AGREEMENT_ACCEPT, profileResponse.meta.agreementDate);
		SharedPrefs.getInstance().putString(SharedPrefs.USER_EMAIL, profileResponse.email);
		
    	DatabaseHandler dbHandler = DatabaseHandler.getInstance(); 
    	
    	LinkedHashSet<String> allSets = DataHelper.getAllSetIdsNoLimitArray(profileResponse);
    	
    	// Drop local sets the server no longer lists, except those created locally and not yet synced
    	for(SetData setData : dbHandler.getAllSetData()){
    		// Local rows hold local ids, so each one is mapped back to its server id before the
    		// server list is checked.
    		if(!allSets.contains(SharedPrefs.getInstance().getSetOnlineId(setData.getSetId()))){
    			if(!DataHelper.isSetCreatedLocallyNotSynced(setData.getSetStatus())){
    				dbHandler.deleteSetData(setData.getSetId());
    			}
    		}
    	}
    	
		// A set listed in several lists is upserted once for each list.
		if(profileResponse.sets != null){
	        for(Set set : profileResponse.sets){
	        	dbHandler.updateOrAddSetWithSetType(set);
	        }
		}

		if(profileResponse.studied != null){
			if(profileResponse.studied.sets != null){
		        for(Set set : profileResponse.studied.sets){
		        	dbHandler.updateOrAddSetWithSetType(set);
		        }
			}
		}
		
		if(profileResponse.favorites != null){
			if(profileResponse.favorites.sets != null){
		        for(Set set : profileResponse.favorites.sets){
		        	dbHandler.updateOrAddSetWithSetType(set);
		        }
			}
		}
		
		// A set not yet in the mine list gets the current maximum position plus one, and sets that
		// already hold a position keep it. The maximum is queried again for each set, so with a
		// maximum of 3, two new sets receive 4 and then 5.
		if(profileResponse.sets != null){
			for(Set set : profileResponse.sets){
        		String setId = set.set_id;
        		String localSetId = SharedPrefs.getInstance().getSetLocalId(setId);
        		SetData setData = dbHandler.getSetData(localSetId);
        		if(setData != null){
					if (setData.getMineStatus() == DbHelper.STATUS_MINE_NOT) {
						int maxOrderInMine = dbHandler.getMaxSetMineStatus();
	        			dbHandler.updateSetMineStatus(localSetId, maxOrderInMine+1);
					}
        		}
			}
		}
		
		// Uses the same numbering for the studied list, with its own maximum.
		if(profileResponse.studied != null){
			if(profileResponse.studied.sets != null){
				for(Set set : profileResponse.studied.sets){
            		String setId = set.set_id;
            		String localSetId = SharedPrefs.getInstance().getSetLocalId(setId);
            		SetData setData = dbHandler.getSetData(localSetId);
            		if(setData != null){
						if (setData.getStudiedStatus() == DbHelper.STATUS_STUDIED_NOT) {
							int maxOrderInStudied = dbHandler.getMaxSetStudiedStatus();
		        			dbHandler.updateSetStudiedStatus(localSetId, maxOrderInStudied+1);
						}
            		}
				}
			}
		}
		
		// Uses the same numbering for favourites. Here the row is fetched twice: once to test that
		// it exists and once to read its status.
		if(profileResponse.favorites != null){
			if(profileResponse.favorites.sets != null){
				for(Set set : profileResponse.favorites.sets){
            		String setId = set.set_id;
            		String localSetId = SharedPrefs.getInstance().getSetLocalId(setId);
            		if(dbHandler.getSetData(localSetId) != null){
						if (dbHandler.getSetData(localSetId).getFavStatus() == DbHelper.STATUS_FAV_NOT) {
							int maxOrderInFav = dbHandler.getMaxSetFavStatus();
	            			dbHandler.updateSetFavStatus(localSetId, maxOrderInFav+1);
						}
            		}
				}
			}
		}
		
		return getAllSetIdsNeededForRefresh(profileResponse);
	}
	
}
