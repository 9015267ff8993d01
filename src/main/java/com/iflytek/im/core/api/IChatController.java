/*
 * Controller contract adding message sending to the destroy lifecycle.
 */
package com.iflytek.im.core.api;

import com.iflytek.im.core.bean.MessageBean;

public interface IChatController extends IController {

    void sendMessage(MessageBean aMsg);
}
