/*
 * Runs in the background to read the host application's icon from PackageManager, turn it into a
 * PNG, Base64-encode it and post it in a JSON request to the endpoint derived from the stored API
 * key. doWork maps the helper's boolean to Success or Failure. The helper catches every Exception
 * and OutOfMemoryError, logs it, and does not rethrow.
 */
package pro.userx.server.workers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Base64;
import android.util.Log;

import androidx.work.WorkerParameters;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import app.userx.core.SdkUtils;

import app.userx.core.Logger;
import app.userx.core.Prefs;

import pro.userx.SdkConfig;
import pro.userx.server.BaseService;
import pro.userx.server.model.request.UploadAppIconRequest;
import pro.userx.server.model.response.BaseApiResponse;

public class UploadIconWorker extends BaseService {

    @Override
    public Result doWork() {
        // Failure, unlike the Retry used by the app-event worker, tells WorkManager not to run
        // this work again.
        return initSslContexts() ? new Result.Success() : new Result.Failure();
    }

    public UploadIconWorker(Context context, WorkerParameters params) {
        super(context, params);
    }

    private boolean initSslContexts() {
        Logger.logInfo("Upload icon");

        try {
            // getApplicationIcon throws NameNotFoundException for an unknown package name; like
            // every other error in this block, it is caught and logged.
            Drawable drawableIcon = getApplicationContext().getPackageManager().getApplicationIcon(
                    getApplicationContext().getPackageName());
            Bitmap bitmapImage = SdkUtils.drawableToBitmap(drawableIcon);

            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument of 100 does not change the output. The full
            // icon is held in memory as a byte array and again as a Base64 string.
            bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
            byte[] byteArray = byteArrayOutputStream.toByteArray();

            // Base64.DEFAULT inserts line breaks into the encoded text, and these end up inside
            // the JSON string value of the request.
            String encoded = Base64.encodeToString(byteArray, Base64.DEFAULT);

            UploadAppIconRequest request = new UploadAppIconRequest(getApplicationContext(), encoded);
            // The icon endpoint is built from the stored API key, as in the app-event and crash
            // uploads, and the same key is also sent as the Api-Key header.
            URL url = new URL(SdkConfig.buildUrl(Prefs.getApiKey()) + "api/uploadAppIcon");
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
            }
            Log.i("UserX", "Upload icon success");
        } catch (Exception | OutOfMemoryError e) {
            Logger.logThrowable("uploadData", e);
        }
        return true;
    }

}
