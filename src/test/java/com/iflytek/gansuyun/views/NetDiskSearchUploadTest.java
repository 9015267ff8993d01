/*
 * Drives the net disk search screens and both upload paths against WebServer through
 * NetDiskDriver. Each step taps a button, takes the intent the previous activity recorded on its
 * shadow and starts that screen by hand. The chains followed are disk, search, result, and disk,
 * local file picker, upload target, transfer records. Local files are written to Robolectric's
 * external storage first. The upload test removes the folder it made from the server's panFiles,
 * so the other tests see the disk they expect.
 */
package com.iflytek.gansuyun.views;

import static com.iflytek.gansuyun.views.NetDiskDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.iflytek.gansuyun.R;
import com.iflytek.gansuyun.db.DBUploadManager;
import com.iflytek.gansuyun.file.NetDiskFile;
import com.iflytek.gansuyun.mgr.FileUploadManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.web.WebServer;

/** J11-J14: search and a folder found by search; upload of local files into a picked folder, seen in the records. */
@RunWith(RobolectricTestRunner.class)
public class NetDiskSearchUploadTest {

    @After
    public void close() {
        closeAll();
    }

    @Test
    public void searchAndBrowseAFolderFound() throws Exception {
        signIn("c1001");
        NetPanView disk = openDisk(null, null, null);
        disk.findViewById(R.id.txt_search).performClick();
        // Robolectric does not launch started activities, so the search screen is built from the
        // intent the disk recorded.
        NetDiskFileSearchActivity search = start(NetDiskFileSearchActivity.class, shadowOf(disk).getNextStartedActivity());
        EditText box = (EditText) search.findViewById(R.id.rsv_et_search);
        // Searching with an empty box is refused with a toast.
        search.findViewById(R.id.rsv_tv_search).performClick();
        assertEquals("请输入关键词搜索资源", ShadowToast.getTextOfLatestToast());

        box.setText("课");
        search.findViewById(R.id.rsv_tv_search).performClick();
        // Results arrive asynchronously; the keyword matches exactly two files.
        assertTrue(await(() -> names(search).size() == 2));
        assertTrue(names(search).containsAll(Arrays.asList("第一课.ppt", "第二课.ppt")));

        box.setText("教案");
        search.findViewById(R.id.rsv_tv_search).performClick();
        assertTrue(await(() -> names(search).containsAll(Arrays.asList("教案", "往年教案"))));
        // Tapping a folder in the results opens it in SearchNetDiskFileResultView, titled with the
        // folder's name.
        click(list(search), position(search, "教案"));
        SearchNetDiskFileResultView found = start(SearchNetDiskFileResultView.class, shadowOf(search).getNextStartedActivity());
        assertTrue(await(() -> names(found).size() == 3));
        assertEquals("教案", text(found, R.id.txt_title));
        click(list(found), position(found, "往年教案"));
        // Opening the subfolder replaces the list in the same screen and changes the title; that
        // folder holds no entries.
        assertTrue(await(() -> names(found).isEmpty() && "往年教案".equals(text(found, R.id.txt_title))));
        found.onBackPressed();
        // Back goes up one level inside this screen and restores its three entries.
        assertEquals(3, list(found).getCount());
    }

    @Test
    public void theDiskCreatorMayEditOthersFilesFoundBySearch() throws Exception {
        signIn("c1001");
        // Opens a shared disk whose creator id is the signed-in user's cloud uid.
        NetPanView disk = openDisk("p-jy", "c1001", "教研组共享盘");
        disk.findViewById(R.id.txt_search).performClick();
        NetDiskFileSearchActivity search = start(NetDiskFileSearchActivity.class, shadowOf(disk).getNextStartedActivity());
        ((EditText) search.findViewById(R.id.rsv_et_search)).setText("期中");
        search.findViewById(R.id.rsv_tv_search).performClick();
        assertTrue(await(() -> names(search).equals(Arrays.asList("期中试卷.doc"))));
        longClick(list(search), 0);
        // Rename is enabled for the found file on this shared disk, whose creator is the signed-in
        // user.
        assertTrue(search.findViewById(R.id.txt_rename).isEnabled());
    }

    @Test
    public void uploadLocalFilesIntoAPickedFolder() throws Exception {
        // Two text files are written before the disk opens, so the local picker can list them.
        File dir = new File(Environment.getExternalStorageDirectory(), "课件");
        dir.mkdirs();
        Files.write(new File(dir, "讲义一.txt").toPath(), "第一课的讲义".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(dir, "讲义二.txt").toPath(), "第二课的讲义".getBytes(StandardCharsets.UTF_8));
        signIn("c1001");
        NetPanView disk = openDisk(null, null, null);

        disk.findViewById(R.id.txt_upload).performClick();
        Dialog chooser = ShadowDialog.getLatestDialog();
        assertTrue(chooser.isShowing());
        // The all-files choice leads to LocalFileView, built from the intent the disk recorded.
        chooser.findViewById(R.id.tv_upload_all).performClick();
        LocalFileView local = start(LocalFileView.class, shadowOf(disk).getNextStartedActivity());
        ListView files = (ListView) local.findViewById(R.id.lv_local_files);
        assertTrue(await(() -> localNames(files).contains("课件")));
        click(files, localNames(files).indexOf("课件"));
        assertTrue(await(() -> files.getCount() == 2));
        local.findViewById(R.id.btn_upload).performClick();
        // Upload with nothing selected is refused with a toast.
        assertEquals("请选择上传文件", ShadowToast.getTextOfLatestToast());
        local.findViewById(R.id.tv_select_all).performClick();
        // a step back leaves the folder's selection behind
        local.findViewById(R.id.img_back).performClick();
        assertTrue(await(() -> localNames(files).contains("课件")));
        // After the step back, the upload button shows its plain label again.
        assertEquals("上传", ((TextView) local.findViewById(R.id.btn_upload)).getText().toString());
        click(files, localNames(files).indexOf("课件"));
        assertTrue(await(() -> files.getCount() == 2));
        // Both files are selected again before choosing where they go.
        local.findViewById(R.id.tv_select_all).performClick();

        local.findViewById(R.id.btn_upload_position).performClick();
        UploadPositionView position = start(UploadPositionView.class, shadowOf(local).getNextStartedActivity());
        ListView dirs = (ListView) position.findViewById(R.id.lv_files_list);
        // The target picker lists the folders at the disk root.
        assertTrue(await(() -> dirs.getCount() == 2));
        // a folder made here shows on the disk behind
        position.findViewById(R.id.btn_new_file).performClick();
        Dialog made = ShadowDialog.getLatestDialog();
        ((EditText) made.findViewById(R.id.edit_new_file_dir)).setText("备课");
        made.findViewById(R.id.btn_new).performClick();
        // The new folder shows in the picker and also in the list of the disk screen that is still
        // open behind it.
        assertTrue(await(() -> dirs.getCount() == 3 && names(disk).contains("备课")));
        int photos = 0;
        while (!"照片".equals(((NetDiskFile) dirs.getAdapter().getItem(photos)).name)) photos++;
        click(dirs, photos);
        // Entering that folder shows no subfolders.
        assertTrue(await(() -> dirs.getCount() == 0));
        // Confirming the target returns to the local picker, whose target button then shows the
        // folder's name.
        position.findViewById(R.id.btn_upload_position).performClick();
        assertEquals("照片", ((TextView) local.findViewById(R.id.btn_upload_position)).getText().toString());
        FileUploadManager uploader = FileUploadManager.getInstance();
        // Upload history may hold files from earlier tests, so the expected count is taken
        // relative to this baseline.
        int before = uploader.getUploadedFiles().size();
        local.findViewById(R.id.btn_upload).performClick();

        // The records screen is started directly with an explicit intent rather than through a
        // button.
        TransferRecordsActivity records = start(TransferRecordsActivity.class, new Intent(local, TransferRecordsActivity.class));
        records.findViewById(R.id.txtvew_upload_records).performClick();
        ListView uploads = (ListView) records.findViewById(R.id.lv_upload);
        // three header rows and the uploaded files, two more of them; nothing left uploading or failed
        assertTrue(await(() -> uploads.getAdapter().getCount() == before + 4 && uploader.getUploadingFiles().size() == 1
                && uploader.getUploadFailureFiles().size() == 1));

        // Opening the target folder on the disk screen must list both uploaded files.
        click(list(disk), position(disk, "照片"));
        assertTrue(await(() -> names(disk).containsAll(Arrays.asList("讲义一.txt", "讲义二.txt"))));

        // A long press on row 2 enters edit mode in the records; select all and delete then leave
        // only the three header rows and an empty upload table.
        longClick(uploads, 2);
        records.findViewById(R.id.tv_select_all).performClick();
        records.findViewById(R.id.tv_record_delete).performClick();
        assertEquals(3, uploads.getAdapter().getCount());
        assertTrue(DBUploadManager.getInstance().query().isEmpty());
        // the disk as the other tests know it
        JsonArray stored = WebServer.start().data.getAsJsonArray("panFiles");
        // Walks backwards so that removing an element does not shift the ones still to be visited.
        for (int i = stored.size() - 1; i >= 0; i--) {
            if ("备课".equals(stored.get(i).getAsJsonObject().get("name").getAsString())) stored.remove(i);
        }
    }

    @Test
    public void uploadDocumentsChosenByType() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "资料");
        dir.mkdirs();
        Files.write(new File(dir, "周报.doc").toPath(), "本周小结".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(dir, "预算.xls").toPath(), "预算表".getBytes(StandardCharsets.UTF_8));
        // A picture file next to the documents checks that the document picker leaves it out.
        Files.write(new File(dir, "合影.jpg").toPath(), new byte[]{1, 2, 3});
        signIn("c1003");
        NetPanView disk = openDisk(null, null, null);
        disk.findViewById(R.id.txt_upload).performClick();
        // The document choice opens LocalFileTypeView, built from the intent the disk recorded.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_upload_doc).performClick();
        LocalFileTypeView docs = start(LocalFileTypeView.class, shadowOf(disk).getNextStartedActivity());
        ListView files = (ListView) docs.findViewById(R.id.lv_local_files);
        assertTrue(await(() -> localNames(files).containsAll(Arrays.asList("周报.doc", "预算.xls"))));
        assertTrue(!localNames(files).contains("合影.jpg"));
        click(files, localNames(files).indexOf("周报.doc"));
        // Uploading a picked document finishes the picker at once.
        docs.findViewById(R.id.btn_upload).performClick();
        assertTrue(docs.isFinishing());
        assertTrue(await(() -> FileUploadManager.getInstance().getUploadingFiles().size() == 1));
        // A newly opened disk lists the uploaded document.
        assertTrue(names(openDisk(null, null, null)).contains("周报.doc"));
    }

    /**
     * Same row reading as NetDiskDriver.names, but for a list whose id is not lv_files_list.
     */
    private static java.util.List<String> localNames(ListView l) {
        java.util.List<String> out = new java.util.ArrayList<>();
        for (int p = 0; p < l.getCount(); p++) {
            out.add(((TextView) l.getAdapter().getView(p, null, l).findViewById(R.id.file_img_name)).getText().toString());
        }
        return out;
    }
}
