/*
 * Lists rows of ContactTable in a RefreshListView through BuddyAdapter, fed by a CursorLoader.
 * onActivityCreated calls initView, which sets up the adapter, click listener and empty view, runs
 * the onInitView hook, and then starts the loader. The loader callbacks swap each new cursor into
 * the adapter. buildBuddyAdapter, getOnItemClickListener and onInitView are the points where a
 * subclass such as PickBuddyFragment changes behaviour, and onDestroyView tears the loader down.
 */
package com.iflytek.im.fragment;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.iflytek.im.R;
import com.iflytek.im.activity.UserDetailActivity;
import com.iflytek.im.adapter.BuddyAdapter;
import com.iflytek.im.customView.RefreshListView;
import com.iflytek.im.database.meta.UserDataMeta;
import com.iflytek.im.search.SearchUpshot;
import com.iflytek.im.utils.MyXMPPStringUtils;

public class ContactFragment extends Fragment {
	private static final String TAG = ContactFragment.class.getSimpleName();
	
	/**
	 * 读取联系人列表记录
	 */
	static final int LOADER_ID = 0x01bc;
	
	BuddyAdapter mBuddyAdapter = null;
	
	RefreshListView mBuddiesView = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return inflater.inflate(R.layout.fragment_contact, null);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
	}
	
	protected BuddyAdapter buildBuddyAdapter() {
		return new BuddyAdapter(this);
	}
	
	/**
	 * Handles two item types. Cursor rows come from the loader-backed adapter; their "jid" column
	 * is completed with completeStandardJid before opening the detail screen. SearchUpshot items
	 * come from a search adapter and pass their id directly. A closed cursor is skipped.
	 */
	protected AdapterView.OnItemClickListener getOnItemClickListener() {
		return new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Activity activity = getActivity();
				if (activity != null) {
					Object object = parent.getItemAtPosition(position);
					if (object instanceof Cursor) {
						Cursor cursor = (Cursor)parent.getItemAtPosition(position);
						if (cursor != null && !cursor.isClosed()) {
							String jid = cursor.getString(cursor.getColumnIndex("jid"));
							jid = MyXMPPStringUtils.completeStandardJid(jid);
							UserDetailActivity.launch(getActivity(), jid, true);
						}
					} else if (object instanceof SearchUpshot) {
						UserDetailActivity.launch(getActivity(), ((SearchUpshot) object).getUpshotId(), true);
					}
				}
			}
		};
	}
	
	private void initView() {
		Activity activity = getActivity();
		if (activity != null) {
			View myView = getView();
			if (myView != null) {
				myView.findViewById(R.id.top_container).setVisibility(View.VISIBLE);
				
				mBuddiesView = (RefreshListView)myView.findViewById(R.id.sectionList);
				// Goes through the overridable builder so a subclass can substitute its own
				// adapter.
				mBuddyAdapter = buildBuddyAdapter();
				
				mBuddiesView.setAdapter(mBuddyAdapter);
				mBuddiesView.setOnItemClickListener(getOnItemClickListener());
				mBuddiesView.setEmptyView(myView.findViewById(R.id.contact_tip));
				
				// The hook runs after the list and adapter are wired but before the loader starts,
				// so a subclass can rely on both fields being set.
				onInitView();
				
				getLoaderManager().initLoader(LOADER_ID, null, mBuddyCallback);
			}
		}
	}
	
	protected void onInitView() {
		
	}
	
	LoaderManager.LoaderCallbacks<Cursor> mBuddyCallback = new LoaderManager.LoaderCallbacks<Cursor>() {
		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			Activity activity = getActivity();
			if (activity != null) {
				// Selects rows whose relationship column is at most "1", sorted ascending by the
				// jianpin column. No loader is made when the fragment is detached.
				CursorLoader cursorLoader = new CursorLoader(activity, UserDataMeta.ContactTable.CONTENT_URI, null, "relationship<=?", new String[]{"1"}, "jianpin ASC");
				return cursorLoader;
			}
			
			return null;
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
			mBuddyAdapter.changeCursor(cursor);
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
			// Detaches the adapter from the loader's cursor before the loader releases it.
			mBuddyAdapter.changeCursor(null);
		}
	};

	@Override
	public void onDestroyView() {
		// Destroying the loader while the views still exist lets onLoaderReset clear the adapter's
		// cursor. A later initView then starts a fresh load.
		getLoaderManager().destroyLoader(LOADER_ID);
		super.onDestroyView();
	}
}
