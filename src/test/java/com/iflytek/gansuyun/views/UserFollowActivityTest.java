/*
 * Opens the follow list screen on the signed-in user's followers and checks its rows against the
 * seeded data. The first follower shows the mutual badge and the second does not. Following the
 * second one back goes through a confirm dialog and adds a follow record, which the test reads
 * back from FeedTests' store.
 */
package com.iflytek.gansuyun.views;

import static com.iflytek.gansuyun.views.ContentTests.await;
import static com.iflytek.gansuyun.views.ContentTests.awaitToast;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.gansuyun.R;
import com.iflytek.gansuyun.common.pulltorefresh.PullToRefreshListView;
import com.iflytek.gansuyun.models.UserInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The follow lists: one's followers with the mutual badge, and following one of them back after the confirm. */
@RunWith(RobolectricTestRunner.class)
public class UserFollowActivityTest {

    @After
    public void close() {
        // Closes whatever FeedTests opened, so that no screen outlives the test.
        FeedTests.closeAll();
    }

    @Test
    public void followerListAndFollowBack() throws Exception {
        UserInfo me = FeedTests.signIn("1002", "cy_liteacher", "李老师");
        UserFollowActivity a = FeedTests.open(UserFollowActivity.class,
                new Intent().putExtra("userInfo", me).putExtra("type", "follower"));
        // The type extra follower picks the followers list, and the title must say so.
        assertEquals("粉丝", ((TextView) a.findViewById(R.id.following_layout_title)).getText().toString());
        final ListView list = ((PullToRefreshListView) a.findViewById(R.id.follow_layout_listview)).getRefreshableView();
        // The count includes one row before the followers, which sit at positions 1 and 2.
        await(() -> list.getAdapter().getCount() == 3);
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("张研", ((TextView) row.findViewById(R.id.follow_text_name)).getText().toString());
        // The badge is visible for the first follower and hidden for the second, the one not yet
        // followed back.
        assertEquals(View.VISIBLE, row.findViewById(R.id.btn_fo_friend).getVisibility());
        row = list.getAdapter().getView(2, null, list);
        assertEquals("王学", ((TextView) row.findViewById(R.id.follow_text_name)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.btn_fo_friend).getVisibility());

        row.findViewById(R.id.btn_fo_add).performClick();
        // The latest dialog is the follow confirmation, and its right button confirms it.
        ShadowDialog.getLatestDialog().findViewById(com.iflytek.im.R.id.right).performClick();
        awaitToast("\u2713 关注成功");
        // Afterwards there are two follow records for this uid: the one the mutual follower
        // already had, and the new one.
        assertEquals(2, FeedTests.records("follows", "uid", "1002").size());
    }
}
