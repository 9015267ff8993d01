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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The feed tab: the header with the counts, the list of one's and the followed users' posts, like, comments, forwarding, a picture. */
@RunWith(RobolectricTestRunner.class)
public class DynamicFragmentTest {

    @Test
    public void headerListLikeCommentsAndForward() throws Exception {
        FeedTests.signIn("1002", "cy_liteacher", "李老师");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new DynamicFragment()).commit();
        host.getSupportFragmentManager().executePendingTransactions();
        final ListView list = ((PullToRefreshListView) host.findViewById(R.id.fragment_dynamic_listview)).getRefreshableView();
        final TextView follower = (TextView) list.findViewById(R.id.fragment_dynamic_follower);
        await(() -> list.getAdapter() instanceof HeaderViewListAdapter && feed(list).getCount() == 2 && "2".equals(follower.getText().toString()));
        assertEquals("李老师", ((TextView) list.findViewById(R.id.fragment_dynamic_name)).getText().toString());
        assertEquals("1", ((TextView) list.findViewById(R.id.fragment_dynamic_following)).getText().toString());
        assertEquals("85", ((TextView) list.findViewById(R.id.fragment_dynamic_usercredit)).getText().toString());
        assertEquals(View.GONE, list.findViewById(R.id.fragment_dynamic_message_textcount).getVisibility());

        View newest = feed(list).getView(0, null, list), oldest = feed(list).getView(1, null, list);
        assertEquals("李老师", ((TextView) newest.findViewById(R.id.dynamic_item_name)).getText().toString());
        assertEquals("张研", ((TextView) oldest.findViewById(R.id.dynamic_item_name)).getText().toString());
        assertEquals("张研共1人", ((TextView) newest.findViewById(R.id.dynamic_item_like_list)).getText().toString());

        oldest.findViewById(R.id.dynamic_btn_like).performClick();
        assertEquals("李老师共1人", ((TextView) oldest.findViewById(R.id.dynamic_item_like_list)).getText().toString());
        await(() -> FeedTests.records("feedDiggs", "feed_id", "1").size() == 1);

        newest.findViewById(R.id.dynamic_btn_comment).performClick();
        await(() -> ((ListView) feed(list).getView(0, null, list).findViewById(R.id.dynamic_item_comment_list)).getAdapter().getCount() == 1);

        oldest.findViewById(R.id.dynamic_btn_transmit).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        ((EditText) share.findViewById(R.id.homework_edit_comment_dialog)).setText("转给大家");
        share.findViewById(R.id.homework_btn_submit_dialog).performClick();
        awaitToast("\u2713 转发成功");
        await(() -> feed(list).getCount() == 3);
        assertTrue(FeedTests.records("feeds", "sid", "1").get(0).getAsJsonObject().get("body").getAsString().equals("转给大家"));

        GridView pictures = (GridView) newest.findViewById(R.id.dynamic_image_gridview);
        pictures.getAdapter().getView(0, null, pictures).performClick();
        Intent picture = shadowOf(host).getNextStartedActivity();
        assertEquals(DynamicImageActivity.class.getName(), picture.getComponent().getClassName());
        assertEquals("http://sns.example:9101/EduSNS/attach?id=1", picture.getStringExtra("url"));

        list.findViewById(R.id.fragment_layout_following).performClick();
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(UserFollowActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("following", started.getStringExtra("type"));
    }

    private static ListAdapter feed(ListView list) {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }
}
