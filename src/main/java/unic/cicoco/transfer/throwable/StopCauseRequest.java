/*
 * StopRequest that also records an int reason. Each constructor passes the status, message and
 * cause up to StopRequest and then stores the reason, which getReason returns. The reason defaults
 * to 0.
 */
package unic.cicoco.transfer.throwable;

public class StopCauseRequest extends StopRequest {

	private static final long serialVersionUID = 1L;
	
	private int mReason;

	public StopCauseRequest() {
	}

	public StopCauseRequest(int statusCode, int reason) {
		super(statusCode);
		mReason = reason;
	}

	public StopCauseRequest(int statusCode, int reason, String s) {
		super(statusCode, s);	
		mReason = reason;
	}

	public StopCauseRequest(int statusCode, int reason, String s, Throwable throwable) {
		super(statusCode, s, throwable);	
		mReason = reason;
	}
	
	public int getReason(){
		return mReason;
	}

}
