/*
 * Covers the news screen end to end. The list shows its first page, and a pull at the bottom of
 * the scroll view loads the next page. A row click starts the article screen with that item's id.
 * The article screen is then built separately and checked for its title, view count, author and
 * HTML body. Each step waits with await for its asynchronous reply.
 */
package com.iflytek.gansuyun.views;

import static com.iflytek.gansuyun.views.ContentTests.await;
import static com.iflytek.gansuyun.views.ContentTests.drag;
import static com.iflytek.gansuyun.views.ContentTests.signIn;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.gansuyun.R;
import com.iflytek.gansuyun.common.pulltorefresh.PullToRefreshScrollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The news list (NewsFragment in NewsActivity, which the app list's 资讯 entry opens): a page, the next by a pull, an article. */
@RunWith(RobolectricTestRunner.class)
public class NewsContentActivityTest {

    @Test
    public void listAndArticle() throws Exception {
        signIn("1002", "cy_liteacher", "李老师");
        NewsActivity host = Robolectric.buildActivity(NewsActivity.class).setup().get();
        final ListView list = (ListView) host.findViewById(R.id.news_fragment_list);
        // The first page holds ten items.
        await(() -> list.getCount() == 10);
        PullToRefreshScrollView scroll = (PullToRefreshScrollView) host.findViewById(R.id.news_fragment_scroll);
        // Scrolling to the bottom of the content first makes the upward drag act as a pull for the
        // next page rather than a refresh. The next page adds two items, giving twelve.
        scroll.getRefreshableView().scrollTo(0, scroll.getRefreshableView().getChildAt(0).getHeight());
        drag(scroll, -300);
        await(() -> list.getCount() == 12);
        // Position 11 is the last row, the second item of the second page.
        list.performItemClick(null, 11, 11);
        Intent open = shadowOf(host).getNextStartedActivity();
        assertEquals(NewsContentActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("512", open.getStringExtra("newsId"));

        // The article is opened with a different id than the one the list passed, so its checks do
        // not depend on the list step.
        final NewsContentActivity article = Robolectric.buildActivity(NewsContentActivity.class,
                new Intent().putExtra("newsId", "501")).setup().get();
        final TextView title = (TextView) article.findViewById(R.id.news_content_tittle);
        // The title fills only when the article reply arrives, so the other fields are read after
        // it.
        await(() -> title.getText().length() > 0);
        assertEquals("全省中小学教育信息化工作会议召开", title.getText().toString());
        assertEquals("浏览量  231", ((TextView) article.findViewById(R.id.news_content_count)).getText().toString());
        assertEquals("省教育厅", ((TextView) article.findViewById(R.id.news_content_author)).getText().toString());
        // The body goes into the WebView as data with a base URL, so the check reads the last such
        // load rather than a loaded URL.
        assertEquals("<p>会议部署了新学期教育信息化的重点工作。</p>",
                shadowOf((WebView) article.findViewById(R.id.news_content_detail)).getLastLoadDataWithBaseURL().data);
    }
}
