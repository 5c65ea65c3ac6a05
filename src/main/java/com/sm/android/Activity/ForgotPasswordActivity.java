/*
 * Sends an email address to the forgot-password endpoint and reports the reply. Pressing Enter in
 * the email field hides the keyboard and calls handleSendEmailAddress. That method rejects empty
 * or badly formed addresses with a dialog; otherwise, when the network is available, it starts an
 * HttpForgotPasswordTask, whose reply returns through onFinishHttpForgotPasswordTask.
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
import com.sm.android.GsonWrapper.ErrorResponse;
import com.sm.android.GsonWrapper.UpdateRequestResponse;
import com.sm.android.Task.HttpForgotPasswordTask;
import com.sm.android.Utils.AppWindow;
import com.sm.android.Utils.StrUtils;
import com.sm.android.Utils.ToastUtils;
import com.sm.android.Utils.UrlBuilder;
import com.sm.android.View.OpenSansEditText;
import com.studymode.Memorizar.R;

public class ForgotPasswordActivity extends FragmentActivity implements HttpForgotPasswordTask.OnListener
{
	private OpenSansEditText emailAddressEt;

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgot_password);

		AppWindow.setActionBarTitleFont(this);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		final InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);

		emailAddressEt = (OpenSansEditText)findViewById(R.id.forgot_password_email_address_et);
		emailAddressEt.setOnKeyListener(new View.OnKeyListener()
		{
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				// Only the key-down of Enter starts the request, and it is consumed; other keys
				// return false and are handled by the field normally.
				if((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER))
				{
					// hides keyboard
					imm.hideSoftInputFromWindow(emailAddressEt.getWindowToken(), 0);

					// initiates forgot password request
					handleSendEmailAddress();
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

	private void handleSendEmailAddress()
	{
		// The address is trimmed before both the format check and the request, so surrounding
		// spaces never reach the server.
		String email = emailAddressEt.getText().toString().trim();

		// means email address is not a valid form. Give alert
		if(email.isEmpty() || !StrUtils.isValidEmail(email))
		{
			// give alert
			FragmentHandler.getSimpleDialogFragmentInstance(SimpleDialogFragment.DEFAULT_REQUEST, "", getResources().getString(R.string.activity_forgot_password_email_not_form_str)).show(getSupportFragmentManager(), "SimpleDialogFragment");
		}
		else if(NetworkManager.isNetworkAvailableWithToast(this))
			new HttpForgotPasswordTask(this, email).execute(UrlBuilder.FORGOT_PASSWORD);
	}

	@Override
	public void onFinishHttpForgotPasswordTask(String response)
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

			// Status 1 shows a FINISH_REQUEST dialog. Any other value parses the same text again
			// as ErrorResponse and shows its single error_description as a toast.
			if(urr.status == 1)
				FragmentHandler.getSimpleDialogFragmentInstance(SimpleDialogFragment.FINISH_REQUEST, "", getResources().getString(R.string.activity_forgot_password_successful_request_str)).show(getSupportFragmentManager(), "SimpleDialogFragment");
			else
			{
				ErrorResponse er = gson.fromJson(response, ErrorResponse.class);
				ToastUtils.toastMsg(er.error_description);
			}
		}
	}

	/**
	 * These static helpers give outside code the email field and the send routine.
	 * triggerSendEmailAddress runs the same validation as pressing Enter but leaves the keyboard
	 * open.
	 */
	public static OpenSansEditText getEmailAddressEt(ForgotPasswordActivity fpa)
	{
		return fpa.emailAddressEt;
	}

	public static void triggerSendEmailAddress(ForgotPasswordActivity fpa)
	{
		fpa.handleSendEmailAddress();
	}
}
