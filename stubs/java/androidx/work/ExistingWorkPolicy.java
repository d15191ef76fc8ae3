// Stand-in for AndroidX WorkManager's ExistingWorkPolicy (not served as a jar).
package androidx.work;

public enum ExistingWorkPolicy {
    REPLACE
}
