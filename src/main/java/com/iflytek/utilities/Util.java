/*
 * Asks the system whether a network is connected, reads a photo's rotation from its EXIF tag, and
 * uploads an avatar as a multipart POST. Each method turns failure into a neutral result (false, 0
 * or "") rather than an exception.
 */
package com.iflytek.utilities;

import android.content.Context;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络状态和图片方向
 */
public class Util {

	/** 当前是否有可用的网络连接 */
	public static boolean isWithNet(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager and the absence of an active network both count as
		// offline.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** 照片按EXIF信息需要旋转的角度 */
	public static int getBitmapDegree(String path) {
		try {
			// Only the three plain rotations are mapped; mirrored orientations and a missing tag
			// fall to 0, as does a file ExifInterface cannot read.
			switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * 上传头像：以 multipart 表单 POST 用户 uid 和图片文件（字段 Filedata）到 actionUrl，返回服务器的应答；失败时返回 ""
	 */
	public static String uploadAvatar(String uid, String actionUrl, File file) {
		// The boundary must not occur inside the body, so it is made unique per call from the
		// clock. Each part below opens with "--" plus the boundary, and the closing line adds a
		// trailing "--".
		String boundary = "----" + System.currentTimeMillis();
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(actionUrl).openConnection();
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"uid\"\r\n\r\n" + uid + "\r\n").getBytes("UTF-8"));
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"Filedata\"; filename=\"" + file.getName()
					+ "\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
			// The file is streamed in 8 KB pieces rather than loaded whole, and the same buffer is
			// reused later for the reply.
			InputStream in = new FileInputStream(file);
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			in.close();
			out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
			out.close();
			// Only status 200 counts as success; any other status returns "" without reading the
			// body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "";
			}
			InputStream body = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			for (int n; (n = body.read(buf)) > 0;) {
				bytes.write(buf, 0, n);
			}
			body.close();
			return bytes.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}
}
