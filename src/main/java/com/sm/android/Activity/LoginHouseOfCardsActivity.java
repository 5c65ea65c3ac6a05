/*
 * Variant of HouseOfCardsActivity that overrides three hooks. Before creation it turns off the
 * quick-return bar and the set-editing flag, it never records the set as recently studied, and
 * opening a card starts LoginViewCardActivity.
 */
package com.sm.android.Activity;

import android.content.Intent;

import com.sm.android.Prefs.ModePrefs;
import com.sm.android.Prefs.SharedPrefs;
import com.sm.android.Utils.AudioLoader;

public class LoginHouseOfCardsActivity extends HouseOfCardsActivity {
	
	@Override
	public void prepOnCreate() {
		SharedPrefs.getInstance().putBoolean(SharedPrefs.QUICK_RETURN_BAR_IS_VISIBLE, false);
		SharedPrefs.getInstance().putBoolean(SharedPrefs.CURRENT_STUDYING_SET_IS_ABLE_EDIT, false);
	}
	
	@Override
	public void addSetToRecentlyStudied() {
		// don't add to the recently studied
	}
	
	@Override
    public void onStartViewCardActivity(int position) {
    	// Audio mode is reset to the default before each card view opens.
    	ModePrefs.getInstance().putInt(ModePrefs.AUDIO_MODE, AudioLoader.MODE_DEFAULT);
    	Intent intent = new Intent(LoginHouseOfCardsActivity.this, LoginViewCardActivity.class);
		startActivity(intent);
    }
}
