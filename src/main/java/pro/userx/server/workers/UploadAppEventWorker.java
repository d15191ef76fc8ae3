/*
 * Runs in the background to post one app-event record, built from the application context, as JSON
 * to the endpoint derived from the stored API key. doWork makes a single attempt through
 * initSslContexts and maps its boolean to Success or Retry. Only a thrown Exception or
 * OutOfMemoryError counts as failure; any HTTP status that comes back, including an error status,
 * ends the work as Success.
 */
package pro.userx.server.workers;

import android.content.Context;

import androidx.work.WorkerParameters;

import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import app.userx.core.Logger;
import app.userx.core.Prefs;

import pro.userx.SdkConfig;
import pro.userx.server.BaseService;
import pro.userx.server.model.request.AppEventRequest;

public class UploadAppEventWorker extends BaseService {

    @Override
    public Result doWork() {
        // A false result becomes Retry, so WorkManager schedules the upload again under its
        // backoff policy; true ends the work as Success.
        return initSslContexts() ? new Result.Success() : new Result.Retry();
    }

    public UploadAppEventWorker(Context context, WorkerParameters params) {
        super(context, params);
    }

    /**
     * Returns false when the request throws, so doWork asks WorkManager to retry the upload.
     */
    private boolean initSslContexts() {
        Context context = getApplicationContext();
        AppEventRequest request = new AppEventRequest(context);

        try {
            URL url = new URL(SdkConfig.buildUrl(Prefs.getApiKey()) + "api/appevent");
            HttpURLConnection connection = (HttpURLConnection)url.openConnection();
            // Only HTTPS connections get the socket factory from the base class's
            // consoleSslContext; a plain HTTP URL would keep the default connection settings.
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

            // The body is the request serialized to JSON and encoded as UTF-8 to match the
            // Content-Type header. It must be fully written and closed before getResponseCode,
            // which waits for the reply within the 30-second read timeout.
            DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
            wr.write(serializer.toJson(request).getBytes("UTF-8"));
            wr.flush();
            wr.close();

            int responseCode = connection.getResponseCode();
            // The status code only decides whether a trace line is written; a non-200 reply still
            // reaches return true and is not retried.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                Logger.logTrace(UploadAppEventWorker.class.getSimpleName(), "uploadAppEvent success");
            }
            Logger.logInfo("Upload app event success");
        } catch (Exception | OutOfMemoryError e) {
            Logger.logThrowable("uploadData", e);
            return false;
        }
        return true;
    }

}
