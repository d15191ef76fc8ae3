// Stand-in for the Adjust SDK (AAR only, not served as a jar): only the members this app uses.
package com.adjust.sdk;

public class AdjustEvent {
    public final String eventToken;

    public AdjustEvent(String eventToken) {
        this.eventToken = eventToken;
    }
}
