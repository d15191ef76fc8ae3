/*
 * Stateless Func1 that maps a MasterKind to its services_group_id as an Integer; the private
 * constructor makes INSTANCE the only instance.
 */
package app.registration.service.edit;

import rx.functions.Func1;

import ru.dalvetix.model.MasterKind;

public final class MasterKindGroupIdFunction implements Func1 {
    public static final MasterKindGroupIdFunction INSTANCE = new MasterKindGroupIdFunction();

    @Override
    public final Object call(Object obj) {
        return Integer.valueOf(((MasterKind) obj).services_group_id);
    }

    private MasterKindGroupIdFunction() {
    }
}
