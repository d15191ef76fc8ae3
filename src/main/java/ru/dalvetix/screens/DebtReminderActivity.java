/*
 * Tells the user a debt is unpaid and offers two ways out. Pay opens the personal cabinet page in
 * a WebViewActivity, with the session key in the URL. Contact us opens the support chat. Each
 * button first finishes this screen, so back will not return to the reminder.
 */
package ru.dalvetix.screens;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.leeloostore.R;

import app.config.AppConfig;
import app.api.callbacks.RequestManager;
import app.analytics.Analytics;
import app.salon.ui.BaseActivity;

import ru.dalvetix.SalonApp;
import ru.dalvetix.screens.chat.ChatActivity;

public class DebtReminderActivity extends BaseActivity {

   @Override public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      setActionBarTitle(getString(R.string.debt_not_paid));
      setContentView(R.layout.activity_debt_reminder);

      // finish only marks the activity as finishing, so the following startActivity still runs
      // from it.
      findViewById(R.id.debt_pay).setOnClickListener(v -> {
            finish();
            Analytics.instance.trackEvent("NewClientsFragment.PersonalCabinet.start");

            // The production host is used only for the PRODUCTION build type; every other build
            // uses the stage host. The session key goes last as the session_key query value.
            String url = (AppConfig.buildType == SalonApp.Environment.PRODUCTION
                  ? "https://beauty-booking.example/masters/me?session_key="
                  : "https://stage.beauty-booking.example/masters/me?session_key=") + RequestManager.getInstance().getSessionKey();
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("url_extra", url);
            startActivity(intent);
         });
      findViewById(R.id.debt_contact_us).setOnClickListener(v -> {
            finish();
            ChatActivity.openSupportChat(this);
         });
   }

   @Override public boolean onOptionsItemSelected(MenuItem item) {
      if(item.getItemId() == android.R.id.home) {
         finish();
      }
      // Home finishes the screen, and the item is still passed on to the base class.
      return super.onOptionsItemSelected(item);
   }
}
