/*
 * Lists cards read-only, showing each card's front and back text and images, with a view holder so
 * that recycled rows are rebound instead of re-inflated. Each of the four fields is shown only
 * when StrUtils reports it valid and is hidden otherwise, so a card with only images shows no text
 * labels. Items are added, cleared and removed directly on the backing list.
 */
package com.sm.android.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.sm.android.Data.CardData;
import com.sm.android.Utils.PicUtils;
import com.sm.android.Utils.StrUtils;
import com.sm.android.View.OpenSansTextView;
import com.studymode.Memorizar.R;

import java.util.ArrayList;

public class CardUiAdapter extends BaseAdapter {
    private ArrayList<CardData> mData = new ArrayList<CardData>();
    private Context context;
    private LayoutInflater mInflater;

    public static class ViewHolder {
        public ImageView cardFrontIv;
        public ImageView cardBackIv;
        public OpenSansTextView cardFrontTv;
        public OpenSansTextView cardBackTv;
    }

    public CardUiAdapter(Context c) {
        super();
        this.context = c;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void addItem(final CardData item) {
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
    public CardData getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // The first use of a row inflates the layout and stores its four child views in the tag;
        // recycled rows reuse them.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.listview_card_item_ui, null);
            holder.cardFrontIv = (ImageView) convertView.findViewById(R.id.card_ui_front_iv);
            holder.cardBackIv = (ImageView) convertView.findViewById(R.id.card_ui_back_iv);
            holder.cardFrontTv = (OpenSansTextView) convertView.findViewById(R.id.card_ui_front_tv);
            holder.cardBackTv = (OpenSansTextView) convertView.findViewById(R.id.card_ui_back_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Set front string
        String frontStr = mData.get(position).getFrontStr();
        // Every field sets its visibility both ways, since a recycled row may still show a field
        // from the card it showed before.
        if (StrUtils.isValid(frontStr)) {
            holder.cardFrontTv.setVisibility(View.VISIBLE);
            holder.cardFrontTv.setText(frontStr);
        } else {
            holder.cardFrontTv.setVisibility(View.GONE);
        }
        // Set back string
        String backStr = mData.get(position).getBackStr();
        if (StrUtils.isValid(backStr)) {
            holder.cardBackTv.setVisibility(View.VISIBLE);
            holder.cardBackTv.setText(backStr);
        } else {
            holder.cardBackTv.setVisibility(View.GONE);
        }

        // Set front url image
        String imageFrontUrl = mData.get(position).getImageFrontUrl();
        if (StrUtils.isValid(imageFrontUrl)) {
            holder.cardFrontIv.setVisibility(View.VISIBLE);
            // Image loading is handed to PicUtils with the URL and the target view.
            PicUtils.loadImageView(context, imageFrontUrl, holder.cardFrontIv);
        } else {
            holder.cardFrontIv.setVisibility(View.GONE);
        }
        // Set back url image
        String imageBackUrl = mData.get(position).getImageBackUrl();
        if (StrUtils.isValid(imageBackUrl)) {
            holder.cardBackIv.setVisibility(View.VISIBLE);
            PicUtils.loadImageView(context, imageBackUrl, holder.cardBackIv);
        } else {
            holder.cardBackIv.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Later items shift down one position; this method sends no change notification itself.
     */
    public void removeItem(int position) {
        mData.remove(position);
    }
}
