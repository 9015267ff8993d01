/*
 * Builds and posts a feed message made of text, @-mentions, inline expression tags and up to nine
 * photos picked from the album screen or the camera. The photo grid's list always ends with one
 * FROM_CAMERA placeholder entry, so real photos are entries 0 to size-2, and every add step
 * removes that placeholder, appends photos and re-adds it. Sending first uploads each photo in
 * attachPic, whose successes come back as EventBus events counted in onEventMainThread. Once all
 * uploads have succeeded, seedFeed posts the text with the collected attachment ids joined by "|";
 * with no photos, seedFeed runs directly.
 */
package com.iflytek.gansuyun.views;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.gansuyun.R;
import com.iflytek.gansuyun.adapter.AddDynamicImageAdapter;
import com.iflytek.gansuyun.callback.OnCancelRequest;
import com.iflytek.gansuyun.common.BaseActivity;
import com.iflytek.gansuyun.common.EduApplication;
import com.iflytek.gansuyun.common.GlobalInfoCache;
import com.iflytek.gansuyun.events.BaseEvents;
import com.iflytek.gansuyun.events.DynamicEvents;
import com.iflytek.gansuyun.events.EventsConfig;
import com.iflytek.gansuyun.models.SelectPhotoModel;
import com.iflytek.gansuyun.models.UserInfo;
import com.iflytek.gansuyun.utilities.FilterEmojiUtil;
import com.iflytek.gansuyun.utilities.superEdit.ExpressionAdapter;
import com.iflytek.gansuyun.utilities.superEdit.ScrollLayout;
import com.iflytek.utilities.DialogUtil;
import com.iflytek.utilities.ToastUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class AddDynamicActivity extends BaseActivity implements
		View.OnClickListener, Handler.Callback {

	/**
	 * SELECT_PHOTO is a Handler message code, while PHOTO_REQUEST_CAMERA, RESULT_FROM_AT and
	 * ADD_PHOTO_REQUEST_CAMERA are activity request codes, so equal values across the two groups
	 * do not clash.
	 */
	public static final int ON_RESULT = 1;
	public static final int RESULT_FROM_AT = 2;
	public static final int SELECT_PHOTO = 1;
	public static final int ADD_PHOTO_REQUEST_CAMERA = 3;
	public static final int PHOTO_REQUEST_CAMERA = 1; // 拍照
	public static final String URLS = "urls";
	public static final String FROM_TYPE = "from_type";
	public static final String FROM_ALBUM = "from_album";
	public static final String FROM_CAMERA = "from_camera";
	private LinearLayout input;
	private EditText editAddDynamic;
	private NoScrollGridView noScrollGridView;
	private AddDynamicImageAdapter addDynamicImageAdapter;
	private ArrayList<SelectPhotoModel> selectPhotoModels;
	private static InputMethodManager imm;
	/**
	 * True while the soft keyboard is meant to be showing; the input toggle reads it to decide
	 * whether to hide or show the keyboard, and swaps the down_bg and up_bg icons to match.
	 */
	private boolean immStatus;
	private TextView back;
	private TextView imageCount;
	private LinearLayout at;
	private LinearLayout cammera;
	private LinearLayout expression;
	private Handler handler;
	private TextView send;
	private ImageView imgInput;
	private EduApplication app;
	private AsyncHttpClient client;
	private UserInfo userInfo;
	private List<String> atList;
	/** 每页展示24个表情 */
	private final float APP_PAGE_SIZE = 24.0f;
	private ScrollLayout expScrollLayout;
	/**
	 * Output file for the external camera, set by callCamera and read back in onActivityResult
	 * once the capture returns.
	 */
	private String tempFilePath = "";
	/** 附件ID */
	private List<Integer> attachId = new ArrayList<Integer>();
	/** 已上传完成的图片数 */
	private int count = 0;
	/** 所选相册地址 */
	ArrayList<String> mlistUrls = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_dynamic);
		app = (EduApplication) getApplicationContext();
		userInfo = GlobalInfoCache.getInstance().getUserInfo();
		client = app.getClient();
		// Registration is required for onEventMainThread to receive the upload-success events;
		// onDestroy removes it.
		EventBus.getDefault().register(this);
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		selectPhotoModels = new ArrayList<SelectPhotoModel>();
		handler = new Handler(this);
		init();
		initExp();
		// Seeds the trailing placeholder entry that the size checks and upload loop assume is
		// always last.
		SelectPhotoModel model = new SelectPhotoModel();
		model.setType(FROM_CAMERA);
		selectPhotoModels.add(model);
		addDynamicImageAdapter.notifyDataSetChanged();
	}

	private void myGetIntent() {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	private void init() {
		back = (TextView) findViewById(R.id.add_dynamic_back);
		back.setOnClickListener(this);
		send = (TextView) findViewById(R.id.add_dynamic_send);
		send.setOnClickListener(this);
		noScrollGridView = (NoScrollGridView) findViewById(R.id.add_dynamic_gridview);
		addDynamicImageAdapter = new AddDynamicImageAdapter(this,
				selectPhotoModels, handler);

		noScrollGridView.setAdapter(addDynamicImageAdapter);

		imageCount = (TextView) findViewById(R.id.add_dynamic_text_count);

		cammera = (LinearLayout) findViewById(R.id.add_dynamic_cammera);
		cammera.setOnClickListener(this);

		at = (LinearLayout) findViewById(R.id.add_dynamic_at);
		at.setOnClickListener(this);

		expression = (LinearLayout) findViewById(R.id.add_dynamic_expression);
		expression.setOnClickListener(this);

		input = (LinearLayout) findViewById(R.id.add_dynamic_input);
		input.setOnClickListener(this);
		editAddDynamic = (EditText) findViewById(R.id.add_dynamic_new_editext);
		editAddDynamic.setOnClickListener(this);
		imgInput = (ImageView) findViewById(R.id.img_dynamic_input);
		// immStatus is set to true right after, matching the down_bg icon, so the first tap on the
		// input toggle hides the keyboard.
		editAddDynamic.performClick();
		immStatus = true;
		Resources resource = getResources();
		imgInput.setImageDrawable(resource.getDrawable(R.drawable.down_bg));
		atList = new ArrayList<String>();
		// When emoji are typed or pasted, the text is replaced with its filtered form. That
		// setText fires onTextChanged again, but the filtered text no longer contains emoji, so
		// the cycle stops after one pass.
		editAddDynamic.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				String str = FilterEmojiUtil.filterEmoji(s.toString());
				if (FilterEmojiUtil.containsEmoji(s.toString() + "")) {
					Toast.makeText(AddDynamicActivity.this, "暂不支持输入该表情元素",
							Toast.LENGTH_SHORT).show();

					editAddDynamic.setText(str + "");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	/**
	 * 初始化表情
	 */
	private void initExp() {
		expScrollLayout = (ScrollLayout) findViewById(R.id.ScrollLayout);

		String[] exp = { "shengli", "shenma", "shandian", "se", "ruo", "shuai",
				"shuijiao", "tiaosheng", "tiaowu", "tiaopi", "tiao", "taiyang",
				"quantou", "qiu", "no", "ok", "nanguo", "meng", "ma", "peifu",
				"pijiu", "qinqin", "qioudale", "qiang", "pizui", "pingpang",
				"touxiao", "tu", "zaijian", "zhadan", "yun", "yueliang",
				"youtaiji", "zhemo", "zhuakuang", "zuotaiji", "zuqiu",
				"zuohengheng", "zhutou", "zhuanquan", "yongbao", "weixiao",
				"wen", "weiqu", "wabi", "tuzi", "woshou", "xia", "xu",
				"yinxian", "xinsui", "xigua", "xianwen", "love", "liwu",
				"deyi", "diaoxie", "dao", "danu", "dangao", "e", "fadai",
				"feiwen", "fendou", "fanu", "fan", "fadou", "daku", "dajiao",
				"cahan", "caidao", "bizui", "bishi", "baiyan", "chajin",
				"cheer", "dabian", "dabing", "da", "ciya", "chong", "gangga",
				"geili", "kiss", "ku", "ketou", "kelian", "keai", "kuaikule",
				"kulou", "liuhan", "liulei", "lenghan", "lanqiu", "kun",
				"kafei", "jingya", "haixiu", "haqian", "haha", "guzhang",
				"gouyin", "hua", "huaixiao", "jidong", "jingkong", "huitou",
				"huishou", "hufen", "aoman" };

		List<String> list = new ArrayList<String>();
		for (int i = 0; i < exp.length; i++) {
			list.add(exp[i]);
		}
		// APP_PAGE_SIZE is a float, so the division is not truncated: 110 names / 24 = 4.58, which
		// rounds up to 5 pages. Integer division would give 4 pages and drop the last 14 names.
		int PageCount = (int) Math.ceil(list.size() / APP_PAGE_SIZE);

		for (int i = 0; i < PageCount; i++) {
			GridView appPage = new GridView(this);

			// Each page gets the full list plus its page index; a six-column grid fills a page of
			// 24 as four rows.
			appPage.setAdapter(new ExpressionAdapter(this, list, i));

			appPage.setNumColumns(6);

			appPage.setOnItemClickListener(itemclicklistener);

			expScrollLayout.addView(appPage);
		}

		expScrollLayout.setTagImage((ImageView) findViewById(R.id.page));
	}

	/**
	 * Inserts the clicked expression's view tag at the cursor and moves the cursor just past it.
	 * If that position is rejected, the cursor is set to 140 instead.
	 */
	private AdapterView.OnItemClickListener itemclicklistener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			Editable et = editAddDynamic.getText();
			int start = editAddDynamic.getSelectionStart();
			et.insert(start, view.getTag().toString());
			editAddDynamic.setText(et);

			try {
				editAddDynamic.setSelection(start
						+ view.getTag().toString().length());
			} catch (Exception e) {
				editAddDynamic.setSelection(140);
			}
		}
	};

	@Override
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void onClick(View v) {
		final Resources resource = getResources();
		switch (v.getId()) {
		case R.id.add_dynamic_back:
			imm.hideSoftInputFromWindow(editAddDynamic.getWindowToken(), 0);
			finish();
			break;
		// Publishing is done only after confirmation. The loading dialog's cancel action aborts
		// every pending request on the shared client. A list longer than one means at least one
		// real photo sits before the placeholder, so the photos are uploaded first; otherwise the
		// text is posted at once.
		case R.id.add_dynamic_send:
			DialogUtil.showChooseDialog(AddDynamicActivity.this, "确认发布？", "取消",
					"确认", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							DialogUtil.cancleChooseDialog(AddDynamicActivity.this);
						}
					}, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							imm.hideSoftInputFromWindow(
									editAddDynamic.getWindowToken(), 0);
							imgInput.setImageDrawable(resource
									.getDrawable(R.drawable.up_bg));
							immStatus = false;
							DialogUtil.showLoadingDialog(
									AddDynamicActivity.this,
									new OnCancelRequest() {
										@Override
										public void cancelRequest() {
											client.cancelAllRequests(true);
										}
									});
							if (selectPhotoModels.size() > 1) {
								attachPic();
							} else {
								seedFeed();
							}
							DialogUtil.cancleChooseDialog(AddDynamicActivity.this);
						}
					});
			break;
		case R.id.add_dynamic_new_editext:
			findViewById(R.id.explinear).setVisibility(View.GONE);
			imgInput.setImageDrawable(resource.getDrawable(R.drawable.down_bg));
			immStatus = true;
			break;
		case R.id.add_dynamic_cammera:
			// The size includes the placeholder, so 10 entries means nine photos are already
			// chosen.
			if (selectPhotoModels.size() >= 10) {
				ToastUtil.showNoticeToast(AddDynamicActivity.this, getResources().getString(R.string.unable_select_img));
			} else {
				this.callCamera();
			}
			break;
		case R.id.add_dynamic_at:
			Intent intent = new Intent(this, AtActivity.class);
			startActivityForResult(intent, RESULT_FROM_AT);
			break;
		case R.id.add_dynamic_expression:
			// 如果是键盘，隐藏键盘
			imm.hideSoftInputFromWindow(editAddDynamic.getWindowToken(), 0);
			imgInput.setImageDrawable(resource.getDrawable(R.drawable.up_bg));
			immStatus = false;
			// 显示表情布局
			findViewById(R.id.explinear).setVisibility(View.VISIBLE);
			break;
		case R.id.add_dynamic_input:
			findViewById(R.id.explinear).setVisibility(View.GONE);
			if (immStatus == true) {
				imgInput.setImageDrawable(resource.getDrawable(R.drawable.up_bg));
				imm.hideSoftInputFromWindow(editAddDynamic.getWindowToken(), 0);
				immStatus = false;
			} else {
				imgInput.setImageDrawable(resource.getDrawable(R.drawable.down_bg));
				imm.showSoftInput(editAddDynamic, InputMethodManager.SHOW_FORCED);
				immStatus = true;
			}
			break;
		default:
			break;

		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * 拍照
	 */
	public void callCamera() {
		// The file name uses the current time in milliseconds, so each capture gets a new path.
		// mkdirs creates the folder on first use, and EXTRA_OUTPUT tells the camera app to write
		// the full image there.
		tempFilePath = Environment.getExternalStorageDirectory()
				+ "/iflytek/EduCloud/PICS/" + System.currentTimeMillis()
				+ ".jpg";
		File tempFile = new File(tempFilePath);
		tempFile.getParentFile().mkdirs();
		Intent photoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		photoIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
		startActivityForResult(photoIntent, PHOTO_REQUEST_CAMERA);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result code of 0 (RESULT_CANCELED) returns early, so nothing is added and
		// super.onActivityResult is not called.
		if (resultCode == 0) {
			return;
		}
		switch (requestCode) {
		case RESULT_FROM_AT:
			// The name is inserted as an anchor tag and the whole text is passed through
			// Html.fromHtml. The editor then shows "@name" as a span, not the raw markup, and any
			// other HTML-like text typed earlier is parsed the same way.
			String name = "@" + data.getStringExtra("name");
			atList.add(name);
			name = "<a href=\"\">" + name + "</a>";
			Editable et = editAddDynamic.getText();
			int start = editAddDynamic.getSelectionStart();
			et.insert(start, name);
			editAddDynamic.setText(Html.fromHtml(et.toString()));
			try {
				editAddDynamic.setSelection(editAddDynamic.length());
			} catch (Exception e) {
				editAddDynamic.setSelection(140);
			}
			break;
		case ADD_PHOTO_REQUEST_CAMERA:
			// PHOTO_RESULT_CAMERA marks a photo taken from inside the album screen, which returns a file path
			// instead of a URL list.
			if (resultCode == AlbumView.PHOTO_RESULT_CAMERA) {
				String tempFilepath = data.getStringExtra("tempFilepath");
				saveCameraPhoto(tempFilepath);
			} else {
				// Drops the placeholder before appending the album paths, then re-adds it after
				// them so it stays last.
				selectPhotoModels.remove(selectPhotoModels.size() - 1);
				/** 获取相册数据并入集合 */
				ArrayList<String> listUrls = data
						.getStringArrayListExtra(URLS);
				for (String url : listUrls) {
					SelectPhotoModel model = new SelectPhotoModel();
					model.setPath(url);
					model.setType(FROM_ALBUM);
					selectPhotoModels.add(model);
				}
				mlistUrls.addAll(listUrls);
				/** 回显曾经填入内容 */
				try {
					String msg = data.getStringExtra("msg");
					editAddDynamic.setText(msg);
					editAddDynamic.setSelection(msg.length());
				} catch (Exception e) {
				}
				SelectPhotoModel modelnew = new SelectPhotoModel();
				modelnew.setType(FROM_CAMERA);
				selectPhotoModels.add(modelnew);
				addDynamicImageAdapter.notifyDataSetChanged();
			}
			break;

		case PHOTO_REQUEST_CAMERA:
			saveCameraPhoto(tempFilePath);
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 拍照后保存图片方法
	 */
	private void saveCameraPhoto(String tempFilepath) {
		String filePath = "";
		File file = new File(tempFilepath);
		// An empty or missing output file means the camera did not write to tempFilepath. In that
		// case the newest image in MediaStore, ordered by DATE_MODIFIED descending, is used
		// instead.
		if (file.length() != 0) {
			filePath = tempFilepath;
		} else {
			String path = "";
			Cursor cursor = getContentResolver().query(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					null,
					null,
					null,
					MediaStore.Images.ImageColumns.DATE_MODIFIED
							+ " desc");
			if (cursor.moveToNext()) {
				// 获取到系统照片路径
				path = cursor.getString(cursor
						.getColumnIndex(MediaStore.Images.Media.DATA));
			}
			file = new File(path);
			if (file.length() != 0) {
				filePath = path;
			} else {
				Log.e("TakePhoto", "获取拍照图片失败");
			}
		}
		// Swaps the placeholder for the new photo and re-adds it at the end. If both lookups
		// failed, the photo entry is still added, with an empty path.
		selectPhotoModels.remove(selectPhotoModels.size() - 1);
		SelectPhotoModel model = new SelectPhotoModel();
		model.setPath(filePath);
		model.setType(FROM_ALBUM);
		selectPhotoModels.add(model);
		SelectPhotoModel modelnew = new SelectPhotoModel();
		modelnew.setType(FROM_CAMERA);
		selectPhotoModels.add(modelnew);
		addDynamicImageAdapter.notifyDataSetChanged();
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case SELECT_PHOTO:
			Intent intentHead = new Intent(AddDynamicActivity.this,
					AlbumView.class);
			intentHead.putExtra(AlbumView.FROM, AlbumView.FROM_DYNAMIC);
			int size = selectPhotoModels.size();
			// Room left, counting the placeholder as one of 10 slots: with 3 photos the size is 4,
			// so up to 6 more can be picked.
			int maxNum = 10 - size;
			if (maxNum > 0) {
				intentHead.putExtra(AlbumView.MAXNUM, maxNum);
				intentHead.putExtra(AlbumView.MSG, editAddDynamic.getText().toString());
				startActivityForResult(intentHead,
						ADD_PHOTO_REQUEST_CAMERA);
			} else {
				ToastUtil.showNoticeToast(AddDynamicActivity.this, getResources().getString(R.string.unable_select_img));
			}
			break;
		default:
			break;
		}
		// Returning false does not mark the message as handled, so the Handler can still pass it
		// on to its own handleMessage.
		return false;
	}

	/**
	 * 发动态
	 */
	private void seedFeed() {
		// Each name in atList is wrapped with an anchor tag again. String.replace affects every
		// occurrence, so a name that appears twice in the text is wrapped twice.
		RequestParams params = new RequestParams();
		params.put("uid", userInfo.getUid());
		String body = editAddDynamic.getText().toString();
		for (String str : atList) {
			body = body.replace(str, "<a href=\"\">" + str + "</a>");
		}
		params.put("body", body);

		// The ids are joined in the order their uploads finished, for example [12, 15, 20] gives
		// "12|15|20". "type" is sent only when photos are attached; otherwise attach_id is an
		// empty string.
		if (attachId.size() > 0) {
			// 附件ID字符串拼接
			String attachs = String.valueOf(attachId.get(0));
			for (int j = 1; j < attachId.size(); j++) {
				attachs += "|" + String.valueOf(attachId.get(j));
			}
			params.put("attach_id", attachs);
			params.put("type", "postimage");
		} else {
			params.put("attach_id", "");
		}

		// 发动态
		client.get("http://sns.example:9101/EduSNS/sendFeed", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int i, Header[] headers, byte[] bytes) {
						String result = new String(bytes);
						// Strips any leading U+FEFF byte-order marks, which would otherwise make
						// JSONObject fail to parse the response.
						while (result.startsWith("\uFEFF")) {
							result = result.substring(1);
						}
						try {
							JSONObject jo = new JSONObject(result);
							int status = jo.getInt("status");
							// A status of 1 counts as success. The DYNAMIC_REFRESH event lets
							// other subscribers reload their feed before this screen closes.
							if (status == 1) {

								EventBus.getDefault().post(
										new DynamicEvents(EventsConfig.DYNAMIC_REFRESH));
								ToastUtil.showHookToast(AddDynamicActivity.this,"发表成功");
								DialogUtil.cancleLoadingDialog(AddDynamicActivity.this);
								finish();
							} else {
								ToastUtil.showErrorToast(AddDynamicActivity.this,"发表失败");
								DialogUtil.cancleLoadingDialog(AddDynamicActivity.this);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							ToastUtil.showErrorToast(AddDynamicActivity.this,"发表失败");
							DialogUtil.cancleLoadingDialog(AddDynamicActivity.this);
						}
					}

					@Override
					public void onFailure(int i, Header[] headers,
							byte[] bytes, Throwable throwable) {
						ToastUtil.showErrorToast(AddDynamicActivity.this,"发表失败");
						DialogUtil.cancleLoadingDialog(AddDynamicActivity.this);
					}
				});
	}

	/**
	 * 附件上传
	 */
	private void attachPic() {
		// Resets the id list and success counter so that a second send attempt does not mix in
		// results from the first.
		attachId.clear();
		count = 0;
		// The bound size - 1 skips the trailing placeholder, which has no path. One upload is
		// started per photo, and all of them run at the same time.
		for (int i = 0; i < selectPhotoModels.size() - 1; i++) {
			RequestParams params = new RequestParams();
			String filePath = selectPhotoModels.get(i).getPath();
			try {
				File file = new File(filePath);
				params.put("Filedata", file);
				client.post("http://sns.example:9101/EduSNS/save?mid="
						+ userInfo.getUid(), params,
						new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(int i, Header[] headers,
									byte[] bytes) {
								String result = new String(bytes);
								while (result.startsWith("\uFEFF")) {
									result = result.substring(1);
								}
								try {
									JSONObject jo = new JSONObject(result);
									JSONObject imgjo = jo.getJSONObject("data");
									// Only successful uploads post the success event. A failure
									// shows the error toast and closes the loading dialog but
									// never adds to count, so seedFeed is not reached for that
									// attempt.
									attachId.add(imgjo.getInt("attach_id"));
									EventBus.getDefault().post(
											new BaseEvents(EventsConfig.ADD_DYNAMIC_ATTACH_PIC_SUCCESS));
								} catch (JSONException e) {
									e.printStackTrace();
									ToastUtil.showErrorToast(AddDynamicActivity.this,"发表失败");
									DialogUtil.cancleLoadingDialog(AddDynamicActivity.this);
								}
							}

							@Override
							public void onFailure(int i, Header[] headers,byte[] bytes, Throwable throwable) {
								ToastUtil.showErrorToast(AddDynamicActivity.this,"发表失败");
								DialogUtil.cancleLoadingDialog(AddDynamicActivity.this);
							}
						});
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				ToastUtil.showErrorToast(AddDynamicActivity.this,"发表失败");
				DialogUtil.cancleLoadingDialog(AddDynamicActivity.this);
			}
		}
	}

	/**
	 * eventbus管理事件
	 * 
	 * @param event
	 */
	public void onEventMainThread(BaseEvents event) {
		switch (event.getType()) {
		case EventsConfig.ADD_DYNAMIC_ATTACH_PIC_SUCCESS:
			count++;
			// The text is posted once the number of successes reaches the photo count, the list
			// size minus the placeholder. With 3 photos the size is 4, so the third success calls
			// seedFeed.
			if (count >= selectPhotoModels.size() - 1) {
				seedFeed();
			}
			break;
		default:
			break;
		}
	}
}
