/*
 * Handles the confirm button of a session dialog. For session types 1 and 2 it records an
 * analytics event. It then dismisses the dialog and runs the supplied action.
 */
package app.salon.ui;

import android.content.DialogInterface;

import app.analytics.Analytics;
import app.client.ui.SessionEditFragment;
import app.util.AppUtils;

import ru.dalvetix.screens.SessionActivity;

public class SessionDialogClickListener implements DialogInterface.OnClickListener {
        final public SessionActivity activity;
        final public Runnable onConfirm;

        public SessionDialogClickListener(final SessionActivity a, final Runnable onConfirm) {
            activity = a;
            this.onConfirm = onConfirm;
        }

        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            // The edit fragment is searched for among the attached fragments only when none is
            // cached yet, and the result is stored on the activity for later clicks. If none is
            // found, the analytics step is skipped, but the dialog still closes and onConfirm
            // still runs.
            if (activity.sessionFragment == null) {
                activity.sessionFragment = (SessionEditFragment) AppUtils.findFirst(
                        activity.getSupportFragmentManager().getFragments(),
                        fragment -> fragment instanceof SessionEditFragment);
            }
            if (activity.sessionFragment != null) {
                if (activity.sessionFragment.sessionType == 1 ||
                        activity.sessionFragment.sessionType == 2) {
                    Analytics.AnalyticsEvent.BrowseCreateAppointment.
                            sendEventWithValue("false");
                }
            }
            dialogInterface.dismiss();
            onConfirm.run();
        }
    }
