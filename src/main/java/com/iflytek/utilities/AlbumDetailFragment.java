/*
 * One preview page. newInstance stores a local file path in the fragment arguments, and onCreate
 * reads it back. onCreateView then loads that file into a new TouchImageView through the shared
 * ImageLoader.
 */
package com.iflytek.utilities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.iflytek.gansuyun.common.EduApplication;
import com.iflytek.gansuyun.utilities.TouchImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 相册预览的一页：全屏显示一张本地图片，可缩放
 */
public class AlbumDetailFragment extends Fragment {
	private String localPath;

	public static AlbumDetailFragment newInstance(String localPath) {
		AlbumDetailFragment fragment = new AlbumDetailFragment();
		Bundle args = new Bundle();
		// Kept in the arguments rather than only a field, so it is restored when the system
		// recreates the fragment.
		args.putString("path", localPath);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		localPath = getArguments() != null ? getArguments().getString("path") : null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TouchImageView image = new TouchImageView(getActivity());
		ImageLoader.getInstance().displayImage("file://" + localPath, image,
				((EduApplication) getActivity().getApplicationContext()).getLocalOptionsForThumb());
		return image;
	}
}
