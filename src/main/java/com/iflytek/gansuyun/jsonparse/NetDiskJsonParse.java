/*
 * Converts server JSON strings into model lists. parseFilesJSON and parseDirsJSON read the "data"
 * array of a top-level object into NetDiskFile objects, and parseShareNetDiskList reads a
 * top-level array into ShareNetPanMode objects. Required keys are read with getX calls, which
 * throw JSONException, so one malformed entry aborts the whole parse. The only tolerated gap is
 * the uploader fields in parseFilesJSON.
 */
package com.iflytek.gansuyun.jsonparse;

import com.iflytek.androidsdk.util.TimeUtil;
import com.iflytek.gansuyun.file.FileSizeUtil;
import com.iflytek.gansuyun.file.NetDiskFile;
import com.iflytek.gansuyun.models.ShareNetPanMode;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetDiskJsonParse {

	/**
	 * Keeps every entry, folders and files alike, in server order; it sets extension but no
	 * download or thumbnail URL.
	 */
	public static List<NetDiskFile> parseFilesJSON(String string) throws JSONException {
		List<NetDiskFile> listNetDiskFile = new ArrayList<NetDiskFile>();
		JSONObject jsonObject = new JSONObject(string);
		JSONArray jsonArray = jsonObject.getJSONArray("data");
		for (int j = 0; j < jsonArray.length(); j++) {
			JSONObject subJsonObj = jsonArray.getJSONObject(j);
			NetDiskFile netDiskFile = new NetDiskFile();
			
			String fid = subJsonObj.getString("fid");
			String parentfolder = subJsonObj.getString("parentfolder");
			String name = subJsonObj.getString("name");
			String extension = subJsonObj.getString("extension");
			boolean isDir = subJsonObj.getBoolean("isdir");
			// Both timestamps are multiplied by 1000, so 1500 becomes 1500000; the stored fields
			// and the formatted strings use the scaled value.
			long createtime = subJsonObj.getLong("createtime")*1000;
			long modifiedDate = subJsonObj.getLong("modifytime")*1000;
			long totalSize = subJsonObj.getLong("length");
			// Both uploader fields are assigned only after both reads succeed. If either key is
			// missing, the stack trace is printed, both fields keep their defaults, and parsing
			// continues.
			try {
				String uploaderName = subJsonObj.getString("uploadername");
				String uploaderUid = subJsonObj.getString("uploaderuid");
				netDiskFile.uploaderName = uploaderName;
				netDiskFile.uploaderUid = uploaderUid;
			} catch (JSONException e){
				e.printStackTrace();
			}
			
			// The displayed date and time come from the modify time, not the create time.
			netDiskFile.date = TimeUtil.formatTime("yyyy-MM-dd", modifiedDate);
			netDiskFile.time = TimeUtil.formatTime("HH:mm", modifiedDate);
			// size is the human-readable string, while totalSize keeps the raw length.
			netDiskFile.size = FileSizeUtil.formetFileSize(totalSize);
			netDiskFile.name = name;
			netDiskFile.extension=extension;
			netDiskFile.isDir = isDir;
			netDiskFile.createTime = createtime;
			netDiskFile.modifiedDate = modifiedDate;
			netDiskFile.totalSize = totalSize;
			netDiskFile.parentId = parentfolder;
			netDiskFile.fid = fid;
			listNetDiskFile.add(netDiskFile);
		}
		return listNetDiskFile;
	}

	/**
	 * Returns only entries whose isdir is true; other entries are skipped. parentfolder, fid, name
	 * and isdir are read before that check, so an entry missing them still aborts parsing. Unlike
	 * parseFilesJSON, it sets url and thumbUrl but not extension or uploader fields.
	 */
	public static List<NetDiskFile> parseDirsJSON(String string) throws JSONException {
		List<NetDiskFile> listNetDiskFile = new ArrayList<NetDiskFile>();
		JSONObject jsonObject = new JSONObject(string);
		JSONArray jsonArray = jsonObject.getJSONArray("data");
		for (int j = 0; j < jsonArray.length(); j++) {
			JSONObject subJsonObj = jsonArray.getJSONObject(j);
			NetDiskFile netDiskFile = new NetDiskFile();
			String parentfolder;
			String fid;// 文件ID
			parentfolder = subJsonObj.getString("parentfolder");
			fid = subJsonObj.getString("fid");

			String name = subJsonObj.getString("name");
			boolean isDir = subJsonObj
					.getBoolean("isdir");
			if (isDir) {
				// These keys are required only for folder entries, because they are read inside
				// the isdir branch.
				long modifiedDate = subJsonObj.getLong("modifytime")*1000;
				String downloadPath = subJsonObj.getString("downloadpath");
				String thumbPath = subJsonObj.getString("thumbpath");
				long totalSize = subJsonObj.getLong("length");
				long createtime = subJsonObj.getLong("createtime")*1000;

				netDiskFile.date = TimeUtil.formatTime("yyyy-MM-dd", modifiedDate);
				netDiskFile.time = TimeUtil.formatTime("HH:mm", modifiedDate);
				netDiskFile.size = FileSizeUtil.formetFileSize(totalSize);
				netDiskFile.name = name;
				netDiskFile.isDir = isDir;
				netDiskFile.createTime = createtime;
				netDiskFile.modifiedDate = modifiedDate;
				netDiskFile.url = downloadPath;
				netDiskFile.thumbUrl = thumbPath;
				netDiskFile.totalSize = totalSize;
				netDiskFile.parentId = parentfolder;
				netDiskFile.fid = fid;
				listNetDiskFile.add(netDiskFile);
			}
		}
		return listNetDiskFile;
	}
	
	public static List<ShareNetPanMode> parseShareNetDiskList(String string) throws JSONException {
		List<ShareNetPanMode> listShareNetPanMode = new ArrayList<ShareNetPanMode>();
		// The input is a bare JSON array, not an object wrapping "data".
		JSONArray jsonArray = new JSONArray(string);
		for (int j = 0; j < jsonArray.length(); j++) {
			JSONObject subJsonObj = jsonArray.getJSONObject(j);
			String pid = subJsonObj.getString("pid");
			boolean isSchoolManager = subJsonObj.getBoolean("isSchoolManager");
			String crtId = subJsonObj.getString("crt_id");
			String panName = subJsonObj.getString("pan_name");
			String crtDttm = subJsonObj.getString("crt_dttm");
			// crt_dttm must match this pattern, including milliseconds, to be turned into a long
			// timestamp.
			long lCrtDttm = TimeUtil.parseTime("yyyy-MM-dd HH:mm:ss.SSS", crtDttm);
			ShareNetPanMode shareNetPanMode = new ShareNetPanMode(isSchoolManager, pid, crtId, panName, lCrtDttm);
			listShareNetPanMode.add(shareNetPanMode);
		}
		return listShareNetPanMode;
	}
}
