/*
 * Top-level chat facade: it is started, sends messages, manages text-message listeners, downloads
 * non-text content with transfer callbacks and returns a participant's draft. It is torn down
 * through IController.
 */
package com.iflytek.im.core.api;

import com.iflytek.im.core.bean.MessageBean;
import com.iflytek.im.core.staff.NonTextController;
import com.iflytek.im.core.staff.TextController;

public interface IChatManager extends IController {

    void start();

    void sendMessage(MessageBean msgBean);

    void addTextMessageListener(TextController.TextMessageListener l);

    void removeTextMessageListener(TextController.TextMessageListener l);

    void downloadNonText(MessageBean msgBean, NonTextController.OnTransferListener l);

    String getDraft(String participantId);
}
