/*
 * Scores a key against a source string, where lower is better: 0 means equal and Float.MAX_VALUE
 * means the key is absent. calcMatch takes an instance from a small linked-list pool and fills it;
 * callers read the value and string and then call recycle, which clears both and pushes the
 * instance back.
 */
package com.iflytek.im.search;

/**
 * 用于保存匹配值，以便最后比较大小,一旦回收到池中就请重置值，先调用recycle();
 * 
 */
public class SearchMatcher {
	/**
	 * Total milliseconds spent in calcMatch across all calls; each call adds to it and nothing
	 * here resets it.
	 */
	public static long time_count1 = 0;

	// matchValue在一个比较范围内，值越小越匹配
	// -1，表示没有匹配项
	float matchValue = -1;
	String matchString = null;

	public String getMatchString() {
		return matchString;
	}

	public float getMatchValue() {
		return matchValue;
	}

	private SearchMatcher next;

	private SearchMatcher() {
	}

	/**
	 * Once ten instances are pooled, recycled ones are dropped for the garbage collector.
	 */
	private static final int MAX_POOL_SIZE = 10;

	private static final Object sPoolSync = new Object();
	private static SearchMatcher sPool;
	private static int sPoolSize = 0;

	/**
	 * Pops the pool head under sPoolSync, or allocates a new instance when the pool is empty.
	 */
	public static SearchMatcher obtain() {
		synchronized (sPoolSync) {
			if (sPool != null) {
				SearchMatcher m = sPool;
				sPool = m.next;
				m.next = null;
				sPoolSize--;
				return m;
			}
		}
		return new SearchMatcher();
	}

	public void recycle() {
		clearForRecycle();
		synchronized (sPoolSync) {
			if (sPoolSize < MAX_POOL_SIZE) {
				next = sPool;
				sPool = this;
				sPoolSize++;
			}
		}
	}

	private void clearForRecycle() {
		matchValue = -1;
		matchString = null;
	}

	/**
	 * 通过 关键词在源字符串中 计算权重，出现在前面权重小，并指出匹配的源字符串
	 * @param srcStr
	 * @param key
	 * @return 未匹配时匹配值为 Float.MAX_VALUE
	 */
	public static SearchMatcher calcMatch(String srcStr, String key) {
		return calcMatch(srcStr, key, false, null);
	}
	
	/**
	 * 通过 关键词在源字符串中 计算权重，出现在前面权重小，并指出匹配的源字符串
	 * @param srcStr 源字符串
	 * @param key  关键词
	 * @param skipPin 是否按分隔符拆分源字符串
	 * @param skipSep 拆分用的分割符
	 * @return 未匹配时匹配值为 Float.MAX_VALUE
	 */
	public static SearchMatcher calcMatch(String srcStr, String key, boolean skipPin, String skipSep) {
		long start = System.currentTimeMillis();

		SearchMatcher matcher = obtain();
		int indexOfKey;
		char[] cArray;
		float lastValuePlusIndex = 0;
		// 如果需要拆分源字符串的话
		String[] srcStrs;
		if (skipPin) {
			// split treats skipSep as a regex; each piece is scored and the lowest score is kept.
			srcStrs = srcStr.split(skipSep);
		} else {
			srcStrs = new String[] { srcStr };
		}
		int keyLen = key.length();
		for (String src : srcStrs) {
			// 是否源字串包含 关键字
			// 不包含返回Float.MAX_VALUE
			// 完全等同 返回0

			if (src.equals(key)) {
				matcher.matchValue = 0;
				matcher.matchString = src;
				break;
			}

			// Characters before the key form the integer part, each weighted by a growing power of
			// ten counted back from the key, and characters after it form the fraction. Example:
			// for src "abcd" and key "c", 'b' gives 98*10 and 'a' gives 97*100, totalling 10680,
			// and 'd' adds 100*0.1, giving 10690. For src "cd" only the 10 remains.
			indexOfKey = src.indexOf(key);
			if (indexOfKey > 0) {
			    float tmp;
				lastValuePlusIndex = 0;		
				// 关键字之前的字符计入整数部分
				tmp = 1;
				cArray = src.substring(0, indexOfKey).toCharArray();
				for (int m = cArray.length - 1; m >= 0; --m) {
					tmp *= 10;
					lastValuePlusIndex += cArray[m] * tmp;
				}

				// 关键字之后的字符计入小数部分
				cArray = src.substring(indexOfKey + keyLen).toCharArray();
				tmp = 1;
				for (char c : cArray) {
					tmp /= 10;
					lastValuePlusIndex += c * tmp;
				}
			} else if (indexOfKey == 0) {
				lastValuePlusIndex = 0;
				float tmp = 1;
				// 关键字之后的字符计入小数部分
				cArray = src.substring(indexOfKey + keyLen).toCharArray();
				for (char c : cArray) {
					tmp /= 10;
					lastValuePlusIndex += c * tmp;
				}
			} else {
				// 不包含关键字
				lastValuePlusIndex = Float.MAX_VALUE;
			}
			// The first piece always replaces the initial -1; later pieces replace it only when
			// strictly lower.
			if (matcher.matchValue == -1 || matcher.matchValue > lastValuePlusIndex) {
				matcher.matchValue = lastValuePlusIndex;
				matcher.matchString = src;
			}
		}
		long end = System.currentTimeMillis();
		time_count1 += end - start;
		return matcher;
	}

}
