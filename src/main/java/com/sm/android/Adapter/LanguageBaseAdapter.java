/*
 * Lists the language names from a string array resource, one row per entry with alternating even
 * and odd backgrounds. The row whose index equals the choice given at construction gets the
 * selected background instead.
 */
package com.sm.android.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.sm.android.View.OpenSansTextView;
import com.studymode.Memorizar.R;

public class LanguageBaseAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private Context context;
    private String[] mData;
    /**
     * Index of the highlighted row; a value outside the array range highlights nothing.
     */
    private int choice;
    public LanguageBaseAdapter(Context context, int choice) {

        this.context = context;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mData = context.getResources().getStringArray(R.array.languages_array);
        this.choice = choice;

    }

    @Override
    public int getCount() {
        return mData.length;
    }

    @Override
    public String getItem(int position) {
        return mData[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.listview_lang_item_ui, null);

            holder = new ViewHolder();

            holder.langTv = (OpenSansTextView) convertView.findViewById(R.id.lang_picker_lang_tv);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        if (holder.langTv != null) {
            holder.langTv.setText(mData[position]);
        }

        // Set on every bind because a recycled row may have carried the selected background.
        if (position % 2 == 0) {
            convertView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.list_item_even_selector));
        } else {
            convertView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.list_item_odd_selector));
        }

        // Checked last so it overrides the even or odd background for the chosen row.
        if(position == choice){
            convertView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.list_item_selected_selector));
        }

        return convertView;
    }

    public static class ViewHolder {
        public OpenSansTextView langTv;

    }
}
