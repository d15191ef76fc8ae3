package ui.registration.step;

import rx.functions.Func1;

import ru.dalvetix.model.MasterKind;

// identity mapping used to turn the selected kinds into a list
public final class MasterKindCaster implements Func1 {

    public static final MasterKindCaster INSTANCE;

    private MasterKindCaster() { }

    @Override
    public final Object call(Object kind) {
        // Throws ClassCastException for anything that is not a MasterKind.
        return (MasterKind) kind;
    }

    static {
        INSTANCE = new MasterKindCaster();
    }
}
