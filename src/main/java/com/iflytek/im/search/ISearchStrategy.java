package com.iflytek.im.search;

import java.util.List;

/**
 * Contract for a search source: find returns SearchUpshot results for a keyword. The prefix
 * constants tag which field matched at the start of a result's text, and
 * ContactSearch.replaceContent swaps them for localized labels.
 */
public interface ISearchStrategy {
	public static final String PREFIX_JID = "jid@";
	public static final String PREFIX_NICK = "nick@";
	public static final String PREFIX_MARK = "mark@";
	public static final String PREFIX_REAL = "real@";
	public static final String PREFIX_JIAN = "jian@";
	public static final String PREFIX_PINY = "piny@";

	public static final String PREFIX_CONTENT = "content@";
	public static final String PREFIX_SENDER = "sender@";

	/**
	 * 在相应的数据源中进行关键词的查找
	 * 
	 * @param keyWords
	 *            要搜索的关键词
	 * @return
	 */
	List<SearchUpshot> find(String keyWords);
	
}
