// Stand-in for Play services base (not served as a jar): the status codes this app compares with.
package com.google.android.gms.common;

public final class ConnectionResult {
    public static final int SUCCESS = 0;
}
