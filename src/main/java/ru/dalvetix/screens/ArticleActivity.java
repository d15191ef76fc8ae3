/*
 * Shows one help article whose title and body come from string resource ids passed in the intent.
 * start packs both ids, and onCreate closes the screen if either is 0. Otherwise it renders the
 * body as HTML and, for two specific headers, adds a green link span: the master's profile link or
 * the support email marker. callPhonePermission is registered with the base activity's permission
 * list.
 */
package ru.dalvetix.screens;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.widget.TextView;

import com.leeloostore.R;

import app.salon.ui.BaseActivity;
import app.salon.ui.MasterLinkSpan;
import app.salon.ui.SupportEmailSpan;
import app.util.AppUtils;

import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.Master;

public class ArticleActivity extends BaseActivity {
    /**
     * Keys include Class.toString() and a trailing space, e.g. "class
     * ru.dalvetix.screens.ArticleActivity.EXTRA_ARTICLE_RESOURCE_ID ", so callers must use these
     * constants rather than a typed literal.
     */
    public final static String EXTRA_ARTICLE_RESOURCE_ID = ArticleActivity.class + ".EXTRA_ARTICLE_RESOURCE_ID ";
    public final static String EXTRA_HEADER_RESOURCE_ID = ArticleActivity.class + ".EXTRA_HEADER_RESOURCE_ID ";

    public TextView textView;

    public static void start(Activity activity, int headerResourceId, int articleResourceId) {
        Intent intent = new Intent(activity, ArticleActivity.class);
        intent.putExtra(EXTRA_ARTICLE_RESOURCE_ID, articleResourceId);
        intent.putExtra(EXTRA_HEADER_RESOURCE_ID, headerResourceId);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // callPhonePermission is declared further down but, as a field initializer, is already set
        // before onCreate runs.
        permissionRequests.add(callPhonePermission);

        setContentView(R.layout.activity_article);
        textView = (TextView) findViewById(pro.userx.R.id.text);

        if (getIntent().getIntExtra(EXTRA_HEADER_RESOURCE_ID, 0) == 0 || getIntent().getIntExtra(EXTRA_ARTICLE_RESOURCE_ID, 0) == 0) {
            finish();
            return;
        } else {
            setActionBarTitle(getString(getIntent().getIntExtra(EXTRA_HEADER_RESOURCE_ID, 0)));
        }

        // Default body, used for every header except the profile one when a profile link is
        // present.
        SpannableString link = new SpannableString(Html.fromHtml(getString(getIntent().getIntExtra(EXTRA_ARTICLE_RESOURCE_ID, 0))));

        TextView textView = this.textView;

        switch (getIntent().getIntExtra(EXTRA_HEADER_RESOURCE_ID, 0)) {
            case R.string.faq_header_profile:
                Master master = GlobalData.getInstance().getMaster();

                if (master != null && !TextUtils.isEmpty(master.getProfileLink())) {
                    // The article string is used as a format with the profile link as its
                    // argument, then parsed as HTML again.
                    String text = getString(getIntent().getIntExtra(EXTRA_ARTICLE_RESOURCE_ID, 0), master.getProfileLink());
                    link = new SpannableString(Html.fromHtml(text));

                    String articleText = link.toString();

                    int linkTextIndex = articleText.indexOf("http");

                    link.setSpan(new MasterLinkSpan(this, master), linkTextIndex, articleText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    link.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.main_green)), linkTextIndex, articleText.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                // LinkMovementMethod lets the text view pass taps to spans that handle clicks.
                // Headers outside these two cases don't set it.
                textView.setMovementMethod(LinkMovementMethod.getInstance());
                break;
            case R.string.faq_header_tech_questions:
                // The first two entries of the returned array are used as the start and end of
                // both spans.
                int[] indices = AppUtils.findMarker(link.toString(), getString(R.string.marker_tech_questions_email));

                int index = indices[0];
                int end = indices[1];

                link.setSpan(new SupportEmailSpan(this), index, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                link.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.main_green)), index, end,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                this.textView.setMovementMethod(LinkMovementMethod.getInstance());
                break;
        }

        textView.setText(link);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Pairs CALL_PHONE with a runnable that dials a fixed number and with request code 2528.
     * onCreate adds it to permissionRequests.
     */
    public PermissionRequest callPhonePermission = new PermissionRequest(Manifest.permission.CALL_PHONE,
            new Runnable() {
                @Override
                public void run() {
                    AppUtils.callPhone(ArticleActivity.this, "88000000000");
                }
            },
            2528);
}
