package com.sm.android.Component;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.studymode.Memorizar.R;

/**
 * Generic confirm dialog. The caller picks the kind through dialogType, and the host decides what
 * OK does.
 */
public class AlertDialogFragment extends DialogFragment {
	/**
	 * One of these values comes back with OK, so a single host handler can tell which confirmation
	 * was accepted.
	 */
	public static final int LOG_OUT = 0x0; //Dialog for logging out
	public static final int START_OVER = 0x1; //Start over
	public static final int DELETE_CARD = 0x2; //Delete a card
	public static final int CANCEL = 0x3; //Dialog to cancel a popup

	private String header; //Header for the dialog
	private String msg; //Main msg for the dialog
	private int dialogType; //Dialog type

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Verify that the host activity implements the callback interface
		try {
			// Instantiate the OnListener so we can send events to the host
			listener = (OnListener) activity;
		} catch (ClassCastException e) {
			// The activity doesn't implement the interface, throw exception
			throw new ClassCastException(activity.toString() + " must implement OnListener");
		}
	}

	/**
	 * Arguments are read each time the dialog is built, so a recreated dialog shows the same
	 * content.
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		//Get arguments
		dialogType = getArguments().getInt(FragmentHandler.ALERT_DIALOG_FRAGMENT_DIALOG_TYPE);
		// The header argument must be present. An empty header means the dialog has no title. A
		// missing type reads as 0, which is LOG_OUT.
		header = getArguments().getString(FragmentHandler.ALERT_DIALOG_FRAGMENT_HEADER);
		msg = getArguments().getString(FragmentHandler.ALERT_DIALOG_FRAGMENT_MSG);
		//Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		//Resources
		String cancelStr = getString(R.string.alert_dialog_cancel_str); 

		//Working on the builder
		builder.setMessage(msg)
		.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Only the positive callback carries the type. The negative callback passes just
				// the fragment.
				listener.onDialogPositiveClick(AlertDialogFragment.this, dialogType);
			}
		})
		.setNegativeButton(cancelStr, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				listener.onDialogNegativeClick(AlertDialogFragment.this);
			}
		});
		//If a header exists
		if (!header.isEmpty()) {
			builder.setTitle(header);
		}

		// Create the AlertDialog object and return it
		return builder.create();
	}

	/* The activity that creates an instance of this dialog fragment must
	 * implement this interface in order to receive event callbacks.
	 * Each method passes the DialogFragment in case the host needs to query it. */
	public interface OnListener {
		public void onDialogPositiveClick(DialogFragment dialog, int dialogType);
		public void onDialogNegativeClick(DialogFragment dialog);
	}
	
	/* Use this instance of the interface to deliver action events */
    public OnListener listener;

}
