/*
 * Shows either the terms page or the privacy page in a web view with JavaScript on, chosen by a
 * boolean intent extra, and leaves for the parent screen when the action bar's home button is
 * pressed.
 */
package com.sm.android.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

import androidx.core.app.NavUtils;

import com.sm.android.Utils.AppWindow;
import com.studymode.Memorizar.R;

public class TermPolicyActivity extends Activity
{	
	/**
	 * Intent extra key; true, or no extra at all, loads the terms page, and false loads the
	 * privacy page.
	 */
	public static final String IS_TERM_SHOWN = "memorizar.is.term.shown";
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		AppWindow.setActionBarTitleFont(this);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		setContentView(R.layout.activity_term_policy);
		boolean isTermShown = getIntent().getBooleanExtra(IS_TERM_SHOWN, true);
		WebView webView = (WebView) findViewById(R.id.web_view_layout);
		webView.getSettings().setJavaScriptEnabled(true);

		if(isTermShown)
		{
			webView.loadUrl("http://www.flashcards.example/terms?mobile=1");
		}
		else
		{
			webView.loadUrl("http://www.flashcards.example/privacy?mobile=1");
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
