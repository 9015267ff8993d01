/*
 * Shows either the followers or the followed users of the UserInfo passed in the Intent, selected
 * by its "type" extra, and loads them page by page. Each AsyncHttpClient callback wraps its raw
 * response in a Message and hands it to handleMessage, which runs on the main thread and appends
 * the parsed entries to the list the adapter holds. Pulling up from the end of the list increments
 * page and requests the next page. A failure rolls page back so the same page is asked for again.
 * EventBus registration lasts from onCreate to onDestroy, and a UserFollowEvents is posted on the
 * way out.
 */
package com.iflytek.gansuyun.views;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.gansuyun.R;
import com.iflytek.gansuyun.adapter.UserFollowAdapter;
import com.iflytek.gansuyun.callback.OnCancelRequest;
import com.iflytek.gansuyun.common.BaseActivity;
import com.iflytek.gansuyun.common.EduApplication;
import com.iflytek.gansuyun.common.pulltorefresh.PullToRefreshBase;
import com.iflytek.gansuyun.common.pulltorefresh.PullToRefreshListView;
import com.iflytek.gansuyun.events.BaseEvents;
import com.iflytek.gansuyun.events.UserFollowEvents;
import com.iflytek.gansuyun.models.UserFollowingInfo;
import com.iflytek.gansuyun.models.UserInfo;
import com.iflytek.utilities.DialogUtil;
import com.iflytek.utilities.JsonUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.Header;

public class UserFollowActivity extends BaseActivity implements Handler.Callback{

        /**
         * The what codes used in handleMessage. GET_SUCESS marks the first load, whose loading
         * dialog must be closed, and ON_REFRESH_SUCESS marks a pull-up load, whose refresh
         * indicator must be completed.
         */
        private static final int GET_SUCESS = 1;
        private static final int ON_REFRESH_SUCESS = 2;
        private static final int GET_FALSE = 3;

        private EduApplication app;
        private AsyncHttpClient client;
        private PullToRefreshListView pullToRefreshListView;
        private ListView listView;
        private Button back;
        private UserInfo userInfo;
        private String type;
        /**
         * The 1-based page sent with each request. It only grows on pull-up and is decremented
         * again on failure.
         */
        private int page = 1;
        private static final int LIMIT = 10;
        private Handler handler;
        private String act;


        private UserFollowAdapter userFollowAdapter;
        private ArrayList<UserFollowingInfo> userFollowingInfos = new ArrayList<UserFollowingInfo>();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.following_layout);
            app = (EduApplication) getApplicationContext();
            client = app.getClient();
            EventBus.getDefault().register(this);
            userInfo = (UserInfo) getIntent().getSerializableExtra("userInfo");
            type = getIntent().getStringExtra("type");
            initView();
            // The handler must exist before either request starts, because both response callbacks
            // send to it.
            handler = new Handler(this);

            // Any type other than "follower" or "following" sends no request, so the list stays
            // empty.
            if ("follower".equals(type)) {
                DialogUtil.showLoadingDialog(UserFollowActivity.this, new OnCancelRequest() {
                    @Override
                    public void cancelRequest() {
                        client.cancelAllRequests(true);
                    }
                });
                getFollowerInfo(GET_SUCESS);
            } else if ("following".equals(type)) {
                DialogUtil.showLoadingDialog(UserFollowActivity.this, new OnCancelRequest() {
                    @Override
                    public void cancelRequest() {
                        client.cancelAllRequests(true);
                    }
                });
                getFollowingInfo(GET_SUCESS);
            }

            // The adapter is attached after the request starts. This works because results reach
            // handleMessage through the main looper, which runs only after onCreate returns.
            userFollowAdapter = new UserFollowAdapter(UserFollowActivity.this, userFollowingInfos, type, userInfo);
            listView.setAdapter(userFollowAdapter);
        }

        private void initView() {
            pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.follow_layout_listview);
            // Only pull-from-end is enabled, so onPullDownToRefresh is never triggered and stays
            // empty.
            pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

            pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                    // The page moves forward before the request. Example: after the first page (1)
                    // a pull asks for page 2, and if that fails GET_FALSE sets it back to 1.
                    ++page;
                    if ("follower".equals(type)) {
                        getFollowerInfo(ON_REFRESH_SUCESS);
                    } else if ("following".equals(type)) {
                        getFollowingInfo(ON_REFRESH_SUCESS);
                    }
                }
            });

            listView = pullToRefreshListView.getRefreshableView();
            listView.setDivider(new ColorDrawable(Color.parseColor("#d4dae6")));// 设置分割线颜色
            listView.setDividerHeight(1);

            back = (Button) findViewById(R.id.follow_btn_back);
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserFollowActivity.this.finish();
                }
            });

            TextView textView = (TextView) findViewById(R.id.following_layout_title);
            if ("following".equals(type)) {
                textView.setText("关注");
            } else {
                textView.setText("粉丝");
            }
        }

        private void getFollowerInfo(final int msg) {
            RequestParams params = new RequestParams();
            // Both requests send the same parameters: the user's uid as mid, the current page, and
            // LIMIT as the page size.
            params.put("mid", userInfo.getUid());
            params.put("page", page);
            params.put("limit", LIMIT);

            client.get("http://sns.example:9101/EduSNS/getFollower", params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    System.out.println(new String(responseBody));
                    // The message code is chosen by the caller, so the same request serves both
                    // the first load and pull-up loads.
                    Message message = new Message();
                    message.what = msg;
                    message.obj = new String(responseBody);
                    handler.sendMessage(message);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // Any failure, whichever load made the request, reports GET_FALSE, so that
                    // case both closes the dialog and completes the refresh.
                    handler.sendEmptyMessage(GET_FALSE);
                }
            });
        }

        private void getFollowingInfo(final int msg) {
            RequestParams params = new RequestParams();
            params.put("mid", userInfo.getUid());
            params.put("page", page);
            params.put("limit", LIMIT);

            client.get("http://sns.example:9101/EduSNS/getMyFollowing", params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    System.out.println(new String(responseBody));
                    Message message = new Message();
                    message.what = msg;
                    message.obj = new String(responseBody);
                    handler.sendMessage(message);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    handler.sendEmptyMessage(GET_FALSE);
                }
            });
        }

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case GET_SUCESS: {
                    DialogUtil.cancleLoadingDialog(UserFollowActivity.this);
                    // The parsed page is appended, not swapped in, so the list keeps growing
                    // across pages.
                    userFollowingInfos.addAll(JsonUtil.getUserFollowInfo(msg.obj.toString()));
                    userFollowAdapter.notifyDataSetChanged();
                }
                break;
                case ON_REFRESH_SUCESS: {
                    userFollowingInfos.addAll(JsonUtil.getUserFollowInfo(msg.obj.toString()));
                    userFollowAdapter.notifyDataSetChanged();
                    pullToRefreshListView.onRefreshComplete();
                }
                    break;
                case GET_FALSE:
                    DialogUtil.cancleLoadingDialog(UserFollowActivity.this);
                    pullToRefreshListView.onRefreshComplete();
                    // Page 1 is never decremented, so a failed first load retries page 1 on the
                    // next pull.
                    if (page > 1) {
                        --page;
                    }
                    break;
            }
            // Returning false marks the message as not handled by this callback.
            return false;
        }

        @SuppressWarnings("unchecked")
        public void onEventAsync(BaseEvents ev) throws IOException {
            int type = ev.getType();
            switch (type) {
                default:
                    break;
            }
        }

        public void onEventMainThread(BaseEvents ev) {
            int type = ev.getType();

            switch (type) {
                default:
                    break;
            }

        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    // Back finishes the activity here, and the key is still passed on to
                    // super.onKeyDown.
                    finish();
                    break;
            }
            return super.onKeyDown(keyCode, event);
        }

        @Override
        protected void onDestroy() {
            // The event is posted while still registered, then the subscription is removed before
            // the base class tears down.
            EventBus.getDefault().post(new UserFollowEvents(2721));
            EventBus.getDefault().unregister(this);
            super.onDestroy();
        }
    }
