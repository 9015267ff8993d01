// Stand-in of afinal's net.tsz.afinal.FinalHttp (not served by any registry): only the download the app
// calls. It fetches the URL on a background thread into the target file and reports on the main thread.
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import net.tsz.afinal.http.AjaxCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FinalHttp {

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);
    private static final long PROGRESS_INTERVAL_MS = 200;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Returns nothing, unlike afinal's download, which returns an HttpHandler whose stop() ends
     * the transfer; here a started download cannot be stopped from outside and runs until it
     * finishes or fails.
     */
    public void download(String url, String target, AjaxCallBack<File> callBack) {
        download(url, target, false, callBack);
    }

    /** With isResume, a file that is already there is continued from its length (a Range request). */
    public void download(final String url, final String target, final boolean isResume,
            final AjaxCallBack<File> callBack) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                fetch(url, new File(target), isResume, callBack);
            }
        });
    }

    private void fetch(String url, final File file, boolean isResume, final AjaxCallBack<File> callBack) {
        HttpURLConnection conn = null;
        try {
            long have = isResume && file.exists() ? file.length() : 0;
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            if (have > 0) {
                conn.setRequestProperty("Range", "bytes=" + have + "-");
            }
            final int code = conn.getResponseCode();
            if (code == 416 && have > 0) {
                post(callBack, file, null, 0, null);
                return;
            }
            if (code >= 300) {
                post(callBack, null, new IOException("HTTP " + code), code, conn.getResponseMessage());
                return;
            }
            boolean append = have > 0 && code == 206;
            long current = append ? have : 0;
            long length = conn.getContentLengthLong();
            final long count = length < 0 ? -1 : current + length;
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file, append);
            try {
                byte[] buf = new byte[8192];
                long last = 0;
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    current += n;
                    long now = SystemClock.uptimeMillis();
                    if (count > 0 && (now - last >= PROGRESS_INTERVAL_MS || current == count)) {
                        last = now;
                        final long c = current;
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callBack.onLoading(count, c);
                            }
                        });
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            post(callBack, file, null, 0, null);
        } catch (IOException e) {
            post(callBack, null, e, 0, e.getMessage());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void post(final AjaxCallBack<File> callBack, final File file, final Throwable t, final int errorNo,
            final String msg) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (t == null) {
                    callBack.onSuccess(file);
                } else {
                    callBack.onFailure(t, errorNo, msg);
                }
            }
        });
    }
}
