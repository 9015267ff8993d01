/*
 * Shows the accounts the current user follows, lets the user narrow them by typing, and returns
 * the chosen name to the calling screen. onCreate takes the shared HTTP client and the cached
 * user, and init then builds the views, binds the adapter and starts GetFriends. The response
 * fills listFriends with the full set and listFriendsCur with the shown set, and each text change
 * rebuilds listFriendsCur from listFriends. Picking a row returns result code 2 with a "name"
 * extra, and the close button sets result code 0.
 */
package com.iflytek.gansuyun.views;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.iflytek.gansuyun.R;
import com.iflytek.gansuyun.adapter.AtAdapter;
import com.iflytek.gansuyun.common.BaseActivity;
import com.iflytek.gansuyun.common.EduApplication;
import com.iflytek.gansuyun.common.GlobalInfoCache;
import com.iflytek.gansuyun.models.AtModel;
import com.iflytek.gansuyun.models.UserInfo;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AtActivity extends BaseActivity  {

    private AsyncHttpClient client;
    private EduApplication app;
    private UserInfo userInfo;

    private EditText editSearch;//搜索框
    private ListView listView;
    private AtAdapter atAdapter;
    /**
     * Static, so it is shared by every instance and reassigned in each onCreate.
     */
    private static InputMethodManager imm;
    /**
     * listFriends keeps everything fetched and listFriendsCur is the subset on screen. The adapter
     * holds listFriendsCur itself, so that list is cleared and refilled in place and never
     * replaced.
     */
    private List<AtModel> listFriends, listFriendsCur;//返回朋友

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        app = (EduApplication) getApplicationContext();
        userInfo = GlobalInfoCache.getInstance().getUserInfo();

        client = app.getClient();
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        init();
    }

    private void init() {
        setContentView(R.layout.at_layout);

        editSearch = (EditText) findViewById(R.id.at_search);
        listView = (ListView) findViewById(R.id.at_friends_list);

        //获取圈友列表
        listFriends = new ArrayList<AtModel>();
        listFriendsCur = new ArrayList<AtModel>();
        // The adapter is bound before the request is sent, so the list shows nothing until
        // onSuccess adds entries.
        atAdapter = new AtAdapter(AtActivity.this, listFriendsCur);
        listView.setAdapter(atAdapter);
        GetFriends();
        //关闭按钮
        findViewById(R.id.at_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imm.hideSoftInputFromWindow(editSearch.getWindowToken(), 0); //强制隐藏键
                finish();
                setResult(0);
            }
        });
        //点击listView
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // position indexes the filtered listFriendsCur, so the returned name is the one in
                // the row that was tapped, even after filtering.
                intent.putExtra("name", listFriendsCur.get(position).getName());
                setResult(2, intent);
                finish();
            }
        });
        //当文本框改动时
        editSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reads the whole box rather than using the change arguments, so typing, deleting
                // and pasting all rebuild the list from scratch.
                String searchStr = editSearch.getText().toString();
                listFriendsCur.clear();
                for (AtModel at : listFriends) {
                    // A case-sensitive substring test on each stored name; an empty box matches
                    // every entry and restores the full list. For example, "an" keeps "Wang An"
                    // and drops "Li Ming".
                    if (at.getName().contains(searchStr)) {
                        listFriendsCur.add(at);
                    }
                }
                atAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Asks for up to 1000 followed accounts of the current user's uid, so userInfo must already be
     * set by GlobalInfoCache. The callback adds the results to both lists and refreshes the
     * adapter.
     */
    private void GetFriends() {
        RequestParams params = new RequestParams();
        params.put("limit", 1000);
        params.put("mid", userInfo.getUid());
        client.get("http://edu-server.example:9101/EduSNS/getMyFollowing", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response = new String(responseBody);
                // Strips any leading byte order marks, which JSONObject would otherwise reject as
                // an unexpected character at the start of the text.
                while (response.startsWith("\uFEFF")) {
                    response = response.substring(1);
                }
                Log.e("MY_FRIENDS", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray array = jsonObject.getJSONArray("data");
                    // Every element needs both "avatar_middle" and "uname". A missing key throws
                    // JSONException, which stops the loop at that element and skips the adapter
                    // refresh below.
                    for (int i = 0; i < array.length(); i++) {
                        AtModel model = new AtModel();
                        model.setHead(array.getJSONObject(i).getString("avatar_middle"));
                        model.setName(array.getJSONObject(i).getString("uname"));
                        listFriends.add(model);
                        // The same model object goes into both lists, so before any typing the
                        // shown list equals the full list.
                        listFriendsCur.add(model);
                    }
                    atAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }
        });
    }
}
