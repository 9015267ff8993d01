/*
 * Lets the user pick a grade for a subject chosen on an earlier screen and saves the pair to the
 * server. The grade names and their codes arrive through the static setListGrade before the
 * activity starts. onCreate reads the subject name and code from the intent, and init fills the
 * list with the user's current grade marked. Tapping a row calls ModifyInfo, which sends the uid,
 * subject code and grade code. Only when the reply's "status" is true does it update the cached
 * UserInfo, call SubjectActivity.kill() and close.
 */
package com.iflytek.gansuyun.views.setting;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.iflytek.gansuyun.R;
import com.iflytek.gansuyun.adapter.GradeAdapter;
import com.iflytek.gansuyun.callback.OnCancelRequest;
import com.iflytek.gansuyun.common.BaseActivity;
import com.iflytek.gansuyun.common.EduApplication;
import com.iflytek.gansuyun.common.GlobalInfoCache;
import com.iflytek.gansuyun.models.UserInfo;
import com.iflytek.utilities.DialogUtil;
import com.iflytek.utilities.ToastUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 年级选择界面
 *
 */
public class GradeActivity extends BaseActivity {
    /**
     * Grade names, parallel to listGradeCode: the name and the code at the same index describe one
     * grade. Being static, they outlive the activity and are shared by every instance.
     */
    private static List<String> listGrade;
    private static List<String> listGradeCode;
    private GradeAdapter adapter;
    private ListView listView;
    private EduApplication app;
    private AsyncHttpClient client;
    private UserInfo userInfo;
    private String subject;
    private String subjectCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the lists set by setListGrade there is nothing to show or send, so the screen
        // closes before inflating a layout.
        if (listGrade == null || listGradeCode == null) {
            finish();
            return;
        }
        setContentView(R.layout.grade_layout);
        app = (EduApplication) getApplicationContext();
        userInfo = GlobalInfoCache.getInstance().getUserInfo();
        client = app.getClient();
        subject = getIntent().getStringExtra("subject");
        subjectCode = getIntent().getStringExtra("subjectcode");
        init();
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void init() {
        listView = (ListView) findViewById(R.id.grade_list);
        // indexOf returns -1 when the user's stored grade is not among the names, so the adapter
        // then starts with no matching row.
        adapter = new GradeAdapter(this, listGrade, listGrade.indexOf(userInfo.getGrade()));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
                adapter.setCurrent(position);
                adapter.notifyDataSetChanged();
                //修改信息
                ModifyInfo(position);
                // The dialog's cancel action cancels every pending request on the client,
                // including the save just started.
                DialogUtil.showLoadingDialog(GradeActivity.this, new OnCancelRequest() {
                    @Override
                    public void cancelRequest() {
                        client.cancelAllRequests(true);
                    }
                });
            }
        });
    }

    public static void setListGrade(List<String> grade,List<String> code) {
        listGrade = grade;
        listGradeCode=code;
    }

    private void ModifyInfo(final int k) {
        RequestParams params = new RequestParams();
        params.put("uid", userInfo.getUid());
        params.put("subject", subjectCode);
        // The code is taken at the tapped position, so both lists must share order and length. For
        // example, names ["一年级","二年级"] with codes ["g1","g2"] and a tap on row 1 sends "g2" and
        // later stores "二年级".
        params.put("grade", listGradeCode.get(k));
        client.get("http://api.school-portal.example:9101/EduSNS/doSaveProfile", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String json = new String(responseBody);
                // A leading byte order mark would make the JSONObject parse fail, so it is dropped
                // first.
                if (json.startsWith("\uFEFF")) {
                    json = json.substring(1);
                }
                Log.e("MODIFY_INFO", json);
                try {
                    JSONObject result = new JSONObject(json);
                    // getBoolean throws when "status" is missing or not a boolean; that lands in
                    // the catch and shows the same toast as a false status.
                    if (result.getBoolean("status")) {
                       DialogUtil.cancleLoadingDialog(GradeActivity.this);
                       SubjectActivity.kill();
                        finish();
                        // The cached user changes only after the server accepted the change, and
                        // these writes still apply after finish has been called.
                        userInfo.setSubject(subject);
                        userInfo.setGrade(listGrade.get(k));
                    } else {
                        ToastUtil.showErrorToast(GradeActivity.this, "修改失败");
                        DialogUtil.cancleLoadingDialog(GradeActivity.this);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showErrorToast(GradeActivity.this, "修改失败");
                    DialogUtil.cancleLoadingDialog(GradeActivity.this);

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A network or HTTP error only closes the dialog and toasts; the list keeps the
                // tapped row marked.
                ToastUtil.showErrorToast(GradeActivity.this, "修改失败");
                DialogUtil.cancleLoadingDialog(GradeActivity.this);
            }
        });
    }


}
