/*
 * Shows one picture-viewer page. newInstance stores the URL in the fragment's arguments, onCreate
 * reads it back, and onCreateView hands it to the shared ImageLoader with the app's failure
 * display options.
 */
package com.iflytek.utilities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.iflytek.gansuyun.R;
import com.iflytek.gansuyun.common.EduApplication;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 显示一张网络图片的页面（ShowPictureActivity的一页）
 */
public class ImageDetailFragment extends Fragment {
	private String imageUrl;

	/**
	 * Create pages through this factory: the arguments Bundle survives the system recreating the
	 * fragment, while a constructor argument would be lost.
	 */
	public static ImageDetailFragment newInstance(String imageUrl) {
		ImageDetailFragment fragment = new ImageDetailFragment();
		Bundle args = new Bundle();
		args.putString("url", imageUrl);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no arguments the URL stays null and the loader receives null.
		imageUrl = getArguments() != null ? getArguments().getString("url") : null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.image_detail_fragment, container, false);
		ImageView image = (ImageView) v.findViewById(R.id.idf_img_image);
		ImageLoader.getInstance().displayImage(imageUrl, image, EduApplication.getOptionsForFail());
		return v;
	}
}
