/*
 * Full-screen pager over the pictures in AlbumListModel's list, opened from the album picker. The
 * "from" extra chooses the mode: avatar mode shows a select toggle and a finish button, and
 * preview mode shows a delete button instead. Each page change updates the indicator text and the
 * toggle icon, and curPage tracks the page that select and delete act on. On leaving, the screen
 * posts a DESTROY_ALBUMVIEW event so the picker closes too. It then either returns the chosen
 * paths as an activity result or passes one on to AvatarView.
 */
package com.iflytek.gansuyun.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.gansuyun.R;
import com.iflytek.gansuyun.events.BaseEvents;
import com.iflytek.gansuyun.events.EventsConfig;
import com.iflytek.gansuyun.events.MultimediaEvents;
import com.iflytek.gansuyun.models.AlbumListModel;
import com.iflytek.utilities.AlbumDetailFragment;
import com.iflytek.utilities.HackyViewPager;
import com.iflytek.utilities.scansdcard.LocalFileModel;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class AlbumPagerView extends FragmentActivity {
	/**
	 * 声明控件
	 */
	private HackyViewPager mPager;
	private TextView indicator;
	private Button finish;
	private Button delete;
	private ImageView select;

	private static final String STATE_POSITION = "STATE_POSITION";
	public static final String EXTRA_IMAGE_INDEX = "image_index";
	public static final String EXTRA_IMAGE_ARRAYS = "image_arrays";

	/**
	 * Starting page: the image_index extra, replaced by the saved position when the activity is
	 * recreated.
	 */
	private int pagerPosition = 0;
	private ArrayList<LocalFileModel> list;
	/**
	 * Kept equal to the visible page by onPageSelected and the delete handler; it indexes list, so
	 * it must stay below list.size().
	 */
	private int curPage = 0;// 当前页
	private final String TAG = "AlbumPagerView";
	/**
	 * 声明from字段用于判断进入此页面的方式 from为1时候，是从发布页面预览传来,from为2时候，是头像设置传来
	 */
	private int from;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.album_detail_pager);
		// Registered so that onEventMainThread receives events; unregistered in onDestroy.
		EventBus.getDefault().register(this);

		// 获取from值，区分头像设置与动态发布
		from = getIntent().getIntExtra("from", 0);
		
		pagerPosition = getIntent().getIntExtra("image_index", 0);
		
		select = (ImageView) findViewById(R.id.select);
		finish = (Button) findViewById(R.id.finish);
		delete = (Button) findViewById(R.id.delete);

		// Modes are compared with AlbumView's constants; any other value keeps the layout's
		// default visibility and only logs.
		if (from == AlbumView.FROM_AVATARCUT) {
			select.setVisibility(View.VISIBLE);
			finish.setVisibility(View.VISIBLE);
			delete.setVisibility(View.GONE);
		} else if (from == AlbumView.FROM_POSTVIEW) {
			select.setVisibility(View.GONE);
			finish.setVisibility(View.GONE);
			delete.setVisibility(View.VISIBLE);
		} else {
			Log.e(TAG + "逻辑错误", "异常的from标识:" + from + "line:84");
		}

		// Only the entries the picker put into AlbumListModel are paged through, not the whole
		// scan.
		list = AlbumListModel.getList();

		mPager = (HackyViewPager) findViewById(R.id.pager);
		ImagePagerAdapter mAdapter = new ImagePagerAdapter(
				getSupportFragmentManager(), list);
		mPager.setAdapter(mAdapter);

		indicator = (TextView) findViewById(R.id.indicator);

		// The indicator string takes a 1-based page number and the total, so with 4 pictures the
		// first page gets 1 and 4.
		CharSequence text = getString(R.string.viewpager_indicator, 1, mPager
				.getAdapter().getCount());
		indicator.setText(text);
		// 更新下标
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int position) {
				CharSequence text = getString(R.string.viewpager_indicator,
						position + 1, mPager.getAdapter().getCount());
				indicator.setText(text);
				// Select and delete both index list with curPage, so it is updated on every page
				// change.
				curPage = position;
				// 更新选择框
				if (list.get(curPage).isSelect()) {
					select.setImageResource(R.drawable.send_hook_selected);
				} else {
					select.setImageResource(R.drawable.send_hook_normal);
				}
			}
		});
		// A position saved by onSaveInstanceState wins over the image_index extra.
		if (savedInstanceState != null) {
			pagerPosition = savedInstanceState.getInt(STATE_POSITION);
		}

		// Set before setCurrentItem so curPage matches the starting page even if no page-change
		// callback arrives for it.
		this.curPage = pagerPosition;
		mPager.setCurrentItem(pagerPosition);
	}

	// 监听返回键
	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is consumed and returns true; other keys return false.
		boolean ret = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// 从发布页面预览进入时，返回前回传当前图片列表
			if (from == AlbumView.FROM_POSTVIEW) {
				// In preview mode the back key returns every path still in list, selected or not,
				// after posting the DESTROY_ALBUMVIEW event.
				EventBus.getDefault().post(
						new BaseEvents(EventsConfig.DESTROY_ALBUMVIEW));
				Intent intent = new Intent();
				ArrayList<String> urls = new ArrayList<String>();
				for (LocalFileModel bean : list) {
					urls.add(bean.getFilePath());
				}
				intent.putExtra("urls", urls);
				setResult(Activity.RESULT_OK, intent);

				finish();
			} else {
				finish();
			}
			break;
		default:
			ret = false;
			break;
		}
		return ret;
	}

	public void buttonClick(View v) {
		switch (v.getId()) {
		case R.id.back:// 点击返回，判断是动态发布还是头像设置
			if (from == AlbumView.FROM_POSTVIEW) {
				Intent intent = new Intent();
				ArrayList<String> urls = new ArrayList<String>();

				// Unlike the back key, this button returns only entries whose select flag is set.
				for (LocalFileModel bean : AlbumListModel.getList()) {
					if (bean.isSelect()) {
						urls.add(bean.getFilePath());
					}
				}
				intent.putExtra("urls", urls);
				setResult(Activity.RESULT_OK, intent);

				EventBus.getDefault().post(
						new BaseEvents(EventsConfig.DESTROY_ALBUMVIEW));
				finish();
			} else {
				finish();
			}
			break;
		case R.id.select:// 点击选择
			// Toggles the flag on the current picture, then recounts all selected entries; finish
			// is enabled only when at least one remains, so unselecting the only selected picture
			// gives 0 and disables it.
			if (list.get(curPage).isSelect()) {
				list.get(curPage).setSelect(false);
				select.setImageResource(R.drawable.send_hook_normal);

				// 统计已选数量，无选中时禁用完成按钮
				int selectNum = 0;
				for (LocalFileModel bean : AlbumListModel.getList()) {
					if (bean.isSelect()) {
						selectNum++;
					}
				}

				if (selectNum == 0) {
					finish.setEnabled(false);
				} else {
					finish.setEnabled(true);
				}
			} else {
				list.get(curPage).setSelect(true);
				select.setImageResource(R.drawable.send_hook_selected);

				int selectNum = 0;
				for (LocalFileModel bean : AlbumListModel.getList()) {
					if (bean.isSelect()) {
						selectNum++;
					}
				}

				if (selectNum == 0) {
					finish.setEnabled(false);
				} else {
					finish.setEnabled(true);
				}
			}
			break;
		case R.id.finish:// 点击完成
			// Avatar mode passes the path on to AvatarView instead of returning a result; the
			// posted event closes the picker behind this screen.
			if (from == AlbumView.FROM_AVATARCUT) {
				EventBus.getDefault().post(
						new BaseEvents(EventsConfig.DESTROY_ALBUMVIEW));

				Intent intent = new Intent(this,
						com.iflytek.gansuyun.views.AvatarView.class);
				// url ends up as the path of the last selected item in the list. No selection
				// leaves it empty.
				String url = "";
				for (LocalFileModel bean : AlbumListModel.getList()) {
					if (bean.isSelect()) {
						url = bean.getFilePath();
					}
				}
				intent.putExtra("from", from);
				intent.putExtra("url", url);
				startActivity(intent);
				finish();

			} else if (from == AlbumView.FROM_POSTVIEW) {
				EventBus.getDefault().post(
						new BaseEvents(EventsConfig.DESTROY_ALBUMVIEW));
				// Preview mode returns the selected paths and the mode to the caller as RESULT_OK.
				Intent intent = new Intent();
				ArrayList<String> urls = new ArrayList<String>();
				for (LocalFileModel bean : AlbumListModel.getList()) {
					if (bean.isSelect()) {
						urls.add(bean.getFilePath());
					}
				}
				intent.putExtra("urls", urls);
				intent.putExtra("from", from);
				setResult(Activity.RESULT_OK, intent);
				finish();
			} else {
				// Reached for any other "from", for example FROM_DYNAMIC. AlbumView, on 2820,
				// returns the selection to the screen that opened it.
				EventBus.getDefault().post(
						new BaseEvents(EventsConfig.DESTROY_ALBUMVIEW));
				finish();
			}
			break;
		case R.id.delete:
			// Removing the current page shrinks the list; when it becomes empty, an empty url list
			// is returned and the screen closes.
			list.remove(curPage);

			// 判断是否已无图片,返回到相册界面
			if (list.size() == 0) {
				Intent intent = new Intent();
				intent.putExtra("urls", new ArrayList<String>());
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
			// 如果删除到尾部则显示最后一页
			if (curPage >= list.size()) {
				curPage--;
			}
			
			//刷新适配器
			ImagePagerAdapter mAdapter = new ImagePagerAdapter(
					getSupportFragmentManager(), list);
			mPager.setAdapter(mAdapter);
			
			CharSequence text = getString(R.string.viewpager_indicator,
					curPage + 1, mPager.getAdapter().getCount());
			indicator.setText(text);
			mPager.setCurrentItem(curPage);
			
			break;
		default:
			break;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Stores the visible page so that onCreate can restore it.
		outState.putInt(STATE_POSITION, mPager.getCurrentItem());
	}

	/**
	 * 实现业务层的EventBus接口
	 * 
	 * @param event
	 */
	public void onEventMainThread(MultimediaEvents event) {

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * 实现适配器的类
	 * 
	 */
	private class ImagePagerAdapter extends FragmentStatePagerAdapter {

		/**
		 * Read by getCount and getItem; a null list yields zero pages.
		 */
		public ArrayList<LocalFileModel> fileList;

		public ImagePagerAdapter(FragmentManager fm,
				ArrayList<LocalFileModel> fileList) {
			super(fm);
			this.fileList = fileList;
		}

		@Override
		public int getCount() {
			return fileList == null ? 0 : fileList.size();
		}

		@Override
		public Fragment getItem(int position) {
			// If the lookup fails, the stack trace is printed and the fragment is built with an
			// empty path.
			String url = "";
			try {
				url = fileList.get(position).getFilePath();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return AlbumDetailFragment.newInstance(url);

		}

	}
}
