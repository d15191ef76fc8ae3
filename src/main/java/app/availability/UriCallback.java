/*
 * Callback that receives a Uri for the implementer to handle.
 */
package app.availability;

import android.net.Uri;

public interface UriCallback {
	void handleUri(Uri uri);
}
