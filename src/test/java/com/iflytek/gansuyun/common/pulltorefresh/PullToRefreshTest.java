/*
 * Drives a PullToRefreshListView inside a Robolectric activity and records which refresh callback
 * fires, both from setRefreshing and from drags. It also checks the header row the inner ListView
 * carries.
 */
package com.iflytek.gansuyun.common.pulltorefresh;

import static com.iflytek.gansuyun.views.ContentTests.drag;
import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules the feed and resource screens rest on: which listener a refresh calls, and the list's header row. */
@RunWith(RobolectricTestRunner.class)
public class PullToRefreshTest {
    /**
     * Starts empty for each test, since JUnit creates a fresh instance for each test method.
     */
    private final List<String> calls = new ArrayList<>();

    private PullToRefreshListView list() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PullToRefreshListView view = new PullToRefreshListView(activity);
        activity.setContentView(view);
        view.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, Arrays.asList("a", "b")));
        view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                calls.add("down");
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                calls.add("up");
            }
        });
        // Idling the main looper lets posted layout and set-up work finish before a test drags or
        // refreshes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return view;
    }

    @Test
    public void refreshCallsTheListenerOfItsDirection() {
        PullToRefreshListView view = list();
        view.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // The START refresh records down, the END refresh records up, and the upward drag records
        // up. The downward drag in END mode records nothing, and the downward drag in BOTH mode
        // records down, which gives the asserted list.
        view.setRefreshing();
        view.setRefreshing(); // already refreshing: no second call
        view.onRefreshComplete();
        view.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        view.setRefreshing();
        view.onRefreshComplete();
        // A negative distance pulls up from the end, as the expected "up" shows.
        drag(view, -300);
        view.onRefreshComplete();
        drag(view, 300); // pulling down is not allowed in this mode
        view.setMode(PullToRefreshBase.Mode.BOTH);
        drag(view, 300);
        assertEquals(Arrays.asList("down", "up", "up", "down"), calls);
    }

    @Test
    public void listHasOneHeaderRow() {
        ListView inner = list().getRefreshableView();
        assertEquals(1, inner.getHeaderViewsCount());
        // With one header row in front, the adapter's first item sits at list position 1.
        assertEquals("a", inner.getItemAtPosition(1));
    }
}
