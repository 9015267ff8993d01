/*
 * Tests the album picker with two image files written under DCIM. The grid must list three cells,
 * and tapping the cells at positions 1 and 2 selects two pictures, which the finish label counts
 * against maxnum. Preview opens the pager, and finishing there must set the picker's own result
 * with both paths and the msg extra passed in. FeedTests opens each screen, and closeAll destroys
 * them after the test.
 */
package com.iflytek.gansuyun.views;

import static com.iflytek.gansuyun.views.ContentTests.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.iflytek.gansuyun.R;

import java.io.File;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The album picker for a post: pictures found on storage, two picked, previewed, and "finish" in the preview returns both. */
@RunWith(RobolectricTestRunner.class)
public class AlbumViewTest {

    @After
    public void close() {
        FeedTests.closeAll();
    }

    @Test
    public void pickPreviewAndReturn() throws Exception {
        FeedTests.signIn("1001", "cy_zhangyan", "张研");
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
        String first = FeedTests.picture(new File(dir, "a.png"), 0xffcc3333).getPath();
        String second = FeedTests.picture(new File(dir, "b.jpg"), 0xff33cc33).getPath();
        AlbumView album = FeedTests.open(AlbumView.class,
                new Intent().putExtra("from", 0).putExtra("maxnum", 9).putExtra("msg", "草稿"));
        final GridView grid = (GridView) album.findViewById(R.id.gridview);
        // Three cells with the two pictures at positions 1 and 2; childCount is waited on too, so
        // getChildAt below finds laid-out rows.
        await(() -> grid.getAdapter().getCount() == 3 && grid.getChildCount() == 3);
        grid.getChildAt(1).findViewById(R.id.image).performClick();
        grid.getChildAt(2).findViewById(R.id.image).performClick();
        // The label shows picked over maxnum, here 2 of 9.
        assertEquals("完成(2/9)", ((Button) album.findViewById(R.id.finish)).getText().toString());

        album.findViewById(R.id.preview).performClick();
        Intent preview = shadowOf(album).getNextStartedActivity();
        assertEquals(AlbumPagerView.class.getName(), preview.getComponent().getClassName());
        AlbumPagerView pager = FeedTests.open(AlbumPagerView.class, preview);
        // The pager starts on the first of the two picked pictures.
        assertEquals("1/2", ((TextView) pager.findViewById(R.id.indicator)).getText().toString());
        pager.findViewById(R.id.finish).performClick();

        // The result is read from the album screen, not the pager, so finishing in the pager must
        // hand the choice back through the album; the code is PHOTO_REQUEST_CUT.
        assertEquals(AlbumView.PHOTO_REQUEST_CUT, shadowOf(album).getResultCode());
        ArrayList<String> urls = shadowOf(album).getResultIntent().getStringArrayListExtra("urls");
        assertEquals(2, urls.size());
        // Only that both paths are present is checked, not their order.
        assertEquals(true, urls.contains(first) && urls.contains(second));
        assertEquals("草稿", shadowOf(album).getResultIntent().getStringExtra("msg"));
    }
}
