/*
 * Singleton RxJava Func1 that turns a Master into its id boxed as an Integer. A non-Master
 * argument throws ClassCastException.
 */
package app.api.callbacks;

import rx.functions.Func1;

import ru.dalvetix.model.Master;

public final class MasterIdMapper implements Func1 {
    public static final MasterIdMapper INSTANCE = new MasterIdMapper();

    @Override
    public final Object call(Object master) {
        return Integer.valueOf(((Master) master).id);
    }

    private MasterIdMapper() {
    }
}
