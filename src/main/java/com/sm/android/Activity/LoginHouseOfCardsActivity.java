package com.sm.android.Activity;

import android.content.Intent;

import com.sm.android.Prefs.ModePrefs;
import com.sm.android.Prefs.SharedPrefs;

public class LoginHouseOfCardsActivity extends HouseOfCardsActivity {
	
	@Override
	public void prepOnCreate() {
		// Turns off the quick-return bar and set editing through shared prefs before the base
		// screen uses them.
		SharedPrefs.getInstance().putBoolean("memorizar.quick.return.bar.is.visible", false);
		SharedPrefs.getInstance().putBoolean("memorizar.set.is.able.edit", false);
	}
	
	@Override
	public void addSetToRecentlyStudied() {
		// don't add to the recently studied
	}
	
	@Override
    public void onStartViewCardActivity(int position) {
    	// Resets audio mode to 0 before opening the view-card screen.
    	ModePrefs.getInstance().putInt("memorizaraudio.mode", 0);
    	Intent intent = new Intent(LoginHouseOfCardsActivity.this, LoginViewCardActivity.class);
		startActivity(intent);
    }
}
