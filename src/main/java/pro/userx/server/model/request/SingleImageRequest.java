/*
 * Carries one screenshot as base64 text, together with a unique id, a tick and a size, on top of
 * the screen context held by BaseEventRequest. Equality and the hash code use only uniqueId, which
 * must be non-null for either to work.
 */
package pro.userx.server.model.request;

import androidx.annotation.Keep;

import app.userx.core.FieldAlias;

public class SingleImageRequest extends BaseEventRequest {
    @FieldAlias(name = "base64")
    @Keep
    public String base64;

    @FieldAlias(name = "uniqueId")
    @Keep
    public String uniqueId;

    @FieldAlias(name = "size")
    @Keep
    public long size;

    /**
     * base64 is not set here and stays null until setBase64, so getApproximateSize reports 0 for a
     * new instance.
     */
    public SingleImageRequest(ScreenOrientation screenOrientation, float screenScale, String screenId, String uniqueId, long tick, long size) {
        super(screenOrientation, screenScale, screenId);
        this.uniqueId = uniqueId;
        this.tick = tick;
        this.size = size;
    }

    /**
     * The estimate is the character count of the base64 string, so 400 characters give 400; it
     * does not read the size field.
     */
    public int getApproximateSize() {
        if (base64 == null) {
            return 0;
        }

        return base64.length();
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        SingleImageRequest singleImageRequest = (SingleImageRequest) obj;

        return uniqueId.equals(singleImageRequest.uniqueId);
    }

    public int hashCode() {
        return uniqueId.hashCode();
    }

    @Keep
    public String getBase64() {
        return base64;
    }

    @Keep
    public long getSize() {
        return size;
    }

    @Keep
    public String getUniqueId() {
        return uniqueId;
    }

    @Keep
    public void setBase64(String base64) {
        this.base64 = base64;
    }

    @Keep
    public void setSize(long size) {
        this.size = size;
    }

    @Keep
    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }
}
