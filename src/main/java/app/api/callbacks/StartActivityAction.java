package app.api.callbacks;

import android.app.Activity;
import android.content.Intent;

import m.i.b_2;

public final class StartActivityAction implements b_2 {
    private final Intent intent;

    public StartActivityAction(Intent intent) {
        this.intent = intent;
    }

    @Override
    public final void call(Object obj) {
        Intent intent2 = this.intent;
        ((Activity) obj).startActivity(intent2);
    }
}
