// Stand-in for the UserX SDK's SdkApi (not in the tree, not served): the interface SdkCore implements.
package app.userx.core;

import android.view.View;

import java.util.HashMap;
import java.util.Map;

public interface SdkApi {
    void setGoogleMap(int containerId, Object googleMap, long timestamp);

    void setYandexMapView(Object yandexMapView, long timestamp);

    void setGoogleMapView(Object googleMapView, long timestamp);

    void setSupportMapFragment(Object supportMapFragment, Object googleMap, long timestamp);

    void logEvent(String eventName, String key, String value);

    void logEventName(String eventName);

    void logEventWithParams(String eventName, HashMap<String, String> parameters);

    void logEventWithEntries(String eventName, Map.Entry<String, String>... entries);

    void startCustomScreen(String screenName);

    void setManualRecording(boolean reset);

    void addViews(View... views);

    void addView(View view);

    void removeView(View view);
}
