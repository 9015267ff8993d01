/*
 * Drives the chat screen end to end under Robolectric, with one account logged in through the
 * service controller that online returns. The test clicks or touches a view for each step, then
 * polls the stored chat rows through await and query until that message reaches status "3". The
 * text, picture and voice steps must run in order, because the record view only appears after the
 * send button's second press. The same service variable is then reused for the friend's session,
 * which opens the received chat and replays a voice clip after a failed first try.
 */
package com.iflytek.im.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.iflytek.im.R;
import com.iflytek.im.taskLoader.task.SendReadRecepit;
import com.iflytek.im.core.util.CoreConfig;
import com.iflytek.im.customView.AudioManager;
import com.iflytek.im.customView.EmoView;
import com.iflytek.im.service.CoreService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

import static com.iflytek.im.ImHarness.*;
import static com.iflytek.im.activity.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatActivityTest {

    /**
     * Runs after the test whether it passes or throws, so Screens.close still happens when an
     * assertion fails midway.
     */
    @After
    public void close() throws Exception {
        Screens.close();
    }

    /**
     * A text with an emoticon, a picture from the gallery and a hold-to-talk voice message go out
     * from the chat screen; the picture's bubble opens the image browser; the friend then finds
     * the text on the IM tab's session list and in the chat it opens.
     */
    @Test
    public void sendTextPictureVoiceAndReadThem() throws Exception {
        ServiceController<CoreService> service = online(ME, ME_PASS);
        // Polls until the contact row for FRIEND has relationship "1", so the chat opens on a
        // contact the store already holds.
        await(() -> "1".equals(query(APP + "contact", "relationship", "jid=?", FRIEND)));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("key_jid", FRIEND).putExtra("key_name", "李老师").putExtra("key_type", 1);
        ChatActivity chat = open(ChatActivity.class, intent);

        EditText editor = (EditText) chat.findViewById(R.id.chat_editor);
        editor.setText("你好");
        chat.findViewById(R.id.chat_emoji).performClick();
        // Idling the main looper runs the work posted by the emoji click, so the EmoView pager has
        // its pages before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        EmoView emo = (EmoView) chat.findViewById(R.id.emoji);
        GridView page = (GridView) ((ViewPager) emo.getChildAt(0)).getChildAt(0);
        // Item 0 is read from the adapter instead of being hard-coded, so the expected text
        // follows whatever the first page holds.
        String emoticon = (String) page.getAdapter().getItem(0);
        page.getAdapter().getView(0, null, page).performClick();
        String text = "你好" + emoticon;
        assertEquals(text, editor.getText().toString());
        // With the editor holding text this press sends it; the same button pressed again at the
        // voice step reveals the record view, as checked there.
        chat.findViewById(R.id.right_container).performClick();
        await(() -> "3".equals(query(CHAT, "status", "content=?", text)));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "p.jpg");
        // A seven-byte file in the cache folder becomes the picked picture through its file Uri.
        Files.write(picture.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9});
        chat.findViewById(R.id.add_photo).performClick();
        ShadowActivity shadow = shadowOf(chat);
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Delivers RESULT_OK with the file's Uri to the screen as the pick result.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        await(() -> "3".equals(query(CHAT, "status", "mimetype=?", "1")));
        ListView list = (ListView) chat.findViewById(R.id.chat_list);
        // The last row is the newest message, here the picture, and tapping its content starts the
        // browser whose intent next returns.
        row(list, list.getAdapter().getCount() - 1).findViewById(R.id.chat_txt_content).performClick();
        ImageBrowserActivity browser = open(ImageBrowserActivity.class, next());
        ViewPager pager = (ViewPager) browser.findViewById(R.id.pagerview);
        await(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 1);

        chat.findViewById(R.id.right_container).performClick();
        View record = chat.findViewById(R.id.chat_voice_record);
        assertEquals(View.VISIBLE, record.getVisibility());
        long t = SystemClock.uptimeMillis();
        // Down, then long click, starts recording; the up event reuses down time t so both events
        // belong to one gesture.
        record.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        record.performLongClick();
        String voice = AudioManager.getInstance(CoreConfig.getVoiceDir()).getCurrentFilePath();
        // 2048 zero bytes make the recorded file non-empty before it is sent.
        Files.write(new File(voice).toPath(), new byte[2048]);
        // Ten rounds of 100 ms sleep plus looper idling let about one second pass between press
        // and release.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        record.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        await(() -> "3".equals(query(CHAT, "status", "mimetype=?", "2")));

        // Screens close, logout and service destroy must finish before online logs the friend in
        // on the reused variable.
        Screens.closeAll();
        logout();
        service.destroy();
        service = online(FRIEND, FRIEND_PASS);
        await(() -> query(APP + "session", "content", "_participantid=?", ME) != null);
        ListView sessions = (ListView) imTab("1002", "liteacher", "李老师").getView().findViewById(R.id.session_list);
        await(() -> sessions.getAdapter() != null && sessions.getAdapter().getCount() > 0);
        sessions.performItemClick(row(sessions, 0), 0, 0);
        ChatActivity friendChat = open(ChatActivity.class, next());
        ListView messages = (ListView) friendChat.findViewById(R.id.chat_list);
        boolean found = false;
        // Only TextView content is compared, so picture and voice rows never match; found is set
        // if any row equals the sent text.
        for (int i = 0; i < messages.getAdapter().getCount(); i++) {
            View shown = row(messages, i).findViewById(R.id.chat_txt_content);
            found |= shown instanceof android.widget.TextView && ((android.widget.TextView) shown).getText().toString().equals(text);
        }
        assertTrue(found);

        // The voice clip is tapped while its folder can't be made, so the download fails; the next tap fetches it again.
        View clip = null;
        // Stops at the first row that has chat_recv_seconds.
        for (int i = 0; clip == null && i < messages.getAdapter().getCount(); i++) {
            View shown = row(messages, i);
            if (shown.findViewById(R.id.chat_recv_seconds) != null) clip = shown;
        }
        File voiceDir = new File(CoreConfig.getVoiceDir()), aside = new File(voiceDir.getPath() + ".aside");
        voiceDir.renameTo(aside);
        voiceDir.getParentFile().mkdirs();
        // A plain file now sits at the voice folder's path, so the folder can't be created there.
        Files.write(voiceDir.toPath(), new byte[0]);
        ImageView wave = (ImageView) clip.findViewById(R.id.chat_txt_content);
        clip.findViewById(R.id.chat_txt_container).performClick();
        // The wave stops being an AnimationDrawable once the failed attempt ends.
        await(() -> !(wave.getDrawable() instanceof AnimationDrawable));
        // The placeholder must be deleted before the rename, since the real folder can't be moved
        // back onto a path a file holds.
        assertTrue(voiceDir.delete());
        aside.renameTo(voiceDir);
        clip.findViewById(R.id.chat_txt_container).performClick();
        // Success means a row with mimetype "2" and status "1" whose description names a non-empty
        // local file.
        await(() -> {
            String local = query(CHAT, "description", "mimetype=? AND status=?", "2", "1");
            return local != null && new File(local).length() > 0;
        });
        // Read, as leaving the chat would mark it, so the server keeps no unread messages for later tests.
        new SendReadRecepit(ME, 1).run();
        Screens.closeAll();
        logout();
        service.destroy();
    }
}
