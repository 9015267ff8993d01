/*
 * Shows the new-friend list loaded from the new-friend content table and lets the user search for
 * a contact by account. The CursorLoader callbacks feed each loaded cursor to the list adapter.
 * Typing toggles the clear button and hides any not-found tip. Pressing search converts the text
 * with completeStandardJid, shows one progress dialog and submits a LoadUserDetail task to the
 * shared executor with mCallback. MyCallback handles that task's result messages by dismissing the
 * dialog and then either opening the user's detail page or showing the not-found tip. Touching the
 * search box enters a search mode that hides the list, and cancel or back leaves it.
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
import com.iflytek.im.adapter.NewFriendAdapter;
import com.iflytek.im.core.util.CoreConfig;
import com.iflytek.im.customView.RefreshListView;
import com.iflytek.im.customView.SearchView;
import com.iflytek.im.database.meta.UserDataMeta;
import com.iflytek.im.dialog.ProgressDialog;
import com.iflytek.im.taskLoader.UnicExecutorPool;
import com.iflytek.im.taskLoader.task.LoadUserDetail;
import com.iflytek.im.utils.MyXMPPStringUtils;
import com.iflytek.im.utils.ViewUtils;
import com.iflytek.im.vo.UserDetailVO;

import java.lang.ref.WeakReference;

/**
 * @description 搜索联系人和添加好友界面
 */
public class NewFriendActivity extends KickOutActivity implements View.OnClickListener {

    /**
     * Identifies the new-friend cursor loader. initLoader in initView and destroyLoader in
     * onDestroy use this same id, so the two must stay in step.
     */
    private static final int LOADER_ID = 555;

    private RefreshListView mNewFriendView;
    private SearchView mSearchEditor;
    private View mBackView;
    private View mCancelView;
    private View mClearView;
    private TextView mHeadContent;
    private TextView mTipView;
    private TextView mAccountView;
    /** 新的好友列表Adapter */
    private NewFriendAdapter mNewFriendAdapter = null;
    /**
     * Receives LoadUserDetail results. It is built in initView before the editor listener can pass
     * it to any submitted task.
     */
    private Handler.Callback mCallback;

    /**
     * Non-null only while a search is in flight. The null check in the editor listener keeps
     * repeated search presses from stacking dialogs, and MyCallback sets it back to null when a
     * result arrives.
     */
    private ProgressDialog mSearchingDialog = null;

    /**
     * Loads every row of the new-friend table, with null projection, selection and sort order, and
     * hands each delivered cursor to the adapter.
     */
    private LoaderManager.LoaderCallbacks<Cursor> mNewFriendCallback = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            return new CursorLoader(NewFriendActivity.this,
                    UserDataMeta.NewFriendTable.CONTENT_URI, null, null, null, null);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            mNewFriendAdapter.changeCursor(data);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            // Takes the cursor away from the adapter when the loader resets, so the list stops
            // referencing a cursor the loader is releasing.
            mNewFriendAdapter.changeCursor(null);
        }

    };

    /**
     * @description 搜索联系人或者增加新的好友
     */
    public static void launch(Context context) {
        // The intent carries no extras, so the page always opens in its initial, non-search state.
        context.startActivity(new Intent(context, NewFriendActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newfriend);
        initView();
    }

    /**
     * 将xml配置文件内的控件和控件监听事件注册给类成员变量
     */
    private void registerView() {
        mNewFriendView = (RefreshListView) findViewById(R.id.newfriend_list);
        mSearchEditor = (SearchView) findViewById(R.id.search_keyword);
        mHeadContent = (TextView) findViewById(R.id.head_content);

        mClearView = findViewById(R.id.search_clear);
        mCancelView = findViewById(R.id.search_cancel);
        mTipView = (TextView) findViewById(R.id.search_tip);
        mAccountView = (TextView) findViewById(R.id.my_account);
        mBackView = findViewById(R.id.head_back);
        mSearchEditor.setMyHint(getString(R.string.new_friend_hint));

        mClearView.setOnClickListener(this);
        mCancelView.setOnClickListener(this);
        mBackView.setOnClickListener(this);

    }

    private void initView() {
        // Must run first, because every view field stays null until registerView assigns it.
        registerView();
        mCallback = new MyCallback(this);
        mHeadContent.setText(R.string.add_friend);
        // Formats the user's own account from CoreConfig.myPureJid() into the my_account string.
        mAccountView.setText(getString(R.string.my_account, CoreConfig.myPureJid()));

        // The adapter comes from a protected factory method, so a subclass can override it to
        // supply a different adapter.
        mNewFriendAdapter = buildBuddyAdapter();
        mNewFriendView.setAdapter(mNewFriendAdapter);
        mNewFriendView.setOnItemClickListener(getOnItemClickListener());

        // The adapter must already be attached here, because onLoadFinished writes the cursor
        // straight into it.
        getSupportLoaderManager().initLoader(LOADER_ID, null, mNewFriendCallback);

        // Initial state: not in search mode, no tip shown and no clear button.
        mCancelView.setVisibility(View.GONE);
        mTipView.setVisibility(View.GONE);
        mClearView.setVisibility(View.GONE);
        ViewUtils.hideKeyBoard(this);
        mSearchEditor.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The text is trimmed before the check, so input that is only spaces still hides
                // the clear button. Any edit also hides a not-found tip left by the previous
                // search.
                String keyword = s.toString().trim();
                mClearView.setVisibility(TextUtils.isEmpty(keyword) ? View.GONE : View.VISIBLE);
                if (mTipView.getVisibility() == View.VISIBLE) {
                    mTipView.setVisibility(View.GONE);
                }

            }
        });

        // 设置点击搜索键盘事件
        mSearchEditor.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Reacts to the IME search action or a hardware Enter key. Blank input leaves
                // handled false, so the editor's default action handling still runs.
                boolean handled = false;
                // 如果按下了软键盘上的搜索键
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    String key = mSearchEditor.getText().toString().trim();
                    if (!TextUtils.isEmpty(key)) {
                        // The typed key is passed through completeStandardJid before it is used to
                        // look up the user.
                        String participant = MyXMPPStringUtils.completeStandardJid(key);
                        if (mSearchingDialog == null) {
                            mSearchingDialog = ProgressDialog.newInstance(R.string.searching);
                            mSearchingDialog
                                    .show(getSupportFragmentManager(), "searching");
                        }
                        // The task reports back through mCallback with either LOADOVER or
                        // LOADNULL, and both branches dismiss the dialog.
                        UnicExecutorPool.getInstance().submit(
                                new LoadUserDetail(NewFriendActivity.this, participant, mCallback));
                        handled = true;
                    }
                }
                return handled;
            }
        });

        mSearchEditor.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_DOWN switches to search mode, which shows cancel and hides the list.
                // Returning false lets the editor still handle the touch for focus and cursor
                // placement.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mCancelView.setVisibility(View.VISIBLE);
                    mNewFriendView.setVisibility(View.GONE);
                }
                return false;
            }
        });

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.search_clear) {
            mSearchEditor.setText("");
        } else if (id == R.id.search_cancel) {
            // Cancel leaves search mode. Clearing the text makes the watcher hide the clear button
            // and tip, then the list comes back and the keyboard is hidden.
            mSearchEditor.setText("");
            mCancelView.setVisibility(View.GONE);
            mNewFriendView.setVisibility(View.VISIBLE);
            ViewUtils.hideKeyBoard(this);
        } else if (id == R.id.head_back) {
            finish();
        }

    }

    @Override
    public void onBackPressed() {
        // In search mode, which is marked by a visible cancel button, back acts as cancel instead
        // of closing the activity.
        if (mCancelView.getVisibility() == View.VISIBLE) {
            mCancelView.performClick();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Destroys the new-friend loader before the activity itself is torn down.
        getSupportLoaderManager().destroyLoader(LOADER_ID);
        super.onDestroy();
    }

    protected AdapterView.OnItemClickListener getOnItemClickListener() {
        return new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter item is a Cursor at the clicked row. A null or closed cursor is
                // ignored.
                Cursor cursor = (Cursor) parent.getItemAtPosition(position);
                if ((cursor != null) && !cursor.isClosed()) {
                    String jid = cursor.getString(cursor
                            .getColumnIndex("jid"));
                    String bareJid = MyXMPPStringUtils.completeStandardJid(jid);

                    // List entries open the detail page with true, whereas a search hit in
                    // MyCallback opens it with false.
                    UserDetailActivity.launch(NewFriendActivity.this, bareJid, true);
                }
            }
        };
    }

    /**
     * buddy adapter
     */
    protected NewFriendAdapter buildBuddyAdapter() {
        return new NewFriendAdapter(NewFriendActivity.this);
    }

    /**
     * Turns LoadUserDetail result messages into UI changes on the activity. It holds the activity
     * only through a WeakReference.
     */
    private class MyCallback implements Handler.Callback {
        private WeakReference<NewFriendActivity> mContextRef;

        public MyCallback(NewFriendActivity chatActivity) {
            mContextRef = new WeakReference<NewFriendActivity>(chatActivity);
        }

        /**
         * (non-Javadoc)
         * 
         * @see android.os.Handler.Callback#handleMessage(android.os.Message)
         */
        @Override
        public boolean handleMessage(Message msg) {
            // If the activity has already been collected, the result is dropped.
            NewFriendActivity ctx = mContextRef.get();
            if (ctx != null) {
                switch (msg.what) {
                    case LoadUserDetail.LOADOVER:
                        if (ctx.mSearchingDialog != null) {
                            // The dialog is dismissed with state loss allowed because the result
                            // may arrive after the activity has saved its state.
                            ctx.mSearchingDialog.dismissAllowingStateLoss();
                            ctx.mSearchingDialog = null;
                        }
                        UserDetailVO userDetail = (UserDetailVO) msg.obj;
                        // A LOADOVER message can still carry a null object, and that case shows
                        // the same not-found tip as LOADNULL.
                        if (userDetail == null) {
                            ctx.mTipView.setVisibility(View.VISIBLE);
                            ctx.mTipView.setText(R.string.cannot_find_contact);
                        }
                        else {
                            UserDetailActivity.launch(ctx, userDetail.getBareJid(), false);
                        }
                        break;
                    case LoadUserDetail.LOADNULL:
                        if (ctx.mSearchingDialog != null) {
                            ctx.mSearchingDialog.dismissAllowingStateLoss();
                            ctx.mSearchingDialog = null;
                        }
                        ctx.mTipView.setVisibility(View.VISIBLE);
                        ctx.mTipView.setText(R.string.cannot_find_contact);
                        break;
                }
            }
            // Returning false lets the Handler's own handleMessage also see the message.
            return false;
        }
    }
}
