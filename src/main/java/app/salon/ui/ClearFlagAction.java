/*
 * Stateless RxJava Action1 that sets a GroupNode's selected flag to false. The private constructor
 * makes INSTANCE the only object.
 */
package app.salon.ui;

import rx.functions.Action1;

import ru.dalvetix.screens.ServiceSpecializationGroupActivity;

public final class ClearFlagAction implements Action1<ServiceSpecializationGroupActivity.GroupNode> {
    public static final ClearFlagAction INSTANCE = new ClearFlagAction();

    @Override
    public final void call(ServiceSpecializationGroupActivity.GroupNode arg) {
        arg.selected = false;
    }

    private ClearFlagAction() {
    }
}
