/*
 * Changes the user's password and then forces a fresh sign-in. The sure button's listener checks
 * the three fields in a fixed order; if all pass, it calls ModifyPassword and shows a cancellable
 * loading dialog. ModifyPassword sends the uid with the old, new and repeated passwords. A true
 * "status" clears the stored login flag, closes every activity, opens LoginActivity and queues a
 * Logout task. Any other outcome closes the dialog and shows an error.
 */
package com.iflytek.gansuyun.views.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.iflytek.gansuyun.R;
import com.iflytek.gansuyun.callback.OnCancelRequest;
import com.iflytek.gansuyun.common.BaseActivity;
import com.iflytek.gansuyun.common.EduApplication;
import com.iflytek.gansuyun.common.GlobalInfoCache;
import com.iflytek.gansuyun.models.UserInfo;
import com.iflytek.gansuyun.views.LoginActivity;
import com.iflytek.im.taskLoader.UnicExecutorPool;
import com.iflytek.im.taskLoader.task.Logout;
import com.iflytek.utilities.DialogUtil;
import com.iflytek.utilities.ToastUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码
 *
 */
public class PasswordActivity extends BaseActivity {
    private Button btnSure;
    private EditText pswOld;
    private EditText pswNew;
    private EditText pswReNew;
    private EduApplication app;
    private AsyncHttpClient client;
    private UserInfo userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.password_layout);
        app = (EduApplication) getApplicationContext();
        userInfo = GlobalInfoCache.getInstance().getUserInfo();
        client = app.getClient();
        init();
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void init() {
        btnSure = (Button) findViewById(R.id.password_sure);
        pswOld = (EditText) findViewById(R.id.password_old);
        pswNew = (EditText) findViewById(R.id.password_new);
        pswReNew = (EditText) findViewById(R.id.password_renew);
        btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks stop at the first failure, so only one toast shows. For example, old
                // "abc" with new "12345" stops at the six-character minimum before the repeat is
                // looked at.
                if (pswOld.getText().toString().length() <= 0) {
                    ToastUtil.showNoticeToast(PasswordActivity.this, "请输入原始密码");
                } else if (pswNew.getText().toString().length() < 6) {
                    ToastUtil.showNoticeToast(PasswordActivity.this, "密码最少为6位");
                } else if (pswReNew.getText().toString().length() < 6) {
                    ToastUtil.showNoticeToast(PasswordActivity.this, "请重复新密码");
                } else if (!pswReNew.getText().toString().equals(pswNew.getText().toString())) {
                    ToastUtil.showNoticeToast(PasswordActivity.this, "两次输入的密码不匹配");
                } else if (pswOld.getText().toString().equals(pswNew.getText().toString())) {
                    ToastUtil.showNoticeToast(PasswordActivity.this, "新密码不能与旧密码相同");
                } else {
                    ModifyPassword();
                    // Cancelling the dialog cancels every pending request on the client from
                    // app.getClient(), not only this one.
                    DialogUtil.showLoadingDialog(PasswordActivity.this, new OnCancelRequest() {
                        @Override
                        public void cancelRequest() {
                            client.cancelAllRequests(true);
                        }
                    });
                }
            }
        });
    }

    private void ModifyPassword() {
        RequestParams params = new RequestParams();
        // The server key is "mid" here, but the value is the same uid that the profile screens
        // send as "uid".
        params.put("mid", userInfo.getUid());
        params.put("oldpassword", pswOld.getText().toString());
        params.put("password", pswNew.getText().toString());
        params.put("repassword", pswReNew.getText().toString());
        client.get("http://api.school-portal.example:9101/EduSNS/doModifyPassword",
                params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int i, Header[] headers, byte[] bytes) {
                        String s = new String(bytes);
                        try {
                            JSONObject jo = new JSONObject(s);
                            // optBoolean yields false for a missing or non-boolean "status", so
                            // such replies take the error branch.
                            if (jo.optBoolean("status")) {
                                // The IsLogined flag in "userinfo" is cleared before leaving, so
                                // the stored state no longer marks the user as signed in after the
                                // password change.
                                getSharedPreferences("userinfo", 0).edit().putBoolean("IsLogined", false).commit();
                                finish();
                                killAllActivity();
                                startActivity(new Intent(PasswordActivity.this, LoginActivity.class));
                                // Logout is submitted to UnicExecutorPool after the login screen
                                // has been started, so it runs outside this callback.
                                UnicExecutorPool.getInstance().submit(new Logout(null));
                            } else {
                                DialogUtil.cancleLoadingDialog(PasswordActivity.this);
                                // getString throws if the reply has no "message"; that is caught
                                // below and shows the generic "失败" instead.
                                ToastUtil.showErrorToast(PasswordActivity.this, jo.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            DialogUtil.cancleLoadingDialog(PasswordActivity.this);
                            ToastUtil.showErrorToast(PasswordActivity.this, "失败");
                        }
                    }

                    @Override
                    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                        DialogUtil.cancleLoadingDialog(PasswordActivity.this);
                        ToastUtil.showErrorToast(PasswordActivity.this, "网络连接错误");
                    }
                });
    }
}
