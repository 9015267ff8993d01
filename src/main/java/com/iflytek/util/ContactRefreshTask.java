/*
 * Runnable that calls refresh on the ContactManager it was built with, so the refresh can run on
 * another thread.
 */
package com.iflytek.util;

import com.iflytek.im.controller.ContactManager;

final class ContactRefreshTask implements Runnable
{

    final ContactManager manager;

    ContactRefreshTask(ContactManager contactmanager)
    {
        super();
        manager = contactmanager;
    }

    @Override
    public void run()
    {
        manager.refresh();
    }
}
