/*
 * RxJava Action1 that starts the held Intent from whatever Activity it is called with; a
 * non-Activity argument fails the cast.
 */
package app.api.callbacks;

import android.app.Activity;
import android.content.Intent;

import rx.functions.Action1;

public final class StartActivityAction implements Action1 {
    private final Intent intent;

    public StartActivityAction(Intent intent) {
        this.intent = intent;
    }

    @Override
    public final void call(Object activity) {
        ((Activity) activity).startActivity(this.intent);
    }
}
