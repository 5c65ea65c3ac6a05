/*
 * Shows each string of the array as one drawer row, putting the title into the row's TextView;
 * rows scrolled out of sight are reused instead of inflated again.
 */
package com.sm.android.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.studymode.Memorizar.R;

/**
 * The rows of the navigation drawer, one a menu title.
 */
public class NavDrawerMenuArrayAdapter extends ArrayAdapter<String> {

    private final LayoutInflater mInflater;

    public NavDrawerMenuArrayAdapter(Context context, String[] menuTitles) {
        super(context, R.layout.listview_drawer_item_ui, menuTitles);
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row already has the layout, so only its text needs to be set.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.listview_drawer_item_ui, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.drawer_item_tv)).setText(getItem(position));
        return convertView;
    }
}
