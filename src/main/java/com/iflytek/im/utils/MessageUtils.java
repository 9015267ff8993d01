/*
 * Sorts a message list in place by ascending timestamp, oldest first, through a comparator that
 * casts both items to MessageBean; Collections.sort is stable, so messages with equal timestamps
 * keep their order.
 */
package com.iflytek.im.utils;

import com.iflytek.im.core.bean.MessageBean;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MessageUtils {

	public static void sortAsReading(List<MessageBean> msgs) {
		Collections.sort(msgs, new ComparatorMessageListByTimestamp());
	}
	
	private static class ComparatorMessageListByTimestamp<T> implements Comparator<T> {

		@Override
		public int compare(T arg0, T arg1) {
			MessageBean s1 = (MessageBean) arg0;
			MessageBean s2 = (MessageBean) arg1;
			return s1.getTimestamp() > s2.getTimestamp() ? 1 : (s1.getTimestamp() < s2
					.getTimestamp() ? -1 : 0);
		}
	}
}
