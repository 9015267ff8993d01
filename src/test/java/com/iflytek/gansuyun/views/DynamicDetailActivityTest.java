/*
 * Fetches user 1001's feed list over HTTP from WebServer, takes the last entry (feed id 1), hands
 * it to DynamicDetailActivity through its static setter and opens the screen. The comment dialog
 * is submitted twice: first empty, to get the refusal toast, then with text. After that the test
 * checks the comment list, the entry's count and the feedComments records. Last, it taps like and
 * checks the like line and the feedDiggs record.
 */
package com.iflytek.gansuyun.views;

import static com.iflytek.gansuyun.views.ContentTests.await;
import static com.iflytek.gansuyun.views.ContentTests.awaitToast;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.gansuyun.R;
import com.iflytek.gansuyun.models.UserDynamicInfo;
import com.iflytek.utilities.HttpRequest;
import com.iflytek.utilities.JsonUtil;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A feed's detail: its comments, a new comment (an empty one is refused), a like. */
@RunWith(RobolectricTestRunner.class)
public class DynamicDetailActivityTest {

    @After
    public void close() {
        FeedTests.closeAll();
    }

    @Test
    public void commentAndLike() throws Exception {
        FeedTests.signIn("1001", "cy_zhangyan", "张研");
        // JsonUtil.getDynamicInfo parses the raw getFeedList reply; the query uses c1001, the
        // cloud uid that FeedTests.signIn derives from uid 1001.
        ArrayList<UserDynamicInfo> feeds = JsonUtil.getDynamicInfo(
                HttpRequest.sendGet("http://edu.example:9101/EduSNS/getFeedList", "cyUid=c1001&limit=10&page=1"), null);
        UserDynamicInfo own = feeds.get(feeds.size() - 1);
        assertEquals("1", own.getFeed_id());
        // The detail screen takes its feed from a static field, so the field must be set before
        // open builds the activity.
        DynamicDetailActivity.setUserDynamicInfo(own);
        final DynamicDetailActivity a = FeedTests.open(DynamicDetailActivity.class, null);
        assertEquals("张研", ((TextView) a.findViewById(R.id.dynamic_detail_name)).getText().toString());
        final ListView comments = (ListView) a.findViewById(R.id.dynamic_detail_comment_list);
        await(() -> comments.getAdapter().getCount() == 2);

        a.findViewById(R.id.dynamic_detail_comment).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // An empty submit must show a toast and leave the dialog usable, because the same dialog
        // instance is filled in and submitted again below.
        dialog.findViewById(R.id.homework_btn_submit_dialog).performClick();
        awaitToast("请输入内容");
        ((EditText) dialog.findViewById(R.id.homework_edit_comment_dialog)).setText("收到，准时参加");
        dialog.findViewById(R.id.homework_btn_submit_dialog).performClick();
        await(() -> comments.getAdapter().getCount() == 3);
        // The feed object itself is updated, from 2 comments to 3.
        assertEquals("3", own.getComment_all_count());
        assertEquals(3, FeedTests.records("feedComments", "row_id", "1").size());

        a.findViewById(R.id.dynamic_btn_like).performClick();
        // The like line is checked right after the click, while the stored like record is only
        // awaited afterwards.
        assertEquals("张研共1人", ((TextView) a.findViewById(R.id.dynamic_detail_like_list)).getText().toString());
        await(() -> FeedTests.records("feedDiggs", "feed_id", "1").size() == 1);
    }
}
