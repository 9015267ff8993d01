/*
 * Public-field holder describing one block of a file transfer; toString joins task id, file id,
 * EndPosition, total size and path with & separators.
 */
package unic.cicoco.transfer.transmit;

public class TransmitBlock {
	public String FileId;
	public long TaskId;
	public String DestinationPath;
	public long EndPosition;//开始位置
	public int PerBlockSize;//每块大小（字节）
	public long TotalSize;
	public String Tag;

	@Override
	public String toString() {
		super.toString();
		return "TaskId:"+TaskId+"&FileId:"+FileId+"&From:"+EndPosition+"&Total:"+TotalSize+"&Path:"+DestinationPath;			
	}	
}
