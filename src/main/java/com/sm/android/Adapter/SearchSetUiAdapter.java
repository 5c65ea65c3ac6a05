/*
 * Keeps the sets found by a search in a list for display, and can turn that list into a string
 * held in SearchPrefs and back. cacheSearchResults serializes the current items with Parser.
 * setData replaces the items with what Parser reads back from that string, then refreshes the
 * view. addItem and clear change the list without notifying it, so callers notify after a batch.
 */
package com.sm.android.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sm.android.Base.SetItemData;
import com.sm.android.Prefs.SearchPrefs;
import com.sm.android.Utils.Parser;
import com.studymode.Memorizar.R;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The search results: title and subject of each set. The list can be cached in SearchPrefs and
 * read back, so that the results survive leaving the screen.
 */
public class SearchSetUiAdapter extends BaseAdapter {
    private final ArrayList<SetItemData> mData = new ArrayList<SetItemData>();
    private final LayoutInflater mInflater;

    public SearchSetUiAdapter(Context c) {
        super();
        mInflater = LayoutInflater.from(c);
    }

    public void addItem(SetItemData item) {
        mData.add(item);
    }

    public void clear() {
        mData.clear();
    }

    /** Shows the results cached by cacheSearchResults. */
    public void setData() {
        mData.clear();
        SetItemData[] cached = Parser.getInstance().getSearchSetUIAdapterData(SearchPrefs.getInstance().getSearchResults());
        // When the stored string yields null, the list is left empty instead of failing.
        if (cached != null) {
            mData.addAll(Arrays.asList(cached));
        }
        // Needed because the whole list was replaced; without it the view would keep drawing the
        // old rows.
        notifyDataSetChanged();
    }

    public void cacheSearchResults() {
        // Overwrites any earlier cache with the items as they are now.
        SearchPrefs.getInstance().setSearchResults(Parser.getInstance().serializeSearchResults(mData));
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public SetItemData getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.listview_search_set_item_ui, parent, false);
        }
        SetItemData item = mData.get(position);
        ((TextView) convertView.findViewById(R.id.search_set_title_tv)).setText(item.getTitle());
        ((TextView) convertView.findViewById(R.id.search_set_subject_tv)).setText(item.getSubject());
        return convertView;
    }
}
