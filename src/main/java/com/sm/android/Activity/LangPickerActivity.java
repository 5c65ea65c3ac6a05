/*
 * Shows a list of languages for one card side and saves the row the user taps. onCreate reads the
 * side (0 front, 1 back, 2 third) and the current choice from SharedPrefs. It fills a custom
 * action bar with that side's labels, colour and current language, then hands the choice to the
 * list adapter. Tapping a row stores its position as LANG_PICKER_CHOICE and closes; back or
 * tapping the bar closes without saving. All three exits use the same top-in/bottom-out animation.
 */
package com.sm.android.Activity;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sm.android.Adapter.LanguageBaseAdapter;
import com.sm.android.Prefs.SharedPrefs;
import com.sm.android.View.OpenSansTextView;
import com.studymode.Memorizar.R;

public class LangPickerActivity extends Activity {
	
	@Override
	public void onBackPressed() {
	    // Finishes explicitly so the custom transition below replaces the default one, matching
	    // the other two exits.
	    super.onBackPressed();
	    
		finish();
		overridePendingTransition(R.anim.top_in, R.anim.bottom_out);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lang_picker);
		
		// Both reads default to 0, so a missing side shows the front and a missing choice shows
		// the first language.
		int sidePickerForInt = SharedPrefs.getInstance().getInt(SharedPrefs.LANG_PICKER_SIDE, 0);
		int langChoiceInt = SharedPrefs.getInstance().getInt(SharedPrefs.LANG_PICKER_CHOICE, 0);
        
        ActionBar actionBar = getActionBar();
        
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		
		// create a custom action bar layout
		View layout = getLayoutInflater().inflate(R.layout.action_bar_lang_picker, null);
		
		TextView sideTv = (OpenSansTextView) layout.findViewById(R.id.action_bar_lang_picker_side_tv);
		TextView addSideTv = (OpenSansTextView) layout.findViewById(R.id.action_bar_lang_picker_add_side_tv);
		TextView langTv = (OpenSansTextView) layout.findViewById(R.id.action_bar_lang_picker_lang_tv);
		RelativeLayout bgLayout = (RelativeLayout) layout.findViewById(R.id.action_bar_lang_picker_bg);
		
		// A side value outside 0 to 2 matches no case and leaves the layout's default texts and
		// background.
		switch(sidePickerForInt)
		{
			case 0: // Front
				sideTv.setText(getString(R.string.common_front_str));
				addSideTv.setText(getString(R.string.common_term_str));
				bgLayout.setBackgroundResource(R.color.lang_picker_front_side);
				break;
				
			case 1: // Back
				sideTv.setText(getString(R.string.common_back_str));
				addSideTv.setText(getString(R.string.common_definition_str));
				bgLayout.setBackgroundResource(R.color.lang_picker_back_side);
				break;
			
			case 2: // Third
				sideTv.setText(getString(R.string.common_hint_str));
				addSideTv.setText(getString(R.string.common_third_side_str));
				bgLayout.setBackgroundResource(R.color.lang_picker_hint_side);
				break;
		}

		// The stored choice is used directly as an array index, so it must lie within
		// languages_array.
		langTv.setText(getResources().getStringArray(R.array.languages_array)[langChoiceInt]);
		
		bgLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.top_in, R.anim.bottom_out);
			}});
		
		actionBar.setCustomView(layout);
		
		// create the lang list
		LanguageBaseAdapter spinnerAdapter = new LanguageBaseAdapter(this, langChoiceInt);
		
		ListView langListview = (ListView) findViewById(R.id.lang_picker_list_view);
		langListview.setAdapter(spinnerAdapter);
		langListview.setDivider(null);
		langListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The list position is saved as is and later read back as an index into
				// languages_array, so the list order must match that array's order.
				SharedPrefs.getInstance().putInt(SharedPrefs.LANG_PICKER_CHOICE, position);
				finish();
				overridePendingTransition(R.anim.top_in, R.anim.bottom_out);
			}});
	}
}
