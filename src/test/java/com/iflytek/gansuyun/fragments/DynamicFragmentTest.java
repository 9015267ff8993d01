/*
 * Drives the feed tab end to end in one test. It signs in through FeedTests, hosts a
 * DynamicFragment and waits for the header counts and two feed rows. It then likes, comments on
 * and forwards posts, and opens a picture and the following list. Each action is checked on screen
 * and, where it writes, in the server records read through FeedTests.records. The list carries a
 * header view, so the feed helper unwraps the HeaderViewListAdapter to reach the rows.
 */
package com.iflytek.gansuyun.fragments;

import static com.iflytek.gansuyun.views.ContentTests.await;
import static com.iflytek.gansuyun.views.ContentTests.awaitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.gansuyun.R;
import com.iflytek.gansuyun.common.pulltorefresh.PullToRefreshListView;
import com.iflytek.gansuyun.views.DynamicImageActivity;
import com.iflytek.gansuyun.views.FeedTests;
import com.iflytek.gansuyun.views.UserFollowActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The feed tab: the header with the counts, the list of one's posts (a repost shows its source), like, comments, forwarding, a picture. */
@RunWith(RobolectricTestRunner.class)
public class DynamicFragmentTest {

    @After
    public void close() {
        // Destroys every screen opened through FeedTests.open, the zoom screen included.
        FeedTests.closeAll();
    }

    @Test
    public void headerListLikeCommentsAndForward() throws Exception {
        FeedTests.signIn("1002", "cy_liteacher", "李老师");
        FragmentActivity host = FeedTests.open(FragmentActivity.class, null);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new DynamicFragment()).commit();
        host.getSupportFragmentManager().executePendingTransactions();
        // The pull-to-refresh wrapper holds the real ListView, and header ids such as the follower
        // count are found through it.
        final ListView list = ((PullToRefreshListView) host.findViewById(R.id.fragment_dynamic_listview)).getRefreshableView();
        final TextView follower = (TextView) list.findViewById(R.id.fragment_dynamic_follower);
        // Waiting on the wrapped adapter, two rows and a follower count of 2 all at once keeps the
        // asserts below from reading a half-filled screen.
        await(() -> list.getAdapter() instanceof HeaderViewListAdapter && feed(list).getCount() == 2 && "2".equals(follower.getText().toString()));
        assertEquals("李老师", ((TextView) list.findViewById(R.id.fragment_dynamic_name)).getText().toString());
        assertEquals("1", ((TextView) list.findViewById(R.id.fragment_dynamic_following)).getText().toString());
        assertEquals("150", ((TextView) list.findViewById(R.id.fragment_dynamic_usercredit)).getText().toString());
        assertEquals(View.GONE, list.findViewById(R.id.fragment_dynamic_message_textcount).getVisibility());

        // Both row views are built once and reused by the clicks below, so each click acts on the
        // view it was made on.
        View repost = feed(list).getView(0, null, list), post = feed(list).getView(1, null, list);
        assertEquals("李老师", ((TextView) post.findViewById(R.id.dynamic_item_name)).getText().toString());
        assertTrue(((TextView) repost.findViewById(R.id.dynamic_text_count)).getText().toString().startsWith("语文组的老师们也来听听//@张研 初二数学"));
        assertEquals("张研共1人", ((TextView) post.findViewById(R.id.dynamic_item_like_list)).getText().toString());

        repost.findViewById(R.id.dynamic_btn_like).performClick();
        // The like shows on the same view at once; the await then checks the server's feedDiggs
        // record for feed_id 4, the post that was liked.
        assertEquals("李老师共1人", ((TextView) repost.findViewById(R.id.dynamic_item_like_list)).getText().toString());
        await(() -> FeedTests.records("feedDiggs", "feed_id", "4").size() == 1);

        post.findViewById(R.id.dynamic_btn_comment).performClick();
        // Builds a fresh view for row 1 on each check so the comment list reflects the adapter's
        // current data rather than the view clicked above.
        await(() -> ((ListView) feed(list).getView(1, null, list).findViewById(R.id.dynamic_item_comment_list)).getAdapter().getCount() == 1);

        post.findViewById(R.id.dynamic_btn_transmit).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        ((EditText) share.findViewById(R.id.homework_edit_comment_dialog)).setText("转给大家");
        // Submitting sends the typed text as the forward's body; after the success toast a third
        // row must appear.
        share.findViewById(R.id.homework_btn_submit_dialog).performClick();
        awaitToast("\u2713 转发成功");
        await(() -> feed(list).getCount() == 3);
        // The new record is looked up by sid 2, the forwarded post, and its body must be the typed
        // text.
        assertEquals("转给大家", FeedTests.records("feeds", "sid", "2").get(0).getAsJsonObject().get("body").getAsString());

        GridView pictures = (GridView) post.findViewById(R.id.dynamic_image_gridview);
        // Tapping the first picture starts the zoom screen with the attachment url; opening that
        // screen and tapping the image must finish it.
        pictures.getAdapter().getView(0, null, pictures).performClick();
        Intent picture = shadowOf(host).getNextStartedActivity();
        assertEquals(DynamicImageActivity.class.getName(), picture.getComponent().getClassName());
        assertEquals("http://sns.example:9101/EduSNS/attach?id=1", picture.getStringExtra("url"));
        DynamicImageActivity zoom = FeedTests.open(DynamicImageActivity.class, picture);
        zoom.findViewById(R.id.image_touch).performClick();
        assertTrue(zoom.isFinishing());

        list.findViewById(R.id.fragment_layout_following).performClick();
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(UserFollowActivity.class.getName(), started.getComponent().getClassName());
        // The following row sends type following, the same extra the Me tab test expects for that
        // row.
        assertEquals("following", started.getStringExtra("type"));
    }

    /**
     * Strips the header wrapper, so positions here count feed rows only, while the ListView's own
     * positions include the header.
     */
    private static ListAdapter feed(ListView list) {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }
}
