/*
 * Wraps a list of SingleCrashRequest entries on top of the base request built from a Context.
 */
package pro.userx.server.model.request;

import android.content.Context;

import androidx.annotation.Keep;

import java.util.LinkedList;
import java.util.List;

import app.userx.core.FieldAlias;

public class UploadCrashRequest extends BaseApiRequest {
    @FieldAlias(name = "crashes")
    @Keep
    public List<SingleCrashRequest> crashes;

    public UploadCrashRequest(Context ctx) {
        super(ctx);

        // The list starts empty, so callers can add to getCrashes() directly; setCrashes replaces
        // the list object itself.
        this.crashes = new LinkedList<>();
    }

    @Keep
    public List<SingleCrashRequest> getCrashes() {
        return crashes;
    }

    @Keep
    public void setCrashes(List<SingleCrashRequest> crashes) {
        this.crashes = crashes;
    }
}
