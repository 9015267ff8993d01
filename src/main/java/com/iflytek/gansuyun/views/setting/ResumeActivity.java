/*
 * Edits the user's self-introduction and saves it as the "intro" profile field. The text to edit
 * comes from the "resume" intent extra, and the save button sends it through ModifyInfo.
 * ModifyInfo's HTTP callbacks never touch views themselves; they post BaseEvents on the default
 * EventBus. onEventMainThread receives these on the main thread, closes the dialog, and either
 * finishes with the cached UserInfo updated or shows an error. The activity is registered on the
 * bus in onCreate and unregistered in onDestroy, so it receives events only while it exists.
 */
package com.iflytek.gansuyun.views.setting;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.iflytek.gansuyun.R;
import com.iflytek.gansuyun.callback.OnCancelRequest;
import com.iflytek.gansuyun.common.BaseActivity;
import com.iflytek.gansuyun.common.EduApplication;
import com.iflytek.gansuyun.common.GlobalInfoCache;
import com.iflytek.gansuyun.events.BaseEvents;
import com.iflytek.gansuyun.events.EventsConfig;
import com.iflytek.gansuyun.models.UserInfo;
import com.iflytek.utilities.DialogUtil;
import com.iflytek.utilities.ToastUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import de.greenrobot.event.EventBus;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人简历
 *
 */
public class ResumeActivity extends BaseActivity {
    private EditText editText;
    private AsyncHttpClient client;
    private UserInfo userInfo;
    private EduApplication app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.resume_layout);
        // Registration must happen before any save so that the result event is delivered here.
        EventBus.getDefault().register(this);
        app=(EduApplication)getApplicationContext();
        userInfo = GlobalInfoCache.getInstance().getUserInfo();
        client = app.getClient();
        editText = (EditText) findViewById(R.id.edit_resume);
        String str=getIntent().getStringExtra("resume");
        editText.setText(str);
        // Puts the cursor after the existing text; str must not be null, so the screen has to be
        // started with the "resume" extra.
        editText.setSelection(str.length());
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty introduction is refused locally, and nothing is sent.
                if (editText.getText().toString().length() <= 0) {
                    ToastUtil.showNoticeToast(ResumeActivity.this, "请输入内容");
                } else {
                    //修改信息
                    ModifyInfo("intro");
                    DialogUtil.showLoadingDialog(ResumeActivity.this, new OnCancelRequest() {
                        @Override
                        public void cancelRequest() {
                            client.cancelAllRequests(true);
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Every BaseEvents posted reaches this method; types other than the two resume results fall to
     * default and are ignored.
     */
    public void onEventMainThread(BaseEvents event) {
        switch (event.getType()) {
            // save succeeded
            case EventsConfig.SETTING_MODIFY_RESUME_SUCCESS:
                DialogUtil.cancleLoadingDialog(ResumeActivity.this);
                finish();
                // The cached intro changes only after the server accepted it, so the profile
                // screen reads the new text when it resumes.
                userInfo.setIntro(editText.getText().toString());
                break;
            // save failed
            case EventsConfig.SETTING_MODIFY_RESUME_FAILURE:
                DialogUtil.cancleLoadingDialog(ResumeActivity.this);
                // The data is the server's "msg" on a false status, "保存失败!" on a parse error, and
                // nothing on a network failure.
                ToastUtil.showErrorToast(ResumeActivity.this, (String)event.getData());
                break;
            default:
                break;
        }
    }


    private void ModifyInfo(final String str) {
        RequestParams params = new RequestParams();
        params.put("uid", userInfo.getUid());
        // The parameter name doubles as the profile field key; the only caller passes "intro".
        params.put(str, editText.getText().toString());
        client.get("http://api.school-portal.example:9101/EduSNS/doSaveProfile", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String json = new String(responseBody);
                // The byte order mark is dropped before parsing, since the JSONObject parse would
                // otherwise fail.
                if (json.startsWith("\uFEFF")) {
                    json = json.substring(1);
                }
                Log.e("MODIFY_INFO", json);
                try {
                    JSONObject result = new JSONObject(json);
                    // optString does not throw when "msg" is missing, so a reply without it still
                    // reaches the status check.
                    String warning= result.optString("msg");
                    if (result.getBoolean("status")) {
                        EventBus.getDefault().post(new BaseEvents(EventsConfig.SETTING_MODIFY_RESUME_SUCCESS));
                    } else {
                        EventBus.getDefault().post(new BaseEvents(EventsConfig.SETTING_MODIFY_RESUME_FAILURE,warning));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    EventBus.getDefault().post(new BaseEvents(EventsConfig.SETTING_MODIFY_RESUME_FAILURE,"保存失败!"));

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Posted without data, unlike the other failure paths.
                EventBus.getDefault().post(new BaseEvents(EventsConfig.SETTING_MODIFY_RESUME_FAILURE));
            }
        });
    }
}
