/*
 * Sends an old and a new password to the change-password endpoint and reports the server's answer.
 * Pressing Enter in the new-password field hides the keyboard and runs
 * handleChangePasswordRequest. That method checks both lengths and, when the network is available,
 * starts an HttpChangePasswordTask, whose reply comes back through onFinishHttpUpdatePasswordTask
 * and is shown as a dialog or a toast.
 */
package com.sm.android.Activity;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.core.app.NavUtils;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sm.android.Component.FragmentHandler;
import com.sm.android.Component.SimpleDialogFragment;
import com.sm.android.Conn.NetworkManager;
import com.sm.android.GsonWrapper.MultiErrorResponse;
import com.sm.android.GsonWrapper.UpdateRequestResponse;
import com.sm.android.Task.HttpChangePasswordTask;
import com.sm.android.Utils.AppWindow;
import com.sm.android.Utils.ToastUtils;
import com.sm.android.Utils.UrlBuilder;
import com.sm.android.View.OpenSansEditText;
import com.studymode.Memorizar.R;

public class ChangePasswordActivity extends FragmentActivity implements HttpChangePasswordTask.OnListener
{
	private OpenSansEditText oldPasswordEt;
	
	private OpenSansEditText newPasswordEt;

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);

		setTitle(getResources().getString(R.string.fragment_account_settings_change_password_str));
		AppWindow.setActionBarTitleFont(this);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		final InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);

		oldPasswordEt = (OpenSansEditText)findViewById(R.id.update_password_old_password_et);
		newPasswordEt = (OpenSansEditText)findViewById(R.id.update_password_new_password_et);
		newPasswordEt.setOnKeyListener(new View.OnKeyListener()
		{
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				// Only the key-down of Enter starts the request, and returning true consumes it;
				// other keys return false and reach the field as usual.
				if((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER))
				{
					// hides keyboard
					imm.hideSoftInputFromWindow(oldPasswordEt.getWindowToken(), 0);

					// initiates change password request
					handleChangePasswordRequest();
					return true;
				}

				return false;
			}
		});
	}

	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch(item.getItemId())
		{
			// respond to the action bar's Up/Home button
			case android.R.id.home:

				// The Up button returns to the parent activity; other items go to the default
				// handling.
				NavUtils.navigateUpFromSameTask(this);
				return true;
		}

		return super.onOptionsItemSelected(item);
	}

	private void handleChangePasswordRequest()
	{
		// Both values are trimmed before the length check and before sending, so surrounding
		// spaces are neither counted nor sent.
		String oldPassword = oldPasswordEt.getText().toString().trim();
		String newPassword = newPasswordEt.getText().toString().trim();

		// means a password is shorter than 6 characters. Give alert
		if((oldPassword.length() < 6) || (newPassword.length() < 6))
		{
			// give alert
			FragmentHandler.getSimpleDialogFragmentInstance(SimpleDialogFragment.DEFAULT_REQUEST, "", getResources().getString(R.string.activity_change_password_password_less_than_six_str)).show(getSupportFragmentManager(), "SimpleDialogFragment");
		}
		else if(NetworkManager.isNetworkAvailableWithToast(this))
			new HttpChangePasswordTask(this, oldPassword, newPassword).execute(UrlBuilder.CHANGE_PASSWORD);
	}

	@Override
	public void onFinishHttpUpdatePasswordTask(String response)
	{
		// A null response shows the generic error toast.
		if(response == null)
		{
			ToastUtils.toastDefaultErrorMsg();
		}
		else
		{
			Gson gson = new GsonBuilder().create();

			UpdateRequestResponse urr = gson.fromJson(response, UpdateRequestResponse.class);

			// The body is parsed first only for its status. Status 1 shows a FINISH_REQUEST
			// dialog; any other value parses the same text again as a list of errors.
			if(urr.status == 1)
				FragmentHandler.getSimpleDialogFragmentInstance(SimpleDialogFragment.FINISH_REQUEST, "", getResources().getString(R.string.activity_change_password_successful_request_str)).show(getSupportFragmentManager(), "SimpleDialogFragment");
			else
			{
				String errorMsg = "";
				MultiErrorResponse mER = gson.fromJson(response, MultiErrorResponse.class);
				String[] temp = mER.error_description;

				// Messages are joined with a comma and a space, then the trailing separator is
				// cut. For example, ["a", "b"] builds "a, b, " and becomes "a, b". A missing or
				// empty list falls back to the default error text.
				if(temp != null && temp.length > 0)
				{
					for(String s : temp)
						errorMsg += s + ", ";

					errorMsg = errorMsg.substring(0, errorMsg.length() - 2);
				}
				else
					errorMsg = getResources().getString(R.string.app_default_error_msg_str);

				ToastUtils.toastMsg(errorMsg);
			}
		}
	}

	/**
	 * These static helpers expose the old-password field and the request routine of a given
	 * instance. triggerChangePassword runs the same checks as pressing Enter but does not hide the
	 * keyboard.
	 */
	public static OpenSansEditText getOldPasswordEt(ChangePasswordActivity cpa)
	{
		return cpa.oldPasswordEt;
	}

	public static void triggerChangePassword(ChangePasswordActivity cpa)
	{
		cpa.handleChangePasswordRequest();
	}
}
