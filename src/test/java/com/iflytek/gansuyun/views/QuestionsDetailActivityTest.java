/*
 * Exercises a question's detail screen for two users in turn. First someone who did not ask
 * answers: an empty answer is refused with a toast, a real answer adds a row, and that row's
 * delete button removes it. Then signing in as the asker hides the answer button and shows adopt
 * on each row. Adopting an answer fills the best-answer area and drops that answer from the list.
 * Every delete or adopt goes through a confirmation dialog.
 */
package com.iflytek.gansuyun.views;

import static com.iflytek.gansuyun.views.ContentTests.await;
import static com.iflytek.gansuyun.views.ContentTests.awaitToast;
import static com.iflytek.gansuyun.views.ContentTests.signIn;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.gansuyun.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A question's detail: answering (an empty answer is refused), deleting one's own answer, the asker adopting one. */
@RunWith(RobolectricTestRunner.class)
public class QuestionsDetailActivityTest {

    /**
     * Waiting for the title means the question reply has arrived. The answers load on their own,
     * so callers still await the list count.
     */
    private static QuestionsDetailActivity open(String qid) throws Exception {
        final QuestionsDetailActivity a = Robolectric.buildActivity(QuestionsDetailActivity.class,
                new Intent().putExtra("questionId", qid)).setup().get();
        await(() -> ((TextView) a.findViewById(R.id.questions_detail_title)).getText().length() > 0);
        return a;
    }

    /**
     * Clicks a button in a row view made by the adapter, then confirms in the dialog that follows.
     * The row need not be on screen, since only its click listener is used.
     */
    private static void confirm(View row, int id) {
        row.findViewById(id).performClick();
        ShadowDialog.getLatestDialog().findViewById(com.iflytek.im.R.id.right).performClick();
    }

    @Test
    public void answerDeleteAndAdopt() throws Exception {
        signIn("1002", "cy_liteacher", "李老师");
        QuestionsDetailActivity a = open("q201");
        final ListView answers = (ListView) a.findViewById(R.id.questions_detail_answer_list);
        assertEquals("一元一次方程怎么移项？", ((TextView) a.findViewById(R.id.questions_detail_title)).getText().toString());
        await(() -> answers.getCount() == 2);
        // Someone who did not ask the question sees the answer button.
        assertEquals(View.VISIBLE, a.findViewById(R.id.questions_detail_answer).getVisibility());

        a.findViewById(R.id.questions_detail_answer).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        // An empty submit is refused with a toast and the dialog stays open, so the same dialog
        // then takes the real answer.
        input.findViewById(R.id.homework_btn_submit_dialog).performClick();
        awaitToast("请输入内容");
        ((EditText) input.findViewById(R.id.homework_edit_comment_dialog)).setText("移项后记得检验");
        input.findViewById(R.id.homework_btn_submit_dialog).performClick();
        awaitToast("\u2713 回答成功");
        await(() -> answers.getCount() == 3);

        // The new answer is last, at position 2. On one's own answer only delete shows, and adopt
        // stays hidden.
        View mine = answers.getAdapter().getView(2, null, answers);
        assertEquals(View.VISIBLE, mine.findViewById(R.id.questions_answer_delete).getVisibility());
        assertEquals(View.GONE, mine.findViewById(R.id.questions_answer_adopt).getVisibility());
        confirm(mine, R.id.questions_answer_delete);
        await(() -> answers.getCount() == 2);

        // Signing in as another user and reopening the question gives the asker's view, where the
        // answer button is hidden.
        signIn("1003", "cy_wangxue", "王学");
        final QuestionsDetailActivity asker = open("q201");
        final ListView asked = (ListView) asker.findViewById(R.id.questions_detail_answer_list);
        await(() -> asked.getCount() == 2);
        assertEquals(View.GONE, asker.findViewById(R.id.questions_detail_answer).getVisibility());
        confirm(asked.getAdapter().getView(0, null, asked), R.id.questions_answer_adopt);
        // The adopted answer moves into the best-answer area and leaves the list, so two rows
        // become one.
        await(() -> asker.findViewById(R.id.best_answer).getVisibility() == View.VISIBLE);
        assertEquals("移项就是等式两边同时加减同一个数。",
                ((TextView) asker.findViewById(R.id.questions_best_answer_content)).getText().toString());
        await(() -> asked.getCount() == 1);
    }
}
