/*
 * Builds the account settings screen, with three tappable rows and the app version label. Each row
 * first sends an analytics event and then acts. Update email and change password open their own
 * activities, while sign out hands the request to the hosting MainActivity. A screen view is
 * recorded every time the view is created, not only the first time.
 */
package com.sm.android.Component;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.sm.android.Activity.ChangePasswordActivity;
import com.sm.android.Activity.MainActivity;
import com.sm.android.Activity.UpdateEmailActivity;
import com.sm.android.Utils.App;
import com.sm.android.Utils.GaTracker;
import com.sm.android.View.OpenSansTextView;
import com.studymode.Memorizar.R;

public class MyAccountSettingsFragment extends Fragment{
    public MyAccountSettingsFragment(){}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_account_settings, container, false);
        getActivity().getApplicationContext();
        OpenSansTextView updateEmailTv = rootView.findViewById(R.id.account_settings_update_email_rl);
        updateEmailTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Send event
                GaTracker.sendEvent(R.string.cat_features, R.string.action_update_email, 0);
                // The activity is started without extras, so it gets nothing from this fragment.
                Intent intent = new Intent(getActivity(), UpdateEmailActivity.class);
                startActivity(intent);
            }
        });

        OpenSansTextView changePasswordTv = rootView.findViewById(R.id.account_settings_change_password_rl);
        changePasswordTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Send event
                GaTracker.sendEvent(R.string.cat_features, R.string.action_change_password, 0);
                // Like update email, the password screen is opened with a bare intent and the
                // analytics event goes out first.
                Intent intent = new Intent(getActivity(), ChangePasswordActivity.class);
                startActivity(intent);
            }
        });

        OpenSansTextView signOutTv = rootView.findViewById(R.id.account_settings_sign_out_rl);
        // The host must be MainActivity. Any other host makes the cast in this handler throw
        // ClassCastException.
        signOutTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Send event
                GaTracker.sendEvent(R.string.cat_sign_out, R.string.action_sign_out, R.string.label_account_settings);
                ((MainActivity)getActivity()).handleSignOutRequest();
            }
        });

        OpenSansTextView versionNameTv = rootView.findViewById(R.id.app_version_tv);
        // Shows the version name reported by App, filled once per view creation.
        versionNameTv.setText(App.getInstance().getAppVersionName());

        //Send screen view
        GaTracker.sendScreenView(R.string.screen_account_settings);
        return rootView;
    }
}
