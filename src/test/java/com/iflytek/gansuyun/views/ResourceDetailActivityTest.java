/*
 * Tests a resource's detail screen. Commenting, collecting, rating, downloading and previewing are
 * covered, where each preview type opens a different viewer. open builds one screen at a time and
 * closes the screens already open first. close runs again after each test, so late replies find no
 * live screen. started waits for the asynchronous start of the next activity before taking it.
 * Each action is checked through a toast, a list count or the intent started.
 */
package com.iflytek.gansuyun.views;

import static com.iflytek.gansuyun.views.ContentTests.await;
import static com.iflytek.gansuyun.views.ContentTests.awaitToast;
import static com.iflytek.gansuyun.views.ContentTests.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.iflytek.gansuyun.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** A resource's detail: comments, collect, rate, download and open, and the preview chosen by its type (a picture shows). */
@RunWith(RobolectricTestRunner.class)
public class ResourceDetailActivityTest {

    /**
     * Every screen here is opened as the same signed-in user.
     */
    @Before
    public void setUp() throws Exception {
        signIn("1001", "cy_zhangyan", "张研");
    }

    /** Screens opened by a test; closed after it, so that late replies on the shared EventBus reach no one. */
    private final List<ActivityController<ResourceDetailActivity>> opened = new ArrayList<>();

    @After
    public void close() {
        // Each controller goes through pause, stop and destroy in lifecycle order, and the list is
        // then emptied so the same controllers are not closed twice.
        for (ActivityController<ResourceDetailActivity> c : opened) c.pause().stop().destroy();
        opened.clear();
    }

    /** Opens a detail screen, the one before it closed (each live screen starts the flash player on a flash address reply). */
    private ResourceDetailActivity open(String resId) throws Exception {
        // Closing first keeps exactly one detail screen alive at any time.
        close();
        ActivityController<ResourceDetailActivity> c = Robolectric.buildActivity(ResourceDetailActivity.class,
                new Intent().putExtra("resId", resId)).setup();
        opened.add(c);
        final ResourceDetailActivity a = c.get();
        // A filled title shows that the resource reply has arrived.
        await(() -> ((TextView) a.findViewById(R.id.title)).getText().length() > 0);
        return a;
    }

    private static Intent started(final ResourceDetailActivity a) throws Exception {
        // Activities start only after a reply. Peeking waits without taking the intent, and the
        // next line then takes it.
        await(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void commentCollectRateAndDownload() throws Exception {
        final ResourceDetailActivity a = open("r101");
        assertEquals("一元一次方程教案", ((TextView) a.findViewById(R.id.title)).getText().toString());
        final ListView comments = (ListView) a.findViewById(R.id.rdv_lv_commentList);
        final TextView count = (TextView) a.findViewById(R.id.res_comment);
        await(() -> comments.getCount() == 2);
        // The comment label shows the count in full-width brackets and must follow the list size.
        assertEquals("评论（2）", count.getText().toString());

        a.findViewById(R.id.lk_comment).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.bottom_comment).getVisibility());
        // An empty comment is refused with a toast. After a real comment the list grows and the
        // input panel hides.
        a.findViewById(R.id.bottom_send_comment).performClick();
        awaitToast("请输入评论内容");
        ((EditText) a.findViewById(R.id.bottom_edit_comment)).setText("很有帮助");
        a.findViewById(R.id.bottom_send_comment).performClick();
        await(() -> comments.getCount() == 3);
        assertEquals("评论（3）", count.getText().toString());
        assertEquals(View.GONE, a.findViewById(R.id.bottom_comment).getVisibility());

        a.findViewById(R.id.lk_collect).performClick();
        awaitToast("收藏成功");
        // A second collect is refused with its own toast, not repeated.
        a.findViewById(R.id.lk_collect).performClick();
        awaitToast("该资源已收藏");

        a.findViewById(R.id.lk_pencil).performClick();
        Dialog rate = ShadowDialog.getLatestDialog();
        ((RatingBar) rate.findViewById(R.id.star_ratting)).setRating(5);
        rate.findViewById(R.id.ok).performClick();
        awaitToast("\u2713 评分成功！");
        // A second rating is refused without opening the dialog again.
        a.findViewById(R.id.lk_pencil).performClick();
        awaitToast("已评分该资源");

        // A download of a Word document ends by viewing the saved file with its MIME type. Reading
        // that file back checks the bytes that were stored.
        a.findViewById(R.id.lk_download).performClick();
        Intent view = started(a);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/msword", view.getType());
        assertEquals("一元一次方程教案：等式的性质，移项，合并同类项。", new String(
                java.nio.file.Files.readAllBytes(new java.io.File(view.getData().getPath()).toPath()), "UTF-8"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void previewByType() throws Exception {
        // Office documents go to OfficePreviewActivity, and its WebView loads the same preview URL
        // it was given.
        ResourceDetailActivity doc = open("r101");
        doc.findViewById(R.id.view_img).performClick();
        Intent office = started(doc);
        assertEquals(OfficePreviewActivity.class.getName(), office.getComponent().getClassName());
        assertEquals("http://res-center.example:9101/resorceCenter/file?resId=r101", office.getStringExtra("previewUrl"));
        OfficePreviewActivity preview = Robolectric.buildActivity(OfficePreviewActivity.class, office).setup().get();
        assertEquals(office.getStringExtra("previewUrl"),
                shadowOf((WebView) preview.findViewById(R.id.opv_wv_preview)).getLastLoadedUrl());

        // A picture opens ShowPictureActivity with one page. The await holds until the image has
        // actually been decoded into a bitmap.
        ResourceDetailActivity img = open("r105");
        img.findViewById(R.id.view_img).performClick();
        Intent picture = started(img);
        assertEquals(ShowPictureActivity.class.getName(), picture.getComponent().getClassName());
        assertEquals("http://res-center.example:9101/resorceCenter/file?resId=r105", picture.getStringExtra("path"));
        ShowPictureActivity pictures = Robolectric.buildActivity(ShowPictureActivity.class, picture).setup().get();
        assertEquals(1, ((ViewPager) pictures.findViewById(R.id.res_pager)).getAdapter().getCount());
        final ImageView shown = (ImageView) pictures.findViewById(R.id.idf_img_image);
        await(() -> shown.getDrawable() instanceof BitmapDrawable);
        int pixel = ((BitmapDrawable) shown.getDrawable()).getBitmap().getPixel(0, 0);
        assertTrue("the picture, not the grey failure image", Color.blue(pixel) > Color.red(pixel) + 60);

        // Flash opens FlashPlayerView with the resource's preview URL.
        ResourceDetailActivity flash = open("r104");
        flash.findViewById(R.id.view_img).performClick();
        Intent player = started(flash);
        assertEquals(FlashPlayerView.class.getName(), player.getComponent().getClassName());
        assertEquals("http://res-center.example:9101/resorceCenter/file?resId=r104", player.getStringExtra("previewUrl"));

        // Audio is not previewed in the app: it is handed to a viewer by its MIME type.
        ResourceDetailActivity audio = open("r103");
        audio.findViewById(R.id.view_img).performClick();
        assertEquals("audio/mpeg", started(audio).getType());
    }
}
