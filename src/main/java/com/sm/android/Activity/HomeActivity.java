package com.sm.android.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.sm.android.Conn.NetworkManager;
import com.sm.android.Data.DatabaseHandler;
import com.sm.android.Data.DbHelper;
import com.sm.android.Data.SetData;
import com.sm.android.Prefs.ModePrefs;
import com.sm.android.Prefs.SearchPrefs;
import com.sm.android.Prefs.SharedPrefs;
import com.sm.android.Task.HttpRequestNoTokenTask;
import com.sm.android.Utils.StrUtils;
import com.sm.android.Utils.ToastUtils;
import com.sm.android.View.OpenSansTextView;
import com.studymode.Memorizar.R;

/**
 * Start screen for signed-out users, with links to sign in, join, search sets or open a fixed
 * sample set.
 */
public class HomeActivity extends FragmentActivity implements HttpRequestNoTokenTask.OnListener
{
	/**
	 * Request codes for sign-in and join. onActivityResult treats both the same.
	 */
	public static final int SUB_LOGIN_ACTIVITY = 0;
	public static final int JOIN_IN_ACTIVITY = 1;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);

		OpenSansTextView loginSignInBtn = (OpenSansTextView)findViewById(R.id.login_sign_in_btn);
		OpenSansTextView loginJoinBtn = (OpenSansTextView)findViewById(R.id.login_join_btn);
		OpenSansTextView whatIsCramTv = (OpenSansTextView)findViewById(R.id.what_is_cram_tv);
		OpenSansTextView loginFindCardBtn = (OpenSansTextView)findViewById(R.id.login_find_card_btn);

		String temp = getString(R.string.activity_login_what_is_cram_str, getString(R.string.app_name));

		whatIsCramTv.setText(temp);

		loginFindCardBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// launches LoginSearchSetActivity
				Intent intent = new Intent(HomeActivity.this, LoginSearchSetActivity.class);
				startActivity(intent);
			}
		});

		loginSignInBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// launches LoginActivity
				Intent intent = new Intent(HomeActivity.this, LoginActivity.class);
				startActivityForResult(intent, SUB_LOGIN_ACTIVITY);
			}
		});

		loginJoinBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// launches JoinActivity
				Intent intent = new Intent(HomeActivity.this, JoinActivity.class);
				startActivityForResult(intent, JOIN_IN_ACTIVITY);
			}
		});

		whatIsCramTv.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dispatchWhatIsCram(HomeActivity.this, "3398458");
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// A return from sign-in or join that signed the user in opens MainActivity and closes
		// this screen; backing out of them stays here.
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode != RESULT_OK)
			return;

		// clears search prefs before going to MainActivity
		SearchPrefs.getInstance().clear();

		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	public void onBackPressed()
	{
		// Back moves the task to the background instead of finishing, so this screen stays as the
		// task's root.
		moveTaskToBack(true);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		// closes DatabaseHandler when the activity's destroyed
		DatabaseHandler.getInstance().closeDb();
	}

	@Override
	public void onFinishHttpTask(String response)
	{
		// request failed
		if(response == null)
			ToastUtils.toastDefaultErrorMsg();
		// successful response is a JSON array
		else if(response.startsWith("["))
		{
			// Unlike startLoginHouseOfCardActivity, this path does not store a current studying
			// set id.
			ModePrefs.getInstance().setDefault();

			Intent intent = new Intent(HomeActivity.this, LoginHouseOfCardsActivity.class);
			startActivity(intent);
		}
		else
		{
			// A reply that holds no error description shows the default message.
			String errorDescription = StrUtils.getResultErrorDescription(response);
			ToastUtils.toastMsg(errorDescription != null ? errorDescription : getString(R.string.app_default_error_msg_str));
		}
	}

	public static void dispatchWhatIsCram(HomeActivity ha, String setId)
	{
		ha.handleWhatIsCram(setId);
	}

	/**
	 * Opens a local set with status 0 directly. When no set is stored or its status is 1, the set
	 * is fetched. Any other status does nothing.
	 */
	private void handleWhatIsCram(String setId)
	{
		DatabaseHandler dh = DatabaseHandler.getInstance();
		SetData sd = dh.getSetData(setId);

		// means, user doesn't have pre-existed set. Get it from the API
		if(sd == null)
		{
			if(NetworkManager.isNetworkAvailableWithToast(this))
				new HttpRequestNoTokenTask(HomeActivity.this, setId).execute();
		}
		// means, in your shelf, go to LoginHouseOfCardsActivity
		else if(sd.getSetStatus() == DbHelper.STATUS_SET_LOADED)
			startLoginHouseOfCardActivity(setId);
		// means, in preview mode, http call
		else if(sd.getSetStatus() == DbHelper.STATUS_SET_NOT_LOADED)
		{
			if(NetworkManager.isNetworkAvailableWithToast(this))
				new HttpRequestNoTokenTask(this, setId).execute();
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// resets shared prefs of the current state of active sets
		SharedPrefs.getInstance().clearCurrentSetState();
	}

	// starts LoginHouseOfCardActivity
	private void startLoginHouseOfCardActivity(String setId)
	{
		// initializes ModePrefs
		ModePrefs.getInstance().setDefault();

		// setting necessary set id to show at start-up
		SharedPrefs.getInstance().putString(SharedPrefs.CURRENT_STUDYING_SET_ID, setId);

		// creating an intent to the LoginHouseOfCardsActivity
		Intent intent = new Intent(this, LoginHouseOfCardsActivity.class);

		// The set id is stored in prefs before the screen starts, since it is not passed in the
		// intent.
		startActivity(intent);
	}
}
