/*
 * Lets the user pick JPEG or PNG images from the device media store in a grid and hands the chosen
 * ones back to the caller. onCreate puts a camera entry of type "from_camera" first in
 * selectPhotoModels, then getSDImageInfo appends one model per image on a worker thread, newest
 * modified first. When the rows are added, the worker posts GET_IMAGEINFO_SUCESS to the Handler,
 * so the adapter is built on the main thread. The finish button returns the selected models as a
 * serializable extra with result code 1.
 */
package com.iflytek.gansuyun.views;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.iflytek.gansuyun.R;
import com.iflytek.gansuyun.adapter.SelectPhotoAdapter;
import com.iflytek.gansuyun.common.BaseActivity;
import com.iflytek.gansuyun.models.SelectPhotoModel;

import java.util.ArrayList;

/**
 * 照相机页面的照片的选取
 */
public class SelectPhotoActivity extends BaseActivity implements View.OnClickListener,Handler.Callback {
	private GridView gridView;
	private Button priview, over;
	private TextView back;
	private SelectPhotoAdapter selectPhotoAdapter;
	/**
	 * Message code that tells handleMessage the image list is filled.
	 */
	private final static int GET_IMAGEINFO_SUCESS = 1;
	/**
	 * Filled by onCreate and the worker thread, shown by the adapter, and filtered and emptied by
	 * getArraylist; index 0 is the camera entry.
	 */
	private ArrayList<SelectPhotoModel> selectPhotoModels;
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_camera);
		init();
		// Created on the main thread with this activity as callback, so handleMessage runs there.
		handler = new Handler(this);
		selectPhotoModels = new ArrayList<SelectPhotoModel>();
		SelectPhotoModel selectPhotoModel = new SelectPhotoModel();
		selectPhotoModel.setType("from_camera");
		selectPhotoModel.setSelect(false);
		selectPhotoModels.add(selectPhotoModel);
		getSDImageInfo();
	}

	private void init() {
		gridView = (GridView) findViewById(R.id.select_camera_gridview);
		priview = (Button) findViewById(R.id.select_cammera_priview);
		priview.setOnClickListener(this);
		over = (Button) findViewById(R.id.select_cammera_over);
		over.setOnClickListener(this);
		back = (TextView) findViewById(R.id.select_camera_back);
		back.setOnClickListener(this);
	}

	private void getSDImageInfo() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				ContentResolver mContentResolver = getContentResolver();
				// 只查询jpeg和png的图片
				Cursor mCursor = mContentResolver.query(mImageUri, new String[] {
						MediaStore.Images.Media._ID,
						MediaStore.Images.Media.DISPLAY_NAME,
						MediaStore.Images.Media.DATA,
						MediaStore.Images.Media.SIZE,
						MediaStore.Images.Media.DATE_MODIFIED },
						MediaStore.Images.Media.SIZE + ">0 and (" + MediaStore.Images.Media.MIME_TYPE
						+ "=? or " + MediaStore.Images.Media.MIME_TYPE + "=? )", new String[] {
								"image/jpeg", "image/png" }, MediaStore.Images.Media.DATE_MODIFIED + " desc");
				// The query keeps rows with size above 0 and MIME type image/jpeg or image/png,
				// sorted by DATE_MODIFIED descending; a null cursor sends no message, so the grid
				// never gets an adapter.
				if (mCursor != null) {
					while (mCursor.moveToNext()) {
						SelectPhotoModel selectPhotoModel = new SelectPhotoModel();
						// "_data" is the column named by MediaStore.Images.Media.DATA, i.e. the
						// file path.
						selectPhotoModel.setPath(mCursor.getString(mCursor.getColumnIndex("_data")));
						selectPhotoModel.setSelect(false);
						selectPhotoModels.add(selectPhotoModel);
					}
					// Sent only after every row has been appended, so the adapter sees the full
					// list.
					handler.sendEmptyMessage(GET_IMAGEINFO_SUCESS);
					mCursor.close();
				}
			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.select_cammera_over:
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putSerializable("selectPhotoModels", getArraylist());
			intent.putExtras(bundle);
			setResult(1, intent);
			finish();
			break;
		}
	}
	/**
	 * Returns a new list of the entries whose isSelect is true and then empties the source; e.g.
	 * the camera entry plus three images with two selected yields two models and leaves
	 * selectPhotoModels empty.
	 */
	private ArrayList<SelectPhotoModel> getArraylist(){
		ArrayList<SelectPhotoModel> selectPhotoModels1 = new ArrayList<SelectPhotoModel>();
		for (SelectPhotoModel selectPhotoModel : selectPhotoModels) {
			if(selectPhotoModel.isSelect()){
				selectPhotoModels1.add(selectPhotoModel);
			}
		}
		selectPhotoModels.clear();
		return selectPhotoModels1;
	}

	@Override
	public boolean handleMessage(Message msg) {
		   switch (msg.what) {
		   case GET_IMAGEINFO_SUCESS:
			// The adapter gets the same list object that getArraylist later filters.
			selectPhotoAdapter = new SelectPhotoAdapter(this, selectPhotoModels);
		    gridView.setAdapter(selectPhotoAdapter);
			break;
		default:
			break;
		}
		// Returning false lets the Handler's own handleMessage run as well, which a plain Handler
		// leaves empty.
		return false;
	}
}
