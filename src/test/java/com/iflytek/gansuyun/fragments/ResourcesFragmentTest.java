/*
 * Tests the resource tab with one login, signed in before each test. start hosts a fresh
 * ResourcesFragment in a bare FragmentActivity and returns its list; the host and fragment fields
 * keep the latest pair for text lookups and teardown. One test covers the six-digit counter,
 * paging by pulling up at the bottom, the toast when no page is left, a refresh back to the first
 * page and the item click. The other applies a filter through the dialog and checks that a new
 * fragment starts with the same filter.
 */
package com.iflytek.gansuyun.fragments;

import static com.iflytek.gansuyun.views.ContentTests.await;
import static com.iflytek.gansuyun.views.ContentTests.awaitToast;
import static com.iflytek.gansuyun.views.ContentTests.drag;
import static com.iflytek.gansuyun.views.ContentTests.signIn;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.gansuyun.R;
import com.iflytek.gansuyun.common.pulltorefresh.PullToRefreshScrollView;
import com.iflytek.gansuyun.views.ResourceDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The resource tab: counter, paged list with pull to refresh, the filter dialog and opening a resource. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesFragmentTest {
    private ActivityController<FragmentActivity> host;
    private ResourcesFragment fragment;

    @Before
    public void setUp() throws Exception {
        signIn("1002", "cy_liteacher", "李老师");
    }

    /** The host screen goes, so its fragment leaves the event bus before the next test's fragment hears the same replies. */
    @After
    public void close() {
        // Skips a host that a test has already destroyed, so teardown never runs the lifecycle
        // twice.
        if (host != null && !host.get().isDestroyed()) host.pause().stop().destroy();
    }

    private ListView start() {
        host = Robolectric.buildActivity(FragmentActivity.class).setup();
        fragment = new ResourcesFragment();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        host.get().getSupportFragmentManager().executePendingTransactions();
        // The list is looked up in the fragment's view, which exists once
        // executePendingTransactions has run.
        return (ListView) fragment.getView().findViewById(R.id.fr_lv_resourceList);
    }

    private String text(int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    @Test
    public void counterPagingAndOpen() throws Exception {
        final ListView list = start();
        // Waits for the first page of 10 and the last counter digit. The counter spreads six
        // characters over six TextViews with num1 leftmost, so a total of 12 reads 000012.
        await(() -> list.getCount() == 10 && text(R.id.fs_tv_num6).equals("2"));
        assertEquals("000012", text(R.id.fs_tv_num1) + text(R.id.fs_tv_num2) + text(R.id.fs_tv_num3)
                + text(R.id.fs_tv_num4) + text(R.id.fs_tv_num5) + text(R.id.fs_tv_num6));
        PullToRefreshScrollView scroll = (PullToRefreshScrollView) fragment.getView().findViewById(R.id.fr_scroll_view);
        // 1 << 20 is 1048576 pixels, enough to reach the bottom of the content. A drag of -300
        // from there pulls up and loads the next page.
        scroll.getRefreshableView().scrollTo(0, 1 << 20);
        drag(scroll, -300);
        // The second page adds 2 rows, reaching the total of 12, so the next pull finds nothing
        // more and shows the toast.
        await(() -> list.getCount() == 12);
        scroll.getRefreshableView().scrollTo(0, 1 << 20);
        drag(scroll, -300);
        awaitToast("无更多资源");
        scroll.getRefreshableView().scrollTo(0, 0);
        // A pull down from the top refreshes, and the list goes back to the first page of 10.
        drag(scroll, 300);
        await(() -> list.getCount() == 10);

        // A null view is enough here; position 1 must open the resource with id r102.
        list.performItemClick(null, 1, 1);
        Intent next = shadowOf(host.get()).getNextStartedActivity();
        assertEquals(ResourceDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("r102", next.getStringExtra("resId"));
    }

    @Test
    public void filterIsAppliedAndKept() throws Exception {
        final ListView list = start();
        await(() -> list.getCount() == 10);
        fragment.getView().findViewById(R.id.fr_tv_select).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        final ListView phases = (ListView) dialog.findViewById(R.id.rfv_lv_gradeFilter);
        final ListView subjects = (ListView) dialog.findViewById(R.id.rfv_lv_subjectFilter);
        final ListView grades = (ListView) dialog.findViewById(R.id.rfv_lv_publisherFilter);
        // The dialog's lists fill asynchronously, so the test waits for 3 phase rows and 4 subject
        // rows before clicking.
        await(() -> phases.getCount() == 3 && subjects.getCount() == 4);
        phases.performItemClick(null, 1, 1); // 小学: its subjects and grades come back
        await(() -> subjects.getCount() == 3 && grades.getCount() == 4);
        phases.performItemClick(null, 0, 0); // 全部学段: every phase's subjects and grades
        await(() -> subjects.getCount() == 4 && grades.getCount() == 7);
        phases.performItemClick(null, 1, 1); // 小学 again
        await(() -> subjects.getCount() == 3 && grades.getCount() == 4);
        subjects.performItemClick(null, 2, 2); // 数学
        grades.performItemClick(null, 3, 3); // 三年级
        // Confirming narrows the list to 2 results, and the condition label joins the three picked
        // names with 、.
        dialog.findViewById(R.id.rfv_btn_confirm).performClick();
        await(() -> list.getCount() == 2);
        assertEquals("小学、数学、三年级", text(R.id.fr_tv_selectCondition));

        // A new host and fragment must load the same 2 results and label, so the filter outlives
        // the fragment that set it.
        host.pause().stop().destroy();
        final ListView again = start();
        await(() -> again.getCount() == 2);
        assertEquals("小学、数学、三年级", text(R.id.fr_tv_selectCondition));
    }
}
