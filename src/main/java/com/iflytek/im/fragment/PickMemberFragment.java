/*
 * Shows a group's members for picking, with a search box that matches the same members on a
 * background thread. initView builds the list, the member adapter and the search adapter, and
 * creates a Searcher. Touching the search field puts the fragment in search mode and swaps the
 * search adapter into the list. Each edit restarts a 200 ms timer; when it fires, the keyword goes
 * to the Searcher, whose WorkerHandler scans the members on a shared HandlerThread and replies to
 * the main thread. initView must run before onClick, onBackPressed or any search, and
 * onDestroyView gives back the Searcher's share of the worker thread.
 */
package com.iflytek.im.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;

import com.iflytek.im.R;
import com.iflytek.im.activity.UserDetailActivity;
import com.iflytek.im.adapter.PickBuddySearchAdapter;
import com.iflytek.im.adapter.PickMemberAdapter;
import com.iflytek.im.constants.TeamConstant;
import com.iflytek.im.core.util.StringUtils;
import com.iflytek.im.customView.RefreshListView;
import com.iflytek.im.search.SearchUpshot;
import com.iflytek.im.search.UniversalSearcher;
import com.iflytek.im.utils.MyXMPPStringUtils;
import com.iflytek.im.utils.ViewUtils;
import com.iflytek.im.vo.GroupMemberVO;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PickMemberFragment extends Fragment implements PickFragment, View.OnClickListener {

	/* 选人的界面，通常是从群成员列表，从中可以找出某些群成员 */
	/* 原始的群成员模型 */
	private List<GroupMemberVO> mPickMembers = null;
	/* 选中的群成员模型 */
	private List<GroupMemberVO> mCheckMembers = Collections
            .synchronizedList(new ArrayList<GroupMemberVO>());
	
	/**
	 * mCheckMembers, a synchronized list, is handed to this adapter and to the search adapter, and
	 * getCheckedMembers returns that same object.
	 */
	private PickMemberAdapter mBuddyAdapter = null;

	private RefreshListView mBuddiesView = null;
	
	private View mSearchClose;
	private PickBuddySearchAdapter mSearchAdapter;
	private EditText mSearchView;
	private Searcher mSearcher;
	/**
	 * Replaced with a fresh Timer on each edit, because a cancelled java.util.Timer can't schedule
	 * new tasks.
	 */
	private Timer mSearchIntervalTime = new Timer();
		
	/**
	 * Handler for async queries
	 */
	private static class Searcher extends Handler {

		/**
		 * Held weakly so a reply still queued after the fragment is gone doesn't keep it alive;
		 * onQueryComplete ignores replies once it is cleared.
		 */
		private final WeakReference<PickMemberFragment> mWeakRef;

		/* Handler token */
		private static final int EVENT = 1;

		/**
		 * One worker thread serves every Searcher; sUsers counts Searchers built but not yet
		 * destroyed. Both are changed only under the Searcher.class lock.
		 */
		private static Looper sLooper = null;
		private static int sUsers = 0;
		private Handler mWorkerThreadHandler;
		
		/**
		 * The thread starts on the first construction after none is running. The Searcher itself
		 * uses the looper of the constructing thread, so replies arrive there, while its
		 * WorkerHandler runs on the shared thread. The members list is kept by reference, not
		 * copied.
		 */
		public Searcher(PickMemberFragment ctx, List<GroupMemberVO> members) {
			synchronized (Searcher.class) {
				if (sLooper == null) {
					HandlerThread thread = new HandlerThread(
							"AsyncQueryWorker");
					thread.start();
					sLooper = thread.getLooper();
				}
				sUsers++;
			}
			mWeakRef = new WeakReference<PickMemberFragment>(ctx);
			mWorkerThreadHandler = new WorkerHandler(sLooper, members);
		}
		

		/**
		 * The internal handler to handle worker thread response.
		 */
		private static class WorkerHandler extends Handler {
			
			private List<GroupMemberVO> mFromMembers = null;
			
			public WorkerHandler(Looper looper, List<GroupMemberVO> members) {
				super(looper);
				mFromMembers = members;
			}

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				
				// cookie holds the escaped keyword set in startQuery; it is lowercased before
				// matching.
				UniversalSearcher.WorkerArgs args = (UniversalSearcher.WorkerArgs) msg.obj;
				/**************************PROCESS START*****************************/
				
				String inputed = StringUtils.toLowerCase((String) args.cookie);

				List<SearchUpshot> upshots = new ArrayList<SearchUpshot>();

				// Each member gives at most one result. Fields are tried in order: jid, mark name,
				// nick, real name, and the first match wins through continue. For example, with
				// input "li", a member whose jid and nick both contain "li" yields only a jid@
				// entry. The third SearchUpshot argument records the field that matched as a
				// prefix plus the text.
				for(GroupMemberVO member:mFromMembers) {
					String jid = MyXMPPStringUtils.parseLocalpart(member.getUserName());
					String showName = member.getShowName();
					String avatar = member.getPhoto();
					// The current user's own entry is never offered.
					if (!MyXMPPStringUtils.isMyself(jid)) {
						if (!TextUtils.isEmpty(jid) && jid.contains(inputed)) {
							upshots.add(new SearchUpshot(jid, //
									showName, "jid@" + MyXMPPStringUtils
											.parseLocalpart(jid), avatar,
									SearchUpshot.TYPE_CONTACT));
							continue;
						} 
						
						String target = member.getMarkName();
						if (!TextUtils.isEmpty(target) && StringUtils.toLowerCase(target).contains(inputed)) {
							upshots.add(new SearchUpshot(jid, showName,
									"mark@" + target, 
									avatar, SearchUpshot.TYPE_CONTACT));
							continue;
						}
						target = member.getNick();
						if (!TextUtils.isEmpty(target)
								&& StringUtils.toLowerCase(target).contains(inputed)) {
							upshots.add(new SearchUpshot(jid, showName,
									"nick@" + target,
									avatar, SearchUpshot.TYPE_CONTACT));
							continue;
						}
						target = member.getName();
						if (!TextUtils.isEmpty(target)
								&& StringUtils.toLowerCase(target).contains(inputed)) {
							upshots.add(new SearchUpshot(jid, showName,
									"real@" + target,
									avatar, SearchUpshot.TYPE_CONTACT));
						}
					}
				}
				
				// The result rides back on the same args object, so the reply also carries the
				// original keyword.
				args.result = upshots;
				/**************************PROCESS END*****************************/
				// Send the completion message as a pair.
				Message reply = args.handler.obtainMessage(msg.what);
				reply.obj = args;
				reply.sendToTarget();
			}
		}


		/**
		 * Cancels a pending operation.
		 */
		public final void cancelOperation() {
			// Removes only queries that haven't started yet; a scan already running on the worker
			// thread still sends its reply.
			mWorkerThreadHandler.removeMessages(EVENT);
		}
		
		/**
		 * Clears queued work and quits the shared looper thread once no other Searcher uses it.
		 * The next Searcher constructed then starts a new thread.
		 */
		public final void onDestroy() {
			mWorkerThreadHandler.removeCallbacksAndMessages(null);
			
			synchronized (Searcher.class) {
				// sUsers is reset to 0 so that extra onDestroy calls can't drive the count below
				// zero.
				if (--sUsers <= 0 && sLooper != null) {
					sUsers = 0;
					sLooper.quit();
					sLooper = null;
				}
			}
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			UniversalSearcher.WorkerArgs args = (UniversalSearcher.WorkerArgs) msg.obj;
			// Runs on the thread that constructed the Searcher, so the adapter is touched there.
			onQueryComplete(msg.what, args.cookie, args.result);
		}

		
		/**
		 * Begins an asynchronous query with the given arguments. When the query
		 * is done {@link #onQueryComplete} is called. Query can be canceled
		 * with {@link #cancelOperation}.
		 */
		public void startQuery(String keyWords) {
			// Use the token as what so cancelOperation works properly

			Message msg = mWorkerThreadHandler.obtainMessage(EVENT);
			// Every call queues a new message without removing earlier ones, so several queries
			// can wait in line.
			UniversalSearcher.WorkerArgs args = new UniversalSearcher.WorkerArgs();
			args.handler = this;
			args.cookie = keyWords;
			msg.obj = args;

			mWorkerThreadHandler.sendMessage(msg);
		}

		/**
		 * Called when an asynchronous query is completed.
		 * 
		 * @param token
		 *            the token to identify the query, passed in from
		 *            {@link #startQuery}.
		 * @param cookie
		 *            the cookie object passed in from {@link #startQuery}.
		 * @param result
		 *            The search results of the query.
		 */
		private void onQueryComplete(int token, Object cookie, Object result) {
			// A null result or a collected fragment drops the reply.
			if (result != null) {
				PickMemberFragment ctx = mWeakRef.get();
				if (ctx != null) {
					switch (token) {
					case EVENT:
						List<SearchUpshot> queryResults = (List<SearchUpshot>) result;
						ctx.mSearchAdapter.setSearchUpshot((String) cookie,
								queryResults);
						// Clears other EVENT replies already waiting on this handler, so when
						// several are queued together only the first one gets applied.
						removeMessages(token);
						break;
					default:
						break;
					}
				}
			}
		}

	}
	
	/**
	 * Holds the caller's list as is; the worker thread later reads the same list.
	 */
	public PickMemberFragment(List<GroupMemberVO> members) {
		mPickMembers = members;
	}
	
	public static void buildFragment() {
		
	}
	
	/**
	 * Returns the live list, not a copy.
	 */
	public List<GroupMemberVO> getCheckedMembers() {
		return mCheckMembers;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Inflated with a null root, so the layout's own root layout_ params aren't applied
		// against the container.
		return inflater.inflate(R.layout.fragment_contact, null);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initView needs both getActivity and getView, which are available by this point.
		initView();
	}
	
	@Override
	public boolean onBackPressed() {
		boolean handled = false;
		// A visible cancel button marks search mode; Back leaves search mode instead of leaving
		// the screen.
		if (mSearchClose.getVisibility() == View.VISIBLE) {
			mSearchClose.performClick();
			handled = true;
		}
		return handled;
	}
	
	private void initView() {
		final Activity activity = getActivity();

		if (activity != null) {
			final View myView = getView();

			if (myView != null) {

				mBuddiesView = (RefreshListView) myView
						.findViewById(R.id.sectionList);

				mBuddyAdapter = buildBuddyAdapter();
				mSearchAdapter = buildQueryAdapter();
				mBuddiesView.setAdapter(mBuddyAdapter);
				mBuddiesView.setOnItemClickListener(getOnItemClickListener());
				mBuddiesView.setEmptyView(myView.findViewById(R.id.contact_tip));
				
				View searchLy = myView.findViewById(R.id.searcher);
				searchLy.setVisibility(View.VISIBLE);

				myView.findViewById(R.id.top_container).setVisibility(View.GONE);
				mSearchClose = myView.findViewById(R.id.search_cancel);
				mSearchClose.setOnClickListener(this);
				// Cancel stays hidden until the search field is touched.
				mSearchClose.setVisibility(View.GONE);

				// Built here on the main thread, so query results come back on the main thread.
				mSearcher = new Searcher(this, mPickMembers);
				
				final View searchClearBtn = myView.findViewById(R.id.search_clear);
				searchClearBtn.setOnClickListener(this);

				mSearchView = (EditText) myView.findViewById(R.id.search_keyword);
				mSearchView.setHint(null);
				mSearchView.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {

					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
						// Clears the shown matches as soon as the text starts to change, so stale
						// results never sit beside new input.
						mSearchAdapter.setSearchUpshot(null, null);
					}

					@Override
					public void afterTextChanged(final Editable s) {
						// Debounce: typing "a" then "b" within 200 ms cancels the first task, so
						// only "ab" is searched, 200 ms after the last edit.
						if (mSearchIntervalTime != null) {
							mSearchIntervalTime.cancel();
							mSearchIntervalTime = new Timer();
						}
						mSearchIntervalTime.schedule(new TimerTask() {

							@Override
							public void run() {
								// Timer tasks run on the timer's thread; posting through a view
								// moves the UI work to the main thread.
								mSearchClose.post(new Runnable() {

									@Override
									public void run() {
										searchClearBtn
												.setVisibility(s.length() > 0 ? View.VISIBLE
														: View.INVISIBLE);
										// Skipped when search mode has ended; the cancel handler
										// hides the button before clearing the text, so that clear
										// starts no search.
										if (mSearchClose.getVisibility() != View.GONE) {
											searchByInput(s.toString());
										}

									}

									private void searchByInput(String inputed) {
										if (inputed.length() == 0) {
											/* 如果是空的，啥都不显示 */
											mSearchAdapter.setSearchUpshot(
													null, null);
										} else {
											// Queries with the escaped form of the full text.
											mSearcher.startQuery(MyXMPPStringUtils.escapeJid(s.toString()));
										}
									}
								});
							}
						}, 200L);

					}
				});
				mSearchView.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Only ACTION_DOWN enters search mode; returning false lets the EditText
						// still take focus and open the keyboard.
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							mSearchClose.setVisibility(View.VISIBLE);
							mBuddiesView.setAdapter(mSearchAdapter);
						}
						return false;
					}
				});
				
				mBuddiesView.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// In search mode, touching a list with no results leaves search mode;
						// otherwise the keyboard is hidden so more results can be seen.
						if (mSearchClose.getVisibility() == View.VISIBLE) {
							if (mSearchAdapter.getCount() == 0) {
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
	
	
	private PickBuddySearchAdapter buildQueryAdapter() {
		// The search adapter shares the checked list and gets the group size cap.
		return new PickBuddySearchAdapter(this, mCheckMembers, null, TeamConstant.MAX_GROUP_USERS);
	}
	
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Null when initView never ran, since only initView creates it.
		if (mSearcher != null) {
			mSearcher.onDestroy();
		}
	}


	private PickMemberAdapter buildBuddyAdapter() {
		return new PickMemberAdapter(getActivity(), mPickMembers, mCheckMembers);
	}
	
	private AdapterView.OnItemClickListener getOnItemClickListener() {
		return new AdapterView.OnItemClickListener() {					
					
			@Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
				final Activity activity = getActivity();
				if (activity != null) {
					// The item type depends on which adapter is showing: search results give
					// SearchUpshot, which opens by its local-part id, and members give
					// GroupMemberVO, which opens by full user name.
					Object item = parent.getItemAtPosition(position);
					if (item instanceof SearchUpshot) {
						UserDetailActivity.launch(getActivity(), ((SearchUpshot) item).getUpshotId(), true);
					} else if (item instanceof GroupMemberVO) {
						UserDetailActivity.launch(getActivity(), ((GroupMemberVO) item).getUserName(), true);
					}
				}
			}
		};
	}


	@Override
	public void onContactRemoved(int inPosition) {
		
	}

	@Override
	public void removeContact(GroupMemberVO buddy) {
		
	}


	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		// Leaves search mode: restores the member adapter, cancels queued queries and empties the
		// search results.
		case R.id.search_cancel:
			v.setVisibility(View.GONE);
			mSearchView.setText("");
			ViewUtils.hideKeyBoard(getActivity());
			mBuddiesView.setAdapter(mBuddyAdapter);
			mSearcher.cancelOperation();
			mSearchAdapter.setSearchUpshot(null, null);
			break;
		case R.id.search_clear:
			// Clears only the text; search mode and the cancel button stay as they are.
			mSearchView.setText("");
		}
	}
	
}
