/*
 * Runs on a worker thread and streams the file at url into the installer's APK path, writing byte
 * counts into the shared installer and posting start, progress, completion or error callbacks to
 * the installer's handler. Every callback goes through postToMain, so it is dropped if no listener
 * is set when it runs. On success the content length is saved in preferences, and isDownloaded
 * later compares the file size against that value.
 */
package app.sms2;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import app.analytics.Analytics;
import app.log.CrashLogger;

/**
 * Downloads APK file with SMS module to constant place
 */
public class SmsModuleDownloader implements Runnable {

    public final SmsModuleInstaller installer;
    public final String url;

    @Override
    public void run() {
        try {
            URL download = new URL(url);

            URLConnection connection = download.openConnection();
            connection.connect();
            // might be -1: server did not report the length

            installer.totalBytes = connection.getContentLength();
            // download the file
            InputStream input = new BufferedInputStream(download.openStream(), 16 * 1024);
            // Opening the output truncates any earlier APK already at this path.
            OutputStream output = new FileOutputStream(installer.getApkPath());

            SmsModuleInstaller.postToMain(installer, () -> installer.listener.onDownloadStarted(installer.totalBytes));

            // Reads up to 4 KiB per call, and each chunk posts a progress callback, so a 1 MiB
            // file posts at least 256 of them.
            byte data[] = new byte[4 * 1024];
            int count;
            while ((count = input.read(data)) != -1) {
                installer.downloadedBytes += count;
                output.write(data, 0, count);

                SmsModuleInstaller.postToMain(installer, () -> {
                    installer.listener.onDownloadProgress(installer.downloadedBytes);
                });
            }

            output.flush();
            output.close();
            input.close();

            SmsModuleInstaller.postToMain(installer, () -> {

                // The saved size must equal the file length for isDownloaded to report true;
                // commit writes it synchronously on the main thread.
                installer.context.getSharedPreferences("salon_preferences", Context.MODE_PRIVATE)
                        .edit()
                        .putLong(SmsModuleInstaller.PREF_SMS_MODULE_FILE_SIZE, installer.totalBytes)
                        .commit();

                installer.downloading = false;
                installer.listener.onDownloadCompleted();
                Analytics.AnalyticsEvent.BrowseDownloadSmsApp.sendEvent();
            });
        } catch (Exception e) {

            CrashLogger.instance.log("SmsModuleDownloader", "Downloading error:");
            CrashLogger.instance.logException(e);

            SmsModuleInstaller.postToMain(installer, () -> {
                installer.listener.onDownloadError();
            });
        }
        finally {
            // This runs on the worker thread as soon as the stream work ends, so downloading can
            // already be false before the posted completion or error callback has run.
            installer.downloading = false;
        }
    }

    public SmsModuleDownloader(SmsModuleInstaller installer, String url) {
        this.installer = installer;
        this.url = url;
    }
}
