/*
 * Asks whether to save a set, using a message passed in the arguments and three buttons: save,
 * cancel and no-save. Save and no-save dismiss the dialog and then call the host activity's onSave
 * or onNotSave; cancel only dismisses. The host must implement OnListener, which is checked when
 * the fragment attaches.
 */
package com.sm.android.Component;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.studymode.Memorizar.R;

public class ConfirmSetDialogFragment  extends DialogFragment {


    public static interface OnListener {
        void onSave();
        void onNotSave();
    }
    private OnListener mListener;
    /**
     * Kept from onAttach so onCreateDialog can read the button labels; onCreateDialog therefore
     * depends on onAttach having run first.
     */
    private Activity activity;

    public ConfirmSetDialogFragment() {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The activity is stored before the cast, so the field is set even when the cast fails
            // and the exception is thrown.
            this.activity = activity;
            mListener = (OnListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnListener");
        }
    }

    @Override
     public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        String msg =  getArguments().getString(FragmentHandler.CONFIRM_SET_DIALOG_MSG);

        // Button labels are read from string resources, while the message text comes from the
        // caller.
        String saveStr = activity.getString(R.string.confirm_set_save_str);
        String cancelStr = activity.getString(R.string.common_cancel_str);
        String noSaveStr = activity.getString(R.string.confirm_set_no_save_str);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(msg)
                .setPositiveButton(saveStr, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The dialog is dismissed before the host callback runs.
                        dialog.dismiss();
                        mListener.onSave();

                    }
                })
                .setNeutralButton(cancelStr, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(noSaveStr, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        mListener.onNotSave();
                    }
                });
        // Create the AlertDialog object and return it
        return builder.create();
    }
}
