/*
 * Shows the existing SMS reminder settings as a list, opens the editor for the tapped one, then
 * passes the edited setting back to its own caller. The SmsSettings and the target arrive as
 * intent extras from start(). The list adapter and the click handler both read the settings field,
 * and ReminderSettingsHost reads the same field and the target extra for its period dialog.
 * Results come back through onActivityResult: request code 1 is the reminder editor and request
 * code 2 is the new clients settings screen, and either one ends this activity.
 */
package ru.dalvetix.screens.master_sms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.leeloostore.R;

import java.util.List;

import app.salon.ui.BaseActivity;

import app.db.ActiveQuery;

import ru.dalvetix.model.SmsSetting;
import ru.dalvetix.model.SmsSettings;
import ru.dalvetix.screens.NewClientsSettingsActivity;

public class AddReminderSettingActivity extends BaseActivity {

  /**
   * Intent extra keys shared with callers and with ReminderSettingsHost; the target travels as its
   * enum ordinal and the mode as an int.
   */
  public static final String EXTRA_SMS_SETTINGS = ActiveQuery.buildKey(AddReminderSettingActivity.class, new StringBuilder(), ".EXTRA_SMS_SETTINGS");
  public static final String RESULT_SELECTION = ActiveQuery.buildKey(AddReminderSettingActivity.class, new StringBuilder(), ".RESULT_SELECTION");
  public static final String EXTRA_SMS_TARGET = ActiveQuery.buildKey(AddReminderSettingActivity.class, new StringBuilder(), ".EXTRA_SMS_TARGET");
  public static final String EXTRA_MODE = ActiveQuery.buildKey(AddReminderSettingActivity.class, new StringBuilder(), ".EXTRA_MODE");

  public SmsSettings settings;
  public ListView settingsList;
  public View createButton;

  public static void start(Activity activity, SmsSettings settings, SmsSetting.Target target, int mode, int requestCode) {
    final Intent intent = new Intent(activity, AddReminderSettingActivity.class);
    intent.putExtra(EXTRA_SMS_SETTINGS, (Parcelable) settings);
    intent.putExtra(EXTRA_SMS_TARGET, target.ordinal());
    intent.putExtra(EXTRA_MODE, mode);
    activity.startActivityForResult(intent, requestCode);
  }

  /**
   * Same extras as the Activity overload, but the result is delivered to the fragment.
   */
  public static void start(Fragment activity, SmsSettings settings, SmsSetting.Target target, int mode, int requestCode) {
    final Intent intent = new Intent(activity.getActivity(), AddReminderSettingActivity.class);
    intent.putExtra(EXTRA_SMS_SETTINGS, (Parcelable) settings);
    intent.putExtra(EXTRA_SMS_TARGET, target.ordinal());
    intent.putExtra(EXTRA_MODE, mode);
    activity.startActivityForResult(intent, requestCode);
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setActionBarTitle(getString(R.string.profile_choose_notification));
    logScreenStart();

    setContentView(R.layout.activity_add_notification);
    settingsList = findViewById(R.id.list_view);

    settings = getIntent().getParcelableExtra(EXTRA_SMS_SETTINGS);
    // A missing extra falls back to an empty settings object, so the adapter and the click handler
    // get a list with no rows rather than null.
    if (settings == null) {
      settings = new SmsSettings();
    }

    // The create button gets the period dialog listener but is hidden here.
    createButton = findView(R.id.create_notification);
    createButton.setOnClickListener(new ReminderSettingsHost(this));
    createButton.setVisibility(View.GONE);

    NewClientsSettingsActivity.loadEnabled(this);

    settingsList.setAdapter(new SettingsListAdapter(settings));
    settingsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Position indexes straight into settings, matching the adapter's getCount and getItem.
        SmsSetting setting = settings.get(position);

        // Period -1 stands for the new clients notification
        if (setting.period == -1) {
          NewClientsSettingsActivity.openSettingsForResult(AddReminderSettingActivity.this, 2);
        } else {
          String clientEvent = "";

          // Periods 0, 2 and 24 map to named events, and for them the editor opens only through
          // runIfOnline with that event name; any other period skips that call.
          if (setting.period == 0) {
            clientEvent = "sms_from_device_event_creation";
          } else if (setting.period == 2) {
            clientEvent = "sms_from_device_event_remind_2_hours";
          } else if (setting.period == 24) {
            clientEvent = "sms_from_device_event_remind_24_hours";
          }

          if (!TextUtils.isEmpty(clientEvent)) {
            runIfOnline(clientEvent, () -> EditReminderActivity.start(AddReminderSettingActivity.this, setting, getMode(AddReminderSettingActivity.this), 1));

          } else {
            // Periods that SmsSettings rejects as invalid open the editor with the can-delete
            // option, which shows the delete button instead of the remove button.
            if (SmsSettings.isValidPeriod(setting.period)) {
              EditReminderActivity.start(AddReminderSettingActivity.this, setting, getMode(AddReminderSettingActivity.this), 1);
            } else {
              EditReminderActivity.start(AddReminderSettingActivity.this, true, setting, getMode(AddReminderSettingActivity.this), 1);
            }
          }
        }
      }
    });

    logScreenStart();
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        finish();
        break;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Request 1 only counts when the editor returned RESULT_OK; the setting and, if present, the
    // can-delete flag are copied into this activity's own result.
    if (resultCode == Activity.RESULT_OK) {
      if (requestCode == 1) {
        SmsSetting setting = data.getParcelableExtra(EditReminderActivity.RESULT_SELECTION);
        final boolean canDelete = data.hasExtra(EditReminderActivity.EXTRA_CAN_DELETE);
        Intent result = new Intent();
        result.putExtra(RESULT_SELECTION, setting);
        if (canDelete) {
          result.putExtra(EditReminderActivity.EXTRA_CAN_DELETE, true);
        }
        setResult(RESULT_OK, result);
        finish();
      }
    }

    // Request 2 finishes with RESULT_OK whatever the new clients screen returned.
    if (requestCode == 2) {
      setResult(RESULT_OK);
      finish();
    }
  }

  /**
   * Mode defaults to 0 when the extra is missing and is forwarded unchanged to
   * EditReminderActivity, where it picks the push flags.
   */
  public static int getMode(AddReminderSettingActivity activity) {
    return activity.getIntent().getIntExtra(EXTRA_MODE, 0);
  }

  public class SettingsListAdapter extends BaseAdapter {

    public SmsSettings settings;

    public SettingsListAdapter(SmsSettings settings) {
      this.settings = settings;
    }

    @Override public int getCount() {
      return settings.size();
    }

    @Override public Object getItem(int position) {
      return settings.get(position);
    }

    @Override public long getItemId(int position) {
      return position;
    }

    /**
     * Recycled rows are reused, and the cast assumes that the row layout's root is a TextView.
     */
    @Override public View getView(int position, View view, ViewGroup viewGroup) {

      if (view == null) {
        view = getLayoutInflater().inflate(R.layout.list_item_simple_text, viewGroup, false);
      }

      ((TextView) view).setText(settings.get(position).title);

      return view;
    }
  }

  public static class PeriodListAdapter extends BaseAdapter {

    public List<Integer> items;
    public Context context;

    public PeriodListAdapter(Context context, List<Integer> items) {
      this.items = items;
      this.context = context;
    }

    @Override public int getCount() {
      return items.size();
    }

    @Override public Object getItem(int position) {
      return items.get(position);
    }

    @Override public long getItemId(int position) {
      return position;
    }

    @Override public View getView(int position, View view, ViewGroup viewGroup) {
      if (view == null) {
        view = LayoutInflater.from(context).inflate(R.layout.list_item_simple_text, viewGroup, false);
      }

      // Each row is tagged with its hour count, and the same count chooses both the plural form
      // and the number shown in the title.
      view.setTag(items.get(position));

      int hours = items.get(position);

      ((TextView) view).setText(context.getResources().getQuantityString(R.plurals.sms_notification_title, hours, hours));

      return view;
    }
  }
}
