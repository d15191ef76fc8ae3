/*
 * Dialog click handler that runs the host fragment's current session action through
 * SessionViewFragment.runIfAllowed, and does nothing once the fragment has left its activity;
 * which button was pressed is ignored.
 */
package app.client.ui;

import android.content.DialogInterface;

import ru.dalvetix.view.EventActionsView;

public class ActionsDialogClickListener implements android.content.DialogInterface.OnClickListener{    


	public final CustomerCallCallback owner;
    @Override
    public void onClick( DialogInterface dialog, int which ) {
        if( owner.fragment.getActivity() != null ) {
        	// actionsListener must hold a SessionAction, or this cast throws ClassCastException
        	// before anything runs.
        	EventActionsView.EventActionsCallback callback = (SessionViewFragment.SessionAction) owner.fragment.actionsListener;
                SessionViewFragment.SessionAction action = (SessionViewFragment.SessionAction) callback;
                SessionViewFragment.runIfAllowed(action.outer, new Runnable() {
        			
        			@Override
        			public void run() {
        				action.execute();
        			}
        		});
        }
    }
	public ActionsDialogClickListener(CustomerCallCallback hostFragment) {
		owner = hostFragment;
	}
}
