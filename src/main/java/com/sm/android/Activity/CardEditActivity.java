/*
 * Lets the user edit an existing flashcard or create a new one, with front, back and hint text and
 * an optional image for each side. onCreate reads the card key, set id, edit mode and requested
 * side from SharedPrefs, then fills the views. Picking an image writes the chosen side, the camera
 * output URI and the current image URIs to SharedPrefs through saveState before the chooser opens;
 * onActivityResult reads them back through restoreState, so they survive if the activity is
 * recreated meanwhile. Done inserts or updates the card and, in card-edit mode, queues an
 * AddEditJob. Delete confirms through an alert dialog whose positive callback marks or removes the
 * card.
 */
package com.sm.android.Activity;

import android.app.ActionBar;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import androidx.core.app.NavUtils;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.sm.android.Component.AlertDialogFragment;
import com.sm.android.Component.FragmentHandler;
import com.sm.android.Component.SimpleDialogFragment;
import com.sm.android.Data.CardData;
import com.sm.android.Data.DatabaseHandler;
import com.sm.android.Data.DbHelper;
import com.sm.android.GsonWrapper.Card;
import com.sm.android.JobQueue.AddEditJob;
import com.sm.android.JobQueue.DeleteJob;
import com.sm.android.Prefs.SharedPrefs;
import com.sm.android.StudyProcess.StudyHelper;
import com.sm.android.Utils.App;
import com.sm.android.Utils.AppLog;
import com.sm.android.Utils.GaTracker;
import com.sm.android.Utils.PicUtils;
import com.sm.android.Utils.StrUtils;
import com.sm.android.Utils.TimeUtils;
import com.sm.android.Utils.ToastUtils;
import com.sm.android.Utils.Utils;
import com.sm.android.View.OpenSansEditText;
import com.sm.android.View.OpenSansTextView;
import com.studymode.Memorizar.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Implements AlertDialogFragment.OnListener to receive the confirm and cancel clicks from the
 * delete-card alert.
 */
public class CardEditActivity extends FragmentActivity implements AlertDialogFragment.OnListener {
    private ImageView frontIv, backIv, hintIv;
    private ImageView frontImageBtn, backImageBtn, hintImageBtn;
    private ImageView deleteBtn;

    private OpenSansEditText frontEt, backEt, hintEt;
    /**
     * Each side's image location, with null meaning no image; the Done check treats null as an
     * empty side. saveState stores null as "" and restoreState maps "" back to null.
     */
    private String frontImageUri, backImageUri, hintImageUri;
    /**
     * File URI the camera is told to write to, or Uri.EMPTY when no temp file could be created;
     * onActivityResult uses it whenever the result carries no content URI.
     */
    private Uri outputFileUri;

    /**
     * Which side the image picker is filling: 0 front, 1 back, 2 hint. setPic and onActivityResult
     * ignore any other value.
     */
    private int currentImageViewChosen = 0;

    /**
     * Holds DbHelper.OFF_LINE_STR when a new card is being created; otherwise it is the key of the
     * stored card being edited.
     */
    private String cardKeyId;
    /**
     * In set-edit mode this holds the id returned by DbHelper.getTempSetId rather than the
     * studying set's id.
     */
    private String setId;
    private int editMode = Utils.MODE_EDIT_CARD;

    private InputMethodManager imm;

    /**
     * File.createTempFile appends a unique part after the timestamped prefix, so two pictures
     * taken in the same second still get different files in the app's external pictures directory.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File tempFile = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                getExternalFilesDir(Environment.DIRECTORY_PICTURES)      /* directory */
        );
        return tempFile;
    }

    /**
     * Hides delete while the set has three or fewer non-deleted cards: a count of 3 gives GONE, a
     * count of 4 gives VISIBLE.
     */
    private void handleDisplayDeleteButton (long elementCount) {
        if (elementCount <= 3) {
            deleteBtn.setVisibility(View.GONE);
        } else {
            deleteBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds a chooser that lists gallery targets plus one explicit camera intent per installed
     * camera app, and starts it for REQUEST_IMAGE_CAPTURE.
     */
    private void openImageIntent() {
        GaTracker.sendEvent(R.string.cat_features, R.string.action_add_image, 1);

        // Determine Uri of camera image to  save.
        final List<Intent> cameraIntents = new ArrayList<Intent>();
        final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        final PackageManager packageManager = getPackageManager();
        // Lists every activity that handles ACTION_IMAGE_CAPTURE so that each can be offered as
        // its own chooser entry.
        final List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);

        // Write the image in a file
        File tempFile = null;
        try {
            tempFile = createImageFile();
        } catch (IOException e) {
            AppLog.d(e.toString());
        }
        // only offer camera apps if a target file was created
        if (tempFile != null) {
            // This must be set before saveState(), which calls toString() on it. If no file could
            // be created, the chooser offers only the gallery.
            this.outputFileUri = Uri.fromFile(tempFile);
            // Save state
            saveState();
            // Copies the capture intent once per camera app and pins it to that app's component,
            // so each entry carries the same output file.
            for(ResolveInfo res : listCam) {
                String packageName = res.activityInfo.packageName;
                final Intent intent = new Intent(captureIntent);
                intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
                intent.setPackage(packageName);
                // With EXTRA_OUTPUT the camera writes the full image to the file, and its result
                // intent may be null or carry no data URI; onActivityResult falls back to
                // outputFileUri in both cases.
                intent.putExtra(MediaStore.EXTRA_OUTPUT,outputFileUri);
                cameraIntents.add(intent);
            }
        } else {
            // The gallery's result still reads the chosen side and the image URIs back.
            this.outputFileUri = Uri.EMPTY;
            saveState();
        }

        final Intent galleryIntent = new Intent();
        galleryIntent.setType("image/*");
        galleryIntent.setAction(Intent.ACTION_GET_CONTENT);

        final Intent chooserIntent = Intent.createChooser(galleryIntent, "Select Source");
        // EXTRA_INITIAL_INTENTS places the camera entries ahead of the gallery targets in the one
        // chooser.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[cameraIntents.size()]));

        startActivityForResult(chooserIntent, PicUtils.REQUEST_IMAGE_CAPTURE);
    }

    /**
     * Shows the image view and switches its button to the delete icon, so that the next tap on the
     * button clears the image. The URL from PicUtils is both loaded into the view and stored in
     * the field chosen by currentImageViewChosen.
     */
    private void setPic(Uri uri, ImageView iv, ImageView ivBtn, boolean isFromCamera) {
        iv.setVisibility(View.VISIBLE);
        ivBtn.setImageResource(R.drawable.flashcard_edit_icon_cameradelete_2x_v01);

        String url = PicUtils.getImageUriForImageView(this, uri, isFromCamera);
        PicUtils.loadImageView(this, url, iv);

        // The field is picked by currentImageViewChosen, not by the iv argument, so callers must
        // pass the views that match that index.
        switch (currentImageViewChosen) {
            case 0:
                frontImageUri = url;
                break;
            case 1:
                backImageUri = url;
                break;
            case 2:
                hintImageUri = url;
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Canceled or failed picks change nothing; the image fields keep their values.
        if (resultCode == RESULT_OK) {
            if (requestCode == PicUtils.REQUEST_IMAGE_CAPTURE) {
                // Starts as true so that a null result intent, which camera apps given
                // EXTRA_OUTPUT may return, is read as a camera capture.
                boolean isCamera = true;
                if (data != null) {
                    String action = data.getAction();
                    // Only a result whose action is ACTION_IMAGE_CAPTURE counts as camera; a
                    // gallery pick normally has no such action and carries the content URI in
                    // getData.
                    isCamera = action != null && action.equals(MediaStore.ACTION_IMAGE_CAPTURE);
                }

                // Restore previous state
                restoreState();

                // restoreState has just run, so outputFileUri and currentImageViewChosen hold the
                // values saved before the chooser opened, even if onCreate reset them after a
                // recreation.
                Uri url;
                if (isCamera) {
                    url = outputFileUri;
                } else {
                    // data is non-null here, because isCamera can only be false after the data !=
                    // null branch.
                    url = data.getData();
                    // A non-camera result with no data URI is treated as a camera capture and
                    // reads the saved output file instead.
                    if (url == null) {
                        url = outputFileUri;
                        isCamera = true;
                    }
                }

                // Pick file
                switch (currentImageViewChosen) {
                    // Routes the image to the side chosen before the picker opened; for example, 1
                    // updates backIv and backImageBtn.
                    case 0:
                        setPic(url, frontIv, frontImageBtn, isCamera);
                        break;
                    case 1:
                        setPic(url, backIv, backImageBtn, isCamera);
                        break;
                    case 2:
                        setPic(url, hintIv, hintImageBtn, isCamera);
                        break;
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_edit);

        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        // Replaces the default title area with a custom view that holds the delete, cancel and
        // done buttons.
        ActionBar ab = getActionBar();
        ab.setDisplayShowTitleEnabled(false);
        ab.setDisplayUseLogoEnabled(false);
        ab.setDisplayHomeAsUpEnabled(false);
        ab.setDisplayShowCustomEnabled(true);
        ab.setDisplayShowHomeEnabled(false);
        View actionBarView = getLayoutInflater().inflate(R.layout.action_bar_card_edit, null);
        ab.setCustomView(actionBarView);

        // Default hide image view view
        frontIv = (ImageView) findViewById(R.id.front_iv);
        backIv = (ImageView) findViewById(R.id.back_iv);
        hintIv = (ImageView) findViewById(R.id.hint_iv);
        // All image views start hidden; each image button's listener later reads this visibility
        // as "this side has an image".
        frontIv.setVisibility(View.GONE);
        backIv.setVisibility(View.GONE);
        hintIv.setVisibility(View.GONE);

        // Get current card and set data
        int reqKeyId = SharedPrefs.getInstance().getInt(SharedPrefs.CURRENT_CARD_SIDE_REQUEST_EDIT, Card.FRONT_SIDE);
        // reqKeyId, read just above, picks which text field gets focus at the end of onCreate. An
        // empty default here means no key was stored, and that value is not OFF_LINE_STR.
        cardKeyId = SharedPrefs.getInstance().getString(SharedPrefs.CURRENT_SET_STATE_EDIT_CARD_ID, "");
        setId = SharedPrefs.getInstance().getString(SharedPrefs.CURRENT_STUDYING_SET_ID, "");
        editMode = SharedPrefs.getInstance().getInt(SharedPrefs.CURRENT_SET_STATE_EDIT_MODE, Utils.MODE_EDIT_CARD);
        // Set-edit mode works on the temporary copy of the set; restoreState repeats this mapping
        // so both paths agree.
        if (editMode == Utils.MODE_EDIT_SET) {
            setId = DbHelper.getTempSetId(setId);
        }

        OpenSansTextView tv;
        // The confirm dialog is created with id 1; a positive click arrives in
        // onDialogPositiveClick.
        deleteBtn = (ImageView) actionBarView.findViewById(R.id.action_bar_card_edit_delete_btn);
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Show alert dialog fragment
                FragmentHandler.getAlertDialogFragmentInstance(
                        1,
                        "",
                        getResources().getString(R.string.alert_dialog_delete_card_str)
                        ).show(getSupportFragmentManager(), "SimpleDialogFragment");

            }
        });
        tv = (OpenSansTextView) actionBarView.findViewById(R.id.action_bar_card_edit_cancel_btn);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GaTracker.sendEvent(R.string.cat_navigation, R.string.action_cancel, 1);
                // Any view's window token hides the keyboard for the whole window, so frontEt's
                // token is used here and in the other listeners.
                imm.hideSoftInputFromWindow(frontEt.getWindowToken(), 0);
                finish();
            }
        });
        tv = (OpenSansTextView) actionBarView.findViewById(R.id.action_bar_card_edit_done_btn);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GaTracker.sendEvent(R.string.cat_navigation, R.string.action_done, 1);
                imm.hideSoftInputFromWindow(frontEt.getWindowToken(), 0);

                // A side counts as filled when it has text or an image. An empty front with a
                // front image passes, while an empty back with no back image shows the fill-in
                // alert and saves nothing.
                boolean isEmptyTermDef = frontEt.getText().toString().isEmpty() && frontImageUri == null;
                boolean isEmptyDef = backEt.getText().toString().isEmpty() && backImageUri == null;

                if (isEmptyTermDef || isEmptyDef) {
                    FragmentHandler.getSimpleDialogFragmentInstance(
                            SimpleDialogFragment.DEFAULT_REQUEST,
                            "",
                            getString(R.string.simple_alert_fill_front_back_str)
                    ).show(getSupportFragmentManager(), "SimpleDialogFragment");

                } else {
                    // OFF_LINE_STR in cardKeyId means a new card: it is inserted here, and the
                    // else branch below updates the stored card.
                    if (cardKeyId.equals(DbHelper.OFF_LINE_STR)) {
                        DatabaseHandler dh = DatabaseHandler.getInstance(CardEditActivity.this);
                        // Counted before the insert, so the value equals the new card's zero-based
                        // position: with 5 existing cards the stored list position is 5.
                        long numOfCards = dh.getNumOfCardsBySetIdWithNoDeleteStatus(setId);
                        // Places the new card after the highest existing order; for example, a
                        // maximum order of 7 gives order 8.
                        int maxCardOrder = dh.getMaxCardOrder(setId) + 1;
                        String currentTime = TimeUtils.getSystemTimeInString();
                        // The new key comes from the set id and the current time. This local
                        // shadows the field, which keeps OFF_LINE_STR.
                        String cardKeyId = DbHelper.getCardKeyId(setId, currentTime);

                        // Card-edit mode marks the card STATUS_IN_QUEUE for syncing; set-edit mode
                        // marks it STATUS_TEMP_ADD instead.
                        int cardStatus = DbHelper.STATUS_IN_QUEUE;
                        if (editMode != Utils.MODE_EDIT_CARD) {
                            cardStatus = DbHelper.STATUS_TEMP_ADD;
                        }

                        String termStr = frontEt.getText().toString();
                        String defStr = backEt.getText().toString();
                        String ggstStr = hintEt.getText().toString();

                        CardData cd = new CardData(
                                cardKeyId,
                                currentTime,
                                termStr, defStr, ggstStr,
                                frontImageUri, backImageUri, hintImageUri,
                                TimeUtils.getDeviceTimeStampAsStringInPST(),
                                cardStatus, setId, null, maxCardOrder,
                                null, null, null, null, null, null, null,
                                0, 0, 0
                        );
                        dh.addCardData(cd);

                        // Only card-edit mode queues an AddEditJob and syncs the study process;
                        // set-edit mode just records the new position under the edit-list key.
                        if (editMode == Utils.MODE_EDIT_CARD) {
                            // Add adding-card tag
                            ToastUtils.toastUnSyncedMsgIfNeeded();
                            AddEditJob job = new AddEditJob(cardKeyId, setId);
                            App.getInstance().getJobManager().addJobInBackground(job);

                            // saved state
                            SharedPrefs.getInstance().putInt(SharedPrefs.CURRENT_SET_STATE_LIST_CARD_POS,
                                    (int) numOfCards);
                            StudyHelper.syncStudyingProcess();
                        } else {
                            SharedPrefs.getInstance().putInt(SharedPrefs.CURRENT_SET_STATE_EDIT_LIST_CARD_POS,
                                    (int) numOfCards);
                        }

                    } else {
                        DatabaseHandler dh = DatabaseHandler.getInstance();
                        CardData cd = dh.getCardData(cardKeyId);
                        // The status from before this edit decides below whether a sync job is
                        // still needed.
                        int origStatus = cd.getCardStatus();
                        int cardStatus;
                        // Card-edit mode always queues. In set-edit mode a card added earlier in
                        // the same session stays STATUS_TEMP_ADD, and any other card becomes
                        // STATUS_TEMP_EDIT.
                        if (editMode == Utils.MODE_EDIT_CARD) {
                            cardStatus = DbHelper.STATUS_IN_QUEUE;
                        } else if (cd.getCardStatus() == DbHelper.STATUS_TEMP_ADD) {
                            cardStatus = DbHelper.STATUS_TEMP_ADD;
                        } else {
                            cardStatus = DbHelper.STATUS_TEMP_EDIT;
                        }

                        // set Data & time
                        String termStr = frontEt.getText().toString();
                        String defStr = backEt.getText().toString();
                        String ggstStr = hintEt.getText().toString();

                        cd.setFrontStr(termStr);
                        cd.setBackStr(defStr);
                        cd.setHintStr(ggstStr);
                        cd.setImageFrontUrl(frontImageUri);
                        cd.setImageBackUrl(backImageUri);
                        cd.setImageHintUrl(hintImageUri);
                        cd.setCardStatus(cardStatus);
                        cd.setLastModified(TimeUtils.getDeviceTimeStampAsStringInPST());
                        dh.updateCardData(cd);

                        // If the card was already STATUS_IN_QUEUE, no second AddEditJob is added
                        // for it; set-edit mode never adds one here.
                        if (editMode == Utils.MODE_EDIT_CARD && origStatus != DbHelper.STATUS_IN_QUEUE) {
                            // Add edit-card tag
                            ToastUtils.toastUnSyncedMsgIfNeeded();
                            AddEditJob job = new AddEditJob(cardKeyId, setId);
                            App.getInstance().getJobManager().addJobInBackground(job);
                        }
                    }

                    // Both save branches end by going up to the parent activity, which ends this
                    // screen.
                    NavUtils.navigateUpFromSameTask(CardEditActivity.this);
                }
            }
        });

        /*
        * Click on image button.
        * */
        frontImageBtn = (ImageView) findViewById(R.id.front_image_btn);
        // The button toggles: with an image shown it clears the front image, and without one it
        // opens the picker for the front.
        frontImageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (frontIv.getVisibility() == View.VISIBLE) {
                    frontIv.setVisibility(View.GONE);
                    frontImageBtn.setImageResource(R.drawable.flashcard_edit_icon_camera_2x_v01);
                    frontImageUri = null;
                } else {
                    imm.hideSoftInputFromWindow(frontEt.getWindowToken(), 0);
                    // The index must be set before openImageIntent, because saveState stores it
                    // for onActivityResult to read back.
                    currentImageViewChosen = 0;
                    openImageIntent();
                }

                // set focus into the text field
                frontEt.requestFocus();
            }
        });

        backImageBtn = (ImageView) findViewById(R.id.back_image_btn);
        // Same toggle for the back side, with index 1.
        backImageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (backIv.getVisibility() == View.VISIBLE) {
                    backIv.setVisibility(View.GONE);
                    backImageBtn.setImageResource(R.drawable.flashcard_edit_icon_camera_2x_v01);
                    backImageUri = null;
                } else {
                    imm.hideSoftInputFromWindow(frontEt.getWindowToken(), 0);
                    currentImageViewChosen = 1;
                    openImageIntent();
                }

                // set focus into the text field
                backEt.requestFocus();
            }
        });

        hintImageBtn = (ImageView) findViewById(R.id.hint_image_btn);
        // Same toggle for the hint side, with index 2.
        hintImageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hintIv.getVisibility() == View.VISIBLE) {
                    hintIv.setVisibility(View.GONE);
                    hintImageBtn.setImageResource(R.drawable.flashcard_edit_icon_camera_2x_v01);
                    hintImageUri = null;
                } else {
                    imm.hideSoftInputFromWindow(frontEt.getWindowToken(), 0);
                    currentImageViewChosen = 2;
                    openImageIntent();
                }

                // set focus into the text field
                hintEt.requestFocus();
            }
        });

        /*
        * EditText.
        * */
        frontEt = (OpenSansEditText) findViewById(R.id.front_et);
        backEt = (OpenSansEditText) findViewById(R.id.back_et);
        hintEt = (OpenSansEditText) findViewById(R.id.hint_et);
        // Sends the add-hint analytics event each time the hint field gains focus, not just the
        // first time.
        hintEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    GaTracker.sendEvent(R.string.cat_features, R.string.action_add_hint, 1);
                }
            }
        });

        // A new card has no stored data to load, so delete is hidden and all fields stay empty.
        if (cardKeyId.equals(DbHelper.OFF_LINE_STR)) {
            deleteBtn.setVisibility(View.GONE);
        } else {
            DatabaseHandler dh = DatabaseHandler.getInstance(this);
            CardData cd = dh.getCardData(cardKeyId);
            // A key with no stored card is handled like a new card for display: delete stays
            // hidden and nothing is loaded.
            if (cd != null) {
                long numOfCards = dh.getNumOfCardsBySetIdWithNoDeleteStatus(setId);
                handleDisplayDeleteButton(numOfCards);

                // Only non-empty stored text replaces the field's content.
                if (cd.getFrontStr() != null && !cd.getFrontStr().isEmpty()) {
                    frontEt.setText(cd.getFrontStr());
                }
                if (cd.getBackStr() != null && !cd.getBackStr().isEmpty()) {
                    backEt.setText(cd.getBackStr());
                }
                if (cd.getHintStr() != null && !cd.getHintStr().isEmpty()) {
                    hintEt.setText(cd.getHintStr());
                }

                // A stored image shows its view and the delete icon and is copied into
                // frontImageUri, so Done saves it again unless the user clears it.
                if (cd.getImageFrontUrl() != null && !cd.getImageFrontUrl().isEmpty()) {
                    frontIv.setVisibility(View.VISIBLE);
                    frontImageBtn.setImageResource(R.drawable.flashcard_edit_icon_cameradelete_2x_v01);
                    frontImageUri = cd.getImageFrontUrl();
                    PicUtils.loadImageView(this, cd.getImageFrontUrl(), frontIv);
                }

                if (cd.getImageBackUrl() != null && !cd.getImageBackUrl().isEmpty()) {
                    backIv.setVisibility(View.VISIBLE);
                    backImageBtn.setImageResource(R.drawable.flashcard_edit_icon_cameradelete_2x_v01);
                    backImageUri = cd.getImageBackUrl();
                    PicUtils.loadImageView(this, cd.getImageBackUrl(), backIv);
                }

                if (cd.getImageHintUrl() != null && !cd.getImageHintUrl().isEmpty()) {
                    hintIv.setVisibility(View.VISIBLE);
                    hintImageBtn.setImageResource(R.drawable.flashcard_edit_icon_cameradelete_2x_v01);
                    hintImageUri = cd.getImageHintUrl();
                    PicUtils.loadImageView(this, cd.getImageHintUrl(), hintIv);
                }

            } else {
                deleteBtn.setVisibility(View.GONE);
            }
        }

        // select et
        switch (reqKeyId) {
            // Focuses the side requested by the caller; an unknown value leaves focus unchanged.
            case Card.FRONT_SIDE:
                frontEt.requestFocus();
                break;
            case Card.BACK_SIDE:
                backEt.requestFocus();
                break;
            case Card.HINT_SIDE:
                hintEt.requestFocus();
                break;
        }

        GaTracker.sendScreenView(R.string.screen_edit_single_card);
    }

    @Override
    public void onDialogNegativeClick (DialogFragment dialog) {
        // negative btn
        dialog.dismiss();
    }

    /**
     * In card-edit mode the card is marked for server deletion or removed locally. In set-edit
     * mode it is only marked STATUS_TEMP_DELETE. Either way the screen then navigates up.
     */
    @Override
    public void onDialogPositiveClick (DialogFragment dialog, int dialogId) {
        // delete card
        dialog.dismiss();
        if (editMode == Utils.MODE_EDIT_CARD) {
            DatabaseHandler dh = DatabaseHandler.getInstance();
            int cardStatus = dh.getCardStatus(cardKeyId);
            CardData cd = dh.getCardData(cardKeyId);
            String objectId = cd.getCardOnlineId();
            // A card with an online id, or one not waiting in the queue, is marked STATUS_DELETING
            // and gets a DeleteJob. A card still STATUS_IN_QUEUE with no online id is removed from
            // the database at once.
            if (StrUtils.isValid(objectId) || cardStatus != DbHelper.STATUS_IN_QUEUE) {
                // Mark card
                DatabaseHandler.getInstance(CardEditActivity.this)
                    .setCardStatus(cardKeyId, DbHelper.STATUS_DELETING);
                // Add deleting-card tag
                DeleteJob job = new DeleteJob(cardKeyId, setId);
                App.getInstance().getJobManager().addJobInBackground(job);
            } else {
                // delete immediately
                dh.deleteCardData(cardKeyId);
            }

            // save state
            StudyHelper.syncStudyingProcess();
        } else {
            // set card status to delete
            DatabaseHandler.getInstance(CardEditActivity.this)
                    .setCardStatus(cardKeyId, DbHelper.STATUS_TEMP_DELETE);
        }

        // navigate back
        NavUtils.navigateUpFromSameTask(CardEditActivity.this);
    }

    /**
     * Resets the requested side to front, so the next open focuses front unless a caller stores
     * another side. onCreate is the only reader of this value.
     */
    @Override
    public void onStop () {
        super.onStop();
        // reset state
        SharedPrefs.getInstance().putInt(SharedPrefs.CURRENT_CARD_SIDE_REQUEST_EDIT, Card.FRONT_SIDE);
    }

    /**
     * Reloads the card key, set id and edit mode from SharedPrefs, then the picker state that
     * saveState wrote.
     */
    public void restoreState() {
        cardKeyId = SharedPrefs.getInstance().getString(SharedPrefs.CURRENT_SET_STATE_EDIT_CARD_ID, "");
        setId = SharedPrefs.getInstance().getString(SharedPrefs.CURRENT_STUDYING_SET_ID, "");
        editMode = SharedPrefs.getInstance().getInt(SharedPrefs.CURRENT_SET_STATE_EDIT_MODE, Utils.MODE_EDIT_CARD);
        if (editMode == Utils.MODE_EDIT_SET) {
            setId = DbHelper.getTempSetId(setId);
        }

        // Restore output uri
        String uri = SharedPrefs.getInstance().getString(SharedPrefs.OUTPUT_FILE_URI, "");
        // An empty stored string parses to an empty Uri, which is what onActivityResult falls back
        // to when nothing was saved.
        outputFileUri = Uri.parse(uri);
        // A missing value defaults to 0, the front side.
        currentImageViewChosen = SharedPrefs.getInstance().getInt(SharedPrefs.CURRENT_IV_CHOSEN, 0);

        // get image Uri
        String tmpFrontImageUri, tmpBackImageUri, tmpHintImageUri;
        tmpFrontImageUri = SharedPrefs.getInstance().getString(SharedPrefs.FRONT_IMG_URI, "");
        if (tmpFrontImageUri.isEmpty()) {
            frontImageUri = null;
        } else {
            frontImageUri = tmpFrontImageUri;
        }
        tmpBackImageUri = SharedPrefs.getInstance().getString(SharedPrefs.BACK_IMG_URI, "");
        if (tmpBackImageUri.isEmpty()) {
            backImageUri = null;
        } else {
            backImageUri = tmpBackImageUri;
        }
        tmpHintImageUri = SharedPrefs.getInstance().getString(SharedPrefs.HINT_IMG_URI, "");
        if (tmpHintImageUri.isEmpty()) {
            hintImageUri = null;
        } else {
            hintImageUri = tmpHintImageUri;
        }
    }

    /**
     * outputFileUri must be non-null here; openImageIntent assigns it on both paths before
     * calling. Null image fields are written as "" so that restoreState can tell them apart.
     */
    public void saveState() {
        SharedPrefs.getInstance().putString(SharedPrefs.OUTPUT_FILE_URI, outputFileUri.toString());
        SharedPrefs.getInstance().putInt(SharedPrefs.CURRENT_IV_CHOSEN, currentImageViewChosen);

        // input Uri
        if (frontImageUri != null) {
            SharedPrefs.getInstance().putString(SharedPrefs.FRONT_IMG_URI, frontImageUri);
        } else {
            SharedPrefs.getInstance().putString(SharedPrefs.FRONT_IMG_URI, "");
        }
        if (backImageUri != null) {
            SharedPrefs.getInstance().putString(SharedPrefs.BACK_IMG_URI, backImageUri);
        } else {
            SharedPrefs.getInstance().putString(SharedPrefs.BACK_IMG_URI, "");
        }
        if (hintImageUri != null) {
            SharedPrefs.getInstance().putString(SharedPrefs.HINT_IMG_URI, hintImageUri);
        } else {
            SharedPrefs.getInstance().putString(SharedPrefs.HINT_IMG_URI, "");
        }
    }
}
