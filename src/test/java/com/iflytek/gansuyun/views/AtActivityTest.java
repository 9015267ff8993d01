/*
 * Signs in as user 1003 through FeedTests, opens AtActivity and waits for its mention list to load
 * two followed users. It then types a search letter, checks the filtered list, and taps the one
 * row left to check the result the screen hands back. FeedTests.closeAll runs after each test and
 * destroys the activity, so it does not outlive the test.
 */
package com.iflytek.gansuyun.views;

import static com.iflytek.gansuyun.views.ContentTests.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;

import com.iflytek.gansuyun.R;
import com.iflytek.gansuyun.models.AtModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The @-mention picker: the users one follows, filtered by name; a tap returns the name. */
@RunWith(RobolectricTestRunner.class)
public class AtActivityTest {

    @After
    public void close() {
        FeedTests.closeAll();
    }

    @Test
    public void pickFromFollowing() throws Exception {
        FeedTests.signIn("1003", "cy_wangxue", "王学");
        AtActivity a = FeedTests.open(AtActivity.class, null);
        final ListView list = (ListView) a.findViewById(R.id.at_friends_list);
        // The list fills asynchronously, so the count is polled on the main looper instead of
        // being read at once.
        await(() -> list.getAdapter().getCount() == 2);
        ((EditText) a.findViewById(R.id.at_search)).setText("李");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("李老师", ((AtModel) list.getAdapter().getItem(0)).getName());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // The tap must set result code 2 and put the picked name in the "name" extra of the result
        // intent.
        assertEquals(2, shadowOf(a).getResultCode());
        assertEquals("李老师", shadowOf(a).getResultIntent().getStringExtra("name"));
    }
}
