/*
 * Shows one flashcard's image, its text and the user's typed answer in a modal alert dialog that
 * has a single OK button. The three strings come from the fragment's arguments under keys defined
 * on FragmentHandler. Each section is shown only when its string passes StrUtils.isValid, and is
 * otherwise set to GONE so it takes no space. onStart runs after the dialog exists and widens its
 * window to the full width.
 */
package com.sm.android.Component;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import com.sm.android.Utils.PicUtils;
import com.sm.android.Utils.StrUtils;
import com.sm.android.View.OpenSansTextView;
import com.studymode.Memorizar.R;

public class CardViewDialogFragment extends DialogFragment {


    public CardViewDialogFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // getArguments() is called without a check, so the fragment must be shown with an
        // arguments Bundle or this line throws a NullPointerException; missing keys just yield
        // null and hide their section.
        String image = getArguments().getString(FragmentHandler.CARD_VIEW_DIALOG_FRAGMENT_IMAGE);
        String text = getArguments().getString(FragmentHandler.CARD_VIEW_DIALOG_FRAGMENT_TEXT);
        String inputText = getArguments().getString(FragmentHandler.CARD_VIEW_DIALOG_FRAGMENT_INPUT_TEXT);

        // The activity is wrapped in a ContextThemeWrapper so the builder styles the dialog with
        // the given theme resource id instead of the activity's own theme.
        AlertDialog.Builder builder = new AlertDialog.Builder(
                new ContextThemeWrapper(getActivity(), 16973939));

        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Inflated with a null parent because the AlertDialog supplies the container; layout
        // params on the XML root are therefore not applied.
        View dialogView = inflater.inflate(R.layout.dialog_fragment_card_view, null);

        OpenSansTextView mTextTv = (OpenSansTextView) dialogView.findViewById(R.id.dialog_fragment_card_view_text);
        ImageView mImage = (ImageView) dialogView.findViewById(R.id.dialog_fragment_card_view_image);
        View mDividerView = dialogView.findViewById(R.id.dialog_fragment_card_view_divider);
        OpenSansTextView yourAnswerTv = (OpenSansTextView) dialogView.findViewById(R.id.dialog_fragment_card_view_your_answer);
        OpenSansTextView mInputTextTv = (OpenSansTextView) dialogView.findViewById(R.id.dialog_fragment_card_view_input_text);

        if (StrUtils.isValid(image)) {
            mImage.setVisibility(View.VISIBLE);
            PicUtils.loadImageView(getActivity().getApplicationContext(), image, mImage);

        } else {
            mImage.setVisibility(View.GONE);
        }

        if (StrUtils.isValid(text)) {
            mTextTv.setVisibility(View.VISIBLE);
            mTextTv.setText(text);

        } else {
            mTextTv.setVisibility(View.GONE);
        }

        // The divider, the answer label and the answer text are toggled as one group, so the label
        // and divider never show without an answer.
        if (StrUtils.isValid(inputText)) {
            mDividerView.setVisibility(View.VISIBLE);
            yourAnswerTv.setVisibility(View.VISIBLE);
            mInputTextTv.setVisibility(View.VISIBLE);
            mInputTextTv.setText(inputText);
        } else {
            mDividerView.setVisibility(View.GONE);
            yourAnswerTv.setVisibility(View.GONE);
            mInputTextTv.setVisibility(View.GONE);
        }

        // OK only dismisses; nothing is reported back to the caller.
        builder.setView(dialogView)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // getDialog() can be null here, so the resize is guarded; the width becomes MATCH_PARENT
        // while the height still wraps the content.
        if (dialog != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
