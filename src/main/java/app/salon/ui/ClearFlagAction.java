package app.salon.ui;

import m.i.b_2;

import ru.dalvetix.screens.ServiceSpecializationGroupActivity;

/**
 * Stateless action that unmarks a group node, shared through the single INSTANCE.
 */
public final class ClearFlagAction implements b_2<ServiceSpecializationGroupActivity.GroupNode> {
    public static final ClearFlagAction INSTANCE = new ClearFlagAction();

    @Override
    public final void call(ServiceSpecializationGroupActivity.GroupNode arg) {
        arg.selected = false;
    }

    private ClearFlagAction() {
    }
}
