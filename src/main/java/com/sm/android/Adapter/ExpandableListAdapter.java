/*
 * Builds the dashboard as an expandable list with five fixed groups keyed by header title: create
 * set, the user's flashcard sets, recently studied, favorites and account settings. Child rows
 * come from a map from header title to a list of SetData. The group headers are inflated once and
 * cached in fields, and notifyDataSetChanged drops the three headers that show set counts so the
 * counts are read again. A child of group 1 can be switched to a confirm-delete row through
 * swipePos; confirming removes that set from all three set groups, updates the database and may
 * queue a background delete job.
 */
package com.sm.android.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

import com.sm.android.Data.DatabaseHandler;
import com.sm.android.Data.DbHelper;
import com.sm.android.Data.SetData;
import com.sm.android.JobQueue.DeleteSetJob;
import com.sm.android.Utils.App;
import com.sm.android.View.OpenSansTextView;
import com.studymode.Memorizar.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ExpandableListAdapter extends BaseExpandableListAdapter {

    /**
     * Index of the child in group 1 that shows the delete confirmation; -1 means none.
     */
    private int swipePos = -1;

    private static final int SET_TYPE = 0;
    private static final int SWIPE_TYPE = 1;
    /**
     * Two child layouts, so the list recycles set rows and delete rows in separate pools.
     */
    private static final int TYPE_MAX_COUNT = SWIPE_TYPE + 1;


    private Context context;
    private ArrayList<String> listDataHeader; // header titles
    // child data in format of header title, child title
    private HashMap<String, ArrayList<SetData>> listDataChild;
    /**
     * Group that onGroupExpanded treats as open; starts at 0, so the first expansion of any other
     * group collapses group 0.
     */
    public int expandedGroup = 0;
    private LayoutInflater mInflater;
    /**
     * Cached header views for groups 0 to 4, created on first request and returned again on later
     * calls.
     */
    private View createSetView;
    private View myFlashCardsView;
    private View recentlyStudiedView;
    private View myFavoriteSetsView;
    private View accountSettingsView;
    /**
     * Taken from getGroupView's parent and used by onGroupExpanded to collapse groups; null until
     * a header has been drawn.
     */
    private ExpandableListView listView;


    public ExpandableListAdapter(Context context, ArrayList<String> listDataHeader,
                                 HashMap<String, ArrayList<SetData>> listChildData) {
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.listDataHeader = listDataHeader;
        this.listDataChild = listChildData;
    }


    @Override
    public int getChildType(int groupPosition, int childPosition) {
        // Only group 1 can hold the delete row; a swipePos value never affects children of other
        // groups.
        switch (groupPosition) {
            case 1:
                if (childPosition == swipePos)
                    return SWIPE_TYPE;
                else
                    return SET_TYPE;
            default:
                return SET_TYPE;
        }


    }

    @Override
    public int getChildTypeCount() {
        return TYPE_MAX_COUNT;
    }


    @Override
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        // Looks up the child through the header title, so each header must be a key in the child
        // map.
        SetData mSetData = getChild(groupPosition, childPosition);

        String childText = mSetData.getTitle();
        int type = getChildType(groupPosition, childPosition);
        ViewHolder holder = null;

        // A new view is inflated only when none is recycled; because getChildTypeCount returns 2,
        // a recycled view always matches the current type and its tagged holder has the matching
        // fields.
        if (convertView == null) {
            holder = new ViewHolder();
            switch (type) {
                case SET_TYPE:
                    convertView = mInflater.inflate(R.layout.dashboard_list_child, null);
                    holder.titleTextView = (OpenSansTextView) convertView.findViewById(R.id.dashboad_list_child_item_tv);
                    holder.setDraftTv = (OpenSansTextView) convertView.findViewById(R.id.set_draft_tv);
                    break;
                case SWIPE_TYPE:
                    convertView = mInflater.inflate(R.layout.dashboard_list_child_remove, null);
                    holder.cancelDeleteSetBtn = (OpenSansTextView) convertView.findViewById(R.id.dashboard_cancel_delete_set_btn);
                    holder.deleteSetBtn = (OpenSansTextView) convertView.findViewById(R.id.dashboard_delete_set_btn);
                    holder.deleteSetMsg = (OpenSansTextView) convertView.findViewById(R.id.dashboard_delete_set_msg);

                    break;

            }

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        switch (type) {
            case SET_TYPE:

                // Alternates the row background by child index: even indices get the even
                // selector, odd indices the odd one.
                if (childPosition % 2 == 0)
                    convertView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.list_item_even_selector));
                else
                    convertView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.list_item_odd_selector));

                holder.titleTextView.setText(childText);
                // status 5 marks a draft set
                if (mSetData.getSetStatus() == DbHelper.STATUS_SET_DRAFT) {
                    holder.setDraftTv.setVisibility(View.VISIBLE);
                    // Draft rows show the draft label without the arrow icon; other rows get the
                    // arrow on the right edge.
                    holder.titleTextView.setCompoundDrawables(null,null,null,null);
                } else {
                    holder.setDraftTv.setVisibility(View.GONE);
                    holder.titleTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.mzr_memorize_smallarrow_2x_v01, 0);
                }

                break;
            case SWIPE_TYPE:

                // Listeners are set on every bind because the row may now stand for a different
                // child.
                holder.cancelDeleteSetBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clearing swipePos and notifying rebinds the row as a normal set row.
                        swipePos = -1;
                        notifyDataSetChanged();
                    }
                });

                holder.deleteSetBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // childPosition is captured at bind time, and removeChild treats it as an
                        // index into group 1.
                        removeChild(childPosition);
                    }
                });

                holder.deleteSetMsg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });

                break;
        }
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Count for a group comes from the child list stored under that group's header title.
        return this.listDataChild.get(this.listDataHeader.get(groupPosition))
                .size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.listDataHeader.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this.listDataHeader.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View view, ViewGroup parent) {

        // Saved here so that group expansion can collapse other groups.
        listView = (ExpandableListView) parent;

        // Each group index has its own layout; indices 1 to 3 also write their child count into
        // the header when it is first inflated.
        switch (groupPosition) {


            case 0:
                if (createSetView == null) {
                    View createSet = mInflater.inflate(
                            R.layout.dashboard_create_set, null);
                    createSetView = createSet;

                }
                view = createSetView;
                break;
            case 1:
                if (myFlashCardsView == null) {
                    View myFlashCards = mInflater.inflate(
                            R.layout.dashboard_my_flashcards, null);
                    OpenSansTextView tv = (OpenSansTextView) myFlashCards.findViewById(R.id.dashboard_my_flash_cards_set_number_tv);
                    // The count is written only when this header is inflated; the cached view
                    // keeps it until notifyDataSetChanged clears the cache.
                    tv.setText(String.valueOf(getChildrenCount(groupPosition)));
                    myFlashCardsView = myFlashCards;
                }
                view = myFlashCardsView;
                break;
            case 2:

                if (recentlyStudiedView == null) {
                    View recentlyStudied = mInflater.inflate(
                            R.layout.dashboard_recently_studied, null);
                    OpenSansTextView tv = (OpenSansTextView) recentlyStudied.findViewById(R.id.dashboard_recently_studied_set_number_tv);
                    tv.setText(String.valueOf(getChildrenCount(groupPosition)));
                    recentlyStudiedView = recentlyStudied;
                }
                view = recentlyStudiedView;
                break;
            case 3:

                if (myFavoriteSetsView == null) {
                    View myFavSets = mInflater.inflate(
                            R.layout.dashboard_my_favorite_sets, null);
                    OpenSansTextView tv = (OpenSansTextView) myFavSets.findViewById(R.id.dashboard_my_favorite_sets_number_tv);
                    tv.setText(String.valueOf(getChildrenCount(groupPosition)));
                    myFavoriteSetsView = myFavSets;
                }
                view = myFavoriteSetsView;
                break;

            case 4:
                if (accountSettingsView == null) {
                    View settingsView = mInflater.inflate(
                            R.layout.dashboard_account_settings, null);

                    accountSettingsView = settingsView;

                }

                view = accountSettingsView;


        }

        // Each of the groups 1 to 3 gets its own fixed colour; groups 0 and 4 keep the colour set
        // by their layout.
        if (groupPosition == 1) {
            view.setBackgroundColor(Color.parseColor("#459345"));
        } else if (groupPosition == 2) {
            view.setBackgroundColor(Color.parseColor("#82bd3f"));
        } else if (groupPosition == 3) {
            view.setBackgroundColor(Color.parseColor("#9dcd60"));
        }

        // An expanded group that has children takes a separate colour; an empty group keeps its
        // normal colour even when expanded.
        if (isExpanded && getChildrenCount(groupPosition) != 0)
            view.setBackgroundColor(Color.parseColor("#032f4a"));

        return view;
    }

    @Override
    public void notifyDataSetChanged() {

        // Drops only the headers that show counts, so the next getGroupView inflates them again
        // with current sizes; the create-set and settings headers stay cached.
        myFlashCardsView = null;
        recentlyStudiedView = null;
        myFavoriteSetsView= null;

        super.notifyDataSetChanged();
    }

    @Override
    public boolean hasStableIds() {
        // Child ids are plain indices, and removal shifts them, so they are not stable.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);
        // Keeps only one group open: expanding a new group collapses the one recorded before, then
        // records the new one.
        int previousGroup = expandedGroup;
        if (groupPosition != previousGroup)
            if (listView != null)
                listView.collapseGroup(previousGroup);
        super.onGroupExpanded(groupPosition);
        expandedGroup = groupPosition;
    }

    public static class ViewHolder {
        public OpenSansTextView setDraftTv;
        public OpenSansTextView titleTextView;
        public OpenSansTextView cancelDeleteSetBtn;
        public OpenSansTextView deleteSetBtn;
        public OpenSansTextView deleteSetMsg;

    }

    @Override
    public SetData getChild(int groupId, int childId) {
        String key = this.listDataHeader.get(groupId);
        ArrayList<SetData> childData = this.listDataChild.get(key);
        return childData.get(childId);
    }

    @Override
    public long getChildId(int groupId, int childId) {
        return childId;
    }

    // 删除列表中的set；草稿直接从数据库删除，其他set在数据库里的状态设置为3，并加入后台删除任务
    public void removeChild(int childPos) {
        // Removes from group 1 first, then removes the first entry with the same set id from
        // groups 2 and 3 so the same set disappears from every group.
        SetData setData = listDataChild.get(listDataHeader.get(1)).get(childPos);
        String setId = setData.getSetId();
        listDataChild.get(listDataHeader.get(1)).remove(childPos);
        // Reset before notifying so that the row now at this index is not drawn as a delete row.
        swipePos = -1;
        ArrayList<SetData> recentlyStudiedSets = listDataChild.get(listDataHeader.get(2));
        for (int i = 0; i < recentlyStudiedSets.size(); i++) {
            if (recentlyStudiedSets.get(i).getSetId().equals(setId)) {
                listDataChild.get(listDataHeader.get(2)).remove(i);
                break;
            }
        }

        ArrayList<SetData> favoriteSets = listDataChild.get(listDataHeader.get(3));
        for (int i = 0; i < favoriteSets.size(); i++) {
            if (favoriteSets.get(i).getSetId().equals(setId)) {
                listDataChild.get(listDataHeader.get(3)).remove(i);
                break;
            }
        }
        // Reads the stored status to choose between immediate deletion and marking the set as
        // deleting; in both cases the set's cards are removed from the database straight away.
        SetData sData = DatabaseHandler.getInstance().getSetData(setId);
        if (sData.getSetStatus() == DbHelper.STATUS_SET_DRAFT) {
            DatabaseHandler.getInstance().deleteSetData(setId);
            DatabaseHandler.getInstance().deleteAllCardDataBySetID(setId);
        } else {
            DatabaseHandler.getInstance().updateSetStatus(setId, DbHelper.STATUS_SET_DELETING);
            DatabaseHandler.getInstance().deleteAllCardDataBySetID(setId);
            DeleteSetJob deleteJob = new DeleteSetJob(setId);
            App.getInstance().getJobManager().addJobInBackground(deleteJob);
        }
        notifyDataSetChanged();
    }


    /**
     * Turns the given position into a group 1 child index by subtracting 2, e.g. pos 5 gives
     * swipePos 3, and rebinds so that child shows the delete row.
     */
    public void swipeToRemoveSet(int pos) {
        swipePos = pos - 2;
        notifyDataSetChanged();
    }

    /**
     * Replaces the child map while keeping the header list, so the new map must have a key for
     * each existing header; notifyDataSetChanged then rebuilds the counted headers.
     */
    public void updateView(HashMap<String, ArrayList<SetData>> listChildData) {

        this.listDataChild = listChildData;
        this.notifyDataSetChanged();

    }


}
