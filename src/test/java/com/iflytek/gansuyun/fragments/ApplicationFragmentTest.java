/*
 * Checks the application tab for three logins. Each test signs in, hosts a fresh
 * ApplicationFragment in a bare FragmentActivity and waits for its grid to fill. It then reads
 * entry names from the adapter's AppInfoModel items, or taps entries and inspects the Intent each
 * tap starts. Every host screen built by open is kept in screens and destroyed after the test, so
 * one test can open several in turn. host always points at the latest screen, which tap relies on
 * when it asks for the next started activity.
 */
package com.iflytek.gansuyun.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.GridView;

import com.iflytek.gansuyun.R;
import com.iflytek.gansuyun.SignedIn;
import com.iflytek.gansuyun.models.AppInfoModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** J6: the application tab's fixed buttons and app list per role, and what a tap on an entry does. */
@RunWith(RobolectricTestRunner.class)
public class ApplicationFragmentTest {

    private FragmentActivity host;
    /**
     * Every controller that open builds is kept here so close can destroy them all; a test that
     * calls open twice leaves the first screen alive until then.
     */
    private final List<ActivityController<FragmentActivity>> screens = new ArrayList<>();

    @After
    public void close() {
        for (ActivityController<FragmentActivity> c : screens) c.destroy();
    }

    /**
     * Signs in before the fragment is added, so its load runs for that login.
     * executePendingTransactions makes the fragment's view exist before findViewById. The wait of
     * up to 10000 ms ends as soon as the grid holds at least one entry.
     */
    private GridView open(String login) throws Exception {
        SignedIn.as(login);
        screens.add(Robolectric.buildActivity(FragmentActivity.class).setup());
        host = screens.get(screens.size() - 1).get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ApplicationFragment()).commit();
        host.getSupportFragmentManager().executePendingTransactions();
        GridView grid = (GridView) host.findViewById(R.id.grid);
        SignedIn.await(() -> grid.getAdapter().getCount() > 0, 10000);
        return grid;
    }

    private static String app(GridView grid, int i) {
        return ((AppInfoModel) grid.getAdapter().getItem(i)).getAppName();
    }

    private static String names(GridView grid) {
        StringBuilder b = new StringBuilder();
        // Joins names with single spaces and no leading space, so entries A, B and C give "A B C",
        // the form the expected strings use.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) b.append(i == 0 ? "" : " ").append(app(grid, i));
        return b.toString();
    }

    /** Taps the entry with this name and returns the screen it starts, or null. */
    private Intent tap(GridView grid, String name) {
        // The name must be in the grid: the loop has no bound of its own and stops only on a
        // match.
        int i = 0;
        while (!name.equals(app(grid, i))) i++;
        // The row view is built fresh from the adapter and passed with position and id both i, as
        // a real tap on row i would report them.
        grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
        // getNextStartedActivity also takes the intent off the shadow's queue, so each tap sees
        // only its own start; null means the tap started no screen.
        return shadowOf(host).getNextStartedActivity();
    }

    @Test
    public void entriesDependOnTheRole() throws Exception {
        GridView grid = open("cy_zhangyan");
        // The first login shows the fragment_app_jgtj layout and the second hides ll_container.
        // Calling open again replaces host, so the second lookups read the new screen.
        assertEquals(View.VISIBLE, host.findViewById(R.id.fragment_app_jgtj).getVisibility());
        assertEquals("在线网盘 教研管理 在线答疑 我要提问 资讯 作业本", names(grid));
        grid = open("cy_wangxue");
        assertEquals(View.GONE, host.findViewById(R.id.ll_container).getVisibility());
        assertEquals("在线网盘 教研管理 我要提问 资讯 班级空间 作业本", names(grid));
    }

    @Test
    public void tapsOpenOwnScreensOrDownloadTheApp() throws Exception {
        GridView grid = open("cy_liteacher");
        assertEquals(View.GONE, host.findViewById(R.id.fragment_app_line).getVisibility());
        assertEquals(7, grid.getAdapter().getCount());
        assertEquals("com.iflytek.gansuyun.views.ShareNetPanListView", tap(grid, "在线网盘").getComponent().getClassName());
        assertEquals("com.iflytek.gansuyun.views.OnlineAnswerActivity", tap(grid, "在线答疑").getComponent().getClassName());
        assertEquals("com.iflytek.gansuyun.views.NewsActivity", tap(grid, "资讯").getComponent().getClassName());

        File apk = new File(Environment.getExternalStorageDirectory(), "iflytek/EduCloud/DownloadApks/作业本.apk");
        // This entry starts no screen at once and opens a dialog instead.
        assertEquals(null, tap(grid, "作业本"));
        // The right button confirms the download.
        ShadowDialog.getLatestDialog().findViewById(com.iflytek.im.R.id.right).performClick();
        // not on wifi: a second question about the cost
        ShadowDialog.getLatestDialog().findViewById(com.iflytek.im.R.id.right).performClick();
        // peek, unlike get, leaves the intent queued so the next line can take it; the wait gives
        // the download up to 10000 ms to finish and start the install.
        assertTrue(SignedIn.await(() -> shadowOf(host).peekNextStartedActivity() != null, 10000));
        Intent install = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // Both sides go through getAbsolutePath so the path in the intent's data and the expected
        // file compare in the same form.
        assertEquals(apk.getAbsolutePath(), new File(install.getData().getPath()).getAbsolutePath());
        // The expected content is read from the server's own packages map at key /apk/homework.apk
        // and compared as UTF-8 text, so the test follows whatever that map serves.
        String served = SignedIn.server().data.getAsJsonObject("packages").get("/apk/homework.apk").getAsString();
        assertEquals(served, new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
    }
}
