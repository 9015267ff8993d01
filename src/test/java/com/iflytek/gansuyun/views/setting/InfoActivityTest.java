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
import com.iflytek.gansuyun.models.UserInfo;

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
        Intent next = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), kind);
        if (row == 1) next.putExtra("string", "李老师的课堂").putExtra("from", 1);
        if (row == 2) next.putExtra("resume", "初二语文老师");
        assertEquals(kind.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(kind, next).setup().get();
    }

    private static void click(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void editorsSaveToTheStore() throws Exception {
        JsonObject stored = SignedIn.stored("cy_liteacher");
        JsonObject before = stored.deepCopy();
        try {
            run(SignedIn.as("cy_liteacher"), stored);
        } finally {
            for (Map.Entry<String, com.google.gson.JsonElement> e : before.entrySet()) stored.add(e.getKey(), e.getValue());
        }
    }

    private void run(UserInfo user, JsonObject stored) throws Exception {
        Activity info = null;
        StdioActivity stdio = open(info, 1, StdioActivity.class);
        EditText field = (EditText) stdio.findViewById(R.id.edit_stdio);
        assertEquals("李老师的课堂", field.getText().toString());
        field.setText("");
        stdio.findViewById(R.id.save).performClick();
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        field.setText("语文工作坊");
        stdio.findViewById(R.id.save).performClick();
        assertTrue(SignedIn.await(stdio::isFinishing, 10000));
        assertEquals("语文工作坊", stored.get("space_name").getAsString());

        SexActivity sex = open(info, 3, SexActivity.class);
        sex.findViewById(R.id.sex_male).performClick();
        assertTrue(SignedIn.await(sex::isFinishing, 10000));
        assertEquals("1", stored.get("sex").getAsString());

        SubjectActivity subject = open(info, 4, SubjectActivity.class);
        ListView subjects = (ListView) subject.findViewById(R.id.subject_list);
        assertTrue(SignedIn.await(() -> subjects.getAdapter().getCount() == 6, 10000));
        TextView current = (TextView) subjects.getAdapter().getView(0, null, subjects).findViewById(R.id.subject_tv);
        assertEquals("语文", current.getText().toString());
        assertFalse(current.isEnabled());
        click(subjects, 1);
        Intent next = shadowOf(subject).getNextStartedActivity();
        assertEquals("02", next.getStringExtra("subjectcode"));
        GradeActivity grade = Robolectric.buildActivity(GradeActivity.class, next).setup().get();
        click((ListView) grade.findViewById(R.id.grade_list), 2);
        assertTrue(SignedIn.await(grade::isFinishing, 10000));
        assertTrue(subject.isFinishing());
        assertEquals("数学", stored.get("subject").getAsString());
        assertEquals("初三", stored.get("grade").getAsString());

        ResumeActivity resume = open(info, 2, ResumeActivity.class);
        ((EditText) resume.findViewById(R.id.edit_resume)).setText("教初三数学");
        resume.findViewById(R.id.save).performClick();
        assertTrue(SignedIn.await(resume::isFinishing, 10000));
        assertEquals("教初三数学", stored.get("intro").getAsString());

    }
}
