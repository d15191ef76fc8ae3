/*
 * Stateless RxJava mapping function shared through INSTANCE that turns each MasterKind into its
 * services_group_id; any other input type throws ClassCastException.
 */
package app.client.ui;

import rx.functions.Func1;

import ru.dalvetix.model.MasterKind;

public final class ServicesGroupIdFunction implements Func1 {

    public static final ServicesGroupIdFunction INSTANCE = new ServicesGroupIdFunction();

    private ServicesGroupIdFunction() {
    }

    @Override
    public final Object call( Object source ) {
        return ((MasterKind) source).services_group_id;
    }
}
