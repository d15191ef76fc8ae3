/*
 * Saves a downloaded schedule image into the app's cache directory as schedule.jpg and hands the
 * caller a file Uri for it.
 */
package app.api.callbacks;

import app.api.callbacks.RequestManager.ErrorCallback;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import app.util.AppUtils;

public class ScheduleImageCallback extends ErrorCallback<Response> {
	public final RequestManager owner;
	public final Callback callback;

	public ScheduleImageCallback(RequestManager owner, Callback callback) {
		this.owner = owner;
		this.callback = callback;
	}

	@Override
	public void success(Response response, Response rawResponse) {
		AppUtils.hideProgress(false);
		try {
			// Because the name is fixed, each download overwrites the previous file.
			File file = new File(owner.getContext().getCacheDir() + "/" + "schedule.jpg");
			file.setReadable(true, false);
			OutputStream output = new FileOutputStream(file);
			InputStream input = response.getBody().in();
			try {
				byte[] buffer = new byte[4096];
				int read;
				// Copies the body in 4096-byte chunks until read returns -1; a 10000-byte body is
				// written as 4096, 4096 and 1808 bytes.
				while ((read = input.read(buffer)) != -1) {
					output.write(buffer, 0, read);
				}
				output.flush();
			} finally {
				output.close();
				input.close();
			}
			callback.success(Uri.fromFile(file), rawResponse);
		} catch (IOException e) {
			// Any IOException while writing is reported with a null RetrofitError, so the caller's
			// failure handler must accept null.
			callback.failure(null);
		}
	}

	@Override
	public void failure(RetrofitError error) {
		super.failure(error);
		callback.failure(error);
	}
}
