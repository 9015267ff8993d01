/*
 * ContactFragment variant for choosing members. Two adapters share the checked list, the fixed
 * list and the size limit: PickBuddyAdapter for the loader-backed list and PickBuddySearchAdapter
 * for results. Touching the keyword field stops the contact loader and puts the search adapter on
 * the list. Typing schedules a query 200 ms after the last change; Searcher delivers its results
 * to the search adapter, and the cancel button restores the contact list and restarts the loader.
 * Whether mSearchClose is visible marks search mode, and back handling, touch handling and the
 * delayed search all test it.
 */
package com.iflytek.im.fragment;

import android.app.Activity;
import android.content.ContentResolver;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;

import com.iflytek.im.R;
import com.iflytek.im.activity.PickMemberActivity;
import com.iflytek.im.adapter.BuddyAdapter;
import com.iflytek.im.adapter.PickBuddyAdapter;
import com.iflytek.im.adapter.PickBuddySearchAdapter;
import com.iflytek.im.search.SearchUpshot;
import com.iflytek.im.search.UniversalSearcher;
import com.iflytek.im.utils.MyXMPPStringUtils;
import com.iflytek.im.utils.ViewUtils;
import com.iflytek.im.vo.GroupMemberVO;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PickBuddyFragment extends ContactFragment implements PickFragment, View.OnClickListener {
	/**
	 * removeContact checks the list's current adapter against this interface, so both pick
	 * adapters can take removals.
	 */
	public interface PickAdapter {
		/**
		 * 移除指定的选择联系人
		 * @param buddy
		 * @return	返回相对于AdapterView而言的位置
		 */
		int removeCheckItem(GroupMemberVO buddy);
		void notifyDataSetChanged();
	}
	
	private UniversalSearcher mUniversalSearcher;
	private PickBuddySearchAdapter mSearchAdapter;
	
	private EditText mSearchView;
	private View mSearchClose;
	
	/**
	 * 哪些联系人已经选中了
	 */
	private List<GroupMemberVO> mCheckMembers = null;
	/**
	 * 已有的成员，成员已存在，被禁选
	 */
	private List<GroupMemberVO> mFixedMembers = null;
	private int mMaxSize;
	
	/**
	 * The checked list is kept by reference and shared with both adapters. With onlyAdd, a copy
	 * taken now becomes the fixed set, so later picks do not become fixed. For example, 3
	 * preselected members with onlyAdd true means those 3 cannot be unchecked.
	 */
	public PickBuddyFragment(List<GroupMemberVO> checkmembers, int maxSize, boolean onlyAdd) {
		super();
		
		mCheckMembers = checkmembers;
		mMaxSize = maxSize;
		if(onlyAdd) {
			mFixedMembers = new ArrayList<GroupMemberVO>(checkmembers);
		}
	}
	
	public PickBuddyFragment(List<GroupMemberVO> checkContacts, int maxSize) {
		this(checkContacts, maxSize, false);
	}
	
	public static void buildFragment() {
		
	}
	
	@Override
	protected void onInitView() {
		Activity activity = getActivity();
		if (activity != null) {
			View myView = getView();
			if (myView != null) {
				// 初始化搜索Adapter，触摸监听中会用到
				mSearchAdapter = buildQueryAdapter();
				
				myView.findViewById(R.id.searcher).setVisibility(View.VISIBLE);
				// The search bar takes the place of the top container that
				// ContactFragment.initView made visible.
				myView.findViewById(R.id.top_container).setVisibility(View.GONE);
				
				mSearchClose = myView.findViewById(R.id.search_cancel);
				mSearchClose.setOnClickListener(this);
				// GONE means search mode is off.
				mSearchClose.setVisibility(View.GONE);
				
				// The searcher holds the fragment only weakly.
				mUniversalSearcher = new Searcher(this, activity.getContentResolver());
				
				final View searchClearBtn = myView.findViewById(R.id.search_clear);
				searchClearBtn.setOnClickListener(this);
				
				mSearchView = (EditText)myView.findViewById(R.id.search_keyword);
				mSearchView.setHint(null);
				mSearchView.addTextChangedListener(new TextWatcher() {
					
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						
					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
						// Results are cleared before each edit, so stale matches never sit beside
						// new text.
						mSearchAdapter.setSearchUpshot(null, null);
					}
					
					@Override
					public void afterTextChanged(final Editable s) {
						// 输入停止200毫秒后再发起搜索
						if(mSearchIntervalTime != null){
							mSearchIntervalTime.cancel();
							mSearchIntervalTime = new Timer();
						}
						mSearchIntervalTime.schedule(new TimerTask() {
							@Override
							public void run() {
								// The TimerTask runs on the timer's thread, so the view work is
								// posted to the UI thread.
								mSearchClose.post(new Runnable() {
									@Override
									public void run() {
										
										searchClearBtn.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
										// Skipped once search mode has been closed, while the
										// clear button is still updated.
										if (mSearchClose.getVisibility() != View.GONE) {
											searchByInput(s.toString());
										}
									}
		
									// Empty text clears the results; other text starts a
									// TOKEN_BARE_CONTACT query with the jid-escaped keyword.
									private void searchByInput(String inputed) {
										if (inputed.length() == 0) {
											mSearchAdapter.setSearchUpshot(null, null);
										} else {
											mUniversalSearcher.startQuery(UniversalSearcher.TOKEN_BARE_CONTACT, MyXMPPStringUtils.escapeJid(s.toString()));
										}
									}
								});
							}
						}, 200);
						
					}
				});
				mSearchView.setOnTouchListener(new View.OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						
						int actionMasked = event.getAction();
						// Only ACTION_DOWN switches modes. Returning false lets the field still
						// take focus and the keyboard.
						if (actionMasked == MotionEvent.ACTION_DOWN) {
							// Stopping the loader resets the contact adapter's cursor while the
							// search adapter is shown.
							getLoaderManager().destroyLoader(LOADER_ID);
							mSearchClose.setVisibility(View.VISIBLE);
							mBuddiesView.setAdapter(mSearchAdapter);
						}
						return false;
					}
				});
				
				mBuddiesView.setOnTouchListener(new View.OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// In search mode, touching the list with no results exits search;
						// otherwise the keyboard is hidden. Returning false keeps scrolling and
						// clicks working.
						if (mSearchClose.getVisibility() == View.VISIBLE) {
							if(mSearchAdapter.getCount() == 0) {
								mSearchClose.performClick();
							} else {
								ViewUtils.hideKeyBoard(activity);
							}
						}
						return false;
					}
				});
			}
		}
	}
	
	@Override
	public boolean onBackPressed() {
		boolean handled = false;
		if(mSearchClose.getVisibility() == View.VISIBLE) {
			mSearchClose.performClick();
			handled = true;
		}
		return handled;
	}
	
	private PickBuddySearchAdapter buildQueryAdapter() {
		return new PickBuddySearchAdapter(this, mCheckMembers, mFixedMembers, mMaxSize);
	}
	
	/**
	 * The adapter currently on the list unchecks the member and returns its position. The list is
	 * refreshed only if that row is visible: with rows 5 to 12 on screen, 8 refreshes and 20 does
	 * not.
	 */
	@Override
	public void removeContact(GroupMemberVO buddy) {
		Adapter adapter = mBuddiesView.getAdapter();
		if (adapter instanceof PickAdapter) {
			int postion = ((PickAdapter)adapter).removeCheckItem(buddy);
			if (postion >= mBuddiesView.getFirstVisiblePosition()
					&& postion <= mBuddiesView.getLastVisiblePosition()) {
				((PickAdapter)adapter).notifyDataSetChanged();
			}
		}
	}
	
	@Override
	protected BuddyAdapter buildBuddyAdapter() {
		BuddyAdapter adapter = new PickBuddyAdapter(this, mCheckMembers, mFixedMembers, mMaxSize);
		return adapter;
	}
	
	@Override
	public void onContactRemoved(int inPosition) {
		Activity activity = getActivity();
		if (activity != null && activity instanceof PickMemberActivity) {
			((PickMemberActivity)activity).unselectMember(inPosition);
		}
	}
	
	/**
	 * First debounce timer; afterTextChanged replaces it after each cancel.
	 */
	private Timer mSearchIntervalTime = new Timer();
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.search_cancel) {
			v.setVisibility(View.GONE);
			mSearchView.setText("");
			ViewUtils.hideKeyBoard(getActivity());
			mBuddiesView.setAdapter(mBuddyAdapter);
			mUniversalSearcher.cancelOperation(UniversalSearcher.TOKEN_BARE_CONTACT);
			mSearchAdapter.setSearchUpshot(null, null);
			getLoaderManager().initLoader(LOADER_ID, null, mBuddyCallback);
			
		} else if (id == R.id.search_clear) {
			// Only empties the field; the watcher's delayed task then clears the results, since
			// the text length is 0.
			mSearchView.setText("");
		}
	}
	
	/**
	 * Static with a WeakReference, so a pending query does not keep a destroyed fragment
	 * reachable.
	 */
	private static class Searcher extends UniversalSearcher {
		
		private final WeakReference<PickBuddyFragment> mWeakRef;
		
		public Searcher(PickBuddyFragment ctx, ContentResolver cr) {
			super(cr);
			
			mWeakRef = new WeakReference<PickBuddyFragment>(ctx);
		}
		
		@SuppressWarnings("unchecked")
		@Override
		protected void onQueryComplete(int token, Object cookie, Object result) {
			super.onQueryComplete(token, cookie, result);
			if (result != null) {
				PickBuddyFragment context = mWeakRef.get();
				if (context != null) {
					switch (token) {
						case UniversalSearcher.TOKEN_BARE_CONTACT: {
							List<SearchUpshot> buddys = (List<SearchUpshot>)result;
							context.mSearchAdapter.setSearchUpshot((String)cookie, buddys);
							removeMessages(token);
						}
						break;
					}
				}
			}
		}
	}
	
	@Override
	public void onDestroyView() {
		// mUniversalSearcher is null when onInitView built nothing.
		super.onDestroyView();
		
		if (mUniversalSearcher != null) {
			mUniversalSearcher.onDestroy();
		}
	}
}
