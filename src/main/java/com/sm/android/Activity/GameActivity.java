package com.sm.android.Activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.app.NavUtils;
import androidx.fragment.app.FragmentActivity;

import com.sm.android.Prefs.SharedPrefs;
import com.sm.android.Utils.StrUtils;
import com.sm.android.Utils.UrlBuilder;
import com.sm.android.Utils.Utils;
import com.studymode.Memorizar.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Hosts one of two web games in a WebView and passes the stored access token to the first page
 * load when there is one.
 */
public class GameActivity extends FragmentActivity
{
	public static final String GAME_CHOICE   = "game.choice.activity";
	
	public static final String GAME_END_POINT = "game.end.point";
	
	private WebView webView;
	
	private String url;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game);
		
		// Show the Up button in the ActionBar
		getActionBar().setDisplayHomeAsUpEnabled(true);
		// Hide the ActionBar in landscape orientation
		invalidateActionBar(getResources().getConfiguration());
		
		// Get game index
		int choice = getIntent().getIntExtra(GAME_CHOICE, Utils.GAME_JEWEL);
		// Is null when the extra is absent and is passed to UrlBuilder unchanged.
		String endPoint = getIntent().getStringExtra(GAME_END_POINT);
		
		// Determine what game to play.  Jewels of Wisdom by default.
		if(choice == Utils.GAME_JEWEL)
		{
			// Rename the ActionBar title
			getActionBar().setTitle("Jewels of Wisdom");
			url = UrlBuilder.getJewelGameUrl(endPoint);
		}
		else
		{
			// Rename the ActionBar title
			getActionBar().setTitle("Stellar Speller");
			url = UrlBuilder.getStellarGameUrl(endPoint);
		}
		
		webView = (WebView)findViewById(R.id.web_view_layout);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);

		// A plain WebViewClient keeps link navigation inside this WebView instead of opening a
		// browser.
		webView.setWebViewClient(new WebViewClient());
		
		String accessToken = SharedPrefs.getInstance().getString(SharedPrefs.ACCESS_TOKEN, "");
		
		// Without a stored token, the page loads with no Authorization header.
		if(StrUtils.isValid(accessToken))
		{
			// pass the access token as a request header
			Map<String, String> extraHeaders = new HashMap<String, String>();
			extraHeaders.put("Authorization", "Bearer " + accessToken);
			
			webView.loadUrl(url, extraHeaders);
		}
		else
			webView.loadUrl(url);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch(item.getItemId())
		{
		// respond to the action bar's Up/Home button
			case android.R.id.home:
				NavUtils.navigateUpFromSameTask(this);
				return true;
		}

		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		// Relies on the loaded page defining gamePause(). If the page does not define it, the call
		// does nothing to the game.
		pauseGame();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		// WebView timers are process-wide, so this undoes the pause from onStop or killWebView for
		// every WebView in the app.
		webView.resumeTimers();
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
		webView.pauseTimers();
	}
	
	@Override
	public void onConfigurationChanged(Configuration configuration)
	{
		super.onConfigurationChanged(configuration);
		
		invalidateActionBar(configuration);
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		
		killWebView();
	}
	
	private void invalidateActionBar(Configuration configuration)
	{
		// In landscape orientation, hide the ActionBar
		if(configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			getActionBar().hide();
		}
		else
			getActionBar().show();
	}
	
	private void pauseGame()
	{
		webView.loadUrl("javascript:gamePause()");
	}
	
	/**
     * WebView Pause and Clear
     */
    public void killWebView() {
        if (webView != null) {
        	webView.clearHistory();
        	// NOTE: clears RAM cache, if you pass true, it will also clear the disk cache.
        	webView.clearCache(true);
			webView.loadUrl("about:blank");// clear webview
			// Note that this pauses all WebViews, not just one.
			webView.pauseTimers();
			// Nulling the field makes a second call a no-op.
			webView = null;
        }
    }
}
