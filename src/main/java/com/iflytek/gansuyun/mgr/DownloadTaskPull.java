/*
 * A Thread subclass whose only method, isTaskFull, always returns false.
 */
package com.iflytek.gansuyun.mgr;

public class DownloadTaskPull extends Thread {

	public boolean isTaskFull() {
		return false;
	}

}
