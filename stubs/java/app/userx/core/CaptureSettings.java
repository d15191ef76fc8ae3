// Stand-in for the UserX SDK's CaptureSettings (not in the tree, not served): the map views to capture and their state.
package app.userx.core;

import java.lang.ref.WeakReference;

public class CaptureSettings {
    public static CaptureSettings instance;

    /**
     * -1 while no map container is set.
     */
    public static int containerId = -1;
    public static Object googleMap;
    public static boolean googleMapReady;
    public static long googleMapTimestamp;
    public static WeakReference<Object> googleMapViewRef;
    public static WeakReference<Object> supportMapFragmentRef;
    public static Object yandexMapView;
    public static boolean yandexMapReady;
    public static long yandexMapTimestamp;

    public boolean googleMapsCaptureEnabled = true;
    public long googleMapsCaptureInterval = 1000L;
    public boolean yandexMapsCaptureEnabled = true;
    public long yandexMapsCaptureInterval = 1000L;

    public static synchronized CaptureSettings getInstance() {
        if (instance == null) {
            instance = new CaptureSettings();
        }
        return instance;
    }
}
