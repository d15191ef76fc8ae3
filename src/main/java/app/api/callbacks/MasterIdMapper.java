package app.api.callbacks;

import m.i.n_2;

import ru.dalvetix.model.Master;

/**
 * Singleton that maps a Master to its boxed id. Any other object throws ClassCastException.
 */
public final class MasterIdMapper implements n_2 {
    public static final MasterIdMapper INSTANCE = new MasterIdMapper();

    @Override
    public final Object call(Object obj) {
        return Integer.valueOf(((Master) obj).id);
    }

    private MasterIdMapper() {
    }
}
