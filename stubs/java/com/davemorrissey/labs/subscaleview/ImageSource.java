// Stand-in for Subsampling Scale Image View (AAR only, not served as a jar): where an image comes from.
package com.davemorrissey.labs.subscaleview;

import android.net.Uri;

public final class ImageSource {
    private final Uri uri;

    private ImageSource(Uri uri) {
        this.uri = uri;
    }

    public static ImageSource uri(Uri uri) {
        if (uri == null) throw new NullPointerException("Uri must not be null");
        return new ImageSource(uri);
    }

    public Uri getUri() {
        return uri;
    }
}
