package ru.dalvetix.screens;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import com.leeloostore.R;

import app.salon.ui.BaseActivity;

/**
 * Shows the description of the promo code a visit was booked with.
 */
public class PromoDescriptionActivity extends BaseActivity {
    public final static String EXTRA_DESCRIPTION = PromoDescriptionActivity.class.getName() + ".EXTRA_DESCRIPTION";

    public TextView textView;

    public static void start(Activity activity, String description) {
        Intent intent = new Intent(activity, PromoDescriptionActivity.class);
        intent.putExtra(EXTRA_DESCRIPTION, description);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logScreenStart();

        setContentView(R.layout.activity_article);
        setActionBarTitle(getString(R.string.partner_promocode));
        textView = (TextView) findViewById(R.id.text);
        textView.setText(getIntent().getStringExtra(EXTRA_DESCRIPTION));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
