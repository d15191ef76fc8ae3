// Stand-in for Firebase Instance ID (not served as a jar): the result that carries the push token.
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
