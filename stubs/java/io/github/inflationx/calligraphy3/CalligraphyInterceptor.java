// Stand-in for Calligraphy 3 (AAR only, not served as a jar): the ViewPump step that carries the font settings.
package io.github.inflationx.calligraphy3;

import io.github.inflationx.viewpump.Interceptor;

public class CalligraphyInterceptor implements Interceptor {
    private final CalligraphyConfig config;

    public CalligraphyInterceptor(CalligraphyConfig config) {
        this.config = config;
    }
}
