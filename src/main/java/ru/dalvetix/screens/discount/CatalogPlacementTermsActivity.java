/*
 * Shows the catalog placement rules, rendered from an HTML string resource, and lets the user
 * accept them. Accepting sets RESULT_OK and closes the screen. Leaving through the home button
 * closes it without setting a result, so the caller started through start receives Android's
 * default cancelled result.
 */
package ru.dalvetix.screens.discount;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.leeloostore.R;

import app.salon.ui.BaseActivity;

public class CatalogPlacementTermsActivity extends BaseActivity {
    
    public TextView textView;
    public View acceptButton;
    
    public static void start(Activity sender, int requestCode) {
        sender.startActivityForResult(new Intent(sender, CatalogPlacementTermsActivity.class), requestCode);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        logScreenStart();
        setContentView(R.layout.activity_discount_terms);
        
        textView = (TextView) findViewById(pro.userx.R.id.text);
        acceptButton = findViewById(R.id.action_accept);

        setActionBarTitle(getString(R.string.action_catalog_rules_header));
        
        // Html.fromHtml turns the resource's markup into styled text, which is wrapped in a
        // SpannableString before it is shown.
        textView.setText(new SpannableString(Html.fromHtml(getString(R.string.action_catalog_rules_text))));
        
        acceptButton.setOnClickListener(new View.OnClickListener() {
            
            @Override public void onClick(View v) {
                setResult(Activity.RESULT_OK);
                finish();
            }
            
        });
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
