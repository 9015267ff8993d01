/*
 * Shows one feed post in detail: author, time, avatar, post text with an optional attachment grid,
 * the users who liked it, and its comments, with buttons to share, like and comment. The post
 * comes from a static field that callers fill through setUserDynamicInfo before starting the
 * screen. Comments are fetched over HTTP into a list that the adapter shares. EventBus carries the
 * comment text from the input dialog into HttpAddComment, and carries the fetch-done signal back
 * to the main thread, where the adapter is refreshed. Posting a comment or a like also posts an
 * event on the shared default bus.
 */
package com.iflytek.gansuyun.views;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.iflytek.gansuyun.R;
import com.iflytek.gansuyun.adapter.DynamicCommentDetailAdapter;
import com.iflytek.gansuyun.adapter.UserDynamicAttachAdapter;
import com.iflytek.gansuyun.common.BaseActivity;
import com.iflytek.gansuyun.common.EduApplication;
import com.iflytek.gansuyun.common.GlobalInfoCache;
import com.iflytek.gansuyun.common.ListViewForScrollView;
import com.iflytek.gansuyun.common.pulltorefresh.PullToRefreshBase;
import com.iflytek.gansuyun.common.pulltorefresh.PullToRefreshScrollView;
import com.iflytek.gansuyun.events.DynamicEvents;
import com.iflytek.gansuyun.events.EventsConfig;
import com.iflytek.gansuyun.models.DynamicCommentModel;
import com.iflytek.gansuyun.models.UserDynamicInfo;
import com.iflytek.gansuyun.models.UserInfo;
import com.iflytek.gansuyun.utilities.DynamicComment;
import com.iflytek.gansuyun.utilities.InputDialogShare;
import com.iflytek.gansuyun.utilities.superEdit.SpanTextView;
import com.iflytek.utilities.CircleBitmapDisplayer;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DynamicDetailActivity extends BaseActivity implements View.OnClickListener {
    private UserInfo userInfo;
    private AsyncHttpClient client;
    private PullToRefreshScrollView scrollView;
    /**
     * Static, so it can be set before the activity exists. Every instance shares it and keeps the
     * last post set, so the caller must set it before each launch.
     */
    private static UserDynamicInfo userDynamicInfo;
    private TextView name, publishtime, tvLike;
    private ImageView heardimage;
    private SpanTextView content;
    private NoScrollGridView noScrollGridView;
    private Button btnTransmit, btnLike, btnComment;
    private LinearLayout layoutComment, layoutLikeList;
    private ListViewForScrollView listViewForScrollView;
    private DynamicCommentDetailAdapter adapter;
    private EduApplication app;
    /**
     * Suffix appended to the addComment URL. onClick resets it to an empty string before opening
     * the comment dialog, so the base path is used.
     */
    private String toComment;
    /**
     * The same list instance is handed to the adapter. HttpGetComment clears and refills it in
     * place, so reassigning this field would leave the adapter showing a stale list.
     */
    private List<DynamicCommentModel> list;
    private DynamicComment dynamicCommentDialog;
    private InputDialogShare inputDialogShare;
    private static InputMethodManager imm;
    /**
     * Taken from userDynamicInfo in init. The like button appends the current user's name to it.
     */
    ArrayList<String> likeList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no post set there is nothing to show, and every later step dereferences the post,
        // so the screen closes at once.
        if (userDynamicInfo == null) {
            finish();
            return;
        }
        app = (EduApplication) getApplicationContext();
        userInfo = GlobalInfoCache.getInstance().getUserInfo();
        client = app.getClient();
        // Registering lets onEventMainThread receive the comment text from the comment dialog and
        // the fetch-complete signal. onDestroy unregisters.
        EventBus.getDefault().register(this);
        dynamicCommentDialog = new DynamicComment(DynamicDetailActivity.this, R.style.InputStyle);
        inputDialogShare = new InputDialogShare(DynamicDetailActivity.this, R.style.InputStyle);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // init must run first because it builds the list and adapter that the HttpGetComment
        // callback fills.
        init();
        HttpGetComment();
    }

    /**
     * Must be called before starting this activity, or onCreate finishes immediately.
     */
    public static void setUserDynamicInfo(UserDynamicInfo userInfo) {
        userDynamicInfo = userInfo;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    /**
     * Binds the views and fills the header from userDynamicInfo. It then builds the like line and
     * the attachment grid, attaches an empty comment list to its adapter, and wires the click and
     * pull-to-refresh handlers.
     */
    private void init() {
        setContentView(R.layout.dynamic_detail_layout);
        name = (TextView) findViewById(R.id.dynamic_detail_name);
        publishtime = (TextView) findViewById(R.id.dynamic_detail_time);
        heardimage = (ImageView) findViewById(R.id.dynamic_detail_heard_image);
        content = (SpanTextView) findViewById(R.id.dynamic_detail_count);

        noScrollGridView = (NoScrollGridView) findViewById(R.id.dynamic_detail_image_gridview);
        btnTransmit = (Button) findViewById(R.id.dynamic_btn_transmit);
        btnLike = (Button) findViewById(R.id.dynamic_btn_like);
        btnComment = (Button) findViewById(R.id.dynamic_btn_comment);
        layoutComment = (LinearLayout) findViewById(R.id.dynamic_detail_comment);
        listViewForScrollView = (ListViewForScrollView) findViewById(R.id.dynamic_detail_comment_list);

        layoutLikeList = (LinearLayout) findViewById(R.id.layout_like_list);
        tvLike = (TextView) findViewById(R.id.dynamic_detail_like_list);

        scrollView = (PullToRefreshScrollView) findViewById(R.id.dynamic_detail_layout);


        name.setText(userDynamicInfo.getUname());
        publishtime.setText(userDynamicInfo.getPublish_time());
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new CircleBitmapDisplayer())
                .build();
        ImageLoader.getInstance().displayImage(userDynamicInfo.getAvatar_middle(), heardimage, options);
        likeList = userDynamicInfo.getDiggList();
        // Builds an HTML line of escaped names joined by commas, followed by a grey count. For the
        // names Ann and Bob, the loop gives "Ann,Bob,"; the substring drops the trailing comma and
        // the suffix with 2 is appended. htmlEncode stops markup inside a name from being parsed
        // by Html.fromHtml, and a null name shows as "null". With no likes, the row is hidden.
        if (likeList.size() > 0) {
            String tempL = "";
            for (int i = 0; i < likeList.size(); i++) {
                String likeName = likeList.get(i);
                tempL += TextUtils.htmlEncode(likeName == null ? "null" : likeName) + ",";
            }
            // The list is non-empty here, so the loop always leaves exactly one trailing comma to
            // cut.
            tempL = tempL.substring(0, tempL.length() - 1);
            tempL += "<font color=#999999>共" + likeList.size() + "人</font>";
            layoutLikeList.setVisibility(View.VISIBLE);
            tvLike.setText(Html.fromHtml(tempL));
        } else {
            layoutLikeList.setVisibility(View.GONE);
        }


        // The attachment grid is shown only when has_attach is exactly "1". Any other value,
        // including null, hides it. The post text is shown in both cases.
        if ("1".equals(userDynamicInfo.getHas_attach())) {
            noScrollGridView.setVisibility(View.VISIBLE);
            content.setVisibility(View.VISIBLE);
            UserDynamicAttachAdapter userDynamicAttachAdapter = new UserDynamicAttachAdapter(DynamicDetailActivity.this, userDynamicInfo.getAttach());
            noScrollGridView.setAdapter(userDynamicAttachAdapter);
            content.setHtmlText(userDynamicInfo.getFeed_content());
        } else {
            noScrollGridView.setVisibility(View.GONE);
            content.setVisibility(View.VISIBLE);
            content.setHtmlText(userDynamicInfo.getFeed_content());
        }

        list = new ArrayList<DynamicCommentModel>();
        adapter = new DynamicCommentDetailAdapter(DynamicDetailActivity.this, list);
        listViewForScrollView.setAdapter(adapter);

        btnTransmit.setOnClickListener(this);
        btnLike.setOnClickListener(this);
        btnComment.setOnClickListener(this);
        layoutComment.setOnClickListener(this);
        findViewById(R.id.dynamic_detail_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listViewForScrollView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        // Pull-to-refresh reloads the comments. The refresh indicator is closed right after the
        // request is sent, not when the response returns.
        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                HttpGetComment();
                scrollView.onRefreshComplete();
            }
        });
    }


    /**
     * Sends the comment text for this post, with the post owner's uid as mid and the current
     * user's uid as app_uid. On status 1 it bumps the comment count, which is stored as a string
     * ("4" becomes "5"), posts an event and refetches the list so the new comment appears.
     * Failures and any other status are ignored.
     */
    private void HttpAddComment(String content) {
        RequestParams params = new RequestParams();
        params.put("row_id", userDynamicInfo.getFeed_id());
        params.put("mid", userDynamicInfo.getUid());
        params.put("app_uid", userInfo.getUid());
        params.put("content", content);
        client.get("http://edu.school.example:9101/EduSNS/addComment" + toComment, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String temp = new String(responseBody);
                // Strip leading byte order marks
                while (temp.startsWith("\ufeff")) {
                    temp = temp.substring(1);
                }
                Log.e("COMMENT_DYNAMIC", temp);
                try {
                    JSONObject jsonObject = new JSONObject(temp);
                    if (jsonObject.getInt("status") == 1) {
                        int commentNum=Integer.parseInt(userDynamicInfo.getComment_all_count());
                        commentNum++;
                        userDynamicInfo.setComment_all_count(""+commentNum);
                        EventBus.getDefault().post(new DynamicEvents(3333));
                        HttpGetComment();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }


            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });
    }

    /**
     * Sends a like for the post from the current user. It posts DYNAMIC_LIKE_CLICK whenever the
     * server answers, without reading the status. Failures are ignored.
     */
    private void HttpLike(String feed_id) {
        RequestParams params = new RequestParams();
        params.put("feed_id", feed_id);
        params.put("mid", userInfo.getUid());
        client.get("http://edu.school.example:9101/EduSNS/addDigg", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String temp = new String(responseBody);
                // Strip leading byte order marks
                while (temp.startsWith("\ufeff")) {
                    temp = temp.substring(1);
                }
                Log.e("DYNAMIC_LIKE", temp);
                EventBus.getDefault().post(new DynamicEvents(EventsConfig.DYNAMIC_LIKE_CLICK));

            }


            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });
    }

    /**
     * Requests the first page of up to 400 comments for this post. On status 1 the shared list is
     * cleared and rebuilt from data. Each entry takes uid, content, ctime and comment_id, plus the
     * name and avatar from the nested user_info object. DYNAMIC_GET_COMMENT_SUCCESS is then
     * posted, and the adapter is notified only when that event arrives.
     */
    private void HttpGetComment() {
        RequestParams params = new RequestParams();
        params.put("rowId", userDynamicInfo.getFeed_id());
        params.put("page", 1);
        params.put("limit", 400);
        client.get("http://edu.school.example:9101/EduSNS/getCommentList?app=public&table=feed", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String temp = new String(responseBody);
                // Strip leading byte order marks
                while (temp.startsWith("\ufeff")) {
                    temp = temp.substring(1);
                }
                Log.e("SHARE_DYNAMIC", temp);
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(temp);
                    if (jsonObject.optInt("status") == 1) {
                        JSONArray jsonArray = jsonObject.optJSONArray("data");
                        list.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // A missing field throws JSONException, which ends the loop after the
                            // clear. The list then keeps only the entries parsed so far, and no
                            // success event is posted.
                            JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                            DynamicCommentModel commentModel = new DynamicCommentModel();
                            commentModel.setUid(jsonObject2.getString("uid"));
                            commentModel.setContent(jsonObject2.getString("content"));
                            commentModel.setCtime(jsonObject2.getLong("ctime"));
                            commentModel.setComment_id(jsonObject2.getString("comment_id"));
                            commentModel.setUname(jsonObject2.getJSONObject("user_info").getString("uname"));
                            commentModel.setAvatar_middle(jsonObject2.getJSONObject("user_info").getString("avatar_middle"));
                            list.add(commentModel);
                        }
                        EventBus.getDefault().post(new DynamicEvents(EventsConfig.DYNAMIC_GET_COMMENT_SUCCESS));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }


            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dynamic_btn_transmit:
                // The share dialog receives the post, then the keyboard is raised in its edit
                // field.
                inputDialogShare.setMsg(userDynamicInfo);
                inputDialogShare.show();
                setKeyboardFocus(inputDialogShare.editText);
                break;
            case R.id.dynamic_btn_like:
                // Only a user whose name is not already in the list can like. The request goes out
                // and the name is added locally at once, rebuilding the like line the same way
                // init does, without waiting for the server.
                if (!likeList.contains(userInfo.getUname())) {
                    HttpLike(userDynamicInfo.getFeed_id());
                    likeList.add(userInfo.getUname());
                    String tempL = "";
                    for (int i = 0; i < likeList.size(); i++) {
                        String likeName = likeList.get(i);
                        tempL += TextUtils.htmlEncode(likeName == null ? "null" : likeName) + ",";
                    }
                    tempL = tempL.substring(0, tempL.length() - 1);
                    tempL += "<font color=#999999>共" + likeList.size() + "人</font>";
                    layoutLikeList.setVisibility(View.VISIBLE);
                    tvLike.setText(Html.fromHtml(tempL));
                }
                break;
            case R.id.dynamic_btn_comment:
            case R.id.dynamic_detail_comment:
                // The comment button and the comment area both open the same dialog.
                toComment = "";
                dynamicCommentDialog.show();
                setKeyboardFocus(dynamicCommentDialog.editText);
                break;
            default:
                break;
        }
    }

    /**
     * EventBus calls methods with this name on the main thread, so the adapter update here runs on
     * the UI thread. DYNAMIC_COMMENT carries the comment text as its object. Every other event
     * type, including those this screen posts itself, is ignored.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(DynamicEvents dynamicEvents) {
        switch (dynamicEvents.getType()) {
            case EventsConfig.DYNAMIC_COMMENT:
                HttpAddComment((String) dynamicEvents.getObject());
                break;
            case EventsConfig.DYNAMIC_GET_COMMENT_SUCCESS:
                adapter.notifyDataSetChanged();
                break;
            default:
                break;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back finishes the activity, and the key is still passed on to the default handling.
            case KeyEvent.KEYCODE_BACK:
                finish();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    // Simulates a tap on the field so that it takes focus and shows the keyboard
    private void setKeyboardFocus(final EditText primaryTextField) {
        // The Handler is bound to the calling thread's looper, here the main thread. The 100 ms
        // delay gives the just-shown dialog time to attach its field before the synthetic down and
        // up events at (0,0) arrive.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                primaryTextField.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
                        SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
                primaryTextField.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
                        SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
            }
        }, 100);

    }
}
