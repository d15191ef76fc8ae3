/*
 * Maps the picked index straight to a RepeatPeriod by its declaration order, then refreshes the
 * views. The picker must list the periods in that same order.
 */
package app.salon.ui;

import app.dialog.StringPickerDialogFragment;

import ru.dalvetix.screens.SessionSequenceActivity;

public class SessionSequenceSelectListener implements StringPickerDialogFragment.StringPickListener {

        public final SessionSequenceActivity activity;

        public SessionSequenceSelectListener(SessionSequenceActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onPicked(int which) {
            activity.sequenceModel.repeatPeriod = SessionSequenceActivity.RepeatPeriod.values()[which];
            activity.updateViews();
        }
    }
