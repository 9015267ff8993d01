/*
 * Hosts two record pages, download at position 0 and upload at position 1, in a ViewPager with an
 * underline indicator, plus an edit mode made of a top bar (cancel, select all, selected count)
 * and a delete control. The activity and its fragments communicate over EventBus. Incoming
 * SET_FILE_EDIT_STATUS and *_STATUS_CHANGE events turn edit mode on and refresh the counter and
 * select-all label, while recordOperation posts SELECT_ALL_* and DELETE_SELECTED_* events back
 * out. The shared state is isEditStatus and curPosition. Edit mode ends through
 * recordOperation(CANCEL_RECORD_SELECT), which is reached from the cancel button, back press, a
 * page change, and the remove-edit or delete-success events.
 */
package com.iflytek.gansuyun.views;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.gansuyun.R;
import com.iflytek.gansuyun.events.BaseEvents;
import com.iflytek.gansuyun.events.EventsConfig;
import com.iflytek.gansuyun.fragments.DownloadRecordsFragment;
import com.iflytek.gansuyun.fragments.UploadRecordsFragment;
import com.iflytek.gansuyun.ui.UnderlinePageIndicator;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 传输匣子界面
 * 
 */
public class TransferRecordsActivity extends FragmentActivity implements
		View.OnClickListener {
	private final static String TAG = TransferRecordsActivity.class
			.getSimpleName();
	private ImageView mImgBack;
	private RelativeLayout mrlayoutTop;

	private TextView mtxtDownload;
	private TextView mtxtUpload;

	/**
	 * Insertion order in initDate sets the page positions, so it must match INT_POSITION_DOWNLOAD
	 * (0) and INT_POSITION_UPLOAD (1).
	 */
	private List<Fragment> mlistFragments = new ArrayList<Fragment>();
	private DownloadRecordsFragment downloadRecordFragment;

	private TransferPageAdapter mAdapter = null;
	private ViewPager mViewPagerContainer = null;
	private UnderlinePageIndicator mtabPageIndicator = null;

	private TextView tv_edit_cancel;
	private TextView tv_select_all;

	private TextView tv_selected_num;
	private TextView tv_record_delete;
	private RelativeLayout rl_record_edit;

	/**
	 * These three codes are local to recordOperation and are never posted on the bus.
	 */
	private static final int CANCEL_RECORD_SELECT = 100;
	private static final int RECORD_SELECT_ALL = 1001;
	private static final int DELETE_SELECTED_RECORDS = 1002;// 删除选中的记录
	/**
	 * Set to true by SET_FILE_EDIT_STATUS and cleared only by CANCEL_RECORD_SELECT; it decides
	 * whether back press and page changes leave edit mode.
	 */
	private boolean isEditStatus = false;

	private UploadRecordsFragment uploadRecordsFragment;
	/**
	 * Updated on page selection and read by onEventMainThread, whereas recordOperation reads the
	 * indicator's mCurrentPage instead.
	 */
	private int curPosition = 0;
	private static final int INT_POSITION_DOWNLOAD = 0;
	private static final int INT_POSITION_UPLOAD = 1;

	private PopupWindow mPopupWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		setContentView(R.layout.transfer_records_activity_layout);
		initView();
		setWidgetListener();
		// Order matters: initView binds the views that setWidgetListener attaches listeners to,
		// and initDate needs the bound pager and indicator.
		initDate();
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	private void setWidgetListener() {
		mImgBack.setOnClickListener(this);
		mtxtDownload.setOnClickListener(this);
		mtxtUpload.setOnClickListener(this);
		tv_edit_cancel.setOnClickListener(this);
		tv_select_all.setOnClickListener(this);
		tv_record_delete.setOnClickListener(this);
		mtabPageIndicator
				.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
					@Override
					public void onPageSelected(int position) {
						super.onPageSelected(position);
						curPosition = position;

						// Changing page during editing cancels edit mode, so the counter and
						// select-all label never show the other page's selection.
						if (isEditStatus) {
							recordOperation(CANCEL_RECORD_SELECT);
						}
					}
				});

	}

	private void initDate() {
		downloadRecordFragment = new DownloadRecordsFragment();
		mlistFragments.add(downloadRecordFragment);
		uploadRecordsFragment = new UploadRecordsFragment();
		mlistFragments.add(uploadRecordsFragment);

		mAdapter = new TransferPageAdapter(getSupportFragmentManager());
		mViewPagerContainer.setAdapter(mAdapter);
		// The indicator is attached only after the adapter is set on the pager it tracks.
		mtabPageIndicator.setViewPager(mViewPagerContainer);

		// Keeps both pages attached, so neither fragment's views are torn down while the other
		// page is shown.
		mViewPagerContainer.setOffscreenPageLimit(2);
	}

	private void initView() {
		mImgBack = (ImageView) findViewById(R.id.img_back);
		mrlayoutTop = (RelativeLayout) findViewById(R.id.rlayout_top);
		mtxtDownload = (TextView) findViewById(R.id.txtvew_download_records);
		mtxtUpload = (TextView) findViewById(R.id.txtvew_upload_records);
		mViewPagerContainer = (ViewPager) findViewById(R.id.viewpager_contrainer);
		mtabPageIndicator = (UnderlinePageIndicator) findViewById(R.id.indicator_tab_nav);
		tv_selected_num = (TextView) findViewById(R.id.tv_selected_num);

		tv_record_delete = (TextView) findViewById(R.id.tv_record_delete);
		// Delete starts out not clickable; DOWNLOAD_RECORD_STATUS_CHANGE enables it once the
		// download page has at least one selection.
		tv_record_delete.setClickable(false);
		rl_record_edit = (RelativeLayout) findViewById(R.id.rl_record_edit);
		tv_edit_cancel = (TextView) findViewById(R.id.tv_edit_cancel);
		tv_select_all = (TextView) findViewById(R.id.tv_select_all);
	}

	/**
	 * 弹出顶部编辑界面
	 * 
	 * @param v
	 */
	@SuppressWarnings("deprecation")
	private void showEditorStatus1(View v) {
		View popupWindow_view = getLayoutInflater().inflate(
				R.layout.top_edit_layout, null, false);
		TextView txtCancel = (TextView) popupWindow_view
				.findViewById(R.id.tv_edit_cancel);
		txtCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
			}
		});

		// The popup takes the anchor's width and height and is focusable, so it takes input while
		// shown.
		mPopupWindow = new PopupWindow(popupWindow_view, v.getWidth(),
				v.getHeight(), true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setAnimationStyle(R.style.popwin_top_anim_style);
		ColorDrawable dw = new ColorDrawable(0x0000);
		mPopupWindow.setBackgroundDrawable(dw);
		// A y offset of minus the anchor height places the popup over the anchor instead of below
		// it.
		mPopupWindow.showAsDropDown(v, 0, -v.getHeight());
	}

	private void showEditorStatus() {
		rl_record_edit.setVisibility(View.VISIBLE);
		Animation animationBottom = AnimationUtils.loadAnimation(this,
				R.anim.bottom_in);
		Animation animationTop = AnimationUtils.loadAnimation(this,
				R.anim.top_in);
		animationBottom.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The delete control becomes visible only when its slide-in animation ends.
				tv_record_delete.setVisibility(View.VISIBLE);
			}
		});

		tv_record_delete.setAnimation(animationBottom);
		rl_record_edit.setAnimation(animationTop);
		animationBottom.start();
		animationTop.start();

	}

	private void hideEditorStatus() {
		// Both fragments are told to leave edit mode, because edit mode may have been started on
		// either page.
		downloadRecordFragment.hideEditorStatus();
		uploadRecordsFragment.hideEditorStatus();
		rl_record_edit.setVisibility(View.GONE);
		tv_record_delete.setVisibility(View.GONE);

		Animation animationBottom = AnimationUtils.loadAnimation(this,
				R.anim.bottom_out);
		Animation animationTop = AnimationUtils.loadAnimation(this,
				R.anim.top_out);
		tv_record_delete.setAnimation(animationBottom);
		rl_record_edit.setAnimation(animationTop);
		animationBottom.start();
		animationTop.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.tv_select_all:// 全选
			recordOperation(RECORD_SELECT_ALL);
			break;
		case R.id.tv_edit_cancel:// 取消编辑
			recordOperation(CANCEL_RECORD_SELECT);

			break;
		case R.id.txtvew_download_records:
			// The page change listener picks this up and updates curPosition.
			mViewPagerContainer.setCurrentItem(INT_POSITION_DOWNLOAD);

			break;
		case R.id.txtvew_upload_records:
			mViewPagerContainer.setCurrentItem(INT_POSITION_UPLOAD);
			break;
		case R.id.tv_record_delete:
			recordOperation(DELETE_SELECTED_RECORDS);
			break;
		default:
			break;
		}
	}

	public void onEventMainThread(BaseEvents events) {

		int type = events.getType();
		switch (type) {
		case EventsConfig.SET_FILE_EDIT_STATUS:
			isEditStatus = true;
			// On entering edit mode, the counter starts from the current page's existing selection
			// count.
			if (curPosition == INT_POSITION_DOWNLOAD) {
				showEditorStatus();
				int selectedCount = downloadRecordFragment.getSelectedCount();
				downloadRecordFragment.getTotoalCount();
				tv_selected_num
						.setText(getString(
								R.string.text_record_selected_count,
								selectedCount));
			} else {
				showEditorStatus();
				tv_selected_num
						.setText(getString(
								R.string.text_record_selected_count,
								uploadRecordsFragment.getSelectedCount()));
			}
			break;
		case EventsConfig.UPLOAD_RECORD_STATUS_CHANGE:
			// Upload changes are ignored while the download page is current. When all items are
			// selected, for example 4 of 4, the button offers unselect-all; with 3 of 4 it offers
			// select-all.
			if (curPosition != INT_POSITION_DOWNLOAD) {
				int selectedCount = uploadRecordsFragment.getSelectedCount();
				tv_selected_num.setText(getString(
						R.string.text_record_selected_count, selectedCount));
				if (uploadRecordsFragment.getTotalCount() == uploadRecordsFragment
						.getSelectedCount()) {
					tv_select_all.setText(R.string.net_pan_all_unselected);
				} else {
					tv_select_all.setText(R.string.net_pan_all_selected);
				}
			}
			break;
		case EventsConfig.DOWNLOAD_RECORD_STATUS_CHANGE:
			if (curPosition == INT_POSITION_DOWNLOAD) {
				int selectedCount = downloadRecordFragment.getSelectedCount();
				int totalCount = downloadRecordFragment.getTotoalCount();
				tv_selected_num
						.setText(getString(
								R.string.text_record_selected_count,
								selectedCount));
				// On the download page, delete is clickable only while at least one record is
				// selected.
				if (selectedCount > 0) {
					tv_record_delete.setClickable(true);
				} else {
					tv_record_delete.setClickable(false);
				}
				if (selectedCount == totalCount) {
					tv_select_all.setText(R.string.net_pan_all_unselected);
				} else {
					tv_select_all.setText(R.string.net_pan_all_selected);
				}
			}
			break;
		case EventsConfig.REMOVE_FILE_EDIT_STATUS:
			recordOperation(CANCEL_RECORD_SELECT);
			break;
		case EventsConfig.DELETE_SELECTED_DOWNLOAD_RECORDS_SUCCESS:
			recordOperation(CANCEL_RECORD_SELECT);
			break;
		default:
			break;
		}

	}

	@Override
	public void onBackPressed() {
		// The first back press in edit mode only leaves edit mode; the activity finishes on a
		// later press.
		if (isEditStatus) {

			recordOperation(CANCEL_RECORD_SELECT);
		} else {
			super.onBackPressed();
		}
	}

	private void recordOperation(int type) {
		switch (type) {
		case CANCEL_RECORD_SELECT:
			isEditStatus = false;
			// Cancelling resets the flag, the select-all label and the counter to 0, and hides the
			// edit bars on both pages.
			tv_select_all.setText(R.string.net_pan_all_selected);

			hideEditorStatus();
			tv_selected_num.setText(getString(
					R.string.text_record_selected_count, 0));
			break;
		case RECORD_SELECT_ALL:
			if (mtabPageIndicator.mCurrentPage == INT_POSITION_DOWNLOAD) {
				int selectedCount = downloadRecordFragment.getSelectedCount();
				int totalCount = downloadRecordFragment.getTotoalCount();
				// Label and counter are set here before posting. If everything is selected, for
				// example 5 of 5, they become select-all and 0; otherwise they become unselect-all
				// and the total, 5. The same event is posted in both branches.
				if (selectedCount == totalCount) {
					tv_select_all.setText(R.string.net_pan_all_selected);// 全选
					tv_selected_num.setText(getString(
							R.string.text_record_selected_count, 0));
				} else {

					tv_select_all
							.setText(R.string.net_pan_all_unselected);// 全不选
					tv_selected_num
							.setText(getString(
									R.string.text_record_selected_count,
									totalCount));
				}
				EventBus.getDefault().post(
						new BaseEvents(EventsConfig.SELECT_ALL_DOWNLOAD_RECORDS));
			} else {
				int selectedCount = uploadRecordsFragment.getSelectedCount();
				int totalCount = uploadRecordsFragment.getTotalCount();
				if (selectedCount == totalCount) {
					tv_select_all.setText(R.string.net_pan_all_selected);// 全选
					tv_selected_num.setText(getString(
							R.string.text_record_selected_count, 0));
				} else {
					tv_select_all
							.setText(R.string.net_pan_all_unselected);// 全不选
					tv_selected_num
							.setText(getString(
									R.string.text_record_selected_count,
									totalCount));
				}
				EventBus.getDefault().post(
						new BaseEvents(EventsConfig.SELECT_ALL_UPLOAD_RECORDS));
				// The upload counter is read from the fragment again after posting, and that value
				// replaces the one set just above.
				tv_selected_num.setText(getString(
						R.string.text_record_selected_count,
						uploadRecordsFragment.getSelectedCount()));
			}
			break;
		case DELETE_SELECTED_RECORDS:
			if (mtabPageIndicator.mCurrentPage == INT_POSITION_DOWNLOAD) {
				int selectedCount = downloadRecordFragment.getSelectedCount();
				// With nothing selected on the download page, the method returns early and leaves
				// the counter unchanged; the upload branch posts without this check.
				if (selectedCount == 0) {
					return;
				}
				EventBus.getDefault().post(
						new BaseEvents(EventsConfig.DELETE_SELECTED_DOWNLOAD_RECORDS));
			} else {
				EventBus.getDefault().post(
						new BaseEvents(EventsConfig.DELETE_SELECTED_UPLOAD_RECORDS));
			}
			// After a delete request is posted, the counter is reset to 0.
			tv_selected_num.setText(getString(
					R.string.text_record_selected_count, 0));

			break;

		default:
			break;
		}
	}

	/**
	 * Pages come from the instances already built in mlistFragments rather than being created on
	 * demand in getItem.
	 */
	private class TransferPageAdapter extends FragmentPagerAdapter {
		public TransferPageAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return mlistFragments.get(position);
		}

		@Override
		public int getCount() {
			return mlistFragments.size();
		}

		@Override
		public int getItemPosition(Object object) {
			// Calls through to the default, which reports every page as POSITION_UNCHANGED, so the
			// pager does not recreate pages when notified of changes.
			return super.getItemPosition(object);
		}
	}
}
