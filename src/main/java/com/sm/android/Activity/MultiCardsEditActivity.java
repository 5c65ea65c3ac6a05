/*
 * Lets the user edit the cards of one set as swipeable pages: a ViewPager shows one card-edit
 * fragment per card key id, followed by a single add-card page. Changes go to the database at
 * once, but each card key's fate is tracked in an ordered status map (default, added, modified,
 * deleted) so the whole session can be undone. Done saves the shown page, validates every card,
 * then finalizes deletions and removes the card data stored under the set's original id. Cancel
 * reverts modified and deleted cards and deletes added ones. The page listener saves the
 * previously shown card before updating the display, so prevPos must always name the page last
 * shown.
 */
package com.sm.android.Activity;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import androidx.core.app.NavUtils;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.sm.android.Component.AddCardFragment;
import com.sm.android.Component.AlertDialogFragment;
import com.sm.android.Component.CardEditFragment;
import com.sm.android.Component.FragmentHandler;
import com.sm.android.Data.CardData;
import com.sm.android.Data.DatabaseHandler;
import com.sm.android.Data.DbHelper;
import com.sm.android.GsonWrapper.Card;
import com.sm.android.Prefs.SharedPrefs;
import com.sm.android.Utils.AppLog;
import com.sm.android.Utils.AppWindow;
import com.sm.android.Utils.GaTracker;
import com.sm.android.Utils.TimeUtils;
import com.sm.android.Utils.ToastUtils;
import com.sm.android.View.OpenSansTextView;
import com.studymode.Memorizar.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

public class MultiCardsEditActivity extends FragmentActivity implements AddCardFragment.OnListener, AlertDialogFragment.OnListener {

    /**
     * Positions 0 to n-1 map to card-edit fragments and position n to one shared add-card
     * fragment, so the count is n+1; the constructor reads the outer firstPos, so that field must
     * be set before an adapter is built.
     */
    public class CardEditPagerAdapter extends FragmentStatePagerAdapter {

        private ArrayList<CardEditFragment> fragments = new ArrayList<CardEditFragment>();
        private AddCardFragment addCardFragment = new AddCardFragment();
        /**
         * Holds only the fragments the pager has actually instantiated, keyed by position, because
         * the state adapter may return a restored instance rather than the one in fragments;
         * destroyItem removes entries, so lookups give null for pages not currently live.
         */
        private SparseArray<CardEditFragment> registeredFragments = new SparseArray<CardEditFragment>();

        /**
         * Only the start card opens on the side stored in prefs, the rest on the default side;
         * each fragment gets its 1-based position and the total count.
         */
        public CardEditPagerAdapter(FragmentManager fm, List<String> cardKeyIds) {
            super(fm);
            int requestSide = SharedPrefs.getInstance().getInt(SharedPrefs.CURRENT_CARD_SIDE_REQUEST_EDIT, Card.FRONT_SIDE);
            for (int i = 0; i< cardKeyIds.size(); i++) {
                if (i == firstPos) {
                    fragments.add(FragmentHandler.getCardEditFragment(cardKeyIds.get(i), requestSide, i+1, cardKeyIds.size()));
                } else {
                    fragments.add(FragmentHandler.getCardEditFragment(cardKeyIds.get(i), Card.DEFAULT_SIDE, i+1, cardKeyIds.size()));
                }
            }
        }

        public void addNewCard(int requestSide){
            // getAddNewCardKeyId runs first and inserts the card, but it does not change
            // fragments, so with 4 fragments the new card is numbered 5 of 5; older fragments keep
            // their old totals until invalidateDisplay updates them.
            fragments.add(FragmentHandler.getCardEditFragment(getAddNewCardKeyId(), requestSide, fragments.size()+1, fragments.size()+1));
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            registeredFragments.remove(position);
            super.destroyItem(container, position, object);
        }

        @Override
        public int getCount() {
            return fragments.size() + 1;
        }

        @Override
        public Fragment getItem(int position) {
            // With 3 cards the count is 4, so position 3 returns the add-card page.
            if ( position == getCount() - 1 ) {
                return addCardFragment;
            }
            return fragments.get(position);
        }

        public CardEditFragment getRegisteredFragment(int position) {
            return registeredFragments.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment)super.instantiateItem(container, position);
            if ( fragment instanceof CardEditFragment) {
                registeredFragments.put(position, (CardEditFragment) fragment);
            }
            return fragment;
        }
    }

    private InputMethodManager imm;
    private String setId;
    private List<String> cardKeyIds;
    private LinkedHashMap<String, Integer> cardKeyIdsStatus;
    /**
     * firstPos is the start page; prevPos is the page last shown, whose edits saveCardData writes
     * before moving on.
     */
    private int firstPos, prevPos;
    private ViewPager viewPager;

    private CardEditPagerAdapter cardEditPagerAdapter;
    private ImageView deleteBtn; // adjust visibility for deleteBtn

    /**
     * Called only after Done validates every card; keys marked deleted get the temp-delete status,
     * then the card data under the set's original id is removed.
     */
    private void cleanUpSet() {
        Iterator it = cardKeyIdsStatus.keySet().iterator();
        while (it.hasNext()) {
            String key = (String)it.next();
            if (cardKeyIdsStatus.get(key) == DbHelper.ORG_DELETE) {
                DatabaseHandler.getInstance(MultiCardsEditActivity.this).setCardStatus(key, DbHelper.STATUS_TEMP_DELETE);
            }
        }
        DatabaseHandler.getInstance().deleteAllCardDataBySetID(DbHelper.getOrgSetId(setId));
    }

    // return -1: no invalid card data found in the set
    // return >=0: the position of the 1st invalid card data found in the set
    private int getCardInvalidPos(){
        for (int i=0; i<cardKeyIds.size(); i++) {
            CardData cardData = DatabaseHandler.getInstance().getCardData(cardKeyIds.get(i));
            if (!cardData.isValidData()) {
                return i;
            }
        }
        return -1;
    }

    private int getNumOfCards() {
        return cardEditPagerAdapter.getCount() - 1; // 1 for add-card-fragment
    }

    /**
     * Iterates the status map rather than cardKeyIds, so cards already removed from the pager by a
     * delete are still reverted; then leaves the screen.
     */
    private void handleCancelAction() {
        Iterator it = cardKeyIdsStatus.keySet().iterator();
        while (it.hasNext()) {
            String key = (String)it.next();
            if ((cardKeyIdsStatus.get(key) == DbHelper.ORG_DELETE) || (cardKeyIdsStatus.get(key) == DbHelper.ORG_MOD)) { // reverse the deleted or modified card to its original data
                AppLog.d("Card Key Id " + key + " get reversed");
                DatabaseHandler.getInstance().reverseCardDataToOrig(key, setId);
            }

            if (cardKeyIdsStatus.get(key) == DbHelper.ORG_ADD) { // delete the cards added but not to be saved
                DatabaseHandler.getInstance().deleteCardData(key);
            }
        }
        NavUtils.navigateUpFromSameTask(MultiCardsEditActivity.this);
    }

    /**
     * Asks for confirmation only when the database holds cards under the set's original id;
     * otherwise it cancels at once.
     */
    private void handleCancelRequest() {
        if (DatabaseHandler.getInstance().getNumOfCardsBySetId(DbHelper.getOrgSetId(setId)) > 0) {
            AlertDialogFragment dialog = FragmentHandler.getAlertDialogFragmentInstance(AlertDialogFragment.CANCEL,
                    "",
                    getResources().getString(R.string.alert_dialog_cancel_multi_edit_str));
            dialog.show(getSupportFragmentManager(), "SimpleDialogFragment");

        } else {
            handleCancelAction();
        }
    }

    /**
     * An added card has no original to restore, so it is dropped from both the database and the
     * map; any other card is only marked deleted. The adapter is rebuilt from the shortened list,
     * and the pager stays on the same index unless the last card was removed: with 5 cards,
     * deleting position 4 shows position 3.
     */
    private void handleDeleteAction(int position) {
        int numOfCard = cardKeyIds.size();
        String cardKey = cardKeyIds.get(position);
        if (cardKeyIdsStatus.get(cardKey) == DbHelper.ORG_ADD) { // the card to be deleted is a "newly-added" one
            DatabaseHandler.getInstance().deleteCardData(cardKey);
            cardKeyIdsStatus.remove(cardKey);
        } else {
            // mark to deleted status
            cardKeyIdsStatus.put(cardKeyIds.get(position), DbHelper.ORG_DELETE);
        }
        cardKeyIds.remove(position);
        cardEditPagerAdapter = new CardEditPagerAdapter(getSupportFragmentManager(), cardKeyIds);
        refreshViewPager((position == numOfCard - 1)? position - 1 : position);
    }

    /**
     * The shown page is saved before validation so its edits count; on failure the toast uses the
     * 1-based number, so invalidPos 2 reports card 3, and the pager jumps to it.
     */
    private void handleDoneAction() {
        saveCardData();
        int invalidPos = getCardInvalidPos();
        if ( invalidPos == -1) { // no invalid data found
            cleanUpSet();
            NavUtils.navigateUpFromSameTask(MultiCardsEditActivity.this);
        } else {
            ToastUtils.toastMsgInShort(getString(R.string.card_filled_in, String.valueOf(invalidPos + 1)));
            viewPager.setCurrentItem(invalidPos);
        }
    }

    /**
     * For a card page, updates that card's position text; the delete button shows only with more
     * than three cards (4 shows it, 3 hides it), so the button cannot bring a set below three. The
     * add page hides it too.
     */
    private void invalidateDisplay(int pos, boolean showKeyboard) {
        int numOfCards = getNumOfCards();
        if ( pos < numOfCards) {
            ((CardEditFragment) cardEditPagerAdapter.getItem(pos)).updateCardText(pos + 1, numOfCards, showKeyboard);
            if ( numOfCards <= 3 ) {
                deleteBtn.setVisibility(View.GONE);
            } else {
                deleteBtn.setVisibility(View.VISIBLE);
            }
        } else if ( pos == numOfCards ) { // addNewCardFragment
            deleteBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Saves only if the fragment at prevPos is live; a card whose save returns true becomes
     * modified, unless it was added here, which keeps its added status so Cancel deletes it
     * instead of reverting it.
     */
    private void saveCardData() {
        if ( prevPos < getNumOfCards() ) { // saving is only applied to card-edit-fragment
            CardEditFragment fragment = cardEditPagerAdapter.getRegisteredFragment(prevPos);
            if ( fragment != null && fragment.saveCardData()
                    && cardKeyIdsStatus.get(cardKeyIds.get(prevPos)) != DbHelper.ORG_ADD) { // 1: newly-added card
                // mark the "saved" card into modified status
                cardKeyIdsStatus.put(cardKeyIds.get(prevPos), DbHelper.ORG_MOD);
            }
        }
    }

    /**
     * Builds the key from the set id and current time and places the card after the highest
     * existing order; the row is inserted immediately and the key is appended and marked added, so
     * both the new fragment and Cancel can find it.
     */
    public String getAddNewCardKeyId() {
        String timeStamp = TimeUtils.getSystemTimeInString();
        String cardKeyId = DbHelper.getCardKeyId(setId, timeStamp);
        int cardOrder = DatabaseHandler.getInstance().getMaxCardOrder(setId) + 1;

        CardData cardData = new CardData(cardKeyId, timeStamp, null, null, null, null, null, null, TimeUtils.getDeviceTimeStampAsStringInPST(), 10, setId, null,
                cardOrder, null, null, null, null, null, null, null, 0, 0, 0);
        DatabaseHandler.getInstance().addCardData(cardData);

        cardKeyIds.add(cardKeyId);
        cardKeyIdsStatus.put(cardKeyId, DbHelper.ORG_ADD);
        return cardKeyId;
    }

    @Override
    public void onAddCard(int side) {
        GaTracker.sendEvent(R.string.cat_features, R.string.action_swipe_to_add, 1);

        // The index of the add page becomes the new card's index: with 4 cards the count is 5 and
        // pos is 4; after adding, position 4 is the new card and 5 is the add page.
        int pos = cardEditPagerAdapter.getCount() - 1;
        cardEditPagerAdapter.addNewCard(side);
        // The pager is re-bound so it picks up the grown count.
        refreshViewPager(pos);

        // toggle the software keyboard for the first two sides
        if (side <= 2) {
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Back goes through the same confirmation as the Cancel button.
     */
    @Override
    public void onBackPressed() {
        handleCancelRequest();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_multi_cards_edit);

        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // Must exist before getAddNewCardKeyId runs below, since that method records the new key
        // in it.
        cardKeyIdsStatus = new LinkedHashMap<String, Integer> ();

        // Set up the Action Bar
        View abView = AppWindow.getActionBarView(this, R.layout.action_bar_card_edit);
        ((OpenSansTextView) abView.findViewById(R.id.action_bar_card_edit_cancel_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GaTracker.sendEvent(R.string.cat_navigation, R.string.action_cancel, 1);
                MultiCardsEditActivity.this.handleCancelRequest();
            }
        });
        ((OpenSansTextView) abView.findViewById(R.id.action_bar_card_edit_done_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GaTracker.sendEvent(R.string.cat_navigation, R.string.action_done, 1);
                MultiCardsEditActivity.this.handleDoneAction();
            }
        });

        setId = SharedPrefs.getInstance().getString(SharedPrefs.SET_ID_IN_EDIT, "");
        String editCardIndex = SharedPrefs.getInstance().getString(SharedPrefs.CURRENT_SET_STATE_EDIT_CARD_ID, "");
        // If no key matches the stored card id, firstPos and prevPos stay at 0.
        cardKeyIds = DatabaseHandler.getInstance().getAllCardKeyIdWithNoUndoStatus(setId);
        // get activity start-up position
        for (int i=0; i<cardKeyIds.size(); i++) {
            cardKeyIdsStatus.put(cardKeyIds.get(i), DbHelper.ORG_DEFAULT); // 0: no modification, 1: newly-added, 2: modified, 3: deleted
            if (cardKeyIds.get(i).equals(editCardIndex)) {
                firstPos = i;
                prevPos = i;
            }
        }

        // Starts on a fresh card: with 3 cards firstPos is 3, the card appended next gets index 3,
        // and the add page moves to 4.
        if (editCardIndex.equals(DbHelper.OFF_LINE_STR)) {
            //.. open up the new added card fragment
            firstPos = cardKeyIds.size();
            prevPos = cardKeyIds.size();
            getAddNewCardKeyId();
        }

        // Built only after firstPos is final, because the constructor picks the start card's side
        // from it.
        cardEditPagerAdapter = new CardEditPagerAdapter(getSupportFragmentManager(), cardKeyIds);

        deleteBtn = ((ImageView) abView.findViewById(R.id.action_bar_card_edit_delete_btn));
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialogFragment dialog = FragmentHandler.getAlertDialogFragmentInstance(AlertDialogFragment.DELETE_CARD,
                        "",
                        MultiCardsEditActivity.this.getResources().getString(R.string.alert_dialog_delete_card_str));
                dialog.show(MultiCardsEditActivity.this.getSupportFragmentManager(), "SimpleDialogFragment");
            }
        });

        viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(cardEditPagerAdapter);
        viewPager.setCurrentItem(firstPos);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(final int position) {
                AppLog.dJob("OnPageSelected");
                // Reaching the add page hides the keyboard, as there is no text to enter there.
                if ( position == cardEditPagerAdapter.getCount() - 1) {
                    imm.hideSoftInputFromWindow(viewPager.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                // Saving must use prevPos before it is overwritten with the new position below.
                MultiCardsEditActivity.this.saveCardData();
                MultiCardsEditActivity.this.invalidateDisplay(position, true);
                prevPos = position;
            }
        });
        // The first display does not raise the keyboard.
        invalidateDisplay(firstPos, false);
        GaTracker.sendScreenView(R.string.screen_edit_multi_cards);
    }

    // ---------------------------
    // Interface implementation
    // ---------------------------

    @Override
    public void onDialogNegativeClick(DialogFragment dialog) {
        dialog.dismiss();
    }

    /**
     * The request code tells which dialog was confirmed; delete acts on the page shown now, and
     * any other code only dismisses.
     */
    @Override
    public void onDialogPositiveClick(DialogFragment dialog, int requestCode) {
        dialog.dismiss();
        switch (requestCode) {
            case AlertDialogFragment.DELETE_CARD:
                handleDeleteAction(viewPager.getCurrentItem());
                break;
            case AlertDialogFragment.CANCEL:
                handleCancelAction();
                break;
        }
    }

    /**
     * Removing the views and clearing the adapter makes the pager rebuild every page from the
     * current adapter, which a replaced or grown adapter needs before it can show the new pages.
     */
    public void refreshViewPager(int pos) {
        viewPager.removeAllViews();
        viewPager.setAdapter(null);
        viewPager.setAdapter(cardEditPagerAdapter);
        viewPager.setCurrentItem(pos);
        invalidateDisplay(pos,true);
    }
}
