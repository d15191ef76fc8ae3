package app.ui.adapter;

import ru.dalvetix.model.Service;

/**
 * Receives a picked service.
 */
public interface ServicePickListener {

    /**
     * Called by the picker with the selected service.
     */
    public void onServicePicked(Service value);
}
