/*
 * Throwable that signals a stop and carries a status code. getStopStatus returns the public
 * mStatus field, which stays 0 when no arguments are given.
 */
package unic.cicoco.transfer.throwable;

public class StopRequest extends Throwable{
	
	private static final long serialVersionUID = 1L;
	
	/** 任务状态 **/
	public int mStatus;
	
	public StopRequest(){}

	public StopRequest(int statusCode){
		mStatus = statusCode;
	}
	
	public StopRequest(int statusCode , String msg){
		super(msg);
		mStatus = statusCode;
	}
	
	public StopRequest(int statusCode,String msg,Throwable throwable){
		super(msg,throwable);
		mStatus = statusCode;
	}
	
	public int getStopStatus(){
		return mStatus;
	}

}
