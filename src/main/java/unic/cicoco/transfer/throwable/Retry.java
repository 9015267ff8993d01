/*
 * Throwable that signals a transfer should be retried. It carries a status code in the public
 * mStatus field, which stays 0 with the no-arg constructor.
 */
package unic.cicoco.transfer.throwable;

/**
 * 
 * #重试请求
 */
public class Retry extends Throwable {

	private static final long serialVersionUID = 1L;

	/** 任务状态 **/
	public int mStatus;

	public Retry() {
	}

	public Retry(int statusCode, String s) {
		super(s);
		mStatus = statusCode;
	}

	public Retry(int statusCode, String s, Throwable throwable) {
		super(s, throwable);
		mStatus = statusCode;
	}
}
