/*
 * Drives the disk screens through moving, sharing and downloading under Robolectric. Each test
 * signs in through the NetDiskDriver helpers, opens a disk and selects rows by long click, then
 * presses an action. It then polls with await until the asynchronous reply shows up in the list, a
 * toast, a dialog or a file on storage. Hand-offs between screens are done by hand: the intent one
 * screen started builds the next activity, and that activity's result goes back through
 * receiveResult under the same intent. The @After hook runs closeAll after every test, a failing
 * one included.
 */
package com.iflytek.gansuyun.views;

import static com.iflytek.gansuyun.views.NetDiskDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;

import com.iflytek.gansuyun.R;
import com.ralvazo.downloader.service.DownloadService;
import com.ralvazo.downloader.service.ServiceManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/** J8-J10, J14, J15: move through MoveActivity, share to the community and by link, download into the records. */
@RunWith(RobolectricTestRunner.class)
public class NetDiskTransferTest {

    @After
    public void close() {
        closeAll();
    }

    @Test
    public void moveIntoAFolderPickedInMoveActivity() throws Exception {
        signIn("c1001");
        NetPanView disk = openDisk("p-jy", "c1001", "教研组共享盘");
        // A long click enters selection mode with the guide selected. The move action does not
        // move anything itself; it starts MoveActivity for a result, which the next lines check.
        longClick(list(disk), position(disk, "教研指南.pdf"));
        disk.findViewById(R.id.txt_move).performClick();
        Intent pick = shadowOf(disk).getNextStartedActivityForResult().intent;
        assertEquals(MoveActivity.class.getName(), pick.getComponent().getClassName());

        // The picker is built from the exact intent the disk screen started, so it gets whatever
        // extras that screen put there.
        MoveActivity move = start(MoveActivity.class, pick);
        ListView dirs = (ListView) move.findViewById(R.id.lv_files_list);
        // The picker first lists one folder. Opening it shows an empty list, and confirming there
        // answers with result code 1.
        assertTrue(await(() -> dirs.getCount() == 1));
        click(dirs, 0);
        assertTrue(await(() -> dirs.getCount() == 0));
        move.findViewById(R.id.btn_upload_position).performClick();
        assertEquals(1, shadowOf(move).getResultCode());

        // The picker's result is delivered under the original request intent. Afterwards the root
        // holds only the folder, and opening that folder shows the moved file among two rows.
        shadowOf(disk).receiveResult(pick, 1, shadowOf(move).getResultIntent());
        assertTrue(await(() -> names(disk).equals(java.util.Arrays.asList("试卷"))));
        assertEquals("移动成功", ShadowToast.getTextOfLatestToast());
        click(list(disk), 0);
        assertTrue(await(() -> names(disk).contains("教研指南.pdf")));
        assertEquals(2, list(disk).getCount());
    }

    @Test
    public void shareToTheCommunityAndByLink() throws Exception {
        signIn("c1001");
        // Passing three nulls opens the personal disk, the one whose title browseFoldersAndSort
        // checks.
        NetPanView disk = openDisk(null, null, null);
        longClick(list(disk), position(disk, "学期计划.doc"));
        disk.findViewById(R.id.txt_share).performClick();
        // No radio button is touched here, so the share goes through the dialog's default choice.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_share).performClick();
        assertTrue(await(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast())));

        longClick(list(disk), position(disk, "学期计划.doc"));
        disk.findViewById(R.id.txt_share).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        // Choosing the link option makes the share open a second dialog holding the link. The
        // await waits for that dialog, because the link comes back asynchronously.
        share.findViewById(R.id.radio_share_url).performClick();
        share.findViewById(R.id.btn_share).performClick();
        assertTrue(await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.edit_share_url) != null));
        Dialog link = ShadowDialog.getLatestDialog();
        String url = ((EditText) link.findViewById(R.id.edit_share_url)).getText().toString();
        assertTrue(url, url.startsWith("http://netdisk.example:9101/pan/share?code="));
        // The copy button must put the exact link text on the clipboard, so the clipboard text is
        // compared with the field's text.
        link.findViewById(R.id.btn_copy_share_url).performClick();
        ClipboardManager clip = (ClipboardManager) disk.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(url, clip.getText().toString());
    }

    @Test
    public void downloadIntoTheRecords() throws Exception {
        signIn("c1001");
        // Downloading needs mounted external storage with room. The registered StatFs gives 100000
        // blocks with 90000 free and 90000 available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 90000, 90000);
        Context app = RuntimeEnvironment.getApplication();
        // Binding to the download service is routed to a real service instance built by
        // Robolectric, so connectService gets its binder. Idling the main looper then delivers the
        // connection before any download starts.
        Intent bind = new Intent("com.ralvazo.downloader.service.DownloadService").setClass(app, DownloadService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, DownloadService.class),
                Robolectric.buildService(DownloadService.class).create().get().onBind(bind));
        NetPanView disk = openDisk(null, null, null);
        ServiceManager.getInstance(disk).connectService();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // a download cut off earlier resumes from its temp file with a Range request
        File dir = new File(Environment.getExternalStorageDirectory(), "iflytek/download/com.iflytek.jiangxiyun");
        dir.mkdirs();
        // The temp file holds only the first bytes of the list. The expected content checked below
        // begins with exactly these bytes, so a download that started over would still match, but
        // one that appended wrongly would not.
        Files.write(new File(dir, "名单.xls.download").toPath(), "姓名,学科\n张".getBytes(StandardCharsets.UTF_8));
        // The long click selects the list and the plain click adds the plan, so one download
        // action fetches both files.
        longClick(list(disk), position(disk, "名单.xls"));
        click(list(disk), position(disk, "学期计划.doc"));
        disk.findViewById(R.id.txt_download).performClick();
        File saved = new File(dir, "名单.xls");
        assertTrue(await(() -> saved.isFile() && new File(saved.getParentFile(), "学期计划.doc").isFile()));
        assertEquals("姓名,学科\n张研,数学\n李老师,语文\n", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));

        TransferRecordsActivity records = start(TransferRecordsActivity.class, new Intent(app, TransferRecordsActivity.class));
        ListView downloads = (ListView) records.findViewById(R.id.lv_download);
        assertTrue(await(() -> downloads.getCount() == 3));
        // Either finished file may sit at position 1, so either extension is accepted for the
        // viewed file.
        click(downloads, 1);
        Intent open = shadowOf(records).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertTrue(open.getData().getPath().endsWith(".xls") || open.getData().getPath().endsWith(".doc"));

        longClick(downloads, 1);
        records.findViewById(R.id.tv_select_all).performClick();
        // Select all counts only the two download records, and deleting them must leave the list
        // empty.
        assertEquals("已选择2项", text(records, R.id.tv_selected_num));
        records.findViewById(R.id.tv_record_delete).performClick();
        assertTrue(await(() -> downloads.getCount() == 0));
    }
}
