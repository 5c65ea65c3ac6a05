/*
 * Asks the user to confirm an action and tells the host activity only if they continue. The host
 * is bound as OnListener in onAttach. onCreateDialog reads the header and message from the
 * arguments. Continue calls onProceedRequest, while cancel just dismisses without any callback.
 */
package com.sm.android.Component;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.studymode.Memorizar.R;

public class ProceedDialogFragment extends DialogFragment {
    //Interface
    public interface OnListener {
        void onProceedRequest ();
    }
    //Fields
    public OnListener listener;
    private String header;
    private String msg;

    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
        // A host that does not implement OnListener makes attaching fail with a ClassCastException
        // naming it.
        try{
            //Instantiate the DialogListener so we can send events to the host
            listener = (OnListener)activity;
        }catch(ClassCastException e){
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString() + " must implement OnListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        //Read params
        header = getArguments().getString(FragmentHandler.PROCEED_DIALOG_FRAGMENT_HEADER);
        msg = getArguments().getString(FragmentHandler.PROCEED_DIALOG_FRAGMENT_MSG);
        //Init AlertDialog
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        String continueStr = getString(R.string.alert_dialog_continue_str);
        String cancelStr = getString(R.string.alert_dialog_cancel_str);
        builder.setMessage(msg )
                .setPositiveButton(continueStr, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // This is the only callback the host receives, so a cancel is seen only as
                        // the dialog going away.
                        listener.onProceedRequest();
                    }
                })
                .setNegativeButton(cancelStr, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        // The header argument must be non-null. An empty header leaves the dialog without a title.
        if(!this.header.isEmpty()){
            builder.setTitle(header);
        }

        return builder.create();
    }
}
