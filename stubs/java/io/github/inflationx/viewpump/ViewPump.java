// Stand-in for ViewPump (AAR only, not served as a jar): holds the app's inflation interceptors. Nothing wraps
// an activity context with it here, so the interceptors are kept but not applied.
package io.github.inflationx.viewpump;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ViewPump {
    private static ViewPump instance;
    private final List<Interceptor> interceptors;

    private ViewPump(List<Interceptor> interceptors) {
        this.interceptors = Collections.unmodifiableList(interceptors);
    }

    public static void init(ViewPump viewPump) {
        instance = viewPump;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private final List<Interceptor> interceptors = new ArrayList<>();

        public Builder addInterceptor(Interceptor interceptor) {
            interceptors.add(interceptor);
            return this;
        }

        public ViewPump build() {
            return new ViewPump(new ArrayList<>(interceptors));
        }
    }
}
