/*
 * Walks the post editor through one publish. The add-photo cell starts the album picker, whose
 * result is fed back through receiveResult, and the @ button starts the contact picker, whose
 * returned name is appended. An emoticon is then inserted at the cursor. Sending asks for
 * confirmation and must show the success toast and finish the screen. The stored feed record and
 * its attachment are read back from the server to check the mention markup and that the uploaded
 * bytes match the photo file.
 */
package com.iflytek.gansuyun.views;

import static com.iflytek.gansuyun.views.ContentTests.await;
import static com.iflytek.gansuyun.views.ContentTests.awaitToast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.iflytek.gansuyun.R;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Publishing a post: text, a photo from the album picker, an @-mention and an emoticon; the photo is uploaded, then the post sent. */
@RunWith(RobolectricTestRunner.class)
public class AddDynamicActivityTest {

    @After
    public void close() {
        FeedTests.closeAll();
    }

    @Test
    public void publishWithPhotoAndMention() throws Exception {
        FeedTests.signIn("1001", "cy_zhangyan", "张研");
        // The photo file sits under DCIM on external storage; its bytes are compared with the
        // upload at the end.
        File photo = FeedTests.picture(new File(Environment.getExternalStorageDirectory(), "DCIM/lesson.png"), 0xff3366cc);
        AddDynamicActivity a = FeedTests.open(AddDynamicActivity.class, null);
        EditText text = (EditText) a.findViewById(R.id.add_dynamic_new_editext);
        text.setText("周五教研课件已备好");

        GridView grid = (GridView) a.findViewById(R.id.add_dynamic_gridview);
        // Child 0 holds the add-image cell; the looper is idled so the start caused by the click
        // reaches the shadow.
        grid.getChildAt(0).findViewById(R.id.select_camera_item_addimage).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent album = shadowOf(a).getNextStartedActivity();
        assertEquals(AlbumView.class.getName(), album.getComponent().getClassName());
        // The picker is started with a limit of 9 pictures.
        assertEquals(9, album.getIntExtra("maxnum", 0));
        ArrayList<String> urls = new ArrayList<>();
        urls.add(photo.getPath());
        // The result comes back under PHOTO_REQUEST_CUT with the picked path and the msg extra the
        // picker was given, the same shape AlbumView's own test expects it to return.
        shadowOf(a).receiveResult(album, AlbumView.PHOTO_REQUEST_CUT,
                new Intent().putStringArrayListExtra("urls", urls).putExtra("msg", album.getStringExtra("msg")));
        // One picked photo plus the add cell gives 2 grid entries.
        assertEquals(2, grid.getAdapter().getCount());

        a.findViewById(R.id.add_dynamic_at).performClick();
        Intent at = shadowOf(a).getNextStartedActivity();
        assertEquals(AtActivity.class.getName(), at.getComponent().getClassName());
        // The name comes back under request code 2 and is appended to the text with a leading @.
        shadowOf(a).receiveResult(at, 2, new Intent().putExtra("name", "李老师"));
        assertEquals("周五教研课件已备好@李老师", text.getText().toString());

        a.findViewById(R.id.add_dynamic_expression).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.explinear).getVisibility());
        GridView faces = (GridView) ((ViewGroup) a.findViewById(R.id.ScrollLayout)).getChildAt(0);
        // The cursor is moved to the end so the emoticon lands after the mention; item 1 of the
        // first face page inserts the code [shenma].
        text.setSelection(text.length());
        faces.performItemClick(faces.getAdapter().getView(1, null, faces), 1, 1);
        assertEquals("周五教研课件已备好@李老师[shenma]", text.getText().toString());

        a.findViewById(R.id.add_dynamic_send).performClick();
        ShadowDialog.getLatestDialog().findViewById(com.iflytek.im.R.id.right).performClick();
        awaitToast("\u2713 发表成功");
        assertTrue(a.isFinishing());
        JsonArray mine = FeedTests.records("feeds", "uid", "1001");
        JsonObject post = mine.get(mine.size() - 1).getAsJsonObject();
        // The mention is stored inside an anchor with an empty href, while the emoticon code stays
        // as typed.
        assertEquals("周五教研课件已备好<a href=\"\">@李老师</a>[shenma]", post.get("body").getAsString());
        JsonObject attach = FeedTests.records("feedAttachments", "attach_id", post.getAsJsonArray("attach").get(0).getAsString())
                .get(0).getAsJsonObject();
        // The attachment is found by the first id in the post's attach array, and its data field
        // must be the Base64 of the file's exact bytes.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), Base64.getDecoder().decode(attach.get("data").getAsString()));
    }
}
