// Stand-in for AndroidX WorkManager's NetworkType (not served as a jar).
package androidx.work;

public enum NetworkType {
    NOT_REQUIRED,
    CONNECTED
}
