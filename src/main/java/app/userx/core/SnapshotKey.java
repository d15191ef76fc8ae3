/*
 * Holds a snapshot's window key, screen offsets and timestamp; equality and hashing depend on the
 * window key alone.
 */
package app.userx.core;

public class SnapshotKey {
    public Highlight windowKey;
    public int[] offsets;
    public long timestamp;

    public SnapshotKey() {
    }

    public SnapshotKey(int[] snapLocationOnScreen, long timestamp, Highlight windowKey) {
        this.offsets = snapLocationOnScreen;
        this.timestamp = timestamp;
        this.windowKey = windowKey;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || SnapshotKey.class != obj.getClass()) {
            return false;
        }

        SnapshotKey other = (SnapshotKey) obj;
        // Offsets and timestamp are ignored, so keys for the same window taken at different times
        // compare equal. Two null window keys are also equal.
        return this.windowKey != null ? this.windowKey.equals(other.windowKey) : other.windowKey == null;
    }


    @Override
    public int hashCode() {
        // Matches equals: a null window key hashes to 0.
        return (this.windowKey != null ? this.windowKey.hashCode() : 0);
    }
}
