/*
 * Takes a copy of the chat's in-memory messages and fetches pending offline messages for beans
 * with positive offline counts, scanning from the last bean backwards. It writes those messages to
 * the database, rereads the latest page and posts it as RELOAD. If any bean had pending messages,
 * it then sends a read receipt through SendReadRecepit on the same thread.
 */
package com.iflytek.im.taskLoader.task;

import android.os.Handler;
import android.os.Looper;

import com.iflytek.im.controller.XMPPConnectionController;
import com.iflytek.im.core.bean.MessageBean;
import com.iflytek.im.core.db.ChatHelper;
import com.iflytek.im.core.vo.HistoryItemVo;
import com.iflytek.im.smack.history.HistoryMsg;
import com.iflytek.im.taskLoader.KeyGenerator;
import com.iflytek.im.utils.MessageUtils;
import com.iflytek.im.utils.MyXMPPStringUtils;
import com.iflytek.im.vo.HistoryMsgVo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;

public class LoadOffline implements Runnable, KeyGenerator {

	/** 缓存中已经去加载了离线消息数据 */
	public static final int RELOAD = 10086;

	private static final String TAG = LoadOffline.class.getSimpleName();

	private Handler mHandler = null;

	private String mParticipantId;

	private List<MessageBean> mLocalHistory = new ArrayList<>();

	private int mParticipantType;

	public LoadOffline(String participantId, int participantType, List<MessageBean> offConversationList, Handler.Callback callback) {
		mParticipantId = participantId;
		mParticipantType = participantType;
		// Copying into its own list means later changes to the caller's list do not alter the
		// scan.
		mLocalHistory.addAll(offConversationList);
		mHandler = new Handler(Looper.getMainLooper(), callback);
	}

	/**
	 * 根据传入的消息记录，到云端去取更多的离线消息，并且加入到数据库中
	 * 
	 * @param msg
	 *            要加载更多离线消息依据
	 * @return 返回成功加载的消息条数, 如果加载失败，返回-1
	 */
	private int loadOffline(MessageBean msg) {
		int number = -1;
		int pendingCount = msg.getOfflineCount();
		// Asks for the pending count capped at 20, e.g. 8 pending asks for 8.
		int loadSize = Math.min(20, pendingCount);
		String from = MyXMPPStringUtils.completeStandardJid(mParticipantId);
		HistoryMsg packet = new HistoryMsg(from, loadSize, msg.getTimestamp(), mParticipantType);
		IQ iq = XMPPConnectionController.getInstance().sendIQAndReply(packet);
		if (iq != null) {
			HistoryMsg history = (HistoryMsg) iq;
			HistoryMsgVo vo = history.getHistoryContent();
			List<HistoryItemVo> items = vo.getItem();
			if (items != null) {
				// [1] 更新缓存中消息的离线条数
				int offlineCount = 0;
				if (items.isEmpty() && vo.hasMore() == false) {
					// [1.1] 没有hasMore标记，同时加载的历史消息又为空，则说明该离线消息为旧版本消息，不需要再去加载
					offlineCount = -1;
				} else {
					offlineCount = 0;
				}
				msg.setOfflineCount(offlineCount);

				// [2] 更新两个地方:
				// (2.1) 内存缓存中当前聊天的离线条数；
				// (2.2) 数据库中查询出来的当前聊天的离线条数.
				if (vo.hasMore()) {
					// With hasMore, the remaining count is stored, e.g. 30 pending and 20 fetched
					// leaves 10; otherwise -1 is passed on.
					number = Math.max(0, pendingCount - items.size());
				}
				ChatHelper.getInstance().insertAndUpdateForOffline(items, msg, number);
				// Returns the number fetched, which run adds to its budget.
				number = items.size();
			}
		}
		return number;
	}

	@Override
	public void run() {
		boolean reLoadHistory = false;		/** 如果缓存中去加载了离线Message, 则需要重新读ListView数据 */
		boolean ACK = false;				/** 如果缓存中去加载了离线Message, 则需要向Server发送ACK */
		int count = 0;
		// The count includes fetched messages, so the scan stops at 20, e.g. a last bean that
		// fetches 20 makes the count 21 and the next bean breaks.
		for (int i = mLocalHistory.size() - 1; i >= 0; --i) {
			MessageBean bean = mLocalHistory.get(i);
			++count;

			if (count >= LoadHistory.MAX_LOAD_SIZE) {
				break;
			}

			if (bean.getOfflineCount() > 0) {
				// ACK is set before the fetch, so a receipt is sent even when this fetch fails.
				ACK = true;
				int number = loadOffline(bean);
				if (-1 == number) {
					break;
				} else {
					reLoadHistory = true;
					count += number;
				}
			}
		}

		if (reLoadHistory) {
			// The page is reread only if at least one fetch returned items.
			List<MessageBean> beans = ChatHelper.getInstance().loadRecentMessage(mParticipantId, LoadHistory.MAX_LOAD_SIZE, mParticipantType);
			MessageUtils.sortAsReading(beans);
			mHandler.obtainMessage(RELOAD, beans).sendToTarget();
		}
		
		if (ACK) {
			SendReadRecepit task = new SendReadRecepit(mParticipantId, mParticipantType);
			// run is called directly, so the receipt goes out on this thread after RELOAD has been
			// posted.
			task.run();
		}
	}

	@Override
	public String genKey() {
		return TAG + mParticipantId;
	}

}
