/*
 * Copies a file from a URL named in each start intent into a local file, one download at a time on
 * a single worker thread. It then records the song in Database with its url pointing at the saved
 * file. A static counter tracks queued and running downloads, so isDownloading answers without
 * binding to the service.
 */
package com.welbeza.niemphatngungon;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import app.calnoro.Database;
import app.models.Song;

/**
 * Downloads songs one after another and records each finished file in the Database.
 * START and ADD both queue the download; an idle queue starts it at once.
 */
public class DownloadService extends Service {

    private static DownloadService instance;
    /**
     * Goes up by one for each start command and down by one after each download finishes, whether
     * the download worked or not.
     */
    private static final AtomicInteger pending = new AtomicInteger();
    private final ExecutorService queue = Executors.newSingleThreadExecutor();

    public static DownloadService getInstance() {
        return instance;
    }

    public static boolean isDownloading() {
        return pending.get() > 0;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    @Override
    public void onDestroy() {
        instance = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Counted before queuing, so isDownloading is true as soon as the command arrives.
        pending.incrementAndGet();
        queue.execute(() -> {
            download(intent);
            pending.decrementAndGet();
            // Stops only once the last queued download is done.
            stopSelf(startId);
        });
        return START_NOT_STICKY;
    }

    private void download(Intent intent) {
        Song song = (Song) intent.getSerializableExtra("item");
        File file = new File(intent.getStringExtra("file_path"), intent.getStringExtra("file_name"));
        try (InputStream in = new URL(intent.getStringExtra("downloadUrl")).openStream();
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A failed copy records nothing, but the worker still lowers the counter and calls
            // stopSelf after download returns.
            return;
        }
        // The stored copy resets views and downloads to "0" and favourite to false.
        new Database(this).addDownload(new Song(song.getId(), Uri.fromFile(file).toString(), song.getImageUrl(),
                song.getTitle(), song.getRating(), "0", "0", false));
    }
}
