/*
 * Shows a dialog asking for a user name and hands the answer back to the host activity. The host
 * is bound as OnListener when the fragment attaches. onCreateDialog fills an optional description
 * from the arguments and adds OK and cancel buttons. Both buttons hide the soft keyboard and then
 * call the host with this fragment, so the host can identify and dismiss it. The entered name is
 * passed as typed, possibly empty.
 */
package com.sm.android.Component;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.studymode.Memorizar.R;

public class GetUserNameDialogFragment extends DialogFragment {
    //Interface
    public interface OnListener {
        /**
         * Gets the field's text exactly as entered, with no trimming or checks here.
         */
        void onGetUserNameDialogPositiveClick(DialogFragment dialog, String userNameStr);
        void onGetUserNameDialogNegativeClick(DialogFragment dialog);
    }
    //Fields
    public OnListener listener;
    private String msg;

    @Override
    public void onAttach(Activity activity){
        // Attaching to an activity that lacks OnListener throws a ClassCastException naming that
        // activity.
        super.onAttach(activity);
        try{
            //Instantiate the DialogListener so we can send events to the host
            listener = (OnListener) activity;
        }catch(ClassCastException e){
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString() + " must implement OnListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        //Read params
        msg = getArguments().getString(FragmentHandler.GET_USERNAME_DIALOG_FRAGMENT_MSG);
        //Init AlertDialog
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // No parent is passed because the builder places the view through setView, hence the
        // suppressed lint warning.
        @SuppressLint("InflateParams") View view = inflater.inflate(R.layout.dialog_fragment_get_username, null);
        final EditText usernameEt = view.findViewById(R.id.dialog_fragment_username_et);
        TextView msgTv = view.findViewById(R.id.dialog_fragment_username_description_tv);
        // The message argument must be non-null. When it is empty, the layout's own description
        // text stays.
        if(!this.msg.isEmpty()){
            msgTv.setText(this.msg);
        }

        String cancelStr = getString(R.string.alert_dialog_cancel_str);
        //Set dialog view
        builder.setView(view);
        //Set ok button
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Read only at the moment OK is pressed.
                String userNameStr = usernameEt.getText().toString();
                //Hide keyboard
                InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // Keyboard hiding comes before the callback so the input method does not linger
                // once the host reacts.
                imm.hideSoftInputFromWindow(usernameEt.getWindowToken(), 0);
                //Notify listener
                listener.onGetUserNameDialogPositiveClick(GetUserNameDialogFragment.this, userNameStr);
            }
        });
        //Set cancel button
        builder.setNegativeButton(cancelStr, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                //Hide keyboard
                InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // Same keyboard hiding as OK, since cancel can also close the dialog while the
                // field is focused.
                imm.hideSoftInputFromWindow(usernameEt.getWindowToken(), 0);
                //Notify listener
                listener.onGetUserNameDialogNegativeClick(GetUserNameDialogFragment.this);
            }
        });
        return builder.create();
    }
}
