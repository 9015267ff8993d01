/*
 * Drives the login screen: it fills the account fields from users saved in the local database,
 * checks the server for a newer version, and logs a user in through a chain of asynchronous
 * requests. A login click runs converUname, whose mapped name goes to getLoginInfo; the result is
 * handed to the main thread through handler and handleMessage, and IMInit then starts the IM
 * session before HomepageView opens. The version check can show uploadDialog, start myThread to
 * download the package, report progress through mHandler, and finally install the file with
 * updateApk once isSignedAsThisApp passes. The fields loginInfo, userInfo and update hold the
 * state that these callbacks pass to each other.
 */
package com.iflytek.gansuyun.views;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.gansuyun.R;
import com.iflytek.gansuyun.adapter.LoginUserListAdapter;
import com.iflytek.gansuyun.callback.OnCancelRequest;
import com.iflytek.gansuyun.common.BaseActivity;
import com.iflytek.gansuyun.common.EduApplication;
import com.iflytek.gansuyun.common.GlobalInfoCache;
import com.iflytek.gansuyun.db.DBUserManager;
import com.iflytek.gansuyun.im.AppConfig;
import com.iflytek.gansuyun.models.LoginInfo;
import com.iflytek.gansuyun.models.UpdateModel;
import com.iflytek.gansuyun.models.UserInfo;
import com.iflytek.im.controller.MyConnectionConfiguration;
import com.iflytek.im.taskLoader.UnicExecutorPool;
import com.iflytek.im.taskLoader.task.Login;
import com.iflytek.utilities.DialogUtil;
import com.iflytek.utilities.JsonUtil;
import com.iflytek.utilities.MyListView;
import com.iflytek.utilities.ToastUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Implements Handler.Callback so that handler, built in viewInit, delivers GET_LOGIN_INFO back to
 * this activity's handleMessage on the thread that created it.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener,
		Handler.Callback {
	private static final String TAG = "LoginActivity";
	/**
	 * Message code sent by the login response callback once loginInfo (and userInfo on success)
	 * has been set.
	 */
	private static final int GET_LOGIN_INFO = 1;
	private static final int AUTO_LOGIN = 10;
	private static final String DES_KEY = "com.iflytek.gansuyun";
	private Button loginBtn;
	private EditText name;
	private CheckBox showList;
	private MyListView listView;
	/**
	 * Accounts read from DBUserManager. The adapter, the delete callback and the item clicks all
	 * index into this one list, so its order must match the rows shown.
	 */
	private List<UserInfo> userList = new ArrayList<UserInfo>();
	private LoginUserListAdapter adapter;
	private Handler handler;
	private EduApplication app;
	private InputMethodManager manager;
	private EditText passwd;
	private ImageView nameDelete;
	private ImageView passwdDelete;
	/**
	 * Written by the getLoginInfo callback and read later by handleMessage; it stays null until a
	 * response has been parsed.
	 */
	private LoginInfo loginInfo;
	private ScrollView sv_scrollview;
	private UserInfo userInfo;
	private TextView textView;
	private InputMethodManager imm;
	private RelativeLayout layoutWocao;
	private AsyncHttpClient client;
	/**
	 * Shared by the version check, the download thread and mHandler; nowSize and maxSize carry the
	 * download progress.
	 */
	private UpdateModel update;

	/**
	 * One dialog is built once in viewInit and reused for both forced and optional updates.
	 * doNewVersionUpdate only swaps its texts and listeners.
	 */
	private Dialog uploadDialog;
	private LinearLayout uploadLayoutButton;
	private LinearLayout uploadLayoutProgress;
	private TextView uploadTitle;
	private TextView uploadContent;
	private Button uploadButtonLeft;
	private Button uploadButtonRight;
	private ProgressBar uploadProgress;
	private TextView uploadPercent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		viewInit();
		app = (EduApplication) getApplicationContext();
		manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		client = app.getClient();
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		// Sets the clear icons for the starting field contents. Later changes are tracked by the
		// TextWatchers added in viewInit.
		if ("".equals(name.getText().toString()))
			nameDelete.setVisibility(View.GONE);
		else
			nameDelete.setVisibility(View.VISIBLE);

		if ("".equals(passwd.getText().toString()))
			passwdDelete.setVisibility(View.GONE);
		else
			passwdDelete.setVisibility(View.VISIBLE);

		// The list must be loaded before this size check, because the adapter and the prefilled
		// credentials depend on it.
		getUserList();
		if (userList.size() > 0) {
			adapter = new LoginUserListAdapter(this, userList);
			adapter.setDeleteListener(new deleteListener() {
				@Override
				public void delete(int position) {
					// The database row is removed first, and the in-memory list is changed only
					// when that delete reports success, so the list and the database stay in step.
					// The item is read before remove(position) shifts the indices.
					boolean flag = DBUserManager.getInstance().delete(
							userList.get(position));
					if (flag) {
						if (userList.get(position).getLogin()
								.equals(name.getText().toString()))
							name.setText("");
						userList.remove(position);
						adapter.notifyDataSetChanged();
						// Once the last account is gone, the dropdown is collapsed and the
						// checkbox is unchecked so that the toggle state matches.
						if (userList.size() == 0) {
							listView.setVisibility(View.GONE);
							showList.setChecked(false);
						}
					}
				}
			});
			// The name must be set before the password, because the name watcher empties the
			// password on every change. In the reverse order the prefilled password would be
			// wiped.
			name.setText(userList.get(0).getLogin());
			passwd.setText(userList.get(0).getPassword());
		}

		update = new UpdateModel();
		// 获取版本更新信息
		client.get("http://edu.example:9101/configure/getVersion",null,new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				try {
					JSONObject json = new JSONObject(new String(arg2));
					update.setUrl(json.getString("Url"));
					update.setMustUpdate(json.getInt("MustUpdate"));
					update.setVersionName(json.getString("VersionName"));
					update.setVersionCode(json.getInt("VersionCode"));
					// If the package lookup fails, the local version fields keep whatever
					// UpdateModel already held.
					try {
						update.setLocalVersionCode(getPackageManager()
								.getPackageInfo("com.iflytek.gansuyun", 0).versionCode);
					} catch (PackageManager.NameNotFoundException e) {
						Log.e("获取versionCode失败", e.getMessage());
					}
					try {
						update.setLocalVersionName(getPackageManager()
								.getPackageInfo("com.iflytek.gansuyun", 0).versionName);
					} catch (PackageManager.NameNotFoundException e) {
						Log.e("获取versionName失败", e.getMessage());
					}
					// Example: server VersionCode 12 and local 10 with MustUpdate 1 gives the
					// forced dialog; MustUpdate 0 gives the optional one. An equal or lower server
					// code, or any other MustUpdate value, shows nothing.
					if (update.getVersionCode() > update.getLocalVersionCode()
							&& update.getMustUpdate() == 1) {
						// Resets the dialog to its button state in case an earlier download left
						// the progress layout showing.
						uploadLayoutButton.setVisibility(View.VISIBLE);
						uploadLayoutProgress.setVisibility(View.GONE);
						doNewVersionUpdate(true);
					} else if (update.getVersionCode() > update
							.getLocalVersionCode()
							&& update.getMustUpdate() == 0) {
						uploadLayoutButton.setVisibility(View.VISIBLE);
						uploadLayoutProgress.setVisibility(View.GONE);
						doNewVersionUpdate(false);
					}
				} catch (Exception e) {
					Log.e("登录结果解析异常", e.toString());
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {

			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	private void viewInit() {
		sv_scrollview = (ScrollView) findViewById(R.id.sv_scrollview);
		// When the soft keyboard shrinks the window, the root view becomes taller than the scroll
		// view. Example: root 1920 and scroll view 1100 give 820, which is over 100, so the form
		// scrolls by 820 to keep the fields visible.
		sv_scrollview.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					public void onGlobalLayout() {
						final int heightDiff = sv_scrollview.getRootView()
								.getHeight() - sv_scrollview.getHeight();
						if (heightDiff > 100) {
							// handler is assigned later in this method, but layout callbacks only
							// fire after viewInit returns, so it is set by then.
							handler.post(new Runnable() {
								public void run() {
									sv_scrollview.scrollTo(0, heightDiff);
								}
							});
						}
					}
				});
		loginBtn = (Button) findViewById(R.id.login_button_login);
		loginBtn.setOnClickListener(this);
		showList = (CheckBox) findViewById(R.id.login_editext_check_more);
		showList.setOnClickListener(this);
		name = (EditText) findViewById(R.id.login_editext_name);
		passwd = (EditText) findViewById(R.id.login_editext_passwd);
		handler = new Handler(this);
		passwdDelete = (ImageView) findViewById(R.id.login_passwd_image_delete);
		passwdDelete.setOnClickListener(this);
		nameDelete = (ImageView) findViewById(R.id.login_image_delete);
		nameDelete.setOnClickListener(this);
		listView = (MyListView) findViewById(R.id.login_list_name);
		textView = (TextView) findViewById(R.id.login_text_no);
		layoutWocao = (RelativeLayout) findViewById(R.id.login_wocao);
		layoutWocao.setOnClickListener(this);
		name.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.toString().equals(""))
					if (nameDelete.getVisibility() == View.VISIBLE)
						nameDelete.setVisibility(View.GONE);
					else
						;
				else if (nameDelete.getVisibility() == View.GONE)
					nameDelete.setVisibility(View.VISIBLE);
				// Any edit to the name, including a programmatic setText, empties the password so
				// that a saved password is never kept for another account.
				passwd.setText("");
			}
		});
		passwd.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.toString().equals(""))
					if (passwdDelete.getVisibility() == View.VISIBLE)
						passwdDelete.setVisibility(View.GONE);
					else
						;
				else if (passwdDelete.getVisibility() == View.GONE)
					passwdDelete.setVisibility(View.VISIBLE);
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Sets the name before the password, for the same watcher reason as in onCreate,
				// then closes the dropdown.
				name.setText(userList.get(position).getLogin());
				passwd.setText(userList.get(position).getPassword());
				listView.setVisibility(View.GONE);
				showList.setChecked(false);
			}
		});

		// Touching outside the dialog does not close it; only the back key (setCancelable) or the
		// buttons do.
		uploadDialog = new Dialog(this, R.style.DialogUtil);
		uploadDialog.setContentView(R.layout.dialog_check);
		uploadDialog.setCanceledOnTouchOutside(false);

		uploadLayoutButton = (LinearLayout) uploadDialog
				.findViewById(R.id.buttonlayout);
		uploadLayoutProgress = (LinearLayout) uploadDialog
				.findViewById(R.id.progresslayout);
		uploadTitle = (TextView) uploadDialog.findViewById(R.id.title);
		uploadContent = (TextView) uploadDialog.findViewById(R.id.content);
		uploadButtonLeft = (Button) uploadDialog.findViewById(R.id.no);
		uploadButtonRight = (Button) uploadDialog.findViewById(R.id.yes);
		uploadProgress = (ProgressBar) uploadDialog.findViewById(R.id.progress);
		uploadPercent = (TextView) uploadDialog.findViewById(R.id.percent);
		uploadLayoutButton.setVisibility(View.VISIBLE);
		uploadLayoutProgress.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Tapping the background collapses the account dropdown and hides the keyboard for both
		// fields.
		case R.id.login_wocao:
			if (listView.getVisibility() == View.VISIBLE) {
				listView.setVisibility(View.GONE);
				showList.setChecked(false);
			}
			imm.hideSoftInputFromWindow(name.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(passwd.getWindowToken(), 0);
			break;
		case R.id.login_editext_check_more:
			// The CheckBox has already toggled its own state when onClick runs. Checked shows the
			// list, or the empty-list text when there are no saved users; unchecked hides both.
			if (showList.isChecked()) {
				if (userList.size() != 0) {
					if (listView.getVisibility() == View.GONE) {
						listView.setVisibility(View.VISIBLE);
						listView.setAnimation(AnimationUtils.loadAnimation(
								this, R.anim.login_userlist_show));
						// The adapter is attached lazily on first display. It exists only when
						// userList was non-empty in onCreate, which this branch guarantees.
						if (listView.getAdapter() == null) {
							listView.setAdapter(adapter);
						}
					}
				} else
					textView.setVisibility(View.VISIBLE);
			} else {
				textView.setVisibility(View.GONE);
				listView.setVisibility(View.GONE);
			}
			break;
		case R.id.login_image_delete:
			name.setText("");
			break;
		case R.id.login_passwd_image_delete:
			passwd.setText("");
			break;
		case R.id.login_button_login:
			String uname = name.getText().toString();
			String upasswd = passwd.getText().toString();
			// Both fields must be non-empty before any request is sent.
			if (TextUtils.isEmpty(uname) || TextUtils.isEmpty(upasswd)) {
				Toast.makeText(this, "用户名或密码不能为空", Toast.LENGTH_SHORT).show();
				break;
			}
			DialogUtil.showLoadingDialog(LoginActivity.this,
					new OnCancelRequest() {

						@Override
						public void cancelRequest() {
							loginBtn.setEnabled(true);
							client.cancelAllRequests(true);
						}
					});
			// The button stays disabled until a response, a failure or a cancel enables it again,
			// which prevents duplicate submissions.
			loginBtn.setEnabled(false);
			// 将name转换成玩转校园的name
			converUname();
			break;
		default:
			break;
		}
	}

	/**
	 * 调用登录接口
	 * 
	 * @param myUserName
	 *            从服务器端获取的转换后的用户名
	 */
	private void getLoginInfo(String myUserName) {
		// Sends the converted account name with the password typed in the field. The stored
		// userInfo keeps both the typed name (login) and the converted one (convertLogin).
		RequestParams params = new RequestParams();
		params.put("account", myUserName);
		params.put("password", passwd.getText().toString());
		client.get(this, "http://edu.example:9101/EduSNS/login?", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				try {
					loginInfo = JsonUtil.login(new String(arg2, "utf-8"));
					// userInfo is built and cached only for a "success" message. Other replies
					// still post GET_LOGIN_INFO so that handleMessage can show the server's
					// message.
					if ("success".equals(loginInfo.getMsg())) {
						userInfo = JsonUtil.getUserInfo(loginInfo.getData());
						userInfo.setLogin(name.getText().toString());
						userInfo.setConvertLogin(myUserName);
						userInfo.setPassword(passwd.getText().toString()
								.toString());
						GlobalInfoCache.getInstance().setUserInfo(userInfo);
					}
					handler.sendEmptyMessage(GET_LOGIN_INFO);
				} catch (Exception e) {
					loginBtn.setEnabled(true);
					Toast.makeText(
							LoginActivity.this,
							"联网失败", Toast.LENGTH_SHORT).show();
					DialogUtil.cancleLoadingDialog(LoginActivity.this);
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				loginBtn.setEnabled(true);
				Toast.makeText(
						LoginActivity.this,
						"联网失败", Toast.LENGTH_SHORT).show();
				DialogUtil.cancleLoadingDialog(LoginActivity.this);
			}
		});
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case GET_LOGIN_INFO:
			// Success needs both the "success" message and status 200. The loading dialog stays
			// open through the IM login and is closed by its callback.
			loginBtn.setEnabled(true);
			if (loginInfo != null) {
				if ("success".equals(loginInfo.getMsg())
						&& loginInfo.getStatus() == 200) {
					saveInfo();
					Intent intent = new Intent();
					IMInit();
				} else {
					DialogUtil.cancleLoadingDialog(this);
					Toast.makeText(this, loginInfo.getMsg(), Toast.LENGTH_SHORT)
							.show();
				}
			}
			break;
		default:
			break;
		}
		return false;
	}

	private void saveInfo() {
		// Saves the logged-in account through DBUserManager.update, so it is offered in the
		// dropdown next time.
		DBUserManager.getInstance().update(userInfo);
	}

	private void getUserList() {
		// Clears the list first, so that calling this again does not duplicate entries.
		userList.clear();
		userList.addAll(DBUserManager.getInstance().query());
	}

	/**
	 * Implemented in onCreate and passed to LoginUserListAdapter; position is an index into
	 * userList.
	 */
	public static interface deleteListener {
		public void delete(int position);
	}

	/**
	 * 触摸屏幕转移焦点
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Handle press on the outer space
		if (event.getAction() == MotionEvent.ACTION_DOWN
				&& getCurrentFocus() != null
				&& getCurrentFocus().getWindowToken() != null) {
			// An activity's onTouchEvent only receives touches that no view consumed, so this
			// hides the keyboard when the empty area is pressed.
			manager.hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		return super.onTouchEvent(event);
	}

	public void IMInit() {
		// The IM session uses the typed login, not the converted name, together with the server
		// settings from AppConfig.
		MyConnectionConfiguration config = new MyConnectionConfiguration(
				userInfo.getLogin(),userInfo.getPassword(),
				AppConfig.getXMPPHost(), AppConfig.getXMPPPort(),
				AppConfig.getServiceName(), AppConfig.getResource(),
				AppConfig.getDownloadAddr());
		// The login runs on the pool, and its outcome arrives as message codes in the callback
		// below.
		UnicExecutorPool.getInstance().submit(
				new Login(config, new Handler.Callback() {

					public boolean handleMessage(Message msg) {
						switch (msg.what) {
						// Every failure code leaves the user on this screen with the form usable
						// after the loading dialog closes.
						case Login.PROFILE_FAILED:
						case Login.GROUP_FAILED:
						case Login.UNAUTHORIZED:
						case Login.UNCONNECTED:
						case Login.FAILED:
							ToastUtil.showErrorToast(LoginActivity.this,
									"IM登陆失败");
							DialogUtil.cancleLoadingDialog(LoginActivity.this);
							break;
						case Login.SUCCESS:
						case Login.HAS_LOGINED:
							DialogUtil.cancleLoadingDialog(LoginActivity.this);
							// commit writes the flag synchronously, so IsLogined is stored before
							// HomepageView starts. finish removes this screen from the back stack.
							SharedPreferences.Editor editor = getSharedPreferences(
									"userinfo", MODE_PRIVATE).edit();
							editor.putBoolean("IsLogined", true);
							editor.commit();
							startActivity(new Intent(LoginActivity.this,
									HomepageView.class));
							finish();
						}
						return false;
					}
				}));

	}

	/**
	 * 新版本检测
	 * 
	 */
	private void doNewVersionUpdate(boolean must) {
		// must selects the forced variant. In that variant, cancelling with back or pressing the
		// left button finishes the activity, so the app cannot be used without updating.
		StringBuffer sb = new StringBuffer();
		if (must) {
			uploadDialog.setCancelable(true);
			uploadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					LoginActivity.this.finish();
				}
			});
			uploadButtonLeft.setText("退出应用");
			uploadButtonRight.setText("现在更新");
			uploadButtonRight.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Resets the progress state before each download, because nowSize accumulates
					// across chunk messages.
					uploadPercent.setText("0%");
					update.nowSize = 0;
					uploadProgress.setProgress(0);
					uploadLayoutButton.setVisibility(View.GONE);
					uploadLayoutProgress.setVisibility(View.VISIBLE);
					new myThread().start();
				}
			});
			uploadButtonLeft.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LoginActivity.this.finish();
				}
			});
			uploadDialog.show();
		} else {
			// In the optional variant, the left button and cancelling only close the dialog.
			uploadDialog.setCancelable(true);
			uploadButtonLeft.setText("暂不更新");
			uploadButtonRight.setText("立即更新");
			uploadButtonRight.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					uploadPercent.setText("0%");
					update.nowSize = 0;
					uploadProgress.setProgress(0);
					uploadLayoutButton.setVisibility(View.GONE);
					uploadLayoutProgress.setVisibility(View.VISIBLE);
					new myThread().start();
				}
			});
			uploadButtonLeft.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					uploadDialog.dismiss();
				}
			});
			uploadDialog.show();
		}
	}

	/**
	 * Created in a field initializer on the main thread, so myThread's messages are handled where
	 * the dialog views may be touched. Codes: 0 is a chunk written, 1 is download done, 2 is a
	 * failure.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (uploadProgress != null) {
				// arg1 carries the total length that myThread read from the connection.
				update.maxSize = msg.arg1;
				uploadProgress
						.setMax(update.maxSize);
				if (msg.what == 0) {
					update.nowSize += msg.arg2;
					uploadProgress
							.setProgress(update.nowSize);
					// Example: maxSize 2000000 and nowSize 500000 give 500000*100/2000000 = 25%.
					uploadPercent
							.setText(String
									.valueOf(update.nowSize * 100
											/ update.maxSize)
									+ "%");
				} else if (msg.what == 1) {
					updateApk();
				} else if (msg.what == 2) {
					uploadDialog.dismiss();
					ToastUtil.showErrorToast(LoginActivity.this, "下载更新包失败");
				}
			}
			super.handleMessage(msg);
		}
	};

	public class myThread extends Thread {
		@Override
		public void run() {

			// Runs off the main thread and reports only through mHandler. Any exception, including
			// a failed connection, posts code 2.
			try {
				URL myUrl = new URL(update.getUrl());
				URLConnection connection = myUrl.openConnection();
				connection.connect();

				InputStream is = connection.getInputStream();
				int len = connection.getContentLength();

				if (is != null) {
					File rootFile = new File(
							Environment.getExternalStorageDirectory(),
							"/iflytek");
					// mkdir creates one level only, so the parent folder is made before the Apks
					// folder.
					if (!rootFile.exists() && !rootFile.isDirectory()) {
						rootFile.mkdir();
					}
					File apkFile = new File(
							Environment.getExternalStorageDirectory(),
							"/iflytek/Apks/");
					if (!apkFile.exists() && !apkFile.isDirectory()) {
						apkFile.mkdir();
					}
					File file = new File(
							Environment.getExternalStorageDirectory()
									+ "/iflytek/Apks/EduCloudClient.apk");
					// Deletes any earlier package so that the new download starts from an empty
					// file.
					if (file.exists()) {
						file.delete();
					}
				}
				// Mode "rwd" writes each chunk's content synchronously to storage.
				RandomAccessFile randomAccessFile = new RandomAccessFile(
						Environment.getExternalStorageDirectory()
								+ "/iflytek/Apks/EduCloudClient.apk", "rwd");

				// Reads in 4 KB chunks. Each chunk posts its byte count as arg2 and the total
				// length as arg1.
				byte[] buffer = new byte[1024 * 4];
				int length;

				while ((length = is.read(buffer)) != -1) {
					randomAccessFile.write(buffer, 0, length);
					Message msg = new Message();
					msg.arg1 = len;
					msg.what = 0;
					msg.arg2 = length;
					mHandler.sendMessage(msg);
				}
				// Completion is posted before the streams are closed.
				Message msg = new Message();
				msg.what = 1;
				mHandler.sendMessage(msg);
				is.close();
				randomAccessFile.close();

			} catch (Exception e) {
				Log.e("down", e.toString());
				Message msg = new Message();
				msg.what = 2;
				mHandler.sendMessage(msg);
				return;
			}
		}
	}

	/**
	 * 安装apk文件
	 */
	void updateApk() {
		// Verifies the downloaded file before handing it to the package installer. A file that
		// fails the check is deleted and reported as a failed download.
		File apk = new File((Environment
				.getExternalStorageDirectory()), "/iflytek/Apks/EduCloudClient.apk");
		if (!isSignedAsThisApp(apk)) {
			apk.delete();
			uploadDialog.dismiss();
			ToastUtil.showErrorToast(LoginActivity.this, "下载更新包失败");
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}

	private boolean isSignedAsThisApp(File apk) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(
					apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			// Rejects an archive that cannot be parsed, has no signatures, or declares a different
			// package name from this app.
			if (archive == null || archive.signatures == null
					|| archive.signatures.length == 0
					|| !getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			// Arrays.equals compares the Signature arrays element by element and in order, so the
			// archive must carry exactly the installed app's signatures.
			return Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	
	/**
	 * 将用户的昵称转换成玩转的用户名
	 */
	private void converUname(){
		// Asks the server to map the typed name to the account name used for login. The reply is
		// parsed by JsonUtil.converUname.
		RequestParams params = new RequestParams();
		params.put("login", name.getText().toString());
		client.get(this, "http://edu.example/cloud/index.php?app=changyan&mod=Homepage&act=getUserCycoreLogin", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				try {
					String result=JsonUtil.converUname(new String(arg2, "utf-8"));
					Log.d(TAG, "result="+result);
					// A null result is treated as a server error and an empty string as an unknown
					// user. Only a non-empty name continues to getLoginInfo.
					if(result==null){
						loginBtn.setEnabled(true);
						Toast.makeText(
								LoginActivity.this,
								"连接服务器异常", Toast.LENGTH_SHORT).show();
						DialogUtil.cancleLoadingDialog(LoginActivity.this);
					}else if("".equals(result)){
						loginBtn.setEnabled(true);
						Toast.makeText(
								LoginActivity.this,
								"用户名不存在", Toast.LENGTH_SHORT).show();
						DialogUtil.cancleLoadingDialog(LoginActivity.this);
					}else{
						getLoginInfo(result);
					}
					
				} catch (Exception e) {
					loginBtn.setEnabled(true);
					Toast.makeText(
							LoginActivity.this,
							"连接服务器异常", Toast.LENGTH_SHORT).show();
					DialogUtil.cancleLoadingDialog(LoginActivity.this);
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				loginBtn.setEnabled(true);
				Toast.makeText(
						LoginActivity.this,
						"连接服务器异常", Toast.LENGTH_SHORT).show();
				DialogUtil.cancleLoadingDialog(LoginActivity.this);
			}
		});
	}
}
