/*
 * Renders file messages as a bubble with name, size and type icon, and opens the file when the
 * bubble is tapped. If no local copy exists, the file is downloaded through the chat manager to a
 * path under the configured file directory. The transfer listener then reports on the main thread
 * and opens the saved copy. The listener holds this renderer only weakly, so a pending download
 * does not keep it alive.
 */
package com.iflytek.im.adapter.chat;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.android.framework.toast.BaseToast;
import com.iflytek.im.R;
import com.iflytek.im.controller.XMPPConnectionController;
import com.iflytek.im.core.IFlyChatManager;
import com.iflytek.im.core.bean.MessageBean;
import com.iflytek.im.core.constants.MessageConstant;
import com.iflytek.im.core.staff.NonTextController;
import com.iflytek.im.core.staff.TransferItem;
import com.iflytek.im.core.util.CoreConfig;
import com.iflytek.im.core.util.FileUtils;
import com.iflytek.im.utils.OpenFile;
import com.iflytek.im.vo.GroupMemberVO;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * 文件消息界面UI实现
 * 
 *
 */
public class File extends ChatUI {
	
	/**
	 * Toasts and file opening triggered by transfer callbacks are posted through this main-looper
	 * handler.
	 */
	private Handler mMainHandler = null;
	private NonTextController.OnTransferListener mOnTransferListener = null;
	
	public File(Context context) {
		super(context);
		mMainHandler = new Handler(Looper.getMainLooper());
		// Made once and reused for every download this renderer starts.
		mOnTransferListener = new MyTransferListener(this);
	}
	
	@Override
	protected int getLayoutResouceId() {
		return R.layout.item_file;
	}
	
	@Override
	public Object holdView(View view) {
		ViewHolder holder = new ViewHolder();
		holder.otherView = (ImageView) view.findViewById(R.id.chat_txt_other_avatar);
		holder.myselfView = (ImageView) view.findViewById(R.id.chat_txt_me_avatar);
		holder.threadContainer = (LinearLayout) view.findViewById(R.id.chat_txt_container);
		holder.timeView = (TextView) view.findViewById(R.id.chat_txt_time);
		holder.otherNameView = (TextView) view.findViewById(R.id.chat_name_content);
		holder.statusView = (ImageView) view.findViewById(R.id.chat_txt_error);
		holder.sizeView =  (TextView)view.findViewById(R.id.chat_file_size);
		holder.nameView = (TextView)view.findViewById(R.id.chat_file_name);
		holder.iconView =  (ImageView)view.findViewById(R.id.chat_txt_content);
		view.setTag(holder);
		return holder;
	}
	
	private void openFile(String path) {
		// A null intent and a missing handler app both end in the same "no app can open" toast; a
		// successful start returns before reaching it.
		Intent intentOpen = OpenFile.getFileIntent(path);
		if (intentOpen != null) {
			try {
				mContext.startActivity(intentOpen);
				return;
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
		}
		Toast.makeText(mContext, R.string.no_app_can_open, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * The description holds the local path. When it is set and the file exists, the file is opened directly. Otherwise
	 * a path is built under the file dir from the name in the extra, and the file is downloaded
	 * there.
	 */
	private void openFile(final MessageBean bean) {
		// step1:文件打开
		String filePath = bean.getDescription();
		if (!TextUtils.isEmpty(filePath) && new java.io.File(filePath).exists()) {
			openFile(filePath);
			return;
		}
		// step2:文件重命名
		String fileName = fileNameOf(bean.getExtra());
		if (TextUtils.isEmpty(fileName)) {
			return;
		}
		// If the file dir is D, the extra "a/b\\report.pdf" gives D + "report.pdf".
		// renameFileIfNeed may return a different path, and an empty result stops the download.
		filePath = CoreConfig.getFileDir() + fileName;
		filePath = FileUtils.renameFileIfNeed(filePath);
		if (TextUtils.isEmpty(filePath)) {
			return;
		}
		// step3:文件下载
		bean.setDescription(filePath);
		MessageBean hotBean = MessageBean.newInstance(bean);
		XMPPConnectionController manager = XMPPConnectionController.getInstance();
		IFlyChatManager.getInstanceFor(manager).downloadNonText(hotBean, mOnTransferListener);
	}

	private static String fileNameOf(String name) {
		if (name == null) {
			return null;
		}
		// Backslashes become slashes so that either separator is stripped and only the last
		// segment is kept: "docs\\a.txt" gives "a.txt". A name of "." or ".." is refused, so the
		// result names a file inside the file dir. An empty name gives an empty result, which the
		// caller also rejects.
		String fileName = new java.io.File(name.replace('\\', '/')).getName();
		if (".".equals(fileName) || "..".equals(fileName)) {
			return null;
		}
		return fileName;
	}

	@Override
	public void renderView(int position, Object obj, final MessageBean bean, Map<String, GroupMemberVO> maps) {
		ViewHolder holder = (ViewHolder) obj;
		
		holder.nameView.setText(bean.getExtra());
		holder.sizeView.setText(FileUtils.getProperStorage(bean.getFileLength()));
		holder.iconView.setImageResource(OpenFile.getFileIcon(bean.getExtra()));
		
		// The listener is replaced on every bind so that a recycled row opens the message it now
		// shows.
		holder.threadContainer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openFile(bean);
			}
		});
		
		int status = bean.getStatus();
		if (MessageConstant.isMessageRecv(status)) {
			updateBaseRecv(holder, bean, maps);
		} else {
			updateBaseSend(holder, bean, maps);
		}
	}
	
	@Override
	void updateBaseRecv(ChatUI.AbsHolder holder, MessageBean bean, Map<String, GroupMemberVO> maps) {
		super.updateBaseRecv(holder, bean, maps);
		// Only this renderer's holders have a bubble container; the check guards against other
		// holder types.
		if (holder instanceof ViewHolder) {
			((ViewHolder)holder).threadContainer.setBackgroundResource(R.drawable.chat_other);
		}
	}
	
	@Override
	void updateBaseSend(ChatUI.AbsHolder holder, MessageBean bean, Map<String, GroupMemberVO> maps) {
		super.updateBaseSend(holder, bean, maps);
		if (holder instanceof ViewHolder) {
			((ViewHolder)holder).threadContainer.setBackgroundResource(R.drawable.chat_me);
		}
	}
	
	private static class ViewHolder extends ChatUI.AbsHolder {
		TextView nameView;
		TextView sizeView;
		ImageView iconView;	
		LinearLayout threadContainer;
	}
	
	private static final class MyTransferListener implements NonTextController.OnTransferListener {
		/**
		 * Weak so that a download does not keep the renderer and its context in memory. If the
		 * reference has been cleared, the result is dropped without a toast.
		 */
		private WeakReference<File> mWeakRef = null;
		private MyTransferListener(File file) {
			mWeakRef = new WeakReference<File>(file);
		}

		@Override
		public void onFailed(TransferItem item) {
			final File ref = mWeakRef.get();
			if (ref != null) {
				ref.mMainHandler.post(new Runnable() {
					
					@Override
					public void run() {
						BaseToast.showToastNotRepeat(ref.mContext, "文件保存失败", 2000);
					}
				});
			}
		}

		@Override
		public void onSuccess(final TransferItem item) {
			final File ref = mWeakRef.get();
			if (ref != null) {
				ref.mMainHandler.post(new Runnable() {
					
					@Override
					public void run() {
						BaseToast.showToastNotRepeat(ref.mContext, "文件保存至：" + item.LocalPath, 3000);
						// The saved file is opened at once, through the same intent path as a tap
						// on an existing file.
						ref.openFile(item.LocalPath);
					}
				});
			}
		}
		
	}

}
