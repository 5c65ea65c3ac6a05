package com.sm.android.Data;

import com.sm.android.GsonWrapper.RetrieveUserProfileResponse;
import com.sm.android.GsonWrapper.Set;

import com.sm.android.Utils.Utils;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;

/**
 * Gathers set ids from a profile's own, favorite and studied lists. userProfile itself must not be
 * null.
 */
public class DataHelper {

	/*Return a comma delimited String of the ids of all sets with fewer than 3000 cards*/
	public static String getAllSetIds(RetrieveUserProfileResponse userProfile) {
		// The HashSet removes ids repeated across the three lists but keeps no fixed order, so ids
		// a and b may come out as "a,b" or "b,a". If no set qualifies, the result is an empty
		// string.
		String tempStr = "";
		HashSet<String> setArray = new HashSet<String>();
		
		//get user sets ids
		if (userProfile.sets != null) {
			for (Set cSet: userProfile.sets) {
				if (cSet.card_count < Utils.LIMIT_NUM_CARDS) {
					setArray.add(cSet.set_id);
				}
			}
		}
		
		//get fav sets ids
		if (userProfile.favorites != null) {
			if (userProfile.favorites.sets != null) {
				for (Set cSet:userProfile.favorites.sets) {
					if (cSet.card_count < Utils.LIMIT_NUM_CARDS) {
						setArray.add(cSet.set_id);
					}
				}
			}
		}
		
		//get studied sets
		if (userProfile.studied != null) {
			if (userProfile.studied.sets != null) {
				for (Set cSet:userProfile.studied.sets) {
					if (cSet.card_count < Utils.LIMIT_NUM_CARDS) {
						setArray.add(cSet.set_id);
					}
				}
			}
		}	
		
		//format return value
		Iterator<String> ir = setArray.iterator();
		while (ir.hasNext()) {
			tempStr = tempStr + ir.next() + ",";
		}
		
		if (tempStr.isEmpty()) {
			return "";
		} else {
			return tempStr.substring(0, tempStr.length()-1);	//cut off last comma
		}
		
	}
	
	
	//return an array instead of comma delimited String
	public static ArrayList<String> getAllSetIdsList(RetrieveUserProfileResponse userProfile) {
		// Uses the same 3000-card filter and deduplication as getAllSetIds, and the list order is
		// likewise unspecified.
		HashSet<String> setArray = new HashSet<String>();
		
		//get user sets ids
		if (userProfile.sets != null) {
			for (Set cSet: userProfile.sets) {
				if (cSet.card_count < Utils.LIMIT_NUM_CARDS) {
					setArray.add(cSet.set_id);
				}
			}
		}
		
		//get fav sets ids
		if (userProfile.favorites != null) {
			if (userProfile.favorites.sets != null) {
				for (Set cSet:userProfile.favorites.sets) {
					if (cSet.card_count < Utils.LIMIT_NUM_CARDS) {
						setArray.add(cSet.set_id);
					}
				}
			}
		}
		
		//get studied sets
		if (userProfile.studied != null) {
			if (userProfile.studied.sets != null) {
				for (Set cSet:userProfile.studied.sets) {
					if (cSet.card_count < Utils.LIMIT_NUM_CARDS) {
						setArray.add(cSet.set_id);
					}
				}
			}
		}	

		ArrayList<String> strArray = new ArrayList<String>();
		for (String str:setArray) {
			strArray.add(str);
		}
		return strArray;
	}
	
	//return an array of all set ids for the user, regardless of size
	public static LinkedHashSet<String> getAllSetIdsNoLimitArray(RetrieveUserProfileResponse userProfile) {
		// Keeps every set regardless of card_count. LinkedHashSet keeps first-seen order (own
		// sets, then favorites, then studied), and a duplicate keeps its first position.
		LinkedHashSet<String> setArray = new LinkedHashSet<String>();
		
		//get user sets ids
		if (userProfile.sets != null) {
			for (Set cSet: userProfile.sets) {
				setArray.add(cSet.set_id);
			}
		}
		
		//get fav sets ids
		if (userProfile.favorites != null) {
			if (userProfile.favorites.sets != null) {
				for (Set cSet:userProfile.favorites.sets) {
						setArray.add(cSet.set_id);
				}
			}
		}
		
		//get studied sets
		if (userProfile.studied != null) {
			if (userProfile.studied.sets != null) {
				for (Set cSet:userProfile.studied.sets) {
						setArray.add(cSet.set_id);
				}
			}
		}

		return setArray;
	}



	public static boolean isSetCreatedLocallyNotSynced(int status) {
		// Statuses 5, 6 and 7 mark sets created locally and not yet synced
		if (status == DbHelper.STATUS_SET_DRAFT || status == DbHelper.STATUS_SET_NEW_IN_QUEUE ||
			status == DbHelper.STATUS_SET_NEW_NOT_SYNCED) {
			
    		return true;
		}
		return false;
	}
}
