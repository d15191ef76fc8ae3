package pro.userx.server.model.request;

import android.os.SystemClock;

import androidx.annotation.Keep;

import com.instacart.library.truetime.TrueTime;

import app.userx.core.FieldAlias;

/**
 * Snapshot of three clocks taken together at construction.
 */
public class Times {
    @FieldAlias(name = "deviceTime")
    @Keep
    public long deviceTime;

    @FieldAlias(name = "syncTime")
    @Keep
    public Long syncTime;

    @FieldAlias(name = "tick")
    @Keep
    public long tick;

    public Times() {
        // Wall-clock time. It can jump if the device clock is changed.
        this.deviceTime = System.currentTimeMillis();

        // Stays null if TrueTime is not initialized or if reading it throws; this is why the
        // field is Long and not long.
        Long syncTime = null;
        try {
            if (TrueTime.isInitialized()) {
                syncTime = TrueTime.now().getTime();
            }
        } catch (Exception e) {
            // synced time stays null when it can't be read
        }

        this.syncTime = syncTime;
        // Milliseconds since boot, counting sleep and unaffected by wall-clock changes, so it
        // suits intervals between snapshots.
        this.tick = SystemClock.elapsedRealtime();
    }

    @Keep
    public long getDeviceTime() {
        return deviceTime;
    }

    @Keep
    public Long getSyncTime() {
        return syncTime;
    }

    @Keep
    public long getTick() {
        return tick;
    }

    @Keep
    public void setDeviceTime(long deviceTime) {
        this.deviceTime = deviceTime;
    }

    @Keep
    public void setSyncTime(Long syncTime) {
        this.syncTime = syncTime;
    }

    @Keep
    public void setTick(long tick) {
        this.tick = tick;
    }
}
