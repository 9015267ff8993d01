/*
 * Shows and edits the signed-in user's profile and local preferences on a settings tab. initView
 * reads the cached detail from ContactHelper and fills the views through setView; if nothing is
 * cached, a LoadUserDetail task is queued. Background tasks (profile load, nickname and accept-ask
 * updates, avatar upload) report back through the shared MyCallback, which updates the views and
 * the toggle flags. The avatar flow runs in order: SelectPicture, then camera or gallery, then
 * crop, then save and upload. mImageFilePath carries the target file across those steps and is
 * kept in the saved instance state.
 */
package com.iflytek.im.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.android.framework.toast.BaseToast;
import com.iflytek.im.R;
import com.iflytek.im.activity.MainActivity;
import com.iflytek.im.config.UserConfig;
import com.iflytek.im.core.util.CoreConfig;
import com.iflytek.im.core.util.NonTextUtils;
import com.iflytek.im.customView.ImageCircleView;
import com.iflytek.im.customView.MediaManager;
import com.iflytek.im.database.helper.ContactHelper;
import com.iflytek.im.dialog.ConfirmDialog;
import com.iflytek.im.dialog.SetPhotoDialog;
import com.iflytek.im.taskLoader.UnicExecutorPool;
import com.iflytek.im.taskLoader.task.LoadUserDetail;
import com.iflytek.im.taskLoader.task.SetMyDetail;
import com.iflytek.im.taskLoader.task.UploadAvatar;
import com.iflytek.im.utils.ImageUtil;
import com.iflytek.im.utils.MyXMPPStringUtils;
import com.iflytek.im.utils.ViewUtils;
import com.iflytek.im.vo.UserDetailVO;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

public class SettingFragment extends Fragment implements View.OnClickListener, NaviFragment {
	private static final String TAG = SettingFragment.class.getSimpleName();

	/**
	 * View references are bound in initView and used later by setView and the click handlers.
	 */
	private ImageCircleView myPhoto;
	private TextView myName;
	private EditText myNickName;
	private TextView mySex;
	private TextView myJob;
	private TextView myPhone;
	private TextView myMail;
	private TextView myLoginName;
	private RelativeLayout mCacheView;
	private ImageView mIVAcceptAsk;
	private ImageView mIVMessageFree;
	private ImageView mIVFileForBidInGPRS;

	/**
	 * Bare JID of the current user, taken from CoreConfig; every load and update task is keyed by
	 * it.
	 */
	private String mJid;
	private ContactHelper mContactHelper;
	private UserDetailVO myDetail;

	/**
	 * Absolute path chosen before the camera or gallery launches. The crop result is later saved
	 * here and shown from here once the upload succeeds.
	 */
	private String mImageFilePath;
	private Handler.Callback mCallback;

	/**
	 * Wire values for the accept-ask setting: 0 means accept and 1 means refuse, the inverse of
	 * the boolean isAcceptAsk.
	 */
	private static final int IS_ACCEPT_ASK = 0;
	private static final int NOT_ACCEPT_ASK = 1;

	/**
	 * isAcceptAsk mirrors the server value and flips only on SET_ACCEPT_ASK_OK. The other two
	 * flags mirror UserConfig and flip as soon as they are clicked.
	 */
	private boolean isAcceptAsk;
	private boolean isMessageFree;
	private boolean isFileForbidInGPRS;
	/**
	 * Set by the text watcher on any edit, including the programmatic setText in setView, and
	 * cleared by setNickName.
	 */
	private boolean isNickNameChange = false;
	private String mOldNickName;

	/**
	 * Request codes that tell onActivityResult which of the three launched activities is
	 * returning.
	 */
	private static final int PHOTO_REQUEST_TAKEPHOTO = 89;
	private static final int PHOTO_REQUEST_GALLERY = 90;
	private static final int REQUEST_CLIP_PHOTO = 91;
	private static final int SETTING_LOADER_ID = 333;

	/** 更新个人信息时间间隔 */
	public static final long UPDATE_MY_INFO_INTERVAL = 1000 * 60 * 60 * 24;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the photo path so a camera or crop result that arrives after the fragment is
		// recreated still finds its file.
		if (savedInstanceState != null) {
			mImageFilePath = savedInstanceState.getString("image_file_path");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("image_file_path", mImageFilePath);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View contentView = inflater.inflate(R.layout.fragment_setting, null);
		initView(contentView);

		return contentView;
	}

	/**
	 * Sends a nickname update only when an edit was flagged and the trimmed text differs from the
	 * last known value. After setView calls setText, the flag is set, but mOldNickName was just
	 * set to the same text, so the flag is simply cleared with no request. A real change, for
	 * example "Tom" to "Tommy", submits a SetMyDetail carrying only the nick and records "Tommy"
	 * as the new baseline.
	 */
	public void setNickName() {
		String newNickName = getNick();
		if (isNickNameChange) {
			if (newNickName.equals(mOldNickName)) {
				isNickNameChange = false;
			} else {
				UserDetailVO userDetail = new UserDetailVO();
				userDetail.setNick(newNickName);
				UnicExecutorPool.getInstance().submit(new SetMyDetail(getActivity(), mJid, userDetail, mCallback));

				mOldNickName = newNickName;
				isNickNameChange = false;
			}
		}
	}

	private View.OnFocusChangeListener getOnFocusChangeListener() {
		View.OnFocusChangeListener listener = new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Losing focus counts as finishing the edit, so the nickname is saved without
				// needing the Done key.
				if (!hasFocus) {
					setNickName();
				}
			}
		};

		return listener;
	}

	private TextWatcher mNickNameWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			isNickNameChange = true;
		}
	};

	private String getNick() {
		return myNickName.getText().toString().trim();
	}

	private TextView.OnEditorActionListener mOnEditorActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// The Done key hides the keyboard and saves at once. Returning false leaves the
			// editor's default handling of the action in place.
			if (actionId == EditorInfo.IME_ACTION_DONE) {
				ViewUtils.hideKeyBoard(getActivity());
				setNickName();
			}
			return false;
		}
	};

	private void initView(View contentView) {
		Activity activity = getActivity();
		// Binding is skipped when the fragment is not attached, because the helper and the tasks
		// need the activity as a context.
		if (activity != null) {
			contentView.findViewById(R.id.setting_exit_btn).setOnClickListener(this);

			mJid = CoreConfig.myPureJid();
			myName = (TextView) contentView.findViewById(R.id.my_name);
			myPhoto = (ImageCircleView) contentView.findViewById(R.id.my_photo);
			myPhoto.setOnClickListener(this);
			myNickName = (EditText) contentView.findViewById(R.id.my_nickname);
			myNickName.addTextChangedListener(mNickNameWatcher);
			myNickName.setOnFocusChangeListener(getOnFocusChangeListener());
			myNickName.setOnEditorActionListener(mOnEditorActionListener);

			mySex = (TextView) contentView.findViewById(R.id.my_sex);
			myMail = (TextView) contentView.findViewById(R.id.my_mail);
			myLoginName = (TextView) contentView.findViewById(R.id.my_login_name);
			myJob = (TextView) contentView.findViewById(R.id.my_job);
			myPhone = (TextView) contentView.findViewById(R.id.my_tel);

			mCacheView = (RelativeLayout) contentView.findViewById(R.id.clear_cache);
			mCacheView.setOnClickListener(this);

			mIVAcceptAsk = (ImageView) contentView.findViewById(R.id.add_check);
			mIVAcceptAsk.setOnClickListener(this);

			mIVMessageFree = (ImageView) contentView.findViewById(R.id.notification_setting);
			mIVMessageFree.setOnClickListener(this);

			mIVFileForBidInGPRS = (ImageView) contentView.findViewById(R.id.file_setting);
			mIVFileForBidInGPRS.setOnClickListener(this);

			mContactHelper = new ContactHelper(activity);
			mCallback = new MyCallback(this);
			contentView.findViewById(R.id.test_sex).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MediaManager.playSound("/sdcard/atest/outtest.aac", null);
				}
			});
			// The local database copy is shown first. A network load is queued only when there is
			// no cached row; its LOADOVER result goes back through mCallback into setView.
			myDetail = mContactHelper.query(mJid);
			isMessageFree = UserConfig.isGlobalMessageFree();
			isFileForbidInGPRS = UserConfig.isFileForbidInGPRS();
			setView(myDetail);

			if (myDetail == null) {
				UnicExecutorPool.getInstance().submit(new LoadUserDetail(getActivity(), mJid, mCallback));
			}
		}

	}

	private String showSex(UserDetailVO userDetail) {
		String showSex = "";
		// A sex code of 1 shows male and 2 shows female. A null or any other code shows an empty
		// string.
		if (userDetail.getSex() != null) {
			if (userDetail.getSex() == 1) {
				showSex = getString(R.string.male);
			}
			if (userDetail.getSex() == 2) {
				showSex = getString(R.string.female);
			}
		}
		return showSex;
	}

	/**
	 * Does nothing for a null detail. The accept-ask value always comes from UserConfig and
	 * overrides whatever the detail carried, and null text fields show as empty strings.
	 */
	public void setView(UserDetailVO userDetail) {
		if (userDetail != null) {
			userDetail.setAcceptAsk(UserConfig.getAcceptAsk());
			myName.setText(userDetail.getName() == null ? "" : userDetail.getName());

			myNickName.setText(userDetail.getNick() == null ? "" : userDetail.getNick());
			myLoginName.setText(getString(R.string.from_jid) + MyXMPPStringUtils.antiEscapeJid(mJid));

			mySex.setText(showSex(userDetail));
			myJob.setText(userDetail.getJob() == null ? "" : userDetail.getJob());

			myPhone.setText(userDetail.getTel() == null ? "" : userDetail.getTel());
			myMail.setText(userDetail.getEmail() == null ? "" : userDetail.getEmail());

			// Taken after the setText above, so the nickname baseline is the trimmed text actually
			// on screen.
			mOldNickName = getNick();
			isAcceptAsk = userDetail.isAcceptAsk();
			// Only the off state is drawn here, so a toggle that should show on keeps whatever
			// image it already has.
			if (!isAcceptAsk) {
				mIVAcceptAsk.setImageResource(R.drawable.mine_button_off);
			}
			if (isMessageFree) {
				mIVMessageFree.setImageResource(R.drawable.mine_button_off);
			}
			if (isFileForbidInGPRS) {
				mIVFileForBidInGPRS.setImageResource(R.drawable.mine_button_off);
			}
			ImageLoader.getInstance().displayImage(NonTextUtils.requestFileUri(userDetail.getPhoto()), myPhoto);
		}
	}

	private void SelectPicture() {
		SetPhotoDialog photoDialog = SetPhotoDialog.newInstance();
		photoDialog.setOnClickListener(new SetPhotoDialog.OnClickListener() {

			@Override
			public void onCameraClick(View v) {
				// The camera option does nothing on a device without a camera. Without mounted
				// external storage it shows a toast instead, since the photo is written to a file
				// there.
				if (ImageUtil.hasCarema(getActivity())) {
					if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
						BaseToast.showToastNotRepeat(getActivity(), R.string.sdcard_unavailable, 2000);
					} else {
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						File file = ImageUtil.createPictureFile();
						// The file is created and its path stored before launch, because the
						// camera writes its output to that file and returns no data of its own.
						mImageFilePath = file.getAbsolutePath();
						intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));

						startActivityForResult(intent, PHOTO_REQUEST_TAKEPHOTO);
					}
				}
			}

			@Override
			public void onPhotoClick(View v) {
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
					BaseToast.showToastNotRepeat(getActivity(), R.string.sdcard_unavailable, 2000);
				} else {
					// The gallery result arrives as a content URI, but a file is still reserved so
					// the cropped bitmap has somewhere to be saved.
					File file = ImageUtil.createPictureFile();
					mImageFilePath = file.getAbsolutePath();
					startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
				}

			}

			@Override
			public void onCancelClick(View v) {

			}
		});
		photoDialog.show(getActivity().getSupportFragmentManager(), "select_photo");
	}

	private void clipPhoto(Uri uri) {
		// Asks the crop activity for a square 1:1 crop scaled to 150x150. With return-data set,
		// the bitmap comes back in the result extras under "data" rather than as a file.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, REQUEST_CLIP_PHOTO);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored, so nothing is uploaded and mImageFilePath just
		// keeps its last value.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}

		if (requestCode == PHOTO_REQUEST_TAKEPHOTO) {
			clipPhoto(Uri.fromFile(new File(mImageFilePath)));
		}

		if (requestCode == PHOTO_REQUEST_GALLERY) {
			clipPhoto(data.getData());
		}

		// The cropped bitmap overwrites the reserved file. The saved path is uploaded, and the
		// outcome arrives as SET_PHOTO_OK or SET_PHOTO_FAIL.
		if (requestCode == REQUEST_CLIP_PHOTO) {
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				Bitmap bitmap = bundle.getParcelable("data");
				String url = ImageUtil.saveNewPicture(bitmap, mImageFilePath);
				new UploadAvatar(getActivity(), mJid, mCallback).upload(url);
			}
		}

	}

	private class MyCallback implements Handler.Callback {
		private SettingFragment fragment;

		public MyCallback(SettingFragment settingFragment) {
			fragment = settingFragment;
		}

		@Override
		public boolean handleMessage(Message msg) {
			// message codes sent by the user detail, avatar upload and detail update tasks
			switch (msg.what) {
			case LoadUserDetail.LOADOVER:
				UserDetailVO userDetail = (UserDetailVO) msg.obj;
				fragment.setView(userDetail);
				break;
			case SetMyDetail.SET_PHOTO_OK:
				// On success the avatar is redrawn from the local file rather than reloaded from
				// the server.
				myPhoto.setImageURI(Uri.fromFile(new File(mImageFilePath)));
				break;
			case SetMyDetail.SET_PHOTO_FAIL:
				BaseToast.showToastNotRepeat(getActivity(), R.string.upload_picture_fail, 2000);
				break;
			case SetMyDetail.SET_ACCEPT_ASK_OK:
				// The flag flips only after the server confirms the change, so it always reflects
				// the last value the server accepted.
				isAcceptAsk = !isAcceptAsk;
				break;
			case SetMyDetail.SET_ACCEPT_ASK_FAIL:
				// On failure the icon, which onClick had already switched, is set back to match
				// the unchanged flag.
				if (isAcceptAsk) {
					mIVAcceptAsk.setImageResource(R.drawable.mine_button_on);
				} else {
					mIVAcceptAsk.setImageResource(R.drawable.mine_button_off);
				}
			default:
				break;
			}
			return false;
		}

	}

	@Override
	public void onClick(View v) {
		final FragmentActivity activity = getActivity();
		if (activity != null) {
			int id = v.getId();
			if (id == R.id.setting_exit_btn) {
				MainActivity mainActivity = (MainActivity) activity;
				mainActivity.logout();
			} else if (id == R.id.add_check) {
				// The icon switches at once and the request carries only the accept-ask field.
				// isAcceptAsk is left alone until the callback reports the outcome.
				UserDetailVO userDetail = new UserDetailVO();
				if (isAcceptAsk) {
					userDetail.setAcceptAsk(NOT_ACCEPT_ASK);
					mIVAcceptAsk.setImageResource(R.drawable.mine_button_off);
				} else {
					userDetail.setAcceptAsk(IS_ACCEPT_ASK);
					mIVAcceptAsk.setImageResource(R.drawable.mine_button_on);
				}
				UnicExecutorPool.getInstance().submit(new SetMyDetail(activity, mJid, userDetail, mCallback));
			} else if (id == R.id.notification_setting) {
				// Saved only in local UserConfig as 1 or 0, with no server call. The off image
				// marks the mute as active.
				if (!isMessageFree) {
					UserConfig.setGlobalMessageFree(1);
					mIVMessageFree.setImageResource(R.drawable.mine_button_off);
				} else {
					UserConfig.setGlobalMessageFree(0);
					mIVMessageFree.setImageResource(R.drawable.mine_button_on);
				}
				isMessageFree = !isMessageFree;
			} else if (id == R.id.clear_cache) {

				ConfirmDialog confirm = ConfirmDialog.newInstance(R.string.confirm_clear_cache);
				confirm.setOnClickListener(new ConfirmDialog.OnClickListener() {
					@Override
					public void onLeftClick(View v) {
					}

					@Override
					public void onRightClick(View v) {
						// Clearing the image caches runs on the executor pool. The toast is posted
						// back with runOnUiThread because it must be shown on the UI thread.
						UnicExecutorPool.getInstance().submit(new Runnable() {
							@Override
							public void run() {
								ImageLoader.getInstance().clearDiskCache();
								ImageLoader.getInstance().clearMemoryCache();
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										BaseToast.showToastNotRepeat(activity, R.string.clear_cache_success,
												2000);
									}
								});
							}
						});
					}
				});
				confirm.show(getActivity().getSupportFragmentManager(), "clear_cache");
			} else if (id == R.id.my_photo) {
				SelectPicture();
			} else if (id == R.id.file_setting) {
				// Same local pattern as the message setting: 1 forbids file transfer over a mobile
				// data connection, and the off image marks that state.
				if (!isFileForbidInGPRS) {
					UserConfig.setFileForbidInGPRS(1);
					mIVFileForBidInGPRS.setImageResource(R.drawable.mine_button_off);
				} else {
					UserConfig.setFileForbidInGPRS(0);
					mIVFileForBidInGPRS.setImageResource(R.drawable.mine_button_on);
				}
				isFileForbidInGPRS = !isFileForbidInGPRS;
			}
		}
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public void onTabSelected() {
		// Reloads the profile only when at least UPDATE_MY_INFO_INTERVAL has passed since the
		// stored update time. For example, a last update 25 hours ago gives 90,000,000 ≥
		// 86,400,000 and triggers a load, while 23 hours does not.
		long lastUpdateTime = UserConfig.getMyInfoUpdateTime();
		if (System.currentTimeMillis() - lastUpdateTime >= UPDATE_MY_INFO_INTERVAL) {
			UnicExecutorPool.getInstance().submit(new LoadUserDetail(getActivity(), mJid, mCallback));
		}
	}
}
