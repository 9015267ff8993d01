package com.iflytek.im.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.iflytek.im.R;
import com.iflytek.im.service.CoreService;
import com.iflytek.im.taskLoader.UnicExecutorPool;
import com.iflytek.im.taskLoader.task.SetBlackList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;

import static com.iflytek.im.ImHarness.*;
import static com.iflytek.im.activity.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatSettingActivityTest {

    @After
    public void close() throws Exception {
        Screens.close();
    }

    /**
     * From the chat's header: the settings show the friend and open the avatar, save a mark name (which becomes the
     * chat's title), put the friend on the blacklist and off again, pin and mute the chat, and
     * clear its history, which empties the chat.
     */
    @Test
    public void markNameBlacklistPinMuteClear() throws Exception {
        ServiceController<CoreService> service = online(ME, ME_PASS);
        await(() -> "1".equals(query(APP + "contact", "relationship", "jid=?", FRIEND)));
        ChatActivity chat = open(ChatActivity.class, new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("key_jid", FRIEND).putExtra("key_name", "李老师").putExtra("key_type", 1));
        ((EditText) chat.findViewById(R.id.chat_editor)).setText("明天见");
        chat.findViewById(R.id.right_container).performClick();
        await(() -> "3".equals(query(CHAT, "status", "content=?", "明天见")));

        chat.findViewById(R.id.head_operate).performClick();
        Intent settingIntent = shadowOf(chat).getNextStartedActivityForResult().intent;
        ChatSettingActivity setting = open(ChatSettingActivity.class, settingIntent);
        await(() -> setting.findViewById(R.id.head_progress).getVisibility() != android.view.View.VISIBLE);
        assertEquals("李老师", ((TextView) setting.findViewById(R.id.user_name)).getText().toString());

        setting.findViewById(R.id.user_photo).performClick();
        AvatarBrowserActivity avatar = open(AvatarBrowserActivity.class, next());
        avatar.findViewById(R.id.avatar).performClick();
        assertEquals(true, avatar.isFinishing());

        EditText mark = (EditText) setting.findViewById(R.id.user_markname);
        mark.setText("语文李老师");
        mark.onEditorAction(EditorInfo.IME_ACTION_DONE);
        await(() -> "语文李老师".equals(query(APP + "contact", "markname", "jid=?", FRIEND)));

        setting.findViewById(R.id.user_black).performClick();
        await(() -> "0".equals(query(APP + "contact", "relationship", "jid=?", FRIEND)));
        // the task writes the store before it posts its answer: the switch turns back once the screen has it
        String black = new SetBlackList(setting, FRIEND, 1, null).genKey();
        await(() -> !UnicExecutorPool.getInstance().isIng(black));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        setting.findViewById(R.id.user_black).performClick();
        await(() -> "1".equals(query(APP + "contact", "relationship", "jid=?", FRIEND)));

        setting.findViewById(R.id.top_chat).performClick();
        assertEquals("1", query(APP + "session", "_priority", "_participantid=?", FRIEND));
        setting.findViewById(R.id.message_free).performClick();
        assertEquals("1", query(APP + "contact", "message_free", "jid=?", FRIEND));

        setting.findViewById(R.id.clear_cache).performClick();
        setting.getSupportFragmentManager().executePendingTransactions();
        DialogFragment confirm = (DialogFragment) setting.getSupportFragmentManager().findFragmentByTag("clear_chat");
        confirm.getDialog().findViewById(R.id.dialog_btn_right).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(null, query(CHAT, "content", "participantid=?", FRIEND));
        android.widget.ListView messages = (android.widget.ListView) chat.findViewById(R.id.chat_list);
        assertEquals(0, messages.getAdapter().getCount());
        long t = android.os.SystemClock.uptimeMillis();
        messages.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 100, 10, 0));
        messages.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_MOVE, 100, 200, 0));
        messages.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 200, android.view.MotionEvent.ACTION_UP, 100, 200, 0));
        await(() -> messages.getAdapter().getCount() > 0);
        android.widget.TextView reloaded = (android.widget.TextView) row(messages, messages.getAdapter().getCount() - 1).findViewById(R.id.chat_txt_content);
        assertEquals("明天见", reloaded.getText().toString());

        setting.findViewById(R.id.head_back).performClick();
        shadowOf(chat).receiveResult(settingIntent, Activity.RESULT_OK, shadowOf(setting).getResultIntent());
        assertEquals("语文李老师", ((TextView) chat.findViewById(R.id.head_content)).getText().toString());

        ChatSettingActivity again = open(ChatSettingActivity.class, new Intent(RuntimeEnvironment.getApplication(), ChatSettingActivity.class).putExtra("key_jid", FRIEND));
        EditText restore = (EditText) again.findViewById(R.id.user_markname);
        restore.setText("");
        restore.onEditorAction(EditorInfo.IME_ACTION_DONE);
        await(() -> "".equals(query(APP + "contact", "markname", "jid=?", FRIEND)));
        Screens.closeAll();
        logout();
        service.destroy();
    }
}
