/*
 * Binds each UserDynamicInfo in the list to a dynamic_item row showing the author, time, avatar,
 * HTML content, attached-image grid, like names and a collapsible comment list. Rows are reused
 * through the Viewholder kept in the view tag, so every field is rebound on each getView call.
 * Tapping a row or its full-text button hands the item to DynamicDetailActivity before starting
 * it, and the share button opens the one InputDialogShare. The like and comment buttons send GET
 * requests through the application's AsyncHttpClient and change the item's state; the comment
 * response calls notifyDataSetChanged so the rows are bound again.
 */
package com.iflytek.gansuyun.adapter;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.gansuyun.R;
import com.iflytek.gansuyun.common.EduApplication;
import com.iflytek.gansuyun.common.GlobalInfoCache;
import com.iflytek.gansuyun.models.DynamicCommentModel;
import com.iflytek.gansuyun.models.UserDynamicInfo;
import com.iflytek.gansuyun.models.UserInfo;
import com.iflytek.gansuyun.utilities.InputDialogShare;
import com.iflytek.gansuyun.utilities.superEdit.SpanTextView;
import com.iflytek.gansuyun.views.DynamicDetailActivity;
import com.iflytek.gansuyun.views.NoScrollGridView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserDynamicAdapter extends BaseAdapter {
    private Context context;
    /**
     * One dialog is built per adapter and reused for every share tap; setMsg replaces its content
     * each time.
     */
    private InputDialogShare dialog;
    /**
     * getCount and every binding index into this list by position, so any change in its size has
     * to be followed by notifyDataSetChanged.
     */
    private ArrayList<UserDynamicInfo> userDynamicInfoArrayList;//动态列表
    private AsyncHttpClient client;
    /**
     * Read once at construction. Its uname marks the user in like lists and its uid is sent as mid
     * when liking.
     */
    private UserInfo userInfo;
    private EduApplication app;
    private static InputMethodManager imm;

    /**
     * The application context must be an EduApplication, or the cast throws ClassCastException.
     * The context itself is used to inflate rows and start activities.
     */
    public UserDynamicAdapter(Context context, ArrayList<UserDynamicInfo> userDynamicInfoArrayList) {
        this.context = context;
        this.userDynamicInfoArrayList = userDynamicInfoArrayList;
        app = (EduApplication) context.getApplicationContext();
        userInfo = GlobalInfoCache.getInstance().getUserInfo();
        client = app.getClient();
        dialog = new InputDialogShare(context, R.style.InputStyle);
        imm = (InputMethodManager) context.getSystemService(context.INPUT_METHOD_SERVICE);
    }

    @Override
    public int getCount() {
        return userDynamicInfoArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @SuppressLint("LongLogTag")
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Viewholder viewholder;
        // Child views are looked up only for a freshly inflated row; a recycled convertView
        // already carries its Viewholder as its tag.
        if (convertView == null) {
            viewholder = new Viewholder();
            convertView = LayoutInflater.from(context).inflate(R.layout.dynamic_item, null);
            viewholder.item = (RelativeLayout) convertView.findViewById(R.id.dynamic_item);
            viewholder.name = (TextView) convertView.findViewById(R.id.dynamic_item_name);
            viewholder.publishtime = (TextView) convertView.findViewById(R.id.dynamic_item_time);
            viewholder.count = (SpanTextView) convertView.findViewById(R.id.dynamic_text_count);

            viewholder.heardimage = (ImageView) convertView.findViewById(R.id.dynamic_item_heard_image);
            viewholder.noScrollGridView = (NoScrollGridView) convertView.findViewById(R.id.dynamic_image_gridview);
            viewholder.btnAllcount = (Button) convertView.findViewById(R.id.dynamic_btn_allcount);
            viewholder.btnComment = (Button) convertView.findViewById(R.id.dynamic_btn_comment);
            viewholder.btnLike = (Button) convertView.findViewById(R.id.dynamic_btn_like);
            viewholder.btnTransmit = (Button) convertView.findViewById(R.id.dynamic_btn_transmit);
            viewholder.tvLikeList = (TextView) convertView.findViewById(R.id.dynamic_item_like_list);
            viewholder.listViewComment = (ListView) convertView.findViewById(R.id.dynamic_item_comment_list);
            convertView.setTag(viewholder);
        } else {
            viewholder = (Viewholder) convertView.getTag();
        }

        // Shows the server's total comment count, not the size of the loaded comment list.
        viewholder.btnComment.setText("评论（" + userDynamicInfoArrayList.get(position).getComment_all_count() + "）");

        final ArrayList<String> list = userDynamicInfoArrayList.get(position).getDiggList();
        if (list.size() > 0) {
            String likeList = "";
            for (int m = 0; m < list.size(); m++)
                likeList = likeList + TextUtils.htmlEncode(list.get(m)) + ",";
            // Drops the trailing comma, which relies on the list being non-empty. For example
            // ["Li","Wang"] becomes "Li,Wang", and the next line appends a grey "共2人".
            likeList = likeList.substring(0, likeList.length() - 1);
            likeList = likeList + "<font color=#999999>" + "共" + list.size() + "人</font>";
            viewholder.tvLikeList.setVisibility(View.VISIBLE);
            viewholder.tvLikeList.setText(Html.fromHtml(likeList));
        } else
            viewholder.tvLikeList.setVisibility(View.GONE);

        // The grid shows only when has_attach is the string "1" and at least one attachment
        // exists. A new UserDynamicAttachAdapter is built on every bind.
        if ("1".equals(userDynamicInfoArrayList.get(position).getHas_attach()) && userDynamicInfoArrayList.get(position).getAttach() != null && userDynamicInfoArrayList.get(position).getAttach().size() > 0) {
            viewholder.noScrollGridView.setVisibility(View.VISIBLE);
            UserDynamicAttachAdapter userDynamicAttachAdapter = new UserDynamicAttachAdapter(context, userDynamicInfoArrayList.get(position).getAttach());
            viewholder.noScrollGridView.setAdapter(userDynamicAttachAdapter);
        } else
            viewholder.noScrollGridView.setVisibility(View.GONE);

        viewholder.count.setHtmlText(userDynamicInfoArrayList.get(position).getFeed_content());
        viewholder.name.setText(userDynamicInfoArrayList.get(position).getUname());
        viewholder.publishtime.setText(userDynamicInfoArrayList.get(position).getPublish_time());
        ImageLoader.getInstance().displayImage(userDynamicInfoArrayList.get(position).getAvatar_middle(), viewholder.heardimage, app.getOptionsForCircleAvatar());
        // Show the "full text" button only when the content runs past two lines
        new GetLineCountAsyncTask(viewholder.count, new ShowAllCallback() {
            @Override
            public void isShow(boolean isShow) {
                if (isShow) {
                    Log.d("userDynamicInfoArrayList.get(position).getFeed_content().length()", userDynamicInfoArrayList.get(position).getFeed_content().length() + "");
                    viewholder.btnAllcount.setVisibility(View.VISIBLE);
                    viewholder.btnAllcount.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, DynamicDetailActivity.class);
                            // The item goes through a static setter rather than an intent extra,
                            // and it is set before startActivity so the new screen can find it.
                            DynamicDetailActivity.setUserDynamicInfo(userDynamicInfoArrayList.get(position));
                            context.startActivity(intent);
                        }
                    });
                } else
                    viewholder.btnAllcount.setVisibility(View.GONE);
            }
        }).start();


        viewholder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, DynamicDetailActivity.class);
                DynamicDetailActivity.setUserDynamicInfo(userDynamicInfoArrayList.get(position));
                context.startActivity(intent);
            }
        });

        viewholder.btnTransmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.setMsg(userDynamicInfoArrayList.get(position));
                dialog.show();
                // Started after show(), so the delayed tap lands on the dialog's visible edit
                // field.
                setKeyboardFocus(dialog.editText);
            }
        });

        viewholder.btnLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current user's name is the duplicate guard: once it is in the list, later
                // taps send no request and change nothing.
                if (!list.contains(userInfo.getUname())) {
                    list.add(userInfo.getUname());
                    // The request is not awaited. The like text below is redrawn at once, and the
                    // request's outcome never changes it.
                    HttpLike(userDynamicInfoArrayList.get(position).getFeed_id());
                    String likeList = "";
                    for (int m = 0; m < list.size(); m++)
                        likeList = likeList + TextUtils.htmlEncode(list.get(m)) + ",";
                    likeList = likeList.substring(0, likeList.length() - 1);
                    likeList = likeList + "<font color=#999999>" + "共" + list.size() + "人</font>";
                    viewholder.tvLikeList.setVisibility(View.VISIBLE);
                    viewholder.tvLikeList.setText(Html.fromHtml(likeList));
                }
            }
        });

        // commentShow decides visibility; HttpGetComment sets it to true, and a second tap on the
        // comment button sets it to false.
        if (userDynamicInfoArrayList.get(position).isCommentShow()) {
            viewholder.listViewComment.setVisibility(View.VISIBLE);
        } else
            viewholder.listViewComment.setVisibility(View.GONE);

        // Built on every bind over the item's comment list. HttpGetComment refills that same list,
        // so the next bind shows the fetched comments.
        DynamicCommentAdapter dynamicCommentAdapter = new DynamicCommentAdapter(context, userDynamicInfoArrayList.get(position).getCommentModelList());
        viewholder.listViewComment.setAdapter(dynamicCommentAdapter);

        viewholder.btnComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Works as a toggle: a hidden list triggers a fetch, which shows the list once
                // comments arrive, and a shown list is simply hidden.
                if (!userDynamicInfoArrayList.get(position).isCommentShow()) {
                    HttpGetComment(userDynamicInfoArrayList.get(position));
                } else
                    userDynamicInfoArrayList.get(position).setCommentShow(false);
                // Rebinds at once. When fetching, the row redraws with the just-emptied comment
                // list, still hidden until the response sets commentShow.
                notifyDataSetChanged();
            }
        });

        return convertView;
    }

    /**
     * Row view references cached in the row's tag, so findViewById runs only when a row is
     * inflated.
     */
    class Viewholder {
        RelativeLayout item;
        TextView name, publishtime, tvLikeList;
        SpanTextView count;
        NoScrollGridView noScrollGridView;
        ImageView heardimage;
        ListView listViewComment;

        Button btnAllcount, btnTransmit, btnComment, btnLike;
    }

    /**
     * Receives true when the content text needs more than two lines.
     */
    interface ShowAllCallback {
        void isShow(boolean isShow);
    }


    // Checks the line count of the text view once it has been laid out
    private class GetLineCountAsyncTask extends AsyncTask<Integer, Integer, Integer> {
        private TextView mtxtView;
        private ShowAllCallback mCallback;

        public GetLineCountAsyncTask(TextView txtView, ShowAllCallback callback) {
            mtxtView = txtView;
            mCallback = callback;
        }

        /**
         * The parameter 0 is ignored by doInBackground.
         */
        public void start() {
            execute(0);
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            new Handler().post(new Runnable() {

                @Override
                public void run() {
                    // Three or more lines report true; one or two lines report false.
                    if (mtxtView.getLineCount() > 2) {
                        mCallback.isShow(true);
                    } else {
                        mCallback.isShow(false);
                    }
                }
            });
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            // Nothing is computed here; the task exists only to reach onPostExecute on a later
            // pass of the main thread.
            return 1;
        }
    }

    // Simulates a tap on the field so that it takes focus and opens the keyboard
    private void setKeyboardFocus(final EditText primaryTextField) {

        // Created on the calling thread, which for click handlers is the main thread. The 100 ms
        // delay lets the just-shown dialog attach its window before the synthetic down and up
        // events at (0,0) give the field focus.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                primaryTextField.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                        MotionEvent.ACTION_DOWN, 0, 0, 0));
                primaryTextField.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                        MotionEvent.ACTION_UP, 0, 0, 0));
            }

        }, 100);
    }

    /**
     * Sends feed_id and the current user's uid as mid. The response is only logged, after
     * stripping byte order marks, and never changes the adapter.
     */
    private void HttpLike(String feed_id) {
        final RequestParams params = new RequestParams();
        params.put("feed_id", feed_id);
        params.put("mid", userInfo.getUid());
        client.get("http://sns.example:9101/EduSNS/addDigg", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                // Decodes with the platform default charset.
                String result = new String(bytes);
                // Strip leading byte order marks
                while (result.startsWith("\uFEFF"))
                    result = result.substring(1);
                Log.e("DYNAMIC_LIKE", result);
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

            }
        });
    }

    /**
     * Replaces the item's comments with up to 400 from page 1 and marks the list shown when at
     * least one comment arrives.
     */
    private void HttpGetComment(final UserDynamicInfo userDynamicInfo) {
        final RequestParams params = new RequestParams();
        params.put("rowId", userDynamicInfo.getFeed_id());
        params.put("page", 1);
        params.put("limit", 400);
        // Cleared before the request so the response's appends don't duplicate old comments. If
        // the request fails, the list stays empty and commentShow is unchanged.
        userDynamicInfo.getCommentModelList().clear();
        client.get("http://sns.example:9101/EduSNS/getCommentList?app=public&table=feed", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String result = new String(bytes);
                // Strip leading byte order marks
                while (result.startsWith("\uFEFF"))
                    result = result.substring(1);
                Log.e("SHARE_DYNAMIC", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Only status 1 is processed; any other status leaves the list empty and the
                    // row unchanged.
                    if (jsonObject.optInt("status") == 1) {
                        JSONArray jsonArray = jsonObject.optJSONArray("data");
                        for (int k = 0; k < jsonArray.length(); k++) {
                            JSONObject jsonObject1 = jsonArray.getJSONObject(k);
                            DynamicCommentModel dynamicCommentModel = new DynamicCommentModel();
                            // getString and getLong throw JSONException on a missing key. The
                            // catch then ends the loop with the earlier comments already added,
                            // and skips both setting commentShow and the redraw.
                            dynamicCommentModel.setUid(jsonObject1.getString("uid"));
                            dynamicCommentModel.setContent(jsonObject1.getString("content"));
                            dynamicCommentModel.setCtime(jsonObject1.getLong("ctime"));
                            dynamicCommentModel.setComment_id(jsonObject1.getString("comment_id"));

                            // Name and avatar come from the nested user_info object, not from the
                            // comment itself.
                            dynamicCommentModel.setUname(jsonObject1.getJSONObject("user_info").getString("uname"));
                            dynamicCommentModel.setAvatar_middle(jsonObject1.getJSONObject("user_info").getString("avatar_middle"));
                            userDynamicInfo.getCommentModelList().add(dynamicCommentModel);
                        }
                        if (userDynamicInfo.getCommentModelList().size() == 0)
                            userDynamicInfo.setCommentShow(false);
                        else
                            userDynamicInfo.setCommentShow(true);
                        // Rebinds all rows so the comment list and its visibility take effect.
                        notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

            }
        });
    }
}
