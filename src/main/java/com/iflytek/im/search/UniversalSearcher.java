package com.iflytek.im.search;

import android.content.ContentResolver;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.iflytek.im.core.UnicLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Runs searches on one shared worker thread and delivers the results through onQueryComplete on
 * the looper of the thread that created this handler. It must be constructed on a thread that has
 * a Looper.
 */
public class UniversalSearcher extends Handler {

    private Handler mWorkerThreadHandler;
    /**
     * Shared by every instance, so queries from all searchers run one after another on the same
     * thread.
     */
    private static Looper sLooper = null;
    /**
     * Number of searchers not yet destroyed; the shared looper quits when it drops to zero.
     */
    private static int sInstanceCount = 0;
    public static final int TOKEN_ALL_QUERY = 150;
    public static final int TOKEN_ADDRESS_QUERY = 151;// 全局查询通讯录用的token
    public static final int TOKEN_SESSION_QUERY = 152;// 会话查询用的token
    public static final int TOKEN_BARE_CONTACT = 153;
    // Events
    private static final int EVENT_ARG_QUERY = 1;

    public static final class WorkerArgs {
        public Handler handler;
        public Object result;
        public Object cookie;
    }

    public UniversalSearcher(ContentResolver cr) {
        // Starts the worker thread lazily and counts this searcher, both under the class lock so
        // that concurrent constructors start only one thread.
        synchronized (UniversalSearcher.class) {
            if (sLooper == null) {
                HandlerThread thread = new HandlerThread(
                        "AsyncQueryWorker");
                thread.start();

                sLooper = thread.getLooper();
            }
            sInstanceCount++;
        }
        // Each instance gets its own worker handler on the shared looper, so cancelOperation only
        // removes this instance's messages.
        mWorkerThreadHandler = new WorkerHandler(sLooper, cr);
    }
    /**
     * This method begins an asynchronous query. When the query is done
     * {@link #onQueryComplete} is called.
     * 
     * @param token
     *            A token passed to {@link #onQueryComplete} to identify the
     *            query.
     * @param cookie
     *            The cookie is passed through to {@link #onQueryComplete}.
     */
    public void startQuery(int token, String cookie) {
        // The token becomes msg.what and comes back unchanged in the reply.
        Message msg = mWorkerThreadHandler.obtainMessage(token);
        msg.arg1 = EVENT_ARG_QUERY;

        WorkerArgs args = new WorkerArgs();
        args.handler = this;
        args.cookie = cookie;
        msg.obj = args;

        mWorkerThreadHandler.sendMessage(msg);
    }
    /**
     * Attempts to cancel operation that has not already started. Note that the
     * operation may have already started when this method is called. So
     * canceling may not work in all cases.
     * 
     * @param token
     *            The token representing the operation to be canceled. If
     *            multiple operations have the same token they will all be
     *            canceled.
     */
    public final void cancelOperation(int token) {
        // Only removes messages still queued on the worker; a result already posted back is still
        // delivered.
        mWorkerThreadHandler.removeMessages(token);
    }
    @Override
    public void handleMessage(Message msg) {
        WorkerArgs args = (WorkerArgs) msg.obj;

        int token = msg.what;
        int event = msg.arg1;

        switch (event) {
            case EVENT_ARG_QUERY:
                // Runs on this handler's thread, with args.result already filled in by the worker.
                onQueryComplete(token, args.cookie, args.result);
                break;
            default:
                break;
        }
    }

    /**
     * Called when an asynchronous query is completed.
     * 
     * @param token
     *            the token to identify the query, passed in from
     *            {@link #startQuery}.
     * @param cookie
     *            the cookie passed in from {@link #startQuery}.
     * @param results
     *            the query result. Needs to be defined inside sub class.
     */
    protected void onQueryComplete(int token, Object cookie, Object results) {
    }
    /**
     * Drops pending queries and stops the shared worker looper once no searcher is left.
     */
    public final void onDestroy() {
        // Drops only this instance's pending queries, then quits the shared looper if this was
        // the last searcher. The next constructor then starts a new thread.
        mWorkerThreadHandler.removeCallbacksAndMessages(null);
        synchronized (UniversalSearcher.class) {
            if (--sInstanceCount <= 0 && sLooper != null) {
                sInstanceCount = 0;
                sLooper.quit();
                sLooper = null;
            }
        }
    }
    private static class WorkerHandler extends Handler {
        private final WeakReference<ContentResolver> mWeakResolver;
        /**
         * Sorts ascending by match value, so lower values come first.
         */
        private Comparator<SearchUpshot> mUpshotsComparator = new Comparator<SearchUpshot>() {
            @Override
            public int compare(SearchUpshot lhs, SearchUpshot rhs) {
                float key1 = lhs.getMatchValue();
                float key2 = rhs.getMatchValue();
                return (key1 > key2) ? 1 : ((key1 < key2) ? -1 : 0);
            }
        };

        public WorkerHandler(Looper looper, ContentResolver cr) {
            super(looper);
            // Weak so the worker does not keep the resolver alive. Once it is collected, queries
            // are dropped without a reply and onQueryComplete is never called.
            mWeakResolver = new WeakReference<ContentResolver>(cr);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ContentResolver resolver = mWeakResolver.get();
            if (null != resolver) {
                int token = msg.what;
                int event = msg.arg1;
                WorkerArgs args = (WorkerArgs) msg.obj;
                String inputed = (String) args.cookie;

                switch (event) {
                    case EVENT_ARG_QUERY:
                        List<SearchUpshot> result = new ArrayList<>();
                        // Tokens without a case here, such as TOKEN_ALL_QUERY, still get a reply
                        // carrying an empty list.
                        switch (token) {
                            case TOKEN_BARE_CONTACT:
                                searchContact(resolver, inputed, result);
                                break;
                            case TOKEN_ADDRESS_QUERY:
                                searchContact(resolver, inputed, result);
                                // A header goes in only for a non-empty group. For example, 3
                                // contacts and 2 teams give a contact header, 3 contacts, a team
                                // header and 2 teams. fromSize is 4, so the team header lands at
                                // index 4.
                                if (!result.isEmpty()) {
                                    result.add(0,
                                            new SearchUpshot(
                                                    SearchUpshot.TYPE_HEAD,
                                                    "contact"));
                                }
                                int fromSize = result.size();
                                searchTeam(resolver, inputed, result);
                                if (result.size() > fromSize) {
                                    result.add(
                                            fromSize,
                                            new SearchUpshot(
                                                    SearchUpshot.TYPE_HEAD,
                                                    "team"));
                                }
                                break;
                            case TOKEN_SESSION_QUERY:
                                // Session results keep the provider's order; only contacts and
                                // teams are sorted.
                                searchSession(resolver, inputed, result);
                                break;
                        }
                        args.result = result;
                        break;
                }

                Message reply = args.handler.obtainMessage(token);
                reply.obj = args;
                reply.arg1 = event;
                reply.sendToTarget();
            }
        }
        private void searchTeam(ContentResolver resolver, String keywords,
                                List<SearchUpshot> upshots) {
            // 万一没有传key过来
            if (!TextUtils.isEmpty(keywords)) {
                long t1 = System.currentTimeMillis();
                // Each group is capped at 30 rows before the header is added.
                ISearchStrategy stategy = new TeamSearch(resolver, 30);
                List<SearchUpshot> temp = stategy.find(keywords);
                if (temp != null && !temp.isEmpty()) {
                    Collections.sort(temp, mUpshotsComparator);
                    upshots.addAll(temp);
                }
                UnicLog.cat("Query Team expand time :"
                        + (System.currentTimeMillis() - t1));
            }
        }
        /**
         * 查询会话
         */
        private void searchSession(ContentResolver resolver, String keywords,
                                   List<SearchUpshot> upshots) {
            if (!TextUtils.isEmpty(keywords)) {
                long t1 = System.currentTimeMillis();
                ISearchStrategy stategy = new SessionSearch(resolver, 30);
                List<SearchUpshot> temp = stategy.find(keywords);
                if (temp != null && !temp.isEmpty()) {
                    upshots.addAll(temp);
                }
                UnicLog.cat("Query Session expand time :"
                        + (System.currentTimeMillis() - t1));
            }
        }
        /**
         * 搜索联系人
         */
        private void searchContact(ContentResolver resolver, String keywords,
                                   List<SearchUpshot> upshots) {
            // An empty keyword skips the query and leaves the list unchanged.
            if (!TextUtils.isEmpty(keywords)) {
                long t1 = System.currentTimeMillis();
                ISearchStrategy stategy = new ContactSearch(resolver, 30);
                List<SearchUpshot> temp = stategy.find(keywords);
                if (temp != null && !temp.isEmpty()) {
                    Collections.sort(temp, mUpshotsComparator);
                    upshots.addAll(temp);
                }
                UnicLog.cat("Query Contact expand time :"
                        + (System.currentTimeMillis() - t1));
            }
        }
    }
}
