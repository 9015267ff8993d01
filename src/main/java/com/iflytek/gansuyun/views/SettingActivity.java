/*
 * Shows the user's name and avatar, sends taps on settings rows to other screens, clears cached
 * images and downloaded packages, logs out, and runs an in-app update. The update path starts with
 * onClick's version request. doNewVersionUpdate then sets up the shared dialog built in init, and
 * myThread downloads the package and posts progress Messages to mHandler. When the download
 * finishes, mHandler calls updateApk, which passes the file to the installer only if
 * isSignedLikeThisApp accepts it. onClick replaces update on each check, and the dialog buttons,
 * the download thread and the handler all read or write it.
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
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.iflytek.android.framework.toast.BaseToast;
import com.iflytek.gansuyun.R;
import com.iflytek.gansuyun.common.BaseActivity;
import com.iflytek.gansuyun.common.EduApplication;
import com.iflytek.gansuyun.common.GlobalInfoCache;
import com.iflytek.gansuyun.models.UpdateModel;
import com.iflytek.gansuyun.models.UserInfo;
import com.iflytek.gansuyun.views.setting.AboutActivity;
import com.iflytek.gansuyun.views.setting.InfoActivity;
import com.iflytek.gansuyun.views.setting.PasswordActivity;
import com.iflytek.im.dialog.ConfirmDialog;
import com.iflytek.im.taskLoader.UnicExecutorPool;
import com.iflytek.im.taskLoader.task.Logout;
import com.iflytek.utilities.CircleBitmapDisplayer;
import com.iflytek.utilities.DialogUtil;
import com.iflytek.utilities.ToastUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * @description 设置页面
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {
	private Button banck;
	private RelativeLayout layoutAbout, layoutInfo, layoutPassword,
			layoutLogout, layoutClearCache, layoutUpdate;
	private ImageView imgHead;
	private TextView tvName;
	private TextView tvCache;
	/**
	 * Read from GlobalInfoCache in onCreate before init, which writes its name into tvName;
	 * onResume and the info screen use it too.
	 */
	private UserInfo userInfo;
	private EduApplication app;
	/**
	 * Holds the remote and local version data from the latest check, plus the nowSize and maxSize
	 * byte counts that mHandler updates during a download.
	 */
	private UpdateModel update;

	/**
	 * Views inside uploadDialog, looked up once in init and reused for every update prompt and its
	 * progress display.
	 */
	private Button uploadButtonLeft, uploadButtonRight;
	private LinearLayout uploadLayoutButton, uploadLayoutProgress;
	private TextView uploadTitle, uploadContent, uploadPercent;
	private ProgressBar uploadProgress;
	private Dialog uploadDialog;

	/**
	 * Taken from the application in onCreate after init; onClick uses it for the version request.
	 */
	private AsyncHttpClient client;
	private ScrollView sv_scrollview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_layout);
		app = (EduApplication) getApplicationContext();
		userInfo = GlobalInfoCache.getInstance().getUserInfo();
		// init must run after userInfo is set because it reads the user name from it.
		init();

		client = app.getClient();
	}

	private void init() {
		banck = (Button) findViewById(R.id.setting_btn_back);
		layoutAbout = (RelativeLayout) findViewById(R.id.setting_about);
		layoutInfo = (RelativeLayout) findViewById(R.id.setting_info);
		layoutPassword = (RelativeLayout) findViewById(R.id.setting_password);
		layoutLogout = (RelativeLayout) findViewById(R.id.setting_logout);
		layoutClearCache = (RelativeLayout) findViewById(R.id.setting_clear_cache);
		layoutUpdate = (RelativeLayout) findViewById(R.id.check_update);
		imgHead = (ImageView) findViewById(R.id.setting_head);
		tvName = (TextView) findViewById(R.id.setting_name);
		tvCache = (TextView) findViewById(R.id.setting_cache);
		tvName.setText(userInfo.getUname());
		banck.setOnClickListener(this);
		layoutAbout.setOnClickListener(this);
		layoutInfo.setOnClickListener(this);
		layoutPassword.setOnClickListener(this);
		layoutLogout.setOnClickListener(this);
		layoutClearCache.setOnClickListener(this);
		layoutUpdate.setOnClickListener(this);

		// The update dialog is created once here and reconfigured by doNewVersionUpdate on each
		// check; touches outside it do not dismiss it.
		uploadDialog = new Dialog(SettingActivity.this, R.style.DialogUtil);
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

		// Starts in prompt mode; the update button switches to the progress layout once a download
		// begins.
		uploadLayoutButton.setVisibility(View.VISIBLE);
		uploadLayoutProgress.setVisibility(View.GONE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The avatar is reloaded on every resume, cached in memory and on disk, and drawn
		// circular.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true)
				.displayer(new CircleBitmapDisplayer()).build();
		ImageLoader.getInstance().displayImage(userInfo.getAvatar_middle(),
				imgHead, options);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 更新
		case R.id.check_update:
			// A fresh model for each check, so fields from an earlier response do not carry over.
			update = new UpdateModel();
			DialogUtil.showLoadingDialog(SettingActivity.this, null);
			client.get("http://update.example:9101/configure/getVersion", null,
					new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int i, Header[] header,
								byte[] bytes) {
							try {
								DialogUtil.cancleLoadingDialog(SettingActivity.this);
								// The body is parsed as JSON with Url, MustUpdate, VersionName and
								// VersionCode; a missing key throws into the outer catch, which
								// only logs, after the loading dialog has already been dismissed.
								JSONObject json = new JSONObject(new String(
										bytes));
								Log.d("updateJson", new String(bytes));
								update.setUrl(json.getString("Url"));
								update.setMustUpdate(json.getInt("MustUpdate"));
								update.setVersionName(json
										.getString("VersionName"));
								update.setVersionCode(json.getInt("VersionCode"));

								// Local version code and name come from the installed package; if
								// a lookup fails, that local field is left unset.
								try {
									update.setLocalVersionCode(getPackageManager()
											.getPackageInfo(
													"com.iflytek.gansuyun", 0).versionCode);
								} catch (PackageManager.NameNotFoundException e) {
									Log.e("获取versionCode失败", e.getMessage());
								}
								try {
									update.setLocalVersionName(getPackageManager()
											.getPackageInfo(
													"com.iflytek.gansuyun", 0).versionName);
								} catch (PackageManager.NameNotFoundException e) {
									Log.e("获取versionName失败", e.getMessage());
								}
								// Example: remote code 12 against local 10 shows the forced prompt
								// when MustUpdate is 1 and the optional prompt when it is 0; a
								// remote code of 10, or a MustUpdate other than 0 or 1, shows the
								// up-to-date toast instead.
								if (update.getVersionCode() > update
										.getLocalVersionCode()
										&& update.getMustUpdate() == 1) {
									uploadLayoutButton
											.setVisibility(View.VISIBLE);
									uploadLayoutProgress
											.setVisibility(View.GONE);
									doNewVersionUpdate(true);
								} else if (update.getVersionCode() > update
										.getLocalVersionCode()
										&& update.getMustUpdate() == 0) {
									uploadLayoutButton
											.setVisibility(View.VISIBLE);
									uploadLayoutProgress
											.setVisibility(View.GONE);
									doNewVersionUpdate(false);
								} else {
									ToastUtil.showNoticeToast(
											SettingActivity.this, "您已经是最新版本");
								}
							} catch (Exception e) {
								Log.e("登录结果解析异常", e.toString());
							}
						}

						@Override
						public void onFailure(int i, Header[] header,
								byte[] bytes, Throwable throwable) {
							// The loading dialog is dismissed on failure as well, or it would stay
							// on screen.
							DialogUtil.cancleLoadingDialog(SettingActivity.this);
							ToastUtil.showErrorToast(SettingActivity.this, "检查更新失败");
						}
					});

			break;

		case R.id.setting_btn_back:
			finish();
			break;
		// 基本信息
		case R.id.setting_info:
			Intent intentInfo = new Intent(SettingActivity.this,
					InfoActivity.class);
			Bundle bundle2 = new Bundle();
			bundle2.putSerializable("userInfo", userInfo);
			intentInfo.putExtras(bundle2);
			startActivity(intentInfo);
			break;
		// 修改密码
		case R.id.setting_password:
			Intent intentPassword = new Intent(SettingActivity.this,
					PasswordActivity.class);
			startActivity(intentPassword);
			break;
		// 清除缓存
		case R.id.setting_clear_cache:
			clearCache();
			break;
		case R.id.setting_about:
			// 关于
			Intent intent = new Intent(SettingActivity.this, AboutActivity.class);
			startActivity(intent);
			break;
		case R.id.setting_logout:
			// 保存登录状态
			SharedPreferences aPreference = getSharedPreferences("userinfo", 0);
			SharedPreferences.Editor editor = aPreference.edit();
			editor.putBoolean("IsLogined", false);
			editor.commit();
			
			Intent intentLogout = new Intent(SettingActivity.this,
					LoginActivity.class);
			// killAllActivity runs before the login screen starts; the Logout task is then
			// submitted to the shared executor with a null argument and runs off the UI thread.
			killAllActivity();
			startActivity(intentLogout);
			UnicExecutorPool.getInstance().submit(new Logout(null));
			break;

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// finish is called and the event still goes to super, so the default back handling also
		// runs.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Asks for confirmation; only the right button does work, on a pool thread, and the left
	 * button does nothing.
	 */
	private void clearCache() {
		ConfirmDialog confirm = ConfirmDialog
				.newInstance(R.string.confirm_clear_cache);
		confirm.setOnClickListener(new ConfirmDialog.OnClickListener() {

			@Override
			public void onRightClick(View v) {

				UnicExecutorPool.getInstance().submit(new Runnable() {

					@Override
					public void run() {
						// Clears both image caches, resets IsLogined and removes the downloaded
						// APK directory; the success toast is posted back with runOnUiThread
						// because toasts must be shown from the UI thread.
						ImageLoader.getInstance().clearDiskCache();
						ImageLoader.getInstance().clearMemoryCache();
						SharedPreferences aPreference = getSharedPreferences(
								"userinfo", 0);
						SharedPreferences.Editor editor = aPreference.edit();
						editor.putBoolean("IsLogined", false);
						editor.commit();
						File apkFile = new File(
								Environment.getExternalStorageDirectory(),
								"/iflytek/EduCloud/DownloadApks/");
						delete(apkFile);

						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								BaseToast.showToastNotRepeat(
										SettingActivity.this,
										R.string.clear_cache_success, 2000);
							}
						});
					}
				});
			}

			@Override
			public void onLeftClick(View v) {
			}
		});

		confirm.show(this.getSupportFragmentManager(), "clear_cache");
	}

	/**
	 * Removes a file, or a directory tree depth first, because a directory must be empty before it
	 * can be deleted; a path that is neither file nor directory, such as a missing one, is left
	 * alone. Example: dir holding a.apk and sub/b.apk deletes each file, then sub, then dir.
	 */
	public static void delete(File file) {
		if (file.isFile()) {
			file.delete();
			return;
		}
		if (file.isDirectory()) {
			File[] childFiles = file.listFiles();
			if (childFiles == null || childFiles.length == 0) {
				file.delete();
				return;
			}

			for (int i = 0; i < childFiles.length; i++) {
				delete(childFiles[i]);
			}
			file.delete();
		}
	}

	/**
	 * typeon true gives the required variant, where cancelling the dialog or pressing the left
	 * button finishes this screen; false gives the optional variant, where the left button only
	 * dismisses. In both, the right button resets progress to zero, swaps the button row for the
	 * progress row and starts a new myThread.
	 */
	private void doNewVersionUpdate(boolean typeon) {
		@SuppressWarnings("unused")
		StringBuffer sb = new StringBuffer();
		if (typeon) {
			uploadDialog.setCancelable(true);
			uploadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					finish();
				}
			});
			uploadButtonLeft.setText("退出应用");
			uploadButtonRight.setText("现在更新");
			uploadButtonRight.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					uploadPercent.setText("0%");
					// nowSize must be reset because mHandler adds each chunk to it; otherwise a
					// second download would count on from the previous total.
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
					finish();
				}
			});
			uploadDialog.show();
		} else {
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
	 * Streams the package from update's URL into a fixed file on external storage. After each
	 * write it posts what 0 with the content length in arg1 and the chunk size in arg2, then what
	 * 1 when the stream ends, or what 2 on any exception.
	 */
	public class myThread extends Thread {
		@Override
		public void run() {
			try {
				/*
				 * apk文件
				 */
				URL myUrl = new URL(update.getUrl());
				URLConnection urlConnection = myUrl.openConnection();
				urlConnection.connect();
				InputStream is = urlConnection.getInputStream();
				int len = urlConnection.getContentLength();
				if (is != null) {
					// 建立根目录
					File rootFile = new File(
							Environment.getExternalStorageDirectory(),
							"/iflytek");
					// Directories are made one level at a time with mkdir, so /iflytek has to
					// exist before /iflytek/Apks can be created.
					if (!(rootFile.exists()) && !(rootFile.isDirectory())) {
						rootFile.mkdir();
					}
					File apkFile = new File(
							Environment.getExternalStorageDirectory(),
							"/iflytek/Apks/");
					if (!(apkFile.exists()) && !(apkFile.isDirectory())) {
						apkFile.mkdir();
					}
					File file = new File(
							Environment.getExternalStorageDirectory()
									+ "/iflytek/Apks/EduCloudClient.apk");
					// An old package is removed first because RandomAccessFile writes from the
					// start without truncating, so a longer earlier file would leave trailing
					// bytes.
					if (file.exists()) {
						file.delete();
					}
				}
				RandomAccessFile accessFile = new RandomAccessFile(
						Environment.getExternalStorageDirectory()
								+ "/iflytek/Apks/EduCloudClient.apk", "rwd");
				// Reads in 4096-byte chunks; the last chunk may be shorter, so n, not the buffer
				// length, is written and reported.
				byte[] temp = new byte[4096];
				int n;
				while ((n = is.read(temp)) != -1) {
					accessFile.write(temp, 0, n);
					Message msg = new Message();
					msg.arg1 = len;
					msg.what = 0;
					msg.arg2 = n;
					mHandler.sendMessage(msg);
				}
				Message msg = new Message();
				msg.what = 1;
				mHandler.sendMessage(msg);
				is.close();
				accessFile.close();
			} catch (Exception e) {
				Log.e("down", e.toString());
				Message msg = new Message();
				msg.what = 2;
				mHandler.sendMessage(msg);
			}

		}
	}

	/**
	 * Runs on the thread that created the activity, so messages from the download thread update
	 * the views there. maxSize is reset from arg1 on every message. Example: a content length of
	 * 8192 read as two 4096-byte chunks shows 50% and then 100%.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (uploadProgress != null) {
				update.maxSize = msg.arg1;
				uploadProgress.setMax(update.maxSize);
				if (msg.what == 0) {
					update.nowSize += msg.arg2;
					uploadProgress.setProgress(update.nowSize);
					// long arithmetic keeps large downloads from overflowing
					uploadPercent.setText(String.valueOf(update.nowSize
							* 100L / update.maxSize)
							+ "%");
				} else if (msg.what == 1) {
					// The download has finished; updateApk checks the file before installing.
					updateApk();
				} else if (msg.what == 2) {
					uploadDialog.dismiss();
					ToastUtil.showErrorToast(SettingActivity.this, "下载更新包失败");
				}
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * An archive that fails isSignedLikeThisApp is deleted and the dialog closes with a failure
	 * toast; otherwise an ACTION_VIEW intent with the package-archive MIME type opens the
	 * installer on the file URI.
	 */
	void updateApk() {
		File apk = new File(Environment.getExternalStorageDirectory(),
                "/iflytek/Apks/EduCloudClient.apk");
		if (!isSignedLikeThisApp(apk.getAbsolutePath())) {
			apk.delete();
			uploadDialog.dismiss();
			ToastUtil.showErrorToast(SettingActivity.this, "下载更新包失败");
			return;
		}
		Intent install = new Intent(Intent.ACTION_VIEW);
		install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		startActivity(install);
	}

	/**
	 * Returns true only if the platform can parse the archive, it carries at least one signature,
	 * its package name equals this app's, and its signature array equals the installed app's
	 * element by element in order; an unparsable archive or a failed lookup returns false.
	 */
	private boolean isSignedLikeThisApp(String archivePath) {
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(archivePath,
				PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null
				|| archive.signatures.length == 0
				|| !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			return Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
