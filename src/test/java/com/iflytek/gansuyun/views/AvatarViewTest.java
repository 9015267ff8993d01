/*
 * Writes a 40x30 PNG into the DCIM folder of external storage, opens AvatarView on it in the
 * avatar-crop mode and presses save. It waits for the success toast, then checks three things: the
 * activity finishes, the server's users record for uid 1002 gets an avatar URL under the
 * avatarImage endpoint, and the cached UserInfo holds that same URL.
 */
package com.iflytek.gansuyun.views;

import static com.iflytek.gansuyun.views.ContentTests.awaitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;

import com.iflytek.gansuyun.R;
import com.iflytek.gansuyun.models.UserInfo;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The avatar crop: the picked picture is clipped and uploaded; the user's avatar becomes the stored one. */
@RunWith(RobolectricTestRunner.class)
public class AvatarViewTest {

    @After
    public void close() {
        FeedTests.closeAll();
    }

    @Test
    public void clipAndUpload() throws Exception {
        UserInfo me = FeedTests.signIn("1002", "cy_liteacher", "李老师");
        File photo = FeedTests.picture(new File(Environment.getExternalStorageDirectory(), "DCIM/me.png"), 0xff884422);
        AvatarView a = FeedTests.open(AvatarView.class,
                new Intent().putExtra("from", AlbumView.FROM_AVATARCUT).putExtra("url", photo.getPath()));
        a.findViewById(R.id.save).performClick();
        awaitToast("\u2713 修改头像成功");
        assertTrue(a.isFinishing());
        // records filters the JSON store of WebServer, so get(0) is the users entry whose uid is
        // 1002.
        String url = FeedTests.records("users", "uid", "1002").get(0).getAsJsonObject().get("avatar").getAsString();
        assertTrue(url.startsWith("http://sns.example:9101/EduSNS/avatarImage?uid=1002"));
        // me is the same object that signIn put into GlobalInfoCache, so this checks that the
        // screen updated the cached user in place.
        assertEquals(url, me.getAvatar_middle());
    }
}
