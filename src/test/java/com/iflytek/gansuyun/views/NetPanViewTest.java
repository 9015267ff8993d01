/*
 * Covers choosing a shared disk, browsing folders with the back stack, sorting, and a rename in
 * search reaching the disk screen left open behind it. Screens are chained by building each
 * activity from the intent the previous one started. Every assertion about loaded content polls
 * with await, because lists fill from asynchronous replies. closeAll runs after each test.
 */
package com.iflytek.gansuyun.views;

import static com.iflytek.gansuyun.views.NetDiskDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.iflytek.gansuyun.R;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** J1-J3, J16: choosing a disk, browsing its folders with the back stack, sorting, refreshing on a change made elsewhere. */
@RunWith(RobolectricTestRunner.class)
public class NetPanViewTest {

    @After
    public void close() {
        closeAll();
    }

    @Test
    public void chooseASharedDisk() throws Exception {
        signIn("c1002");
        ShareNetPanListView list = start(ShareNetPanListView.class, null);
        ListView disks = (ListView) list.findViewById(R.id.lv_net_pan_list);
        // This user sees three disks. The third carries the Pid checked below, and the disk screen
        // reads it from the intent extras.
        assertTrue(await(() -> disks.getCount() == 3));

        click(disks, 2);
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(NetPanView.class.getName(), next.getComponent().getClassName());
        assertEquals("p-school", next.getStringExtra("Pid"));
        NetPanView disk = start(NetPanView.class, next);
        assertTrue(await(() -> names(disk).equals(Arrays.asList("校规.txt"))));
        assertEquals("学校资料盘", text(disk, R.id.txt_title));
    }

    @Test
    public void aRenameInSearchRefreshesTheDiskBehind() throws Exception {
        signIn("c1003");
        NetPanView disk = openDisk(null, null, null);
        disk.findViewById(R.id.txt_search).performClick();
        // The disk screen is never touched again after this point. So the new name appearing in
        // its list proves that a change made in search refreshes it.
        NetDiskFileSearchActivity search = start(NetDiskFileSearchActivity.class, shadowOf(disk).getNextStartedActivity());
        ((EditText) search.findViewById(R.id.rsv_et_search)).setText("作业");
        search.findViewById(R.id.rsv_tv_search).performClick();
        assertTrue(await(() -> names(search).equals(Arrays.asList("作业.txt"))));
        longClick(list(search), 0);
        search.findViewById(R.id.txt_rename).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.edit_rename)).setText("暑假作业");
        rename.findViewById(R.id.btn_confirm).performClick();
        assertTrue(await(() -> names(disk).contains("暑假作业.txt")));
    }

    @Test
    public void browseFoldersAndSort() throws Exception {
        signIn("c1001");
        NetPanView disk = openDisk(null, null, null);
        // The default order lists folders before files.
        assertEquals(Arrays.asList("照片", "教案", "名单.xls", "学期计划.doc"), names(disk));

        click(list(disk), position(disk, "教案"));
        assertTrue(await(() -> names(disk).contains("第一课.ppt")));
        // The two files sort by date here. The same folder loaded after sorting by name lists them
        // the other way round, which is what the test at its end relies on.
        assertEquals(Arrays.asList("往年教案", "第一课.ppt", "第二课.ppt"), names(disk)); // the newest first
        assertEquals("教案", text(disk, R.id.txt_title));

        // Back pops one folder off the stack instead of closing the screen, so the four root rows
        // and the root title return.
        disk.onBackPressed();
        assertEquals(4, list(disk).getCount());
        assertEquals("个人网盘", text(disk, R.id.txt_title));

        disk.findViewById(R.id.txt_sort).performClick();
        // The sort menu is a PopupWindow, found through the application shadow rather than through
        // the activity.
        PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.txt_sort_by_name).performClick();
        // Sorting by name reorders both groups in place, and folders still come before files.
        assertEquals(Arrays.asList("教案", "照片", "名单.xls", "学期计划.doc"), names(disk));
        // the next load keeps the chosen order
        click(list(disk), position(disk, "教案"));
        // The chosen order survives a new load, so the folder's two files now come in name order.
        assertTrue(await(() -> names(disk).equals(Arrays.asList("往年教案", "第二课.ppt", "第一课.ppt"))));
    }
}
