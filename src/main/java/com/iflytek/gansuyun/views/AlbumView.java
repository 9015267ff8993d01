/*
 * Picture picker: onCreate empties AlbumListModel's shared selection, makes the app's picture
 * folders and starts a scan whose results arrive through EventBus. The SEARCH_PICTURE event is
 * handled on a background thread in onEventAsync, which posts SEARCH_PICTURE_SUCCESS back so that
 * onEventMainThread can fill the grid. Taps go through itemSelectedChanged, which keeps each
 * item's select flag in step with AlbumListModel's list and caps that list at maxNum. Finishing
 * either opens AvatarView with one path or returns the selected paths as an activity result; a
 * camera capture goes through callCamera, onActivityResult and getCameraPhotoUrl.
 */
package com.iflytek.gansuyun.views;

import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.gansuyun.R;
import com.iflytek.gansuyun.adapter.AlbumAdapter;
import com.iflytek.gansuyun.events.BaseEvents;
import com.iflytek.gansuyun.events.EventsConfig;
import com.iflytek.gansuyun.events.MultimediaEvents;
import com.iflytek.gansuyun.models.AlbumListModel;
import com.iflytek.utilities.ToastUtil;
import com.iflytek.utilities.scansdcard.LocalFileModel;
import com.iflytek.utilities.scansdcard.SDCardOperateUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AlbumView extends AlbumBaseActivity {

	/**
	 * DEFINITION OF FINAL VARIBLES BEGIN
	 */

	private final String TAG = "AlbumView";

	/** 获取数据列表的条件标识 */
	public final static String FROM = "from";
	/** 获取数据 数量的条件 */
	public final static String MAXNUM = "maxnum";
	/** 获取msg的条件 */
	public final static String MSG = "msg";
	/** 从动态图片点击进入回调此items标志 */
	public static final int FROM_DYNAMIC = 0;
	/** 从预览删除回调此items标志 */
	public static final int FROM_POSTVIEW = 1;
	/** 从头像选照片回调此items标志 */
	public static final int FROM_AVATARCUT = 2;
	/*标记返回调用方的值*/
	public static final int CALL_CAMERAUTIL = 4;

	// 拍照，相册，裁切，提交请求码
	public static final int PHOTO_REQUEST_CAMERA = 1;
	/**
	 * Also used by next() as the result code when it returns the selected paths.
	 */
	public static final int PHOTO_REQUEST_CUT = 3;
	/**
	 * Result code used when a camera photo path is returned instead of a selection.
	 */
	public static final int PHOTO_RESULT_CAMERA = 0x11;
	public static final int PHOTO_REQUEST_GALLERY = 0x02;

	/**
	 * DEFINITION OF FINAL VARIBLES END
	 */

	/**
	 * DEFINITION OF VARIBLES BEGIN
	 */

	/* 图片列表 */
	private ArrayList<LocalFileModel> imageList = new ArrayList<LocalFileModel>();

	/**
	 * Defaults to 9; onCreate replaces it with the maxnum extra and forces it to 1 for some from
	 * values.
	 */
	private int maxNum = 9;// 最多选取9张图
	private int from = 0;
	// from==0为默认值，需要返回所选图片url的标志值
	private String msg = "";
	/**
	 * Target file of the last camera capture, set by callCamera and read in onActivityResult and
	 * getCameraPhotoUrl.
	 */
	private String tempFilePath = "";

	/* 相册的列表 */
	private GridView gridview;

	/* 相册的预览按钮 */
	private Button previewButton;

	private Button finishButton;

	/* toast_title */
	private TextView toast_title;

	/* 图片的adapter */
	private AlbumAdapter adapter;

	/*************************************************************
	 * INIT
	 *************************************************************/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.album_view);
		EventBus.getDefault().register(this);

		// 创建文件夹
		File file1 = new File(Environment.getExternalStorageDirectory(),
				"/iflytek/");
		// File.mkdir makes one level only, so the three nested folders are made in order, parent
		// first; callCamera writes into the last one.
		if (!file1.exists() && !file1.isDirectory()) {
			file1.mkdir();
		}

		File file2 = new File(Environment.getExternalStorageDirectory(),
				"/iflytek/EduCloud/");
		if (!file2.exists() && !file2.isDirectory()) {
			file2.mkdir();
		}

		File file3 = new File(Environment.getExternalStorageDirectory(),
				"/iflytek/EduCloud/PICS/");
		if (!file3.exists() && !file3.isDirectory()) {
			file3.mkdir();
		}

		// 提取数量，发送者，从哪儿进入
		try {
			maxNum = getIntent().getIntExtra(MAXNUM, 9);
		} catch (Exception e) {
		}

		try {
			from = getIntent().getIntExtra(FROM, 0);
			// Preview mode, mode 3 and CALL_CAMERAUTIL allow a single picture whatever the maxnum
			// extra says.
			if (from == FROM_POSTVIEW || from == 3
					|| from == CALL_CAMERAUTIL) {
				maxNum = 1;
			}
		} catch (Exception e) {
		}
		try {
			msg = getIntent().getStringExtra(MSG);
		} catch (Exception e) {
		}

		// Each picker session starts with an empty shared selection, which AlbumPagerView later
		// pages through.
		AlbumListModel.setList((ArrayList<LocalFileModel>) new ArrayList<LocalFileModel>());

		gridview = (GridView) findViewById(R.id.gridview);
		previewButton = (Button) findViewById(R.id.preview);
		finishButton = (Button) findViewById(R.id.finish);
		ToastUtil.createNoticeToast(AlbumView.this);

		// The grid adapter is built over imageList while it is still empty; rows appear once the
		// scan result is added and notifyDataSetChanged runs.
		adapter = new AlbumAdapter(imageList, AlbumView.this);
		gridview.setAdapter(adapter);

		// 遍历整个SDcard图片，实例化数据。
		SDCardOperateUtil.allScan(this);
		// Posting SEARCH_PICTURE reaches onEventAsync in this same activity, so the registration
		// above must come first.
		EventBus.getDefault().post(
				new MultimediaEvents(EventsConfig.SEARCH_PICTURE));
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * 调用相机
	 */
	public void callCamera() {
		// The file is named after the current time in milliseconds, for example PICS/<millis>.jpg,
		// and the camera app is asked to write there.
		tempFilePath = Environment.getExternalStorageDirectory() + "/iflytek/EduCloud/PICS/" + System.currentTimeMillis() + ".jpg";
		File tempFile = new File(tempFilePath);
		Intent intent1 = new Intent("android.media.action.IMAGE_CAPTURE");
		intent1.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
		startActivityForResult(intent1, PHOTO_REQUEST_CAMERA);
	}

	/**
	 * 回调 处理返回信息
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result code of 0 (RESULT_CANCELED) is ignored entirely, including the super call.
		if (resultCode != 0) {
			switch (requestCode) {
			case PHOTO_REQUEST_CAMERA:
				if (from == FROM_AVATARCUT) {
					// Avatar mode sends the new photo to AvatarView; other modes return
					// tempFilePath and msg with PHOTO_RESULT_CAMERA.
					String url = getCameraPhotoUrl();
					Intent intent = new Intent(this, AvatarView.class);
					intent.putExtra(FROM, from);
					intent.putExtra("url", url);
					startActivity(intent);
					finish();
				} else {
					Intent intent = new Intent();
					intent.putExtra(MSG, msg);
					intent.putExtra("tempFilepath", tempFilePath);
					setResult(PHOTO_RESULT_CAMERA, intent);
					finish();
				}

				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/*************************************************************
	 * INIT END
	 *************************************************************/

	/**
	 * 清空已选图片
	 */
	public void ClearSelectedNum() {
		// Empties the shared selection but leaves the items' select flags unchanged.
		AlbumListModel.getList().clear();
	}

	/**
	 * 当item选择状态改变时，首先改变model里面的选择状态，然后改变view上控件的状态
	 * 并进行页面上关于完成，预览等按钮的变化；position为-1时只刷新按钮状态，供外部调用
	 */
	public void itemSelectedChanged(int position, View v) {
		/* 将list与allimagelist做同步设置 */
		if (position != -1) {
			// Unselecting clears the flag, hides the mask and restores the normal hook icon in the
			// tapped cell's parent layout, then drops the item from the shared selection.
			if (imageList.get(position).isSelect()) {
				imageList.get(position).setSelect(false);
				((ImageView) ((RelativeLayout) v.getParent())
						.findViewById(R.id.mask)).setVisibility(View.GONE);
				((ImageView) ((RelativeLayout) v.getParent())
						.findViewById(R.id.select))
						.setBackgroundResource(R.drawable.send_hook_normal);

				AlbumListModel.getList().remove(imageList.get(position));
			} else {
				// Adds only while below maxNum: with maxNum 9 and 9 already chosen, a tenth tap
				// goes to the else branch.
				if (AlbumListModel.getList().size() < maxNum) {
					imageList.get(position).setSelect(true);
					((ImageView) ((RelativeLayout) v.getParent())
							.findViewById(R.id.mask)).setVisibility(View.VISIBLE);
					((ImageView) ((RelativeLayout) v.getParent())
							.findViewById(R.id.select))
							.setBackgroundResource(R.drawable.send_hook_selected);

					AlbumListModel.getList().add(imageList.get(position));
				} else {
					// At the cap, avatar mode swaps: the first selected item is unselected, the
					// list is cleared and the tapped item becomes the only selection. Other modes
					// only show a toast naming maxNum.
					if (from == FROM_AVATARCUT) {
						AlbumListModel.getList().get(0).setSelect(false);
						AlbumListModel.getList().clear();
						imageList.get(position).setSelect(true);
						adapter.notifyDataSetChanged();
						AlbumListModel.getList().add(imageList.get(position));
					} else {
						// 超出最多可选数量时提示
						ToastUtil.showNoticeToast(
								AlbumView.this,
								AlbumView.this.getResources().getString(
										R.string.send_select_toast,
										Integer.valueOf(maxNum)));
					}
				}
			}
		}

		// Button state follows the selection size, for example 3 of 9 gives 完成(3/9); an empty
		// selection disables preview and finish.
		if (AlbumListModel.getList().size() == 0) {
			finishButton.setText("完成");
			previewButton.setEnabled(false);
			finishButton.setEnabled(false);
		} else {
			previewButton.setEnabled(true);
			finishButton.setEnabled(true);
			finishButton.setText("完成" + "(" + AlbumListModel.getList().size()
					+ "/" + maxNum + ")");
		}
	}

	public void buttonClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		case R.id.finish:// 完成按钮
			// Both branches take the path of the last item in the shared selection and call next
			// with FROM_DYNAMIC, and next then decides by mode.
			if (from == FROM_AVATARCUT) {
				String url = "";
				for (LocalFileModel bean : AlbumListModel.getList()) {
					url = bean.getFilePath();
				}
				
				next(url, FROM_DYNAMIC);
				
			} else {
				String url = "";
				for (LocalFileModel bean : AlbumListModel.getList()) {
					url = bean.getFilePath();
				}
				next(url, FROM_DYNAMIC);
			}
			break;

		case R.id.preview:
			// No image_index extra is passed, so the pager opens on its first picture.
			Intent intent = new Intent(this, AlbumPagerView.class);
			intent.putExtra(FROM, from);
			startActivity(intent);
			break;

		default:
			break;

		}
	}

	// 监听返回键
	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes only the back key, which closes the picker without setting a result.
		boolean ret = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		default:
			ret = false;
			break;
		}
		return ret;
	}

	public void next(String url, int flag) {
		// Avatar mode opens AvatarView with url. Otherwise, with FROM_DYNAMIC, url is ignored: all
		// selected paths are gathered from the shared list and returned with result code
		// PHOTO_REQUEST_CUT.
		if (from == FROM_AVATARCUT) {
			Intent intent = new Intent(AlbumView.this, AvatarView.class);
			intent.putExtra(FROM, from);
			intent.putExtra("url", url);
			startActivity(intent);

			finish();
		} else {
			if (flag == FROM_DYNAMIC) {
				Intent intent = new Intent();
				ArrayList<String> urls = new ArrayList<String>();
				for (LocalFileModel bean : AlbumListModel.getList()) {
					if (bean.isSelect()) {
						urls.add(bean.getFilePath());
					}
				}
				intent.putStringArrayListExtra("urls", urls);
				intent.putExtra("from_type", "from_album"); // 标识是从相册传递进来的
				intent.putExtra("msg", msg);
				setResult(PHOTO_REQUEST_CUT, intent);
				finish();
			} else {
				Intent intent = new Intent(AlbumView.this,
						AddDynamicActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				ArrayList<String> urls = new ArrayList<String>();
				urls.add(url);
				intent.putStringArrayListExtra("urls", urls);
				intent.putExtra("from_type", "from_album"); // 标识是从相册传递进来的
				intent.putExtra("msg", msg);
				startActivity(intent);
				finish();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	public void onEventAsync(MultimediaEvents messageEvents) {
		switch (messageEvents.getType()) {
		case EventsConfig.SEARCH_PICTURE:
			List<ArrayList<LocalFileModel>> imageLists = new ArrayList<ArrayList<LocalFileModel>>();
			// Only the value of the last map entry survives the loop; an empty map posts an empty
			// list.
			Iterator<?> iter = SDCardOperateUtil.getImages(AlbumView.this)
					.entrySet().iterator();
			while (iter.hasNext()) {
				@SuppressWarnings("unchecked")
				Map.Entry<Integer, ArrayList<ArrayList<LocalFileModel>>> entry = (Map.Entry<Integer, ArrayList<ArrayList<LocalFileModel>>>) iter
						.next();
				imageLists = (ArrayList<ArrayList<LocalFileModel>>) entry
						.getValue();
			}
			EventBus.getDefault().post(
					new MultimediaEvents(EventsConfig.SEARCH_PICTURE_SUCCESS,
							imageLists));
			break;
		}

	}

	public void onEventMainThread(MultimediaEvents messageEvents) {
		switch (messageEvents.getType()) {
		case EventsConfig.SEARCH_PICTURE_SUCCESS:
			@SuppressWarnings("unchecked")
			List<ArrayList<LocalFileModel>> list = (List<ArrayList<LocalFileModel>>) messageEvents
					.getData();
			// Scanned groups are appended to imageList in the order they were posted.
			for (ArrayList<LocalFileModel> eachList : list) {
				imageList.addAll(eachList);
			}
			// 去掉开头无路径的项
			while (!imageList.isEmpty() && imageList.get(0).getFilePath() == null) {
				imageList.remove(0);
			}
			imageList.add(0, new LocalFileModel());
			adapter.notifyDataSetChanged();
			break;
		case EventsConfig.DESTROY_ALBUMVIEW:
			finish();
			break;
		}
	}

	public void onEventMainThread(BaseEvents baseEvents) {
		switch (baseEvents.getType()) {
		// Posted by AlbumPagerView when it leaves, closing this picker behind it; in feed mode the
		// picker returns the selection first.
		case EventsConfig.DESTROY_ALBUMVIEW:
			// next() sets the result from the shared selection before finish runs.
			if (from == FROM_DYNAMIC) {
				next("", FROM_DYNAMIC);
			}
			finish();
			break;
		}
	}



	@Override
	public void onResume() {
		super.onResume();
		// The pager may have changed select flags, so the grid is redrawn first.
		adapter.notifyDataSetChanged();

		// 执行数据矫正，移除已取消选择的图片
		int i = 0;
		// Removes entries whose flag was cleared elsewhere, for example in AlbumPagerView; i
		// advances only when nothing is removed, because a removal shifts the next entry into slot
		// i.
		while (i < AlbumListModel.getList().size()) {
			if (!AlbumListModel.getList().get(i).isSelect()) {
				AlbumListModel.getList().remove(i);
			} else {
				i++;
			}
		}
		// Passing -1 refreshes only the button states.
		itemSelectedChanged(-1, null);

	}

	public String getCameraPhotoUrl() // 获取相机的最新url的方法
	{
		String url = "";
		File photoFile = new File(tempFilePath);

		// File.length returns 0 for a missing file, so a missing or empty capture falls back to
		// the newest image in MediaStore.
		if (photoFile.length() != 0) {
			url = tempFilePath;
		} else {
			String photo = "";

			String filepatipath = "";
			Cursor cur = getContentResolver().query(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null,
					null, "date_modified desc");// 指定为按时间日期倒排

			// The body runs at most once: it reads the DATA column of the first row, which is the
			// most recently modified image, then breaks.
			while (cur.moveToNext()) // 取最新的这一个，也就是拍照的图像
			{
				photo = cur.getString(cur
						.getColumnIndex(MediaStore.Images.Media.DATA));
				filepatipath = photo;

				break;

			}
			File filepatipathfile = new File(filepatipath);

			// If that file is also missing or empty, the method returns an empty string.
			if (filepatipathfile.length() != 0) {
				url = filepatipath;
			} else {
				url = "";
				Log.e("TakePhoto", "获取拍照图片失败");

			}
		}

		return url;
	}

}
