/*
 * Edits each field of the signed-in teacher's info screen, then checks both the server's stored
 * record and a freshly built info screen. The stored record is a live object in the server's data,
 * so the test copies it first and writes every original property back in a finally block. Each
 * editor is reached by clicking its row and building the activity from the intent that click
 * started. Each saving editor is expected to finish itself once the server has answered.
 */
package com.iflytek.gansuyun.views.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.iflytek.gansuyun.R;
import com.iflytek.gansuyun.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** J9: my info and each of its editors save to the server's store and show the saved values. */
@RunWith(RobolectricTestRunner.class)
public class InfoActivityTest {

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Clicks a row of the info screen and starts the screen it leads to. */
    private static <T extends Activity> T open(Activity info, int row, Class<T> kind) {
        info.findViewById(row).performClick();
        Intent next = shadowOf(info).getNextStartedActivity();
        assertEquals(kind.getName(), next.getComponent().getClassName());
        // Asserts that the click started the expected screen, then sets that screen up from the
        // very same intent so that its extras reach it.
        return Robolectric.buildActivity(kind, next).setup().get();
    }

    private static void click(ListView list, int position) {
        // The row view is built and passed with the position as both index and id, so a listener
        // that reads the view gets a real one.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void editorsSaveToTheStore() throws Exception {
        JsonObject stored = SignedIn.stored("cy_liteacher");
        // deepCopy detaches the originals from the live record, so the restore below still has
        // them after the editors change it.
        JsonObject before = stored.deepCopy();
        try {
            SignedIn.as("cy_liteacher");
            run(stored);
        } finally {
            // Each original property is written back over whatever the editors stored, so later
            // tests see the seeded values.
            for (Map.Entry<String, com.google.gson.JsonElement> e : before.entrySet()) stored.add(e.getKey(), e.getValue());
        }
    }

    private void run(JsonObject stored) throws Exception {
        Activity info = Robolectric.buildActivity(InfoActivity.class).setup().get();
        assertEquals("女", text(info, R.id.info_sex));
        assertEquals("语文-初二", text(info, R.id.info_subject));

        StdioActivity stdio = open(info, R.id.layout_info_stdio, StdioActivity.class);
        EditText field = (EditText) stdio.findViewById(R.id.edit_stdio);
        assertEquals("李老师的课堂", field.getText().toString());
        // An empty field is refused on the screen with a toast, before any request is made.
        field.setText("");
        stdio.findViewById(R.id.save).performClick();
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        field.setText("语文工作坊");
        stdio.findViewById(R.id.save).performClick();
        // A valid name is saved to the server and the editor finishes itself; the stored field
        // space_name must then hold it.
        assertTrue(SignedIn.await(stdio::isFinishing, 10000));
        assertEquals("语文工作坊", stored.get("space_name").getAsString());

        SexActivity sex = open(info, R.id.layout_info_sex, SexActivity.class);
        sex.findViewById(R.id.sex_male).performClick();
        assertTrue(SignedIn.await(sex::isFinishing, 10000));
        // Picking male stores the sex as the string 1.
        assertEquals("1", stored.get("sex").getAsString());

        SubjectActivity subject = open(info, R.id.layout_info_subject, SubjectActivity.class);
        ListView subjects = (ListView) subject.findViewById(R.id.subject_list);
        // The subject list fills asynchronously, so the test waits for its six entries.
        assertTrue(SignedIn.await(() -> subjects.getAdapter().getCount() == 6, 10000));
        TextView current = (TextView) subjects.getAdapter().getView(0, null, subjects).findViewById(R.id.subject_tv);
        assertEquals("语文", current.getText().toString());
        // The current subject comes first and is disabled, so it cannot be picked again.
        assertFalse(current.isEnabled());
        click(subjects, 1);
        Intent next = shadowOf(subject).getNextStartedActivity();
        // Picking the second subject starts the grade screen with that subject's code, 02 here, as
        // an extra.
        assertEquals("02", next.getStringExtra("subjectcode"));
        GradeActivity grade = Robolectric.buildActivity(GradeActivity.class, next).setup().get();
        // Picking the third grade saves subject and grade together, and both the grade screen and
        // the subject screen finish.
        click((ListView) grade.findViewById(R.id.grade_list), 2);
        assertTrue(SignedIn.await(grade::isFinishing, 10000));
        assertTrue(subject.isFinishing());
        assertEquals("数学", stored.get("subject").getAsString());
        assertEquals("初三", stored.get("grade").getAsString());

        ResumeActivity resume = open(info, R.id.layout_info_resume, ResumeActivity.class);
        ((EditText) resume.findViewById(R.id.edit_resume)).setText("教初三数学");
        resume.findViewById(R.id.save).performClick();
        assertTrue(SignedIn.await(resume::isFinishing, 10000));
        assertEquals("教初三数学", stored.get("intro").getAsString());

        info.findViewById(R.id.layout_info_head).performClick();
        Intent album = shadowOf(info).getNextStartedActivity();
        assertEquals("com.iflytek.gansuyun.views.AlbumView", album.getComponent().getClassName());
        // The head row leads to the album screen with the from extra set to 2, instead of to an
        // editor.
        assertEquals(2, album.getIntExtra("from", 0));

        // A new info screen reads the saved values back and must show each edit.
        info = Robolectric.buildActivity(InfoActivity.class).setup().get();
        assertEquals("语文工作坊", text(info, R.id.info_stdio));
        assertEquals("男", text(info, R.id.info_sex));
        assertEquals("数学-初三", text(info, R.id.info_subject));
        assertEquals("教初三数学", text(info, R.id.info_resume));
    }
}
