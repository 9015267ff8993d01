/*
 * Mutable, serializable record of a file or directory whose public fields are set directly by
 * helpers such as IFileUtils. compareTo sorts the newest modifiedDate first. equals matches two
 * entries by path and otherwise falls back to identity.
 */
package com.iflytek.gansuyun.file;

import java.io.Serializable;

public class IFileInfo implements Serializable,Comparable<IFileInfo>{
	public boolean isDir;
	public String name;
	public String path;
	public String url;
	public long length;
	//文件id
	public long dbId;
	//用于记录目录子文件数量
	public int count;
	public boolean isEncrypt;
	public int uploadStatus;
	public int uploadProgress;
	public String uploadDirId;
	public long uploadId;
	//下载状态和下载进度
	public int downloadStatus;
	public int downProgress;
	
	public String alias;
	public String date;
	public String time;
	public String size;
	
	public long modifiedDate;
	public boolean isHidden;
	public boolean canRead;
	public boolean canWrite;
	public boolean selected;
	public String mirrorPath;
	public String user;
	
	@Override
	public int compareTo(IFileInfo fileInfo) {
		long lastModified = fileInfo.modifiedDate;
		// Subtracting this date from the other's gives descending order: if the other is 200 and
		// this is 100, the result is 1, so this entry sorts after it.
		long interval = lastModified - modifiedDate;
		int hasCode;
		if(interval > 0) {
			hasCode = 1;			
		} else if(interval < 0){
			hasCode = -1;
		} else {
			hasCode = 0;
		}    
		return hasCode;
	}
	
	@Override
	public boolean equals(Object o) {
		IFileInfo info = (IFileInfo)o;
		if(path.equals(((IFileInfo) o).path)) {
			return true;
		}
		return super.equals(o);
	}
	public int progress;//显示进度
}
