/*
 * Add-friend screen with two modes that share one list view. By default a CursorLoader fills
 * NewFriendAdapter from the new-friend content provider. Touching the search box switches to
 * search mode: the loader is destroyed and BlurFriendAdapter is attached. Pressing search submits
 * a BlurSearchContacts task to UnicExecutorPool, and the task's messages come back through
 * MyCallback, which fills the search adapter or shows a tip. The isSearch flag is shared by the
 * touch listener, cancel and item clicks. Cancel or back reverses the switch and recreates the
 * loader.
 */
package com.iflytek.im.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.TextView;

import com.iflytek.im.R;
import com.iflytek.im.adapter.BlurFriendAdapter;
import com.iflytek.im.adapter.NewFriendAdapter;
import com.iflytek.im.core.util.CoreConfig;
import com.iflytek.im.customView.RefreshListView;
import com.iflytek.im.customView.SearchView;
import com.iflytek.im.database.meta.UserDataMeta;
import com.iflytek.im.dialog.ProgressDialog;
import com.iflytek.im.taskLoader.UnicExecutorPool;
import com.iflytek.im.taskLoader.task.AddFriend;
import com.iflytek.im.taskLoader.task.BlurSearchContacts;
import com.iflytek.im.utils.MyXMPPStringUtils;
import com.iflytek.im.utils.ViewUtils;
import com.iflytek.im.vo.UserDetailVO;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 潛在朋友列表
 */
public class BlurFriendActivity extends KickOutActivity implements View.OnClickListener {

    /**
     * Same id is used for initLoader and destroyLoader, so each call targets the one new-friend
     * loader.
     */
    private static final int LOADER_ID = 169;

    public static void launch(final Context context) {
        Intent intent = new Intent(context, BlurFriendActivity.class);
        context.startActivity(intent);
    }

    private View mBackView, mClearView, mCancelView;
    private SearchView mSearchEditor;
    private RefreshListView mNewFriendView;
    private TextView mHeadContent, mTipView, mAccountView;
    /**
     * True while the list shows BlurFriendAdapter; item clicks use it to decide whether rows are
     * UserDetailVO or Cursor.
     */
    private boolean isSearch = false;
    private NewFriendAdapter mNewFriendAdapter = null;
    private BlurFriendAdapter mBlurFriendAdapter = null;
    private Handler.Callback mCallback;
    /**
     * Non-null only while the searching dialog is up; every search result branch dismisses it and
     * sets it back to null, so the next search can show a fresh one.
     */
    private ProgressDialog mSearchingDialog = null;

    @Override
    protected void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_newfriend);
        initView();
    }

    private void registerView() {
        mNewFriendView = (RefreshListView) findViewById(R.id.newfriend_list);
        mSearchEditor = (SearchView) findViewById(R.id.search_keyword);
        mHeadContent = (TextView) findViewById(R.id.head_content);
        mClearView = findViewById(R.id.search_clear);
        mCancelView = findViewById(R.id.search_cancel);
        mTipView = (TextView) findViewById(R.id.search_tip);
        mAccountView = (TextView) findViewById(R.id.my_account);
        mBackView = findViewById(R.id.head_back);

        mSearchEditor.setMyHint(getString(R.string.blur_friend_hint));

        mClearView.setOnClickListener(this);
        mCancelView.setOnClickListener(this);
        mBackView.setOnClickListener(this);
    }

    private void initView() {
        registerView();
        mCallback = new MyCallback(this);
        mHeadContent.setText(R.string.add_friend);
        // Shows the user's own jid with escaping undone.
        mAccountView.setText(getString(R.string.my_account, MyXMPPStringUtils.antiEscapeJid(CoreConfig.myPureJid())));
        mBlurFriendAdapter = new BlurFriendAdapter(this);
        mNewFriendAdapter = buildBuddyAdapter();
        mNewFriendView.setAdapter(mNewFriendAdapter);
        mNewFriendView.setOnItemClickListener(getOnItemClickListener());
        getSupportLoaderManager().initLoader(LOADER_ID, null, mNewFriendCallback);
        // Idle state: no cancel button, no tip and no clear button until the user types or touches
        // the search box.
        mCancelView.setVisibility(View.GONE);
        mTipView.setVisibility(View.GONE);
        mClearView.setVisibility(View.GONE);
        ViewUtils.hideKeyBoard(this);
        mSearchEditor.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {

            }

            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

            }

            @Override
            public void afterTextChanged(final Editable s) {
                String strS = s.toString().trim();
                // The clear button appears only for non-blank text; for example "  " trims to
                // empty and hides it.
                mClearView.setVisibility(TextUtils.isEmpty(strS) ? View.GONE : View.VISIBLE);
                // Any edit hides an earlier "cannot find contact" tip, so a stale tip is not left
                // next to new input.
                if (mTipView.getVisibility() == View.VISIBLE) {
                    mTipView.setVisibility(View.GONE);
                }
            }
        });

        mSearchEditor.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
                boolean ret = false;
                // Accepts the IME search action or an Enter key event; event is null for plain IME
                // actions, hence the null check.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    String inputid = mSearchEditor.getText().toString().trim();
                    // Blank input returns false, so the action is not consumed and no task is
                    // started.
                    if (!TextUtils.isEmpty(inputid)) {
                        // Repeated searches before a result arrives reuse the dialog that is
                        // already showing instead of stacking a new one.
                        if (mSearchingDialog == null) {
                            mSearchingDialog = ProgressDialog.newInstance(R.string.searching);
                            mSearchingDialog.show(getSupportFragmentManager(), "searching");
                        }
                        // The raw input is escaped first and then completed into a standard jid,
                        // the form the search task receives.
                        String participant = MyXMPPStringUtils.completeStandardJid(MyXMPPStringUtils.escapeJid(inputid));
                        UnicExecutorPool.getInstance().submit(new BlurSearchContacts(BlurFriendActivity.this, participant, mCallback));
                        ret = true;
                    }
                }
                return ret;
            }
        });
        mSearchEditor.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    // Only the first touch switches modes; later touches just show the cancel
                    // button again.
                    if (!isSearch) {
                        isSearch = true;
                        // Destroying the loader makes LoaderManager call onLoaderReset, which sets
                        // the new-friend adapter's cursor to null before the list moves to the
                        // search adapter.
                        getSupportLoaderManager().destroyLoader(LOADER_ID);
                        mNewFriendView.setAdapter(mBlurFriendAdapter);
                    }
                    mCancelView.setVisibility(View.VISIBLE);
                }
                // Returns false so the search view still gets the touch and can take focus and
                // open the keyboard.
                return false;
            }
        });
    }

    /**
     * Queues an AddFriend task with the shared callback; on AddFriend.SUCCESS the callback tidies
     * the search adapter's contacts.
     */
    public void addFriend(final String addParticipantId, final boolean isPotential) {
        UnicExecutorPool.getInstance().submit(new AddFriend(BlurFriendActivity.this, addParticipantId, isPotential, mCallback));
    }

    @Override
    public void onClick(final View v) {
        int id = v.getId();
        if (id == R.id.search_clear) {
            // Clear only empties the text; the screen stays in search mode.
            mSearchEditor.setText("");
        } else if (id == R.id.search_cancel) {
            // Cancel undoes the touch-driven switch. It drops the search results, reattaches the
            // new-friend adapter and calls initLoader again, because the loader was destroyed on
            // entering search.
            mSearchEditor.setText("");
            mCancelView.setVisibility(View.GONE);
            ViewUtils.hideKeyBoard(this);
            isSearch = false;
            mBlurFriendAdapter.setFriendList(null);
            mNewFriendView.setAdapter(mNewFriendAdapter);
            getSupportLoaderManager().initLoader(LOADER_ID, null, mNewFriendCallback);
        } else if (id == R.id.head_back) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // While searching, back acts as cancel and returns to the new-friend list instead of
        // closing the screen.
        if (mCancelView.getVisibility() == View.VISIBLE) {
            mCancelView.performClick();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        getSupportLoaderManager().destroyLoader(LOADER_ID);
        super.onDestroy();
    }

    protected AdapterView.OnItemClickListener getOnItemClickListener() {
        return new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                // The item's type depends on which adapter is attached. Items that do not match
                // the current mode are ignored.
                Object item = parent.getItemAtPosition(position);
                String jid = null;
                if (isSearch) {
                    if (!(item instanceof UserDetailVO)) {
                        return;
                    }
                    UserDetailVO vo = (UserDetailVO) item;
                    jid = MyXMPPStringUtils.completeStandardJid(vo.getJid());
                } else {
                    if (!(item instanceof Cursor)) {
                        return;
                    }
                    Cursor cursor = (Cursor) item;
                    // Guards against a cursor that has already been closed, for example after a
                    // loader reset.
                    if (cursor == null || cursor.isClosed()) {
                        return;
                    }
                    jid = MyXMPPStringUtils.completeStandardJid(cursor.getString(cursor.getColumnIndex("jid")));
                }

                UserDetailActivity.launch(BlurFriendActivity.this, jid, true);
            }
        };
    }

    /**
     * Protected factory, so a subclass can override it to supply a different NewFriendAdapter.
     */
    protected NewFriendAdapter buildBuddyAdapter() {
        return new NewFriendAdapter(this);
    }

    private LoaderManager.LoaderCallbacks<Cursor> mNewFriendCallback = new LoaderManager.LoaderCallbacks<Cursor>() {

        @Override
        public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
            // Null projection, selection and sort order load all columns of every new-friend row
            // in the provider's default order.
            return new CursorLoader(BlurFriendActivity.this, UserDataMeta.NewFriendTable.CONTENT_URI, null, null, null, null);
        }

        @Override
        public void onLoadFinished(final Loader<Cursor> loader, final Cursor cursor) {
            mNewFriendAdapter.changeCursor(cursor);
        }

        @Override
        public void onLoaderReset(final Loader<Cursor> loader) {
            mNewFriendAdapter.changeCursor(null);
        }
    };

    /**
     * Handles the result codes sent by the search and add-friend tasks. Each branch reads the
     * activity through the weak reference and does nothing if it has been cleared.
     */
    private class MyCallback implements Handler.Callback {
        private WeakReference<BlurFriendActivity> mContextRef;

        public MyCallback(final BlurFriendActivity activity) {
            mContextRef = new WeakReference<>(activity);
        }

        @Override
        public boolean handleMessage(final Message msg) {
            switch (msg.what) {
            // blur search succeeded
            case BlurSearchContacts.LOADOVER: {
                BlurFriendActivity activity = mContextRef.get();
                if (activity != null) {
                    if (activity.mSearchingDialog != null) {
                        // dismissAllowingStateLoss lets the dialog close even if a result arrives
                        // after the activity has saved its state.
                        activity.mSearchingDialog.dismissAllowingStateLoss();
                        activity.mSearchingDialog = null;
                    }
                    @SuppressWarnings("unchecked")
                    List<UserDetailVO> voList = (List<UserDetailVO>) msg.obj;
                    activity.mBlurFriendAdapter.setFriendList(voList);
                }
            }
                break;
            // blur search failed
            case BlurSearchContacts.LOADNULL: {
                BlurFriendActivity activity = mContextRef.get();
                if (activity != null) {
                    if (activity.mSearchingDialog != null) {
                        activity.mSearchingDialog.dismissAllowingStateLoss();
                        activity.mSearchingDialog = null;
                    }
                    activity.mTipView.setVisibility(View.VISIBLE);
                    activity.mTipView.setText(R.string.cannot_find_contact);
                    // Clears the list so results from an earlier search are not shown beside the
                    // failure tip.
                    activity.mBlurFriendAdapter.setFriendList(null);
                }
            }
                break;

            // contact search failed
            case 10188: {
                BlurFriendActivity activity = mContextRef.get();
                if (activity != null) {
                    if (activity.mSearchingDialog != null) {
                        activity.mSearchingDialog.dismissAllowingStateLoss();
                        activity.mSearchingDialog = null;
                    }
                    activity.mTipView.setVisibility(View.VISIBLE);
                    // Unlike LOADNULL, this branch shows the tip but leaves the search adapter's
                    // list unchanged.
                    activity.mTipView.setText(R.string.cannot_find_contact);
                }
            }
                break;

            // contact search succeeded
            case 10087: {
                BlurFriendActivity activity = mContextRef.get();
                if (activity != null) {
                    if (activity.mSearchingDialog != null) {
                        activity.mSearchingDialog.dismissAllowingStateLoss();
                        activity.mSearchingDialog = null;
                    }
                    UserDetailVO result = (UserDetailVO) msg.obj;
                    // A null payload is treated the same as a failed lookup.
                    if (result == null) {
                        activity.mTipView.setVisibility(View.VISIBLE);
                        activity.mTipView.setText(R.string.cannot_find_contact);
                    } else {
                        // On a single match it opens that user's detail screen with the bare jid,
                        // passing false where item clicks pass true.
                        UserDetailActivity.launch(activity, result.getBareJid(), false);
                    }
                }
            }
                break;

            // refresh contacts in the result list
            case AddFriend.SUCCESS: {
                BlurFriendActivity activity = mContextRef.get();
                if (activity != null) {
                    activity.mBlurFriendAdapter.tidyContacts();
                }
            }
                break;
            default:
                break;
            }
            // Returning false lets the Handler's own handleMessage run after this callback.
            return false;
        }
    }
}
