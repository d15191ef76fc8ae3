package app.salon.ui;

import android.app.Activity;
import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

import ru.dalvetix.model.Master;
import ru.dalvetix.screens.WebViewActivity;

/**
 * The master's public profile link inside a FAQ article: a tap opens the profile page in
 * WebViewActivity.
 */
public class MasterLinkSpan extends ClickableSpan {
    public final Activity activity;
    public final Master master;

    public MasterLinkSpan(Activity activity, Master master) {
        this.activity = activity;
        this.master = master;
    }

    @Override
    public void onClick(View widget) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("url_extra", master.getProfileLink());
        activity.startActivity(intent);
    }
}
