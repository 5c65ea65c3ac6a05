/*
 * Shows one flashcard side as a one- or two-page list adapter: position 0 is the card face, and
 * position 1, present only when the card data has hint text or a hint image, is the hint page.
 * Both pages inflate the same layout and keep its views in a ViewHolder stored as the view's tag.
 * Each bind chooses text-only, image-only or text-plus-image sizing, fits the text's max lines
 * after layout, and sends clicks, long clicks and replay taps to the one OnListener set from
 * outside. setTtsBtnVisibility and setTextMaxLines force a rebind through notifyDataSetChanged.
 */
package com.sm.android.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.sm.android.Base.CardViewData;
import com.sm.android.Utils.FontHelper;
import com.sm.android.Utils.PicUtils;
import com.sm.android.View.CardTextView;
import com.studymode.Memorizar.R;

public class CardViewAdapter extends BaseAdapter {

    /**
     * Position values that getItemViewType returns directly, since the view type here is the
     * position itself.
     */
    public static final int CARD_TYPE = 0;
    public static final int HINT_TYPE = 1;

    /**
     * Number of pages; starts at 1 for the card face alone and is raised to 2 only in the
     * constructor, so later changes to hint data do not change it.
     */
    private int count = 1;
    private LayoutInflater inflater;
    private Context context;
    private CardViewData cardViewData;
    /**
     * Chooses the typeface weight in getCardView: bold when true, semibold when false.
     */
    private boolean isFrontCard;
    /**
     * Shared by both pages; read on every bind, so a change only shows after notifyDataSetChanged.
     */
    private boolean isTtsBtnShown = false;

    public CardViewAdapter(Context context, CardViewData cardViewData, boolean isFrontCard) {

        inflater = LayoutInflater.from(context);
        this.context = context;
        this.cardViewData = cardViewData;
        this.isFrontCard = isFrontCard;
        // Either hint text or a hint image is enough to add the hint page at position 1.
        if (cardViewData.isHasHint() || cardViewData.isHasHintImage())
            count = 2;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are the positions, and the set of positions never changes after construction, so
        // they stay stable.
        return true;
    }

    @Override
    public int getViewTypeCount() {
        // Two types, so the list keeps the card view and the hint view in separate recycle pools
        // and a recycled hint view is never passed to the card binder.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Works only because there are at most two positions: 0 maps to CARD_TYPE and 1 to
        // HINT_TYPE.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        if (type == CARD_TYPE) {
            return getCardView(convertView, parent);
        } else {
            return getCardHintView(convertView,parent);
        }
    }

    /**
     * Binds the hint page. Reuses the holder from a recycled view's tag, or inflates and caches a
     * new one, then resets icon, background, listeners and content on every call because the
     * recycled view may carry old state.
     */
    private View getCardHintView(View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.view_card_adapter, parent, false);
            holder.cardBg = (RelativeLayout) convertView.findViewById(R.id.card_bg);
            holder.cardTextView = (CardTextView) convertView.findViewById(R.id.memorize_card_title);
            holder.cardImageView = (ImageView) convertView.findViewById(R.id.memorize_card_image);
            holder.switchHintIv = (ImageView) convertView.findViewById(R.id.view_card_hint_switch);
            holder.zoomIv = (ImageView) convertView.findViewById(R.id.view_card_zoom);
            holder.ttsReplayBtn = (ImageView) convertView.findViewById(R.id.view_card_tts_replay_btn);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        // Hint page shows this hint icon and hint background; getCardView sets the other pair, so
        // each bind must set both.
        holder.switchHintIv.setImageResource(R.drawable.mzr_flashcard_icon_hint_2x_v01);
        holder.cardBg.setBackgroundResource(R.drawable.bg_grounded_corners_hint);

        holder.switchHintIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getOnListener() != null){
                    // On the hint page the same request goes to the listener as on the card page;
                    // the listener decides which page to show.
                    getOnListener().onPageRequested();
                }
            }
        });
        holder.zoomIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getOnListener().expandCardView();
            }
        });
        holder.cardBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getOnListener().onFlipCard();
            }
        });
        holder.cardBg.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                getOnListener().onEditCardRequest();
                return true;
            }
        });

        String hint = cardViewData.getHint();
        String hintImgUrl = cardViewData.getHintUrl();

        // Only three cases are handled; the fourth, neither text nor image, cannot reach this
        // method because count would then be 1 and position 1 would not exist.
        if (cardViewData.isHasHintImage() && cardViewData.isHasHint()) { //hasTextAndImage
            holder.cardImageView.setVisibility(View.VISIBLE);
            holder.cardTextView.setVisibility(View.VISIBLE);
            holder.cardTextView.setText(hint);
            PicUtils.loadImageView(context, hintImgUrl, holder.cardImageView);

            // Height 0 with weight 1 on both children splits the space evenly, e.g. 400px of
            // height gives 200px to the image and 200px to the text.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1);
            holder.cardImageView.setLayoutParams(params);
            holder.cardTextView.setLayoutParams(params);

        } else if (cardViewData.isHasHintImage() && !cardViewData.isHasHint()) { //hasImage
            holder.cardImageView.setVisibility(View.VISIBLE);
            holder.cardTextView.setVisibility(View.GONE);
            PicUtils.loadImageView(context, hintImgUrl, holder.cardImageView);
            // With one child left, that child gets all of the height; the weight has no other
            // child to share with.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 2);
            holder.cardImageView.setLayoutParams(params);

        } else if (!cardViewData.isHasHintImage() && cardViewData.isHasHint()) { //hasText
            holder.cardImageView.setVisibility(View.GONE);
            holder.cardTextView.setVisibility(View.VISIBLE);
            holder.cardTextView.setText(hint);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 2);
            holder.cardTextView.setLayoutParams(params);
        }


        // Max lines can only be known after the text view has a measured height, so they are set
        // in a layout callback that runs once.
        ViewTreeObserver vto = holder.cardTextView.getViewTreeObserver();
        if (vto != null) {
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Integer division gives the whole lines that fit, e.g. height 310 with line
                    // height 40 gives 7; a height of 0 before layout would give 0 lines.
                    int lines = holder.cardTextView.getHeight() / holder.cardTextView.getLineHeight();
                    holder.cardTextView.setMaxLines(lines);
                    // Removing the listener after the first call stops it from running again on
                    // every later layout pass of the window.
                    holder.cardTextView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            });
        }

        // Set on every bind because a recycled view may still show the button from an earlier
        // state.
        if (isTtsBtnShown)
            holder.ttsReplayBtn.setVisibility(View.VISIBLE);
        else
            holder.ttsReplayBtn.setVisibility(View.GONE);
        holder.ttsReplayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // true marks the request as coming from the hint page; getCardView passes false.
                getOnListener().onTtsReplayRequest(true);
            }
        });
        return convertView;
    }

    /**
     * Binds the card face with the same holder and recycling pattern as getCardHintView, but uses
     * the card's own text and image fields and also sets the typeface and the visibility of the
     * hint switch.
     */
    private View getCardView(View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.view_card_adapter, parent, false);
            holder.cardBg = (RelativeLayout) convertView.findViewById(R.id.card_bg);
            holder.cardTextView = (CardTextView) convertView.findViewById(R.id.memorize_card_title);
            holder.cardImageView = (ImageView) convertView.findViewById(R.id.memorize_card_image);
            holder.switchHintIv = (ImageView) convertView.findViewById(R.id.view_card_hint_switch);
            holder.zoomIv = (ImageView) convertView.findViewById(R.id.view_card_zoom);
            holder.ttsReplayBtn = (ImageView) convertView.findViewById(R.id.view_card_tts_replay_btn);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        // The hint switch is hidden when there is no hint page to switch to, which matches count
        // being 1.
        if (!cardViewData.isHasHint() && !cardViewData.isHasHintImage())
            holder.switchHintIv.setVisibility(View.GONE);
        else
            holder.switchHintIv.setVisibility(View.VISIBLE);

        // Card page uses the open-hint icon and the white background, replacing whatever the hint
        // binder set on a reused view.
        holder.switchHintIv.setImageResource(R.drawable.mzr_flashcard_icon_hintopen_2x_v01);
        holder.cardBg.setBackgroundResource(R.drawable.bg_grounded_corners_white);

        holder.switchHintIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getOnListener() != null){
                    getOnListener().onPageRequested();
                }
            }
        });
        holder.zoomIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getOnListener().expandCardView();
            }
        });
        holder.cardBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getOnListener().onFlipCard();
            }
        });
        holder.cardBg.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                getOnListener().onEditCardRequest();
                return true;
            }
        });

        // Typeface is set before the text so the later max-lines calculation uses the line height
        // of the final font.
        if (isFrontCard) {
            holder.cardTextView.setTypeface(FontHelper.getOpenSansFont(context, FontHelper.TF_BOLD));
        } else {
            holder.cardTextView.setTypeface(FontHelper.getOpenSansFont(context, FontHelper.TF_SEMIBOLD));
        }

        String text = cardViewData.getText();
        String imgUrl = cardViewData.getImageUrl();

        // Same three-way sizing as the hint page; when the card has neither text nor image, no
        // branch runs and the reused views keep their earlier visibility and sizes.
        if (cardViewData.isHasImage() && cardViewData.isHasText()) { //hasTextAndImage
            holder.cardImageView.setVisibility(View.VISIBLE);
            holder.cardTextView.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1);
            holder.cardImageView.setLayoutParams(params);
            holder.cardTextView.setLayoutParams(params);

            holder.cardTextView.setText(text);
            PicUtils.loadImageView(context, imgUrl, holder.cardImageView);
        } else if (cardViewData.isHasImage() && !cardViewData.isHasText()) { //hasImage
            holder.cardImageView.setVisibility(View.VISIBLE);
            holder.cardTextView.setVisibility(View.GONE);
            PicUtils.loadImageView(context, imgUrl, holder.cardImageView);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 2);
            holder.cardImageView.setLayoutParams(params);
        } else if (!cardViewData.isHasImage() && cardViewData.isHasText()) { //hasText
            holder.cardImageView.setVisibility(View.GONE);
            holder.cardTextView.setVisibility(View.VISIBLE);
            holder.cardTextView.setText(text);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 2);
            holder.cardTextView.setLayoutParams(params);
        }


        ViewTreeObserver vto = holder.cardTextView.getViewTreeObserver();
        if (vto != null) {
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    int lines = holder.cardTextView.getHeight() / holder.cardTextView.getLineHeight();
                    holder.cardTextView.setMaxLines(lines);
                    holder.cardTextView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            });
        }

        if (isTtsBtnShown)
            holder.ttsReplayBtn.setVisibility(View.VISIBLE);
        else
            holder.ttsReplayBtn.setVisibility(View.GONE);
        holder.ttsReplayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // false tells the listener that the card text is the one to replay, not the hint.
                getOnListener().onTtsReplayRequest(false);
            }
        });
        return convertView;
    }

    /**
     * Does not set lines itself; the rebind it triggers registers a new layout listener, and that
     * listener recomputes max lines from the current height.
     */
    public void setTextMaxLines() {
        this.notifyDataSetChanged();
    }

    public static class ViewHolder {
        public RelativeLayout cardBg;
        public CardTextView cardTextView;
        public ImageView cardImageView;
        public ImageView switchHintIv;
        public ImageView zoomIv;
        public ImageView ttsReplayBtn;
    }

    /**
     * Callbacks for every user action on both pages; the adapter only forwards taps and holds no
     * card logic itself.
     */
    public interface OnListener {
        void onPageRequested();
        void expandCardView();
        void onFlipCard();
        void onEditCardRequest();
        void onTtsReplayRequest(boolean isHintTts);
    }

    /**
     * Single receiver for all page events; set through setOnListener, usually before the views are
     * clicked.
     */
    private OnListener onListener;

    public void setOnListener(OnListener onListener) {
        this.onListener = onListener;
    }

    private OnListener getOnListener() {
        return onListener;
    }

    /**
     * Calls notifyDataSetChanged only when the value really changes, so repeated calls with the
     * same flag cost no rebind.
     */
    public void setTtsBtnVisibility(boolean b) {
        if (isTtsBtnShown != b) {
            isTtsBtnShown = b;
            notifyDataSetChanged();
        }
    }
}
