/*
 * Edits the text of one SMS reminder setting and returns the changed setting to the caller as the
 * activity result. The setting and an int mode come in as extras, and the optional can-delete
 * extra swaps the remove button for a delete button. Three exits write back. The save menu item
 * validates the text by rendering it and sets the push flags from the mode. The remove button
 * turns both push flags off. The delete button returns the setting with the can-delete flag, which
 * AddReminderSettingActivity passes on.
 */
package ru.dalvetix.screens.master_sms;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.leeloostore.R;

import app.sms2.SmsTemplateRenderer;
import app.salon.ui.BaseActivity;
import app.util.AppUtils;

import app.db.ActiveQuery;

import ru.dalvetix.model.SmsSetting;

public class EditReminderActivity extends BaseActivity {

  /**
   * Extra keys; AddReminderSettingActivity reads RESULT_SELECTION and EXTRA_CAN_DELETE from the
   * returned intent.
   */
  public static final String EXTRA_SMS_SETTINGS = ActiveQuery.buildKey(EditReminderActivity.class, new StringBuilder(), ".EXTRA_SMS_SETTINGS");
  public static final String EXTRA_CAN_DELETE = ActiveQuery.buildKey(EditReminderActivity.class, new StringBuilder(), ".EXTRA_CAN_DELETE");
  public static final String EXTRA_MODE = ActiveQuery.buildKey(EditReminderActivity.class, new StringBuilder(), ".EXTRA_MODE");
  public static final String RESULT_SELECTION = ActiveQuery.buildKey(EditReminderActivity.class, new StringBuilder(), ".RESULT_SELECTION");
  public EditText textField;

  public SmsSetting setting;

  public View deleteButton;

  public static void start(Activity activity, SmsSetting setting, int mode, int requestCode) {
    final Intent intent = new Intent(activity, EditReminderActivity.class);
    intent.putExtra(EXTRA_SMS_SETTINGS, setting);
    intent.putExtra(EXTRA_MODE, mode);
    activity.startActivityForResult(intent, requestCode);
  }

  /**
   * Adds the can-delete extra only when canDelete is true; readers test for it with hasExtra, so
   * its value is never read.
   */
  public static void start(Activity activity, boolean canDelete, SmsSetting setting, int mode, int requestCode) {
    final Intent intent = new Intent(activity, EditReminderActivity.class);
    intent.putExtra(EXTRA_SMS_SETTINGS, setting);
    intent.putExtra(EXTRA_MODE, mode);
    if (canDelete) {
      intent.putExtra(EXTRA_CAN_DELETE, true);
    }
    activity.startActivityForResult(intent, requestCode);
  }

  public static void start(Fragment activity, SmsSetting setting,  int mode, int requestCode) {
    final Intent intent = new Intent(activity.getActivity(), EditReminderActivity.class);
    intent.putExtra(EXTRA_SMS_SETTINGS, setting);
    intent.putExtra(EXTRA_MODE, mode);
    activity.startActivityForResult(intent, requestCode);
  }

  public View removeButton;

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    logScreenStart();

    setting = getIntent().getParcelableExtra(EXTRA_SMS_SETTINGS);
    // Without a setting there is nothing to edit, so the activity closes before any view is
    // created.
    if (setting == null) {
      finish();
      return;
    }

    setActionBarTitle(setting.title);
    setContentView(R.layout.activity_edit_notification);
    textField = findViewById(R.id.notification_text);
    removeButton = findViewById(R.id.sms_remove);
    deleteButton = findView(R.id.sms_delete);

    textField.setText(setting.push_text);

    findView(R.id.dispatch_channels).setVisibility(View.GONE);

    ((TextView) findViewById(R.id.template_hint)).setText(ActiveQuery.isEmployer() ? R.string.profile_sms_text_format_hint_salon : R.string.profile_sms_text_format_hint);

    removeButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        EditReminderActivity activity = EditReminderActivity.this;
        // Keeps the typed text in push_text and clears both push flags, so this exit turns push
        // sending off for the setting.
        activity.setting.push_text = activity.textField.getText().toString();
        activity.setting.is_send_push_by_android = false;
        activity.setting.enable_push = false;
        Intent data = new Intent();
        data.putExtra(EditReminderActivity.RESULT_SELECTION, activity.setting);
        activity.setResult(RESULT_OK, data);
        activity.finish();
      }
    });

    deleteButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        EditReminderActivity activity = EditReminderActivity.this;
        // This exit stores the text in sms_text rather than push_text and leaves the push flags as
        // they were.
        activity.setting.sms_text = activity.textField.getText().toString();
        Intent data = new Intent();
        data.putExtra(EditReminderActivity.RESULT_SELECTION, activity.setting);
        data.putExtra(EditReminderActivity.EXTRA_CAN_DELETE, true);
        activity.setResult(RESULT_OK, data);
        activity.finish();
      }
    });

    // Both buttons keep their layout visibility unless can-delete was requested.
    if (getIntent().hasExtra(EXTRA_CAN_DELETE)) {
      deleteButton.setVisibility(View.VISIBLE);
      removeButton.setVisibility(View.GONE);
    }
  }

  @Override public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.edit_session, menu);
    return super.onCreateOptionsMenu(menu);
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        finish();
        break;

      case R.id.action_save:
        // Empty text shows a toast and keeps the editor open.
        if (textField.getText().toString().length() == 0) {
          AppUtils.showToast(this, R.string.registration_toast_text_empty);
        } else {
          // Positive periods are validated with date parameters and zero or negative periods with
          // service parameters; a TemplateException shows its message, and the break leaves the
          // setting unchanged and the screen open.
          try {
            // Renders the template only to validate it
            new SmsTemplateRenderer().renderTemplate(
                this,
                textField.getText().toString(),
                setting.period > 0 ? SmsTemplateRenderer.TemplateParams.emptyForDates() : SmsTemplateRenderer.TemplateParams.emptyForServices()
            );
          } catch (SmsTemplateRenderer.TemplateException e) {
            AppUtils.showAlert(this, getString(R.string.profile_sms_notifications), e.message);
            break;
          }
          setting.push_text = textField.getText().toString();
          // Mode 1 sets is_send_push_by_android, mode 2 sets enable_push, and mode 0 or any other
          // value clears both.
          setting.is_send_push_by_android = getIntent().getIntExtra(EXTRA_MODE, 0) == 1;
          setting.enable_push = getIntent().getIntExtra(EXTRA_MODE, 0) == 2;
          Intent data = new Intent();
          data.putExtra(RESULT_SELECTION, setting);
          setResult(RESULT_OK, data);
          finish();
        }
        break;
    }

    return super.onOptionsItemSelected(item);
  }
}
