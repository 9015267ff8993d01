/*
 * Exercises the settings screen with the signed-in teacher. Each row must start its screen, and
 * clearing the cache must remove downloaded packages and the login flag. The update check first
 * reports the app current; once the server's version is raised, it downloads the package and
 * starts the installer. The server's version object is shared data, so each test that raises it
 * puts it back in a finally block. The update dialog is found through Robolectric's record of
 * shown dialogs.
 */
package com.iflytek.gansuyun.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.iflytek.gansuyun.R;
import com.iflytek.gansuyun.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** J8 and J3: the settings rows, clearing the cache, and the update check with the download handed to the installer. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /**
     * This is the same preference file the app keeps its login flag in, reached through the
     * Robolectric application so the test and the activity read one store.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", 0);
    }

    /** The update dialog (dialog_check), once it shows. */
    private static Dialog updateDialog() {
        // Scans every dialog shown so far and takes the first one still showing that has the yes
        // button; it returns null while none is up, which is what the waits poll on.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing() && d.findViewById(R.id.yes) != null) return d;
        return null;
    }

    @Test
    public void rowsAndClearCache() throws Exception {
        SignedIn.as("cy_liteacher");
        // Set here so that the clear below can be seen to reset it.
        prefs().edit().putBoolean("IsLogined", true).commit();
        // A downloaded package is planted under external storage so the clear has a file to
        // remove.
        File apks = new File(Environment.getExternalStorageDirectory(), "iflytek/EduCloud/DownloadApks");
        apks.mkdirs();
        Files.write(new File(apks, "作业本.apk").toPath(), new byte[]{1, 2, 3});
        SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("李老师", ((TextView) a.findViewById(R.id.setting_name)).getText().toString());
        int[] rows = {R.id.setting_info, R.id.setting_password, R.id.setting_about};
        String[] screens = {"setting.InfoActivity", "setting.PasswordActivity", "setting.AboutActivity"};
        // Rows and screens are paired by index. getNextStartedActivity consumes the recorded
        // start, so each iteration sees only the screen its own click started.
        for (int i = 0; i < rows.length; i++) {
            a.findViewById(rows[i]).performClick();
            assertEquals("com.iflytek.gansuyun.views." + screens[i], shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }

        a.findViewById(R.id.setting_clear_cache).performClick();
        // The confirm dialog is a DialogFragment whose commit is posted; idling the main looper
        // lets it attach so it can be found by its tag.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Dialog confirm = ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("clear_cache")).getDialog();
        confirm.findViewById(com.iflytek.im.R.id.dialog_btn_right).performClick();
        String done = a.getString(R.string.clear_cache_success);
        // The clear finishes asynchronously, so the test polls for up to 10 s for the success
        // toast before checking its effects.
        assertTrue(SignedIn.await(() -> done.equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertFalse(apks.exists());
        assertFalse(prefs().getBoolean("IsLogined", true));
    }

    @Test
    public void updateCheckDownloadsAndHandsToTheInstaller() throws Exception {
        SignedIn.as("cy_liteacher");
        // This is a live reference into the server's data: changing its properties below changes
        // what the next update check answers.
        JsonObject version = SignedIn.server().data.getAsJsonObject("version");
        SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
        a.findViewById(R.id.check_update).performClick();
        // With the served version left as it is, the check ends in the up-to-date toast and no
        // update dialog.
        assertTrue(SignedIn.await(() -> "您已经是最新版本".equals(ShadowToast.getTextOfLatestToast()), 10000));

        File apk = new File(Environment.getExternalStorageDirectory(), "iflytek/Apks/EduCloudClient.apk");
        PackageManager pm = a.getPackageManager();
        // The installed package and the archive at the download path are given the same signature,
        // so both report a matching key; the signature bytes themselves carry no meaning here.
        Signature key = new Signature("0a0b0c");
        shadowOf(pm).getInternalMutablePackageInfo(a.getPackageName()).signatures = new Signature[]{key};
        PackageInfo archive = new PackageInfo();
        archive.packageName = a.getPackageName();
        archive.signatures = new Signature[]{key};
        shadowOf(pm).setPackageArchiveInfo(apk.getAbsolutePath(), archive);
        // Raising the served version code to 2 makes the next check offer an update. The finally
        // block puts it back to 1 even when an assertion fails, so later tests see the original
        // data.
        version.addProperty("VersionCode", 2);
        try {
            a.findViewById(R.id.check_update).performClick();
            assertTrue(SignedIn.await(() -> updateDialog() != null, 10000));
            TextView now = (TextView) updateDialog().findViewById(R.id.yes);
            assertEquals("立即更新", now.getText().toString());
            now.performClick();
            // The download runs in the background. The wait ends once any activity start is
            // recorded, and it only peeks so that the start stays available for the checks below.
            assertTrue(SignedIn.await(() -> shadowOf(a).peekNextStartedActivity() != null, 10000));
        } finally {
            version.addProperty("VersionCode", 1);
        }
        Intent install = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apk.getAbsolutePath(), install.getData().getPath());
        // The file written to storage must equal, read as UTF-8 text, the package body the server
        // holds under that path.
        String served = SignedIn.server().data.getAsJsonObject("packages").get("/apk/EduCloudClient.apk").getAsString();
        assertEquals(served, new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
        // The dialog stays up after the download, and its percentage must read full.
        assertEquals("100%", ((TextView) updateDialog().findViewById(R.id.percent)).getText().toString());
    }

    @Test
    public void forcedUpdateAtLoginLeavesTheApp() throws Exception {
        JsonObject version = SignedIn.server().data.getAsJsonObject("version");
        // Setting version code 2 with MustUpdate set makes the login screen's own check show the
        // update dialog, whose no button then reads as exit.
        version.addProperty("VersionCode", 2);
        version.addProperty("MustUpdate", 1);
        try {
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            assertTrue(SignedIn.await(() -> updateDialog() != null, 10000));
            TextView exit = (TextView) updateDialog().findViewById(R.id.no);
            assertEquals("退出应用", exit.getText().toString());
            // Pressing exit must finish the login activity, leaving the app.
            exit.performClick();
            assertTrue(login.isFinishing());
        } finally {
            version.addProperty("VersionCode", 1);
            version.addProperty("MustUpdate", 0);
        }
    }
}
