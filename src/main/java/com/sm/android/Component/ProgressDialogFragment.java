package com.sm.android.Component;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

/**
 * Blocking spinner shown during long operations; it closes only when dismissed in code.
 */
public class ProgressDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        //Init ProgressDialog
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setMessage(getArguments().getString(FragmentHandler.PROGRESS_DIALOG_MSG));
        dialog.setIndeterminate(true);
        // Back press and outside touches cannot close it. The fragment's own flag is the one it
        // gives the dialog when shown.
        dialog.setCancelable(false);
        setCancelable(false);
        return dialog;
    }
}
