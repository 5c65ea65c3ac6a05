/*
 * Static helpers that read window and action bar sizes, replace the action bar content with a
 * custom inflated view, and apply the regular font to the platform's action bar title.
 */
package com.sm.android.Utils;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

public class AppWindow {

	public static int getActionBarHeight() {
		Context context = App.getInstance().getApplicationContext();
	    TypedValue tv = new TypedValue();

	    // If the theme does not define actionBarSize, the method returns 0.
	    if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
	    {
	        return TypedValue.complexToDimensionPixelSize(tv.data, context.getResources().getDisplayMetrics());
	    }

	    return 0;
	}

    @SuppressLint("NewApi")
	public static View getActionBarView(FragmentActivity activity, int layoutResId)
    {
        ActionBar actionBar = activity.getActionBar();
        // Hides the title, logo, up arrow and home icon so only the custom view shows.
        actionBar.setDisplayShowTitleEnabled(false);
	    actionBar.setDisplayUseLogoEnabled(false);
	    actionBar.setDisplayHomeAsUpEnabled(false);
	    actionBar.setDisplayShowCustomEnabled(true);
	    actionBar.setDisplayShowHomeEnabled(false);
        // The view is inflated with no parent, so layout attributes on the layout's root view are
        // ignored.
        View actionBarView = activity.getLayoutInflater().inflate(layoutResId, null);
	    actionBar.setCustomView(actionBarView);
        return actionBarView;
    }
	
	public static int getScreenHeight(Activity activity) {
	    DisplayMetrics displaymetrics = new DisplayMetrics();
	    activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

	    TypedValue tv = new TypedValue();
	    activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true);
	    int actionBarHeight = activity.getResources().getDimensionPixelSize(tv.resourceId);

	    // If the status bar height resource is not found, the id is 0 and no status bar height is
	    // subtracted.
	    int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		
	    int statusBarHeight = 0;
	    
	    if (resourceId > 0) {
	    	statusBarHeight = activity.getResources().getDimensionPixelSize(resourceId);
	    }
	    
	    // Example: a 1920 px display with a 168 px action bar and a 72 px status bar gives 1680
	    // px.
	    return displaymetrics.heightPixels - actionBarHeight - statusBarHeight;
	}
	
	@SuppressLint({ "InlinedApi", "NewApi" })
	public static int getScreenWidth(Activity activity) {
		DisplayMetrics wm = new DisplayMetrics();
	    activity.getWindowManager().getDefaultDisplay().getMetrics(wm);
	    return wm.widthPixels;
	}
	
	public static void setActionBarTitleFont(Activity activity) {
		// Looks up the framework's own title view id; if that id or the view is missing, the font
		// is left unchanged.
		int actionBarTitleId = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");
		if (actionBarTitleId > 0) {
		    TextView title = (TextView) activity.findViewById(actionBarTitleId);
		    if (title != null) {
		        title.setTypeface(FontHelper.getOpenSansFont(activity.getApplicationContext(), FontHelper.TF_REGULAR));
		    }
		}
	}
}
