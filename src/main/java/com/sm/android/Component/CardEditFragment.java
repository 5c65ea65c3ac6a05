/*
 * Lets the user edit one flash card's front, back and hint text, and an optional image for each
 * side, starting from the database record whose key comes in the fragment arguments. Each image
 * button works as a toggle. If the side already shows an image, the button clears it. Otherwise it
 * records the side (0 front, 1 back, 2 hint) and opens a chooser that offers gallery and camera
 * apps. Before the chooser starts, saveState writes the side, the camera output uri and all three
 * image uris to SharedPrefs, and onActivityResult reads them back through restoreState before
 * placing the picture. The host reads the edits through getCard, or through saveCardData, which
 * writes changes to the database.
 */
package com.sm.android.Component;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.sm.android.Data.CardData;
import com.sm.android.Data.DatabaseHandler;
import com.sm.android.Data.DbHelper;
import com.sm.android.GsonWrapper.Card;
import com.sm.android.Prefs.SharedPrefs;
import com.sm.android.Utils.AppLog;
import com.sm.android.Utils.GaTracker;
import com.sm.android.Utils.PicUtils;
import com.sm.android.Utils.Utils;
import com.sm.android.View.OpenSansEditText;
import com.sm.android.View.OpenSansTextView;
import com.studymode.Memorizar.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CardEditFragment extends Fragment {
    private OpenSansTextView cardNumDisplayTv;

    private ImageView frontIv;
    private ImageView backIv;
    private ImageView hintIv;
    private ImageView frontImageBtn;
    private ImageView backImageBtn;
    private ImageView hintImageBtn;
    /**
     * Side the next picked image belongs to: 0 front, 1 back, 2 hint. Both switches in
     * onActivityResult and setPic route on it, and any other value makes them do nothing.
     */
    private int currentImageViewChosen = 0;
    /**
     * File the camera apps are told to write into. It is set in openImageIntent and is Uri.EMPTY
     * when no file could be created.
     */
    private Uri outputFileUri;  // Uri to save captured image
    /**
     * A null image uri means the side has no image. These strings are what getCard and
     * saveCardData hand on.
     */
    private String frontImageUri;
    private String backImageUri;
    private String hintImageUri;

    private OpenSansEditText frontEt, backEt, hintEt;

    private String cardKeyId;
    private InputMethodManager imm;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_card_edit, container, false);

        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        cardNumDisplayTv = (OpenSansTextView)view.findViewById(R.id.card_num_display_tv);

        frontIv = (ImageView)view.findViewById(R.id.front_iv);
        backIv = (ImageView)view.findViewById(R.id.back_iv);
        hintIv = (ImageView)view.findViewById(R.id.hint_iv);
        frontImageBtn = (ImageView)view.findViewById(R.id.front_image_btn);
        backImageBtn = (ImageView)view.findViewById(R.id.back_image_btn);
        hintImageBtn = (ImageView)view.findViewById(R.id.hint_image_btn);
        // The views start hidden, and from then on their visibility is what the toggle buttons
        // read as "this side has an image".
        frontIv.setVisibility(View.GONE);
        backIv.setVisibility(View.GONE);
        hintIv.setVisibility(View.GONE);

        frontImageBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // A visible image means this click removes it: the icon goes back to the camera,
                // the view hides and the uri is dropped. Otherwise a new image is requested. Focus
                // returns to the front text box either way.
                if (frontIv.getVisibility() == View.VISIBLE){
                    frontIv.setVisibility(View.GONE);
                    frontImageBtn.setImageResource(R.drawable.flashcard_edit_icon_camera_2x_v01);
                    frontImageUri = null;
                }else{
                    // frontEt is only assigned further down, but clicks can only arrive after
                    // onCreateView has returned, so it is set by then.
                    imm.hideSoftInputFromWindow(frontEt.getWindowToken(), 0);
                    currentImageViewChosen = 0;
                    openImageIntent();
                }
                frontEt.requestFocus();
            }
        });

        backImageBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (backIv.getVisibility() == View.VISIBLE){
                    backIv.setVisibility(View.GONE);
                    backImageBtn.setImageResource(R.drawable.flashcard_edit_icon_camera_2x_v01);
                    backImageUri = null;
                }else {
                    imm.hideSoftInputFromWindow(frontEt.getWindowToken(), 0);
                    // Side 1 makes the chooser result land in the back view and backImageUri.
                    currentImageViewChosen = 1;
                    openImageIntent();
                }
                backEt.requestFocus();
            }
        });

        hintImageBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (hintIv.getVisibility() == View.VISIBLE){
                    hintIv.setVisibility(View.GONE);
                    hintImageBtn.setImageResource(R.drawable.flashcard_edit_icon_camera_2x_v01);
                    hintImageUri = null;
                }else{
                    imm.hideSoftInputFromWindow(frontEt.getWindowToken(), 0);
                    // Side 2 makes the chooser result land in the hint view and hintImageUri.
                    currentImageViewChosen = 2;
                    openImageIntent();
                }
                hintEt.requestFocus();
            }
        });

        frontEt = (OpenSansEditText)view.findViewById(R.id.front_et);
        backEt = (OpenSansEditText)view.findViewById(R.id.back_et);
        hintEt = (OpenSansEditText)view.findViewById(R.id.hint_et);
        // Logs an analytics event each time the hint box gains focus.
        hintEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus){
                    GaTracker.sendEvent(R.string.cat_features, R.string.action_add_hint, 1);
                }
            }
        });

        cardKeyId = getArguments().getString(FragmentHandler.EDIT_CARD_KEY_ID);
        // If no record exists for the key, the text boxes stay empty and all image uris stay null.
        CardData cardData = DatabaseHandler.getInstance().getCardData(cardKeyId);
        if (cardData != null){
            // Only non-empty stored text is copied in, so empty or null text leaves the box as
            // inflated.
            if (cardData.getFrontStr() != null && !cardData.getFrontStr().isEmpty()){
                frontEt.setText(cardData.getFrontStr());
            }
            if (cardData.getBackStr() != null && !cardData.getBackStr().isEmpty()){
                backEt.setText(cardData.getBackStr());
            }
            if (cardData.getHintStr() != null && !cardData.getHintStr().isEmpty()){
                hintEt.setText(cardData.getHintStr());
            }
            // A stored image shows its view, switches the button to the delete icon and keeps the
            // url. getCard and saveCardData then return it unchanged unless the user removes it.
            if (cardData.getImageFrontUrl() != null && !cardData.getImageFrontUrl().isEmpty()){
                frontIv.setVisibility(View.VISIBLE);
                frontImageBtn.setImageResource(R.drawable.flashcard_edit_icon_cameradelete_2x_v01);
                frontImageUri = cardData.getImageFrontUrl();
                PicUtils.loadImageView(getActivity(), cardData.getImageFrontUrl(), frontIv);
            }
            if (cardData.getImageBackUrl() != null && !cardData.getImageBackUrl().isEmpty()){
                backIv.setVisibility(View.VISIBLE);
                backImageBtn.setImageResource(R.drawable.flashcard_edit_icon_cameradelete_2x_v01);
                backImageUri = cardData.getImageBackUrl();
                PicUtils.loadImageView(getActivity(), cardData.getImageBackUrl(), backIv);
            }
            if (cardData.getImageHintUrl() != null && !cardData.getImageHintUrl().isEmpty()){
                hintIv.setVisibility(View.VISIBLE);
                hintImageBtn.setImageResource(R.drawable.flashcard_edit_icon_cameradelete_2x_v01);
                hintImageUri = cardData.getImageHintUrl();
                PicUtils.loadImageView(getActivity(), cardData.getImageHintUrl(), hintIv);
            }
        }

        cardNumDisplayTv.setVisibility(View.VISIBLE);

        // Both values default to -1, and the label is filled only when both were supplied. For
        // example, position 3 with total 10 shows "3 of 10".
        final int currentPos = getArguments().getInt(FragmentHandler.EDIT_CARD_POS, -1);
        final int totalSize = getArguments().getInt(FragmentHandler.EDIT_CARD_TOTAL_SIZE, -1);
        final int cursorSelectionSide = getArguments().getInt(FragmentHandler.EDIT_CARD_SIDE, Card.DEFAULT_SIDE);
        if (currentPos != -1 && totalSize != -1){
            updateCardText(currentPos, totalSize,false);
        }
        // The requested side decides which box gets focus. The three image cases also open the
        // chooser at once for that side, as if its image button had been pressed.
        switch (cursorSelectionSide) {
            case Card.FRONT_SIDE:
                frontEt.requestFocus();
                break;
            case Card.BACK_SIDE:
                backEt.requestFocus();
                break;
            case Card.HINT_SIDE:
                hintEt.requestFocus();
                break;
            case Card.FRONT_IMAGE: // click image button front
                frontEt.requestFocus();
                currentImageViewChosen = 0;
                openImageIntent();
                break;
            case Card.BACK_IMAGE: // click image button back
                backEt.requestFocus();
                currentImageViewChosen = 1;
                openImageIntent();
                break;
            case Card.HINT_IMAGE: // click image button hint
                hintEt.requestFocus();
                currentImageViewChosen = 2;
                openImageIntent();
                break;
            default:
                break;
        }
        // The request in the arguments Bundle is replaced with Card.DEFAULT_SIDE, so a later
        // onCreateView on the same arguments does not act on the old request again.
        getArguments().putInt(FragmentHandler.EDIT_CARD_SIDE, Card.DEFAULT_SIDE);

        return view;
    }

    /**
     * Callable from outside at any time, so both views are null-checked. When setFrontEtFocus is
     * true the front box is focused with the cursor at the end of its text; for "abc" the
     * selection becomes 3.
     */
    public void updateCardText(int currentPos, int totalSize, boolean setFrontEtFocus){
        if(cardNumDisplayTv != null) {
            cardNumDisplayTv.setText(currentPos + " of " + totalSize);
        }

        if(setFrontEtFocus && frontEt != null) {
            frontEt.requestFocus();
            frontEt.setSelection(frontEt.getText().toString().length());
            AppLog.dJob("Call request focus");
        }
    }

    /**
     * Builds one camera intent for each activity that handles ACTION_IMAGE_CAPTURE, each pinned to
     * that app's component and told to write to outputFileUri. These are attached as extra choices
     * to a gallery GET_CONTENT chooser. Camera entries are added only when
     * PicUtils.createImageFile succeeds; if it fails, only the gallery is offered.
     */
    private void openImageIntent() {
        GaTracker.sendEvent(R.string.cat_features, R.string.action_add_image, 1);
        // Determine Uri of camera image to  save.
        final List<Intent> initialIntents = new ArrayList<>();
        final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        final List<ResolveInfo> listCam = getActivity().getPackageManager().queryIntentActivities(captureIntent, 0);

        File outputDir = null;
        try {
            outputDir = PicUtils.createImageFile();
        } catch (IOException ex) {
            // Error occurred while creating the File
            AppLog.d(ex.toString());
        }

        if (outputDir != null){
            outputFileUri = Uri.fromFile(outputDir);
            // saveState must run after outputFileUri is assigned because it stores
            // outputFileUri.toString(). Persisting the values lets the result handler recover them
            // even if the fields were lost while the other app was in front.
            saveState();
            for (final ResolveInfo res : listCam) {
                final String packageName = res.activityInfo.packageName;
                final Intent intent = new Intent(captureIntent);
                intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
                intent.setPackage(packageName);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
                initialIntents.add(intent);
            }
        } else {
            // The gallery's result still reads the chosen side and the image uris back.
            outputFileUri = Uri.EMPTY;
            saveState();
        }

        // Filesystem.
        final Intent galleryIntent = new Intent();
        galleryIntent.setType("image/*");
        galleryIntent.setAction(Intent.ACTION_GET_CONTENT);

        // Chooser of filesystem options.
        final Intent chooserIntent = Intent.createChooser(galleryIntent, "Select Source");

        // Add the camera options.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, initialIntents.toArray(new Parcelable[initialIntents.size()]));

        // Starting from the fragment sends the result to this fragment's onActivityResult under
        // PicUtils.REQUEST_IMAGE_CAPTURE.
        startActivityForResult(chooserIntent, PicUtils.REQUEST_IMAGE_CAPTURE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed picks fall outside this check, so the card keeps its previous
        // images.
        if (resultCode == Activity.RESULT_OK && requestCode == PicUtils.REQUEST_IMAGE_CAPTURE) {

            // Null data counts as a camera result, as does data whose action is
            // ACTION_IMAGE_CAPTURE. Any other non-null data is treated as a gallery pick carrying
            // a uri.
            boolean isCamera = true;
            if (data != null) {
                String action = data.getAction();
                isCamera = action != null && action.equals(MediaStore.ACTION_IMAGE_CAPTURE);
            }

            Uri selectedImageUri;

            // Restore the state cached before the chooser was opened.
            // data null => isCamera is true => selectedImageUri is the cached output uri
            restoreState();
            // Camera apps wrote into the file prepared before the chooser opened, so the cached
            // output uri is the picture.
            if (isCamera) {
                selectedImageUri = outputFileUri;
            } else {
                selectedImageUri = data.getData();

                // A gallery result without a uri falls back to the cached output file and is then
                // handled as a camera image.
                if (selectedImageUri == null) {
                    selectedImageUri = outputFileUri;
                    isCamera = true;
                }
            }

            // Call setPic for different view
            switch (currentImageViewChosen){
                case 0:
                    setPic(selectedImageUri, frontIv, frontImageBtn, isCamera);
                    break;
                case 1:
                    setPic(selectedImageUri, backIv, backImageBtn, isCamera);
                    break;
                case 2:
                    setPic(selectedImageUri, hintIv, hintImageBtn, isCamera);
                    break;
            }
        }
    }

    /**
     * Shows the view, switches its button to the delete icon and converts the uri with
     * PicUtils.getImageUriForImageView, which is told whether the uri is a camera file. The
     * resulting string is both loaded into the view and kept as the side's uri. The field to
     * update is chosen by currentImageViewChosen rather than by iv, so callers must pass the
     * matching view and button.
     */
    private void setPic(Uri uriForView, ImageView iv, ImageView btn, boolean isCamera) {

        iv.setVisibility(View.VISIBLE);
        btn.setImageResource(R.drawable.flashcard_edit_icon_cameradelete_2x_v01);

        String uriStrForView = PicUtils.getImageUriForImageView(getActivity(), uriForView, isCamera);
        PicUtils.loadImageView(getActivity(), uriStrForView, iv);

        switch (currentImageViewChosen){
            case 0:
                frontImageUri = uriStrForView;
                break;
            case 1:
                backImageUri = uriStrForView;
                break;
            case 2:
                hintImageUri = uriStrForView;
                break;
        }
    }

    private void restoreState() {
        // cardKeyId is read again from the arguments because the fields may not have survived
        // while the chooser was open.
        cardKeyId = getArguments().getString(FragmentHandler.EDIT_CARD_KEY_ID);
        outputFileUri = Uri.parse(SharedPrefs.getInstance().getString(SharedPrefs.OUTPUT_FILE_URI, ""));
        // The side defaults to 0 (front) when nothing was saved.
        currentImageViewChosen = SharedPrefs.getInstance().getInt(SharedPrefs.CURRENT_IV_CHOSEN, 0);
        String frontUriStr = SharedPrefs.getInstance().getString(SharedPrefs.FRONT_IMG_URI, "");
        // An empty saved string turns back into null, which undoes saveState's encoding for a side
        // without an image.
        if (frontUriStr.isEmpty()) {
            frontImageUri = null;
        }else {
            frontImageUri = frontUriStr;
        }
        String backUriStr = SharedPrefs.getInstance().getString(SharedPrefs.BACK_IMG_URI, "");
        if (backUriStr.isEmpty()){
            backImageUri = null;
        }else{
            backImageUri = backUriStr;
        }
        String hintUriStr = SharedPrefs.getInstance().getString(SharedPrefs.HINT_IMG_URI, "");
        if (hintUriStr.isEmpty()){
            hintImageUri = null;
        }else{
            hintImageUri = hintUriStr;
        }
    }

    /**
     * Called only after outputFileUri has been set in openImageIntent, to Uri.EMPTY when no file
     * could be made. Null image uris are stored as "" because restoreState reads "" back as null.
     */
    private void saveState() {
        // Cache current state.
        SharedPrefs.getInstance().putString(SharedPrefs.OUTPUT_FILE_URI, outputFileUri.toString());
        SharedPrefs.getInstance().putInt(SharedPrefs.CURRENT_IV_CHOSEN, currentImageViewChosen);
        if (frontImageUri != null){
            SharedPrefs.getInstance().putString(SharedPrefs.FRONT_IMG_URI, frontImageUri);
        }else{
            SharedPrefs.getInstance().putString(SharedPrefs.FRONT_IMG_URI, "");
        }
        if (backImageUri != null){
            SharedPrefs.getInstance().putString(SharedPrefs.BACK_IMG_URI, backImageUri);
        }else{
            SharedPrefs.getInstance().putString(SharedPrefs.BACK_IMG_URI, "");
        }
        if (hintImageUri != null){
            SharedPrefs.getInstance().putString(SharedPrefs.HINT_IMG_URI, hintImageUri);
        }else{
            SharedPrefs.getInstance().putString(SharedPrefs.HINT_IMG_URI, "");
        }
    }

    /**
     * Reads the current screen state into a new Card without touching the database. The text
     * fields are always non-null strings, while the image fields may be null. The back image goes
     * into image_url.
     */
    public Card getCard() {
        AppLog.dJob("cardKeyId " + cardKeyId);
        Card card = new Card();

        card.card_id = cardKeyId;
        card.front = frontEt.getText().toString();
        card.back = backEt.getText().toString();
        card.hint = hintEt.getText().toString();
        card.image_front = frontImageUri;
        card.image_url = backImageUri;
        card.image_hint = hintImageUri;

        return card;
    }

    // return if content is changed
    public boolean saveCardData(){
        // Compares the screen against the stored record with isEqual and writes only when
        // something differs. It returns false when there is no key, no stored record, or no
        // change.
        boolean contentChanged = false;
        if (cardKeyId != null){
            CardData cardDataUpdated = DatabaseHandler.getInstance().getCardData(cardKeyId);

            String new_frontStr = frontEt.getText().toString();
            String new_backStr = backEt.getText().toString();
            String new_hintStr = hintEt.getText().toString();
            if (cardDataUpdated != null && !cardDataUpdated.isEqual(new_frontStr, new_backStr, new_hintStr, frontImageUri, backImageUri, hintImageUri)) { // content has been changed
                contentChanged = true;

                // The set being edited comes from SharedPrefs, with "" when none is stored.
                String setId = SharedPrefs.getInstance().getString(SharedPrefs.SET_ID_IN_EDIT, "");
                String cardId = cardKeyId;
                String orgCardId = DbHelper.getOrgCardKeyId(cardId);

                // Save org version, if it's gone from original set
                CardData orgCardDataShallNotExist = DatabaseHandler.getInstance().getCardData(orgCardId);
                // This must happen before the setters below, so the record added here still
                // carries the unedited content, with its set id switched to
                // DbHelper.getOrgSetId(setId).
                if (orgCardDataShallNotExist == null) {
                    AppLog.d("Save org version for " + cardId);

                    cardDataUpdated.setSetId(DbHelper.getOrgSetId(setId));
                    DatabaseHandler.getInstance().addCardData(cardDataUpdated);
                }

                // The same object is then pointed back at the edited set and given the new content
                // for the update.
                cardDataUpdated.setSetId(setId);

                cardDataUpdated.setFrontStr(new_frontStr);
                cardDataUpdated.setBackStr(new_backStr);
                cardDataUpdated.setHintStr(new_hintStr);
                cardDataUpdated.setImageFrontUrl(frontImageUri);
                cardDataUpdated.setImageBackUrl(backImageUri);
                cardDataUpdated.setImageHintUrl(hintImageUri);

                // Edit-set mode is assumed when the preference is missing. In that mode the card
                // is marked STATUS_TEMP_EDIT unless it is already STATUS_TEMP_ADD, so a newly
                // added card keeps its add status. Any other mode marks it STATUS_TEMP_ADD.
                int isInSetEditMode = SharedPrefs.getInstance().getInt(SharedPrefs.CURRENT_SET_STATE_EDIT_MODE, Utils.MODE_EDIT_SET);
                if (isInSetEditMode == Utils.MODE_EDIT_SET) {
                    if (cardDataUpdated.getCardStatus() != DbHelper.STATUS_TEMP_ADD) {
                        cardDataUpdated.setCardStatus(DbHelper.STATUS_TEMP_EDIT);
                    }
                }else {
                    cardDataUpdated.setCardStatus(DbHelper.STATUS_TEMP_ADD);
                }
                DatabaseHandler.getInstance().updateCardData(cardDataUpdated);
            }
        }
        return contentChanged;
    }
}
