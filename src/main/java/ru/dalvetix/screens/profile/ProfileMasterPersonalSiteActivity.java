/*
 * Shows the current master's personal page link from GlobalData. Tapping the link opens it in
 * WebViewActivity. Tapping share sends it through a system chooser. The chooser is started for
 * result with code 8454, and its return marks onboarding task 6 complete in CourseManager. An
 * invite-clients block is appended to the root layout. The screen closes at once when no master is
 * loaded.
 */
package ru.dalvetix.screens.profile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.leeloostore.R;

import app.onboarding.CourseManager;
import app.salon.ui.BaseActivity;
import app.availability.InviteClients;
import app.util.AppUtils;

import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.Master;
import ru.dalvetix.screens.WebViewActivity;

/**
 * Активити для показа личной страницы мастера
 */
public class ProfileMasterPersonalSiteActivity extends BaseActivity {


    public TextView shareView;
    public TextView personalSiteLink;

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, ProfileMasterPersonalSiteActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_profile_site);
        setActionBarTitle(getString(R.string.profile_personal_page));

        logScreenStart();

        Master master = GlobalData.getInstance().getMaster();
        // Without a master there is no link to show, so the activity closes, and returning here
        // keeps the views and listeners from being set up.
        if (master == null) {
            finish();
            return;
        }

        personalSiteLink = findViewById(R.id.moiprofi_link);
        personalSiteLink.setText(master.getProfileLink());

        shareView = findViewById(R.id.share);
        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareSite(ProfileMasterPersonalSiteActivity.this);
            }
        });
        personalSiteLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-reads the master at click time rather than using the one captured in
                // onCreate, and does nothing if it has since become null or has an empty link.
                Master master = GlobalData.getInstance().getMaster();
                if (master == null) {
                    return;
                }
                String link = master.getProfileLink();
                if (!AppUtils.isEmpty(link)) {
                    Intent intent = new Intent(ProfileMasterPersonalSiteActivity.this, WebViewActivity.class);
                    intent.putExtra("url_extra", link);
                    startActivity(intent);
                }
            }
        });

        ViewGroup root = findView(R.id.root);
        InviteClients inviteClients = new InviteClients(this);
        inviteClients.addInviteView(root);
    }

    /**
     * Builds a plain-text ACTION_SEND intent whose text is the profile_share_text string with the
     * profile link filled in. The intent is wrapped in a chooser titled profile_share. Request
     * code 8454 ties this launch to onActivityResult.
     */
    public static void shareSite(ProfileMasterPersonalSiteActivity activity) {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("text/plain");

        emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);

        Master master = GlobalData.getInstance().getMaster();
        String link = master.getProfileLink();
        emailIntent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.profile_share_text, link));

        activity.startActivityForResult(Intent.createChooser(emailIntent, activity.getString(R.string.profile_share)), 8454);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request code is checked, so returning from the share chooser completes the task
        // whatever result code it reports.
        if (requestCode == 8454) {
            CourseManager.instance.completeTask(6, ProfileMasterPersonalSiteActivity.this);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The up/home item closes the screen and is consumed. Every other item goes to the base
        // class.
        if (itemId == android.R.id.home) {
            this.finish();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }
}
