package app.salon.ui;

import app.storage.SalonUtils;

import rx.functions.Func1;

import ru.dalvetix.model.ProfGroup;
import ru.dalvetix.model.Service;

/**
 * Maps a Service to the first-level group its group lies under (the stored groups' parent_id
 * links); a group that is not stored maps to itself. One INSTANCE is shared.
 */
public final class ServicesGroupIdFunction implements Func1 {

    public static final ServicesGroupIdFunction INSTANCE = new ServicesGroupIdFunction();

    private ServicesGroupIdFunction() {
    }

    @Override
    public final Object call(Object source) {
        int groupId = ((Service) source).group_id;
        ProfGroup group = SalonUtils.getProfGroupById(groupId);
        while (group != null && group.parent_id > 0) {
            groupId = group.parent_id;
            group = SalonUtils.getProfGroupById(groupId);
        }
        return groupId;
    }
}
