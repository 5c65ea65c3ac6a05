/*
 * Lets the user change the account email. The current address is read from shared preferences and
 * shown, and pressing Enter in the new-address field checks the input and, if a network is
 * available, starts an HttpUpdateEmailTask. The task hands the raw response back to
 * onFinishHttpUpdateEmailTask, which parses it with Gson. Status 1 saves the new address to
 * preferences and shows a finishing dialog; any other status toasts the server's error list or a
 * default message.
 */
package com.sm.android.Activity;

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
import com.sm.android.Prefs.SharedPrefs;
import com.sm.android.Task.HttpUpdateEmailTask;
import com.sm.android.Utils.AppWindow;
import com.sm.android.Utils.StrUtils;
import com.sm.android.Utils.ToastUtils;
import com.sm.android.Utils.UrlBuilder;
import com.sm.android.View.OpenSansEditText;
import com.studymode.Memorizar.R;

public class UpdateEmailActivity extends FragmentActivity implements HttpUpdateEmailTask.OnListener
{
	/**
	 * Read from preferences once in onCreate and sent to the server as the address being replaced;
	 * a successful change does not update this field.
	 */
	private String oldEmailAddress;
	private OpenSansEditText oldEmailEt;
	private OpenSansEditText newEmailEt;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_update_email);
		setTitle(getResources().getString(R.string.fragment_account_settings_update_email_str));
		AppWindow.setActionBarTitleFont(this);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		final InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		oldEmailEt = (OpenSansEditText) findViewById(R.id.update_email_old_email_et);
		newEmailEt = (OpenSansEditText) findViewById(R.id.update_email_new_email_et);
		
		oldEmailAddress = SharedPrefs.getInstance().getString(SharedPrefs.USER_EMAIL, "");
		oldEmailEt.setText(oldEmailAddress);
		
		newEmailEt.setOnKeyListener(new View.OnKeyListener()
		{
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				// Detect return key
				if(event.getAction() == KeyEvent.ACTION_DOWN)
				{					
					if(keyCode == KeyEvent.KEYCODE_ENTER)
					{
						// Hides the keyboard before sending the request; returning true consumes
						// the Enter key, so the field never receives it.
						inputMethodManager.hideSoftInputFromWindow(oldEmailEt.getWindowToken(), 0);
						handleChangeEmailRequest();
		                return true;
					}
				}

				// Every other key, and every key-up event, goes on to normal text editing.
				return false;
			}
		});
	}
	
	private void handleChangeEmailRequest()
	{
		String newEmailAddress = newEmailEt.getText().toString().trim();
		
		// Blank input and input rejected by StrUtils.isValidEmail both get the same format-error
		// dialog, and no request is sent.
		if(newEmailAddress.isEmpty() || !StrUtils.isValidEmail(newEmailAddress))
		{
			FragmentHandler.getSimpleDialogFragmentInstance(SimpleDialogFragment.DEFAULT_REQUEST, 
					"", getResources().getString(R.string.activity_update_email_new_email_not_form_str))
				.show(getSupportFragmentManager(), "SimpleDialogFragment");
		}
		else if(NetworkManager.isNetworkAvailableWithToast(this))
		{
			new HttpUpdateEmailTask(this, oldEmailAddress, newEmailAddress)
				.execute(new String[]{UrlBuilder.CHANGE_EMAIL});
		}
	}

	@Override
	public void onFinishHttpUpdateEmailTask(String response, String newEmailAddress)
	{		
		// A null response gets only the default error toast, and nothing is parsed.
		if(null == response)
		{
			ToastUtils.toastDefaultErrorMsg();
			return;
		}
		
		Gson gson = new GsonBuilder().create();
		UpdateRequestResponse updateRequestResponse = gson.fromJson(response, UpdateRequestResponse.class);

		if(1 == updateRequestResponse.status)
		{
			SharedPrefs.getInstance().putString(SharedPrefs.USER_EMAIL, newEmailAddress);
			// FINISH_REQUEST sets this dialog apart from the DEFAULT_REQUEST dialog that
			// validation errors use.
			FragmentHandler.getSimpleDialogFragmentInstance(SimpleDialogFragment.FINISH_REQUEST, "", 
					getResources().getString(R.string.activity_update_email_successful_request_str))
				.show(getSupportFragmentManager(), "SimpleDialogFragment");
		}
		else
		{
			// Parses the same JSON a second time, this time as the error shape, to read its
			// description list.
			MultiErrorResponse errors = gson.fromJson(response, MultiErrorResponse.class);
			String errorMsg;
			
			if(null != errors.error_description && errors.error_description.length > 0)
			{
				String errorDesc = "";
				for(String error : errors.error_description)
				{
					errorDesc += error + ", ";
				}
				
				// Cuts off the trailing comma and space; for example, errors a and b build "a, b,
				// " and end as "a, b".
				errorMsg = errorDesc.substring(0, errorDesc.length() - 2);
			}
			else
			{
				errorMsg = getResources().getString(R.string.app_default_error_msg_str);
			}
			
			ToastUtils.toastMsg(errorMsg);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case android.R.id.home:
				NavUtils.navigateUpFromSameTask(this);
				return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
