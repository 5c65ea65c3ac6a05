/*
 * Shows the games screen for the set being studied and starts a game only when it can be played.
 * onCreateView wires the jewel and stellar tap targets. onResume recomputes the network state,
 * whether the current set has a URL, the endpoint taken from that URL and the stellar flag. The
 * click handlers read those fields at tap time and pass them to startGameActivity. The fields
 * start false and null, so nothing launches until onResume has found a network and a set URL.
 */
package com.sm.android.Component;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.sm.android.Activity.GameActivity;
import com.sm.android.Activity.LoginGameActivity;
import com.sm.android.Data.DatabaseHandler;
import com.sm.android.Data.SetData;
import com.sm.android.Prefs.SharedPrefs;
import com.sm.android.Utils.App;
import com.sm.android.Utils.StrUtils;
import com.sm.android.Utils.Utils;
import com.sm.android.View.OpenSansTextView;
import com.studymode.Memorizar.R;

public class GamesFragment extends Fragment {
    public GamesFragment() {}
    //Fields
    private boolean isStellarAvailable = false;
    private boolean isNetworkAvailable = false;
    private boolean isGameAvailable = false;
    /**
     * Last path segment of the current set's URL, for example "a/b/xyz" gives "xyz". It is sent to
     * the game as the endpoint extra.
     */
    private String endPoint;
    //Layout
    private OpenSansTextView stellarBlockLayout;
    private OpenSansTextView gamesBlockLayout;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_games, container, false);
        //Init listener for jewel grabber (game choice 0)
        RelativeLayout jewelLayout = rootView.findViewById(R.id.jewel_play_now_layout);
        jewelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the endPoint field when tapped, so the value from the latest onResume is
                // used. The jewel game has no extra availability flag of its own.
                startGameActivity(Utils.GAME_JEWEL, endPoint);
            }
        });

        OpenSansTextView jewelButton = rootView.findViewById(R.id.jewel_play_now_btn);
        jewelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startGameActivity(Utils.GAME_JEWEL, endPoint);
            }
        });

        //Init listener for stellar invader (game choice 1)
        RelativeLayout stellarLayout = rootView.findViewById(R.id.stellar_play_now_layout);
        stellarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both stellar targets ignore taps unless onResume found stellar available for
                // this set.
                if (isStellarAvailable) {
                    startGameActivity(Utils.GAME_STELLAR, endPoint);
                }
            }
        });

        OpenSansTextView stellarBlockBlockBut = rootView.findViewById(R.id.stellar_play_now_btn);
        stellarBlockBlockBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isStellarAvailable) {
                    startGameActivity(Utils.GAME_STELLAR, endPoint);
                }
            }
        });
        //Init UI
        stellarBlockLayout = rootView.findViewById(R.id.stellar_block_layout);
        // Both block views are kept in fields because onResume changes their visibility and text
        // each time the screen comes back.
        gamesBlockLayout = rootView.findViewById(R.id.games_block_layout);

        return rootView;
    }

    @Override
    public void onResume(){
        super.onResume();

        // --- Check is network available ---
        isNetworkAvailable = (App.getInstance().isNetworkAvailable());

        // --- Check end-point and network for jewel play button ---
        String currentSetId = SharedPrefs.getInstance().getString(SharedPrefs.CURRENT_STUDYING_SET_ID, "");
        // The set id comes from preferences, with an empty string when none is saved, and the
        // database then supplies that set's URL.
        SetData ed = DatabaseHandler.getInstance().getSetData(currentSetId);
        //Get set url
        if(StrUtils.isValid(ed.getUrl())){
            isGameAvailable = true;
            // split drops trailing empty strings, so "a/b/" yields ["a","b"] and endPoint "b". A
            // URL of "/" yields an empty array, which the length check skips, leaving endPoint as
            // it was.
            String[] urlComponentsArray = ed.getUrl().split("/");
            if(urlComponentsArray.length > 0){
                endPoint = urlComponentsArray[urlComponentsArray.length - 1];
            }
        }else{
            // endPoint is not cleared here. The isGameAvailable check in startGameActivity is what
            // keeps an older value from being used.
            isGameAvailable = false;
        }

        String errorMsgStr = null;
        // The network error wins over the missing-set error when both apply, so only one message
        // is shown.
        if(!isNetworkAvailable){
            errorMsgStr = getString(R.string.game_error_network_not_available);
        }else if(!isGameAvailable){
            errorMsgStr = getString(R.string.game_error_set_not_available);
        }

        // On any error the message block is shown with its text and the stellar block is hidden,
        // so only the error is displayed.
        if(errorMsgStr != null) {
            gamesBlockLayout.setVisibility(View.VISIBLE);
            gamesBlockLayout.setText(errorMsgStr);
            stellarBlockLayout.setVisibility(View.GONE);
        }else {
            gamesBlockLayout.setVisibility(View.GONE);
            // --- Check is stellar invader available for current set
            isStellarAvailable = DatabaseHandler.getInstance().isStellarAvailable(currentSetId);
            // The stellar block is visible only when stellar is not available for this set.
            if (isStellarAvailable) {
                stellarBlockLayout.setVisibility(View.GONE);
            } else {
                stellarBlockLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    private void startGameActivity(int choiceActivity, String endPoint){
        // All three conditions are checked again on every tap, so a tap does nothing with an empty
        // endPoint, no network, or a set without a URL.
        if(StrUtils.isValid(endPoint) && isNetworkAvailable && isGameAvailable) {
            Intent intent = new Intent(getActivity(), GameActivity.class);
            // --- If user not signed in, open login activity before!
            String savedAccessToken = SharedPrefs.getInstance().getString(SharedPrefs.ACCESS_TOKEN, "");
            // With no saved access token the login screen is launched instead, carrying the same
            // game choice and endpoint extras.
            if(savedAccessToken.isEmpty()) {
                intent = new Intent(getActivity(), LoginGameActivity.class);
            }
            intent.putExtra(GameActivity.GAME_CHOICE, choiceActivity);
            intent.putExtra(GameActivity.GAME_END_POINT, endPoint);
            startActivity(intent);
        }
    }
}
