/*
 * Shows one resource's details and lets the user preview, download, collect, rate and comment on
 * it. onCreate registers the activity on the default EventBus and sends two GET requests through
 * httpGet. httpGet turns every HTTP reply into a ResourceEvents that carries a success or failure
 * type and the raw JSON, and onEventMainThread uses it to fill the views, set mResourceInfo and
 * update the comment list. Most actions need mResourceInfo, which stays null until the detail
 * reply is parsed, so the click handlers check it first. Downloads run on a plain thread that
 * reports through mHandler, and the Flash preview address is fetched in onEventAsync on a
 * background thread.
 */
package com.iflytek.gansuyun.views;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.androidsdk.util.StringUtil;
import com.iflytek.gansuyun.R;
import com.iflytek.gansuyun.adapter.ResourceCommentAdapter;
import com.iflytek.gansuyun.callback.OnCancelRequest;
import com.iflytek.gansuyun.common.BaseActivity;
import com.iflytek.gansuyun.common.EduApplication;
import com.iflytek.gansuyun.common.GlobalInfoCache;
import com.iflytek.gansuyun.common.pulltorefresh.PullToRefreshBase;
import com.iflytek.gansuyun.common.pulltorefresh.PullToRefreshScrollView;
import com.iflytek.gansuyun.events.EventsConfig;
import com.iflytek.gansuyun.events.ResourceEvents;
import com.iflytek.gansuyun.models.ResCommentModel;
import com.iflytek.gansuyun.models.ResourceInfo;
import com.iflytek.gansuyun.models.UserInfo;
import com.iflytek.gansuyun.utilities.FilterEmojiUtil;
import com.iflytek.gansuyun.utilities.ResourceJsonUtil;
import com.iflytek.gansuyun.utilities.SetListViewHeight;
import com.iflytek.utilities.DialogUtil;
import com.iflytek.utilities.HttpRequest;
import com.iflytek.utilities.ToastUtil;
import com.iflytek.utilities.scansdcard.CardType;
import com.iflytek.utilities.scansdcard.SDCardOperateUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Handler fields below are anonymous inner classes, which the HandlerLeak lint check flags;
 * this annotation silences that check for the whole class.
 */
@SuppressLint("HandlerLeak")
public class ResourceDetailActivity extends BaseActivity
{
	private ImageView ico;
	private ConnectivityManager conMan;
	private LinearLayout bottom_operate = null;
	private LinearLayout bottom_comment = null;
	private EditText bottom_edit_comment = null;
	private Button bottom_send_comment = null;
	/**
	 * The download thread sets this to true just before its read loop, and the dialog's cancel
	 * button clears it; the loop stops at the next chunk once it is false.
	 */
	private boolean ondown = false;
	/**
	 * True while the comment input bar takes the place of the bottom action bar; the back key and
	 * a successful comment set it back to false.
	 */
	private boolean inputIsShow = false;
	private TextView title;
	private TextView size;
	private TextView description;
	private TextView format;
	private RatingBar ratting;
	private ImageView view_img;
	private ProgressDialog pBar;
	private EduApplication app;
	private AsyncHttpClient client;
	private UserInfo userInfo;
	private ResourceInfo mResourceInfo;
	/**
	 * Local name of the downloaded file inside CloudClient/Download. It stays empty until the
	 * detail reply is parsed, and the download paths are only reachable after that.
	 */
	private String fileName = "";
	private Dialog downloadDialog;
	private ProgressBar drd_pb_downloadProgress;
	private TextView drd_tv_progressData;
	private Dialog evaluateDialog;
	private PullToRefreshScrollView rdv_scroll;
	private ListView rdv_lv_commentList;
	private ResourceCommentAdapter resourceCommentAdapter;
	/**
	 * Backing list shared with resourceCommentAdapter. It is changed in place and the adapter is
	 * then notified, so this list instance must never be replaced.
	 */
	private List<ResCommentModel> commentList = new ArrayList<ResCommentModel>();
	private TextView res_comment;
	private View myView = null;
	private FrameLayout frameLayout = null;
	private WebChromeClient chromeClient = null;
	private WebChromeClient.CustomViewCallback myCallBack = null;
	private String resId = "";
	/**
	 * Next comment page to request, counting from 1. It advances only when a page comes back
	 * non-empty, so an empty page is asked for again on the next pull.
	 */
	private int commentPage = 1;
	private int commentLimit = 10;
	private TextView top_button_left;

	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		app = (EduApplication) getApplicationContext();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		client = app.getClient();
		// userInfo is used right below and in every action handler, so the cache must already hold
		// a logged-in user.
		userInfo = GlobalInfoCache.getInstance().getUserInfo();
		// init binds all views before the bus registration and the requests below, so no reply can
		// arrive before the fields it writes are set.
		init();
		resId = getIntent().getStringExtra("resId");
		// Registration must come before the two requests, because their replies come back only as
		// bus events.
		EventBus.getDefault().register(this);
		RequestParams resDetailParams = new RequestParams();
		resDetailParams.put("resId", resId);
		resDetailParams.put("loginName", userInfo.getConvertLogin());
		// The detail request names the user by getConvertLogin, whereas the collect, rate and
		// comment requests send getLogin.
		httpGet(resDetailParams,
				"http://res-center.example:9101/resorceCenter/preview", EventsConfig.GET_RESOURCE_DETAIL_SUCCESS,
				EventsConfig.GET_RESOURCE_DETAIL_FAILURE);
		RequestParams resCommentParams = new RequestParams();
		resCommentParams.put("resId", resId);
		resCommentParams.put("page", commentPage);
		resCommentParams.put("limit", commentLimit);
		// Requests the first comment page. Its success event clears the list before filling it,
		// unlike the pull-to-load event used later.
		httpGet(resCommentParams,
				"http://res-center.example:9101/resorceCenter/getComment",
				EventsConfig.GET_RESOURCE_COMMENT_SUCCESS, EventsConfig.GET_RESOURCE_COMMENT_FAILURE);
	}

	/**
	 * Binds the views and listeners, builds the reusable download dialog and creates the download
	 * folders; onCreate calls it once, before any request is sent.
	 */
	public final void init()
	{
		this.setContentView(R.layout.resource_detail_view);
		ico = (ImageView) this.findViewById(R.id.ico);
		view_img = (ImageView) this.findViewById(R.id.view_img);
		view_img.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{

				// A preview needs the parsed detail, which is still null while the detail request
				// is pending.
				if (mResourceInfo != null)
				{
					intentResPreviewView();
				}
				else
				{
					ToastUtil.showNoticeToast(ResourceDetailActivity.this,
							"该资源无法预览");
				}
			}
		});
		title = (TextView) this.findViewById(R.id.title);
		size = (TextView) this.findViewById(R.id.size);
		description = (TextView) this.findViewById(R.id.description);
		rdv_scroll = (PullToRefreshScrollView) this.findViewById(R.id.rdv_scroll);
		ratting = (RatingBar) this.findViewById(R.id.ratting);
		format = (TextView) this.findViewById(R.id.format);
		res_comment = (TextView) this.findViewById(R.id.res_comment);
		frameLayout = (FrameLayout) this.findViewById(R.id.framelayout);
		top_button_left = (TextView) this.findViewById(R.id.top_button_left);
		top_button_left.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{

				finish();
			}
		});
		//支持滑动刷新评论列表
		rdv_scroll.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		// Pulling from the end asks for commentPage with the LOAD_* event types, so the reply is
		// appended to the list instead of replacing it.
		rdv_scroll.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>()
		{
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView)
			{

				RequestParams resCommentParams = new RequestParams();
				resCommentParams.put("resId", resId);
				resCommentParams.put("page", commentPage);
				resCommentParams.put("limit", commentLimit);
				httpGet(resCommentParams,
						"http://res-center.example:9101/resorceCenter/getComment",
						EventsConfig.LOAD_RESOURCE_COMMENT_SUCCESS, EventsConfig.LOAD_RESOURCE_COMMENT_FAILURE);
			}
		});
		rdv_lv_commentList = (ListView) this.findViewById(R.id.rdv_lv_commentList);
		resourceCommentAdapter = new ResourceCommentAdapter(ResourceDetailActivity.this, commentList);
		rdv_lv_commentList.setAdapter(resourceCommentAdapter);
		// The download dialog is built once here and only shown or dismissed later, so its
		// progress views are bound before any download starts.
		initDownloadDialog();
		// 创建文件夹
		File rootFile = new File(Environment.getExternalStorageDirectory(), "/CloudClient/");
		if (!rootFile.exists() && !rootFile.isDirectory())
		{
			// mkdir creates one level only, so CloudClient must exist before CloudClient/Download
			// is made below.
			rootFile.mkdir();
		}
		File downloadFile = new File(Environment.getExternalStorageDirectory(), "/CloudClient/Download/");
		if (!downloadFile.exists() && !downloadFile.isDirectory())
		{
			downloadFile.mkdir();
		}
		bottom_operate = (LinearLayout) this.findViewById(R.id.bottom_operate);
		bottom_comment = (LinearLayout) this.findViewById(R.id.bottom_comment);
		bottom_edit_comment = (EditText) this.findViewById(R.id.bottom_edit_comment);
		//对评论的内容进行过滤，不支持输入emoji
		bottom_edit_comment.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int count, int after)
			{
				// The whole text is filtered on every change. If the original text held emoji, the
				// field is set to the filtered text, which fires this listener again and checks
				// that text once more.
				String str = FilterEmojiUtil.filterEmoji(s.toString());
				if (FilterEmojiUtil.containsEmoji("" + s.toString()))
				{
					Toast.makeText(ResourceDetailActivity.this,
							"暂不支持输入表情元素",
							Toast.LENGTH_SHORT).show();
					bottom_edit_comment.setText(str + "");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
			}
		});
		bottom_send_comment = (Button) this.findViewById(R.id.bottom_send_comment);
		bottom_send_comment.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Only an exactly empty string is rejected; text made of spaces alone is sent as
				// it is.
				String commentContent = "" + bottom_edit_comment.getText().toString();
				if ("".equals(commentContent))
				{
					ToastUtil.showNoticeToast(ResourceDetailActivity.this, "请输入评论内容");
				}
				else
				{
					// Cancelling this loading dialog cancels every request on the client taken
					// from the application, not only this comment.
					DialogUtil.showLoadingDialog(ResourceDetailActivity.this, "正在提交评论", new OnCancelRequest() {
                        @Override
                        public void cancelRequest() {
                            client.cancelAllRequests(true);
                        }
                    });
					RequestParams params = new RequestParams();
					params.put("loginName", userInfo.getLogin());
					params.put("resId", resId);
					params.put("content", commentContent);
					// The reply arrives in onEventMainThread as COMMENT_RESOURCES_SUCCESS or
					// COMMENT_RESOURCES_FAILURE, and both cases close the loading dialog.
					httpGet(params,
							"http://res-center.example:9101/resorceCenter/comment",
							EventsConfig.COMMENT_RESOURCES_SUCCESS, EventsConfig.COMMENT_RESOURCES_FAILURE);
				}
			}
		});
	}

	/**
	 * Sends a GET through the shared client and turns the outcome into a bus event. On success the
	 * body, decoded with the platform default charset, is carried as a String; on failure the
	 * object is null. Callers pick the two event types, so one endpoint can feed different
	 * handlers: getComment yields GET_* types on the first load and LOAD_* types on a pull.
	 */
	private void httpGet(RequestParams params, String url, final int success, final int failure)
	{
		client.get(this, url,
				params, new AsyncHttpResponseHandler()
		{
			@Override
			public void onSuccess(int i, Header[] headers, byte[] bytes)
			{
				String json = new String(bytes);
				EventBus.getDefault().post(new ResourceEvents(success, json));
			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable)
			{
				EventBus.getDefault().post(new ResourceEvents(failure, null));
			}
		});
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Without unregistering, the bus would keep its reference to this activity and deliver
		// late replies to destroyed views.
		EventBus.getDefault().unregister(this);
	}

	public final void leftClick(View v)
	{
		finish();
	}

	/**
	 * <b>方法描述:</b><br/>底部按钮点击事件<br/>
	 * <b>方法参数:</b>参数列表<br/>void
	 */
	public void buttonClick(View v)
	{
		// Every branch needs the parsed detail, so a tap before the detail arrives does nothing.
		switch (v.getId())
		{
			case R.id.lk_collect://收藏
				if (mResourceInfo != null)
				{
					// The request is sent only while the local flag says the resource is not
					// collected; the flag becomes true when the reply carries status 200.
					if (!mResourceInfo.isCollect())
					{
						RequestParams params = new RequestParams();
						params.put("resId", mResourceInfo.getResId());
						params.put("loginName", userInfo.getLogin());
						httpGet(params,
								"http://res-center.example:9101/resorceCenter/collect",
								EventsConfig.COLLECT_RESOURCES_SUCCESS, EventsConfig.COLLECT_RESOURCES_FAILURE);
					}
					else
					{
						ToastUtil.showNoticeToast(ResourceDetailActivity.this, "该资源已收藏");
					}
				}
				break;
			case R.id.lk_download://下载
				if (mResourceInfo != null)
				{
					// A file already on disk that is at least getResLength long is opened
					// directly. A shorter file is deleted inside testIsDown, and the resource is
					// downloaded again.
					if (testIsDown(fileName))
					{
						this.alert();//直接打开文件
					}
					else
					{
						if (mResourceInfo != null)
							startDownload();
					}
				}

				break;
			case R.id.lk_pencil://评分
				if (mResourceInfo != null)
				{
					if (mResourceInfo.isEvaluate())
					{
						ToastUtil.showNoticeToast(ResourceDetailActivity.this, "已评分该资源");
					}
					else
					{
						// The rating dialog is built on the first tap and then reused, so its
						// listeners are attached only once.
						if (evaluateDialog == null)
						{
							evaluateDialog = new Dialog(ResourceDetailActivity.this, R.style.TANCStyle);
							evaluateDialog.setContentView(R.layout.dialog_resource_evaluate);
							evaluateDialog.setCanceledOnTouchOutside(true);
							evaluateDialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener()
							{
								@Override
								public void onClick(View v)
								{
									RatingBar ratting = (RatingBar) evaluateDialog.findViewById(R.id.star_ratting);
									evaluateDialog.cancel();
									RequestParams params = new RequestParams();
									params.put("resId", mResourceInfo.getResId());
									params.put("loginName", userInfo.getLogin());
									// The star value is cut to an int, so 3.5 stars sends a score
									// of 3.
									params.put("score", (int) ratting.getRating());
									httpGet(params,
											"http://res-center.example:9101/resorceCenter/addScore",
											EventsConfig.RATING_RESOURCES_SUCCESS, EventsConfig.RATING_RESOURCES_FAILURE);
									DialogUtil.showLoadingDialog(ResourceDetailActivity.this, "正在提交评分", new OnCancelRequest() {
                                        @Override
                                        public void cancelRequest() {
                                            client.cancelAllRequests(true);
                                        }
                                    });

								}
							});
							evaluateDialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener()
							{
								@Override
								public void onClick(View v)
								{

									evaluateDialog.dismiss();
								}
							});
						}
						evaluateDialog.show();
					}
				}
				break;
			case R.id.lk_comment://评论
				if (mResourceInfo != null)
				{
					// Swaps the action bar for the comment bar. After a short delay, a simulated
					// tap gives the input focus.
					bottom_operate.setVisibility(View.GONE);
					bottom_comment.setVisibility(View.VISIBLE);
					inputIsShow = true;
					setKeyboardFocus(bottom_edit_comment);
				}
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{

		boolean retvalue = false;
		switch (keyCode)
		{
			// When the comment bar is shown, back only restores the action bar and consumes the
			// key. Otherwise the case falls through to default, and the normal back handling runs.
			case KeyEvent.KEYCODE_BACK:
				if (inputIsShow)
				{
					bottom_operate.setVisibility(View.VISIBLE);
					bottom_comment.setVisibility(View.GONE);
					inputIsShow = false;
					retvalue = true;
					break;
				}
			default:
				retvalue = super.onKeyDown(keyCode, event);
				break;
		}
		return retvalue;
	}

	/**
	 * <b>方法描述:</b><br/>初始化下载进度框<br/>
	 * <b>方法参数:</b>参数列表<br/>
	 */
	private void initDownloadDialog()
	{
		downloadDialog = new Dialog(this, R.style.TANCStyle);
		downloadDialog.setContentView(R.layout.dialog_resource_download);
		downloadDialog.setCanceledOnTouchOutside(true);
		downloadDialog.findViewById(R.id.drd_btn_cancelDownload).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{

				// This only hides the dialog. The running download sees ondown at its next chunk
				// and reports a short file (what 2), which then deletes the partial file.
				downloadDialog.cancel();
				ondown = false;
			}
		});
		// Called after setCanceledOnTouchOutside(true), this turns off cancelling by the back key
		// and by an outside touch. That leaves the cancel button, which also clears ondown, as the
		// only way to close the dialog during a download.
		downloadDialog.setCancelable(false);
		drd_pb_downloadProgress = (ProgressBar) downloadDialog.findViewById(R.id.drd_pb_downloadProgress);
		drd_tv_progressData = (TextView) downloadDialog.findViewById(R.id.drd_tv_progressData);
	}

	/**
	 * <b>方法描述:</b><br/>开启下载任务<br/>
	 * <b>方法参数:</b>参数列表<br/>
	 */
	private void startDownload()
	{
		// The dialog is shown on the main thread first. The network and file work then runs on a
		// new thread, because it blocks.
		downloadDialog.show();
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				downloadFile();
			}
		}).start();
	}

	// 下载
	public void downloadFile()
	{
		// Runs on the worker thread started by startDownload and never touches views; every
		// outcome is sent to mHandler as a what code: 0 for progress, 1 for complete, 2 for
		// stopped short, 3 for an exception.
		InputStream is = null;
		FileOutputStream fos;
		try
		{
			URL myURL = new URL(mResourceInfo.getResUrl());
			URLConnection conn = myURL.openConnection();
			conn.connect();
			is = conn.getInputStream();
			// getContentLength returns -1 when the server sends no length; in that case the size
			// from the detail reply is used as the total.
			int fileSize = conn.getContentLength();
			if (fileSize <= 0)
			{
				fileSize = (int) mResourceInfo.getResLength();
			}
			if (is == null)
			{
				throw new RuntimeException("stream is null");
			}
			String filePath = Environment.getExternalStorageDirectory() + "/CloudClient/Download/" + fileName;
			fos = new FileOutputStream(filePath);

			byte[] buf = new byte[1024];

			// 当前读取字节数
			int length;
			// 已下载长度
			long downLoadFileSize = 0;
			ondown = true;
			int lastProgress = 0;

			// 开始循环下载
			while ((length = is.read(buf)) != -1 && ondown)
			{
				fos.write(buf, 0, length);
				downLoadFileSize += length;
				// Progress is an integer percent, and a message goes out only when it rises, so
				// the UI gets about one update per percent. For example, with a fileSize of 2048,
				// 1024 bytes read gives 50.
				int progreess = (int) (downLoadFileSize * 100 / fileSize);
				if (progreess > lastProgress)
				{
					Message msg = mHandler.obtainMessage();
					msg.what = 0;
					// arg1 carries the total, used as the bar maximum, and arg2 carries the bytes
					// read so far; both are ints.
					msg.arg1 = fileSize;
					msg.arg2 = (int) downLoadFileSize;
					mHandler.sendMessage(msg);
					lastProgress = progreess;
				}
			}
			// Reaching the expected size counts as success (what 1). Stopping short, including
			// after a cancel, is reported as what 2 together with the path of the partial file.
			if (downLoadFileSize >= fileSize)
			{
				Message msg = mHandler.obtainMessage();
				msg.what = 1;
				msg.arg1 = fileSize;
				msg.obj = filePath;
				mHandler.sendMessage(msg);
			}
			else
			{
				Message msg = mHandler.obtainMessage();
				msg.what = 2;
				msg.arg1 = fileSize;
				msg.obj = filePath;
				mHandler.sendMessage(msg);
			}
			fos.close();
			is.close();
		}
		catch (MalformedURLException e)
		{
			// Any failure before or during the loop is reported as what 3, which only resets the
			// dialog. A partial file left behind is deleted by testIsDown on the next download tap
			// if it is shorter than getResLength.
			Message msg = mHandler.obtainMessage();
			msg.what = 3;
			mHandler.sendMessage(msg);
			e.printStackTrace();
		}
		catch (IOException e)
		{
			Message msg = mHandler.obtainMessage();
			msg.what = 3;
			mHandler.sendMessage(msg);

			e.printStackTrace();
		}
		catch (Exception e)
		{
			Message msg = mHandler.obtainMessage();
			msg.what = 3;
			mHandler.sendMessage(msg);
		}
	}

	// 打开文件
	public void alert()
	{
		if ("*/*".equals(SDCardOperateUtil.getMIMEType(fileName)))
		{

			Toast.makeText(ResourceDetailActivity.this, "没有找到合适的工具打开文件，请至\nCloudClient/Download/下自行查看", Toast.LENGTH_LONG).show();
		}
		else
		{
			Intent intent = new Intent("android.intent.action.VIEW");
			intent.setDataAndType(Uri.parse("file://" + Environment.getExternalStorageDirectory() + "/CloudClient/Download/" + fileName),
					SDCardOperateUtil.getMIMEType(fileName));
			try
			{
				startActivity(intent);
			}
			catch (Exception e)
			{
				Toast.makeText(ResourceDetailActivity.this, "没有找到合适的工具打开文件，请至\nCloudClient/Download/下自行查看", Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Creates the folders if needed, then treats the file as downloaded only when its length is at
	 * least getResLength. For example, 900 bytes against 1000 deletes the file and returns false.
	 * It uses mResourceInfo, so callers must check that it is not null first.
	 */
	public boolean testIsDown(String filename)
	{

		File rootFile = new File(Environment.getExternalStorageDirectory(), "/CloudClient");
		if (!rootFile.exists() && !rootFile.isDirectory())
		{
			rootFile.mkdir();
		}
		File rootFile1 = new File(Environment.getExternalStorageDirectory(), "/CloudClient/Download");
		if (!rootFile1.exists() && !rootFile1.isDirectory())
		{
			rootFile1.mkdir();
		}
		String s = Environment.getExternalStorageDirectory() + "/CloudClient/Download/" + filename;
		File file = new File(s);
		if (file.exists())
		{
			long l = file.length();
			// 判断文件大小是否不小于资源大小
			if (l >= mResourceInfo.getResLength())
			{
				return true;
			}
			else
			{
				file.delete();
			}
		}
		return false;
	}

	/**
	 * Created as a field on the main thread, so download messages are handled there. Every message
	 * first sets the bar maximum from arg1.
	 */
	private Handler mHandler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			int max = msg.arg1;
			drd_pb_downloadProgress.setMax(max);
			switch (msg.what)
			{
				case 0:// 下载中
					int downloadSize = msg.arg2;
					drd_pb_downloadProgress.setProgress(downloadSize);
					// Computed as a double and capped at 100, because the byte count can pass a
					// total taken from getResLength. For example, 1100 of 1000 gives 110, which is
					// shown as 100.
					int percent = (int) (downloadSize * 100.0 / max);
					if (percent > 100)
					{
						percent = 100;
					}
					drd_tv_progressData.setText("正在下载中(" + percent + "%)......");
					break;
				case 1:// 下载成功
					// Resets the dialog for the next download, then opens the file that was just
					// written.
					downloadDialog.dismiss();
					drd_pb_downloadProgress.setProgress(0);
					drd_tv_progressData.setText("正在下载中(0%)......");
					ResourceDetailActivity.this.alert();
					break;
				case 2:// 下载失败
					// zip and rar extensions get their own notice; every other extension gets a
					// plain failure toast.
					if (StringUtil.isSameString(mResourceInfo.getExtension(), "zip") ||
							StringUtil.isSameString(mResourceInfo.getExtension(), "rar"))
					{
						ToastUtil.showNoticeToast(ResourceDetailActivity.this, "暂不支持资源套餐下载");
					}
					else
					{
						ToastUtil.showNoticeToast(ResourceDetailActivity.this, "下载失败");
					}
					// The partial file is deleted so that testIsDown will not later take it for a
					// finished download.
					String filePath = Environment.getExternalStorageDirectory() + "/CloudClient/Download/" + fileName; // 建立新的文件名
					File file = new File(filePath); // 获取文件
					if (file.exists())
					{
						file.delete();// 判断文件是否存在，如果存在删除该文件
					}
					drd_pb_downloadProgress.setProgress(0);
					drd_tv_progressData.setText("正在下载中(0%)......");
					break;
				case 3:// 下载失败
					if (StringUtil.isSameString(mResourceInfo.getExtension(), "zip") ||
							StringUtil.isSameString(mResourceInfo.getExtension(), "rar"))
					{
						ToastUtil.showNoticeToast(ResourceDetailActivity.this, "暂不支持资源套餐下载");
					}
					else
					{
						ToastUtil.showNoticeToast(ResourceDetailActivity.this, "下载失败");
					}
					downloadDialog.dismiss();
					drd_pb_downloadProgress.setProgress(0);
					drd_tv_progressData.setText("正在下载中(0%)......");
					break;
			}
			super.handleMessage(msg);
		}
	};



	/**
	 * Waits 100 ms so the comment bar that was just made visible can lay out. It then sends a
	 * synthetic down and up touch at (0,0) to the field, so the field gains focus and the soft
	 * keyboard opens. The Handler binds to the calling thread's looper, which here is the main
	 * thread.
	 */
	private static void setKeyboardFocus(final EditText primaryTextField)
	{
		Handler delayHandler = new Handler();
		delayHandler.postDelayed(new Runnable()
		{
			public void run()
			{
				// here we are getting very first touch down event and
				// immediately followed by a motion event.
				primaryTextField.dispatchTouchEvent(MotionEvent.obtain(
						SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
						MotionEvent.ACTION_DOWN, 0, 0, 0));
				// asynchronous event. The following entries are important to
				// show the keyboard.
				primaryTextField.dispatchTouchEvent(MotionEvent.obtain(
						SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
						MotionEvent.ACTION_UP, 0, 0, 0));
			}
		}, 100);
	}

	/**
	 * Chooses a preview by file type: images are detected with CardType, the other kinds with
	 * SDCardOperateUtil. Images open in ShowPictureActivity, which is given getResUrl when the
	 * preview URL is null, empty or the text "null". Audio and video need a preview URL and pass
	 * it to any app that handles its MIME type. Documents, spreadsheets and slides open the full
	 * resource URL in OfficePreviewActivity. Anything else starts the background lookup handled in
	 * onEventAsync.
	 */
	private void intentResPreviewView()
	{

		if ("img".equals(CardType.getFileType(mResourceInfo.getExtension())))
		{
			if (mResourceInfo.getPreviewUrl() == null || "null".equals(mResourceInfo.getPreviewUrl()) || "".equals(mResourceInfo.getPreviewUrl()))
			{
				Intent intent = new Intent(ResourceDetailActivity.this, ShowPictureActivity.class);
				intent.putExtra("path", mResourceInfo.getResUrl());
				startActivity(intent);
			}
			else
			{
				Intent intent = new Intent(ResourceDetailActivity.this, ShowPictureActivity.class);
				intent.putExtra("path", mResourceInfo.getPreviewUrl());
				startActivity(intent);
			}
		}
		else if ("audio".equals(SDCardOperateUtil.getFileType(mResourceInfo.getExtension())))
		{
			if (mResourceInfo.getPreviewUrl() == null || "".equals(mResourceInfo.getPreviewUrl()) || "null".equals(mResourceInfo.getPreviewUrl()))
			{
				ToastUtil.showNoticeToast(ResourceDetailActivity.this, "该资源无法预览");
			}
			else
			{
				String url = mResourceInfo.getPreviewUrl();
				Intent intent = new Intent("android.intent.action.VIEW");
				Uri uri = Uri.parse(url);
				intent.setDataAndType(uri, SDCardOperateUtil.getMIMEType(mResourceInfo.getPreviewUrl()));
				startActivity(intent);
			}
		}
		else if ("video".equals(SDCardOperateUtil.getFileType(mResourceInfo.getExtension())))
		{
			if (mResourceInfo.getPreviewUrl() == null || "".equals(mResourceInfo.getPreviewUrl()) || "null".equals(mResourceInfo.getPreviewUrl()))
			{
				ToastUtil.showNoticeToast(ResourceDetailActivity.this, "该资源无法预览");
			}
			else
			{
				String url = mResourceInfo.getPreviewUrl();
				Intent intent = new Intent("android.intent.action.VIEW");
				Uri uri = Uri.parse(url);
				intent.setDataAndType(uri, SDCardOperateUtil.getMIMEType(mResourceInfo.getPreviewUrl()));
				startActivity(intent);
			}
		}
		else if ("doc".equals(SDCardOperateUtil.getFileType(mResourceInfo.getExtension()))
				|| "excel".equals(SDCardOperateUtil.getFileType(mResourceInfo.getExtension()))
				|| "ppt".equals(SDCardOperateUtil.getFileType(mResourceInfo.getExtension())))
		{
			Intent intent = new Intent(ResourceDetailActivity.this, OfficePreviewActivity.class);
			String previewUrl = mResourceInfo.getResUrl();
			intent.putExtra("previewUrl", previewUrl);
			startActivity(intent);
		}
		else
		{
			// This loading dialog has no cancel callback; it closes when either
			// GET_RESOURCE_PREVIEW_URL result reaches onEventMainThread.
			DialogUtil.showLoadingDialog(ResourceDetailActivity.this, "请稍候", null);
			// 异步获取flash预览地址
			EventBus.getDefault().post(new ResourceEvents(EventsConfig.GET_RESOURCE_PREVIEW_URL));
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);


	}

	/**
	 * EventBus calls onEventAsync on a background thread, so the blocking HttpRequest.sendGet here
	 * does not stall the UI; its results are posted back as new events for onEventMainThread.
	 * Every ResourceEvents posted reaches both handlers, and each switch ignores the types it does
	 * not list.
	 */
	public void onEventAsync(ResourceEvents event)
	{
		switch (event.getType())
		{
			case EventsConfig.GET_RESOURCE_PREVIEW_URL:// 获取flash预览地址
				String previewUrl = "";
				String jsonRes = HttpRequest.sendGet("http://res-center.example:9101/resorceCenter/previewing", "resId=" + mResourceInfo.getResId());
				if (jsonRes != null && !"".equals(jsonRes))
				{
					try
					{
						JSONObject object = new JSONObject(jsonRes);
						// A missing url, an empty url or the literal text "null" counts as
						// failure.
						if (object != null && object.has("url") && !"".equals(object.optString("url")) && !"null".equals(object.optString("url")))
						{
							previewUrl = object.optString("url");
							EventBus.getDefault().post(new ResourceEvents(EventsConfig.GET_RESOURCE_PREVIEW_URL_SUCCESS, previewUrl));
						}
						else
						{
							EventBus.getDefault().post(new ResourceEvents(EventsConfig.GET_RESOURCE_PREVIEW_URL_FAILURE));
						}
					}
					catch (JSONException e)
					{
						EventBus.getDefault().post(new ResourceEvents(EventsConfig.GET_RESOURCE_PREVIEW_URL_FAILURE));

					}
				}
				else
				{
					EventBus.getDefault().post(new ResourceEvents(EventsConfig.GET_RESOURCE_PREVIEW_URL_FAILURE));
				}
				break;
		}
	}

	/**
	 * Runs on the main thread for every ResourceEvents posted, and updates views and mResourceInfo
	 * from the replies that httpGet and onEventAsync send.
	 */
	public void onEventMainThread(ResourceEvents event)
	{
		switch (event.getType())
		{
			case EventsConfig.GET_RESOURCE_DETAIL_SUCCESS:// 获取资源详情成功
				String jsonResults = (String) event.getObject();
				// A null parse means the detail cannot be used. The activity shows a notice and
				// closes, exactly as it does for the request failure below.
				mResourceInfo = ResourceJsonUtil.getResourceInfo(jsonResults);
				if (mResourceInfo != null)
				{
					SDCardOperateUtil.setResTypeIcon(mResourceInfo.getExtension(), ico);//设置资源图标
					title.setText(mResourceInfo.getResName()); //设置资源名称
					size.setText(mResourceInfo.getResSize());//设置资源大小
					description.setText(mResourceInfo.getResDescription());//设置资源描述
					format.setText(mResourceInfo.getExtension());
					// The score is divided by 20 for the star bar, so a score of 80 shows 4.0
					// stars.
					ratting.setRating(mResourceInfo.getScoreCount() / 20.0F);
					// File separators in the name become underscores so the file lands directly in
					// the Download folder. For example, the name "a/b" with extension "pdf" gives
					// "a_b.pdf".
					fileName = (mResourceInfo.getResName() + "." + mResourceInfo.getExtension()).replace(File.separatorChar, '_');
					ImageLoader.getInstance().displayImage(mResourceInfo.getThumbUrl(), view_img, EduApplication.getOptionsForFail());
				}
				else
				{
					ToastUtil.showNoticeToast(ResourceDetailActivity.this, "该资源正在审核");
					finish();
				}
				break;
			case EventsConfig.GET_RESOURCE_DETAIL_FAILURE:// 获取资源详情失败
				ToastUtil.showNoticeToast(ResourceDetailActivity.this, "该资源正在审核");
				finish();
				break;
			case EventsConfig.COLLECT_RESOURCES_SUCCESS:// 收藏成功
				jsonResults = (String) event.getObject();
				String message = "";
				// If the body is not JSON, the toast shows an empty message and status stays 0, so
				// the collected flag is left unchanged.
				int status = 0;
				try
				{
					JSONObject object = new JSONObject(jsonResults);
					message = object.optString("message");
					status = object.optInt("status", 0);
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				ToastUtil.showNoticeToast(ResourceDetailActivity.this, message);
				if (status == 200)
					mResourceInfo.setCollect(true);
				break;
			case EventsConfig.RATING_RESOURCES_SUCCESS:// 评分成功
				jsonResults = (String) event.getObject();
				status = 0;
				String msg = "";
				try
				{
					JSONObject object = new JSONObject(jsonResults);
					// The rating reply is read from status and msg, and success is status 1; the
					// collect reply instead uses message and 200.
					status = object.optInt("status");
					msg = object.optString("msg");
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				DialogUtil.cancleLoadingDialog(ResourceDetailActivity.this);
				if (status == 1)
				{
					mResourceInfo.setEvaluate(true);
					ToastUtil.showHookToast(ResourceDetailActivity.this, "评分成功！");
				}
				else
				{
					ToastUtil.showNoticeToast(ResourceDetailActivity.this, msg);
				}
				break;
			case EventsConfig.RATING_RESOURCES_FAILURE:// 评分失败
				DialogUtil.cancleLoadingDialog(ResourceDetailActivity.this);
				ToastUtil.showNoticeToast(ResourceDetailActivity.this, "评分失败！");
				break;
			case EventsConfig.COMMENT_RESOURCES_SUCCESS:// 评论成功
				DialogUtil.cancleLoadingDialog(ResourceDetailActivity.this);
				bottom_operate.setVisibility(View.VISIBLE);
				bottom_comment.setVisibility(View.GONE);
				inputIsShow = false;
				ToastUtil.showHookToast(ResourceDetailActivity.this, "评论成功！");
				// The count is raised locally so the header updates at once. If the first-page
				// refetch below returns comments, it overwrites the header with the server's
				// count.
				mResourceInfo.setCommentCount(mResourceInfo.getCommentCount()+1);
				res_comment.setText("评论（" + mResourceInfo.getCommentCount() + "）");
				RequestParams resCommentParams = new RequestParams();
				// Paging restarts at 1, and the GET_* types make the reply replace the whole list
				// instead of adding to it.
				commentPage = 1;
				resCommentParams.put("resId", resId);
				resCommentParams.put("page", commentPage);
				resCommentParams.put("limit", commentLimit);
				httpGet(resCommentParams,
						"http://res-center.example:9101/resorceCenter/getComment",
						EventsConfig.GET_RESOURCE_COMMENT_SUCCESS, EventsConfig.GET_RESOURCE_COMMENT_FAILURE);
				bottom_edit_comment.setText("");
				break;
			case EventsConfig.COMMENT_RESOURCES_FAILURE:// 评论失败
				DialogUtil.cancleLoadingDialog(ResourceDetailActivity.this);
				ToastUtil.showNoticeToast(ResourceDetailActivity.this, "评论失败！");
				break;
			case EventsConfig.GET_RESOURCE_COMMENT_SUCCESS:// 获取评论列表成功
				jsonResults = (String) event.getObject();
				List<ResCommentModel> commentModelList = ResourceJsonUtil.getResCommentList(jsonResults);
				// The list is replaced, not appended to. commentPage advances only when the page
				// has items, and the header count comes from the first item.
				commentList.clear();
				if (commentModelList.size() > 0)
				{
					res_comment.setText("评论（" + commentModelList.get(0).getCommentCount() + "）");
					commentPage++;
				}
				commentList.addAll(commentModelList);
				resourceCommentAdapter.notifyDataSetChanged();
				// The list sits inside a scroll view, so its height is recomputed from its
				// children after every change.
				SetListViewHeight.setListViewHeightBasedOnChildren(rdv_lv_commentList);
				break;
			case EventsConfig.LOAD_RESOURCE_COMMENT_SUCCESS:// 加载更多评论成功
				// The pull indicator is completed first, so it stops even when the page comes back
				// empty.
				rdv_scroll.onRefreshComplete();
				jsonResults = (String) event.getObject();
				commentModelList = ResourceJsonUtil.getResCommentList(jsonResults);
				if (commentModelList.size() > 0)
				{
					commentPage++;
					commentList.addAll(commentModelList);
					resourceCommentAdapter.notifyDataSetChanged();
					SetListViewHeight.setListViewHeightBasedOnChildren(rdv_lv_commentList);
				}
				else
				{
					ToastUtil.showNoticeToast(ResourceDetailActivity.this, "已加载全部评论");
				}
				break;
			case EventsConfig.LOAD_RESOURCE_COMMENT_FAILURE:// 加载更多评论失败
				rdv_scroll.onRefreshComplete();
				break;
			case EventsConfig.GET_RESOURCE_PREVIEW_URL_SUCCESS:// 获取flash预览地址成功
				DialogUtil.cancleLoadingDialog(ResourceDetailActivity.this);
				// The preview address fetched in onEventAsync is passed to FlashPlayerView under
				// the previewUrl key.
				Intent intent = new Intent(ResourceDetailActivity.this, FlashPlayerView.class);
				intent.putExtra("previewUrl", (String) event.getObject());
				startActivity(intent);
				break;
			case EventsConfig.GET_RESOURCE_PREVIEW_URL_FAILURE:// 获取flash预览地址失败
				DialogUtil.cancleLoadingDialog(ResourceDetailActivity.this);
				ToastUtil.showNoticeToast(ResourceDetailActivity.this, "该资源不支持预览");
				break;

		}
	}
}
