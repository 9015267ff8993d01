/*
 * Loads one page of at most MAX_LOAD_SIZE messages of a chat. It first pulls missing offline
 * messages from the server into the local database, then reads the page from ChatHelper. With a
 * nonzero offset it scans stored messages from one row before the offset and fetches the gaps of
 * rows with a positive pending count. With offset zero it asks the server for the newest messages
 * through a probe bean. The page is posted as APPEND, or IGNORE when nothing is available.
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

import java.util.List;

import org.jivesoftware.smack.packet.IQ;

/**
 * 要加载的消息不能超过20条，从整体来看这是ListView要显示的Items又分为两种:需要加载离线的和不需要加载离线的, 需要加载离线的Items有两点要注意的: (1) 必须从本地数据库
 * 取出离线条数大于0的Items; (2) 必须向云端申请离线消息, 然后插入到本地数据库
 */
public class LoadHistory implements Runnable, KeyGenerator {

	/** 返回消息码 */
	public static final int APPEND = 10010;
	
	public static final int IGNORE = 10011;

	private static final String TAG = LoadHistory.class.getSimpleName();

	public static final int MAX_LOAD_SIZE = 20;

	private String mParticipantId;

	private Handler mHandler = null;

	private int mOffset;

	private int mParticipantType;

	public LoadHistory(String participantId, int participantType, int offset, Handler.Callback callback) {
		mParticipantId = participantId;
		mParticipantType = participantType;
		mOffset = offset;
		mHandler = new Handler(Looper.getMainLooper(), callback);
	}

	@Override
	public String genKey() {
		// Every page of the same chat shares this key, since the offset is not part of it.
		return TAG + mParticipantId;
	}

	/**
	 * 根据传入的消息记录，到云端去取更多的离线消息，并且加入到数据库中
	 * 
	 * @param msg
	 *            要加载更多离线消息依据
	 * @param needLoadAll
	 *            是否需要把离线消息全部加载过来
	 * @return 返回成功加载的消息条数, 如果加载失败，返回-1
	 */
	private int loadOffline(MessageBean msg, boolean needLoadAll) {
		// Stays -1 when the server gives no reply or the reply holds no item list; that is the
		// failure signal callers test for.
		int number = -1;
		// With needLoadAll the request always asks for 20; otherwise it asks for the pending count
		// capped at 20, e.g. 7 pending asks for 7 and 35 pending asks for 20.
		int loadSize = needLoadAll ? MAX_LOAD_SIZE : Math.min(MAX_LOAD_SIZE, msg.getOfflineCount());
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
				// Setting -1 marks the bean as having nothing more to fetch, and run's scan stops
				// when it reaches such a bean.
				if (items.isEmpty() && vo.hasMore() == false) {
					// [1.1] 没有hasMore标记，同时加载的历史消息又为空，则说明该离线消息为旧版本消息，不需要再去加载
					offlineCount = -1;
				} else {
					offlineCount = 0;
				}
				int pending = msg.getOfflineCount();
				msg.setOfflineCount(offlineCount);

				// [2] 更新两个地方:
				// (2.1) 内存缓存中当前聊天的离线条数；
				// (2.2) 数据库中查询出来的当前聊天的离线条数.
				if (vo.hasMore()) {
					// Uses the count held before it was reset above; without hasMore, -1 is
					// passed on.
					number = Math.max(0, pending - items.size());
				}
				ChatHelper.getInstance().insertAndUpdateForOffline(items, msg, number);
				// The caller receives the number of items fetched, not the remaining count, and
				// adds it to its scan budget.
				number = items.size();
			}
		}
		return number;
	}

	@Override
	public void run() {
		if (mOffset != 0) {

			/** [1] 从数据库中取出可能带离线的Items, 而且必须保证这些离线的Items在要加载的内容当中 必须处理的Offline有: */
			final int LOAD_SIZE = MAX_LOAD_SIZE + 1;
			// Reading from offset - 1 also checks the row just before the page for offline gaps,
			// which is why LOAD_SIZE is one more than a page.
			List<MessageBean> tmp = ChatHelper.getInstance().loadRecentMessageFrom(mParticipantId, mOffset - 1, LOAD_SIZE, mParticipantType);
			// (1) 外部缓存offset之前的Items
			int index = 0;
			int count = 0;
			for (MessageBean bean : tmp) {
				++index;
				++count;
				
				// The count grows by one per row and by each fetched batch, so the scan ends once
				// rows plus pulled messages reach 21, e.g. a first row that fetches 20 makes the
				// count 21 and the next row breaks.
				if (count >= LOAD_SIZE || bean.getOfflineCount() == -1) {
					break;
				}
				
				// A positive pending count fetches that many (capped at 20), and a failed fetch
				// ends the scan. A last row with zero pending instead triggers a full 20-message
				// request older than its timestamp.
				if (bean.getOfflineCount() > 0) {
					int number = loadOffline(bean, false);
					if (-1 == number) {
						break;
					} else {
						count += number;
					}
				} else if (index == tmp.size() && bean.getOfflineCount() == 0) {
					/* (2) 外部缓存offset之后的Items */
					// 验证offset为0的Item是否有离线, 提前(offset - 1)个Item是否有离线.
					loadOffline(bean, true);
				}
			}
		} else {
			/* [1] 向Server请求, 该种情况发生在刚启动界面, 此时没有ListView Items值 */
			MessageBean item = new MessageBean("");
			// A timestamp of Long.MAX_VALUE makes the request reach up to the newest message, and
			// needLoadAll asks for 20.
			item.setParticipantId(mParticipantId);
			item.setMsgType(mParticipantType);
			item.setTimestamp(Long.MAX_VALUE);
			// Only this branch reports a failed fetch; in the offset branch, failures just stop
			// the scan and the page is still read.
			if (-1 == loadOffline(item, true)) {
				mHandler.sendEmptyMessage(IGNORE);
				return;
			}
		}

		/** [2] 读取当前offset起后续20条数据 */
		List<MessageBean> beans = ChatHelper.getInstance().loadRecentMessageFrom(mParticipantId, mOffset, MAX_LOAD_SIZE, mParticipantType);
		// An empty page yields IGNORE; otherwise the page is reordered with sortAsReading before
		// being posted.
		if (beans.isEmpty()) {
			mHandler.sendEmptyMessage(IGNORE);
		} else {
			MessageUtils.sortAsReading(beans);
			mHandler.obtainMessage(APPEND, beans).sendToTarget();
		}
	}
}
