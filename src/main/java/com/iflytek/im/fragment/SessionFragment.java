/*
 * Lists recent chat sessions from a content provider through a support-library loader, opens a
 * chat on tap and offers delete or pin on long press. initView sets up the list and a
 * SessionAdapter, then starts the loader. Its callbacks query the session URI, pinned first and
 * then newest, and swap each new cursor into the adapter. onDestroyView destroys the loader. Both
 * click listeners read the tapped row from the cursor the list returns for that position.
 */
package com.iflytek.im.fragment;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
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
import com.iflytek.im.activity.ChatActivity;
import com.iflytek.im.adapter.SessionAdapter;
import com.iflytek.im.core.UnicLog;
import com.iflytek.im.customView.RefreshListView;
import com.iflytek.im.database.helper.SessionHelper;
import com.iflytek.im.database.meta.UserDataMeta;
import com.iflytek.im.dialog.SessionAlertDialog;

public class SessionFragment extends Fragment implements
		DisplayFragment {

	private RefreshListView mSessionView;
	private SessionAdapter mSessionAdapter;

	/**
	 * The same id must be used in initLoader and destroyLoader.
	 */
	private static final int SESSION_LOADER_ID = 0x8374;

	/**
	 * A _priority above zero counts as pinned, and the dialog toggles it: a row with priority 3
	 * shows as pinned, and choosing top writes 0. Returning true only when the dialog is shown
	 * consumes the long press so no click follows.
	 */
	private AdapterView.OnItemLongClickListener mSessionItemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			boolean result = false;
			Activity activity = getActivity();
			if (activity != null) {
				Cursor cursor = (Cursor) parent.getItemAtPosition(position);
				// A cursor already closed by a loader swap is skipped rather than read.
				if (cursor != null && !cursor.isClosed()) {

					final String participantId = cursor.getString(cursor
							.getColumnIndex("_participantid"));

					final int comeFrom = cursor.getInt(cursor
							.getColumnIndex("come_from"));

					final boolean isTop = 0 < cursor.getInt(cursor
							.getColumnIndex("_priority"));

					SessionAlertDialog sessionAlertDialog = SessionAlertDialog
							.newInstance(isTop);
					sessionAlertDialog
							.setOnClickListener(new SessionAlertDialog.OnClickListener() {

								@Override
								public void onDeleteSession(View v) {
									SessionHelper.getInstance().deleteSession(
											participantId);
								}

								@Override
								public void onMessageTop(View v) {
									SessionHelper.getInstance().updatePriority(
											participantId, comeFrom,
											isTop ? 0 : 1);
								}
							});
					sessionAlertDialog.show(getActivity()
							.getSupportFragmentManager(), "session_alert");

					result = true;
				}
			}
			return result;

		}

	};

	private AdapterView.OnItemClickListener mSessionItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Activity activity = getActivity();
			if (activity != null) {
				Cursor cursor = (Cursor) parent.getItemAtPosition(position);
				if (cursor != null && !cursor.isClosed()) {

					final String participantId = cursor.getString(cursor
							.getColumnIndex("_participantid"));

					final String participantName = SessionAdapter
							.getShowName(cursor);
					final int comeFrom = cursor.getInt(cursor
							.getColumnIndex("come_from"));

					// Only come_from values 1 and 2 open a chat, and the value is passed on as the
					// chat type; any other value does nothing.
					switch (comeFrom) {
					case 1:
						ChatActivity.launch(getActivity(), participantId,
								participantName, 1);
						break;
					case 2:
						ChatActivity.launch(getActivity(), participantId,
								participantName,
								2);
						break;
					}
				}
			}
		}

	};

	private LoaderManager.LoaderCallbacks<Cursor> mSessionLoaderCallback = new LoaderManager.LoaderCallbacks<Cursor>() {

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
			// Drops the adapter's cursor when the loader's data is no longer valid.
			mSessionAdapter.changeCursor(null);
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
			UnicLog.mine();
			mSessionAdapter.changeCursor(data);
		}

		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			UnicLog.mine();
			CursorLoader cursorLoader = null;
			// Returns null when the fragment is detached from its activity.
			Activity activity = getActivity();
			if (activity != null) {
				String sortOrder = "_priority" + " DESC,"
						+ "timestamp" + " DESC";
				// The limit parameter "0,200" reads as offset 0, count 200, capping the list at
				// the first 200 sessions in sort order.
				Uri sessionUri = UserDataMeta.Custom.SESSION_URI.buildUpon()
						.appendQueryParameter("limit", "0,200").build();

				cursorLoader = new CursorLoader(activity, sessionUri, null,
						null, null, sortOrder);
			}

			return cursorLoader;
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return inflater.inflate(R.layout.fragment_session, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
	}

	private void initView() {
		// 初始化聊天记录列表
		Activity activity = getActivity();
		if (activity != null) {
			View myActivity = getView();

			if (myActivity != null) {

				mSessionView = (RefreshListView) myActivity
						.findViewById(R.id.session_list);
				mSessionView
						.setOnItemClickListener(mSessionItemClickListener);
				mSessionView
						.setOnItemLongClickListener(mSessionItemLongClickListener);
				mSessionAdapter = new SessionAdapter(activity);

				mSessionView.setAdapter(mSessionAdapter);
				View tipView = myActivity.findViewById(R.id.session_tip);
				mSessionView.setEmptyView(tipView);
				// initLoader reuses a running loader with this id, if one exists, instead of
				// starting a new query.
				getLoaderManager().initLoader(SESSION_LOADER_ID, null,
						mSessionLoaderCallback);
			}
		}
	}

	@Override
	public void onDestroyView() {
		// Destroyed while the view goes away, so no load result reaches an adapter whose list is
		// gone.
		getLoaderManager().destroyLoader(SESSION_LOADER_ID);
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onBackPressed() {
		// Back is never consumed here.
		return false;
	}

}
