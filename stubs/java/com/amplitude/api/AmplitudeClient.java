// Stand-in for the Amplitude SDK (AAR only, not served as a jar): only the members this app uses.
package com.amplitude.api;

import android.app.Application;
import android.content.Context;

public class AmplitudeClient {
    public AmplitudeClient initialize(Context context, String apiKey) {
        return this;
    }

    public AmplitudeClient enableForegroundTracking(Application app) {
        return this;
    }
}
