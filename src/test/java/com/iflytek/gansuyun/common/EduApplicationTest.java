/*
 * Checks, under Robolectric's manifest application, that start-up set the static contexts, created
 * a client and initialised ImageLoader. It also checks that the emotion table resolves to
 * drawables.
 */
package com.iflytek.gansuyun.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.iflytek.im.core.application.IFlyApplication;
import com.iflytek.im.utils.EmoUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's own start: the manifest's EduApplication runs the IM set-up before its own. */
@RunWith(RobolectricTestRunner.class)
public class EduApplicationTest {

    @Test
    public void onCreateFillsEmotionsAndSetsUpImageLoader() throws Exception {
        EduApplication app = (EduApplication) RuntimeEnvironment.getApplication();
        assertSame(app, EduApplication.getContext());
        assertSame(app, IFlyApplication.iafContext);
        assertNotNull(app.getClient());
        assertTrue(ImageLoader.getInstance().isInited());

        String[] emotions = app.getResources().getStringArray(com.iflytek.im.R.array.emotion);
        assertTrue(emotions.length > 1);
        String first = emotions[0];
        // An emotion string such as "[x]" is looked up by reflection as the drawable field
        // thumb_x. getField throws if that resource is missing, which errors the test.
        int thumb = com.iflytek.im.R.drawable.class.getField("thumb_" + first.replace("[", "").replace("]", "")).getInt(null);
        assertEquals(thumb, EmoUtils.getDrawableId(first));
        // The array's last entry must map to smiley_delete, not to a thumb drawable.
        assertEquals(com.iflytek.im.R.drawable.smiley_delete, EmoUtils.getDrawableId(emotions[emotions.length - 1]));
        assertNotNull(app.getResources().getDrawable(EmoUtils.getDrawableId(first)));
    }
}
