/*
 * Shows a list of users in rows that reuse NewFriendAdapter's row layout and holder, with a button
 * whose label and action depend on each user's relationship code. setFriendList swaps in a list
 * and redraws. tidyContacts copies the current list to a background task that, for each user with
 * a user name, sets the jid to the local part, fills the relationship from the local contact
 * database (3 when no row is found), then posts the result back to the main thread through
 * setFriendList. A button click calls back into the owning activity's addFriend, with true for
 * code 3 and false for code 2.
 */
package com.iflytek.im.adapter;

import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.im.R;
import com.iflytek.im.activity.BlurFriendActivity;
import com.iflytek.im.core.util.NonTextUtils;
import com.iflytek.im.database.helper.ContactHelper;
import com.iflytek.im.taskLoader.KeyGenerator;
import com.iflytek.im.taskLoader.UnicExecutorPool;
import com.iflytek.im.utils.MyXMPPStringUtils;
import com.iflytek.im.vo.UserDetailVO;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class BlurFriendAdapter extends BaseAdapter {

	/**
	 * Stays null until setFriendList is called; getCount then reports 0. The caller's list is kept
	 * by reference, not copied.
	 */
	private List<UserDetailVO> mFriends = null;

	private BlurFriendActivity mContext = null;

	public BlurFriendAdapter(BlurFriendActivity context) {
		mContext = context;
	}

	public void setFriendList(List<UserDetailVO> users) {
		mFriends = users;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return this.mFriends == null ? 0 : this.mFriends.size();
	}

	@Override
	public Object getItem(int position) {
		return this.mFriends == null ? null : this.mFriends.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void tidyContacts() {
		// mFriends must be set first, because the task's ArrayList copy constructor throws
		// NullPointerException on a null list.
		UnicExecutorPool.getInstance().submit(new TidyContacts(this, mFriends));
	}

	/**
	 * genKey returns the class's simple name, so every instance of this task hands the pool the
	 * same key.
	 */
	private static class TidyContacts implements Runnable, KeyGenerator {

		/**
		 * A weak reference lets the adapter be collected while the task waits in the pool; run
		 * then does nothing.
		 */
		private WeakReference<BlurFriendAdapter> mContextRef = null;

		private List<UserDetailVO> mUsers = null;

		private static final String TAG = TidyContacts.class.getSimpleName();

		public TidyContacts(BlurFriendAdapter adapter, List<UserDetailVO> users) {
			mContextRef = new WeakReference<BlurFriendAdapter>(adapter);
			// The copy is shallow, so setJid and setRelationship in run change the same
			// UserDetailVO objects the adapter may still be showing.
			mUsers = new ArrayList<UserDetailVO>(users);
		}

		@Override
		public String genKey() {
			return TAG;
		}

		@Override
		public void run() {
			final BlurFriendAdapter context = mContextRef.get();
			if (context != null) {

				final List<UserDetailVO> fixUsers = new ArrayList<UserDetailVO>();

				ContactHelper contactHelper = new ContactHelper(context.mContext);

				for (UserDetailVO vo : mUsers) {

					// When a user name is present, use the local part as the jid
					if (vo.getUserName() != null) {
						// This must happen before the query below, which looks the contact up by
						// jid.
						vo.setJid(vo.getLocalPart());
					}

					// Lookup the database to see if it is duplicative
					UserDetailVO contactVO = contactHelper.query(vo.getJid());
					if (contactVO != null) {
						vo.setRelationship(contactVO.getRelationship());
					}

					// Offer a default value
					else {
						// Code 3 is the case that getView labels "add" and that calls
						// addFriend(jid, true) on click.
						vo.setRelationship(3);
					}
					fixUsers.add(vo);
				}

				// Released only after the loop, since the same helper serves every query.
				contactHelper.recycle();

				// Posting to the main looper makes setFriendList and its notifyDataSetChanged run
				// on the UI thread, and it hands over the fresh fixUsers list.
				Handler uiHandler = new Handler(Looper.getMainLooper());
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						context.setFriendList(fixUsers);
					}
				});
			}
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final Object obj = getItem(position);
		if (obj != null) {

			final UserDetailVO detail = (UserDetailVO) obj;

			// The holder type comes from NewFriendAdapter because the row is the same
			// item_newfriend layout; its package-private fields are reachable from this package.
			NewFriendAdapter.ViewHolder holder = null;
			if (convertView == null) {

				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_newfriend, null);
				holder = new NewFriendAdapter.ViewHolder();
				holder.avatarView = (ImageView) convertView.findViewById(R.id.newfriend_avatar);
				holder.nameView = (TextView) convertView.findViewById(R.id.newfriend_name);
				holder.checkView = (CheckBox) convertView.findViewById(R.id.newfriend_check);
				holder.contentView = (TextView) convertView.findViewById(R.id.newfriend_str);
				holder.msgView = (TextView) convertView.findViewById(R.id.newfriend_msg);
				holder.acceptBtn = (Button) convertView.findViewById(R.id.newfriend_btn);

				convertView.setTag(holder);

			} else {
				holder = (NewFriendAdapter.ViewHolder) convertView.getTag();
			}

			holder.nameView.setText(MyXMPPStringUtils.antiEscapeJid(detail.getShowName()));

			holder.msgView.setVisibility(View.GONE);
			holder.contentView.setVisibility(View.VISIBLE);
			// Java string concatenation turns a null part into the text "null", so a school of
			// null shows as "<position> null".
			holder.contentView.setText(detail.getPosition() + " " + detail.getSchool());

			String avatarId = detail.getPhoto();
			ImageLoader.getInstance().displayImage(NonTextUtils.requestFileUri(avatarId), holder.avatarView);

			// Bundle the jid and relationship of this blurFriend
			final String jid = detail.getJid();
			// Both values are captured per bind, and the listener is replaced on every call, so a
			// recycled row acts on its current user, not the one it showed before.
			final int relationship = detail.getRelationship();

			holder.acceptBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					switch (relationship) {
						case 2: {
							mContext.addFriend(jid, false);
							break;
						}
						case 3: {
							mContext.addFriend(jid, true);
							break;
						}
						default:
							break;
					}
				}
			});

			// Distinguish the relationship
			switch (relationship) {
				// Codes 0 and 1 both show "already added". A code outside 0 to 5 leaves the label
				// and enabled state the recycled view last had.
				case 0:
				case 1: {
					holder.acceptBtn.setText(R.string.already_add);
					holder.acceptBtn.setEnabled(false);
					break;
				}

				case 2: {
					holder.acceptBtn.setText(R.string.accept);
					holder.acceptBtn.setEnabled(true);
					break;
				}

				case 3: {
					holder.acceptBtn.setText(R.string.add);
					holder.acceptBtn.setEnabled(true);
					break;
				}

				case 4: {
					holder.acceptBtn.setText(R.string.wait_ack);
					holder.acceptBtn.setEnabled(false);
					break;
				}

				case 5: {
					holder.acceptBtn.setText(R.string.myself);
					holder.acceptBtn.setEnabled(false);
					break;
				}

				default:
					break;
			}
		}
		return convertView;
	}

}
