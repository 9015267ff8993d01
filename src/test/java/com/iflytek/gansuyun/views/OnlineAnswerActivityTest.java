/*
 * Walks the question list and its filter buttons, then asks a question. The list loads
 * asynchronously, a row click starts the detail screen with the question id, and the mine and all
 * buttons reload the list in place. The ask form is built from the intent the list started. It
 * finishes with result 1, and that result is handed back to the list, which then reloads with the
 * new question.
 */
package com.iflytek.gansuyun.views;

import static com.iflytek.gansuyun.views.ContentTests.await;
import static com.iflytek.gansuyun.views.ContentTests.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.gansuyun.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The question list and its "my answers" page; asking a question (a title under five characters can't be sent). */
@RunWith(RobolectricTestRunner.class)
public class OnlineAnswerActivityTest {

    @Test
    public void listOpenAndAsk() throws Exception {
        signIn("1002", "cy_liteacher", "李老师");
        OnlineAnswerActivity list = Robolectric.buildActivity(OnlineAnswerActivity.class).setup().get();
        final ListView questions = (ListView) list.findViewById(R.id.oaa_lv_questions);
        await(() -> questions.getCount() == 2);
        // The row view is built straight from the adapter so its title can be read without laying
        // out the list.
        TextView first = (TextView) questions.getAdapter().getView(0, null, questions).findViewById(R.id.questions_item_title);
        assertEquals("古诗朗读的节奏怎么把握", first.getText().toString());
        questions.performItemClick(null, 1, 1);
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(QuestionsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("q201", detail.getStringExtra("questionId"));

        // The mine filter reloads the same ListView, and the all button restores both questions.
        list.findViewById(R.id.oaa_btn_mine).performClick();
        await(() -> questions.getCount() == 1); // 李老师 answered q201 once
        list.findViewById(R.id.oaa_btn_all).performClick();
        await(() -> questions.getCount() == 2);

        list.findViewById(R.id.oaa_tv_ask).performClick();
        Intent ask = shadowOf(list).getNextStartedActivity();
        assertEquals(QuestionsNewActivity.class.getName(), ask.getComponent().getClassName());
        QuestionsNewActivity form = Robolectric.buildActivity(QuestionsNewActivity.class, ask).setup().get();
        TextView publish = (TextView) form.findViewById(R.id.questions_new_publish);
        ((EditText) form.findViewById(R.id.questions_new_title)).setText("三角形");
        assertFalse(publish.isEnabled());
        ((EditText) form.findViewById(R.id.questions_new_title)).setText("三角形内角和怎么证明");
        ((EditText) form.findViewById(R.id.questions_new_tag)).setText("数学");
        assertTrue(publish.isEnabled());
        publish.performClick();
        // The confirmation dialog comes from the im module's layout, so its button id is taken
        // from that module's R class.
        ShadowDialog.getLatestDialog().findViewById(com.iflytek.im.R.id.right).performClick();
        await(form::isFinishing);
        assertEquals(1, shadowOf(form).getResultCode());

        // Handing result 1 back to the list makes it reload and show the new question as a third
        // row.
        shadowOf(list).receiveResult(ask, 1, null);
        await(() -> questions.getCount() == 3);
    }
}
