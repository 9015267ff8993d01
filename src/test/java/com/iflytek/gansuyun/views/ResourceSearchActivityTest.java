/*
 * Drives the resource search screen against the signed-in test data. A search click with an empty
 * field must only raise a toast, and a keyword fills the pull-to-refresh list. A pull-up must then
 * report that everything is loaded, and tapping a row starts the detail screen with that
 * resource's id.
 */
package com.iflytek.gansuyun.views;

import static com.iflytek.gansuyun.views.ContentTests.await;
import static com.iflytek.gansuyun.views.ContentTests.awaitToast;
import static com.iflytek.gansuyun.views.ContentTests.drag;
import static com.iflytek.gansuyun.views.ContentTests.signIn;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.iflytek.gansuyun.R;
import com.iflytek.gansuyun.common.pulltorefresh.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Keyword search: an empty keyword is refused, a keyword lists its matches, pull-up finds no more, a tap opens one. */
@RunWith(RobolectricTestRunner.class)
public class ResourceSearchActivityTest {

    @Test
    public void searchPageAndOpen() throws Exception {
        signIn("1002", "cy_liteacher", "李老师");
        // Setting up the activity through Robolectric runs its create, start and resume, so its
        // views and click listeners exist before the first click.
        ResourceSearchActivity activity = Robolectric.buildActivity(ResourceSearchActivity.class).setup().get();
        activity.findViewById(R.id.rsv_img_search).performClick();
        awaitToast("请输入关键词搜索资源");

        ((EditText) activity.findViewById(R.id.rsv_et_search)).setText("方程");
        activity.findViewById(R.id.rsv_img_search).performClick();
        PullToRefreshListView ptr = (PullToRefreshListView) activity.findViewById(R.id.rsv_lv_resourceList);
        // Items are counted and clicked on the inner ListView, because the pull-to-refresh widget
        // only wraps it.
        final ListView list = ptr.getRefreshableView();
        await(() -> list.getCount() == 3); // the header row and two matches
        // A negative drag pulls the list up to ask for the next page; the server has none, so the
        // toast follows and the count stays at 3.
        drag(ptr, -300);
        awaitToast("已加载全部资源");
        assertEquals(3, list.getCount());

        // Position 1 is the first match, because position 0 is the header row; its id must
        // therefore come out as the extra checked below.
        list.performItemClick(null, 1, 1);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ResourceDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("r101", next.getStringExtra("resId"));
    }
}
