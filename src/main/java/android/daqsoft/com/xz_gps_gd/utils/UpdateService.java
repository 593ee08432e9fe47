/*
 * Downloads the file named by the "updatepath" extra into the app's external files directory as
 * the "app_name" extra plus ".apk", then opens the package installer on it. Each start command
 * runs the download on its own thread and posts the outcome to the main looper. There it either
 * starts the install activity or shows a "下载失败" toast, and in both cases the service then stops
 * itself.
 */
package android.daqsoft.com.xz_gps_gd.utils;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.io.File;
import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;

/**
 * @类名：UpdateService
 * @描述：下载新版本安装包并打开安装
 */
public class UpdateService extends Service {

    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final String appName = intent.getStringExtra("app_name");
        final String updatePath = intent.getStringExtra("updatepath");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The blocking download runs off the main thread; a file left with the same
                    // name is written over.
                    final File file = download(updatePath, new File(getExternalFilesDir(null), appName + ".apk"));
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Intent install = new Intent(Intent.ACTION_VIEW);
                            install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                            // NEW_TASK is required because the activity is started from a Service
                            // context, which has no task of its own.
                            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(install);
                            // Stopping only after the installer intent is sent keeps the service
                            // alive for the whole download.
                            stopSelf();
                        }
                    });
                } catch (IOException e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            HelpUtils.showToast(UpdateService.this, "下载失败");
                            stopSelf();
                        }
                    });
                }
            }
        }).start();
        // If the process is killed, the command is not redelivered, so an interrupted download is
        // dropped.
        return START_NOT_STICKY;
    }

    private File download(String url, File file) throws IOException {
        // execute blocks the calling thread, which is why download is only called from the worker
        // thread.
        Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute();
        try {
            // Non-2xx replies become an IOException, so the worker shows the failure toast instead
            // of saving an error page.
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            BufferedSink sink = Okio.buffer(Okio.sink(file));
            sink.writeAll(response.body().source());
            sink.close();
            return file;
        } finally {
            // The response is closed even when the status check throws.
            response.close();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
