/*
 * Shows the cards of a set being edited as a list in which each card is either a normal row with
 * front, back and optional hint cells, or an undo row once it is marked removed. Removal only sets
 * a flag on the item, so positions stay stable while the row type switches. Tapping undo clears
 * the flag and restores the card's stored status in the database. Taps on the front, back or hint
 * cell go to the hosting context through OnListener with the side to edit. switchHintsView toggles
 * the hint column for all rows and redraws.
 */
package com.sm.android.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sm.android.Base.CardItemData;
import com.sm.android.Data.DatabaseHandler;
import com.sm.android.Data.DbHelper;
import com.sm.android.GsonWrapper.Card;
import com.sm.android.Prefs.SharedPrefs;
import com.sm.android.Utils.FontHelper;
import com.sm.android.Utils.PicUtils;
import com.sm.android.Utils.StrUtils;
import com.sm.android.View.OpenSansTextView;
import com.studymode.Memorizar.R;

import java.util.ArrayList;

public class CardSetEditUiAdapter extends BaseAdapter {
    /**
     * Items are never taken out by removeItem; a removed card stays in place with its flag set.
     */
    private ArrayList<CardItemData> mData = new ArrayList<>();
    private Context context;
    private LayoutInflater mInflater;
    /**
     * Read on every card-row bind; change it through switchHintsView so the list redraws.
     */
    private boolean isHintsVisible = true;
    private OnListener mListener;

    /**
     * Row types must stay within 0 to TYPE_MAX_COUNT - 1, because the list recycles views
     * separately per type.
     */
    private static final int CARD_TYPE = 0;
    private static final int UNDO_TYPE = 1;
    private static final int TYPE_MAX_COUNT = 2;

    /**
     * Caches one row's child views in the row's tag; card rows fill every field except undoBtn,
     * and undo rows fill only undoBtn.
     */
    public static class ViewHolder {
        public LinearLayout parentLayout;
        public ImageView cardFrontIv;
        public ImageView cardBackIv;
        public OpenSansTextView cardFrontTv;
        public OpenSansTextView cardBackTv;
        public ImageView cardHintIv;
        public OpenSansTextView cardHintTv;
        public View separator;
        public LinearLayout frontLayout;
        public LinearLayout backLayout;
        public LinearLayout hintLayout;
        public OpenSansTextView undoBtn;

    }

    /**
     * Implemented by the hosting context; mode is one of Card's side constants.
     */
    public interface OnListener {
        void onEditCardRequest(int position, int mode);
    }

    public CardSetEditUiAdapter(Context context) {
        super();
        this.context = context;
        // The context passed in must implement OnListener, or this cast throws ClassCastException
        // at construction.
        this.mListener = (OnListener) context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Neither addItem nor clear notifies the list; the rows change on the next
     * notifyDataSetChanged.
     */
    public void addItem(final CardItemData item) {
        mData.add(item);
    }

    public void clear() {
        mData.clear();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public CardItemData getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_MAX_COUNT;
    }

    /**
     * A removed card is drawn with the undo layout instead of the card layout.
     */
    @Override
    public int getItemViewType(int position) {
        return mData.get(position).isRemoved() ? UNDO_TYPE : CARD_TYPE;
    }

    /**
     * Counts the cards not marked removed; for example, five items with two removed give 3.
     */
    public int getNumCardAvailable() {
        int numCardAvailable = 0;
        for (CardItemData item : mData) {
            if (!item.isRemoved()) {
                numCardAvailable++;
            }
        }
        return numCardAvailable;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        int rowType = getItemViewType(position);
        // The list hands back a recycled view only for the same row type, so the holder in its tag
        // matches rowType.
        if (convertView == null) {
            holder = new ViewHolder();
            switch (rowType) {
                case CARD_TYPE:
                    convertView = mInflater.inflate(R.layout.listview_set_edit_card_item_ui, null);
                    holder.parentLayout = (LinearLayout) convertView.findViewById(R.id.card_ui_item);
                    holder.cardFrontIv = (ImageView) convertView.findViewById(R.id.card_ui_front_iv);
                    holder.cardBackIv = (ImageView) convertView.findViewById(R.id.card_ui_back_iv);
                    holder.cardFrontTv = (OpenSansTextView) convertView.findViewById(R.id.card_ui_front_tv);
                    holder.cardBackTv = (OpenSansTextView) convertView.findViewById(R.id.card_ui_back_tv);
                    holder.cardHintIv = (ImageView) convertView.findViewById(R.id.card_ui_hint_iv);
                    holder.cardHintTv = (OpenSansTextView) convertView.findViewById(R.id.card_ui_hint_tv);
                    holder.separator = convertView.findViewById(R.id.set_edit_separator_view);
                    holder.frontLayout = (LinearLayout) convertView.findViewById(R.id.set_edit_front_layout);
                    holder.backLayout = (LinearLayout) convertView.findViewById(R.id.set_edit_back_layout);
                    holder.hintLayout = (LinearLayout) convertView.findViewById(R.id.set_edit_hint_layout);
                    convertView.setTag(holder);
                    break;
                case UNDO_TYPE:
                    convertView = mInflater.inflate(R.layout.listview_set_edit_card_item_ui_undo, null);
                    holder.undoBtn = (OpenSansTextView) convertView.findViewById(R.id.undo_btn);
                    convertView.setTag(holder);
                    break;

                default:
                    break;
            }
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        switch (rowType) {
            case CARD_TYPE:
                // Put Front Text
                String textTerm = mData.get(position).getFront();
                String imageTerm = mData.get(position).getImageFront();
                // Text wins over image. With text, the label shows it; with only an image, the
                // label hides; with neither, a bold italic placeholder is shown so the cell is
                // still visible to tap. The image shows whenever it is valid, so a cell can show
                // text and image together.
                if (StrUtils.isValid(textTerm)) {
                    holder.cardFrontTv.setVisibility(View.VISIBLE);
                    holder.cardFrontTv.setText(textTerm);
                    holder.cardFrontTv.setTypeface(FontHelper.getOpenSansFont(context, FontHelper.TF_REGULAR));
                } else if (StrUtils.isValid(imageTerm)) {
                    holder.cardFrontTv.setVisibility(View.GONE);
                } else {
                    holder.cardFrontTv.setVisibility(View.VISIBLE);
                    holder.cardFrontTv.setText(context.getString(R.string.common_front_term_str));
                    holder.cardFrontTv.setTypeface(FontHelper.getOpenSansFont(context, FontHelper.TF_BOLD_ITALIC));
                }
                if (StrUtils.isValid(imageTerm)) {
                    holder.cardFrontIv.setVisibility(View.VISIBLE);
                    PicUtils.loadImageView(context, imageTerm, holder.cardFrontIv);
                } else {
                    holder.cardFrontIv.setVisibility(View.GONE);
                }

                // Put Back Text
                String textDefinition = mData.get(position).getBack();
                String imageDefinition = mData.get(position).getImageUrl();
                if (StrUtils.isValid(textDefinition)) {
                    holder.cardBackTv.setVisibility(View.VISIBLE);
                    holder.cardBackTv.setText(textDefinition);
                    holder.cardBackTv.setTypeface(FontHelper.getOpenSansFont(context, FontHelper.TF_REGULAR));
                } else if (StrUtils.isValid(imageDefinition)) {
                    holder.cardBackTv.setVisibility(View.GONE);
                } else {
                    holder.cardBackTv.setVisibility(View.VISIBLE);
                    holder.cardBackTv.setText(context.getString(R.string.common_back_def_str));
                    holder.cardBackTv.setTypeface(FontHelper.getOpenSansFont(context, FontHelper.TF_ITALIC));
                }

                if (StrUtils.isValid(imageDefinition)) {
                    holder.cardBackIv.setVisibility(View.VISIBLE);
                    PicUtils.loadImageView(context, imageDefinition, holder.cardBackIv);
                } else {
                    holder.cardBackIv.setVisibility(View.GONE);
                }
                // A weight sum of 3 gives front, back and hint one share each; 2 drops the hint
                // cell and its separator.
                if (isHintsVisible) {
                    holder.parentLayout.setWeightSum(3f);
                    holder.separator.setVisibility(View.VISIBLE);
                    holder.hintLayout.setVisibility(View.VISIBLE);
                    // Put Hint Text
                    String textHint = mData.get(position).getHint();
                    String imageHint = mData.get(position).getImageHint();
                    if (StrUtils.isValid(textHint)) {
                        holder.cardHintTv.setVisibility(View.VISIBLE);
                        holder.cardHintTv.setText(textHint);
                        holder.cardHintTv.setTypeface(FontHelper.getOpenSansFont(context, FontHelper.TF_REGULAR));
                    } else if (StrUtils.isValid(imageHint)) {
                        holder.cardHintTv.setVisibility(View.GONE);
                    } else {
                        holder.cardHintTv.setVisibility(View.VISIBLE);
                        holder.cardHintTv.setText(context.getString(R.string.common_add_a_hint_str));
                        holder.cardHintTv.setTypeface(FontHelper.getOpenSansFont(context, FontHelper.TF_ITALIC));
                    }
                    if (StrUtils.isValid(imageHint)) {
                        holder.cardHintIv.setVisibility(View.VISIBLE);
                        PicUtils.loadImageView(context, imageHint, holder.cardHintIv);
                    } else {
                        holder.cardHintIv.setVisibility(View.GONE);
                    }
                } else {
                    holder.parentLayout.setWeightSum(2f);
                    holder.separator.setVisibility(View.GONE);
                    holder.hintLayout.setVisibility(View.GONE);
                }

                // Listeners are set again on every bind because the row may be recycled from
                // another position; each one captures this bind's position.
                holder.frontLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mListener.onEditCardRequest(position, Card.FRONT_SIDE);
                    }
                });
                holder.backLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mListener.onEditCardRequest(position, Card.BACK_SIDE);
                    }
                });
                holder.hintLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mListener.onEditCardRequest(position, Card.HINT_SIDE);
                    }
                });

                break;

            case UNDO_TYPE:
                holder.undoBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Clears the flag and redraws first; the card's database status is
                        // restored afterwards.
                        mData.get(position).setIsRemoved(false);
                        notifyDataSetChanged();
                        // Re-activate card
                        String cardId = mData.get(position).getCardId();
                        // Uses an empty set id when none is stored. A set id that DbHelper does
                        // not flag as offline is mapped to its temp id before the card key is
                        // built.
                        String setId = SharedPrefs.getInstance().getString(SharedPrefs.CURRENT_STUDYING_SET_ID, "");
                        if (!DbHelper.isOffLineSetId(setId)) {
                            setId = DbHelper.getTempSetId(setId);
                        }
                        DatabaseHandler dbHandler = DatabaseHandler.getInstance(context);
                        int statePrev = dbHandler.getCardStatus(DbHelper.getCardKeyId(setId, cardId));
                        // Reads the card's current stored status and writes back the status
                        // DbHelper derives as its pre-deletion value.
                        int stateNext = DbHelper.getCardStatusBeforeDeleting(statePrev);
                        dbHandler.setCardStatus(DbHelper.getCardKeyId(setId, cardId), stateNext);
                    }
                });
                break;

            default:
                break;
        }

        return convertView;
    }

    /**
     * Marks the card rather than deleting it, so the row turns into an undo row at the same
     * position.
     */
    public void removeItem(int position) {
        mData.get(position).setIsRemoved(true);
        notifyDataSetChanged();
    }

    /**
     * Redraws every row so the weight sum and the hint cell's visibility are reapplied.
     */
    public void switchHintsView(boolean isHintsVisible) {
        this.isHintsVisible = isHintsVisible;
        notifyDataSetChanged();
    }

}
