// Stand-in for the Facebook SDK (AAR only, not served as a jar): only the members this app uses.
package com.facebook.internal;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public final class Utility {
    public static String readStreamToString(InputStream inputStream) throws IOException {
        InputStreamReader reader = new InputStreamReader(inputStream);
        try {
            StringBuilder text = new StringBuilder();
            char[] buffer = new char[2048];
            int n;
            while ((n = reader.read(buffer)) != -1) {
                text.append(buffer, 0, n);
            }
            return text.toString();
        } finally {
            reader.close();
        }
    }
}
