/*
 * Shows a chat participant's profile and the per-chat settings: remark name, blacklist, pin to
 * top, message-free and clearing the history. onCreate binds the views, reads the pin and
 * message-free flags from local helpers and draws the locally stored detail. It then submits
 * LoadUserDetail, whose results come back as messages to MyCallback, and that callback updates the
 * shared fields and views. Remark-name edits are flagged by a TextWatcher and saved on pause or on
 * the IME Done action. Back returns the name to display to the caller.
 */
package com.iflytek.im.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.android.framework.toast.BaseToast;
import com.iflytek.im.R;
import com.iflytek.im.core.db.ChatHelper;
import com.iflytek.im.core.util.NonTextUtils;
import com.iflytek.im.database.helper.ContactHelper;
import com.iflytek.im.database.helper.SessionHelper;
import com.iflytek.im.dialog.ConfirmDialog;
import com.iflytek.im.taskLoader.UnicExecutorPool;
import com.iflytek.im.taskLoader.task.LoadUserDetail;
import com.iflytek.im.taskLoader.task.SetBlackList;
import com.iflytek.im.taskLoader.task.UpdateMarkName;
import com.iflytek.im.utils.MyXMPPStringUtils;
import com.iflytek.im.utils.ViewUtils;
import com.iflytek.im.vo.UserDetailVO;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;

public class ChatSettingActivity extends KickOutActivity implements View.OnClickListener {

	private static final String TAG = ChatSettingActivity.class.getSimpleName();

	/**
	 * Extra key for the participant's JID; both launchers write it and initData reads it.
	 */
	private static final String PARTICIPANT_JID = "key_jid";

	/**
	 * Result extra key holding the name the caller should display, filled by setActivityResult.
	 */
	public static final String PARTICIPANT_NAME_UPDATE = "key_name_update";

	/**
	 * Type code passed to SetBlackList to add the participant to the blacklist;
	 * TYPE_REMOVE_BLACK_LIST removes them.
	 */
	public static final int TYPE_ADD_BLACK_LIST = 1;

	public static final int TYPE_REMOVE_BLACK_LIST = 2;

	private TextView mTitleView;

	private View mBackView;

	private ImageView userPhoto;
	private TextView userName;
	private TextView userLoginName;
	private TextView userNickName;
	private EditText userMarkName;
	private ImageView blackSwitch;
	private ImageView topChatSwitch;
	private ImageView messageFreeSwitch;

	private ContactHelper mContactHelper;
	private SessionHelper mSessionHelper;
	private ChatHelper mChatHelper;

	private String mAvatarId;
	private String mParticipantId;
	/**
	 * Starts as the locally stored detail and is replaced when LoadUserDetail delivers LOADOVER;
	 * it stays null if the local query threw.
	 */
	private UserDetailVO mUserDetail;

	private Handler.Callback mCallback;

	private RelativeLayout layoutBlackList;
	private View mDeleteChatView;
	private View mProgress;

	/**
	 * Follows the confirmed blacklist state and is flipped only on SETOK, so while a request is
	 * pending the switch image can differ from it.
	 */
	private boolean isBlack = false;

	/**
	 * Set by the watcher on every text change, including setView's own setText, so setMarkName
	 * also compares against mOldMarkName before saving.
	 */
	private boolean isMarkNameChange = false;

	private boolean isTopChat = false;

	private boolean isMessageFree = false;

	/**
	 * Last loaded or saved remark name, trimmed; the baseline for detecting a real edit.
	 */
	private String mOldMarkName;

	// 跳转
	public static void launch(Activity activity, String participantId) {
		Intent intent = new Intent(activity, ChatSettingActivity.class);
		intent.putExtra(PARTICIPANT_JID, participantId);
		activity.startActivity(intent);
	}

	/**
	 * The caller later gets PARTICIPANT_NAME_UPDATE back, set by onBackPressed.
	 */
	public static void launchForResult(Activity activity, String participantId,
			int requestCode) {
		Intent intent = new Intent(activity, ChatSettingActivity.class);
		intent.putExtra(PARTICIPANT_JID, participantId);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_setting);

		// registerView must run first because initView writes to the views, and initData must
		// precede initView because it supplies mParticipantId and the pin and message-free flags.
		registerView();

		initData();

		initView();
	}

	private void initData() {
		mContactHelper = new ContactHelper(this);
		mSessionHelper = SessionHelper.getInstance();
		mChatHelper = ChatHelper.getInstance();

		Intent intent = getIntent();
		if (intent == null) {
			finish();
		} else {
			mCallback = new MyCallback(this);
			mParticipantId = intent.getStringExtra(PARTICIPANT_JID);
			// A priority above zero counts as pinned; onClick writes it through updatePriority.
			isTopChat = mSessionHelper.queryPriority(mParticipantId) > 0;
			isMessageFree = mContactHelper.queryMessageFree(mParticipantId);
		}

	}

	private void registerView() {
		mTitleView = (TextView) findViewById(R.id.head_content);
		mBackView = findViewById(R.id.head_back);

		userPhoto = (ImageView) findViewById(R.id.user_photo);
		userName = (TextView) findViewById(R.id.user_name);
		userLoginName = (TextView) findViewById(R.id.user_login_name);
		userNickName = (TextView) findViewById(R.id.user_nick);
		userMarkName = (EditText) findViewById(R.id.user_markname);
		layoutBlackList = (RelativeLayout) findViewById(R.id.layout_blacklist);
		mProgress = findViewById(R.id.head_progress);

		blackSwitch = (ImageView) findViewById(R.id.user_black);
		topChatSwitch = (ImageView) findViewById(R.id.top_chat);
		messageFreeSwitch = (ImageView) findViewById(R.id.message_free);
		mDeleteChatView = findViewById(R.id.clear_cache);

		mBackView.setOnClickListener(this);
		userPhoto.setOnClickListener(this);
		blackSwitch.setOnClickListener(this);
		topChatSwitch.setOnClickListener(this);
		messageFreeSwitch.setOnClickListener(this);
		mDeleteChatView.setOnClickListener(this);
	}

	private void initView() {
		mTitleView.setText(getResources().getString(
				R.string.title_activity_chat_setting));

		mProgress.setVisibility(View.VISIBLE);

		// Any exception from the local lookup is only printed, and the loader below still runs to
		// fill the screen.
		try {
			mUserDetail = mContactHelper.query(mParticipantId);

			if (mUserDetail.getName() != null) {
				setView(mUserDetail);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		userMarkName.addTextChangedListener(mMarkNameWatcher);
		userMarkName.setOnEditorActionListener(mOnEditorActionListener);
		// The snapshot is taken after setView, so text set by code is not mistaken for a user
		// edit.
		mOldMarkName = getMarkName();
		// 加载或更新数据
		UnicExecutorPool.getInstance().submit(
				new LoadUserDetail(this, mParticipantId, mCallback));

	}

	public void setView(UserDetailVO userDetail) {
		if (userDetail != null) {
			mAvatarId = userDetail.getPhoto();

			// 头像
			ImageLoader.getInstance().displayImage(
					NonTextUtils.requestFileUri(mAvatarId), userPhoto);

			// A relationship value of 0 is also shown as blacklisted.
			isBlack = userDetail.isBlackList()
					|| userDetail.getRelationship().intValue() == 0;

			// 姓名
			userName.setText(userDetail.getName() == null ? "" : userDetail
					.getName());
			// 备注名
			userMarkName.setText(userDetail.getMarkName() == null ? ""
					: userDetail.getMarkName());

			// 账号
			userLoginName.setText(getString(R.string.from_jid)
					+ MyXMPPStringUtils.antiEscapeJid(MyXMPPStringUtils
							.parseLocalpart(mParticipantId)));

			// 昵称
			userNickName.setText(TextUtils.isEmpty(userDetail.getNick()) ? ""
					: getString(R.string.from_nick) + userDetail.getNick());

			if (isBlack) {
				blackSwitch.setImageResource(R.drawable.mine_button_on);
			} else {
				blackSwitch.setImageResource(R.drawable.mine_button_off);
			}

			// On the user's own profile the remark name cannot be edited and the blacklist row is
			// hidden.
			if (MyXMPPStringUtils.isMyself(userDetail.getJid())) {
				userMarkName.setEnabled(false);
				layoutBlackList.setVisibility(View.GONE);
			}

			// Only the on image is set here; the off state relies on whatever image is already
			// shown.
			if (isTopChat) {
				topChatSwitch.setImageResource(R.drawable.mine_button_on);
			}

			if (isMessageFree) {
				messageFreeSwitch.setImageResource(R.drawable.mine_button_on);
			}

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	protected void onPause() {
		super.onPause();

		// Saving on pause covers every way of leaving the screen, including back and opening the
		// avatar browser.
		setMarkName();
	}

	private void setMarkName() {
		String newMarkName = getMarkName();
		if (isMarkNameChange) {
			// Example: old name "Tom", user types "Tom ", which trims to "Tom"; it is equal, so no
			// update is submitted and the flag is just cleared.
			if (mOldMarkName.equals(newMarkName)) {
				isMarkNameChange = false;
			} else {
				UnicExecutorPool.getInstance().submit(
						new UpdateMarkName(getApplicationContext(),
								mParticipantId, newMarkName));
				// Moving the baseline stops the same name from being submitted again on the next
				// pause.
				mOldMarkName = newMarkName;
				isMarkNameChange = false;
			}
		}

	}

	private String getMarkName() {
		return userMarkName.getText().toString().trim();
	}

	@Override
	public void onBackPressed() {
		// The result must be set before super finishes the activity, or the caller won't receive
		// it.
		setActivityResult();
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		if (id == R.id.head_back) {
			ViewUtils.forceHideKeyBoard(this, userMarkName);
			onBackPressed();

		} else if (id == R.id.user_black) {
			// The image flips right away, while isBlack waits for SETOK; SETFAIL redraws the image
			// from the unchanged isBlack.
			if (!isBlack) {
				UnicExecutorPool.getInstance().submit(
						new SetBlackList(this, mParticipantId,
								TYPE_ADD_BLACK_LIST, mCallback));
				blackSwitch.setImageResource(R.drawable.mine_button_on);
			} else {
				UnicExecutorPool.getInstance().submit(
						new SetBlackList(this, mParticipantId,
								TYPE_REMOVE_BLACK_LIST, mCallback));
				blackSwitch.setImageResource(R.drawable.mine_button_off);
			}

		} else if (id == R.id.top_chat) {
			isTopChat = !isTopChat;
			if (isTopChat) {
				// Pinning is written to the session store on the UI thread, with no callback.
				mSessionHelper.updatePriority(mParticipantId, 1, 1);
				topChatSwitch.setImageResource(R.drawable.mine_button_on);
			} else {
				mSessionHelper.updatePriority(mParticipantId, 1, 0);
				topChatSwitch.setImageResource(R.drawable.mine_button_off);
			}

		} else if (id == R.id.message_free) {
			// The flag flips first, then the new value is persisted and drawn.
			isMessageFree = !isMessageFree;
			if (isMessageFree) {
				mContactHelper.updateMessageFree(mParticipantId, true);
				messageFreeSwitch.setImageResource(R.drawable.mine_button_on);
			} else {
				mContactHelper.updateMessageFree(mParticipantId, false);
				messageFreeSwitch.setImageResource(R.drawable.mine_button_off);
			}

		} else if (id == R.id.clear_cache) {
			ConfirmDialog confirm = ConfirmDialog
					.newInstance(R.string.confirm_clear_chat);
			confirm.setOnClickListener(new ConfirmDialog.OnClickListener() {
				@Override
				public void onRightClick(View v) {
					// Removes the stored messages and the session, then sends a local broadcast so
					// in-app receivers of "action_clear_msg" can refresh.
					mChatHelper.clearChatMsg(mParticipantId);
					mSessionHelper.deleteSession(mParticipantId);
					LocalBroadcastManager.getInstance(ChatSettingActivity.this)
							.sendBroadcast(
									new Intent("action_clear_msg"));
					BaseToast.showToastNotRepeat(ChatSettingActivity.this,
							R.string.clear_chat_success, 2000);
				}

				@Override
				public void onLeftClick(View v) {

				}
			});
			confirm.show(getSupportFragmentManager(), "clear_chat");

		} else if (id == R.id.user_photo) {
			AvatarBrowserActivity.launch(this, mAvatarId);
		}
	}

	/**
	 * The name is chosen in order: trimmed remark name, then the detail's show name, then the raw
	 * JID. Example: with an empty remark and a loaded detail, getShowName is returned.
	 */
	private void setActivityResult() {
		Intent intent = new Intent();
		String showChatName = getMarkName();
		if (TextUtils.isEmpty(showChatName)) {
			if (mUserDetail == null) {
				showChatName = mParticipantId;
			} else {
				showChatName = mUserDetail.getShowName();
			}
		}

		intent.putExtra(PARTICIPANT_NAME_UPDATE, showChatName);
		setResult(Activity.RESULT_OK, intent);
	}

	/**
	 * Holds the activity weakly and drops messages once it is gone; returning false lets the
	 * Handler's own handling still run.
	 */
	private class MyCallback implements Handler.Callback {
		private WeakReference<ChatSettingActivity> mContextRef;

		public MyCallback(ChatSettingActivity chatSettingActivity) {
			mContextRef = new WeakReference<ChatSettingActivity>(
					chatSettingActivity);
		}

		@Override
		public boolean handleMessage(Message msg) {
			ChatSettingActivity ctx = mContextRef.get();
			if (ctx != null) {
				switch (msg.what) {
				// user detail loaded
				case LoadUserDetail.LOADOVER:
					// Redraws with the fresh detail and takes a new remark-name snapshot so the
					// redraw doesn't count as an edit.
					mUserDetail = (UserDetailVO) msg.obj;
					mContextRef.get().setView(mUserDetail);
					mOldMarkName = getMarkName();
					mProgress.setVisibility(View.GONE);
					break;

				// black list updated
				case SetBlackList.SETOK:
					// The request succeeded, so isBlack now matches the image drawn in onClick.
					isBlack = !isBlack;
					break;

				// black list update failed: restore the switch
				case SetBlackList.SETFAIL:
					if (isBlack) {
						blackSwitch.setImageResource(R.drawable.mine_button_on);
					} else {
						blackSwitch.setImageResource(R.drawable.mine_button_off);
					}
					break;

				// Nothing was loaded, so the spinner is hidden and the locally stored view is
				// kept.
				case LoadUserDetail.LOADNULL:
					mProgress.setVisibility(View.GONE);
					break;

				default:
					break;
				}
			}
			return false;
		}
	}

	private TextWatcher mMarkNameWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			isMarkNameChange = true;
		}
	};

	/**
	 * Done saves the remark name at once; returning false lets the editor's default handling
	 * continue.
	 */
	private TextView.OnEditorActionListener mOnEditorActionListener = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if (actionId == EditorInfo.IME_ACTION_DONE) {
				setMarkName();
			}
			return false;
		}
	};

}
