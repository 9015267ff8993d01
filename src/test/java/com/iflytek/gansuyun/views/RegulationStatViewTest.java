/*
 * Checks the statistics menu and the screens it opens, all signed in as one user before each test.
 * The menu test clicks each entry and matches the started screen by index. The other tests build
 * each screen, wait for its list or fields to fill from asynchronous replies, then read labels and
 * progress bars from adapter-built rows or the window's decor view.
 */
package com.iflytek.gansuyun.views;

import static com.iflytek.gansuyun.views.ContentTests.await;
import static com.iflytek.gansuyun.views.ContentTests.signIn;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.iflytek.gansuyun.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The statistics menu and its screens, each filled from the stand-in's figures. */
@RunWith(RobolectricTestRunner.class)
public class RegulationStatViewTest {

    @Before
    public void setUp() throws Exception {
        signIn("1001", "cy_zhangyan", "张研");
    }

    /**
     * Reads a TextView's text by id under any view: a row, or a whole window's decor view.
     */
    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void menuOpensTheFourScreens() {
        RegulationStatView menu = Robolectric.buildActivity(RegulationStatView.class).setup().get();
        // ids and screens are paired by index, so the two arrays must stay in the same order and
        // have the same length.
        int[] ids = {R.id.rsv_tv_zygxtj, R.id.rsv_tv_zysytj, R.id.rsv_tv_kjkstj, R.id.rsv_tv_sbsytj};
        Class<?>[] screens = {ResourceContributionView.class, ResourceUsageView.class, SpaceEstablishView.class, FacilityUsageView.class};
        for (int i = 0; i < ids.length; i++) {
            menu.findViewById(ids[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /**
     * Waits until the list has exactly rows entries, then builds the row at position from the
     * adapter. A wrong row count makes the await run out instead of reading a half-filled list.
     */
    private static View row(Activity a, int listId, int position, int rows) throws Exception {
        final ListView list = (ListView) a.findViewById(listId);
        await(() -> list.getCount() == rows);
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void cityRankings() throws Exception {
        // Position 1 is the second rank, and its label is the rank number, two spaces, then the
        // city name.
        View top = row(Robolectric.buildActivity(ResourceContributionView.class).setup().get(), R.id.rcv_lv_contributionList, 1, 4);
        assertEquals("2  天水市", text(top, R.id.rsiv_tv_cityName));
        assertEquals("980", text(top, R.id.rsiv_tv_downloadNumber));
        assertEquals(1530, ((ProgressBar) top.findViewById(R.id.rsiv_pb_rate)).getMax());

        View usage = row(Robolectric.buildActivity(ResourceUsageView.class).setup().get(), R.id.ruv_lv_usageList, 3, 4);
        assertEquals("4  酒泉市", text(usage, R.id.rsiv_tv_cityName));
        assertEquals("980", text(usage, R.id.rsiv_tv_downloadNumber));

        View space = row(Robolectric.buildActivity(SpaceEstablishView.class).setup().get(), R.id.sev_lv_cityList, 0, 4);
        assertEquals("兰州市", text(space, R.id.seiv_tv_cityName));
        // The space screen shows build and activity rates as progress values, 865 and 423 for its
        // first city.
        assertEquals(865, ((ProgressBar) space.findViewById(R.id.seiv_pb_establishRate)).getProgress());
        assertEquals(423, ((ProgressBar) space.findViewById(R.id.seiv_pb_activeRate)).getProgress());
    }

    @Test
    public void deviceUsageAndTopLists() throws Exception {
        final FacilityUsageView device = Robolectric.buildActivity(FacilityUsageView.class).setup().get();
        // The two usage groups fill separately, so both numbers are awaited before the download
        // counts are read.
        await(() -> text(device.getWindow().getDecorView(), R.id.fuv0_tv_useNum).equals("1700")
                && text(device.getWindow().getDecorView(), R.id.fuv1_tv_useNum).equals("1140"));
        View page = device.getWindow().getDecorView();
        assertEquals("355", text(page, R.id.fuv0_tv_downloadNum));
        assertEquals("245", text(page, R.id.fuv1_tv_downloadNum));

        // The top-lists screen labels each place as NO. and its rank. The await waits until the
        // first label is filled.
        final TeachingNotificationView top = Robolectric.buildActivity(TeachingNotificationView.class).setup().get();
        await(() -> text(top.getWindow().getDecorView(), R.id.tnv_tv_contributionNo1).length() > 0);
        assertEquals("NO.1 兰州市", text(top.getWindow().getDecorView(), R.id.tnv_tv_contributionNo1));
        assertEquals("NO.1 数学", text(top.getWindow().getDecorView(), R.id.tnv_tv_usageNo1));
        assertEquals("NO.3 白银市", text(top.getWindow().getDecorView(), R.id.tnv_tv_establishNo3));
        assertEquals("NO.1 电子白板", text(top.getWindow().getDecorView(), R.id.tnv_tv_facilityNo1));
    }
}
