/*
 * Dialog click listener that builds a sequence model from the fragment's event and opens the
 * session sequence screen from the fragment.
 */
package app.client.ui;

import android.content.DialogInterface;

import ru.dalvetix.screens.SessionSequenceActivity;

/**
 * Opens the session sequence screen when the dialog button is clicked.
 */
public class SessionClickListener implements DialogInterface.OnClickListener {

    public final SessionViewFragment fragment;

    public SessionClickListener(SessionViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // Skipped when the fragment is detached, since there is no activity to start from.
        if (fragment.getActivity() != null) {
            SessionSequenceActivity.SequenceModel model =
                    new SessionSequenceActivity.SequenceModel(
                            fragment.event
                    );
            SessionSequenceActivity.startFromFragment(fragment, model);
        }
    }
}
