/*
 * Downloads an SMS module APK and then hands it to the system package installer. onCreate reuses
 * the process-wide SmsModuleInstaller kept in its static instance field and registers an
 * InstallListener on it. It also wires the start and install views to one click listener, and
 * onDestroy detaches the listener again. The installer's downloading flag, byte counters and apk
 * path are shared state, read both by updateViews and by the listener callbacks. The download
 * itself runs on a new thread through SmsModuleDownloader, and the download extra makes onCreate
 * press the start view itself once everything is wired.
 */
package ru.dalvetix.screens.settings;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.leeloostore.R;

import java.io.File;

import app.config.AppConfig;
import app.sms2.SmsModuleDownloader;
import app.sms2.SmsModuleInstaller;
import app.salon.ui.BaseActivity;
import app.util.AppUtils;
import app.util.LinkSpanBuilder;
import app.log.CrashLogger;

import ru.dalvetix.SalonApp;

public class SmsModuleInstallActivity extends BaseActivity {


    public ProgressBar progressBar;
    public TextView downloadText;
    public TextView startSmsView;
    public TextView installSmsView;
    public TextView helpView;
    /**
     * Same object as SmsModuleInstaller.instance, so a download started from an earlier instance
     * of this screen is still seen here.
     */
    public SmsModuleInstaller downloader;

    /**
     * Resting layout used when no download is being reported. The start view is always visible,
     * labelled "start again" once downloaded and "start download" otherwise. The install view
     * appears only after a download finishes.
     */
    private void updateViews() {
        progressBar.setVisibility(downloader.downloading ? View.VISIBLE : View.INVISIBLE);
        if (downloader.isDownloaded()) {
            downloadText.setVisibility(View.VISIBLE);
            downloadText.setText(R.string.sms_sender_download_ok);
        } else {
            downloadText.setVisibility(downloader.downloading ? View.VISIBLE : View.INVISIBLE);
        }
        installSmsView.setVisibility(downloader.isDownloaded() ? View.VISIBLE : View.GONE);
        startSmsView.setVisibility(View.VISIBLE);
        startSmsView.setText(downloader.isDownloaded() ? R.string.sms_sender_start_again : R.string.sms_sender_start_download);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setActionBarTitle(getString(R.string.profile_sms_module_title));
        setContentView(R.layout.activity_sms_download);

        progressBar = findView(R.id.progress_bar);
        downloadText = findView(R.id.download_in_progress);
        startSmsView = findView(R.id.start_sms);
        installSmsView = findView(R.id.install_sms);
        helpView = findView(R.id.sms_help);
        new LinkSpanBuilder(this).applyTo(helpView);

        // Created lazily by whichever instance of this screen opens first, with that activity
        // passed to the constructor; later screens reuse it.
        if (SmsModuleInstaller.instance == null) {
            SmsModuleInstaller.instance = new SmsModuleInstaller(this);
        }

        downloader = SmsModuleInstaller.instance;

        File apkFile = new File(downloader.getApkPath());
        // An apk file on disk while the installer is neither downloading nor reports a finished
        // download is deleted before any view is drawn.
        if (apkFile.exists() && !downloader.downloading && !downloader.isDownloaded()) {
            apkFile.delete();
        }

        SmsModuleInstaller.InstallListener listener = new SmsModuleInstaller.InstallListener() {

            @Override
            public void onDownloadProgress(long totalSize) {

                CrashLogger.instance.log("SmsModuleInstallActivity", "Sms app downloading started");

                progressBar.setVisibility(View.VISIBLE);
                downloadText.setVisibility(View.VISIBLE);
                downloadText.setText(R.string.sms_sender_download_in_progress);

                progressBar.setProgress(downloader.downloadedBytes);
                progressBar.setMax(downloader.totalBytes);

                startSmsView.setVisibility(View.GONE);
                installSmsView.setVisibility(View.GONE);
            }

            @Override
            public void onDownloadStarted(long totalBytes) {
                AppUtils.hideProgress(false);
                onDownloadProgress(totalBytes);
            }

            @Override
            public void onDownloadCompleted() {
                updateViews();
            }

            @Override
            public void onDownloadError() {
                // The error path must also hide the progress dialog from the start click, because
                // onDownloadStarted may never have run.
                AppUtils.hideProgress(false);
                updateViews();
            }

        };

        // One listener serves both views and picks its action by view id.
        View.OnClickListener buttonClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                switch (v.getId()) {
                    case R.id.start_sms:
                        // start the module download unless one is already running
                        CrashLogger.instance.log("SmsModuleInstallActivity", "Sms app downloading start pressed");
                        // The progress dialog is hidden again right away if a download is already
                        // running; otherwise onDownloadStarted or onDownloadError hides it.
                        AppUtils.showProgress(false);
                        CrashLogger.instance.log("SmsModuleInstallActivity", "Sms app downloading start pressed");
                        SmsModuleInstaller installer = downloader;
                        // PRODUCTION fetches the release build path, and every other environment
                        // fetches the stage debug build; both are under AppConfig.apiUrl.
                        String url = AppConfig.environment == SalonApp.Environment.PRODUCTION
                                ? AppConfig.apiUrl + "/public/android-pkg/smsdis/app-smsdis-production-release-v1.0.12(13).apk"
                                : AppConfig.apiUrl + "/public/android-pkg/smsdis/app-smsdis-stage-debug-v1.0.12(13).apk";
                        // The flag and counters are set on the UI thread before the thread starts,
                        // so a second press arriving before the downloader runs sees downloading
                        // true and starts nothing.
                        if (!installer.downloading) {
                            installer.downloading = true;
                            installer.totalBytes = 0;
                            installer.downloadedBytes = 0;
                            new Thread(new SmsModuleDownloader(installer, url)).start();
                        } else {
                            CrashLogger.instance.log("SmsModuleDownloader", "Sms app downloading already in progress");
                            AppUtils.hideProgress(false);
                        }
                        break;
                    case R.id.install_sms:
                        // install the downloaded apk

                        final Intent intent;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            String authority = getApplicationContext().getPackageName() + ".managers.file.AppFileProvider";

                            File file = new File(downloader.getApkPath());

                            Uri contentUri = FileProvider.getUriForFile(SmsModuleInstallActivity.this, authority, file);

                            intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                            intent.setData(contentUri);
                            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        } else {
                            // Before N, a plain file URI with the APK MIME type and ACTION_VIEW is
                            // enough for the package installer.
                            File toInstall = new File(downloader.getApkPath());
                            Uri apkUri = Uri.fromFile(toInstall);
                            intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }

                        startActivity(intent);
                        // The screen closes as soon as the installer is launched.
                        finish();
                        break;
                    default:
                        break;
                }
            }
        };

        startSmsView.setOnClickListener(buttonClickListener);
        installSmsView.setOnClickListener(buttonClickListener);

        // Attached after both views are wired and cleared in onDestroy, so callbacks never reach a
        // destroyed screen.
        downloader.listener = listener;


        // Exactly one of these two branches runs: a running download is drawn from the current
        // counters, otherwise the resting layout is drawn.
        if (downloader.downloading) {
            listener.onDownloadProgress(downloader.totalBytes);
        }

        if (!downloader.downloading) {
            updateViews();
        }

        // Runs last, so the listener is already attached when the download it starts reports back.
        if (getIntent().hasExtra(EXTRA_DOWNLOAD_START)) {
            buttonClickListener.onClick(startSmsView);
        }
    }

    @Override
    protected void onDestroy() {
        downloader.listener = null;
        super.onDestroy();
    }

    public static void startForResult(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, SmsModuleInstallActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Does nothing when the fragment is detached; the result goes to the fragment's
     * onActivityResult.
     */
    public static void startForResult(Fragment fragment, int requestCode) {
        if (fragment.getActivity() != null) {
            Intent intent = new Intent(fragment.getActivity(), SmsModuleInstallActivity.class);
            fragment.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Key is prefixed with the class's simple name; only its presence is checked, not its value.
     */
    private static final String EXTRA_DOWNLOAD_START = SmsModuleInstallActivity.class
            .getSimpleName() + ".EXTRA_DOWNLOAD_START";

    /**
     * Same as startForResult, but the screen starts the download on its own when it opens.
     */
    public static void startForDownload(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, SmsModuleInstallActivity.class);
        intent.putExtra(EXTRA_DOWNLOAD_START, true);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

}
