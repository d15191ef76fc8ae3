/*
 * Hosts a CustomerMenuFragment in R.id.container and acts as its click listener. Each menu choice
 * opens another screen and then closes this one. Resume and pause are passed on to the Adjust SDK.
 */
package ru.dalvetix.screens;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.adjust.sdk.Adjust;
import com.leeloostore.R;

import app.salon.ui.BaseActivity;
import app.client.ui.CustomerMenuFragment;

public class CustomerQuickMenuActivity extends BaseActivity implements View.OnClickListener {

   public CustomerMenuFragment menuFragment;

   @Override public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      setContentView(R.layout.activity_quick_menu);
      FragmentManager fragmentManager = getSupportFragmentManager();
      // After the activity is recreated the fragment manager restores the fragment itself, so it
      // is looked up first and a new one is added only when none exists; otherwise two copies
      // would be stacked in the container.
      menuFragment = (CustomerMenuFragment) fragmentManager.findFragmentById(R.id.container);
      boolean restored = menuFragment != null;
      if (!restored) {
         menuFragment = new CustomerMenuFragment();
      }
      // The listener is assigned before a new fragment is added, and again to a restored one, so
      // clicks from the fragment reach onClick.
      menuFragment.clickListener = this;

      if (!restored) {
         FragmentTransaction transaction = fragmentManager.beginTransaction();
         transaction.add(R.id.container, menuFragment, null);
         transaction.commit();
      }
   }


   @Override public void onDestroy() {
      super.onDestroy();
      // Drops the fragment reference once the activity is destroyed.
      menuFragment = null;
   }

   @Override public void onResume() {
      super.onResume();
      // Adjust expects onResume and onPause to be called in pairs from each activity's lifecycle
      // for session tracking.
      Adjust.onResume();
   }

   @Override public void onPause() {
      super.onPause();
      Adjust.onPause();
   }

   /**
    * Close and show events both return to MainActivity with FLAG_ACTIVITY_CLEAR_TOP, which clears
    * any activities above an existing MainActivity. Add master passes on the contact_phone extra
    * this screen received, and add event opens SessionActivity with "new" set to true. Each
    * handled branch finishes this activity, and unknown ids are ignored.
    */
   @Override public void onClick(View v) {
      Intent intent;
      switch(v.getId()) {
         case R.id.close:
            intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            break;
         case R.id.ll_add_master:
            intent = new Intent(this, ContactActivity.class);
            intent.putExtra("contact_phone", getIntent().getStringExtra("contact_phone"));
            startActivity(intent);
            finish();
            break;
         case R.id.ll_show_events:
            intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            break;
         case R.id.ll_add_event:
            intent = new Intent(this, SessionActivity.class);
            intent.putExtra("new", true);
            startActivity(intent);
            finish();
            break;
         default:
            break;
      }
   }
}
