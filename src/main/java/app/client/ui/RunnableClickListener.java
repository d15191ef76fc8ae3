/*
 * Dialog click listener that runs the callback's onFinish runnable, no matter which button was
 * pressed.
 */
package app.client.ui;

import android.content.DialogInterface;

public class RunnableClickListener implements DialogInterface.OnClickListener {
    public final WrongTimeCallback action;

    public RunnableClickListener(WrongTimeCallback action) {
        this.action = action;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        action.onFinish.run();
    }
}
