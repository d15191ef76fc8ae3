/*
 * Replays queued cancel and reject actions on Event records to the server. Records with action 11
 * or 12 call the matching endpoint, the returned event is saved locally and the record is deleted.
 * Records with any other action are left untouched and stay queued. API errors are not caught and
 * stop the loop.
 */
package sync.event;

import java.util.List;

import app.api.ApiProvider;
import app.api.callbacks.RequestManager;

import l.a.n.reflect.sync.ChangeHandler;

import ru.dalvetix.model.EntityChanges;
import ru.dalvetix.model.Event;

public class EventSynchronizer implements ChangeHandler<Event> {

    @Override
    public void onChanges(List<EntityChanges> changesList) {
        for (EntityChanges changes : changesList) {
            switch (changes.action) {
                case 11:
                case 12:

                    Event event = null;

                    // 11 cancels the event, 12 rejects it
                    if (changes.action == 11) {
                        event = ApiProvider.getInstance().postCancelEventMaster(changes.entityId, RequestManager.getInstance().getSessionKey());
                    } else {
                        event = ApiProvider.getInstance().postRejectEventMaster(changes.entityId, RequestManager.getInstance().getSessionKey());
                    }

                    event.save();
                    // Deleted only after the call and the save succeed, so a failing request keeps
                    // the action queued.
                    changes.delete();
                    break;
            }
        }
    }

    @Override
    public Class<Event> getEntityClass() {
        return Event.class;
    }
}
