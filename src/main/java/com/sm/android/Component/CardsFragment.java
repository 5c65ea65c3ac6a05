/*
 * Lists the cards of the set whose id is stored in SharedPrefs as the current studying set, under
 * a quick return bar with share, favourite, add-card and edit-set buttons that slides away and
 * back as the list scrolls. Card data is rebuilt from DatabaseHandler on every onResume; the first
 * visible row is saved in onPause and restored in onResume through SharedPrefs. Taps, long presses
 * and the add, edit and favourite buttons are forwarded to the host activity through OnListener. A
 * touch listener records the finger direction in isScrollDown, and onScroll feeds it to a
 * four-state machine whose state the two animators' listeners keep up to date.
 */
package com.sm.android.Component;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.sm.android.Adapter.CardUiAdapter;
import com.sm.android.Data.CardData;
import com.sm.android.Data.DatabaseHandler;
import com.sm.android.Data.DbHelper;
import com.sm.android.Data.SetData;
import com.sm.android.Prefs.SharedPrefs;
import com.sm.android.Utils.GaTracker;
import com.sm.android.Utils.StrUtils;
import com.sm.android.View.OpenSansTextView;
import com.squareup.picasso.Picasso;
import com.studymode.Memorizar.R;

import java.util.List;

/**
 * The fragment is its own scroll listener; onScroll drives the quick return bar and
 * onScrollStateChanged does nothing.
 */
public class CardsFragment extends Fragment implements AbsListView.OnScrollListener {


    private ListView listView;
    /**
     * The host activity must implement these callbacks; onAddOrEditCardRequest gets
     * DbHelper.OFF_LINE_STR from the add button, or a key built by DbHelper.getCardKeyId from a
     * long-pressed card.
     */
    public interface OnListener {
        void onStartViewCardActivity(int cardPosition);
        void onAddOrEditCardRequest(String cardKeyId);
        void onEditSetRequest();
        void onHandleFavRequest();
    }
    private OnListener mListener;

    private CardUiAdapter cardUiAdapter;
    private ObjectAnimator quickReturnBarHideAnimator;
    private ObjectAnimator quickReturnBarReturnAnimator;


    /**
     * isScrollDown is true when the latest finger move had a positive y difference and starts
     * true; isLastScrollDown holds its value from the previous onScroll call, and oldY is the last
     * touch y sample.
     */
    private boolean isScrollDown = true;
    private boolean isLastScrollDown;
    private float oldY;

    public CardsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement OnListener fails right here with a ClassCastException
            // naming the activity.
            mListener = (OnListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnListener");
        }
    }

    private OpenSansTextView setNoCardWarningTv;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View convertView = inflater.inflate(R.layout.fragment_cards, container, false);
        listView = (ListView) convertView.findViewById(R.id.fragment_cards_list);
        setNoCardWarningTv = (OpenSansTextView) convertView.findViewById(R.id.set_no_card_warning_tv);

        // ACTION_DOWN stores the start y, and each ACTION_MOVE compares against the previous
        // sample; for example oldY 300 and newY 280 give -20, so isScrollDown becomes false. A
        // zero difference keeps the old direction.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch(motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        oldY = motionEvent.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float newY = motionEvent.getY();
                        float difference = newY - oldY;
                        oldY = newY;
                        if (difference > 0.0f) {
                            isScrollDown = true;
                        } else if (difference < 0.0f) {
                            isScrollDown = false;
                        }
                }

                // Returning false leaves the event unconsumed, so the ListView still scrolls and
                // handles clicks.
                return false;
            }
        });


        final View quickReturnBar = convertView.findViewById(R.id.quick_return_bar);

        // The bar is shown unless the preference was saved as false; the default is true.
        if(SharedPrefs.getInstance().getBoolean(SharedPrefs.QUICK_RETURN_BAR_IS_VISIBLE,
                true)){
            quickReturnBar.setVisibility(View.VISIBLE);
        }else{
            quickReturnBar.setVisibility(View.GONE);
        }

        final ImageView mShareBtn = (ImageView) convertView.findViewById(R.id.fragment_card_share_btn);
        mShareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GaTracker.sendEvent(R.string.cat_features, R.string.action_share, 1);

                // The share button looks up the current set again on each press; a valid URL is
                // sent as plain text through a chooser, and otherwise a long toast says the set
                // cannot be shared.
                String set_id = SharedPrefs.getInstance().getString(
                        SharedPrefs.CURRENT_STUDYING_SET_ID, "");
                SetData setData = DatabaseHandler.getInstance().getSetData(set_id);

                if (StrUtils.isValid(setData.getUrl())) {
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, setData.getUrl());
                    shareIntent.setType("text/plain");
                    startActivity(Intent.createChooser(shareIntent, getResources()
                            .getString(R.string.share_set_to_str)));

                }
               else {
                    String app_name = getString(R.string.app_name);
                    String unShareMsg = getString(R.string.common_un_share_str, app_name);
                    Toast.makeText(getActivity(), unShareMsg, Toast.LENGTH_LONG).show();
                }

            }
        });

        favBtn = (ImageView) convertView.findViewById(R.id.fragment_card_fav_btn);
        // The starting icon comes from the saved favourite flag; a press only notifies the host,
        // so the icon changes only when setFavImage is called.
        boolean isFav = SharedPrefs.getInstance().isCurrentSetFav();
        setFavImage(isFav);
        favBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onHandleFavRequest();
            }
        });

        // edit set options
        ImageView addCardBtn = (ImageView) convertView.findViewById(R.id.fragment_card_add_btn);
        addCardBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // The add button passes DbHelper.OFF_LINE_STR instead of a real card key, which is
               // what separates it from the long-press edit path below.
               mListener.onAddOrEditCardRequest(DbHelper.OFF_LINE_STR);
            }
        });

        ImageView editSetBtn = (ImageView) convertView.findViewById(R.id.fragment_card_edit_btn);
        editSetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The saved list position of the edit screen is reset to 0 before the host opens
                // it.
                SharedPrefs.getInstance().putInt(
                        SharedPrefs.CURRENT_SET_STATE_EDIT_LIST_CARD_POS, 0);

                mListener.onEditSetRequest();
            }
        });

        // check edit able first
        boolean isAbleToEdit = SharedPrefs.getInstance().getBoolean(SharedPrefs.CURRENT_STUDYING_SET_IS_ABLE_EDIT,
                false);
        // For a read-only set, the add and edit buttons are removed and the favourite and share
        // buttons both get width 0 with weight 2, so they split the row's free space by weight;
        // they share one LayoutParams object.
        if(!isAbleToEdit){
            addCardBtn.setVisibility(View.GONE);
            editSetBtn.setVisibility(View.GONE);
            LinearLayout.LayoutParams favParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 2.0f) ;
            favBtn.setLayoutParams(favParams);
            mShareBtn.setLayoutParams(favParams);
        }


        // The return animator moves translationY back to 0, the bar's laid-out position; its
        // listener sets RETURNING on start, ON_SCREEN on end and OFF_SCREEN on cancel.
        quickReturnBarReturnAnimator = ObjectAnimator.ofFloat(quickReturnBar, "translationY", 0);

        quickReturnBarReturnAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                state = QuickReturnState.RETURNING;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                state = QuickReturnState.ON_SCREEN;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                state = QuickReturnState.OFF_SCREEN;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        // The hide animator shifts the bar by quick_return_bar_height (in pixels) along y; its
        // listener sets HIDING on start, OFF_SCREEN on end and ON_SCREEN on cancel.
        quickReturnBarHideAnimator = ObjectAnimator.ofFloat(quickReturnBar, "translationY",
                getResources().getDimension(R.dimen.quick_return_bar_height)

        );
        quickReturnBarHideAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                state = QuickReturnState.HIDING;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
               state = QuickReturnState.OFF_SCREEN;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                state = QuickReturnState.ON_SCREEN;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        GaTracker.sendScreenView(R.string.screen_card_set_view);
        return convertView;
    }




    /**
     * ON_SCREEN and OFF_SCREEN are resting states, while RETURNING and HIDING last while an
     * animator runs; the field starts at ON_SCREEN to match translationY 0.
     */
    public enum QuickReturnState { ON_SCREEN, OFF_SCREEN, RETURNING, HIDING};
    private QuickReturnState state = QuickReturnState.ON_SCREEN;

    @Override
    public void onPause() {
        super.onPause();
        // Stores the first visible row so that onResume can scroll back to it after returning from
        // another screen.
        SharedPrefs.getInstance().putInt(SharedPrefs.CURRENT_SET_STATE_LIST_CARD_POS,
                listView.getFirstVisiblePosition());
    }

    @Override
    public void onResume(){
        super.onResume();
        // Data is reloaded on every resume, so cards added or edited elsewhere appear; the saved
        // row is then selected and the scroll listener registered again.
        setUpData();
        displaySetUiListView();

        int cardListPos = SharedPrefs.getInstance().getInt(
                SharedPrefs.CURRENT_SET_STATE_LIST_CARD_POS, 0);
        listView.setSelection(cardListPos);
        listView.setOnScrollListener(this);
    }

    private void setUpData() {

        // A fresh adapter is built on each call; with no stored set id, the lookup uses an empty
        // string.
        cardUiAdapter = new CardUiAdapter(getActivity().getApplicationContext());

        String set_id = SharedPrefs.getInstance().getString(SharedPrefs.CURRENT_STUDYING_SET_ID, "");
        List<CardData> cardDataList = DatabaseHandler.getInstance(getActivity())
                .getAllCardDataBySetId(set_id);

        if (cardDataList.size() > 0) {
            for (CardData cardData : cardDataList) {
                cardUiAdapter.addItem(cardData);
                // Picasso fetch() downloads the front, back and hint images into its cache without
                // showing them, so they load faster when a card is opened.
                Picasso.with(getActivity()).load(cardData.getImageFrontUrl()).fetch();
                Picasso.with(getActivity()).load(cardData.getImageBackUrl()).fetch();
                Picasso.with(getActivity()).load(cardData.getImageHintUrl()).fetch();
            }
            setNoCardWarningTv.setVisibility(View.GONE);
        } else {
            // An empty set shows the warning text instead of the list rows.
            setNoCardWarningTv.setVisibility(View.VISIBLE);
        }
    }

    private void displaySetUiListView() {
        listView.setAdapter(cardUiAdapter);
        // A null divider removes the lines between the rows.
        listView.setDivider(null);

        listView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    // item click listener here
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position,
                                            long id) {
                        // The tapped position is stored before the host is asked to open the card
                        // viewer.
                        SharedPrefs.getInstance().putInt(SharedPrefs.CURRENT_SET_STATE_VIEW_CARD_POS,
                                position);
                        mListener.onStartViewCardActivity(position);
                    }
                }
        );

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {

                // Edit rights are read again at press time; without them the method returns false,
                // so the long press is not consumed and no editor opens.
                boolean isAbleToEdit = SharedPrefs.getInstance().getBoolean(
                        SharedPrefs.CURRENT_STUDYING_SET_IS_ABLE_EDIT,
                        false);
                if (isAbleToEdit) {
                    String set_id = SharedPrefs.getInstance().getString(
                            SharedPrefs.CURRENT_STUDYING_SET_ID, "");
                    // The edit key combines the current set id with the id of the card at the
                    // pressed row.
                    String key_id = DbHelper.getCardKeyId(set_id, cardUiAdapter.getItem(position).getCardId());

                    mListener.onAddOrEditCardRequest(key_id);
                    return true;
                } else {
                    return false;
                }

            }
        });


    }


    private ImageView favBtn;
    /**
     * An animator counts as active once it has started, even while it is still in a start delay,
     * not only while it is running.
     */
    private boolean quickReturnBarIsGoingAway() {
        return  quickReturnBarHideAnimator.isRunning() || quickReturnBarHideAnimator.isStarted();
    }

    private boolean quickReturnBarIsReturning() {
        return  quickReturnBarReturnAnimator.isRunning() || quickReturnBarReturnAnimator.isStarted();
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Worked case: while ON_SCREEN, a move that sets isScrollDown false starts the hide
        // animator; if the finger then reverses during HIDING, isLastScrollDown false plus
        // isScrollDown true cancels the hide and starts the return. Comparing with
        // isLastScrollDown reacts only to a change of direction, not to every onScroll call.
        switch (state) {
            // When the Quick Return Bar is on screen...
            case ON_SCREEN:
                // Check if is scrolling
                if (!quickReturnBarIsGoingAway() && !isScrollDown) {
                    quickReturnBarHideAnimator.start();


                }
                break;

            // When the Quick Return Bar is off screen...
            case OFF_SCREEN:
                // Check if is scrolling
                if (!quickReturnBarIsReturning() && isScrollDown) {
                    quickReturnBarReturnAnimator.start();
                }
                break;

            // When the Quick Return Bar is returning to the screen...
            case RETURNING:
                // ...check if it was scrolling down and is not anymore
                if (isLastScrollDown && !isScrollDown) {
                   // The cancel listener sets a state first, and then the other animator's
                   // onAnimationStart sets the final one.
                   quickReturnBarReturnAnimator.cancel();
                    quickReturnBarHideAnimator.start();
                }
                break;

            // When the Quick Return Bar is hiding from the screen...
            case HIDING:
                // ...check if it was not scrolling down and now is
                if (!isLastScrollDown && isScrollDown) {
                    quickReturnBarHideAnimator.cancel();
                    quickReturnBarReturnAnimator.start();
                }
                break;
        }

        // Saved after the switch so the next call can tell whether the direction changed.
        isLastScrollDown = isScrollDown;
    }



    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setOnScrollListener replaces the old listener, so registering again in onResume does not
        // double the onScroll calls.
        listView.setOnScrollListener(this);
    }

    /**
     * favBtn is assigned in onCreateView, so this method only works after the view is created.
     */
    public void setFavImage(boolean isFav){

            if (isFav) {
                favBtn.setImageResource(R.drawable.mzr_flashcardset_icon_favor_on_2x_v01);
            } else {
                favBtn.setImageResource(R.drawable.mzr_flashcardset_icon_favor_off_2x_v01);
            }

    }


}
