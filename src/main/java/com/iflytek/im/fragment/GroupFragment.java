/*
 * Shows every row of TeamTable, sorted by jianpin, through TeamAdapter in the same layout
 * ContactFragment uses, with its title and empty text replaced. onActivityCreated calls initView,
 * which sets up the list and starts a CursorLoader whose callbacks swap cursors into the adapter.
 * Tapping a row opens ChatActivity for that team, and onDestroyView destroys the loader.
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
import android.widget.TextView;

import com.iflytek.im.R;
import com.iflytek.im.activity.ChatActivity;
import com.iflytek.im.adapter.TeamAdapter;
import com.iflytek.im.customView.RefreshListView;
import com.iflytek.im.database.meta.UserDataMeta;

public class GroupFragment extends Fragment {
	private static final String TAG = GroupFragment.class.getSimpleName();
	
	/**
	 * 读取群组列表记录
	 */
	private static final int LOADER_ID = 0x022b;
	
	private TeamAdapter mBuddyAdapter = null;
	
	protected RefreshListView mBuddiesView = null;
	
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
	
	protected TeamAdapter buildBuddyAdapter() {
		return new TeamAdapter(this);
	}
	
	/**
	 * Takes the "teamid" column as the chat id and the display name from TeamAdapter.getShowName,
	 * and passes 2 to ChatActivity.launch. Closed or missing cursors are ignored.
	 */
	protected AdapterView.OnItemClickListener getOnItemClickListener() {
		return new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Activity activity = getActivity();
				if (activity != null) {
					Cursor cursor = (Cursor)parent.getItemAtPosition(position);
					if (cursor != null && !cursor.isClosed()) {
						String jid = cursor.getString(cursor.getColumnIndex("teamid"));
						
						ChatActivity.launch(getActivity(), jid, TeamAdapter.getShowName(cursor), 2);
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
				// The shared fragment_contact layout is retitled and its empty text replaced, so
				// the group list reads differently from the contact list.
				myView.findViewById(R.id.top_container).setVisibility(View.VISIBLE);
				TextView topTitle = (TextView)myView.findViewById(R.id.top_title);
				topTitle.setText(R.string.title_group);
				
				mBuddiesView = (RefreshListView)myView.findViewById(R.id.sectionList);
				mBuddyAdapter = buildBuddyAdapter();
				
				mBuddiesView.setAdapter(mBuddyAdapter);
				mBuddiesView.setOnItemClickListener(getOnItemClickListener());
				TextView  empty = (TextView)myView.findViewById(R.id.contact_tip);
				empty.setText(R.string.cannot_find_group);
				mBuddiesView.setEmptyView(empty);
				
				getLoaderManager().initLoader(LOADER_ID, null, mBuddyCallback);
			}
		}
	}
	
	private LoaderManager.LoaderCallbacks<Cursor> mBuddyCallback = new LoaderManager.LoaderCallbacks<Cursor>() {
		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			Activity activity = getActivity();
			if (activity != null) {
				// No selection, so every team row is loaded.
				CursorLoader cursorLoader = new CursorLoader(activity, UserDataMeta.TeamTable.CONTENT_URI, null, null, null, "jianpin ASC");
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
			mBuddyAdapter.changeCursor(null);
		}
	};
	
	@Override
	public void onDestroyView() {
		// Destroyed before the view goes away so onLoaderReset can clear the adapter's cursor.
		getLoaderManager().destroyLoader(LOADER_ID);
		super.onDestroyView();
	}
}
