/*
 * Searches sets by term on the server and lists the results in a paged ListView, with text changes
 * in the action-bar search box sending page-1 searches. firstInit allows one page-1 search at a
 * time: while one is pending, further edits only update currentQuery, and a reply for an older
 * term triggers a new search for the latest one. Scrolling near the end fetches the next page and
 * appends it. Tapping a result loads that set and, on success, opens HouseOfCardsActivity; the
 * term and results are saved in onStop and restored in onCreate.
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
import com.sm.android.Task.HttpRequestTask;
import com.sm.android.Task.HttpSearchTask;
import com.sm.android.Utils.UrlBuilder;
import com.sm.android.Utils.Utils;
import com.sm.android.View.ClearEditText;
import com.sm.android.View.OpenSansTextView;
import com.studymode.Memorizar.R;

public class SearchSetActivity extends FragmentActivity implements HttpSearchTask.OnListener, HttpRequestTask.OnListener, ClearEditText.OnTextChangedListener {

    private OpenSansTextView noResultsTv;
    private ProgressBar progressBar;
    private ListView listView;

    private String currentQuery = "";
    private SearchSetUiAdapter searchSetUiAdapter;

    /**
     * Paging starts a request once no more than this many items lie below the visible rows.
     */
    private int visibleThreshold = 10;
    /**
     * Page to request next; reset to 1 on each text change and raised by one each time the item
     * count grows.
     */
    private int currentPage = 1;
    /**
     * Item count at the last growth, used to tell when an appended page has arrived.
     */
    private int previousTotal = 0;
    /**
     * True while a page is awaited; starts true so the first results, not a scroll, enable paging.
     */
    private boolean isLoading = true;
    // The next page's request, dropped when the text changes
    private HttpSearchTask pageTask;
    /**
     * Created once in onCreate and reused to parse every search reply.
     */
    private Gson gSon;
    /**
     * True when no page-1 search is pending; onTextChanged sends one only then, and each reply
     * path in onFinishSearchTask sets it again.
     */
    private boolean firstInit = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_set);

        ActionBar actionBar = this.getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_USE_LOGO | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM);
        LayoutInflater inflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.action_bar_search, null);
        ClearEditText clearEditText = (ClearEditText) view.findViewById(R.id.search_box);
        clearEditText.setOnTextChangedListener(this);
        clearEditText.requestFocus();
        InputMethodManager imeMgr = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Focus and the soft keyboard are requested at once so typing can start without tapping
        // the box.
        imeMgr.showSoftInput(clearEditText, 0);
        actionBar.setCustomView(view);

        clearEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter key events are reported as handled, so the box does not act on them;
                // searches come only from text changes.
                return (keyCode == KeyEvent.KEYCODE_ENTER);
            }
        });

        GsonBuilder gSonBuilder = new GsonBuilder();
        gSon = gSonBuilder.create();

        noResultsTv = (OpenSansTextView) findViewById(R.id.search_set_no_results_tv);
        progressBar = (ProgressBar) findViewById(R.id.search_set_progress_spinner);

        listView = (ListView) findViewById(R.id.list_search_set);
        listView.setDivider(null);

        searchSetUiAdapter = new SearchSetUiAdapter(getApplicationContext());
        listView.setAdapter(searchSetUiAdapter);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Nothing to do
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Growth of the item count means an awaited page has arrived: paging is re-enabled
                // and the page advanced. Example: with previousTotal 0 and 20 items loaded,
                // previousTotal becomes 20 and currentPage goes from 1 to 2.
                if (isLoading && totalItemCount > previousTotal) {
                    isLoading = false;
                    previousTotal = totalItemCount;
                    currentPage++;
                }
                // The next page is fetched when the items below the visible ones are at most
                // visibleThreshold. Example: 20 items, 8 visible, first visible 3 gives 20 - 8 =
                // 12 <= 13, so a request goes out; with first visible 1, 12 > 11 and nothing is
                // sent.
                if (!isLoading && totalItemCount - visibleItemCount <= firstVisibleItem + visibleThreshold) {
                    String url = UrlBuilder.getSearchForSetByTermUrl(currentQuery, currentPage);
                    if (NetworkManager.isNetworkAvailable(SearchSetActivity.this)) {
                        pageTask = new HttpSearchTask(SearchSetActivity.this, Utils.TASK_SEARCH_FOR_SET_BY_TERM_ADD_PAGE);
                        pageTask.execute(url);
                    }
                    // Set even when no network was found, so no further page is tried until the
                    // item count grows or the text changes.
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

        // The term saved in onStop comes back here; when it is non-empty it is put in the box with
        // the cursor at its end, and setData is called on the adapter.
        currentQuery = SearchPrefs.getInstance().getSearchTerm();
        if (!currentQuery.isEmpty()) {
            clearEditText.setText(currentQuery);
            clearEditText.setSelection(currentQuery.length());
            searchSetUiAdapter.setData();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Saves the term and has the adapter cache its results so onCreate can restore both.
        SearchPrefs.getInstance().setSearchTerm(currentQuery);
        searchSetUiAdapter.cacheSearchResults();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    //
    // HttpSearchTask.OnListener
    //
    @Override
    public void onFinishSearchAddPageTask(String response, int taskType) {
        // A null response adds nothing; otherwise each result is appended after the existing
        // items, and a missing results array appends none.
        if (response != null) {
            RetrieveSetsResponse retrieveSetsResponse = gSon.fromJson(response, RetrieveSetsResponse.class);
            RetrieveSetsResponse.Result[] results = retrieveSetsResponse.results;
            if(results != null) {
                for (RetrieveSetsResponse.Result result : results) {
                    SetItemData data = new SetItemData(result.set_id, result.title, "", result.subject);
                    searchSetUiAdapter.addItem(data);
                }
            }
            searchSetUiAdapter.notifyDataSetChanged();
        }
    }

    //
    // HttpRequestTask.OnListener
    //
    @Override
    public void onFinishHttpTask(String response, int taskType) {
        // On a null response the screen stays as it is; on success mode prefs are reset and this
        // activity finishes so Back does not return to the search.
        if (response != null) {
            ModePrefs.getInstance().setDefault();
            Intent intent = new Intent(SearchSetActivity.this, HouseOfCardsActivity.class);
            startActivity(intent);
            finish();
        }
    }

    //
    // ClearEditText.OnTextChangedListener
    //
    @Override
    public void onTextChanged(String queryStr) {
        // Any text change restarts paging from page 1, and a page still loading belongs to the
        // old text.
        if (pageTask != null) {
            pageTask.cancel(false);
        }
        currentPage = 1;
        previousTotal = 0;
        isLoading = true;

        // Special case the query string to see whether we have yet input a complete term
        int lastPos = queryStr.length() - 1;
        // Only a non-empty query not ending in a space becomes currentQuery; for example "cat "
        // leaves currentQuery unchanged and sends nothing.
        if (lastPos > -1 && queryStr.charAt(lastPos) != ' ') {
            currentQuery = queryStr;

            // While a page-1 search is pending, the new term is only recorded and
            // onFinishSearchTask sends it later. Example: typing "ca" sends a search, typing "cat"
            // only records it, and the reply for "ca" then triggers one for "cat".
            if (firstInit) {
                String url = UrlBuilder.getSearchForSetByTermUrl(currentQuery, 1);
                // If the network check fails, firstInit stays true so the next text change tries
                // again.
                if (NetworkManager.isNetworkAvailableWithDialog(this)) {
                    new HttpSearchTask(SearchSetActivity.this, Utils.TASK_SEARCH_FOR_SET_BY_TERM, currentQuery).execute(url);
                    progressBar.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                    noResultsTv.setVisibility(View.GONE);
                    firstInit = false;
                }
            }
        } else if (queryStr.isEmpty()) {
            // Clearing the box forgets the term and empties and hides the list, so a pending reply
            // for the old term no longer matches.
            currentQuery = queryStr;

            searchSetUiAdapter.clear();
            listView.setVisibility(View.GONE);
            noResultsTv.setVisibility(View.GONE);
        }
    }

    @Override
    public void onFinishSearchTask(String response, String searchTerm) {
        if (response != null) {
            // Only a reply for the current term is shown; it replaces the list and scrolls it to
            // the top.
            if (searchTerm.equals(currentQuery)) {
                progressBar.setVisibility(View.GONE);
                RetrieveSetsResponse retrieveSetsResponse = gSon.fromJson(response, RetrieveSetsResponse.class);
                searchSetUiAdapter.clear();
                RetrieveSetsResponse.Result[] results = retrieveSetsResponse.results;
                if(results != null) {
                    for (RetrieveSetsResponse.Result result : results) {
                        SetItemData data = new SetItemData(result.set_id, result.title, "", result.subject);
                        searchSetUiAdapter.addItem(data);
                    }
                    searchSetUiAdapter.notifyDataSetChanged();
                    listView.setVisibility(View.VISIBLE);
                    listView.setSelection(0);
                } else if (!searchTerm.isEmpty()) {
                    noResultsTv.setVisibility(View.VISIBLE);
                }
                firstInit = true;
            } else {
                // A reply for an outdated term is dropped and a page-1 search for the current term
                // is sent instead, unless the term is now empty or there is no network.
                String url = UrlBuilder.getSearchForSetByTermUrl(currentQuery, 1);
                if (!currentQuery.isEmpty() && NetworkManager.isNetworkAvailable(SearchSetActivity.this)) {
                    new HttpSearchTask(SearchSetActivity.this, Utils.TASK_SEARCH_FOR_SET_BY_TERM, currentQuery).execute(url);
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

    //
    // Internal Helpers
    //

    private void handleLoadSetOfCardsRequest(String setId) {
        // The loaded set is handled in onFinishHttpTask once this request completes.
        String url = UrlBuilder.getViewSetByIdUrl(setId);
        new HttpRequestTask(SearchSetActivity.this, Utils.TASK_RETRIEVE_FLASH_CARDS_BY_SET_ID).execute(url);
    }
}
