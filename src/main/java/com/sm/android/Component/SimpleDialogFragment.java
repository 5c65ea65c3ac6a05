/*
 * Shows a message dialog whose buttons depend on a request type read from the arguments.
 * PROCEED_REQUEST gives continue and cancel: continue dismisses the dialog and cancel finishes the
 * host activity. Every other type gets a single OK button, which also finishes the host when the
 * type is FINISH_REQUEST. No listener is used, so the only effect on the host is finishing it.
 */
package com.sm.android.Component;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.studymode.Memorizar.R;

public class SimpleDialogFragment extends DialogFragment {
    //Dialog types
    public static final int DEFAULT_REQUEST = 0;
    public static final int FINISH_REQUEST = 1;
    public static final int PROCEED_REQUEST = 2;
    //Fields
    private int dialogType;
    private String header;
    private String msg;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        //Read params
        dialogType = getArguments().getInt(FragmentHandler.SIMPLE_DIALOG_FRAGMENT_DIALOG_TYPE);
        header = getArguments().getString(FragmentHandler.SIMPLE_DIALOG_FRAGMENT_HEADER);
        msg = getArguments().getString(FragmentHandler.SIMPLE_DIALOG_FRAGMENT_MSG);
        //Init AlertDialog
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(msg);

        //Handle proceed option
        if(dialogType == PROCEED_REQUEST){
            String continueStr = getString(R.string.alert_dialog_continue_str);
            String cancelStr = getString(R.string.alert_dialog_cancel_str);
            builder.setMessage(msg)
                    .setPositiveButton(continueStr, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(cancelStr, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Cancel closes the whole host activity, so declining to continue
                            // leaves that screen.
                            getActivity().finish();
                        }
                    });
        }else{
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Any type other than FINISH_REQUEST, including unknown values, only
                    // dismisses.
                    if(dialogType == FINISH_REQUEST) {
                        dialog.dismiss();
                        getActivity().finish();
                    }else{
                        dialog.dismiss();
                    }
                }
            });
        }

        // The header argument must be non-null. An empty header leaves out the title.
        if(!this.header.isEmpty()){
            builder.setTitle(header);
        }

        return builder.create();
    }
}
