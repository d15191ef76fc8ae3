package app.client.ui;

import m.i.n_2;

import ru.dalvetix.model.MasterKind;

/**
 * Maps a MasterKind to its services_group_id. It holds no state, so one INSTANCE is shared.
 */
public final class ServicesGroupIdFunction implements n_2 {

    public static final ServicesGroupIdFunction INSTANCE = new ServicesGroupIdFunction();

    private ServicesGroupIdFunction() {
    }

    @Override
    public final Object call( Object source ) {
        // source must be a MasterKind.
        return ((MasterKind) source).services_group_id;
    }
}
