/*
 * Runs in the background to send stored crash reports to the server, one HTTP POST per crash file.
 * doWork passes the EXCLUDED_SESSION_ID input to FileStore.listCrashFiles, and uploadCrashes then
 * gives each returned file up to five attempts. uploadCrash turns every stored line of a file into
 * one entry of a single request. A file is deleted only after a 200 reply whose body carries an OK
 * status, so any other outcome leaves it on disk for a later run. The work always reports Success.
 */
package pro.userx.server.workers;

import android.content.Context;
import android.util.Log;

import androidx.work.WorkerParameters;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import app.userx.core.FileStore;
import app.userx.core.Logger;
import app.userx.core.Prefs;

import pro.userx.SdkConfig;
import pro.userx.server.BaseService;
import pro.userx.server.model.request.SingleCrashRequest;
import pro.userx.server.model.request.UploadCrashRequest;
import pro.userx.server.model.response.BaseApiResponse;
import pro.userx.server.model.response.Status;

public class UploadCrashWorker extends BaseService {

    public UploadCrashWorker(Context context, WorkerParameters params) {
        super(context, params);
    }

    @Override
    public Result doWork() {
        uploadCrashes(getInputData().getString("EXCLUDED_SESSION_ID"));
        return new Result.Success();
    }

    private void uploadCrashes(String sessionId) {
        try {
            // A failure while listing or walking the files reaches the outer catch, which logs a
            // fixed debug line and skips every remaining file.
            List<File> files = FileStore.listCrashFiles(sessionId);
            for (File f : files) {
                boolean isSuccess = false;

                // Another attempt happens only when uploadCrash throws. Network errors are caught
                // inside it, so only errors from reading or parsing the file, before its try
                // block, use up the five attempts.
                for (int i = 0; !isSuccess && i < 5; i++) {
                    try {
                        isSuccess = uploadCrash(f);
                    } catch (Exception e) {
                        Logger.logThrowable("UploadService", e);
                    }
                }
            }
        } catch (Exception e) {
            Logger.logDebug(">>uploadc", "crash");
        }
    }

    private boolean uploadCrash(File f) {
        Logger.logInfo("Upload crash");

        UploadCrashRequest request = new UploadCrashRequest(getApplicationContext());
        // The stored content is cast to a list of JSON strings, and each one is parsed into a
        // SingleCrashRequest; all of them go out together in one request.
        List<String> list = (List<String>) FileStore.readData(f);
        for (String s : list) {
            SingleCrashRequest json = serializer.fromJson(s, SingleCrashRequest.class);
            request.crashes.add(json);
        }

        try {
            URL url = new URL(SdkConfig.buildUrl(Prefs.getApiKey()) + "api/uploadCrash");
            HttpURLConnection connection = (HttpURLConnection)url.openConnection();
            if (connection instanceof HttpsURLConnection) {
                ((HttpsURLConnection)connection).setSSLSocketFactory(consoleSslContext.getSocketFactory());
            }

            connection.setRequestMethod("POST");
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("Api-Key", Prefs.getApiKey());
            connection.setRequestProperty("Sdk-Version", "180");
            connection.setDoOutput(true);
            connection.setRequestProperty("Connection", "Close");
            connection.setDoInput(true);
            connection.connect();

            DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
            wr.write(serializer.toJson(request).getBytes("UTF-8"));
            wr.flush();
            wr.close();

            int responseCode = connection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                BufferedReader inputStream = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                BaseApiResponse response = serializer.fromJson(inputStream, BaseApiResponse.class);
                // Statuses are compared by getValue. Only an OK status deletes the file, which
                // keeps it out of the next listing.
                if (response.status.getValue() == Status.OK.getValue()) {
                    f.delete();
                }
            }
            Log.i("UserX", "Upload crash success");
        } catch (Exception | OutOfMemoryError e) {
            Logger.logThrowable("uploadData", e);
        }
        // True is returned whether or not the server accepted the crashes, so the caller moves on
        // after one network attempt. An undeleted file is picked up again on the next run.
        return true;
    }

}
