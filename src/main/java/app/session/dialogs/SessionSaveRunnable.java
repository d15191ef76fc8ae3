/*
 * Posts a pasted session to the given master once its conflicts are accepted. SMS reminder
 * settings are sent as differences from the global master's customer defaults, or from empty
 * settings when that master has none. SessionSavedCallback then refreshes the day.
 */
package app.session.dialogs;

import app.api.callbacks.RequestManager;

import ru.dalvetix.model.Event;
import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.Master;
import ru.dalvetix.model.SmsSettings;

public class SessionSaveRunnable implements Runnable {
    public final SessionCopyManager owner;
    public final Master master;
    public final Event event;

    public SessionSaveRunnable(SessionCopyManager owner, Master master, Event event) {
        this.owner = owner;
        this.master = master;
        this.event = event;
    }

    @Override
    public void run() {
        SmsSettings defaultSettings;
        // Defaults come from the globally stored master, not from the master the event is posted
        // to.
        if (GlobalData.getInstance().getMaster().getSmsSettings() != null) {
            defaultSettings = new SmsSettings(GlobalData.getInstance().getMaster().getSmsSettings().getCustomerSettings());
        } else {
            defaultSettings = new SmsSettings();
        }
        SmsSettings currentSettings = new SmsSettings(event.getRemindSettings());
        if (GlobalData.getInstance().getMaster().getSmsSettings() != null) {
            currentSettings.updateFrom(GlobalData.getInstance().getMaster().getSmsSettings());
        }

        // The event's customer and master reminder settings are both diffed against the same
        // defaults object.
        RequestManager.getInstance().postEventToMaster(master.id, event,
                Event.diffSmsSettings(event.getRemindSettings().getCustomerSettings(), defaultSettings.getCustomerSettings()),
                Event.diffSmsSettings(event.getRemindSettings().getMasterSettings(), defaultSettings.getMasterSettings()),
                true, new SessionSavedCallback(owner)
        );
    }
}
