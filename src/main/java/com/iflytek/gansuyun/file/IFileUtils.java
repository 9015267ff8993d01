/*
 * Static helpers for a file browser that build IFileInfo records from paths and classify files by
 * lower-cased extension against fixed suffix tables. They also open a file through an ACTION_VIEW
 * intent and collect media or document files. getFileListByType sends images, audio and video to
 * MediaStore queries and sends documents to a recursive directory walk. The static showHidden
 * flag, false by default, is read by shouldShowFile and getFileInfo.
 */
package com.iflytek.gansuyun.file;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.iflytek.gansuyun.common.EduApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

public class IFileUtils {
	/**
	 * Shared by every caller; when true, hidden and dot-prefixed entries are shown and counted.
	 */
	private static boolean showHidden = false;
	//文件后缀过滤
	private static final String[] isImage = {"jpg","jpeg","gif","png","bmp"};
	private static final String[] isVideo = {"mp4","wmv","mpeg","m4v","3gp","avi","3gpp","3g2"};
	private static final String[] isPPT = {"ppt","pptx"};
	private static final String[] isWord = {"doc", "docx"};
	private static final String[] isAudio = {"mp3","wav","amr","aac","wma"};
	private static final String[] isPdf = {"pdf"};
	private static final String[] isIcw = {"icw"};
	private static final String[] isExcel = {"xls", "xlsx"};
	private static final String[] isText={"txt","rtf","htm","html","log"};
	/**
	 * Anonymous HashSet subclass filled by an instance initializer; the repeated adds are ignored,
	 * so the set ends with four MIME types.
	 */
	public static HashSet<String> sDocMimeTypesSet = new HashSet<String>() {

		private static final long serialVersionUID = 1L;

		{
			add("text/plain");
			add("text/plain");
			add("application/pdf");
			add("application/msword");
			add("application/vnd.ms-excel");
			add("application/vnd.ms-excel");
		}
	};
	/**
	 * Private and throwing, so the class is reached only through its static members.
	 */
	private IFileUtils() throws Exception {
		throw new Exception("Utils can not init");
	}

	public void setShowDotAndHidden(boolean value) {
		showHidden = value;
	}
	/**  
	* 判断文件或目录是否允许显示 在当前用户设置中是否允许显示隐藏文件
	*/
	public static boolean shouldShowFile(String file) {
		// With showHidden on, every path is shown without touching the file system; otherwise a
		// path is rejected if File.isHidden reports it or its last segment starts with a dot, e.g.
		// '/sdcard/.cache' gives false.
		boolean shouldShow = false;
		if (showHidden){
			shouldShow = true;
		}else {
			File f = new File(file);
			if (f.isHidden()){
				shouldShow =  false;
			}else if(f.getName().startsWith(".")){
				shouldShow =  false;
			}else {
				shouldShow = true;
			}
		}
		 return shouldShow;
	}
	/**
	 * 文件过滤器：只接受非隐藏且可写可执行的父目录中的文件
	 */
	static FilenameFilter filter = new FilenameFilter() {
		@Override
		public boolean accept(File dir, String filename) {
			// The filename is ignored and only the parent dir is tested, so listFiles(filter)
			// returns all of a directory's children or none of them, for example an empty array
			// for a read-only directory.
			return !dir.isHidden() && dir.canWrite() && dir.canExecute();
		}
	};
	/**
	 * Returns null when the path does not exist. Directories get length -1 and count equal to the
	 * children accepted by filter, skipping hidden ones unless showHidden is set. Plain files get
	 * their byte length and count -1.
	 */
	public static IFileInfo getFileInfo(String path, FilenameFilter filter) {
		File f = new File(path);
		if (!f.exists())
			return null;
		IFileInfo fi = new IFileInfo();
		fi.name = getNameForFilepath(path);
		fi.path = path;
		fi.isDir = f.isDirectory();
		fi.modifiedDate = f.lastModified();
		fi.canRead = f.canRead();
		fi.canWrite = f.canWrite();
		fi.isHidden = f.isHidden();
		if (fi.isDir) {
			fi.length = -1;
			int lcount = 0;
			File[] files = f.listFiles(filter);
			if (files == null) {
				// -2 marks a failed listing, so callers can tell it apart from an empty directory,
				// which has count 0.
				fi.count = -2;
			} else {
				for (File child : files) {
					//不显示隐藏文件时跳过隐藏文件
					if(showHidden || !child.isHidden()){
						lcount += 1;
					}
				}
				fi.count = lcount;
			}
		} else {
			fi.length = f.length();
			fi.count = -1;
		}
		return fi;
	}
	public static IFileInfo getUpFileInfo(String cur) {
		// Cuts cur at its last separator, e.g. '/sdcard/a/b' gives path '/sdcard/a'. '/sdcard'
		// gives an empty path, and a cur with no separator makes substring(0, -1) throw.
		int index = cur.lastIndexOf(File.separatorChar);
		IFileInfo fi = new IFileInfo();
		fi.name = "..";
		fi.path = cur.substring(0, index);
		fi.isDir = true;
		return fi;
	}
	/** 通过文件路径获取文件名 */
	public static String getNameForFilepath(String path) {
		// Takes the text after the last separator: '/sdcard/a.txt' gives 'a.txt' and a trailing
		// separator gives an empty string. A path without any separator yields '/'.
		int index = path.lastIndexOf(File.separatorChar);
		return (index != -1) ? path.substring(index + 1) : "/";
	}
	/** 获取apk图标 */
	public static Drawable getApkIcon(Context context, String apkPath) {
		PackageManager pm = context.getPackageManager();
		// Setting sourceDir and publicSourceDir to the archive path lets loadIcon read resources
		// from that apk file. Null is returned when the archive cannot be parsed or the icon load
		// runs out of memory, which is logged.
		PackageInfo info = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
		if (info != null) {
			ApplicationInfo appInfo = info.applicationInfo;
			appInfo.sourceDir = apkPath;
			appInfo.publicSourceDir = apkPath;
			try {
				return appInfo.loadIcon(pm);
			} catch (OutOfMemoryError ex) {
				e(ex.toString());
			}
		}
		return null;
	}
	/** 通过文件路径获取文件后缀 */
	public static String getExtFromFilename(String filename) {
		// Uses the last dot anywhere in the string: 'a.tar.gz' gives 'gz' and 'README' gives ''. A
		// dot in a directory name also counts, so '/x.y/file' gives 'y/file'.
		int index = filename.lastIndexOf(".");
		return (index != -1) ? filename.substring(index + 1) : "";
	}
	public static void e(String msg) {
		// Prefixing an empty string turns a null msg into the text 'null' instead of passing null
		// to Log.e.
		Log.e("godinFM", "" + msg);
		
	}
	/**
	 * 判断是否SD卡
	 * @return
	 */
	public static boolean  checkSDCard() {
		String extStorageState=Environment.getExternalStorageState();
		// True only for MEDIA_MOUNTED, so a read-only mount counts as unavailable.
		if(extStorageState.equals(Environment.MEDIA_MOUNTED)){
			return true;
		}
		return false;
	}
	/**
	 * 获得临时语音路径
	 */
	public static String getTmpAudioPath(){
		// The name is 'AUDIO_' plus a yyyyMMdd_HHmmss timestamp plus '.mp3' inside the audio
		// folder, which is created if missing. Only a path is returned, no file is created, and
		// two calls in the same second return the same path.
		SimpleDateFormat dtSimpleDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
		String dateTime = dtSimpleDateFormat.format(new Date());
		String sCurrentFileName = String.format("AUDIO_%s.mp3", dateTime);

		String RECORDER_PATH = Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ File.separator+"iflytek/HomeWork/audio";
		// 如果文件夹不存在则先创建文件夹
		File dirFile = new File(RECORDER_PATH);
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
		String fileName = RECORDER_PATH + File.separator + sCurrentFileName;
		return fileName;
	}

	/**
	 * 获得临时语音路径
	 */
	public static String getTmpCheckAudioPath(){
		// Same naming and folder creation as getTmpAudioPath, but under the check folder.
		SimpleDateFormat dtSimpleDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
		String dateTime = dtSimpleDateFormat.format(new Date());
		String sCurrentFileName = String.format("AUDIO_%s.mp3", dateTime);

		String RECORDER_PATH = Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ File.separator+"iflytek/HomeWork/check";
		// 如果文件夹不存在则先创建文件夹
		File dirFile = new File(RECORDER_PATH);
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
		String fileName = RECORDER_PATH + File.separator + sCurrentFileName;
		return fileName;
	}
	/**** 转换 字符串数组 得到数字*/
	public static int changerStrToNumber(String input){
		int changer = 0;
		// Parses only when the last character is a dot, e.g. '12.' gives 12, and any other input
		// gives 0. An empty string throws ArrayIndexOutOfBoundsException, and '.' or non-numeric
		// text before the dot throws NumberFormatException.
		if (input.toCharArray()[input.length() - 1] == '.') {
			changer = Integer.valueOf(input.substring(0, input.length() - 1));
		}
		return changer;
	}
	/**** 判断是否 是图片 */
	public static boolean checkIsImage(String filename){


		// Case-insensitive: 'Photo.JPG' matches because the extension is lower-cased before the
		// comparison; a name without a dot yields '' and matches nothing.
		String suffix=getExtFromFilename(filename).toLowerCase();
		for(int i=0;i<isImage.length;i++){
			if(suffix.equals(isImage[i])){
				return true;
			}
		}
		return false;
	}
	/**** 判断是否 是视频 */
	public static boolean checkIsVideo(String filename){
		String suffix=getExtFromFilename(filename).toLowerCase();
		for(int i=0;i<isVideo.length;i++){
			if(suffix.equals(isVideo[i])){
				return true;
			}
		}
		return false;
	}
	/**** 判断是否 是PPT */
	public static boolean checkIsPPT(String filename){


		String suffix=getExtFromFilename(filename).toLowerCase();
		for(int i=0;i<isPPT.length;i++){
			if(suffix.equals(isPPT[i])){
				return true;
			}
		}
		return false;
	}
	/**** 判断是否 是WORD */
	public static boolean checkIsWord(String filename) {
		String suffix=getExtFromFilename(filename).toLowerCase();
		for(int i=0;i<isWord.length;i++){
			if(suffix.equals(isWord[i])){
				return true;
			}
		}
		return false;
	}
	/**** 判断是否音频 (mp3, wav, amr, aac, wma) */
	public static boolean checkIsAudio(String filename){
		String suffix=getExtFromFilename(filename).toLowerCase();
		for(int i=0;i<isAudio.length;i++){
			if(suffix.equals(isAudio[i])){
				return true;
			}
		}
		return false;
	}
	/**** 判断是否 是PDF */
	public static boolean checkIsPdf(String filename) {
		String suffix=getExtFromFilename(filename).toLowerCase();
		for(int i=0;i<isPdf.length;i++){
			if(suffix.equals(isPdf[i])){
				return true;
			}
		}
		return false;
	}
	/** 判断是否 是icw文件 */
	public static boolean checkIsIcw(String filename) {
		String suffix=getExtFromFilename(filename).toLowerCase();
		for(int i=0;i<isIcw.length;i++){
			if(suffix.equals(isIcw[i])){
				return true;
			}
		}
		return false;
	}
	/** 判断是否 是excel文件 */
	public static boolean checkIsExcel(String filename) {
		String suffix=getExtFromFilename(filename).toLowerCase();
		for(int i=0;i<isExcel.length;i++){
			if(suffix.equals(isExcel[i])){
				return true;
			}
		}
		return false;
	}

	/** 判断是否 是文本文件 */
	public static boolean checkIsText(String filename) {
		String suffix=getExtFromFilename(filename).toLowerCase();
		for(int i=0;i<isText.length;i++){
			if(suffix.equals(isText[i])){
				return true;
			}
		}
		return false;
	}
	/**
	 * 
	 * 判断支持的文件格式
	 */
	public static boolean isSupportFileType(String filepath){
		// Covers audio, PPT, video, Word and image only, so PDF, Excel, text and icw files return
		// false here.
		return checkIsAudio(filepath) || checkIsPPT(filepath) || checkIsVideo(filepath) || checkIsWord(filepath) || checkIsImage(filepath);
	}
	/******打开文件****************/
	public static void openFile(Context mContext,String filePath) {
		String suffix=getExtFromFilename(filePath).toLowerCase();
		String mimetype;

		// Files without an extension get the wildcard type; otherwise MimeUtils maps the extension
		// and its result is used as is.
		if(!TextUtils.isEmpty(suffix)){
			mimetype=MimeUtils.guessMimeTypeFromExtension(suffix);
		}else {
			mimetype="*/*";
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK lets the activity start from a non-activity context such as the application
		// context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(new File(filePath)), mimetype);
		
		// Any failure to start an activity, such as no app handling the type, is swallowed and the
		// call does nothing.
		try {
			mContext.startActivity(intent);
		} catch (Exception e) {
		}
	}
	/**
	 * 通过文件类型分类数据库文件
	 * @param type 0 图片 1 文档 2音乐 3 视频
	 * @return
	 */
	public static List<IFileInfo> getFileListByType(int type) {
		// -1 returns null, while any other unknown type returns an empty list. Type 1 walks all of
		// external storage on the calling thread.
		if (type == -1) {
			return null;
		}
		List<IFileInfo> list = new ArrayList<IFileInfo>();
		switch (type) {
		case 0:
			getImageFiles(list);
			break;
		case 1:
			getDocFiles(Environment.getExternalStorageDirectory(), list);
			break;
		case 2:
			getAudioFiles(list);
			break;
		case 3:
			getVideo(list);
			break;
		default:
			break;
		}
		return list;
	}
	/**
	 * Queries the images table newest first and copies name, size, modified date and path into a
	 * new IFileInfo per row. A null cursor leaves list unchanged. MediaStore DATE_MODIFIED is in
	 * seconds, unlike File.lastModified, so modifiedDate units depend on the source.
	 */
	private static void getImageFiles(List<IFileInfo> list) {
		Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		ContentResolver mContentResolver = EduApplication.getContext().getContentResolver();
		String[] columns = { MediaStore.Images.Media._ID,
				MediaStore.Images.Media.DISPLAY_NAME,
				MediaStore.Images.Media.DATA, MediaStore.Images.Media.SIZE,
				MediaStore.Images.Media.DATE_MODIFIED };
		String cols = MediaStore.Images.Media.DATE_MODIFIED + " desc";
		Cursor cursor = mContentResolver.query(mImageUri, // 查询的URI
				columns, // 要查询的列
				null, // 查询条件
				null, // 查询参数
				cols);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				IFileInfo fileInfo = new IFileInfo();
				fileInfo.name = cursor
						.getString(cursor
								.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME));
				fileInfo.length = cursor.getLong(cursor
						.getColumnIndex(MediaStore.MediaColumns.SIZE));
				fileInfo.modifiedDate = cursor.getLong(cursor
						.getColumnIndex(MediaStore.MediaColumns.DATE_MODIFIED));
				fileInfo.path = cursor.getString(cursor
						.getColumnIndex(MediaStore.MediaColumns.DATA));
				fileInfo.isDir = false;
				list.add(fileInfo);
			}
			cursor.close();
		}
	}
	/**
	 * Queries all columns of the video table newest first and adds every row except those whose
	 * path contains '.dat' anywhere.
	 */
	private static void getVideo(List<IFileInfo> list) {
		Cursor cursor = null;
		ContentResolver cr = EduApplication.getContext().getContentResolver();
		cursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null,
				MediaStore.MediaColumns.DATE_MODIFIED + " desc");
		while (cursor.moveToNext()) {
			String path = cursor.getString(cursor
					.getColumnIndex(MediaStore.MediaColumns.DATA));

			IFileInfo fileInfo = null;
			if (!path.contains(".dat")) {  //跳过 .dat 路径
				fileInfo = new IFileInfo();
				fileInfo.name = cursor
						.getString(cursor
								.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME));
				fileInfo.modifiedDate = cursor.getLong(cursor
						.getColumnIndex(MediaStore.MediaColumns.DATE_MODIFIED));
				fileInfo.length = cursor.getLong(cursor
						.getColumnIndex(MediaStore.MediaColumns.SIZE));
				fileInfo.path = cursor.getString(cursor
						.getColumnIndex(MediaStore.MediaColumns.DATA));
				fileInfo.isDir = false;
				list.add(fileInfo);
			}
		}
		cursor.close();
	}
	/**
	 * Same row mapping as getVideo but with no path filter, so every audio row is added.
	 */
	private static void getAudioFiles(List<IFileInfo> list) {
		ContentResolver cr = EduApplication.getContext().getContentResolver();
		Cursor cursor = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				null, null, null,
				MediaStore.MediaColumns.DATE_MODIFIED + " desc");
		while (cursor.moveToNext()) {
			IFileInfo fileInfo = new IFileInfo();
			fileInfo.name = cursor.getString(cursor
					.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME));
			fileInfo.modifiedDate = cursor.getLong(cursor
					.getColumnIndex(MediaStore.MediaColumns.DATE_MODIFIED));
			fileInfo.length = cursor.getLong(cursor
					.getColumnIndex(MediaStore.MediaColumns.SIZE));
			fileInfo.path = cursor.getString(cursor
					.getColumnIndex(MediaStore.Audio.Media.DATA));
			fileInfo.isDir = false;
			list.add(fileInfo);
		}
		cursor.close();
	}
	/**
	 * Depth-first walk that appends an IFileInfo for each file whose extension is PDF, Word, Excel
	 * or text. Because filter accepts all or none of a directory's children, a hidden,
	 * non-writable or non-executable directory is never descended into. Only the name, path,
	 * modified time and length are set on each entry.
	 */
	public static void getDocFiles(File file, List list) {
		if (file.isDirectory()) {// 如果是文件夹的话，继续往下遍历
			// The unfiltered listFiles call serves only as a null check before listing again with
			// filter.
			if (file.exists() && file.listFiles() != null) {
				//过滤隐藏文件夹
				File[] subFile;
				subFile = file.listFiles(filter);
				if (subFile != null) {
					for (File f : subFile) {
						if (f != null && f.exists()) {
							getDocFiles(f, list);
						}
					}
				}
			}
		} else {// 如果是文档文件的话，加入列表
			if (checkIsPdf(file.getName()) || checkIsWord(file.getName()) ||
					checkIsExcel(file.getName()) || checkIsText(file.getName())) {
				IFileInfo fileInfo = new IFileInfo();
				fileInfo.name = file.getName();
				fileInfo.path = file.getAbsolutePath();
				fileInfo.modifiedDate = file.lastModified();
				fileInfo.length = file.length();
				list.add(fileInfo);
			}
		}
	}
	public static List<String> getSDCardPathEx() {
		// Runs the mount command and keeps the second space-separated column, the mount point in
		// /proc/mounts-style output, of each line containing 'fat' or 'fuse'. Lines containing
		// 'secure' or 'asec' are dropped first. Matching is by substring anywhere in the line. An
		// IOException is printed, and the paths gathered so far, or an empty list, are returned.
		List<String> mount = new ArrayList<String>();
		try {
			Runtime runtime = Runtime.getRuntime();
			Process proc = runtime.exec("mount");
			InputStream is = proc.getInputStream();
			InputStreamReader isr = new InputStreamReader(is);
			String line;
			BufferedReader br = new BufferedReader(isr);
			while ((line = br.readLine()) != null) {
				if (line.contains("secure"))
					continue;
				if (line.contains("asec"))
					continue;

				if (line.contains("fat")) {
					String columns[] = line.split(" ");
					if (columns != null && columns.length > 1) {
						mount.add(columns[1]);
					}
				} else if (line.contains("fuse")) {
					String columns[] = line.split(" ");
					if (columns != null && columns.length > 1) {
						mount.add(columns[1]);
					}
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return mount;
	}
	
}
