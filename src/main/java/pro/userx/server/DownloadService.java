/*
 * Fetches the client configuration from the server as a WorkManager job and stores it in shared
 * preferences. doWork reports success only when the POST got HTTP 200 and its body parsed; any
 * other code or an exception yields failure. A parsed body is applied by its status. OK copies
 * each setting and clears the inactive window, and ACCOUNT_INACTIVE stores a window that
 * SdkInitializer later enforces. Errors other than OTHER_ERROR mark the config as not loaded.
 */
package pro.userx.server;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.work.WorkerParameters;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import app.userx.core.SdkUtils;

import app.userx.core.Logger;
import app.userx.core.Prefs;

import pro.userx.SdkConfig;
import pro.userx.server.model.request.ClientConfigsRequest;
import pro.userx.server.model.response.ClientConfigApiResponse;
import pro.userx.server.model.response.ErrorCode;
import pro.userx.server.model.response.SendingMethod;
import pro.userx.server.model.response.Status;

public class DownloadService extends BaseService {

    public DownloadService(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public Result doWork() {
        return downloadConfigs() ? new Result.Success() : new Result.Failure();
    }


    private boolean downloadConfigs() {
        Logger.logInfo("Download configs");
        try {
            // buildUrl ignores its key and returns the configured API server plus "/", so the
            // endpoint is that server's api/getConfigs.
            URL url = new URL(SdkConfig.buildUrl(Prefs.getApiKey()) + "api/getConfigs");
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

            if (urlConnection instanceof HttpsURLConnection) {
                HttpsURLConnection httpsURLConnection = (HttpsURLConnection) urlConnection;
                // HTTPS connections trust only the console certificates from BaseService. If that
                // context failed to build, it is null, this call throws, and the catch below turns
                // that into a false result.
                httpsURLConnection.setSSLSocketFactory(consoleSslContext.getSocketFactory());
            }

            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setRequestProperty("Accept", "application/json");
            // Api-Key carries the full stored key, and Sdk-Version is a fixed "180".
            urlConnection.setRequestProperty("Api-Key", Prefs.getApiKey());
            urlConnection.setRequestProperty("Sdk-Version", "180");

            urlConnection.setDoOutput(true);
            urlConnection.setRequestProperty("Connection", "Close");
            urlConnection.setDoInput(true);
            urlConnection.connect();

            // The body is a ClientConfigsRequest built from the application context, sent as UTF-8
            // JSON after connecting.
            DataOutputStream dataOutputStream = new DataOutputStream(urlConnection.getOutputStream());
            ClientConfigsRequest dataRequest = new ClientConfigsRequest(getApplicationContext());

            dataOutputStream.write(serializer.toJson(dataRequest).getBytes("UTF-8"));
            dataOutputStream.flush();
            dataOutputStream.close();

            // Only a 200 reaches the parsing branch. Every other code falls through to return
            // false, so WorkManager sees a failure.
            if (urlConnection.getResponseCode() != 200) {
                Log.i("UserX", "Download configs success");
            } else {
                BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

                ClientConfigApiResponse response = serializer.fromJson(br, ClientConfigApiResponse.class);

                // Status is compared by its numeric value. Each setting is committed through its
                // own editor, so settings written before a failure stay stored.
                if (response.status.getValue() == Status.OK.getValue()) {
                    Prefs.setSaveVideoAllowed(response.data.allowSaveVideo);

                    int fps = response.data.fps;
                    SharedPreferences.Editor editor = Prefs.store.preferences.edit();
                    editor.putInt("FPS", fps);
                    editor.commit();

                    SendingMethod sendingMethod = response.data.sendingMethod;
                    SharedPreferences.Editor editor2 = Prefs.store.preferences.edit();
                    // A null sending method throws here. The settings already committed stay, and
                    // the method returns false without writing LAST_CONFIG_TIMESTAMP.
                    editor2.putString("SENDING_METHOD", sendingMethod.name());
                    editor2.commit();

                    boolean crashlyticsEnabled = response.data.crashlyticsEnabled;
                    SharedPreferences.Editor editor4 = Prefs.store.preferences.edit();
                    editor4.putBoolean("CRASHLYTICS_ENABLED", crashlyticsEnabled);
                    editor4.commit();

                    boolean googleAnalyticsEnabled = response.data.googleAnalyticsEnabled;
                    SharedPreferences.Editor editor6 = Prefs.store.preferences.edit();
                    editor6.putBoolean("GA_ENABLED", googleAnalyticsEnabled);
                    editor6.commit();

                    boolean needToUploadAppIcon = response.data.needToUploadAppIcon;
                    SharedPreferences.Editor editor8 = Prefs.store.preferences.edit();
                    editor8.putBoolean("NEED_TO_UPLOAD_APP_ICON", needToUploadAppIcon);
                    editor8.commit();

                    boolean allowRecordSession = response.data.allowRecordSession;
                    SharedPreferences.Editor editor10 = Prefs.store.preferences.edit();
                    editor10.putBoolean("ALLOW_RECORD_SESSION", allowRecordSession);
                    editor10.commit();

                    boolean manualVideoRecordEnabled = response.data.manualVideoRecordEnabled;
                    SharedPreferences.Editor editor12 = Prefs.store.preferences.edit();
                    editor12.putBoolean("MANUAL_VIDEO_RECORD_ENABLED", manualVideoRecordEnabled);
                    editor12.commit();

                    boolean debug = response.data.debug;
                    SharedPreferences.Editor editor14 = Prefs.store.preferences.edit();
                    editor14.putBoolean("DEBUG", debug);
                    editor14.commit();

                    boolean screensCompareDisabled = response.data.screensCompareDisabled;
                    SharedPreferences.Editor editor16 = Prefs.store.preferences.edit();
                    editor16.putBoolean("SCREENS_COMPARE_DISABLED", screensCompareDisabled);
                    editor16.commit();

                    // Writing zero turns off the inactive check in SdkInitializer, which needs a
                    // positive ACCOUNT_INACTIVE_TIME.
                    SharedPreferences.Editor editor18 = Prefs.store.preferences.edit();
                    editor18.putLong("ACCOUNT_INACTIVE_TIME", 0L);
                    editor18.commit();

                    Prefs.setConfigLoaded(true);

                } else if (response.errorCode == ErrorCode.ACCOUNT_INACTIVE) {
                    Log.e("UserX", serializer.toJson(response));

                    // The window is millis long from now and tied to the current version code. For
                    // example, millis of 86400000 blocks initialization for a day unless the app
                    // is updated first.
                    long millis = response.data.millis;
                    SharedPreferences.Editor editor = Prefs.store.preferences.edit();
                    editor.putLong("ACCOUNT_INACTIVE_TIME", millis);
                    editor.commit();

                    long startTime = System.currentTimeMillis();
                    SharedPreferences.Editor editor2 = Prefs.store.preferences.edit();
                    editor2.putLong("ACCOUNT_INACTIVE_START_TIME", startTime);
                    editor2.commit();

                    long versionCode = SdkUtils.getVersionCode(getApplicationContext());
                    SharedPreferences.Editor editor4 = Prefs.store.preferences.edit();
                    editor4.putLong("VERSION_CODE", versionCode);
                    editor4.commit();

                    Prefs.setConfigLoaded(false);
                } else if (response.errorCode != ErrorCode.OTHER_ERROR) {
                    Log.e("UserX", serializer.toJson(response));

                    Prefs.setConfigLoaded(false);
                }
                // Every parsed 200 response, whatever its status, records the time of this attempt
                // and counts as success.
                long currentTimeMillis = System.currentTimeMillis();
                SharedPreferences.Editor editor = Prefs.store.preferences.edit();
                editor.putLong("LAST_CONFIG_TIMESTAMP", currentTimeMillis);
                editor.commit();
                return true;
            }
        } catch (Exception e) {
            Logger.logThrowable("downloadData", e);
        } catch (OutOfMemoryError e) {
            Logger.logThrowable("downloadData", e);
        }
        return false;
    }
}
