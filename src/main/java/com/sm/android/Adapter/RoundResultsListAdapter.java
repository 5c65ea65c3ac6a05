/*
 * Keeps finished rounds in the order they are added and turns each into a row of three texts built
 * from format strings. Callers add items with addItem. The adapter does not notify the list
 * itself, so the caller must call notifyDataSetChanged after adding for new rows to show.
 */
package com.sm.android.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sm.android.Base.RoundResultsData;
import com.studymode.Memorizar.R;

import java.util.ArrayList;

/**
 * One row a Memorize round: its number and its right and wrong counts.
 */
public class RoundResultsListAdapter extends BaseAdapter {
    private final ArrayList<RoundResultsData> mData = new ArrayList<RoundResultsData>();
    private final LayoutInflater mInflater;

    public RoundResultsListAdapter(Context c) {
        super();
        mInflater = LayoutInflater.from(c);
    }

    public void addItem(RoundResultsData item) {
        mData.add(item);
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public RoundResultsData getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Items are only appended, so a row's position stays its id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.listview_round_result_item_ui, parent, false);
        }
        RoundResultsData item = mData.get(position);
        // The row's own context resolves the format strings, each filled with one number, for
        // example round 2 with 7 right and 3 wrong.
        Context context = convertView.getContext();
        ((TextView) convertView.findViewById(R.id.round_result_round_tv))
                .setText(context.getString(R.string.round_result_round_str, item.getRoundNumber()));
        ((TextView) convertView.findViewById(R.id.round_result_right_tv))
                .setText(context.getString(R.string.round_result_right_str, item.getNumRight()));
        ((TextView) convertView.findViewById(R.id.round_result_wrong_tv))
                .setText(context.getString(R.string.round_result_wrong_str, item.getNumWrong()));
        return convertView;
    }
}
