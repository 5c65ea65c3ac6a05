/*
 * Builds a dashboard as an expandable list of five groups: a create-set header, the user's own
 * sets, recently studied sets, favourite sets and an account-settings header. The first and last
 * headers act as buttons that forward to the host activity through OnListener. The three middle
 * groups open and close, and their state is kept in groupCollapsed and saved as CURRENT_PAGE in
 * SharedPrefs. Tapping a set asks the host to load it, and own sets can be swiped away while that
 * page is current. When the view is created, set data is read from DatabaseHandler, the list is
 * built, and a bottom sheet asks for policy acceptance if none is stored; updateView later reloads
 * only the set lists.
 */
package com.sm.android.Component;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.sm.android.Activity.MainActivity;
import com.sm.android.Adapter.ExpandableListAdapter;
import com.sm.android.Data.DatabaseHandler;
import com.sm.android.Data.SetData;
import com.sm.android.Prefs.SharedPrefs;
import com.sm.android.Utils.GaTracker;
import com.sm.android.Utils.Utils;
import com.sm.android.View.SwipeDismissListViewTouchListener;
import com.sm.android.View.SwipeToRefreshLayout;
import com.studymode.Memorizar.R;

import java.util.ArrayList;
import java.util.HashMap;

public class DashBoardFragment extends Fragment
{
    /**
     * The host activity must implement this; onAttach casts the activity to it, so every callback
     * below goes straight to the activity.
     */
    public static interface OnListener
    {
         public void setAccountSettingsFragment(int position);
         public void handleCreateSetRequest();
         public void handleLoadSetOfCardsRequest(String setId);
         public void refreshData(SwipeToRefreshLayout swipeRefreshLayout);
    }

    /**
     * Index of the group expanded when the view is first built, read from the arguments in
     * onCreateView with a default of 0.
     */
    private int position;
    /**
     * Highest flat list position that may be swiped away, set in setUpChildrenData to the number
     * of own sets plus one; for example, 3 sets give 4, covering rows 2 to 4 under the second
     * header.
     */
    private int swipeMaxPos = 0;
    /**
     * Five header titles in a fixed order, also used as the keys of listDataChild, so two equal
     * titles would share one entry.
     */
    private ArrayList<String> listDataHeader = new ArrayList<String>();
    private HashMap<String, ArrayList<SetData>> listDataChild = new HashMap<String, ArrayList<SetData>>();
    /**
     * One flag per expandable group 1 to 3, stored at index group minus 1; all start collapsed,
     * including the group expanded at start.
     */
    private boolean[] groupCollapsed = {true, true, true};
    private ExpandableListView expandableListView;
    private ExpandableListAdapter expandableListAdapter;
    private SwipeToRefreshLayout swipeRefreshLayout;
    public OnListener listener;

    /**
     * True only when none of groups 1 to 3 is open; the collapse listener uses it to reset
     * CURRENT_PAGE to 0.
     */
    private boolean allGroupCollapsed()
    {
        return groupCollapsed[0] && groupCollapsed[1] && groupCollapsed[2];
    }

    /**
     * Builds the adapter over the header list and the child map, so setUpData must run first, then
     * wires expand, collapse, click and swipe handling.
     */
    private void displayDashBoardListView()
    {
        expandableListAdapter = new ExpandableListAdapter(getActivity(), listDataHeader, listDataChild);

        expandableListView.setDivider(null);
        expandableListView.setAdapter(expandableListAdapter);
        // This runs before the listeners are set, so the first expansion changes neither
        // groupCollapsed nor CURRENT_PAGE.
        expandableListView.expandGroup(position);

        expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener()
        {
            @Override
            public void onGroupExpand(int groupPosition)
            {
                // Only groups 1 to 3 hold sets, and the bound keeps groupPosition-1 inside the
                // three-entry array; the group expanded last becomes the saved page.
                if (0 < groupPosition && groupPosition < 4)
                {
                    groupCollapsed[groupPosition-1] = false;
                    SharedPrefs.getInstance().putInt(SharedPrefs.CURRENT_PAGE, groupPosition);
                }
            }
        });

        expandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener()
        {
            @Override
            public void onGroupCollapse(int groupPosition)
            {
                if (0 < groupPosition && groupPosition < 4)
                {
                    groupCollapsed[groupPosition-1] = true;
                    // The page falls back to 0 only when all three groups are closed; for example,
                    // after opening 1 and then 2, closing 2 leaves CURRENT_PAGE at 2.
                    if (allGroupCollapsed())
                    {
                        SharedPrefs.getInstance().putInt(SharedPrefs.CURRENT_PAGE, 0);
                    }
                }
            }
        });

        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener()
        {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id)
            {
                // Every header tap is tracked, including the two headers that act as buttons.
                GaTracker.sendDashboardEvent(groupPosition);
                // Groups 0 and 4 are handed to the host, and returning true keeps the list from
                // expanding them, so they never open.
                if (groupPosition == 0)
                {
                    listener.handleCreateSetRequest();
                    return true;
                }
                else if (groupPosition == 4)
                {
                    listener.setAccountSettingsFragment(groupPosition);
                    return true;
                }

                // Returning true below consumes the click, so the default toggle is skipped and
                // done here instead, after the header is scrolled into view.
                parent.smoothScrollToPosition(groupPosition);
                if (parent.isGroupExpanded(groupPosition))
                {
                    parent.collapseGroup(groupPosition);
                }
                else
                {
                    parent.expandGroup(groupPosition);
                }

                return true;
            }
        });

        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener()
        {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
            {
                // Looks up the tapped set in the adapter and passes its id to the host; returning
                // false leaves the click unconsumed.
                SetData curSetSetData = expandableListAdapter.getChild(groupPosition, childPosition);
                final String setId = curSetSetData.getSetId();

                listener.handleLoadSetOfCardsRequest(setId);

                return false;
            }
        });

        // Swipe-to-dismiss works on flat list positions, which count headers and children
        // together.
        final SwipeDismissListViewTouchListener swipeTouchListener =
            new SwipeDismissListViewTouchListener(
                expandableListView,
                new SwipeDismissListViewTouchListener.DismissCallbacks()
                {
                    @Override
                    public boolean canDismiss(int position)
                    {
                        // A row can be swiped only while the saved page is the my-flashcards page
                        // and the row lies in 2..swipeMaxPos; group 0 has no children, so with
                        // group 1 open, rows 0 and 1 are the first two headers and row 2 is the
                        // first own set.
                        return SharedPrefs.getInstance().getInt(SharedPrefs.CURRENT_PAGE, 0) == Utils.NAV_MY_FLASHCARDS && 2 <= position &&
                            position <= swipeMaxPos;
                    }

                    @Override
                    public void onDismiss(ListView listView, int[] reverseSortedPositions)
                    {
                        GaTracker.sendEvent(R.string.cat_features, R.string.action_swipe_to_remove_set, 0);
                        // Positions arrive highest first, so each removal leaves the lower
                        // positions that are still to be removed where they were.
                        for (int position : reverseSortedPositions)
                        {
                            expandableListAdapter.swipeToRemoveSet(position);
                        }
                    }
                }
            );

        // The touch listener and the scroll listener come from one swipe object, so they share its
        // state.
        expandableListView.setOnTouchListener(swipeTouchListener);
        expandableListView.setOnScrollListener(swipeTouchListener.makeScrollListener());
    }

    /**
     * Reads the three set lists from the database and maps each of the five headers to its rows,
     * with empty lists for groups 0 and 4; it needs listDataHeader filled first because it keys by
     * header text.
     */
    private void setUpChildrenData()
    {
        ArrayList<SetData> mySetList = DatabaseHandler.getInstance().getAllMineSetData();
        swipeMaxPos = mySetList.size() + 1;

        ArrayList<SetData> recentlyStudiedSetList = DatabaseHandler.getInstance().getAllStudiedSetData();
        ArrayList<SetData> favoriteSetList = DatabaseHandler.getInstance().getAllFavSetData();

        ArrayList<SetData> createSetList = new ArrayList<SetData>();
        ArrayList<SetData> settingsSetList = new ArrayList<SetData>();

        listDataChild.put(listDataHeader.get(0), createSetList);
        listDataChild.put(listDataHeader.get(1), mySetList);
        listDataChild.put(listDataHeader.get(2), recentlyStudiedSetList);
        listDataChild.put(listDataHeader.get(3), favoriteSetList);
        listDataChild.put(listDataHeader.get(4), settingsSetList);
    }

    /**
     * Loads the header titles in the order that the click and swipe handlers assume (create, own,
     * studied, favourites, settings), then the children.
     */
    private void setUpData()
    {
        // A view made again for the same fragment starts from no headers.
        listDataHeader.clear();
        listDataHeader.add(getActivity().getResources().getString(R.string.dashboard_create_flashcards));
        listDataHeader.add(getActivity().getResources().getString(R.string.dashboard_my_flashcards_str));
        listDataHeader.add(getActivity().getResources().getString(R.string.dashboard_recently_studied_str));
        listDataHeader.add(getActivity().getResources().getString(R.string.dashboard_my_favorite_sets_str));
        listDataHeader.add(getActivity().getResources().getString(R.string.dashboard_my_account_settings_str));

        setUpChildrenData();
    }

    /**
     * Opens a group from outside; unlike the first expansion, it runs after the listeners are set,
     * so it updates groupCollapsed and CURRENT_PAGE, and it needs onCreateView to have run.
     */
    public void expandGroupView(int groupPosition)
    {
        expandableListView.smoothScrollToPosition(groupPosition);
        expandableListView.expandGroup(groupPosition);
    }

    /**
     * Shows policy text whose key phrases become tappable, plus an accept button; the sheet closes
     * only through the accept path.
     */
    private void showBottomSheetDialog() {
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(getActivity(), R.style.BottomSheetDialogTheme);
        View bottomSheetView = getLayoutInflater().inflate(R.layout.bottomsheet_dialog, null);
        String message = getString(R.string.alert_dialog_privacy_policy_str);
        String info = getString(R.string.alert_dialog_privacy_policy_support);


        Button button = (Button) bottomSheetView.findViewById(R.id.accept_button);
        TextView privacyText = (TextView) bottomSheetView.findViewById(R.id.policy_description);
        TextView policySupport = (TextView) bottomSheetView.findViewById(R.id.policy_support);

        // Without LinkMovementMethod, the TextViews would not pass taps on to the ClickableSpans
        // set below.
        privacyText.setMovementMethod(LinkMovementMethod.getInstance());
        policySupport.setMovementMethod(LinkMovementMethod.getInstance());

        SpannableString spannableString = new SpannableString(message);
        SpannableString policySupportString = new SpannableString(info);

        ClickableSpan clickableSpan = new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.flashcards.example/terms"));
                startActivity(intent);
            }
        };

        ClickableSpan clickablePrivacySpan = new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.flashcards.example/privacy?mobile=1"));
                startActivity(intent);
            }
        };

        ClickableSpan contactSupportSpan = new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                // Opens an email chooser prefilled with a subject and a body for the support
                // address.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto","contact@flashcards.example", null));
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
                emailIntent.putExtra(Intent.EXTRA_TEXT, "Body");
                startActivity(Intent.createChooser(emailIntent, "Send email..."));
            }
        };

        // Each link covers the first place its phrase appears, so a 5-character phrase found at 9
        // spans 9 to 14; if the phrase is not found, indexOf gives -1 and the checks below skip
        // that span, leaving plain text.
        Integer termsStartIndex = message.indexOf(getString(R.string.alert_dialog_privacy_policy_service_terms_str));
        Integer termsEndIndex = termsStartIndex + getString(R.string.alert_dialog_privacy_policy_service_terms_str).length();

        Integer privacyStartIndex = message.indexOf(getString(R.string.alert_dialog_privacy_policy_privacy_policy_str));
        Integer privacyEndIndex = privacyStartIndex + getString(R.string.alert_dialog_privacy_policy_privacy_policy_str).length();

        Integer contactSupportStartIndex =  policySupportString.toString().indexOf(getString(R.string.alert_dialog_privacy_policy_contact));
        Integer contactSupportEndIndex = contactSupportStartIndex + getString(R.string.alert_dialog_privacy_policy_contact).length();

        if (termsStartIndex != -1) {
            spannableString.setSpan(clickableSpan, termsStartIndex, termsEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        if (privacyStartIndex != -1) {
            spannableString.setSpan(clickablePrivacySpan, privacyStartIndex, privacyEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        if (contactSupportStartIndex != -1) {
            policySupportString.setSpan(contactSupportSpan, contactSupportStartIndex, contactSupportEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        privacyText.setText(spannableString);
        policySupport.setText(policySupportString);

        button.setOnClickListener(new View.OnClickListener(){

            // Requires the host to be MainActivity for the cast in this handler to work.
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).handlePolicyAccept();

                // After 2000 ms, the sheet closes only if a non-empty agreement value has been
                // stored by then; otherwise it stays open and the button can be pressed again.
                Handler timer = new Handler();
                timer.postDelayed(()-> {
                    String ts = SharedPrefs.getInstance().getString(SharedPrefs.USER_AGREEMENT_ACCEPT, "");
                    Log.d("timerDate", ts);
                    if(ts != null && !ts.isEmpty()) {
                        bottomSheetDialog.dismiss();
                    }
                    }, 2000);
            }

        });
        bottomSheetDialog.setContentView(bottomSheetView);
        // Not cancelable, so back presses and outside taps leave the sheet open.
        bottomSheetDialog.setCancelable(false);
        bottomSheetDialog.show();
    }

    /**
     * A host that does not implement OnListener fails here with a message, rather than later at a
     * callback.
     */
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        try
        {
            listener = (OnListener) activity;
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(activity.toString() + " must implement OnListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_dashboard, container, false);
        expandableListView = (ExpandableListView) rootView.findViewById(R.id.dashboard_expandable_list_view);
        // Read once here; an empty value means the policy is not yet accepted and triggers the
        // sheet below.
        String agreementDate = SharedPrefs.getInstance().getString(SharedPrefs.USER_AGREEMENT_ACCEPT, "");
        String userId = SharedPrefs.getInstance().getString(SharedPrefs.USER_ID, "");

        // Set up swipe-to-refresh.
        swipeRefreshLayout = (SwipeToRefreshLayout) rootView.findViewById(R.id.swipe_container);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                GaTracker.sendEvent(R.string.cat_features, R.string.action_refresh, R.string.label_pull_to_refresh);
                listener.refreshData(swipeRefreshLayout);
            }
        });

        swipeRefreshLayout.setColorScheme(android.R.color.holo_blue_dark);

        // getArguments() is used without a null check, so the fragment must be created with
        // arguments set, as FragmentHandler.getDashBoardFragmentInstance does.
        position = getArguments()
            .getInt(FragmentHandler.DASH_BOARD_CURRENT_POSITION_URI, 0);

        // Data comes first because displayDashBoardListView builds its adapter from these lists.
        setUpData();
        displayDashBoardListView();

        Log.d("dashboardDate", userId + agreementDate);

        // Ask for the privacy policy agreement if it has not been accepted yet.
        if (userId != null && agreementDate.isEmpty()) {
            showBottomSheetDialog();
        }

        return rootView;
    }
    /**
     * Stores the acceptance value under the key that onCreateView and the accept button's delayed
     * check read; any non-empty value counts as accepted.
     */
    public void updateUserAgreementAccept(String date) {
        Log.d("humariDate", date);
        SharedPrefs.getInstance().putString(SharedPrefs.USER_AGREEMENT_ACCEPT, date);
    }

    /**
     * Re-reads the set lists into a fresh map and hands it to the adapter while keeping the
     * headers, so it must run after onCreateView.
     */
    public void updateView()
    {
        listDataChild = new HashMap<String, ArrayList<SetData>>();
        setUpChildrenData();

        expandableListAdapter.updateView(listDataChild);
    }
}
