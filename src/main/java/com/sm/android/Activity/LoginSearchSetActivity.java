/*
 * Lets a user search card sets by term from a text field in the action bar, page through the
 * results and open one. Each text change resets paging and sends a first-page search for the text
 * unless one is already pending, which firstInit tracks. onFinishSearchTask shows a reply only if
 * it matches the current text, and otherwise resends for the newest text. Scrolling near the end
 * of the list requests the next page, which onFinishSearchAddPageTask appends. Tapping a result
 * loads that set, and a successful reply opens LoginHouseOfCardsActivity. The term and results are
 * saved in onStop and restored in onCreate.
 */
package com.sm.android.Activity;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.core.app.NavUtils;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sm.android.Adapter.SearchSetUiAdapter;
import com.sm.android.Base.SetItemData;
import com.sm.android.Conn.NetworkManager;
import com.sm.android.GsonWrapper.RetrieveSetsResponse;
import com.sm.android.Prefs.ModePrefs;
import com.sm.android.Prefs.SearchPrefs;
import com.sm.android.Task.HttpRequestNoTokenTask;
import com.sm.android.Task.HttpSearchNoTokenTask;
import com.sm.android.Utils.StrUtils;
import com.sm.android.Utils.ToastUtils;
import com.sm.android.Utils.UrlBuilder;
import com.sm.android.Utils.Utils;
import com.sm.android.View.ClearEditText;
import com.sm.android.View.OpenSansTextView;
import com.studymode.Memorizar.R;

public class LoginSearchSetActivity extends FragmentActivity implements HttpSearchNoTokenTask.OnListener, HttpRequestNoTokenTask.OnListener,
        ClearEditText.OnTextChangedListener {

    // Search set UI elements
    private ProgressBar progressBar;
    private OpenSansTextView noResultsTv;
    private ListView listView;

    // Search set UI adapter
    private SearchSetUiAdapter searchSetUiAdapter;

    // Json parser
    private Gson gSon;

    // Search query
    private String currentQuery = "";

    // Page
    private int visibleThreshold = 10;
    /**
     * Page to request next; set to 1 on each text change and raised by one each time the list
     * grows past previousTotal.
     */
    private int currentPage = 1;
    /**
     * Item count when the last page landed; the list growing past it marks the pending page as
     * arrived.
     */
    private int previousTotal = 0;
    /**
     * Starts true so that no page is requested until the first results have filled the list.
     */
    private boolean isLoading = true;
    // The next page's request, dropped when the text changes
    private HttpSearchNoTokenTask pageTask;

    // True while no search request for a new query is pending
    private boolean firstInit = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_set);

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_USE_LOGO | ActionBar.DISPLAY_SHOW_HOME
                | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_CUSTOM
                | ActionBar.DISPLAY_SHOW_TITLE);
        LayoutInflater inflator = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflator.inflate(R.layout.action_bar_search, null);

        ClearEditText searchField = (ClearEditText) v.findViewById(R.id.search_box);
        searchField.setOnTextChangedListener(this);
        searchField.requestFocus();
        InputMethodManager imgr = (InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imgr.showSoftInput(searchField, 0);

        actionBar.setCustomView(v);

        // Consumes Enter so the key does nothing in the field; searches are sent only from text
        // changes.
        searchField.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER)
                    return true;
                return false;
            }
        });

        noResultsTv = (OpenSansTextView) findViewById(R.id.search_set_no_results_tv);

        gSon = new GsonBuilder().create();

        progressBar = (ProgressBar) findViewById(R.id.search_set_progress_spinner);

        listView = (ListView) findViewById(R.id.list_search_set);
        listView.setDivider(null);
        // The adapter holds the application context, not the activity.
        searchSetUiAdapter = new SearchSetUiAdapter(this.getApplicationContext());
        listView.setAdapter(searchSetUiAdapter);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // A pending page counts as arrived once the list has more items than before. For
                // example, when 20 items land with previousTotal 0 and currentPage 1,
                // previousTotal becomes 20 and the next request is for page 2.
                if (isLoading) {
                    if (totalItemCount > previousTotal) {
                        isLoading = false;
                        previousTotal = totalItemCount;
                        currentPage = currentPage + 1;
                    }
                }
                // Requests more when at most visibleThreshold rows remain below the visible ones.
                // For example, with 20 items, 8 visible and the first visible at 2, 20 - 8 = 12 <=
                // 2 + 10, so the next page is sent.
                if (!isLoading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
                    String requestUrl = UrlBuilder.getSearchForSetByTermUrl(currentQuery, currentPage);

                    if (NetworkManager.isNetworkAvailable(LoginSearchSetActivity.this)) {
                        // Kept in a field so that onTextChanged can cancel it.
                        pageTask = new HttpSearchNoTokenTask(LoginSearchSetActivity.this, Utils.TASK_SEARCH_FOR_SET_WITH_CLIENT_ID_ADD_PAGE);
                        pageTask.execute(requestUrl);
                    }
                    // Set even when nothing was sent, so no further page is requested until the
                    // list grows or the text changes.
                    isLoading = true;
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SetItemData setItemData = searchSetUiAdapter.getItem(position);
                handleLoadSetOfCardsRequest(setItemData.getId());
            }
        });

        // Restores the term saved in onStop; setData runs only when a term was saved, pairing with
        // cacheSearchResults there.
        currentQuery = SearchPrefs.getInstance().getSearchTerm();
        if (!currentQuery.isEmpty()) {
            searchField.setText(currentQuery);
            searchField.setSelection(currentQuery.length());
            searchSetUiAdapter.setData();
        }

    }


    @Override
    public void onFinishHttpTask(String jsonString) {
        // A null reply means the set request failed, so only the default error is shown.
        if (jsonString == null) {
            ToastUtils.toastDefaultErrorMsg();
        }
        else {
            // A reply that is a JSON array counts as the loaded set. Mode prefs are reset, the
            // next screen opens, and this activity finishes so Back does not return to the search.
            if (jsonString.startsWith("[")) {
                ModePrefs.getInstance().setDefault();
                Intent intent = new Intent(LoginSearchSetActivity.this, LoginHouseOfCardsActivity.class);
                startActivity(intent);
                finish();
            }
            else {
                // Any other reply is an error object; its description is shown, or the default
                // message if none can be read.
                String errorDescription = StrUtils.getResultErrorDescription(jsonString);
                ToastUtils.toastMsg(errorDescription != null ? errorDescription : getString(R.string.app_default_error_msg_str));
            }
        }
    }

    @Override
    public void onFinishSearchTask(String response, String query) {
        if (response != null) {
            // The task echoes the query it searched for, so replies for text the user has since
            // changed are not shown.
            if (query.equals(currentQuery)) {
                progressBar.setVisibility(View.GONE);

                RetrieveSetsResponse parsedResponse = gSon.fromJson(response, RetrieveSetsResponse.class);
                // A first-page reply replaces the whole list rather than appending to it.
                searchSetUiAdapter.clear();
                RetrieveSetsResponse.Result[] results = parsedResponse.results;
                if (results != null) {
                    for (RetrieveSetsResponse.Result set : results) {
                        SetItemData setItemData = new SetItemData(set.set_id, set.title, "", set.subject);
                        searchSetUiAdapter.addItem(setItemData);
                    }
                    searchSetUiAdapter.notifyDataSetChanged();

                    listView.setVisibility(View.VISIBLE);
                    listView.setSelection(0);
                } else {
                    // The no-results text is shown only for a non-empty query.
                    if (!query.isEmpty()) {
                        noResultsTv.setVisibility(View.VISIBLE);
                    }
                }
                // Clears the pending flag so the next text change may search again.
                firstInit = true;
            } else {
                // A stale reply instead triggers a search for the newest text. For example, if
                // "ce" was sent and the user typed "cel", the "ce" reply sends "cel" now.
                String requestUrl = UrlBuilder.getSearchForSetByTermUrl(currentQuery, 1);
                // With empty text or no network, nothing is sent.
                if (!currentQuery.isEmpty() && NetworkManager.isNetworkAvailable(this)) {
                    new HttpSearchNoTokenTask(LoginSearchSetActivity.this, Utils.TASK_SEARCH_FOR_SET_WITH_CLIENT_ID, currentQuery)
                            .execute(requestUrl);
                    progressBar.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                    noResultsTv.setVisibility(View.GONE);
                    firstInit = false;
                } else {
                    // Nothing sent: the next text change searches.
                    progressBar.setVisibility(View.GONE);
                    firstInit = true;
                }
            }
        } else {
            // A failed search lets the next text change send its own.
            progressBar.setVisibility(View.GONE);
            firstInit = true;
        }
    }

    @Override
    public void onFinishSearchAddPageTask(String response, int searchTask) {
        if (response != null) {
            // Page results are appended to the existing list, never cleared; a null reply leaves
            // the list as it is.
            RetrieveSetsResponse parsedResponse = gSon.fromJson(response, RetrieveSetsResponse.class);
            RetrieveSetsResponse.Result[] results = parsedResponse.results;
            if (results != null) {
                for (RetrieveSetsResponse.Result set : results) {
                    SetItemData setItemData = new SetItemData(set.set_id, set.title, "", set.subject);
                    searchSetUiAdapter.addItem(setItemData);
                }
            }
            searchSetUiAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Saved here so that the next onCreate can restore the term and the results.
        SearchPrefs.getInstance().setSearchTerm(currentQuery);
        searchSetUiAdapter.cacheSearchResults();
    }

    private void handleLoadSetOfCardsRequest(String setId) {
        new HttpRequestNoTokenTask(LoginSearchSetActivity.this, setId)
                .execute();
    }

    @Override
    public void onTextChanged(String query) {
        // Any edit restarts paging from page 1, and a page still loading belongs to the old text.
        if (pageTask != null) {
            // cancel(false) lets a request already running finish but marks it cancelled, so the
            // old text's page is dropped.
            pageTask.cancel(false);
        }
        currentPage = 1;
        previousTotal = 0;
        isLoading = true;

        // Text ending in a space is skipped and currentQuery keeps its old value. For example,
        // "cell " sends nothing, while "cell b" is searched.
        int queryLen = query.length();
        int lastCharIndex = queryLen - 1;
        if (lastCharIndex > -1 && query.charAt(lastCharIndex) != ' ') {
            currentQuery = query;
            // While a search is pending, only currentQuery is updated; that search's reply then
            // resends for it.
            if (firstInit) {
                String requestUrl = UrlBuilder.getSearchForSetByTermUrl(query, 1);
                // This check may show a dialog when offline, whereas the paging and resend paths
                // check silently.
                if (NetworkManager.isNetworkAvailableWithDialog(this)) {
                    new HttpSearchNoTokenTask(LoginSearchSetActivity.this, Utils.TASK_SEARCH_FOR_SET_WITH_CLIENT_ID, currentQuery)
                            .execute(requestUrl);
                    progressBar.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                    noResultsTv.setVisibility(View.GONE);
                    firstInit = false;
                }
            }
        } else if (queryLen == 0) {
            currentQuery = query;
            listView.setVisibility(View.GONE);
            noResultsTv.setVisibility(View.GONE);
        }
    }

}
