/*
 * Callback contract for reporting the start, progress, outcome and pause or pending state of a
 * transfer.
 */
package unic.cicoco.transfer.transmit;

public interface IStatusCallback {
    public void onStart();
    public void onProgress(float fProgress, int nFinishedSize);
    public void onSuccess();
    public void onFailed(int statusCode);
    public void onPause();
    public void onPending();
}
