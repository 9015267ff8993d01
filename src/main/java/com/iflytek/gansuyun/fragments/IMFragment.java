/*
 * Hosts the IM screen: a ViewPager with a session list at position 0 and an address book at
 * position 1, two tab buttons, a search entry, and a popup for adding friends or creating a group
 * chat. currIndex is updated by onPageSelected and read by the search click and the receiver. A
 * local broadcast receiver is registered in onCreateView and unregistered in onDestroy. It reacts
 * to remind broadcasts by setting a config flag and refreshing the address page when that tab is
 * showing, and to back broadcasts by returning to page 0.
 */
package com.iflytek.gansuyun.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.iflytek.gansuyun.R;
import com.iflytek.im.activity.BlurFriendActivity;
import com.iflytek.im.activity.PickMemberActivity;
import com.iflytek.im.activity.SearchActivity;
import com.iflytek.im.config.UserConfig;
import com.iflytek.im.constants.TeamConstant;
import com.iflytek.im.fragment.AddressFragment;
import com.iflytek.im.fragment.SessionFragment;
import com.iflytek.im.search.UniversalSearcher;

import java.util.ArrayList;
import java.util.List;

public class IMFragment extends Fragment {

	private Context context;
	private View view;
    /**
     * Built on the first tap of the plus button and reused for every later tap.
     */
    private PopupWindow popupWindow;

	/** 滑动窗口，切换聊天会话窗口和通讯录 */
	private ViewPager vp_im_container;

	private Button btn_im_message;
	private Button btn_im_friend;

	/**
	 * Position 0 holds the session fragment and position 1 the address fragment. The adapter
	 * overwrites each entry with the instance the FragmentManager actually attaches.
	 */
	private List<Fragment> fragments;

	/** 当前位置，切换聊天会话窗口和通讯录 */
	private int currIndex = 0;

	private Button btn_add_user;

	public static final String ACTION_REMIND = "com.iflytek.im.remind";
	public static final String ACTION_BACK = "com.iflytek.im.chatback";
	public static final String EXTRA_REMIND = "extra_remind";

	private BroadcastReceiver mRemindReceiver;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.view = inflater.inflate(R.layout.im_fragment, null);
		this.context = getActivity();

		init();

		// 注册广播接收者
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_REMIND);
		/** 注册切换Fragment的广播 */
		filter.addAction(ACTION_BACK);
		mRemindReceiver = new RemindReceiver();
		// Registered with the local broadcast manager, so it only receives broadcasts sent through
		// that manager within the app's process.
		LocalBroadcastManager.getInstance(context).registerReceiver(
				mRemindReceiver, filter);

		return view;
	}

	private static final String TAB_ID = "tab_id";

	public void init() {
		vp_im_container = (ViewPager) view.findViewById(R.id.vp_im_container);

		btn_im_message = (Button) view.findViewById(R.id.btn_im_message);
		btn_im_message.setOnClickListener(new ClickListener(0));

		btn_im_friend = (Button) view.findViewById(R.id.btn_im_friend);
		btn_im_friend.setOnClickListener(new ClickListener(1));

		fragments = new ArrayList<Fragment>();
		fragments.add(new SessionFragment());
		fragments.add(new AddressFragment());
		// The child fragment manager keeps both pages nested inside this fragment rather than in
		// the activity's fragment manager.
		ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager(),
				fragments);
		vp_im_container.setAdapter(adapter);
		vp_im_container.addOnPageChangeListener(new PageChangeListener());
		vp_im_container.setCurrentItem(currIndex);

		view.findViewById(R.id.ll_im_search).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 按当前页选择搜索范围：会话或通讯录
						if (currIndex == 0) {
							SearchActivity.launch(context, UniversalSearcher.TOKEN_SESSION_QUERY);
						} else {
							SearchActivity.launch(context, UniversalSearcher.TOKEN_ADDRESS_QUERY);
						}
					}
				});
        //小加号，添加朋友、建群聊
		btn_add_user = (Button) view.findViewById(R.id.btn_add_user);
		btn_add_user.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPop(btn_add_user);
			}
		});
	}

	private void showPop(View btn_add_user) {
		if (popupWindow == null) {
			View view = LayoutInflater.from(context).inflate(R.layout.add_friend_pop_view, null);
			popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// A non-null background together with focus lets touches outside the popup, and the
			// back key, dismiss it.
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setFocusable(true);
			view.findViewById(R.id.btn_add_friend).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					BlurFriendActivity.launch(context);
					popupWindow.dismiss();
				}
			});
			view.findViewById(R.id.btn_add_group).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent startCreateGoupActivity = new
							Intent(context, PickMemberActivity.class);
					// Caps how many members the picker allows for a new group at
					// TeamConstant.MAX_GROUP_USERS.
					startCreateGoupActivity.putExtra("extra_max_size", TeamConstant.MAX_GROUP_USERS);
					startActivity(startCreateGoupActivity);
					popupWindow.dismiss();
				}
			});
		}
		popupWindow.showAsDropDown(btn_add_user);
	}

	public class ViewPagerAdapter extends FragmentPagerAdapter {

		private List<Fragment> fragmentList;

		public ViewPagerAdapter(FragmentManager fm, List<Fragment> fragmentList) {
			super(fm);
			this.fragmentList = fragmentList;
		}

		@Override
		public Fragment getItem(int position) {
			return fragmentList.get(position);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// After recreation, super may return a fragment restored by the FragmentManager
			// instead of the one in the list. Writing it back keeps fragments.get(1) pointing at
			// the live AddressFragment the receiver calls.
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			fragmentList.set(position, fragment);
			return fragment;
		}

		@Override
		public int getCount() {
			return fragmentList == null ? 0 : fragmentList.size();
		}

	}

	/*** 设置点击监听 当点击"聊天消息"和"通讯录"时执行 */
	private class ClickListener implements View.OnClickListener {

		private int index = 0;

		public ClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			// Changing the page fires onPageSelected, which updates currIndex and the button
			// states.
			vp_im_container.setCurrentItem(index);
		}

	}

	/*** 当窗口改变时换面 */
	public class PageChangeListener implements
			ViewPager.OnPageChangeListener {
		public void onPageScrollStateChanged(int arg0) {

		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		public void onPageSelected(int index) {
			currIndex = index;
			switch (currIndex) {
			case 0: {
				// The active tab's button is disabled as a selected marker. The plus button is
				// hidden on the session page and shown on the address page.
				btn_im_message.setEnabled(false);
				btn_im_friend.setEnabled(true);
				btn_add_user.setVisibility(View.INVISIBLE);
				break;
			}

			case 1: {
				btn_im_message.setEnabled(true);
				btn_im_friend.setEnabled(false);
				btn_add_user.setVisibility(View.VISIBLE);

				break;
			}
			default:
				btn_im_message.setEnabled(false);
				btn_im_friend.setEnabled(true);
				break;
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the registration in onCreateView; context holds the activity captured there.
		LocalBroadcastManager.getInstance(context).unregisterReceiver(
				mRemindReceiver);
	}

	private class RemindReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (ACTION_REMIND.equals(action)) {
				String extraRemind = intent.getStringExtra(EXTRA_REMIND);
				// Falls back to "remind_setting" when currIndex is neither 0 nor 1, so no page
				// refresh happens.
				String fragmentRemind = "remind_setting";
				if (currIndex == 0)
					fragmentRemind = "remind_session";
				else if (currIndex == 1)
					fragmentRemind = "remind_contact";

				if ("remind_contact".equals(extraRemind)) {
					// The friend remind flag is set for every "remind_contact" broadcast,
					// whichever tab is showing.
					UserConfig.setRemind("remind_friend", true);
				}

				if ("remind_contact".equals(extraRemind)) {
					// The address page is refreshed right away only when it is the visible tab.
					if ("remind_contact".equals(fragmentRemind)) {
						Fragment fragment = fragments.get(1);
						if (fragment != null
								&& fragment instanceof AddressFragment) {
							((AddressFragment) fragment).onTabSelected();
						}
					}
				}
			} else if (ACTION_BACK.equals(action)) {
				// A back broadcast always returns the pager to the session page.
				vp_im_container.setCurrentItem(0);
			}
		}
	}

}
