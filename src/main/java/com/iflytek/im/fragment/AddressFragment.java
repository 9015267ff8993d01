/*
 * Builds a pager with one page per entry of NAVIGATOR_ICONS, plus a tab bar where each tab pages
 * to its own index. Each page fragment is created by reflection from the entry's class. A third
 * tab is added after the loop; instead of paging, it opens BlurFriendActivity and carries a
 * reminder dot. onTabSelected keeps that dot in step with the "remind_friend" flag in UserConfig.
 * Setup runs from onActivityCreated, after which setContentScrollable can lock both swiping and
 * tab clicks, and onDestroy empties the adapter's fragment list.
 */
package com.iflytek.im.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.im.R;
import com.iflytek.im.activity.BlurFriendActivity;
import com.iflytek.im.config.UserConfig;
import com.iflytek.im.core.UnicLog;
import com.iflytek.im.customView.MyViewPager;
import com.iflytek.im.customView.NavigatorInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The lint check is silenced because of the one-argument constructor. When the system recreates
 * this fragment it uses the no-argument constructor, so mToPosition is back to 0.
 */
@SuppressLint("ValidFragment")
public class AddressFragment extends Fragment implements NaviFragment {
	private static final String TAG = AddressFragment.class.getSimpleName();
	
	/**
	 * Tab order is page order: index 0 is the contact list and index 1 the group list. Each class
	 * needs a public no-argument constructor, because initView creates it with newInstance.
	 */
	private static final NavigatorInfo[] NAVIGATOR_ICONS = new NavigatorInfo[]{
		new NavigatorInfo(R.string.title_contact, R.drawable.main_list_user, ContactFragment.class),
		new NavigatorInfo(R.string.title_group, R.drawable.main_list_group, GroupFragment.class),
	};
	
	/**
	 * Page shown right after setup. It stays 0 unless the one-argument constructor set it.
	 */
	private int mToPosition = 0;
	
	private MyViewPager mContentView;
	private LinearLayout mNavigator;
	
	/**
	 * For example, passing 1 makes initView open the group page instead of the contact page.
	 */
	public AddressFragment(int toPosition) {
		mToPosition = toPosition;
	}
	
	public AddressFragment() {
		//it's for android
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return inflater.inflate(R.layout.fragment_address, null);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initView reads getView(), which is non-null here because onCreateView has already
		// returned the layout.
		initView();
	}
	
	/**
	 * Does nothing until initView has set the fields. Besides the pager flag, every child of the
	 * bar, including the new-friend tab, gets the same clickable state, so while locked no tab can
	 * switch pages.
	 */
	public void setContentScrollable(boolean canScroll) {
		if (mContentView != null) {
			mContentView.setCanScroll(canScroll);
		}
		
		if (mNavigator != null) {
			int size = mNavigator.getChildCount();
			for (int index = 0; index < size; index++) {
				mNavigator.getChildAt(index).setClickable(canScroll);
			}
		}
	}
	
	/**
	 * Builds nothing unless both the view and the activity are present; otherwise mContentView and
	 * mNavigator stay null.
	 */
	private void initView() {
		View myView = getView();
		if (myView != null) {
			final Activity activity = getActivity();
			if (activity != null) {
				mContentView = (MyViewPager)myView.findViewById(R.id.address_pager);
				mNavigator = (LinearLayout)myView.findViewById(R.id.address_navigator_bar);
				
				// All tabs get the same weight of 1, so they split the bar's space equally; with
				// three tabs each gets a third.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1f);
				List<Fragment> fragments = new ArrayList<Fragment>();
				
				LayoutInflater inflater = LayoutInflater.from(activity);
				int itemIndex = 0;
				for (final NavigatorInfo info : NAVIGATOR_ICONS) {
					// Final copy of the counter for the click listener, since itemIndex keeps
					// changing as the loop runs.
					final int item = itemIndex;
					View view = inflater.inflate(R.layout.item_address_navigator, null);
					TextView name = (TextView)view.findViewById(R.id.a_name);
					ImageView icon = (ImageView)view.findViewById(R.id.a_icon);
					name.setText(info.getNameId());
					icon.setBackgroundResource(info.getIconId());
					
					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mContentView.setCurrentItem(item, true);
						}
					});
					mNavigator.addView(view, params);
					
					Class<?> clazz = info.getClazz();
					
					try {
						// Reflection needs an accessible no-argument constructor. On failure the
						// error is logged and this entry adds a tab but no page.
						Fragment fragment = (Fragment)clazz.newInstance();
						fragments.add(fragment);
					} catch (java.lang.InstantiationException e) {
						UnicLog.e(TAG, e.getMessage(), e);
					} catch (IllegalAccessException e) {
						UnicLog.e(TAG, e.getMessage(), e);
					}
					itemIndex++;
				}
				
				// new friend entry, shown as the third item of the navigator bar
				View newFriend = inflater.inflate(R.layout.item_address_navigator, null);
				// Added after the loop's two tabs, so it is child index 2, the index onTabSelected
				// reads.
				mNavigator.addView(newFriend, params);
				// Called only after addView, so getChildAt(2) finds the entry and the dot shows
				// the stored flag from the start.
				onTabSelected();
				newFriend.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						BlurFriendActivity.launch(activity);
						// Clearing the flag and then calling onTabSelected hides the dot at once.
						UserConfig.setRemind("remind_friend", false);
						onTabSelected();
					}
				});
				
				MyPagerAdapter adapter = new MyPagerAdapter(getChildFragmentManager(), fragments);
				mContentView.setAdapter(adapter);
				// The adapter is set first so that mToPosition is checked against a real page
				// count.
				mContentView.setCurrentItem(mToPosition);
			}
		}
	}
	
	@Override
	public void onTabSelected() {
		View myView = getView();
		if (myView != null) {
			View mNewFriend = mNavigator.getChildAt(2);
			if(mNewFriend == null)
				return ;
			ImageView mImageView = (ImageView) mNewFriend.findViewById(R.id.friend_tip);
			if(UserConfig.getRemind("remind_friend")){
				mImageView.setVisibility(View.VISIBLE);
			}else{
				mImageView.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		if (mContentView != null) {
			PagerAdapter adapter = mContentView.getAdapter();
			if (adapter != null) {
				((MyPagerAdapter)adapter).destorySelf();
			}
		}
	}
	
	/**
	 * FragmentPagerAdapter asks getItem only for positions its fragment manager has no fragment
	 * for yet, so the list is used when a page is first shown.
	 */
	private class MyPagerAdapter extends FragmentPagerAdapter {
		public List<Fragment> mFragments;
		
		public MyPagerAdapter(FragmentManager fragmentManager, List<Fragment> fragments) {
			super(fragmentManager);
			
			mFragments = fragments;
		}
		
		/**
		 * Afterwards getCount returns 0 and getItem returns null for any position.
		 */
		public void destorySelf() {
			mFragments.clear();
			mFragments = null;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
		}
		
		@Override
		public int getCount() {
			return mFragments == null ? 0 : mFragments.size();
		}

		@Override
		public Fragment getItem(int position) {
			return mFragments == null ? null : mFragments.get(position);
		}
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}
}
