// Stand-in for the UserX SDK request model ClientParamsRequest (not in the tree, not served): an event the app logged, with its parameters.
package pro.userx.server.model.request;

import java.util.HashMap;
import java.util.Map;

import app.userx.core.FieldAlias;

public class ClientParamsRequest extends BaseEventRequest {
    @FieldAlias(name = "eventName")
    public String eventName;

    @FieldAlias(name = "params")
    public Map<String, String> params = new HashMap<>();

    /**
     * Kept for the next session even when it was logged long before that session starts.
     */
    public boolean persistent;

    public ClientParamsRequest(ScreenOrientation screenOrientation, float screenScale, String activityId, String eventName) {
        super(screenOrientation, screenScale, activityId);
        this.eventName = eventName;
    }

    public ClientParamsRequest(ScreenOrientation screenOrientation, float screenScale, String activityId, String eventName, String key, String value) {
        this(screenOrientation, screenScale, activityId, eventName);
        this.params.put(key, value);
    }

    public ClientParamsRequest(ScreenOrientation screenOrientation, float screenScale, String activityId, String eventName, Map<String, String> params) {
        this(screenOrientation, screenScale, activityId, eventName);
        if (params != null) {
            this.params.putAll(params);
        }
    }

    public ClientParamsRequest(ScreenOrientation screenOrientation, float screenScale, String activityId, String eventName, Map.Entry<String, String>... entries) {
        this(screenOrientation, screenScale, activityId, eventName);
        for (Map.Entry<String, String> entry : entries) {
            this.params.put(entry.getKey(), entry.getValue());
        }
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public void setPersistent(boolean persistent) {
        this.persistent = persistent;
    }
}
