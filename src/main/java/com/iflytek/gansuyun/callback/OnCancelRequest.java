/*
 * Single-method callback handed to a loading dialog; the follow adapter implements it to cancel
 * pending HTTP requests.
 */
package com.iflytek.gansuyun.callback;

/**
 * @功能：取消网络请求回调接口
 */
public interface OnCancelRequest {

    public void cancelRequest();
}
