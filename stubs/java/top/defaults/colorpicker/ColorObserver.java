// Stand-in for top.defaults colorpicker (AAR only, not served as a jar): told of every colour the picker shows.
package top.defaults.colorpicker;

public interface ColorObserver {
    void onColor(int color, boolean fromUser);
}
