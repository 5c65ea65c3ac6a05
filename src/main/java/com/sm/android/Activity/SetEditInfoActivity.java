/*
 * Lets the user edit a study set's title, subject, description, public/private access and front,
 * back and hint languages. The set is read as JSON from SharedPrefs in onCreate. Each language
 * choice is held as an index into two parallel resource arrays. Language selection is handed to
 * LangPickerActivity through two SharedPrefs keys, and onResume reads the result back from them.
 * Saving depends on the stored edit mode: MODE_NEW_SET_INFO creates an offline set in the database
 * and opens NewSetEditActivity, while any other mode writes the JSON back to prefs and closes.
 */
package com.sm.android.Activity;

import android.animation.Animator;
import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sm.android.Component.FragmentHandler;
import com.sm.android.Component.SimpleDialogFragment;
import com.sm.android.Data.DatabaseHandler;
import com.sm.android.Data.SetData;
import com.sm.android.Prefs.SharedPrefs;
import com.sm.android.Utils.AppLog;
import com.sm.android.Utils.GaTracker;
import com.sm.android.Utils.StrUtils;
import com.sm.android.Utils.Utils;
import com.sm.android.View.OpenSansEditText;
import com.sm.android.View.OpenSansTextView;
import com.sm.android.View.SwitchView;
import com.studymode.Memorizar.R;

public class SetEditInfoActivity extends FragmentActivity {
    private InputMethodManager imm;
    /**
     * languages holds display names and languagesCode holds codes, matched by position, so a
     * choice index i means languages[i] on screen and languagesCode[i] when saved.
     */
    private String[] languages;
    private String[] languagesCode;

    private RelativeLayout frontLangBtn;
    private RelativeLayout backLangBtn;
    private RelativeLayout hintLangBtn;
    private OpenSansTextView frontLangTv;
    private OpenSansTextView backLangTv;
    private OpenSansTextView hintLangTv;
    private OpenSansEditText titleEt;
    private OpenSansEditText subjectEt;
    private OpenSansEditText descriptionEt;
    private RelativeLayout langTipLayout;
    private SwitchView setAccessSwitchView;
    private SetData set;
    /**
     * The three 31 initial values are replaced in onCreate by the default_lang_pos resource before
     * any of them is read.
     */
    private int frontLangChoice = 31;
    private int backLangChoice = 31;
    private int hintLangChoice = 31;
    /**
     * Stays true unless the loaded set has a valid access value.
     */
    private boolean isPublic = true;
    /**
     * Used as the off-screen Y position that the tip overlay slides in from and back out to.
     */
    private int screenHeight;

    @Override
    public void onBackPressed(){
        // When the language tip overlay is showing, Back dismisses the overlay and does not leave
        // the activity.
        if(langTipLayout.getVisibility() == View.VISIBLE){
            hideLangTipLayout();
        }else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_edit_info);

        imm = (InputMethodManager) getSystemService(this.INPUT_METHOD_SERVICE);
        screenHeight = getWindowManager().getDefaultDisplay().getHeight();

        ActionBar actionBar = getActionBar();
        // disable the default title element here (for centered title)
        actionBar.setDisplayShowTitleEnabled(false);

        // don't use the logo
        actionBar.setDisplayUseLogoEnabled(false);

        // remove the left caret
        actionBar.setDisplayHomeAsUpEnabled(false);

        // enable the custom view
        actionBar.setDisplayShowCustomEnabled(true);

        // remove the left icon
        actionBar.setDisplayShowHomeEnabled(false);

        // inflate your custom view
        View customView = getLayoutInflater().inflate(R.layout.action_bar_set_edit_info, null);

        // Apply the custom view
        actionBar.setCustomView(customView);

        languages = getResources().getStringArray(R.array.languages_array);
        // The default position is applied to all three sides and is later replaced for any side
        // whose stored code is found in languagesCode.
        frontLangChoice = getResources().getInteger(R.integer.default_lang_pos);
        backLangChoice = frontLangChoice;
        hintLangChoice = frontLangChoice;

        frontLangBtn = (RelativeLayout) findViewById(R.id.front_lang_btn);
        frontLangBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Side 0 is front, 1 is back and 2 is hint, and these numbers match the branches
                // in onResume.
                startLangPicker(0,frontLangChoice);
            }
        });

        backLangBtn = (RelativeLayout) findViewById(R.id.back_lang_btn);
        backLangBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLangPicker(1,backLangChoice);
            }
        });

        hintLangBtn = (RelativeLayout) findViewById(R.id.hint_lang_btn);
        hintLangBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLangPicker(2,hintLangChoice);
            }
        });


        frontLangTv = (OpenSansTextView) findViewById(R.id.front_lang_tv);
        backLangTv = (OpenSansTextView) findViewById(R.id.back_lang_tv);
        hintLangTv = (OpenSansTextView) findViewById(R.id.hint_lang_tv);

        titleEt = (OpenSansEditText) findViewById(R.id.set_info_title_et);
        subjectEt = (OpenSansEditText) findViewById(R.id.set_info_subject_et);
        descriptionEt = (OpenSansEditText) findViewById(R.id.set_info_description_et);
        langTipLayout = (RelativeLayout) findViewById(R.id.lang_tip_layout);
        langTipLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideLangTipLayout();
            }
        });

        RelativeLayout langTipBtn = (RelativeLayout) findViewById(R.id.lang_tip_btn);
        langTipBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden, then the overlay is placed at the bottom edge, fully
                // transparent, and animated up to y 0 at full opacity.
                imm.hideSoftInputFromWindow(titleEt.getWindowToken(), 0);
                langTipLayout.setY(screenHeight);
                langTipLayout.setAlpha(0.0f);
                langTipLayout.setVisibility(View.VISIBLE);
                // A ViewPropertyAnimator keeps its listener between animations, so this empty
                // listener replaces the one set in hideLangTipLayout; otherwise that listener's
                // onAnimationEnd would set the overlay to GONE right after it slides in.
                langTipLayout.animate().setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {

                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                }).y(0).alpha(1.0f).start();
            }
        });

        Gson gson = new GsonBuilder().create();
        // The default is an empty string, and Gson returns null for empty input, so set can be
        // null here and is checked before use.
        String gsonSet = SharedPrefs.getInstance().getString(SharedPrefs.CURRENT_STUDYING_SET_DATA_IN_EDIT, "");
        AppLog.d("Set data in json "+gsonSet);
        set = gson.fromJson(gsonSet, SetData.class);
        if(set != null) {
            if (StrUtils.isValid(set.getTitle())) {
                titleEt.setText(set.getTitle());
            }
            if (StrUtils.isValid(set.getSubject())) {
                subjectEt.setText(set.getSubject());
            }
            if (StrUtils.isValid(set.getDescription())) {
                descriptionEt.setText(set.getDescription());
            }
            if (StrUtils.isValid(set.getAccess())) {
                // Any value other than "public" leaves the switch on private.
                isPublic = set.getAccess().equals("public");
            }
        }

        OpenSansTextView cancelBtn = (OpenSansTextView) customView.findViewById(R.id.action_bar_set_edit_info_cancel_btn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes the screen without saving, so edits in the fields are discarded.
                GaTracker.sendEvent(R.string.cat_navigation, R.string.action_back, 0);
                imm.hideSoftInputFromWindow(titleEt.getWindowToken(), 0);

                finish();
            }
        });

        OpenSansTextView doneBtn = (OpenSansTextView) customView.findViewById(R.id.action_bar_set_edit_info_done_btn);
        doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GaTracker.sendEvent(R.string.cat_navigation, R.string.action_next, 0);
                imm.hideSoftInputFromWindow(titleEt.getWindowToken(), 0);
                saveSetInfoToCurrentData();
            }
        });
        // In MODE_NEW_SET_INFO this screen is a step in creating a set, so the buttons read Back
        // and Next instead of their layout text.
        if(SharedPrefs.getInstance().getInt(SharedPrefs.CURRENT_SET_STATE_EDIT_MODE,Utils.MODE_NEW_SET)== Utils.MODE_NEW_SET_INFO) {
            cancelBtn.setText(getString(R.string.common_back_str));
            doneBtn.setText(getString(R.string.common_next_str));
        }

        setAccessSwitchView = (SwitchView)findViewById(R.id.set_access_switch_view);
        setAccessSwitchView.setView(getString(R.string.common_public_str), getString(R.string.common_private_str), new SwitchView.OnClickListener() {
            @Override
            public void onClick(boolean switchIsPublic, int type) {
                // Only the field changes here, and saveSetInfoToCurrentData reads it when the set
                // is saved.
                isPublic  = switchIsPublic;
                GaTracker.sendAccessEvent(isPublic);
            }
        }, isPublic, 0);

        languagesCode = getResources().getStringArray(R.array.languages_code_array);
        if(set != null) {
            // Each stored code is searched for in languagesCode. A code that is not found keeps
            // the default index, and if a code appears twice the last match wins.
            for (int i = 0; i < languagesCode.length; i++) {
                if (languagesCode[i].equals(set.getLangFront())) {
                    frontLangChoice = i;
                }
                if (languagesCode[i].equals(set.getLangBack())) {
                    backLangChoice = i;
                }
                if (languagesCode[i].equals(set.getLangHint())) {
                    hintLangChoice = i;
                }
            }
        }
        frontLangTv.setText(languages[frontLangChoice]);
        backLangTv.setText(languages[backLangChoice]);
        hintLangTv.setText(languages[hintLangChoice]);

        // onResume runs right after onCreate, and -1 matches none of its branches, so a picker
        // result left over from an earlier session is not applied to this set.
        SharedPrefs.getInstance().putInt(SharedPrefs.LANG_PICKER_SIDE, -1); // Reset

        GaTracker.sendSetInfoMultiHits(isPublic, languages[frontLangChoice], languages[backLangChoice], languages[hintLangChoice]);
    }

    @Override
    public void onResume(){
        super.onResume();
        // Check which language has been chosen in the picker
        int side = SharedPrefs.getInstance().getInt(SharedPrefs.LANG_PICKER_SIDE, -1);
        // The side value is not cleared after it is read, so every later resume applies the stored
        // choice to that side again, which leaves it unchanged unless the picker wrote a new one.
        if(side == 0) {
            // The choice defaults to index 0. For example, tapping the back button stores side 1
            // with the current back index, so if that stored value is unchanged on return, the
            // same language is shown again.
            frontLangChoice = SharedPrefs.getInstance().getInt(SharedPrefs.LANG_PICKER_CHOICE, 0);
            frontLangTv.setText(languages[frontLangChoice]);
            GaTracker.sendEvent(R.string.cat_features,R.string.action_set_lang_front,
                    languages[frontLangChoice]);
        }else if(side == 1) {
            backLangChoice = SharedPrefs.getInstance().getInt(SharedPrefs.LANG_PICKER_CHOICE, 0);
            backLangTv.setText(languages[backLangChoice]);
            GaTracker.sendEvent(R.string.cat_features,R.string.action_set_lang_back,
                    languages[backLangChoice]);

        }else if(side == 2) {
            hintLangChoice = SharedPrefs.getInstance().getInt(SharedPrefs.LANG_PICKER_CHOICE, 0);
            hintLangTv.setText(languages[hintLangChoice]);
            GaTracker.sendEvent(R.string.cat_features,R.string.action_set_lang_hint,
                    languages[hintLangChoice]);
        }
    }

    /**
     * The side and the current index are stored before the picker opens, so onResume can tell
     * which field the returned choice belongs to.
     */
    private void startLangPicker(int side, int choice){
        SharedPrefs.getInstance().putInt(SharedPrefs.LANG_PICKER_SIDE, side);
        SharedPrefs.getInstance().putInt(SharedPrefs.LANG_PICKER_CHOICE, choice);
        startActivity(new Intent(this, LangPickerActivity.class));
        overridePendingTransition(R.anim.bottom_in, R.anim.top_out);
    }

    /**
     * An empty title shows a dialog and returns before anything is changed or saved.
     */
    private void saveSetInfoToCurrentData(){
        String title = titleEt.getText().toString();
        // If title empty don't create set
        if(title == null || title.isEmpty()) {
            FragmentHandler.getSimpleDialogFragmentInstance(SimpleDialogFragment.DEFAULT_REQUEST, "", getResources().getString(R.string.simple_alert_empty_set_title_str))
                    .show(getSupportFragmentManager(), "SimpleDialogFragment");
            return;
        }
        // We are in create mode
        if(SharedPrefs.getInstance().getInt(SharedPrefs.CURRENT_SET_STATE_EDIT_MODE,Utils.MODE_NEW_SET)== Utils.MODE_NEW_SET_INFO) {
            // In create mode the set loaded from prefs is replaced by a new SetData, so none of
            // its earlier fields carry over.
            set = new SetData();
        }
        set.setTitle(title);

        String subject = subjectEt.getText().toString();
        // A blank subject or description leaves whatever value the set already had.
        if(StrUtils.isValid(subject)) {
            set.setSubject(subject);
        }
        String description = descriptionEt.getText().toString();
        if(StrUtils.isValid(description)) {
            set.setDescription(description);
        }

        if(isPublic) {
            set.setAccess("public");
        }else{
            set.setAccess("private");
        }
        // The chosen indices are turned back into codes through the parallel array before saving.
        set.setLangFront(languagesCode[frontLangChoice]);
        set.setLangBack(languagesCode[backLangChoice]);
        set.setLangHint(languagesCode[hintLangChoice]);

        String gsonSet;
        // Create set directly in local db and startActivity
        if(SharedPrefs.getInstance().getInt(SharedPrefs.CURRENT_SET_STATE_EDIT_MODE,Utils.MODE_NEW_SET)== Utils.MODE_NEW_SET_INFO) {
            // The new set's id becomes the current set, and the mode moves to MODE_NEW_SET before
            // NewSetEditActivity starts.
            String setId = DatabaseHandler.getInstance().createNewOffLineSet(set);
            SharedPrefs.getInstance().putString(SharedPrefs.CURRENT_STUDYING_SET_ID, setId);
            SharedPrefs.getInstance().putInt(SharedPrefs.CURRENT_SET_STATE_EDIT_MODE, Utils.MODE_NEW_SET);
            startActivity(new Intent(this, NewSetEditActivity.class));
            finish();
        // Save data directly to currentDataInStudying
        }else{
            // Other modes write the updated set back under the same key onCreate read it from.
            Gson gson = new GsonBuilder().create();
            gsonSet = gson.toJson(set, SetData.class);
            SharedPrefs.getInstance().putString(SharedPrefs.CURRENT_STUDYING_SET_DATA_IN_EDIT, gsonSet);
            finish();
        }
    }

    /**
     * The overlay slides back below the screen while fading out. It is set to GONE only when the
     * animation ends, so it stays visible during the slide.
     */
    private void hideLangTipLayout(){
        langTipLayout.animate().setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                langTipLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        }).y(screenHeight).alpha(0.0f).start();
    }


}
