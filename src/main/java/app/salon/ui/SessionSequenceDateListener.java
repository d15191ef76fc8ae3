/*
 * Sets the sequence end date to the date at the picked index and refreshes the screen. dates must
 * hold Date objects in the same order as the picker's options, otherwise the cast or the index
 * lookup fails.
 */
package app.salon.ui;

import java.util.ArrayList;
import java.util.Date;

import app.dialog.StringPickerDialogFragment;

import ru.dalvetix.screens.SessionSequenceActivity;

public class SessionSequenceDateListener implements StringPickerDialogFragment.StringPickListener {
        public final SessionSequenceActivity activity;
        public final ArrayList dates;

        public SessionSequenceDateListener(SessionSequenceActivity activity, ArrayList dates) {
            this.activity = activity;
            this.dates = dates;
        }

        @Override
        public void onPicked(int which) {
            activity.sequenceModel.endDate = (Date) dates.get(which);
            activity.updateViews();
        }
    }
