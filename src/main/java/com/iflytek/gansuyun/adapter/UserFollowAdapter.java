/*
 * Backs a list of users that either follow the current user or are followed by them, drawing each
 * row with name, school, avatar and follow state, and letting the user follow or unfollow from the
 * row. A tap on the add icon opens a confirm dialog. Confirming shows a loading dialog and sends a
 * GET through the application's shared AsyncHttpClient, via doFollow then httpGet, or unFollow
 * then unHttpGet. The HTTP callbacks post a Message carrying the row position and response text to
 * a Handler whose callback is this adapter. handleMessage closes the loading dialog, parses the
 * JSON and, on success, flips the row's following flag and redraws the list.
 */
package com.iflytek.gansuyun.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.gansuyun.R;
import com.iflytek.gansuyun.callback.OnCancelRequest;
import com.iflytek.gansuyun.common.EduApplication;
import com.iflytek.gansuyun.common.UrlConfig;
import com.iflytek.gansuyun.models.UserFollowingInfo;
import com.iflytek.gansuyun.models.UserInfo;
import com.iflytek.utilities.DialogUtil;
import com.iflytek.utilities.ToastUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @功能：用户好友列表
 */
public class UserFollowAdapter extends BaseAdapter implements Handler.Callback {
    private Context context;
    private ArrayList<UserFollowingInfo> userFollowingInfos;
    private AsyncHttpClient client;
    private EduApplication app;
    /**
     * Only "follower" and "following" are matched in doFollow and unFollow; any other value sends
     * the request with no fid parameter.
     */
    private String type;// 我关注的/关注我的
    private UserInfo userInfo;
    /**
     * What-codes of the Messages posted by the HTTP callbacks, switched on in handleMessage;
     * success messages also carry the row position in arg1 and the response text in obj.
     */
    private static final int FOLLOWER_SUCCESS = 1;
    private static final int FOLLOWER_FAILURE = 2;
    private static final int UNFOLLOW_SUCCESS = 3;
    private static final int UNFOLLOW_FAILURE = 4;
    private Handler handler;

    public UserFollowAdapter(Context context, ArrayList<UserFollowingInfo> userFollowingInfos, String type,
                             UserInfo userInfo) {
        this.context = context;
        this.type = type;
        this.userFollowingInfos = userFollowingInfos;
        // The client taken here is application-wide, so it is the same one whose requests every
        // loading dialog in this adapter cancels.
        app = (EduApplication) context.getApplicationContext();
        client = app.getClient();
        this.userInfo = userInfo;
        // Created without a Looper argument, so it binds to the Looper of the thread running this
        // constructor, and handleMessage runs there rather than on the HTTP callback thread.
        handler = new Handler(this);
    }

    @Override
    public int getCount() {
        return userFollowingInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View viewConvert, ViewGroup parent) {
        ViewHolder viewholder;
        // A fresh view is inflated and its children looked up once, kept in a ViewHolder tag; a
        // recycled view reuses that holder, so every child below must be reset on each call or it
        // shows another row's state.
        if (viewConvert == null) {
            viewholder = new ViewHolder();
            viewConvert = LayoutInflater.from(context).inflate(R.layout.follow_item, null);
            viewholder.add = (ImageView) viewConvert.findViewById(R.id.btn_fo_add);
            viewholder.heart = (ImageView) viewConvert.findViewById(R.id.follow_layout_image);
            viewholder.friend = (ImageView) viewConvert.findViewById(R.id.btn_fo_friend);
            viewholder.name = (TextView) viewConvert.findViewById(R.id.follow_text_name);
            viewholder.count = (TextView) viewConvert.findViewById(R.id.follow_text_count);

            viewConvert.setTag(viewholder);
        } else {
            viewholder = (ViewHolder) viewConvert.getTag();
        }
        // 是否已关注
        if (userFollowingInfos.get(position).getFollowing() == 1) {
            viewholder.add.setImageDrawable(context.getResources().getDrawable(R.drawable.fo_ing));
        } else {
            viewholder.add.setImageDrawable(context.getResources().getDrawable(R.drawable.fo_add));
        }
        // The friend badge needs both flags equal to 1: follower 1 with following 0 hides it, and
        // once a follow succeeds and sets following to 1, the redraw shows it.
        if (userFollowingInfos.get(position).getFollower() == 1 && userFollowingInfos.get(position).getFollowing() == 1) {
            viewholder.friend.setVisibility(View.VISIBLE);
            viewholder.friend.setImageDrawable(context.getResources().getDrawable(R.drawable.fo_friend));
        } else {
            viewholder.friend.setVisibility(View.GONE);
        }
        // The listener is replaced on every call so a recycled row acts on its current position;
        // it reads getFollowing at tap time, choosing unfollow for 1 and follow for anything else.
        viewholder.add.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                if (userFollowingInfos.get(position).getFollowing() == 1) {
                    // 设置dialog提示用户取消关注
                    DialogUtil.showChooseDialog(context, "确定取消关注吗？", "取消", "确定", new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // 取消
                            DialogUtil.cancleChooseDialog(context);
                        }
                    }, new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // 点击确认选择 关闭对话框
                            DialogUtil.cancleChooseDialog(context);
                            // 取消关注
                            DialogUtil.showLoadingDialog(context, new OnCancelRequest() {

                                @Override
                                public void cancelRequest() {
                                    // cancelAllRequests stops every pending request on the
                                    // application-wide client, not only the follow request started
                                    // below.
                                    client.cancelAllRequests(true);
                                }
                            });
                            // Runs after the loading dialog is shown, so the dialog is already up
                            // when the response arrives; handleMessage closes it on both success
                            // and failure.
                            unFollow(userFollowingInfos.get(position), position);
                        }
                    });
                } else {
                    // 设置dialog提示用户关注
                    DialogUtil.showChooseDialog(context, "确定加关注吗？", "取消", "确定", new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // 取消
                            DialogUtil.cancleChooseDialog(context);
                        }
                    }, new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // 点击确认选择 关闭对话框
                            DialogUtil.cancleChooseDialog(context);
                            // 加关注
                            DialogUtil.showLoadingDialog(context, new OnCancelRequest() {

                                @Override
                                public void cancelRequest() {
                                    client.cancelAllRequests(true);
                                }
                            });
                            doFollow(userFollowingInfos.get(position), position);
                        }
                    });
                }
            }
        });
        // The second text view, named count, shows the school.
        viewholder.name.setText(userFollowingInfos.get(position).getUname());
        viewholder.count.setText(userFollowingInfos.get(position).getSchool());
        // Loads the avatar into the view held as heart, using the application's circle-avatar
        // display options.
        ImageLoader.getInstance().displayImage(userFollowingInfos.get(position).getAvatar_middle(), viewholder.heart,
                app.getOptionsForCircleAvatar());
        return viewConvert;
    }

    /**
     * @功能：取消好友关注
     */
    private void unFollow(UserFollowingInfo userFollowingInfo, int position) {
        RequestParams params = new RequestParams();
        // In the follower list the other user's id is the row's uid, and in the following list it
        // is the row's fid; the current user's uid is sent as uid in both cases.
        if ("follower".equals(type)) {
            params.put("fid", userFollowingInfo.getUid());
        } else if ("following".equals(type)) {
            params.put("fid", userFollowingInfo.getFid());
        }
        params.put("uid", userInfo.getUid());
        unHttpGet(params, position);
    }

    /**
     * @功能：加好友关注
     */
    private void doFollow(UserFollowingInfo userFollowingInfo, int position) {
        RequestParams params = new RequestParams();
        // Same id choice as unFollow; only the endpoint reached through httpGet differs.
        if ("follower".equals(type)) {
            params.put("fid", userFollowingInfo.getUid());
        } else if ("following".equals(type)) {
            params.put("fid", userFollowingInfo.getFid());
        }
        params.put("uid", userInfo.getUid());
        httpGet(params, position);
    }

    /**
     * @功能：取消好友关注
     */
    private void unHttpGet(RequestParams params, final int position) {
        // Both callbacks only post a Message, leaving all dialog, toast and list work to
        // handleMessage on the handler's thread.
        client.get(UrlConfig.UN_FOLLOW_URL, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                System.out.println(new String(response));
                Message message = new Message();
                message.what = UNFOLLOW_SUCCESS;
                message.arg1 = position;
                message.obj = new String(response);
                handler.sendMessage(message);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Failure messages carry no position or body, because the handler only closes the
                // dialog and shows an error toast.
                Message msg = handler.obtainMessage(UNFOLLOW_FAILURE);
                handler.sendMessage(msg);
            }

        });
    }

    /**
     * @功能：加关注
     */
    private void httpGet(RequestParams params, final int position) {
        client.get(UrlConfig.DO_FOLLOW_URL, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // 成功
                Message message = new Message();
                message.what = FOLLOWER_SUCCESS;
                message.arg1 = position;
                message.obj = new String(response);
                handler.sendMessage(message);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Message msg = handler.obtainMessage(FOLLOWER_FAILURE);
                handler.sendMessage(msg);
            }

        });
    }

    class ViewHolder {
        ImageView add, heart, friend;
        TextView name, count;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returns false after every case, so the Handler then also runs its own handleMessage,
        // which this plain Handler leaves empty.
        switch (msg.what) {
        // 请求成功
            case FOLLOWER_SUCCESS:
                DialogUtil.cancleLoadingDialog(context);
                String streamData = null;
                streamData = msg.obj.toString();
                try {
                    // 去掉bom文件
                    String strResult = new String(streamData);
                    // Strips every leading U+FEFF byte-order mark, since JSONObject rejects text
                    // that does not begin with '{'; a body starting with two marks loses both
                    // before parsing.
                    while (strResult.startsWith("\uFEFF")) {
                        strResult = strResult.substring(1);
                    }
                    JSONObject result = new JSONObject(strResult);
                    // Only a true status shows the server's message and changes the row; a false
                    // status leaves the row unchanged with no toast, and a missing key throws
                    // JSONException, which is only printed.
                    if (result.getBoolean("status")) {
                        ToastUtil.showHookToast(context, result.getString("message"));
                        // Updates the row at the position captured when the request started;
                        // notifyDataSetChanged reruns getView, which swaps the icon to fo_ing.
                        userFollowingInfos.get(msg.arg1).setFollowing(1);
                        UserFollowAdapter.this.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case FOLLOWER_FAILURE:
                DialogUtil.cancleLoadingDialog(context);
                ToastUtil.showErrorToast(context, "关注失败");
                break;
            case UNFOLLOW_SUCCESS:
                DialogUtil.cancleLoadingDialog(context);
                // streamData was declared in the first case but is scoped to the whole switch
                // block, so this case reassigns it.
                streamData = null;
                streamData = msg.obj.toString();
                try {
                    String strResult = new String(streamData);
                    while (strResult.startsWith("\uFEFF")) {
                        strResult = strResult.substring(1);
                    }
                    JSONObject result = new JSONObject(strResult);
                    if (result.getBoolean("status")) {
                        ToastUtil.showHookToast(context, result.getString("message"));
                        // Setting following to 0 also hides the friend badge on the redraw.
                        userFollowingInfos.get(msg.arg1).setFollowing(0);
                        UserFollowAdapter.this.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case UNFOLLOW_FAILURE:
                DialogUtil.cancleLoadingDialog(context);
                ToastUtil.showErrorToast(context, "取消关注失败");
                break;
            default:
                break;
        }
        return false;
    }
}
