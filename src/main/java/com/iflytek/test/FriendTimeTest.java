/*
 * Instrumentation tests that build fixed October 2015 dates for the friendly time formatter,
 * convert Chinese text to pinyin, and serialize and parse MessageBodyVo with Gson, each asserting
 * an exact expected string; the tests share no state.
 */
package com.iflytek.test;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.iflytek.im.core.vo.MessageBodyVo;
import com.iflytek.im.utils.DateUtils;

import java.util.Date;

import unic.props.ChineseHelper;

public class FriendTimeTest extends
		android.test.InstrumentationTestCase {

	public void testYesterDay() throws Exception {
		// The deprecated Date constructor takes the year minus 1900 and a zero-based month, so 9
		// here means October.
		Date date = new Date(2015 - 1900, 9, 14, 17, 54);
		String reality = DateUtils.getFriendlyFormatTimeByDate(date);
		String expected = "yesterday 17:54";
		assertEquals(expected, reality);
	}

	public void testWeekDay() {
		Date date = new Date(2015 - 1900, 9, 13, 17, 54);
		String reality = DateUtils.getFriendlyFormatTimeByDate(date);
		String expected = "week3 17:54";
		assertEquals(expected, reality);
	}

	public void testNormalDay1() {
		Date date = new Date(2015 - 1900, 9, 11, 17, 54);
		String reality = DateUtils.getFriendlyFormatTimeByDate(date);
		String expected = "week1 17:54";
		assertEquals(expected, reality);
	}

	public void testNormalDay2() {
		Date date = new Date(2015 - 1900, 9, 10, 17, 54);
		String reality = DateUtils.getFriendlyFormatTimeByDate(date);
		// Month 9 is October, so October 10 is expected as the month-day text 10-10.
		String expected = "10-10 17:54";
		assertEquals(expected, reality);
	}

	public void testHanzi() {
		String reality = ChineseHelper.hanziToPinYin("汉字");
		String expected = "HanZi";
		assertEquals(expected, reality);
	}

	public void testJson() {
		MessageBodyVo vo = new MessageBodyVo(
		1, "hello");
		// Gson built this way writes only fields marked with @Expose.
		final Gson g2 = new GsonBuilder()
				.excludeFieldsWithoutExposeAnnotation().create();
		String reality = g2.toJson(vo);
		String expected = "{\"mimeType\":"
				+ 1 + " , \"content\":\"hello\"}";
		assertEquals(expected, reality);
	}

	public void testGson() {
		final String str = "{\"mimeType\":"
				+ 1
				+ " , \"content\":\"hello\" ,\"fileName\":\"11111111\"}";
		final Gson g2 = new Gson();
		MessageBodyVo v = g2.fromJson(str, MessageBodyVo.class);
		// Passes only if toString reproduces the input JSON exactly, spacing included.
		String expext = v.toString();
		assertEquals(str, expext);
	}
}
