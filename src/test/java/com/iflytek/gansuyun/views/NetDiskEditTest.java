/*
 * Runs the net disk editing flows against WebServer through NetDiskDriver: creating folders with a
 * blank or repeated name, and selecting, renaming and deleting entries in edit mode. Each test
 * signs in a different cloud uid so it works on that user's own disk. closeAll after each test
 * destroys the screens and lets pending requests finish.
 */
package com.iflytek.gansuyun.views;

import static com.iflytek.gansuyun.views.NetDiskDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import com.iflytek.gansuyun.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J4-J7: new folder, edit mode with select all, rename, delete. */
@RunWith(RobolectricTestRunner.class)
public class NetDiskEditTest {

    @After
    public void close() {
        closeAll();
    }

    /**
     * Opens the new-folder dialog, types the name and confirms. The dialog is returned so the
     * caller can check whether it stayed open.
     */
    private static Dialog newDir(NetPanView disk, String name) {
        disk.findViewById(R.id.btn_new_dir).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.edit_new_file_dir)).setText(name);
        d.findViewById(R.id.btn_new).performClick();
        return d;
    }

    @Test
    public void newFolderWithDefaultAndDuplicateNames() throws Exception {
        signIn("c1003");
        NetPanView disk = openDisk(null, null, null);
        // A blank name yields the default folder name.
        newDir(disk, "");
        assertTrue(await(() -> names(disk).contains("新建文件夹")));
        assertEquals("新建文件夹成功", ShadowToast.getTextOfLatestToast());

        // A name that already exists is refused with a toast, and the dialog stays open for
        // another try.
        Dialog dup = newDir(disk, "新建文件夹");
        assertEquals("已存在同名文件夹", ShadowToast.getTextOfLatestToast());
        assertTrue(dup.isShowing());
        dup.dismiss();

        // A second blank name, now that the default is taken, gets the suffix (1).
        newDir(disk, "");
        assertTrue(await(() -> names(disk).contains("新建文件夹(1)")));
    }

    @Test
    public void selectAllRenameAndDelete() throws Exception {
        signIn("c1002");
        NetPanView disk = openDisk(null, null, null);
        // A long press enters edit mode with that row already selected.
        longClick(list(disk), position(disk, "读书笔记.txt"));
        assertEquals("已选择1个文件", text(disk, R.id.tv_selected_num));
        // Select all toggles: the first tap selects both entries and the second clears them.
        disk.findViewById(R.id.tv_select_all).performClick();
        assertEquals("已选择2个文件", text(disk, R.id.tv_selected_num));
        // With two entries selected, rename is disabled.
        assertFalse(disk.findViewById(R.id.txt_rename).isEnabled());
        disk.findViewById(R.id.tv_select_all).performClick();
        assertEquals("已选择0个文件", text(disk, R.id.tv_selected_num));

        click(list(disk), position(disk, "读书笔记.txt"));
        disk.findViewById(R.id.txt_rename).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        // The rename box shows the name without its extension, and the renamed file keeps the
        // extension.
        assertEquals("读书笔记", ((EditText) rename.findViewById(R.id.edit_rename)).getText().toString());
        ((EditText) rename.findViewById(R.id.edit_rename)).setText("读书心得");
        rename.findViewById(R.id.btn_confirm).performClick();
        assertTrue(await(() -> names(disk).contains("读书心得.txt")));

        longClick(list(disk), position(disk, "班级资料"));
        disk.findViewById(R.id.txt_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete).performClick();
        assertTrue(await(() -> !names(disk).contains("班级资料")));
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // The disk is reopened to read what the server now holds: one entry is left.
        disk.finish();
        assertEquals(1, list(openDisk(null, null, null)).getCount());
    }
}
