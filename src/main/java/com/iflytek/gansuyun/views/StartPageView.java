/*
 * Splash screen that waits one second and then either resumes a saved login or opens
 * LoginActivity. If the "IsLogined" preference is set and the local user DB has a record,
 * handleMessage starts a chain of asynchronous steps. converUname maps the stored login to a
 * platform account name; getLoginInfo logs in with that name and the stored password and caches
 * the user info; IMInit submits an IM Login task whose callback opens HomepageView. Each step
 * calls the next only on success, and any failure shows a toast and goes to launchLoginActivity,
 * which also finishes this screen. Only the first stored user is ever used.
 */
package com.iflytek.gansuyun.views;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.iflytek.gansuyun.R;
import com.iflytek.gansuyun.common.BaseActivity;
import com.iflytek.gansuyun.common.EduApplication;
import com.iflytek.gansuyun.common.GlobalInfoCache;
import com.iflytek.gansuyun.db.DBUserManager;
import com.iflytek.gansuyun.im.AppConfig;
import com.iflytek.gansuyun.models.LoginInfo;
import com.iflytek.gansuyun.models.UserInfo;
import com.iflytek.im.controller.MyConnectionConfiguration;
import com.iflytek.im.taskLoader.UnicExecutorPool;
import com.iflytek.im.taskLoader.task.Login;
import com.iflytek.utilities.JsonUtil;
import com.iflytek.utilities.ToastUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class StartPageView extends BaseActivity implements Handler.Callback {
	private static final String TAG = "StartPageView";
	/**
	 * Message code for the delayed start-up check handled in handleMessage.
	 */
	private static final int LOGIN_DELAY = 1;

	private EduApplication app;
	private SharedPreferences sharedPreferences;
	private boolean isLogined;
	private AsyncHttpClient client;
	private Handler handler;

	/**
	 * Users read from the DB in init. Only index 0 is used; handleMessage checks that the list is
	 * non-empty before the chain starts, and getLoginInfo relies on that check.
	 */
	private List<UserInfo> userList;
	private UserInfo userInfo;
	private LoginInfo loginInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start_page_view);
		init();
		// The handler is created in init, so init must run before this call.
		handler.sendEmptyMessageDelayed(LOGIN_DELAY, 1000);
	}

	private void init() {
		app = (EduApplication) getApplicationContext();
		sharedPreferences = getSharedPreferences("userinfo", 0);
		isLogined = sharedPreferences.getBoolean("IsLogined", false);

		userList = new ArrayList<UserInfo>();
		userList.addAll(DBUserManager.getInstance().query());
		client = app.getClient();
		// This activity is the Callback, so the delayed message is handled in handleMessage on the
		// main thread.
		handler = new Handler(this);

	}

	/**
	 * 获取登陆信息
	 */
	private void getLoginInfo(final String uname) {
		Log.d(TAG, "getLoginInfo uname =" + uname);
		RequestParams params = new RequestParams();
		params.put("account", uname);
		// The password comes from the stored record, not from user input.
		params.put("password", userList.get(0).getPassword());

		client.get(this, "http://school.example:9101/EduSNS/login?", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int i, Header[] head, byte[] bt) {
						Log.d(TAG, "getLoginInfo onSuccess i=" + i);
						try {
							String result = new String(bt, "utf-8");

							loginInfo = JsonUtil.login(result);
							// On a "success" message, userInfo is filled from the response data
							// and takes the stored login and password plus the converted name. It
							// is then published through GlobalInfoCache before IMInit reads it.
							if ("success".equals(loginInfo.getMsg())) {
								userInfo = JsonUtil
										.getUserInfo(loginInfo.getData());
								// The IM step later uses this original stored login, not the
								// converted name.
								userInfo.setLogin(userList.get(0).getLogin());
								userInfo.setConvertLogin(uname);
								userInfo.setPassword(userList.get(0)
										.getPassword());
								GlobalInfoCache.getInstance().setUserInfo(
										userInfo);
							}
							if (loginInfo != null) {
								// Continuing requires both the "success" message and status 200;
								// otherwise the server's message is toasted.
								if ("success".equals(loginInfo.getMsg())
										&& loginInfo.getStatus() == 200) {

									IMInit();
								} else {
									Toast.makeText(StartPageView.this,
											loginInfo.getMsg(),
											Toast.LENGTH_SHORT).show();
									launchLoginActivity();
								}
							} else {
								Toast.makeText(StartPageView.this, "联网失败",
										Toast.LENGTH_SHORT).show();
								launchLoginActivity();
							}
						} catch (Exception e) {
							Toast.makeText(StartPageView.this, "联网失败",
									Toast.LENGTH_SHORT).show();
							launchLoginActivity();
						}
					}

					@Override
					public void onFailure(int i, Header[] head, byte[] bt,
							Throwable thr) {
						Log.e(TAG, "getLoginInfo onFailure i=" + i);
						Toast.makeText(StartPageView.this, "联网失败",
								Toast.LENGTH_SHORT).show();
						launchLoginActivity();
					}
				});
	}

	/**
	 * 启动IM登陆，由于需要转换用户名，所以此方法的调用放到获取登录信息成功之后来调用
	 */
	public void IMInit() {
			// Built from the userInfo field, so this must run after getLoginInfo has set it.
			MyConnectionConfiguration config = new MyConnectionConfiguration(
					userInfo.getLogin(), userInfo.getPassword(),
					AppConfig.getXMPPHost(),
					AppConfig.getXMPPPort(), AppConfig.getServiceName(),
					AppConfig.getResource(),AppConfig.getDownloadAddr());
			UnicExecutorPool.getInstance().submit(
					new Login(config, new Handler.Callback() {

						@Override
						public boolean handleMessage(Message msg) {
							// Codes from the Login task. The five named failure codes and any
							// unknown code all lead to the login screen.
							switch (msg.what) {
							case Login.PROFILE_FAILED:
							case Login.GROUP_FAILED:
							case Login.UNAUTHORIZED:
							case Login.UNCONNECTED:
							case Login.FAILED:
								ToastUtil
										.showErrorToast(StartPageView.this, "IM登陆失败");
								launchLoginActivity();
								break;
							// SUCCESS falls through to HAS_LOGINED, so both open the home page and
							// close this screen.
							case Login.SUCCESS:
								// 登陆成功
							case Login.HAS_LOGINED:
								// 启动Home页
								startActivity(new Intent(StartPageView.this,
										HomepageView.class));
								finish();
								break;
							// A progress notice; the screen stays open until a final code arrives.
							case Login.STARTED:
								// 不用退出
								break;
							default:
								// 提示登录失败
								ToastUtil
										.showErrorToast(StartPageView.this, "IM登陆失败");
								launchLoginActivity();
								break;
							}
							return false;
						}
					}));
	}

	/**
	 * 
	 * 启动登录页面
	 */
	private void launchLoginActivity() {
		startActivity(new Intent(StartPageView.this, LoginActivity.class));
		finish();
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case LOGIN_DELAY:
			// Both checks are needed: the flag alone with an empty DB would make userList.get(0)
			// fail.
			if (isLogined && !userList.isEmpty()) {
				converUname(userList.get(0).getLogin());
				// 一旦转换完毕用户名，启动IM的登陆，若IM登陆成功则启动Home,登陆失败则启动Login界面

				// 根据转换的用户名和用户信息中的密码获取登录信息，获取失败即跳转到登录界面
			} else {
				startActivity(new Intent(StartPageView.this,
						LoginActivity.class));
				finish();
			}

			break;
		}
		return false;
	}
	/**
	 * 由于获取到的用户名不是云平台登录用的，所以需要在获取登陆信息之前调用进行用户名转换
	 * @param uname 需要转换的用户名
	 */
	private void converUname(String uname) {
		Log.d(TAG, "converUname uname =" + uname);
		RequestParams params = new RequestParams();
		params.put("login", uname);

		client.get(this, "http://school.example/cloud/index.php?app=changyan&mod=Homepage&act=getUserCycoreLogin", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int i, Header[] head, byte[] bt) {
						Log.d(TAG, "onSuccess i=" + i);
						try {
							String result = new String(bt, "utf-8");
							// There are three outcomes: null means the response could not be used,
							// empty means the account was not found, and anything else is the
							// converted name passed on to getLoginInfo.
							String unname = JsonUtil.converUname(result);
							Log.d(TAG, "result=" + unname);
							if (unname == null) {
								Toast.makeText(StartPageView.this, "连接服务器异常",
										Toast.LENGTH_SHORT).show();
								launchLoginActivity();
							} else if ("".equals(unname)) {
								Toast.makeText(StartPageView.this, "用户名不存在",
										Toast.LENGTH_SHORT).show();
								launchLoginActivity();
							} else {
								getLoginInfo(unname);
							}
						} catch (Exception e) {
							Toast.makeText(StartPageView.this, "连接服务器异常",
									Toast.LENGTH_SHORT).show();
							launchLoginActivity();
						}
					}

					@Override
					public void onFailure(int i, Header[] head, byte[] bt,
							Throwable thr) {
						Log.e(TAG, "onFailure i=" + i);
						Toast.makeText(StartPageView.this, "连接服务器异常",
								Toast.LENGTH_SHORT).show();
						launchLoginActivity();
					}
				});

	}

}
