/*
 * Logs in and out through the harness and checks the codes each call returns, in order. It also
 * checks the login state XMPPConnectionController reports, the user CoreConfig holds, and the core
 * service intent the application starts and then stops. A wrong password must give -2 and leave no
 * login.
 */
package com.iflytek.im.taskLoader.task;

import android.content.Intent;
import android.net.Uri;

import com.iflytek.im.controller.XMPPConnectionController;
import com.iflytek.im.core.util.CoreConfig;
import com.iflytek.im.ImHarness;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static com.iflytek.im.ImHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Runs even when an assertion fails midway, so the harness is closed although the test's own
     * logout is then skipped.
     */
    @After
    public void close() throws Exception {
        ImHarness.closeAll();
    }

    /** StartPageView's login: started, then 1; the core service is asked for; logout ends it all. Before it the providers answer nothing. */
    @Test
    public void loginThenLogout() throws Exception {
        // Before any login the contact provider gives a null cursor rather than an empty one.
        assertNull(RuntimeEnvironment.getApplication().getContentResolver().query(Uri.parse(APP + "contact"), null, null, null, null));
        assertEquals(Arrays.asList(999, 1), login(ME, ME_PASS));
        assertTrue(XMPPConnectionController.hasLogined());
        assertEquals(ME, CoreConfig.myPureJid());
        // getNextStartedService removes and returns the oldest start request Robolectric recorded,
        // so the core service must be the first service started.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("com.iflytek.im.core_service", service.getAction());

        assertEquals(Arrays.asList(2001, 2002), logout());
        assertFalse(XMPPConnectionController.hasLogined());
        assertEquals("com.iflytek.im.core_service", shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getAction());
    }

    /** A wrong password gives the code StartPageView reads as not authorized. */
    @Test
    public void wrongPassword() throws Exception {
        assertEquals(Arrays.asList(999, -2), login(ME, "wrong"));
        assertFalse(XMPPConnectionController.hasLogined());
    }
}
