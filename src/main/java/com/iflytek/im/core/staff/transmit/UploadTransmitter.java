/*
 * Uploads a local file by first asking the server, through a checkUpload request keyed by the
 * file's MD5, how much of it is already stored. A 200 answer counts as already uploaded and
 * reports success. A 206 answer carries a byte offset, which upload() uses to copy the remaining
 * tail into a temporary file, or it sends the whole file when the offset is 0. The upload is a
 * multipart POST with file metadata in headers. Any other status, an unreadable offset or a failed
 * request is reported as status 104, and temporary copies are deleted once the POST has been
 * attempted.
 */
package com.iflytek.im.core.staff.transmit;

import android.text.TextUtils;

import com.iflytek.im.core.UnicLog;
import com.iflytek.im.core.constants.IFlyIMConstant;
import com.iflytek.im.core.staff.TransferItem;
import com.iflytek.im.core.util.FileUtils;
import com.iflytek.im.core.util.NonTextUtils;
import com.iflytek.im.core.util.StringUtils;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import unic.cicoco.transfer.throwable.StopRequest;
import unic.cicoco.transfer.transmit.TransmitterOptions;
import unic.cicoco.utils.StreamUtils;

/**
 * 负责上传图片和音频的实现
 */
public class UploadTransmitter extends BaseTransmitter {
	private static final String TAG = UploadTransmitter.class.getSimpleName();

	private final OkHttpClient mClient = new OkHttpClient();

	public UploadTransmitter(TransferItem item, TransmitterOptions options) {
		super(item, options);
		// Seconds is set only for uploads and becomes an optional header in upload().
		mBlock.Seconds = item.Seconds;
	}

	@Override
	protected synchronized void transmit() {
		UnicLog.i(TAG, "进入上传:" + mBlock.toString());
		try {
			checkConnectivity();
			checkFileExist();
		} catch (StopRequest e) {
			UnicLog.w(TAG, "检查失败...");
			e.printStackTrace();
			callbackFailed(e.mStatus);
			return;
		}
		if (TextUtils.isEmpty(mBlock.LocalPath)) {
			UnicLog.w(TAG, "上传内容为空");
			callbackFailed(104);
			return;
		}
		// The check request carries the block's Tag, MsgId followed by TaskId, as its OkHttp tag.
		Request request = new Request.Builder()
				.url(NonTextUtils.baseUpUri().append("checkUpload/").append(mBlock.MD5).toString())
				.tag(mBlock.Tag).build();
		Response response = null;
		try {
			response = mClient.newCall(request).execute();
		} catch (IOException e) {
			e.printStackTrace();
			UnicLog.e(TAG, e.getMessage(), e);
		}
		if (response == null) {
			UnicLog.w(TAG, "Check Upload NULL");
			callbackFailed(104);
			return;
		}
		int code = response.code();
		UnicLog.w(TAG, "CheckUpload 返回:" + code);
		switch (code) {
		case 206 :
			ResponseBody body = null;
			if (null == (body = response.body())) {
				callbackFailed(104);
				UnicLog.w(TAG, "ResponseBody NULL");
				return;
			}
			try {
				String str = body.string();
				// 返回内容可能不是数字
				try {
					// The body must be a plain decimal offset; e.g. "4096" means bytes 0-4095 are
					// already stored and the upload resumes at 4096.
					mBlock.EndPosition = Long.parseLong(str);
					upload();
				} catch (NumberFormatException e) {
					e.printStackTrace();
					callbackFailed(104);
					UnicLog.w(TAG, "ParseLong Failed:" + str);
					break;
				}
			} catch (IOException e) {
				e.printStackTrace();
				callbackFailed(104);
				UnicLog.w(TAG, "Response String FAILED");
				break;
			}
			break;
		case 200 :
			callbackSuccess();
			break;
		default :
			callbackFailed(104);
			break;
		}
		UnicLog.i(TAG, "上传任务完成");
	}

	private void upload() {
		File tmpFile = null;
		File originalFile = new File(mBlock.LocalPath);
		File file;
		// Example: EndPosition 4096 on a 10000-byte file copies bytes 4096-9999 (5904 bytes) into
		// a temp file named after the current time in milliseconds.
		if (mBlock.EndPosition > 0) {
			// 生成临时的上次没有传输完成的文件
			new File(IFlyIMConstant.TMP_DIR).mkdirs();
			tmpFile = new File(IFlyIMConstant.TMP_DIR + System.currentTimeMillis());
			FileOutputStream fos = null;
			RandomAccessFile raf = null;
			try {
				fos = new FileOutputStream(tmpFile);
				raf = new RandomAccessFile(originalFile, "r");
				raf.seek(mBlock.EndPosition);
				byte[] fileBuffer = new byte[512];
				int byteread = 0;
				while ((byteread = raf.read(fileBuffer)) != -1) {
					fos.write(fileBuffer, 0, byteread);
				}
			} catch (IOException e) {
				e.printStackTrace();
				tmpFile.delete();
				callbackFailed(104);
				return;
			} finally {
				// 关闭流。
				StreamUtils.close(raf);
				StreamUtils.close(fos);
			}
			file = tmpFile;
		} else {
			file = originalFile;
		}

		if (file == null) {
			callbackFailed(104);
			return;
		}
		// The name is URL-encoded because it is sent in a header as well as in the form part; if
		// UTF-8 encoding throws, the file extension is used instead.
		String fileName = FileUtils.getFileName(mBlock.LocalPath);
		try {
			fileName = URLEncoder.encode(fileName, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			fileName = StringUtils.getFileExtension(originalFile);
		}
		RequestBody requestBody = new MultipartBuilder()
				.type(MultipartBuilder.FORM)
				.addFormDataPart("file", fileName,
						RequestBody.create(null, file)).build();
		UnicLog.i(TAG, "block:" + mBlock.toString() + "\n fileName:" + fileName);
		// fileSize is always the full TotalSize and md5 is the whole file's hash, even when the
		// body holds only the tail.
		Request.Builder reqBuilder = new Request.Builder()
				.url(NonTextUtils.baseUpUri().append("upload/").toString())
				.header("mimeType", "" + mBlock.MimeType)
				.header("md5", mBlock.MD5).header("fileName", fileName)
				.header("fileSize", "" + mBlock.TotalSize)
				.post(requestBody);
		if (null != mBlock.Seconds) {
			reqBuilder.header("seconds", mBlock.Seconds);
		}
		Request request = reqBuilder.build();
		Response response = null;
		try {
			response = mClient.newCall(request).execute();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (response == null) {
			callbackFailed(104);
			// 删除临时文件
			if (null != tmpFile)
				tmpFile.delete();
			return;
		}
		int statusCode = response.code();
		// Only exactly 200 counts as success; any other status, including other 2xx codes, fails
		// with 104.
		if (200 == statusCode) {
			callbackSuccess();
			UnicLog.i(TAG, "传送成功...");
		} else {
			callbackFailed(104);
		}
		// 删除临时文件
		if (null != tmpFile)
			tmpFile.delete();
		UnicLog.i(TAG, "传送完成");
	}

	@Override
	public void destroy() {
		super.destroy();
	}

}
