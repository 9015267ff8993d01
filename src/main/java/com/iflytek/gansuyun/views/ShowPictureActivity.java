/*
 * Shows remote pictures in a swipeable pager, one ImageDetailFragment per path. onCreate reads the
 * "path" extra and keeps it only when it starts with "http", then hands the resulting list to
 * ImagePagerAdapter. A page-change listener looks up a description for the selected position in
 * filesInfoList and toasts it when it is non-empty.
 */
package com.iflytek.gansuyun.views;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.Toast;

import com.iflytek.gansuyun.R;
import com.iflytek.utilities.HackyViewPager;
import com.iflytek.utilities.ImageDetailFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class ShowPictureActivity extends FragmentActivity {

	/**
	 * Per-page description maps indexed by pager position; onPageSelected reads the map at the
	 * selected index.
	 */
	private ArrayList<HashMap<String, String>> filesInfoList = new ArrayList<HashMap<String, String>>();

	private HackyViewPager mPager;

	private String picturesPath;
	/**
	 * The adapter shares this list by reference, so it holds at most one entry: the extra, when it
	 * is a remote address.
	 */
	private List<String> picturePathList = new ArrayList<String>();

	private String curPictureDes = "";

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.res_image_detail_pager);
		picturesPath = getIntent().getExtras().getString("path");
		// The prefix test also admits https addresses; any other path, such as a file path, is not
		// added and the pager has no pages.
		if (null == picturesPath)
			finish();
		else if (picturesPath.startsWith("http")) {
			// 只有远程地址才加入图片列表
			picturePathList.add(picturesPath);
		}

		mPager = (HackyViewPager) findViewById(R.id.res_pager);
		ImagePagerAdapter mAdapter = new ImagePagerAdapter(
				getSupportFragmentManager(), picturePathList);
		mPager.setAdapter(mAdapter);
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@SuppressWarnings("rawtypes")
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@SuppressWarnings("rawtypes")
			@Override
			public void onPageSelected(int position) {
				HashMap<String, String> map = filesInfoList.get(position);
				Set<Map.Entry<String, String>> set = map.entrySet();
				// Each pass overwrites curPictureDes, so the value from the last entry iterated
				// wins; HashMap order is unspecified, so a map with several entries yields any one
				// of them.
				for (Iterator<Map.Entry<String, String>> iter = set.iterator(); iter
						.hasNext();) {
					Map.Entry<String, String> entry = (Entry<String, String>) iter
							.next();
					String val = entry.getValue();
					String key = entry.getKey();
					curPictureDes = val;
				}
				if(!"".equals(curPictureDes)){
					Toast.makeText(ShowPictureActivity.this, curPictureDes,
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		mPager.setCurrentItem(0);
	}

	private class ImagePagerAdapter extends FragmentStatePagerAdapter {

		public List<String> picturePathList;

		public ImagePagerAdapter(FragmentManager fm, List<String> fileList) {
			super(fm);
			this.picturePathList = fileList;
		}

		@Override
		public int getCount() {
			// A null list counts as zero pages rather than throwing.
			return picturePathList == null ? 0 : picturePathList.size();
		}

		@Override
		public Fragment getItem(int position) {
			// Fragments are built on demand; FragmentStatePagerAdapter may destroy off-screen ones
			// and later call this again for the same position.
			String url = picturePathList.get(position);
			return ImageDetailFragment.newInstance(url);
		}

	}
}
