/*
 * Uploads one pending photo per run for MasterProfileFragment. It takes the first entry off the
 * shared photos list, re-encodes the image behind its URI as a JPEG file in the app cache, and
 * posts that file to the master gallery with the session key. Failures before the upload go
 * straight to a PhotoUploadCallback built for this task and photo; the network result reaches the
 * same callback wrapped in PhotoCallback.
 */
package app.client.ui;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;

import app.api.callbacks.PhotoCallback;
import app.api.callbacks.RequestManager;
import app.api.ApiProvider;
import app.util.AppUtils;
import app.util.ImageUtils;

import retrofit.Callback;
import retrofit.mime.TypedFile;

import ru.dalvetix.SalonApp;
import ru.dalvetix.api.SalonsAPI;
import ru.dalvetix.model.Photo;

public class PhotoUploadTask implements Runnable {
    public final MasterProfileFragment owner;
    public final ArrayList photos;
    public final CountDownLatch latch;
    public final ProgressDialog dialog;
    public final Handler handler;

    public PhotoUploadTask(MasterProfileFragment owner, ArrayList photos, CountDownLatch latch, ProgressDialog dialog, Handler handler){
    this.owner = owner;
    this.photos = photos;
    this.latch = latch; this.dialog = dialog;
    this.handler = handler; }

    @Override
    public void run() {
        // remove(0) both picks the photo and consumes it, so each run handles the next entry; the
        // list must not be empty when run is called.
        Photo photo = (Photo) photos.remove(0);
        RequestManager mgr = RequestManager.getInstance();
        Uri imageUri = Uri.parse(photo.photo);
        Callback callback = new PhotoUploadCallback(this, photo);
        FileOutputStream output = null;
        SalonsAPI api = ApiProvider.getApi();
        HashMap<String, String> params = new HashMap<>();
        params.put("session_key", mgr.getSessionKey());
        // A URI with no resolvable file path is reported as a failure and nothing is written or
        // uploaded.
        if (AppUtils.getFilePath(mgr.getContext(), imageUri) == null) {
            callback.failure(null);
        } else {
            // nanoTime keeps the names of successive temp files apart.
            File tmpFile = new File(SalonApp.instance.getCacheDir(), "tmp_" + System.nanoTime() + ".jpg");
            try {
                // An image wider than 1920 pixels, say 4000, goes through scaleBitmap with 1920 as
                // the limit before encoding; narrower images are written at their own size.
                output = new FileOutputStream(tmpFile); Bitmap bitmap = ImageUtils.decodeRotatedBitmap(mgr.getContext(), imageUri); if (bitmap.getWidth() > 1920) { bitmap = ImageUtils.scaleBitmap(bitmap, 1920); }
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output); bitmap.recycle();
            } catch(IOException ex){ callback.failure(null); return; } finally { if(output != null){ try { output.close(); } catch(IOException ignored){} } }
            api.postMasterGallery(params, new TypedFile("application/octet-stream", tmpFile), new PhotoCallback(mgr, callback)); }
    }
}
