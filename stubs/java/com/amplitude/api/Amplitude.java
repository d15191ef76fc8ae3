// Stand-in for the Amplitude SDK (AAR only, not served as a jar): only the members this app uses.
package com.amplitude.api;

public class Amplitude {
    private static final AmplitudeClient INSTANCE = new AmplitudeClient();

    public static AmplitudeClient getInstance() {
        return INSTANCE;
    }
}
