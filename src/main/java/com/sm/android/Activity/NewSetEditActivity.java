/*
 * Edits the cards of a newly created set, found through the set ID stored in SharedPrefs, in a
 * swipe-to-dismiss ListView. Swiping only changes card statuses in the database and then rebuilds
 * the list from it, so removed cards stay listed but flagged. Cancel and Back open a confirm
 * dialog whose callbacks either save the set or delete it with all its cards. Saving copies any
 * set info cached as JSON in SharedPrefs into the set row, finalizes card removals and additions
 * in one transaction, and queues an AddSetJob. onEditCardRequest, onPause and onResume share a
 * stored list position so the list returns to the card last opened.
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
import com.sm.android.Adapter.CardSetEditUiAdapter;
import com.sm.android.Base.CardItemData;
import com.sm.android.Component.ConfirmSetDialogFragment;
import com.sm.android.Component.FragmentHandler;
import com.sm.android.Component.SimpleDialogFragment;
import com.sm.android.Data.CardData;
import com.sm.android.Data.DatabaseHandler;
import com.sm.android.Data.DbHelper;
import com.sm.android.Data.SetData;
import com.sm.android.JobQueue.AddSetJob;
import com.sm.android.Prefs.SharedPrefs;
import com.sm.android.Utils.App;
import com.sm.android.Utils.AppLog;
import com.sm.android.Utils.GaTracker;
import com.sm.android.Utils.ToastUtils;
import com.sm.android.View.OpenSansTextView;
import com.sm.android.View.SwipeDismissListViewTouchListener;
import com.studymode.Memorizar.R;

import java.util.List;

public class NewSetEditActivity extends FragmentActivity implements CardSetEditUiAdapter.OnListener, ConfirmSetDialogFragment.OnListener {
    /**
     * Read from CURRENT_STUDYING_SET_ID in onCreate, with an empty string when none is stored;
     * every database call here and every preference written for the other screens uses it.
     */
    private String setId;
    /**
     * Set by onEditCardRequest and cleared in onResume; while true, onPause keeps the tapped
     * card's stored position instead of overwriting it with the first visible row.
     */
    private boolean isEditRequest;
    /**
     * Starts true; flipped by the hints button and reapplied to each adapter built after a swipe.
     */
    private boolean isHintsVisible = true;
    /**
     * Replaced by a new instance after every swipe, so callbacks must read this field rather than
     * keep a reference to an earlier adapter.
     */
    private CardSetEditUiAdapter cardSetEditUiAdapter;
    private ListView listView;


    @Override
    public void onBackPressed() {
        // Back never finishes the screen directly; the dialog's onSave or onNotSave decides
        // whether the set is kept.
        FragmentHandler.getConfirmSetDialogFragment(getString(R.string.confirm_new_set_msg))
                       .show(getSupportFragmentManager(), "ConfirmSetDialogFragment");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_edit);

        // The stock title, logo and home icon are hidden so the inflated bar with Cancel and Save
        // is the only action bar content.
        ActionBar actionBar = this.getActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        View view = this.getLayoutInflater().inflate(R.layout.action_bar_set_edit, null);
        actionBar.setCustomView(view);

        // Cancel button
        OpenSansTextView cancelBtn = (OpenSansTextView) view.findViewById(R.id.action_bar_set_edit_cancel_btn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GaTracker.sendEvent(R.string.cat_navigation, R.string.action_cancel, 1);
                FragmentHandler.getConfirmSetDialogFragment(getString(R.string.confirm_new_set_msg))
                               .show(getSupportFragmentManager(), "ConfirmSetDialogFragment");
            }
        });
        // Save button
        OpenSansTextView saveBtn = (OpenSansTextView) view.findViewById(R.id.action_bar_set_edit_save_btn);
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GaTracker.sendEvent(R.string.cat_navigation, R.string.action_save, 1);
                saveCurrentSet();
            }
        });

        // The convenience tool bar: Hint button
        final OpenSansTextView hintsBtn = (OpenSansTextView) findViewById(R.id.set_edit_hints_btn);
        hintsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the state: the icon and text colour switch between the off and on
                // looks, an analytics event is sent, and the new value is pushed to the adapter.
                if (isHintsVisible) {
                    GaTracker.sendEvent(R.string.cat_navigation, R.string.action_hint_toggle_off, 1);
                    hintsBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.mzr_flashcardset_icon_visible_2x_v01, 0, 0);
                    hintsBtn.setTextColor(Color.parseColor("#8a959c"));
                    isHintsVisible = false;
                } else {
                    GaTracker.sendEvent(R.string.cat_navigation, R.string.action_hint_toggle_on, 1);
                    hintsBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.mzr_flashcardset_icon_visible_on_2x_v01, 0, 0);
                    hintsBtn.setTextColor(Color.parseColor("#82bd3f"));
                    isHintsVisible = true;
                }
                cardSetEditUiAdapter.switchHintsView(isHintsVisible);
            }
        });

        // The convenience tool bar: Card Reorder button
        ImageView reorderBtn = (ImageView) findViewById(R.id.set_edit_reorder_btn);
        reorderBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GaTracker.sendEvent(R.string.cat_features, R.string.action_reorder, 1);
                // Cards the database lists in an undo status for this set are deleted for good
                // before the reorder screen opens; that screen gets the set through
                // SET_ID_IN_EDIT, not through the intent.
                deleteAllUndoCardDatas();
                SharedPrefs.getInstance().putString(SharedPrefs.SET_ID_IN_EDIT, setId);
                Intent intent = new Intent(NewSetEditActivity.this, NewCardReorderActivity.class);
                startActivity(intent);
            }
        });

        // The convenience tool bar: Add new card button
        ImageView addNewCardBtn = (ImageView) findViewById(R.id.set_edit_add_btn);
        addNewCardBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GaTracker.sendEvent(R.string.cat_features, R.string.action_add_card, 1);
                // A new card is requested by passing DbHelper.OFF_LINE_STR where an edit passes a
                // card key ID, starting on side 0.
                startEditCardActivity(DbHelper.OFF_LINE_STR, 0);
            }
        });

        // The convenience tool bar: Set info button
        ImageView infoBtn = (ImageView) findViewById(R.id.set_edit_info_btn);
        infoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GaTracker.sendEvent(R.string.cat_features, R.string.action_set_info, 1);
                // The set's data is serialized into preferences only when nothing is cached yet,
                // so info already edited on an earlier visit is kept; saveCurrentSet later copies
                // it back and onNotSave clears it.
                if (SharedPrefs.getInstance().getString(SharedPrefs.CURRENT_STUDYING_SET_DATA_IN_EDIT, "").isEmpty()) {
                    SetData setData = DatabaseHandler.getInstance().getSetData(setId);
                    Gson gSon = new GsonBuilder().create();
                    String setDataGSon = gSon.toJson(setData, SetData.class);
                    SharedPrefs.getInstance().putString(SharedPrefs.CURRENT_STUDYING_SET_DATA_IN_EDIT, setDataGSon);
                }
                Intent intent = new Intent(NewSetEditActivity.this, SetEditInfoActivity.class);
                startActivity(intent);
            }
        });

        listView = (ListView) findViewById(R.id.set_edit_cards_list);

        setId = SharedPrefs.getInstance().getString(SharedPrefs.CURRENT_STUDYING_SET_ID, "");
        AppLog.d("Set ID " + setId);
        DatabaseHandler dbHandler = DatabaseHandler.getInstance(this);
        List<CardData> cardDatas = dbHandler.getAllCardDataBySetId(setId);

        cardSetEditUiAdapter = new CardSetEditUiAdapter(this);
        for (CardData cardData : cardDatas) {
            CardItemData cardItemData = new CardItemData(cardData.getCardId(),
                                                         cardData.getFrontStr(),
                                                         cardData.getBackStr(),
                                                         cardData.getHintStr(),
                                                         cardData.getImageFrontUrl(),
                                                         cardData.getImageBackUrl(),
                                                         cardData.getImageHintUrl(),
                                                         cardData.getLastModified());
            // A card counts as removed when its status lies in the inclusive range
            // STATUS_UNDO_SYNCED to STATUS_UNDO_TEMP_EDIT; such cards are still added, flagged as
            // removed, rather than left out.
            boolean isBeenRemoved = cardData.getCardStatus() >= DbHelper.STATUS_UNDO_SYNCED &&
                                    cardData.getCardStatus() <= DbHelper.STATUS_UNDO_TEMP_EDIT;
            cardItemData.setIsRemoved(isBeenRemoved);
            cardSetEditUiAdapter.addItem(cardItemData);
        }

        SwipeDismissListViewTouchListener touchListener = new SwipeDismissListViewTouchListener(
                listView,
                new SwipeDismissListViewTouchListener.DismissCallbacks() {
                    @Override
                    public boolean canDismiss(int position) {
                        // A swipe is allowed only while the adapter reports more than three
                        // available cards: with four, one more swipe is allowed, leaving three,
                        // after which swipes are refused.
                        return cardSetEditUiAdapter.getNumCardAvailable() > 3;
                    }

                    @Override
                    public void onDismiss(ListView listView, int[] reverseSortedPositions) {
                        GaTracker.sendEvent(R.string.cat_features, R.string.action_swipe_to_remove, 1);
                        // The scroll offset is captured before the adapter is replaced, because
                        // setAdapter puts the list back at the top.
                        int index = listView.getFirstVisiblePosition();
                        View v = listView.getChildAt(0);
                        int top = (v == null) ? 0 : v.getTop();

                        DatabaseHandler dbHandler = DatabaseHandler.getInstance();
                        // Positions arrive highest first; each card's status is only moved to the
                        // value DbHelper.getCardStatusDeleting gives for it, and nothing is taken
                        // out of the adapter here.
                        for (int position : reverseSortedPositions) {
                            String cardId = cardSetEditUiAdapter.getItem(position).getCardId();
                            String cardKeyId = DbHelper.getCardKeyId(setId, cardId);
                            int cardStatus = dbHandler.getCardStatus(cardKeyId);
                            int newCardStatus = DbHelper.getCardStatusDeleting(cardStatus);
                            dbHandler.setCardStatus(cardKeyId, newCardStatus);
                        }

                        // The whole list is rebuilt from the database instead of removing rows, so
                        // swiped cards stay listed with the removed flag that
                        // DbHelper.isCardRemovedBySwipe gives them.
                        cardSetEditUiAdapter = new CardSetEditUiAdapter(NewSetEditActivity.this);
                        List<CardData> updatedCardDatas = dbHandler.getAllCardDataBySetId(setId);
                        for (CardData cardData : updatedCardDatas) {
                            CardItemData cardItemData = new CardItemData(cardData.getCardId(),
                                                                         cardData.getFrontStr(),
                                                                         cardData.getBackStr(),
                                                                         cardData.getHintStr(),
                                                                         cardData.getImageFrontUrl(),
                                                                         cardData.getImageBackUrl(),
                                                                         cardData.getImageHintUrl(),
                                                                         cardData.getLastModified());
                            boolean isBeenRemoved = DbHelper.isCardRemovedBySwipe(cardData.getCardStatus());
                            cardItemData.setIsRemoved(isBeenRemoved);
                            cardSetEditUiAdapter.addItem(cardItemData);
                        }
                        // The fresh adapter is told the current hints state so it matches the
                        // toggle.
                        cardSetEditUiAdapter.switchHintsView(isHintsVisible);
                        listView.setAdapter(cardSetEditUiAdapter);
                        // Restore previous position
                        listView.setSelectionFromTop(index, top);
                    }
                });
        listView.setOnTouchListener(touchListener);
        listView.setOnScrollListener(touchListener.makeScrollListener());
        listView.requestDisallowInterceptTouchEvent(true);
        listView.setAdapter(cardSetEditUiAdapter);
        listView.setDivider(null);
    }

    @Override
    public void onPause() {
        super.onPause();

        // When an edit was requested, onEditCardRequest has already stored the tapped card's
        // position, so it is not overwritten here.
        if (!isEditRequest) {
            SharedPrefs.getInstance().putInt(SharedPrefs.CURRENT_SET_STATE_EDIT_LIST_CARD_POS,
                                             listView.getFirstVisiblePosition());
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Defaults to 0, the top of the list, when no position has been stored. Resetting the flag
        // lets the next pause store the position again.
        listView.setSelection(SharedPrefs.getInstance().getInt(SharedPrefs.CURRENT_SET_STATE_EDIT_LIST_CARD_POS, 0));
        isEditRequest = false;
    }

    /**
     * Deletes each card row of this set that getAllCardDataInUndoStatus returns, one at a time and
     * outside any transaction.
     */
    private void deleteAllUndoCardDatas() {
        DatabaseHandler dbHandler = DatabaseHandler.getInstance();
        List<CardData> cardDatas = dbHandler.getAllCardDataInUndoStatus(setId);
        for (CardData cardData : cardDatas) {
            dbHandler.deleteCardData(cardData.getCardKeyId());
        }
    }

    /**
     * Hands the set ID, card ID and side to NewMultiCardsEditActivity through SharedPrefs, so all
     * three are written before the activity starts.
     */
    private void startEditCardActivity(String cardId, int side) {
        SharedPrefs.getInstance().putString(SharedPrefs.SET_ID_IN_EDIT, setId);
        SharedPrefs.getInstance().putString(SharedPrefs.CURRENT_SET_STATE_EDIT_CARD_ID, cardId);
        SharedPrefs.getInstance().putInt(SharedPrefs.CURRENT_CARD_SIDE_REQUEST_EDIT, side);
        Intent intent = new Intent(NewSetEditActivity.this, NewMultiCardsEditActivity.class);
        startActivity(intent);
    }

    //
    // CardSetEditUiAdapter.OnListener
    //
    @Override
    public void onEditCardRequest(int cardItemPosition, int side) {
        // Set before startActivity so the onPause that follows keeps this position.
        isEditRequest = true;
        SharedPrefs.getInstance().putInt(SharedPrefs.CURRENT_SET_STATE_EDIT_LIST_CARD_POS, cardItemPosition);
        String cardId = cardSetEditUiAdapter.getItem(cardItemPosition).getCardId();
        // The edit screen receives the combined key from DbHelper.getCardKeyId, not the bare card
        // ID held by the adapter item.
        startEditCardActivity(DbHelper.getCardKeyId(setId, cardId), side);
    }

    //
    // ConfirmSetDialogFragment.OnListener
    //
    @Override
    public void onSave() {
        saveCurrentSet();
    }

    @Override
    public void onNotSave() {
        // Discarding removes the set row and all its cards locally and clears the cached set info,
        // so a later info screen starts again from the database.
        DatabaseHandler.getInstance().deleteSetData(setId);
        DatabaseHandler.getInstance().deleteAllCardDataBySetID(setId);
        SharedPrefs.getInstance().putString(SharedPrefs.CURRENT_STUDYING_SET_DATA_IN_EDIT, "");
        finish();
    }

    //
    // Internal helper
    //

    private void saveCurrentSet() {
        // Nothing is written unless isSetCardDataValid accepts the set's cards; otherwise a dialog
        // shows the fill-all-cards message and the screen stays open.
        boolean isValidSet = DatabaseHandler.getInstance().isSetCardDataValid(setId);
        if (isValidSet) {
            // Update set data from persistent data
            GsonBuilder gSonBuilder = new GsonBuilder();
            Gson gSon = gSonBuilder.create();
            String currentPersistentSetDataGSon = SharedPrefs.getInstance().getString(SharedPrefs.CURRENT_STUDYING_SET_DATA_IN_EDIT, "");
            // When no set info is cached, the set row is left as stored.
            if (!currentPersistentSetDataGSon.isEmpty()) {
                SetData currentPersistentSetData = gSon.fromJson(currentPersistentSetDataGSon, SetData.class);
                SetData localSetData = DatabaseHandler.getInstance().getSetData(setId);
                // Copy data over, except for create time
                localSetData.setTitle(currentPersistentSetData.getTitle());
                localSetData.setSubject(currentPersistentSetData.getSubject());
                localSetData.setDescription(currentPersistentSetData.getDescription());
                localSetData.setAccess(currentPersistentSetData.getAccess());
                localSetData.setLangFront(currentPersistentSetData.getLangFront());
                localSetData.setLangBack(currentPersistentSetData.getLangBack());
                localSetData.setLangHint(currentPersistentSetData.getLangHint());
                // This update runs before beginTrans, so it is not part of the transaction that
                // follows.
                DatabaseHandler.getInstance().updateSetData(localSetData);
            }

            // The card deletions and status changes below are grouped between beginTrans and
            // endTrans.
            DatabaseHandler.getInstance().beginTrans();

            // Finalize all the DELETED cards
            List<CardData> cardDatas = DatabaseHandler.getInstance().getAllCardDataBySetId(setId);
            for (CardData cardData : cardDatas) {
                // Cards flagged as removed by swipe are deleted outright at save time.
                if (DbHelper.isCardRemovedBySwipe(cardData.getCardStatus())) {
                    DatabaseHandler.getInstance().deleteCardData(cardData.getCardKeyId());
                }
            }

            // Finalize all the ADDED cards
            List<CardData> addedCardDatas = DatabaseHandler.getInstance().getAllCardDataFromNewSet(setId, DbHelper.STATUS_TEMP_DELETE);
            // Every card returned for STATUS_TEMP_DELETE is deleted.
            for (CardData addedCardData : addedCardDatas) {
                DatabaseHandler.getInstance().deleteCardData(addedCardData.getCardKeyId());
            }
            List<CardData> addedAndRemovedCardDatas = DatabaseHandler.getInstance().getAllCardDataFromNewSet(setId, DbHelper.STATUS_TEMP_ADD);
            // Cards returned for STATUS_TEMP_ADD are kept, with their status set to the literal 3.
            for (CardData addedAndRemovedCardData : addedAndRemovedCardDatas) {
                DatabaseHandler.getInstance().setCardStatus(addedAndRemovedCardData.getCardKeyId(), 3);
            }

            // Update the set state and finish up
            DatabaseHandler.getInstance().updateSetStatusInfo(setId, DbHelper.STATUS_SET_INFO_IN_QUEUE);
            // The set status moves to STATUS_SET_NEW_IN_QUEUE inside the transaction, together
            // with the info status set just before.
            DatabaseHandler.getInstance().updateSetStatus(setId, DbHelper.STATUS_SET_NEW_IN_QUEUE);
            DatabaseHandler.getInstance().endTrans();

            ToastUtils.toastUnSyncedMsgIfNeeded();
            // The AddSetJob is queued only after endTrans, so the set is already marked queued and
            // its cards finalized when it is added.
            App.getInstance().getJobManager().addJobInBackground(new AddSetJob(setId));
            // Clearing the cache keeps this set's info from being copied into the next set edited.
            SharedPrefs.getInstance().putString(SharedPrefs.CURRENT_STUDYING_SET_DATA_IN_EDIT, "");
            NavUtils.navigateUpFromSameTask(this);
        } else {
            FragmentHandler.getSimpleDialogFragmentInstance(SimpleDialogFragment.DEFAULT_REQUEST, "", getString(R.string.common_fill_all_cards_str))
                           .show(getSupportFragmentManager(), "SimpleDialogFragment");
        }
    }
}
