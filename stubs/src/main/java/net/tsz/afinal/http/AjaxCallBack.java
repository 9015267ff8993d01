// Stand-in of afinal's net.tsz.afinal.http.AjaxCallBack (not served by any registry): the callbacks of a
// FinalHttp download, all called on the main thread.
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {

    /** count is the whole length in bytes, current what the file holds so far. */
    public void onLoading(long count, long current) {
    }

    public void onSuccess(T t) {
    }

    /** errorNo is the HTTP status, or 0 when no answer came. */
    public void onFailure(Throwable t, int errorNo, String strMsg) {
    }
}
