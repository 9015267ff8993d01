/*
 * Runs a live search as the user types and opens the chosen result. Each edit clears the results,
 * shows a searching tip and restarts a 200 ms Timer. When the timer fires, the work is posted back
 * to the UI thread through mCancelView. That work either clears the results for empty text or
 * starts a UniversalSearcher query with the token from the intent. Searcher receives address and
 * session results, updates the empty tip and passes the results to SearchAdapter. Clicking a
 * result opens a contact detail page or a chat, and onDestroy stops the timer and the searcher.
 */
package com.iflytek.im.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.im.R;
import com.iflytek.im.adapter.SearchAdapter;
import com.iflytek.im.customView.SearchView;
import com.iflytek.im.search.SearchUpshot;
import com.iflytek.im.search.UniversalSearcher;
import com.iflytek.im.utils.MyXMPPStringUtils;
import com.iflytek.im.utils.ViewUtils;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SearchActivity extends KickOutActivity implements View.OnClickListener {
    /**
     * Intent key for the query token. launch writes it, and initView reads it with TOKEN_ALL_QUERY
     * as the default.
     */
    private static final String EXTRA_SEARCH_TOKEAN = "search_token";

    private EditText mSearchEditor;
    private View mCancelView;
    private View mClearView;
    private TextView mQueryEmptyView;
    private ListView mSearchList;
    private SearchAdapter mSearchAdapter;
    /**
     * Query token passed unchanged to every startQuery call.
     */
    private int mQueryToken;

    private UniversalSearcher mUniversalSearcher;
    /**
     * Debounce timer. It is replaced with a new Timer on every edit, because a cancelled
     * java.util.Timer cannot schedule again.
     */
    private Timer mSearchIntervalTime = new Timer();

    public static void launch(Context context, int queryToken) {
        Intent intent = new Intent(context, SearchActivity.class);
        intent.putExtra(EXTRA_SEARCH_TOKEAN, queryToken);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        initView();
    }

    /**
     * 将xml配置文件内的控件和控件监听事件注册给类成员变量
     */
    private void registerView() {
        mSearchList = (ListView) findViewById(R.id.search_list);
        // The search_keyword view is cast to SearchView but kept in an EditText field.
        mSearchEditor = (SearchView) findViewById(R.id.search_keyword);

        mQueryEmptyView = (TextView) findViewById(R.id.search_tip);

        mCancelView = findViewById(R.id.search_cancel);
        mClearView = findViewById(R.id.search_clear);
        mClearView.setOnClickListener(this);
        mCancelView.setOnClickListener(this);
    }

    private void initView() {
        registerView();
        mClearView.setVisibility(View.GONE);
        mQueryToken = getIntent().getIntExtra(EXTRA_SEARCH_TOKEAN, UniversalSearcher.TOKEN_ALL_QUERY);
        // On this page the cancel button is always visible and closes the page.
        mCancelView.setVisibility(View.VISIBLE);
        mSearchEditor.setHint(null);
        mSearchEditor.setFocusable(true);
        mSearchEditor.setFocusableInTouchMode(true);
        mSearchEditor.requestFocus();
        // The keyboard is requested 500 ms after the editor is asked for focus.
        mCancelView.postDelayed(new Runnable() {
            @Override
            public void run() {
                ViewUtils.showKeyBoard(SearchActivity.this, mSearchEditor);
            }
        }, 500);

        mSearchAdapter = new SearchAdapter(this);
        mSearchList.setAdapter(mSearchAdapter);

        // Searcher holds the activity only through a WeakReference.
        mUniversalSearcher = new Searcher(SearchActivity.this, getContentResolver());

        mSearchEditor.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Runs before every edit. It blanks the list and shows the searching tip until the
                // debounced query answers.
                mSearchAdapter.setSearchUpshot(null, null);
                mQueryEmptyView.setText(getResources().getString(R.string.searching));
                mQueryEmptyView.setVisibility(View.VISIBLE);
            }

            @Override
            public void afterTextChanged(final Editable s) {
                // Cancelling the old timer drops any search still pending. For example, typing
                // "abc" within 200 ms runs one query for "abc" and none for "a" or "ab".
                if (mSearchIntervalTime != null) {
                    mSearchIntervalTime.cancel();
                    mSearchIntervalTime = new Timer();
                }
                mSearchIntervalTime.schedule(new TimerTask() {

                    @Override
                    public void run() {
                        // TimerTask.run executes on the timer's background thread, so the view
                        // updates and the query start are posted to the UI thread.
                        mCancelView.post(new Runnable() {

                            @Override
                            public void run() {
                                mClearView.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
                                searchByInput(s.toString());
                            }

                            private void searchByInput(String inputed) {
                                // Empty text clears the results and hides the tip without running
                                // a query.
                                if (inputed.length() == 0) {
                                    mSearchAdapter.setSearchUpshot(null, null);
                                    mQueryEmptyView.setVisibility(View.GONE);
                                }
                                else {
                                    // The untrimmed text is escaped with escapeJid before it is
                                    // queried.
                                    mUniversalSearcher.startQuery(
                                            mQueryToken,
                                            MyXMPPStringUtils.escapeJid(s.toString()));
                                }

                            }
                        });
                    }
                }, 200);
            }
        });

        mSearchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SearchUpshot shot = mSearchAdapter.getItem(position);
                // The result type picks the target. Contacts open the detail page with true, teams
                // and team sessions open a chat with type 2, and contact sessions open a chat with
                // type 1. Any other type does nothing.
                switch (shot.getUpshotType()) {
                    case SearchUpshot.TYPE_CONTACT:
                        UserDetailActivity.launch(SearchActivity.this, shot
                                .getUpshotId(), true);
                        break;
                    case SearchUpshot.TYPE_TEAM:
                    case SearchUpshot.TYPE_SESSION_TEAM:
                        ChatActivity.launch(
                                SearchActivity.this,
                                shot.getUpshotId(),
                                shot.getUpshotTitle(),
                                2);
                        break;
                    case SearchUpshot.TYPE_SESSION_CONTACT:
                        ChatActivity.launch(
                                SearchActivity.this,
                                shot.getUpshotId(),
                                shot.getUpshotTitle(),
                                1);

                        break;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.search_cancel) {
            finish();
        } else if (id == R.id.search_clear) {
            // Clearing the text goes through the watcher like any edit, so after the delay the
            // clear button and tip are hidden and no query runs.
            mSearchEditor.setText("");
        }
    }

    @Override
    protected void onDestroy() {
        // The timer is cancelled and purged first, so no queued search posts into a destroyed
        // activity. The searcher is stopped after that.
        if (null != mSearchIntervalTime) {
            mSearchIntervalTime.cancel();
            mSearchIntervalTime.purge();
            mSearchIntervalTime = null;
        }
        mUniversalSearcher.onDestroy();
        mSearchAdapter = null;
        super.onDestroy();
    }

    /**
     * Receives query results and applies them to the activity, if it still exists.
     */
    private static class Searcher extends UniversalSearcher {
        private final WeakReference<SearchActivity> mWeakRef;

        public Searcher(SearchActivity ctx, ContentResolver cr) {
            super(cr);
            mWeakRef = new WeakReference<SearchActivity>(ctx);
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onQueryComplete(int token, Object cookie, Object results) {
            super.onQueryComplete(token, cookie, results);
            // Null results are ignored. Only the address and session tokens update the UI.
            if (results != null) {
                SearchActivity ctx = mWeakRef.get();
                if (ctx != null) {
                    switch (token) {
                        case UniversalSearcher.TOKEN_ADDRESS_QUERY:
                        case UniversalSearcher.TOKEN_SESSION_QUERY:
                            List<SearchUpshot> queryResults = (List<SearchUpshot>) results;
                            if (queryResults == null || queryResults.isEmpty()) {
                                ctx.mQueryEmptyView.setVisibility(View.VISIBLE);
                                ctx.mQueryEmptyView.setText(ctx.getResources().getString(
                                        R.string.none));
                            }
                            else {
                                ctx.mQueryEmptyView.setVisibility(View.GONE);
                            }
                            // The cookie is passed to the adapter as a String together with the
                            // results.
                            ctx.mSearchAdapter.setSearchUpshot((String) cookie, queryResults);
                            // removeMessages(token) clears any messages still queued on this
                            // handler for the same token.
                            removeMessages(token);
                            break;
                    }
                }
            }
        }
    }
}
