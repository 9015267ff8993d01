/*
 * Runs one blocking GET and returns the body decoded as UTF-8, with 15-second connect and read
 * timeouts.
 */
package com.iflytek.utilities;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 同步的HTTP GET请求（在工作线程里调用）
 */
public class HttpRequest {

	/**
	 * @param url   地址，不带参数
	 * @param param 查询串，如 name1=value1&name2=value2
	 * @return 返回的文本，请求失败时为空串
	 */
	public static String sendGet(String url, String param) {
		String result = "";
		HttpURLConnection conn = null;
		try {
			String full = param == null || param.length() == 0 ? url : url + (url.indexOf('?') < 0 ? "?" : "&") + param;
			conn = (HttpURLConnection) new URL(full).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setRequestProperty("accept", "*/*");
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			in.close();
			result = out.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return result;
	}
}
