/*
 * Shows a three-choice dialog asking the user to rate the app. Each choice dismisses the dialog,
 * logs an analytics event and resets the RATE_COUNTER preference to 0. Each one also updates the
 * RATE_STATUS preference in its own way. The positive choice then opens the app's store page, and
 * the "later" choice postpones the prompt in stages. The activity saved in onAttach supplies the
 * strings and starts the intent, so attach must happen before onCreateDialog.
 */
package com.sm.android.Component;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.sm.android.Prefs.SysPrefs;
import com.sm.android.Utils.GaTracker;
import com.sm.android.Utils.Utils;
import com.studymode.Memorizar.R;

public class AppRateDialogFragment extends DialogFragment {
	private Activity activity;
	/**
	 * Built in onCreateDialog and launched only by the positive button.
	 */
	private Intent mTargetIntent;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			this.activity = activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnListener");
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		String baseMarketUri = "https://play.google.com/store/apps/details?id=";
		String pkgName = activity.getApplicationContext().getPackageName();
		String appName = activity.getString(R.string.app_name);
		String rateAppHeaderStr = activity.getString(R.string.rate_app_header);
		// The app name is passed as a format argument into the message string.
		String rateAppMsgStr = activity.getString(R.string.rate_app_msg, appName);
		String rateAppPosStr = activity.getString(R.string.rate_app_pos_str);
		String rateAppLaterStr = activity.getString(R.string.rate_app_later);
		String rateAppNegStr = activity.getString(R.string.rate_app_neg_str);
		// The view intent's address is the store details prefix with this app's package name
		// appended.
		mTargetIntent = new Intent(Intent.ACTION_VIEW, 
				Uri.parse(baseMarketUri + pkgName));
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder
		.setTitle(rateAppHeaderStr)
		.setMessage(rateAppMsgStr)
		.setPositiveButton(rateAppPosStr, 
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						//Ga stat
						GaTracker.sendEvent(R.string.cat_features,
								R.string.action_rate_app_yes, 0);
											
						// Preferences are written before the store page is opened.
						SysPrefs.getInstance().putInt(SysPrefs.RATE_COUNTER, 0);
						//Update the rate app status
						SysPrefs.getInstance().putInt(SysPrefs.RATE_STATUS, Utils.RATE_YES);
						
						activity.startActivity(mTargetIntent);
					}
				}
				)
		.setNeutralButton(rateAppLaterStr, 
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						//Ga stat
						GaTracker.sendEvent(R.string.cat_features,
								R.string.action_rate_app_later, 0);
						
						//short duration
						long duration = Utils.DAYS_3;
						
						// This is a stepwise postponement. From RATE_NOT_YET, RATE_TIME becomes
						// now plus DAYS_3 and the status becomes RATE_LATER. From RATE_LATER, it
						// becomes now plus DAYS_7 and the status becomes RATE_LATER_1. From
						// RATE_LATER_1, the status becomes RATE_NO and no new time is stored. So
						// three "later" taps in a row end at RATE_NO. Any other status matches no
						// case and is written back unchanged.
						int rateStatus = SysPrefs.getInstance().getInt(SysPrefs.RATE_STATUS, Utils.RATE_NOT_YET);
						switch (rateStatus) {
						case Utils.RATE_NOT_YET:	//Not rated	
							SysPrefs.getInstance().putLong(SysPrefs.RATE_TIME, System.currentTimeMillis() + duration);
							rateStatus = Utils.RATE_LATER;
							break;
						case Utils.RATE_LATER:
							duration = Utils.DAYS_7;
							SysPrefs.getInstance().putLong(SysPrefs.RATE_TIME, System.currentTimeMillis() + duration);
							rateStatus = Utils.RATE_LATER_1;
							break;
						case Utils.RATE_LATER_1:
							rateStatus = Utils.RATE_NO;
							break;
						}
						
						// The counter is reset whichever branch ran.
						SysPrefs.getInstance().putInt(SysPrefs.RATE_COUNTER, 0);
						SysPrefs.getInstance().putInt(SysPrefs.RATE_STATUS, rateStatus);
					}
				}
				)
		.setNegativeButton(rateAppNegStr, 
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						//Ga stat
						GaTracker.sendEvent(R.string.cat_features,
								R.string.action_rate_app_no, 0);
						
						// Declining sets RATE_NO directly and stores no RATE_TIME.
						SysPrefs.getInstance().putInt(SysPrefs.RATE_COUNTER, 0);
						
						//Update the rate app status
						SysPrefs.getInstance().putInt(SysPrefs.RATE_STATUS, Utils.RATE_NO);
					}
				}
				);

		return builder.create();
	}

}
