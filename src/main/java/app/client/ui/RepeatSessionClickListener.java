/*
 * Dialog button handler that starts SessionActivity to repeat the fragment's event, logging an
 * analytics event first. The intent carries the new-session flag, the current time as the date,
 * the event id and the repeat flag. It does nothing once the fragment has no activity, and it
 * ignores which button was pressed.
 */
package app.client.ui;

import android.content.DialogInterface;
import android.content.Intent;

import java.util.Date;

import ru.dalvetix.screens.SessionActivity;

public class RepeatSessionClickListener implements DialogInterface.OnClickListener {
    public final SessionViewFragment fragment;

    public RepeatSessionClickListener(SessionViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (fragment.getActivity() != null) {

            fragment.logAnalyticsEvent("Povtor_seansa", "Повтор сеанса");
            Intent intent = new Intent(fragment.getActivity(), SessionActivity.class);
            intent.putExtra("new", true);
            intent.putExtra("date", new Date().getTime());
            intent.putExtra("event_id", fragment.event.id);
            intent.putExtra("SessionEditFragment.EXTRA_SESSION_REPEAT", true);
            fragment.startActivity(intent);
        }
    }
}
