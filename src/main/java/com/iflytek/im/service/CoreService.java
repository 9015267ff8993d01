/*
 * Runs the bound background service that keeps the chat connection up and turns incoming text
 * messages into stored records and status-bar notifications. onCreate calls initData, which
 * registers mTextMessageListener on the chat manager and then initializes the connection
 * controller; on failure it unregisters the listener and stops itself, otherwise it starts the
 * server ping alarm and creates the handler and the contact and team helpers. Each incoming
 * message is saved through SessionHelper; while the app is in the background the static counters
 * and mMessages are updated and one notification is posted on the main thread, and in the
 * foreground the counters are reset. onDestroy undoes that setup and, if a user is still logged
 * in, logs out on a separate thread.
 */
package com.iflytek.im.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.iflytek.im.R;
import com.iflytek.im.activity.ChatActivity;
import com.iflytek.im.application.IMApplication;
import com.iflytek.im.config.UserConfig;
import com.iflytek.im.controller.XMPPConnectionController;
import com.iflytek.im.core.IFlyChatManager;
import com.iflytek.im.core.UnicLog;
import com.iflytek.im.core.api.IChatManager;
import com.iflytek.im.core.bean.MessageBean;
import com.iflytek.im.core.staff.TextController;
import com.iflytek.im.core.util.CoreConfig;
import com.iflytek.im.core.util.StringUtils;
import com.iflytek.im.database.helper.ContactHelper;
import com.iflytek.im.database.helper.SessionHelper;
import com.iflytek.im.database.helper.TeamHelper;
import com.iflytek.im.taskLoader.UnicExecutorPool;
import com.iflytek.im.utils.MyXMPPStringUtils;
import com.iflytek.im.utils.ProcessUtils;
import com.iflytek.im.vo.GroupVO;
import com.iflytek.im.vo.UserDetailVO;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smackx.ping.android.ServerPingWithAlarmManager;

public class CoreService extends Service {
	private static final String TAG = CoreService.class.getSimpleName();
	// 服务动作
	public static final String SERVICE_ACTION = "com.iflytek.im.core_service";

	/**
	 * Serves both as the notify id, so each new notification replaces the one before it, and as
	 * the request code of the broadcast PendingIntent.
	 */
	public static final int NOTIFICATION_ID_1 = 1;

	private ContactHelper mContactHelper;
	private TeamHelper mTeamHelper;

	/**
	 * onBind returns this binder, so clients in the same process can call getService and reach
	 * this instance directly.
	 */
	public class MyBinder extends Binder {
		/**
		 * 得到Service对象
		 * 
		 * @return CoreService
		 */
		public CoreService getService() {
			return CoreService.this;
		}
	}

	/**
	 * A new binder is made on each onBind and dropped again in onUnbind.
	 */
	private IBinder mBinder = null;// IBinder对象

	/**
	 * Created on the main looper in initData, only when connection initialization succeeds;
	 * notification building is posted through it.
	 */
	private Handler mHandler = null;

	private IChatManager mChatController = null;

	// 通知
	private NotificationManager notificationManager = null;

	// 改变状态栏的通知数据
	public static int mMessageCount = 0;
	/**
	 * Like mMessageCount this is static, so it outlives a service instance; it is recomputed as
	 * mMessages.size() after each background message.
	 */
	public static int mContactCount = 0;
	/**
	 * Holds the messages received in the background since the last reset; an entry equal to a new
	 * message (by MessageBean.equals) is replaced rather than duplicated, and the list size
	 * becomes mContactCount.
	 */
	private List<MessageBean> mMessages = new ArrayList<MessageBean>();

	// xmpp 连接状态,是否打开自保护机制
	private boolean mOpenProtected = false;

	// 振动间隔
	private long lastMillis = 0;

	/**
	 * 注册聊天消息的监听器
	 */
	private TextController.TextMessageListener mTextMessageListener = new TextController.TextMessageListener() {
		// Records the acknowledgement as status code 3 together with the server timestamp.
		@Override
		public void onMessageACK(String msgID, String remoteJID, long timeStamp) {
			SessionHelper.getInstance().updateStatusTimeStamp(msgID, remoteJID, 3, timeStamp);
		}

		// Every incoming message is saved first, whatever the foreground state or mute settings,
		// so storage never depends on whether a notification is shown.
		@Override
		public void onProcessMessage(MessageBean message) {
			SessionHelper.getInstance().saveMessage(message);
			// 设置提醒，最新会话
			String key = "remind_session";
			// The local remind broadcast is sent only while UserConfig.getRemind returns false for
			// the session key.
			if (!UserConfig.getRemind(key)) {
				Intent remindIntent = new Intent("com.iflytek.im.remind");
				remindIntent.putExtra("extra_remind", key);
				LocalBroadcastManager.getInstance(IMApplication.iafContext).sendBroadcast(remindIntent);
			}

			boolean isAppOnForeground = ProcessUtils.isAppOnForeground(CoreService.this);
			// 判断app是否在前台
			if (!isAppOnForeground) {
				// 在后台
				CaculateNotificationInfo(message);
				// Counting runs on the listener's thread, but the mute checks and the notification
				// run on the main thread; a message that is muted globally or per chat is
				// therefore still counted.
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						if (!UserConfig.isGlobalMessageFree() && !isMessageFree(message))
							showNotification(notificationManager, message);
					}
				});

			} else {
				// 清除之前保存的信息
				ClearNotificationInfo();
			}
		}

		@Override
		public void onMessageStatusChange(String msgID, String remoteJID, int status) {
			SessionHelper.getInstance().updateStatus(msgID, remoteJID, status);

		}

		// Takes the participant and timestamp from the rejected message itself and records status
		// code 5.
		@Override
		public void onMessageReject(String msgID, MessageBean message) {
			SessionHelper.getInstance().updateStatusTimeStamp(msgID, message.getParticipantId(), 5,
					message.getTimestamp());
		}

		@Override
		public void onMessageRefresh(String MessageID) {
		}

	};

	public CoreService() {
		super();
	}

	@Override
	public IBinder onBind(Intent intent) {
		UnicLog.mine();
		// The binder is kept in a field so that onUnbind can drop it.
		return mBinder = new MyBinder();
	}

	@Override
	public boolean onUnbind(Intent intent) {
		UnicLog.mine();
		mBinder = null;
		// The default Service result is false, so a later bind goes through onBind again rather
		// than onRebind.
		return super.onUnbind(intent);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		initData();
		UnicLog.mine();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// The helpers stay null when initData failed, hence the checks.
		if (mContactHelper != null) {
			mContactHelper.recycle();
		}
		if (mTeamHelper != null) {
			mTeamHelper.recycle();
		}

		// The ping alarm is stopped only if initData started it, which keeps the create and
		// destroy calls paired.
		if (mOpenProtected) {
			ServerPingWithAlarmManager.onDestroy();
			mOpenProtected = false;
		}
		cleanUpIfKilled();

		if (mChatController != null) {
			mChatController.removeTextMessageListener(mTextMessageListener);
		}
		notificationManager = null;
		mChatController = null;
		UnicLog.mine();

	}

	/**
	 * If a user is still marked as logged in when the service dies, logout and executor shutdown
	 * run on a new thread so that onDestroy does not block on them, while the current login info
	 * is cleared at once.
	 */
	private void cleanUpIfKilled() {
		if (CoreConfig.isLogined()) {
			new CleanUp().start();
			CoreConfig.clearCurrentInfo();
		}
	}

	private void initData() {
		// The listener goes on before initialize: its roster reload makes the server deliver the
		// messages that came while offline.
		if (XMPPConnectionController.getInstance().connection() != null) {
			mChatController = IFlyChatManager.getInstanceFor(XMPPConnectionController.getInstance());
			mChatController.addTextMessageListener(mTextMessageListener);
		}
		// On failure the listener registered above is removed again and the service stops, leaving
		// notificationManager, mHandler and both helpers null.
		if (!XMPPConnectionController.getInstance().initialize(this)) {
			UnicLog.w(TAG, "XMPPConnectionController 初始化失败");
			if (mChatController != null) {
				mChatController.removeTextMessageListener(mTextMessageListener);
				mChatController = null;
			}
			stopSelf();
		} else {
			// open protected with connection
			if (!mOpenProtected) {
				// mOpenProtected keeps the ping alarm from being started twice and tells onDestroy
				// to stop it.
				ServerPingWithAlarmManager.onCreate(this);
				mOpenProtected = true;
			}

			notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

			mHandler = new Handler(Looper.getMainLooper());

			mContactHelper = new ContactHelper(this);
			mTeamHelper = new TeamHelper(this);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		UnicLog.mine();
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * 如果是消息记录跳到聊天界面
	 * 
	 * @param mNewMsgEntry
	 * @return
	 */
	private PendingIntent setPendingIntent(List<MessageBean> mNewMsgEntry, MessageBean message, String storeName) {
		// With more than one entry in mNewMsgEntry, a tap broadcasts the show-main action; with
		// one entry it opens ChatActivity for this message's participant, type and stored name.
		// Example: two distinct pending messages give size 2 and the broadcast path.
		PendingIntent contentIntent = null;
		if (mNewMsgEntry.size() > 1) {
			Intent mintent = new Intent("com.iflytek.im.showmain");
			// The receiver is declared in the manifest, which takes no implicit broadcasts.
			mintent.setPackage(getPackageName());
			contentIntent = PendingIntent.getBroadcast(this, CoreService.NOTIFICATION_ID_1, mintent,
					PendingIntent.FLAG_UPDATE_CURRENT);
		} else {
			Intent appIntent = new Intent(this, ChatActivity.class);
			appIntent.putExtra("key_jid", message.getParticipantId());
			appIntent.putExtra("key_type", message.getMsgType());
			appIntent.putExtra("key_name", storeName);
			// FLAG_CANCEL_CURRENT replaces any earlier intent with request code 0, so the extras
			// always point to the latest message's chat.
			contentIntent = PendingIntent.getActivity(this, 0, appIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		}

		return contentIntent;
	}

	/**
	 * 显示通知
	 * 
	 * @param manager
	 */
	private void showNotification(NotificationManager manager, MessageBean message) {
		// Full defaults (sound, vibration, lights) apply only when more than 1500 ms have passed
		// since the last notification; otherwise only lights. Example: with messages 1 s apart,
		// the second one only flashes the lights.
		int vibrate = 0;
		if ((System.currentTimeMillis() - lastMillis) > 1500) {
			vibrate = Notification.DEFAULT_ALL;
		} else
			vibrate = Notification.DEFAULT_LIGHTS;

		String contentText = "";
		String contentTitle = "";

		String tickText = "";

		// For group messages the stored name is the group name, while the shown name is
		// "sender(group)"; for other messages both are the participant's name.
		String storageName = getShowName(message, true); // 存在意图中名字
		String contentName = getShowName(message, false); // 前台展示名字
		contentTitle = getContentTitle(storageName);
		contentText = getContentText(message);

		tickText = contentName + ":" + getMessageContent(message);

		PendingIntent contentIntent = setPendingIntent(mMessages, message, storageName);

		Notification notification = new NotificationCompat.Builder(this).setLargeIcon(null)
				.setSmallIcon(R.drawable.ic_launcher).setTicker(tickText).setContentTitle(contentTitle)
				.setContentText(contentText).setContentIntent(contentIntent).setAutoCancel(true).setDefaults(vibrate)
				.build();

		// The same id is used each time, so only the newest notification is visible.
		manager.notify(NOTIFICATION_ID_1, notification);
		// Set after posting, so the 1500 ms window counts from the last shown notification.
		lastMillis = System.currentTimeMillis();

	}

	/**
	 * 聊天消息荣显示名称
	 * 
	 * @param message
	 * @return
	 */
	private String getShowName(MessageBean message, boolean isStorage) {
		// For msgType 2 the sender is resolved through the contact table and the group through the
		// team table, with a default name from the member count when the team name is empty; every
		// other type uses the participant's name. Example: sender A in an unnamed group of 5 shows
		// "A(" + defaultGroupName(5) + ")".
		String jid = message.getParticipantId();
		String senderJid = message.getSenderId();
		int msgType = message.getMsgType();

		String groupName = "";
		String showName = "";
		if (msgType == 2) {
			// 群名称
			if (senderJid != null) {
				showName = getShowName(MyXMPPStringUtils.completeStandardJid(senderJid));
			}

			GroupVO groupVO = mTeamHelper.queryGroupVO(jid);
			if (groupVO != null) {
				groupName = groupVO.getTeamName();
				if (TextUtils.isEmpty(groupName)) {
					groupName = StringUtils.defaultGroupName(groupVO.getMemberSize());
				}
			}

			if (isStorage) {
				showName = groupName;
			} else
				showName = showName + "(" + groupName + ")";
		} else {
			showName = getShowName(jid);
		}

		// Reverses JID escaping on whichever name was chosen.
		return MyXMPPStringUtils.antiEscapeJid(showName);
	}

	/**
	 * Falls back to the JID's localpart when the contact table has no entry for it.
	 */
	private String getShowName(String jid) {
		UserDetailVO userDetailVO = mContactHelper.query(jid);
		String showName = "";
		if (userDetailVO == null) {
			showName = MyXMPPStringUtils.parseLocalpart(jid);
		} else {
			showName = userDetailVO.getShowName();
		}
		return showName;
	}

	/**
	 * 标题名称
	 * 
	 * @param message
	 * @return
	 */
	private String getContentName(MessageBean message) {
		// Gives the sender's name for msgType 2, or an empty string when the sender is null; other
		// types give the participant's name.
		String jid = message.getParticipantId();
		String senderJid = message.getSenderId();
		int msgType = message.getMsgType();

		String showName = "";
		if (msgType == 2) {
			// 谁在群组
			if (senderJid != null) {
				showName = getShowName(MyXMPPStringUtils.completeStandardJid(senderJid));
			}
		} else {
			showName = getShowName(jid);
		}

		return showName;
	}

	/**
	 * Example: 3 messages held in one entry give the name plus the message_conut text with 3; once
	 * 2 or more entries are held, the title becomes the app name instead.
	 */
	private String getContentTitle(String contentName) {
		String contentTitle = contentName;
		if (mMessageCount > 1) {
			contentTitle += getString(R.string.message_conut, mMessageCount);
		}
		if (mContactCount > 1) {
			contentTitle = getString(R.string.app_name);
		}
		return contentTitle;
	}

	/**
	 * With more than one entry held, both branches show the message_notification summary with the
	 * contact and message counts; with one entry a group message is prefixed with its sender's
	 * name.
	 */
	private String getContentText(MessageBean message) {
		String contentText = "";
		getContentName(message);
		int msgType = message.getMsgType();
		if (msgType == 2) {
			if (mContactCount > 1) {
				contentText = getString(R.string.message_notification, mContactCount, mMessageCount);
			} else {
				contentText = getContentName(message) + ":" + getMessageContent(message);
			}
		} else {
			if (mContactCount > 1) {
				contentText = getString(R.string.message_notification, mContactCount, mMessageCount);
			} else {
				contentText = getMessageContent(message);
			}
		}
		return contentText;
	}

	/**
	 * mimeTypes 1, 2 and 3 are replaced by the picture, voice and file strings; any other value
	 * shows the raw content.
	 */
	private String getMessageContent(MessageBean message) {
		String content = "";

		int mimeType = message.getMimeType();

		switch (mimeType) {
		case 1:
			content = getString(R.string.send_picture);
			break;
		case 2:
			content = getString(R.string.send_voice);
			break;
		case 3:
			content = getString(R.string.send_file);
			break;
		default:
			content = message.getContent();
			break;
		}

		return content;
	}

	/**
	 * 消息是否免打扰
	 * 
	 * @param message
	 * @return
	 */
	private boolean isMessageFree(MessageBean message) {
		// Mute state is looked up by the participant's localpart: groups through UserConfig,
		// everything else through the contact table.
		String jid = MyXMPPStringUtils.parseLocalpart(message.getParticipantId());
		int msgType = message.getMsgType();
		boolean isMessageFree = false;
		if (msgType == 2) {
			isMessageFree = UserConfig.getGroupMessageFree(jid);
		} else {
			isMessageFree = mContactHelper.queryMessageFree(jid);
		}
		return isMessageFree;
	}

	/**
	 * 接收消息个数计算
	 * 
	 * @param message
	 */
	private void CaculateNotificationInfo(MessageBean message) {
		// Clears the list when the static counter is 0, so nothing is left over after a reset.
		// Example: with one message held, a new message equal to it moves to the end, the count
		// becomes 2 and mContactCount stays 1.
		if (mMessageCount == 0) {
			mMessages.clear();
		}
		if (mMessages.contains(message)) {
			mMessages.remove(message);
		}
		mMessages.add(message);
		mMessageCount++;
		mContactCount = mMessages.size();
	}

	/**
	 * 每次推送完毕，清除之前保存的信息
	 */
	private void ClearNotificationInfo() {
		// Called when a message arrives while the app is in the foreground, so the next background
		// message starts a fresh count.
		mMessages.clear();
		mMessageCount = 0;
		mContactCount = 0;
	}

	/**
	 * Being static, the thread keeps no reference to the destroyed service.
	 */
	private static final class CleanUp extends Thread {

		@Override
		public void run() {
			UnicLog.w(TAG, "进程杀死后，注意清理!");
			XMPPConnectionController.getInstance().logout();
			UnicExecutorPool.stop();
		}

	}

}
