// Stand-in for ViewPump (AAR only, not served as a jar): a step of the view inflation pipeline.
package io.github.inflationx.viewpump;

public interface Interceptor {
}
