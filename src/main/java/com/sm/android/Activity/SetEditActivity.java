/*
 * Edits a card set through a working copy stored under a temporary set id derived from the real
 * set id. The card list is built from that copy, and swipes mark copied cards as deleting. Add,
 * edit, reorder and set-info actions open other screens, passing ids through SharedPrefs. Saving
 * first checks that the copy's cards are valid. It then writes the set info snapshot and each
 * changed card back to the real set, queues background sync jobs, deletes the copy and navigates
 * up. Cancelling or pressing back opens a confirmation dialog whose answer arrives through onSave
 * or onNotSave; onNotSave discards the copy.
 */
package com.sm.android.Activity;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.core.app.NavUtils;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.path.android.jobqueue.JobManager;
import com.sm.android.Adapter.CardSetEditUiAdapter;
import com.sm.android.Base.CardItemData;
import com.sm.android.Component.ConfirmSetDialogFragment;
import com.sm.android.Component.FragmentHandler;
import com.sm.android.Component.SimpleDialogFragment;
import com.sm.android.Data.CardData;
import com.sm.android.Data.DatabaseHandler;
import com.sm.android.Data.DbHelper;
import com.sm.android.Data.DbXml;
import com.sm.android.Data.SetData;
import com.sm.android.JobQueue.AddEditJob;
import com.sm.android.JobQueue.MultiDeleteJob;
import com.sm.android.JobQueue.ReorderJob;
import com.sm.android.JobQueue.UpdateSetJob;
import com.sm.android.Prefs.SharedPrefs;
import com.sm.android.StudyProcess.StudyHelper;
import com.sm.android.Utils.App;
import com.sm.android.Utils.GaTracker;
import com.sm.android.Utils.ToastUtils;
import com.sm.android.View.OpenSansTextView;
import com.sm.android.View.SwipeDismissListViewTouchListener;
import com.studymode.Memorizar.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the adapter listener for tapping a card side and the confirmation dialog listener for
 * the save or discard answer.
 */
public class SetEditActivity extends FragmentActivity implements CardSetEditUiAdapter.OnListener, ConfirmSetDialogFragment.OnListener {

    /**
     * Toggled by the hints button and reapplied to every adapter rebuilt after a swipe, so the
     * hint state survives the rebuild.
     */
    private boolean isHintsVisible = true;
    private CardSetEditUiAdapter cardSetEditUiAdapter;

    /**
     * Real set id, read from SharedPrefs in onCreate; the save copies changes onto it.
     */
    private String setId;
    /**
     * Id of the working copy, from DbHelper.getTempSetId(setId); every edit on this screen goes
     * here until save.
     */
    private String tempSetId;

    /**
     * Runs only when isSetCardDataValid passes for the copy; otherwise it shows a dialog and keeps
     * the copy so the user can keep editing.
     */
    private void saveCurrentSet() {
        if (DatabaseHandler.getInstance().isSetCardDataValid(tempSetId)) {
            JobManager jobManager = App.getInstance().getJobManager();
            // isToReorder later triggers StudyHelper.syncStudyingProcess, and isUnSync later
            // triggers the unsynced toast; each branch below sets them as needed.
            boolean isToReorder = false;
            boolean isUnSync = false;

            DatabaseHandler dbHandler = DatabaseHandler.getInstance(SetEditActivity.this);
            // Opens a transaction that closes at endTrans below; the set, card and order writes
            // between them belong to it.
            dbHandler.beginTrans();

            final Gson gson = new GsonBuilder()
                    .create();

            // The set-info button fills this snapshot before opening SetEditInfoActivity, so an
            // empty string means set info was not opened and the set row is left untouched.
            String setDataTemp = SharedPrefs.getInstance().getString(SharedPrefs.CURRENT_STUDYING_SET_DATA_IN_EDIT, "");
            if (!setDataTemp.isEmpty()) {
                SetData setDataCopy = gson.fromJson(setDataTemp, SetData.class);
                SetData setData = dbHandler.getSetData(setId);
                // Status is read before it is overwritten. UpdateSetJob is then queued only when
                // the set was not already in queue, so repeated saves add no second job.
                int statusBeforeEdit = setData.getSetInfoStatus();
                setData.setTitle(setDataCopy.getTitle());
                setData.setSubject(setDataCopy.getSubject());
                setData.setDescription(setDataCopy.getDescription());
                setData.setAccess(setDataCopy.getAccess());
                setData.setLangFront(setDataCopy.getLangFront());
                setData.setLangBack(setDataCopy.getLangBack());
                setData.setLangHint(setDataCopy.getLangHint());
                setData.setSetInfoStatus(DbHelper.STATUS_SET_INFO_IN_QUEUE);
                dbHandler.updateSetData(setData);
                if (statusBeforeEdit != DbHelper.STATUS_SET_INFO_IN_QUEUE) {
                    jobManager.addJobInBackground(new UpdateSetJob(setId));
                    isUnSync = true;
                }
            }

            // Changed cards in the copy fall into three branches: TEMP_ADD is inserted, TEMP_EDIT
            // is merged into the real card, and any other status is treated as a deletion.
            List<CardData> cardDataList = dbHandler.getAllCardDataUpdated(tempSetId);
            List<String> multipleDeletingIdList = new ArrayList<String>();
            for (CardData cardData : cardDataList) {
                if (cardData.getCardStatus() == DbHelper.STATUS_TEMP_ADD) {
                    // The new card is rebound from the copy to the real set before insertion, so
                    // its key and the AddEditJob both use setId.
                    cardData.setSetId(setId);
                    cardData.setCardStatus(DbHelper.STATUS_IN_QUEUE);
                    dbHandler.addCardData(cardData);
                    jobManager.addJobInBackground(new AddEditJob(DbHelper.getCardKeyId(cardData), setId));
                    isToReorder = true;
                    isUnSync = true;
                }
                else if (cardData.getCardStatus() == DbHelper.STATUS_TEMP_EDIT) {
                    // Edits are copied onto the real card rather than replacing it, so fields not
                    // listed here keep their stored values; a card missing from the real set is
                    // skipped.
                    CardData currentCard = dbHandler.getCardData(setId, cardData.getCardId());
                    if (currentCard == null) continue;
                    int statusBeforeEdit = currentCard.getCardStatus();
                    currentCard.setFrontStr(cardData.getFrontStr());
                    currentCard.setBackStr(cardData.getBackStr());
                    currentCard.setHintStr(cardData.getHintStr());
                    currentCard.setImageFrontUrl(cardData.getImageFrontUrl());
                    currentCard.setImageBackUrl(cardData.getImageBackUrl());
                    currentCard.setImageHintUrl(cardData.getImageHintUrl());
                    currentCard.setCardStatus(DbHelper.STATUS_IN_QUEUE);
                    currentCard.setCardOrder(cardData.getCardOrder());
                    dbHandler.updateCardData(currentCard);
                    // Same rule as for set info: a card already in queue gets no second
                    // AddEditJob.
                    if (statusBeforeEdit != DbHelper.STATUS_IN_QUEUE) {
                        jobManager.addJobInBackground(new AddEditJob(DbHelper.getCardKeyId(currentCard), setId));
                        isUnSync = true;
                    }
                }
                else {
                    // The real card gets status 6, and its key is collected for one batched
                    // MultiDeleteJob. A nonzero updateCount means a real row matched, which makes
                    // a reorder sync necessary. isUnSync is set either way.
                    int updateCount = dbHandler.setCardStatus(DbHelper.getCardKeyId(setId, cardData.getCardId()), 6);
                    multipleDeletingIdList.add(DbHelper.getCardKeyId(setId, cardData.getCardId()));
                    if (updateCount != 0) {
                        isToReorder = true;
                    }
                    isUnSync = true;
                }
            }
            // All deletions from this save go into a single job, and no job is queued when nothing
            // was deleted.
            if (multipleDeletingIdList.size() > 0) {
                jobManager.addJobInBackground(new MultiDeleteJob(setId, multipleDeletingIdList));
            }

            // This flag is set on the copy when cards were reordered. Orders of cards not removed
            // by swipe are copied to the real set's keys. ReorderJob is queued only if the set's
            // order status is not already in queue, then the flag is cleared.
            if (DbXml.getInstance().getIsCardOrderOn(tempSetId)) {
                List<CardData> listCard = DatabaseHandler.getInstance().getAllCardDataBySetId(tempSetId);
                for (CardData cardData : listCard) {
                    if (!DbHelper.isCardRemovedBySwipe(cardData.getCardStatus())) {
                        DatabaseHandler.getInstance().updateCardOrder(DbHelper.getCardKeyId(setId, cardData.getCardId()), cardData.getCardOrder());
                    }
                }
                if (DbXml.getInstance().getSetCardOrderStatus(setId) != DbHelper.STATUS_SET_CARD_ORDER_IN_QUEUE) {
                    DbXml.getInstance().putSetCardOrderStatus(setId, DbHelper.STATUS_SET_CARD_ORDER_IN_QUEUE);
                    jobManager.addJobInBackground(new ReorderJob(setId));
                }
                DbXml.getInstance().putIsCardOrderOn(tempSetId, false);
                isToReorder = true;
            }

            // The copy's card rows are deleted after the transaction closes, once their contents
            // have been written to the real set.
            dbHandler.endTrans();
            dbHandler.deleteAllCardDataBySetID(tempSetId);

            if (isToReorder) {
                StudyHelper.syncStudyingProcess();
            }

            if (isUnSync) {
                ToastUtils.toastUnSyncedMsgIfNeeded();
            }

            // Clearing the snapshot makes the next edit session start from fresh set data instead
            // of this session's values.
            SharedPrefs.getInstance().putString(SharedPrefs.CURRENT_STUDYING_SET_DATA_IN_EDIT, "");
            NavUtils.navigateUpFromSameTask(this);
        }
        else {
            // Validation failed, so nothing was written and the screen stays open.
            FragmentHandler.getSimpleDialogFragmentInstance(SimpleDialogFragment.DEFAULT_REQUEST, "", getString(R.string.common_fill_all_cards_str))
                    .show(getSupportFragmentManager(), "SimpleDialogFragment");
        }
    }

    /**
     * Called before opening the reorder screen: each card of the copy that
     * getAllCardDataInUndoStatus returns gets status 12.
     */
    private void setUndoCardDataToDelete() {
        List<CardData> cardDataList = DatabaseHandler.getInstance().getAllCardDataInUndoStatus(tempSetId);
        for (CardData cardData : cardDataList) {
            DatabaseHandler.getInstance().setCardStatus(cardData.getCardKeyId(), 12);
        }
    }

    /**
     * Hands the copy's set id, the card key and the requested side to MultiCardsEditActivity
     * through SharedPrefs; the intent itself carries no extras.
     */
    private void startEditCardActivity(String cardKeyId, int cardSideStr) {
        SharedPrefs.getInstance().putString(SharedPrefs.SET_ID_IN_EDIT, tempSetId);
        SharedPrefs.getInstance().putString(SharedPrefs.CURRENT_SET_STATE_EDIT_CARD_ID, cardKeyId);
        SharedPrefs.getInstance().putInt(SharedPrefs.CURRENT_CARD_SIDE_REQUEST_EDIT, cardSideStr);
        Intent intent = new Intent(SetEditActivity.this, MultiCardsEditActivity.class);
        startActivity(intent);
    }

    // region interaction
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Replaces the title, logo and home parts of the action bar with a custom view that holds
        // the cancel and save buttons.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_edit);
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        View actionBarView = getLayoutInflater().inflate(R.layout.action_bar_set_edit, null);
        actionBar.setCustomView(actionBarView);
        OpenSansTextView cancelBtn = actionBarView.findViewById(R.id.action_bar_set_edit_cancel_btn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GaTracker.sendEvent(R.string.cat_navigation, R.string.action_cancel, 1);
                // Cancel does not discard at once; the dialog's choice comes back through onSave
                // or onNotSave.
                ConfirmSetDialogFragment dialogFragment = FragmentHandler.getConfirmSetDialogFragment(getString(R.string.confirm_edit_set_msg));
                dialogFragment.show(getSupportFragmentManager(), "ConfirmSetDialogFragment");
            }
        });
        OpenSansTextView saveBtn = actionBarView.findViewById(R.id.action_bar_set_edit_save_btn);
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GaTracker.sendEvent(R.string.cat_navigation, R.string.action_save, 1);
                // Save skips the dialog and runs the same path as the dialog's save answer.
                saveCurrentSet();
            }
        });

        final OpenSansTextView hintsBtn = findViewById(R.id.set_edit_hints_btn);
        hintsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each press flips the state: it swaps the icon and text color, then tells the
                // adapter to show or hide hints.
                if (isHintsVisible) {
                    GaTracker.sendEvent(R.string.cat_navigation, R.string.action_hint_toggle_off, 1);
                    hintsBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.mzr_flashcardset_icon_visible_2x_v01, 0, 0);
                    hintsBtn.setTextColor(Color.parseColor("#8a959c"));
                    isHintsVisible = false;
                }
                else {
                    GaTracker.sendEvent(R.string.cat_navigation, R.string.action_hint_toggle_on, 1);
                    hintsBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.mzr_flashcardset_icon_visible_on_2x_v01, 0, 0);
                    hintsBtn.setTextColor(Color.parseColor("#82bd3f"));
                    isHintsVisible = true;
                }
                cardSetEditUiAdapter.switchHintsView(isHintsVisible);
            }
        });

        ImageView reorderBtn = findViewById(R.id.set_edit_reorder_btn);
        reorderBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GaTracker.sendEvent(R.string.cat_features, R.string.action_reorder, 1);
                // The copy's undo-status cards are converted before the reorder screen opens; the
                // copy's set id is passed through SharedPrefs.
                setUndoCardDataToDelete();
                SharedPrefs.getInstance().putString(SharedPrefs.SET_ID_IN_EDIT, tempSetId);
                Intent intent = new Intent(SetEditActivity.this, CardReorderActivity.class);
                startActivity(intent);
            }
        });

        ImageView addBtn = findViewById(R.id.set_edit_add_btn);
        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GaTracker.sendEvent(R.string.cat_features, R.string.action_add_card, 1);
                // A new card is requested with DbHelper.OFF_LINE_STR in place of a card key, and
                // side 0.
                startEditCardActivity(DbHelper.OFF_LINE_STR, 0);
            }
        });

        ImageView setInfoBtn = findViewById(R.id.set_edit_info_btn);
        setInfoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GaTracker.sendEvent(R.string.cat_features, R.string.action_set_info, 1);
                String setDataTemp = SharedPrefs.getInstance().getString(SharedPrefs.CURRENT_STUDYING_SET_DATA_IN_EDIT, "");
                // Only the first visit takes a JSON snapshot of the real set. Later visits reuse
                // the stored snapshot, so set info edits not yet saved survive reopening.
                // saveCurrentSet reads this snapshot back.
                if (setDataTemp.isEmpty()) {
                    DatabaseHandler dbHandler = DatabaseHandler.getInstance(SetEditActivity.this);
                    SetData setData = dbHandler.getSetData(setId);
                    final Gson gson = new GsonBuilder()
                            .create();
                    String setDataCopy = gson.toJson(setData, SetData.class);
                    SharedPrefs.getInstance().putString(SharedPrefs.CURRENT_STUDYING_SET_DATA_IN_EDIT, setDataCopy);
                }
                Intent intent = new Intent(SetEditActivity.this, SetEditInfoActivity.class);
                startActivity(intent);
            }
        });

        // listView must be assigned before the swipe listener and the adapter below use it.
        listView = findViewById(R.id.set_edit_cards_list);

        setId = SharedPrefs.getInstance().getString(SharedPrefs.CURRENT_STUDYING_SET_ID, "");
        tempSetId = DbHelper.getTempSetId(setId);

        // The list shows every card of the copy, including swipe-removed ones, which are kept and
        // flagged isRemoved for the adapter.
        List<CardData> cardDataList = DatabaseHandler.getInstance(SetEditActivity.this).getAllCardDataBySetId(tempSetId);
        cardSetEditUiAdapter = new CardSetEditUiAdapter(this);
        for (CardData cardData : cardDataList) {
            CardItemData cardItemData = new CardItemData(cardData.getCardId(), cardData.getFrontStr(), cardData.getBackStr(), cardData.getHintStr(), cardData.getImageFrontUrl(), cardData.getImageBackUrl(), cardData.getImageHintUrl(), cardData.getLastModified());
            boolean isRemoved = DbHelper.isCardRemovedBySwipe(cardData.getCardStatus());
            cardItemData.setIsRemoved(isRemoved);
            cardSetEditUiAdapter.addItem(cardItemData);
        }

        SwipeDismissListViewTouchListener touchListener =
                new SwipeDismissListViewTouchListener(
                        listView,
                        new SwipeDismissListViewTouchListener.DismissCallbacks() {

                            public boolean canDismiss(int position) {
                                // Swiping is refused while the adapter reports 3 or fewer
                                // available cards. With 4 available, one swipe succeeds and the
                                // next is refused.
                                int numcard = cardSetEditUiAdapter.getNumCardAvailable();
                                if (numcard <= 3) {
                                    return false;
                                }
                                else {
                                    return true;
                                }
                            }

                            public void onDismiss(ListView listView, int[] reverseSortedPositions) {
                                GaTracker.sendEvent(R.string.cat_features, R.string.action_swipe_to_remove, 1);
                                // The first visible position and its pixel offset are captured
                                // before the adapter is replaced, then restored at the end so the
                                // list does not jump.
                                int firstVPosition = listView.getFirstVisiblePosition();
                                View viewZero = listView.getChildAt(0);
                                int top = (viewZero == null) ? 0 : viewZero.getTop();
                                DatabaseHandler dbHandler = DatabaseHandler.getInstance(SetEditActivity.this);
                                for (int position : reverseSortedPositions) {
                                    String cardId = cardSetEditUiAdapter.getItem(position).getCardId();
                                    int statusNow = dbHandler.getCardStatus(DbHelper.getCardKeyId(tempSetId, cardId));
                                    // The new status comes from the card's current status through
                                    // DbHelper.getCardStatusDeleting and is written only to the
                                    // copy, not to the real set.
                                    statusNow = DbHelper.getCardStatusDeleting(statusNow);
                                    dbHandler.setCardStatus(DbHelper.getCardKeyId(tempSetId, cardId), statusNow);
                                }
                                // The adapter is rebuilt from the database instead of patched.
                                // Replacing the field also sends later hint toggles and edit
                                // requests to the new adapter.
                                cardSetEditUiAdapter = new CardSetEditUiAdapter(SetEditActivity.this);
                                List<CardData> cardDataList = dbHandler.getAllCardDataBySetId(tempSetId);
                                for (CardData cardData : cardDataList) {
                                    CardItemData cardItemData = new CardItemData(cardData.getCardId(), cardData.getFrontStr(), cardData.getBackStr(), cardData.getHintStr(), cardData.getImageFrontUrl(), cardData.getImageBackUrl(), cardData.getImageHintUrl(), cardData.getLastModified());
                                    boolean isRemoved = DbHelper.isCardRemovedBySwipe(cardData.getCardStatus());
                                    cardItemData.setIsRemoved(isRemoved);
                                    cardSetEditUiAdapter.addItem(cardItemData);
                                }
                                // A fresh adapter does not know the current hint state, so it is
                                // reapplied before the adapter is attached.
                                cardSetEditUiAdapter.switchHintsView(isHintsVisible);
                                listView.setAdapter(cardSetEditUiAdapter);
                                listView.setSelectionFromTop(firstVPosition, top);
                            }
                        });
        // The same listener object handles swipe touches and supplies the scroll listener, so both
        // share its state.
        listView.setOnTouchListener(touchListener);
        listView.setOnScrollListener(touchListener.makeScrollListener());
        listView.requestDisallowInterceptTouchEvent(true);

        listView.setAdapter(cardSetEditUiAdapter);
        listView.setDivider(null);
        GaTracker.sendScreenView(R.string.screen_edit_card_set);
    }

    @Override
    public void onPause() {
        // Stores the first visible row for onResume, except when leaving for a card edit, where
        // onEditCardRequest has already stored the tapped position.
        super.onPause();
        if (!isEditRequest) {
            SharedPrefs.getInstance().putInt(SharedPrefs.CURRENT_SET_STATE_EDIT_LIST_CARD_POS, listView.getFirstVisiblePosition());
        }
    }

    /**
     * Declared here but assigned in onCreate; onPause and onResume read it.
     */
    private ListView listView;
    /**
     * Set by onEditCardRequest and reset in onResume, so it only covers the pause caused by
     * opening a card edit.
     */
    private boolean isEditRequest;

    @Override
    public void onResume() {
        super.onResume();
        // Restores the stored scroll position (0 if none) and clears the edit flag for the next
        // pause.
        listView.setSelection(SharedPrefs.getInstance().getInt(SharedPrefs.CURRENT_SET_STATE_EDIT_LIST_CARD_POS, 0));
        isEditRequest = false;
    }

    @Override
    public void onBackPressed() {
        // Back goes through the same save-or-discard confirmation as the cancel button, instead of
        // just finishing.
        ConfirmSetDialogFragment dialogFragment = FragmentHandler.getConfirmSetDialogFragment(getString(R.string.confirm_edit_set_msg));
        dialogFragment.show(getSupportFragmentManager(), "ConfirmSetDialogFragment");
    }

    @Override
    public void onSave() {
        saveCurrentSet();
    }

    @Override
    public void onNotSave() {
        SharedPrefs.getInstance().putString(SharedPrefs.CURRENT_STUDYING_SET_DATA_IN_EDIT, "");
        DatabaseHandler.getInstance(SetEditActivity.this).deleteAllCardDataBySetID(tempSetId);
        DbXml.getInstance().putIsCardOrderOn(tempSetId, false);
        finish();
    }

    @Override
    public void onEditCardRequest(int position, int cardSideStr) {
        // The flag is set before the position is stored, so the coming onPause keeps the tapped
        // position instead of the first visible row. The card key is built on the copy's set id.
        isEditRequest = true;
        SharedPrefs.getInstance().putInt(SharedPrefs.CURRENT_SET_STATE_EDIT_LIST_CARD_POS, position);
        startEditCardActivity(DbHelper.getCardKeyId(tempSetId, cardSetEditUiAdapter.getItem(position).getCardId()), cardSideStr);
    }
    // endregion interaction

}
