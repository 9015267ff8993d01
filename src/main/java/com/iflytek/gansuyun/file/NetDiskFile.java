/*
 * Describes one network-disk entry that can pass between Android components by Java serialization
 * or as a Parcelable. writeToParcel and CREATOR.createFromParcel must keep one field order:
 * parentId, name, isDir as a byte, createTime, modifiedDate, date, time, url, thumbUrl,
 * downloadProgress, totalSize, currentSize, downloadStatus. Later fields such as fid, uploader
 * data, size, extension and isFileHead are not parcelled and come back with default values.
 */
package com.iflytek.gansuyun.file;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class NetDiskFile implements Serializable, Parcelable {
	 public static final Parcelable.Creator<NetDiskFile> CREATOR = new Creator<NetDiskFile>() {  
		  
	        @Override  
	        public NetDiskFile createFromParcel(Parcel source) {  
	        	// Reads in exactly the write order; moving one read or write shifts every later
	        	// value. savedPath is passed as null, and the constructor does not store it.
	        	String parentId = source.readString();  
	            String name = source.readString();  
	            // Any byte other than 1 reads back as false, which matches the 1/0 encoding
	            // written in writeToParcel.
	            boolean isDir = (source.readByte() == 1);  
	            long createTime = source.readLong();  
	            long modifiedDate = source.readLong();  
	            String date = source.readString();  
	            String time = source.readString();  
	            String url = source.readString();  
	            String thumbUrl = source.readString();  
	            int downloadProgress = source.readInt();
	            long totalSize = source.readLong();
	            long currentSize = source.readLong();
	            int downloadStatus = source.readInt();
	            String savedPath = null;
	            return  new NetDiskFile(parentId,name,isDir,createTime,
	  					 modifiedDate,
	  					 date,
	  					 time,
	  					 url,
	  					 thumbUrl,
	  					 downloadProgress,
	  					 totalSize,
	  					 currentSize,
	  					downloadStatus,
	  					savedPath) ;
	  
	        }  
	  
	        @Override  
	        public NetDiskFile[] newArray(int size) {  
	            return new NetDiskFile[size];  
	        }  
	      
	    };  
	 public String parentId; 
	 public String name;
	 public boolean isDir;
	 public long createTime;
	 public long modifiedDate;
	 public String date;
	 public String time;
	 public String url;
	 public String thumbUrl;
	 public int downloadProgress;
	 public long totalSize;
	 public long currentSize;
	 /**
	  * Starts at 1 only for instances built with the no-argument constructor; the full constructor
	  * and the parcel path overwrite it.
	  */
	 public int downloadStatus = 1;
	 public String fid;
	 public String uploaderUid;
	 public String uploaderName;
	 public int headType;
	 public long downloadSpeed;
	 public String size;
	 public String extension;//文件扩展名
	 public boolean isFileHead;//是否是文件头
	 public NetDiskFile(){
		 
	 };
	
	 /**
	  * Stores every argument except savedPath, which has no matching field.
	  */
	 public NetDiskFile(String parentId,
	 					String name,
	 					boolean isDir,
	 					long createTime,
	 					long modifiedDate,
	 					String date,
						String time,
	 					String url,
	 					String thumbUrl,
	 					int downloadProgress,
	 					long totalSize,
	 					long currentSize,
	 					int downloadStatus,
	 					String savedPath) {
		 this.parentId = parentId;
		 this.name = name;
		 this.isDir = isDir;
		 this.createTime = createTime;
		 this.modifiedDate = modifiedDate;
		 this.date = date;
		 this.time = time;
		 this.url = url;
		 this.thumbUrl = thumbUrl;
		 this.downloadProgress = downloadProgress;
		 this.totalSize = totalSize;
		 this.currentSize = currentSize;
		 this.downloadStatus = downloadStatus;
		 
	 };
	@Override
	public int describeContents() {
		// 0, because no file descriptors are written to the parcel.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(parentId);  
        dest.writeString(name);  
        dest.writeByte((byte) (isDir ? 1 : 0)); // if myBoolean == true,  
                                                    // byte == 1  
        dest.writeLong(createTime);
        dest.writeLong(modifiedDate);
        dest.writeString(date);  
        dest.writeString(time);
        dest.writeString(url); 
        dest.writeString(thumbUrl); 
        dest.writeInt(downloadProgress);
        dest.writeLong(totalSize);
        dest.writeLong(currentSize);
        dest.writeInt(downloadStatus);
	}

	@Override
	public String toString() {
		return "NetDiskFile [url=" + url + ", downloadProgress="
				+ downloadProgress + "]";
	}
	
	  
}
