/*
 * Edits the "about me" text as a screen that returns a result. start passes the current text in
 * aboutTextExtra. Save returns the edited text under resultAboutTextExtra with RESULT_OK. Home
 * finishes without calling setResult, so the caller receives RESULT_CANCELED and keeps its old
 * text.
 */
package ru.dalvetix.screens;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.leeloostore.R;

import app.connection.ConnectionManager;
import app.salon.ui.BaseActivity;
import app.util.AppUtils;

public class EditAboutMasterActivity extends BaseActivity {

   public EditText aboutText;

   /**
    * Both keys are prefixed with the class name so they can't clash with other extras in the same
    * intent.
    */
   public static final String aboutTextExtra = EditAboutMasterActivity.class.getName() + ".EXTRA_ABOUT_TEXT";
   public static final String resultAboutTextExtra = EditAboutMasterActivity.class.getName() + ".RESULT_ABOUT_TEXT";

   @Override public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setActionBarTitle(getString(R.string.profile_about_me));
      setContentView(R.layout.activity_edit_about_me);
      aboutText = findViewById(R.id.about_text);
      // With no extra the field starts empty.
      String text = getIntent().hasExtra(aboutTextExtra) ? getIntent().getStringExtra(aboutTextExtra) : "";
      aboutText.setText(text);
      initActionBar();
   }

   @Override public boolean onCreateOptionsMenu(Menu menu) {
      getMenuInflater().inflate(R.menu.edit_session, menu);
      return super.onCreateOptionsMenu(menu);
   }

   /**
    * invalidateOptionsMenu makes the framework build the menu again after each connection change.
    */
   @Override public void onConnectionStateChanged(ConnectionManager.ConnectionState state) {
      super.onConnectionStateChanged(state);
      invalidateOptionsMenu();
   }

   @Override public boolean onOptionsItemSelected(MenuItem item) {
      switch(item.getItemId()) {
         case android.R.id.home:
            // The keyboard is hidden before finishing on both paths, while aboutText still has a
            // window to hide it from.
            AppUtils.hideKeyboard(this, aboutText);
            finish();
            break;

         case R.id.action_save:
            AppUtils.hideKeyboard(this, aboutText);
            Intent data = new Intent();
            // The text is returned exactly as typed, without trimming.
            data.putExtra(resultAboutTextExtra, aboutText.getText().toString());
            setResult(RESULT_OK, data);
            finish();
            break;
      }
      return super.onOptionsItemSelected(item);
   }

   /**
    * Uses fragment.getActivity, so the fragment must be attached. The result is delivered to that
    * fragment's onActivityResult with requestCode.
    */
   public static void start(Fragment fragment, String aboutText, int requestCode) {
      Intent intent = new Intent(fragment.getActivity(), EditAboutMasterActivity.class);
      intent.putExtra(aboutTextExtra, aboutText);
      fragment.startActivityForResult(intent, requestCode);
   }
}
