/*
 * Shows the notification settings for one target and lets the user open one for editing or create
 * a new one for a free period. onCreate reads the SmsSettings and target ordinal passed by
 * start(), fills the list, and wires a button that offers the free periods in a dialog. Picking a
 * period sends a request to the server and opens EditNotificationActivity with the returned
 * setting, and tapping a list row opens it directly, both with request code 1. onActivityResult
 * passes the editor's result and delete flag back to this screen's caller and finishes.
 */
package ru.dalvetix.screens.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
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

import app.api.callbacks.RequestManager;
import app.salon.ui.BaseActivity;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.SmsSetting;
import ru.dalvetix.model.SmsSettings;

public class AddSmsSettingActivity extends BaseActivity {

    /**
     * Intent keys are prefixed with the class name, so they cannot collide with the same short
     * names used by EditNotificationActivity.
     */
    public final static String EXTRA_SMS_SETTINGS = AddSmsSettingActivity.class.getName() + ".EXTRA_SMS_SETTINGS";
    public final static String RESULT_SELECTION = AddSmsSettingActivity.class.getName() + ".RESULT_SELECTION";
    public final static String EXTRA_SMS_TARGET = AddSmsSettingActivity.class.getName() + ".EXTRA_SMS_TARGET";

    public SmsSettings settings;

    public View createButton;

    public ListView listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setActionBarTitle(getString(R.string.profile_choose_notification));

        logScreenStart();

        setContentView(R.layout.activity_add_notification);

        listView = findViewById(R.id.list_view);

        // A missing extra falls back to an empty SmsSettings, so the list and the free-period
        // lookups below never work on null.
        settings = getIntent().getParcelableExtra(EXTRA_SMS_SETTINGS);

        if (settings == null) {
            settings = new SmsSettings();
        }

        createButton = findView(R.id.create_notification);
        createButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(AddSmsSettingActivity.this);
                dialog.setTitle(R.string.profile_sms_period_choose);
                Intent intent = getIntent();

                // The target travels as its enum ordinal. For example, start() with the constant
                // at ordinal 2 stores 2, and values()[2] rebuilds that same constant. A missing
                // extra defaults to 0, the first constant. The list is computed when the button is
                // clicked, not when the screen is created.
                final List<Integer> periods = settings.getFreePeriods(SmsSetting.Target.values()[intent.getIntExtra(EXTRA_SMS_TARGET, 0)]);
                PeriodAdapter adapter = new PeriodAdapter(AddSmsSettingActivity.this, periods);
                dialog.setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the row index in the dialog, which matches the index in periods
                        // because PeriodAdapter shows the list in order.
                        int selected = periods.get(which);
                        dialog.dismiss();
                        RequestManager.getInstance().putCustomerSmsSetting(selected, new Callback<SmsSetting>() {
                            @Override
                            public void success(SmsSetting smsSetting, Response response) {
                                // Uses the same request code 1 as the list rows, so the editor's
                                // result for a newly created setting also goes through
                                // onActivityResult below.
                                EditNotificationActivity.start(AddSmsSettingActivity.this, smsSetting, 1);
                            }

                            @Override
                            public void failure(RetrofitError error) {

                            }
                        });
                    }
                });
                dialog.create().show();
            }
        });

        // Hidden when the requested target has no free period left.
        createButton.setVisibility(settings.getFreePeriods(SmsSetting.Target.values()[getIntent().getIntExtra(EXTRA_SMS_TARGET, 0)]).isEmpty() ? View.GONE : View.VISIBLE);

        listView.setAdapter(new SmsSettingAdapter(settings));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // position indexes straight into settings because SmsSettingAdapter shows the rows
                // in the same order.
                SmsSetting smsSetting = settings.get(position);

                // A setting with a valid period opens the editor without a delete option.
                // Otherwise the editor is started with canDelete true, which shows its delete
                // button instead of its remove button.
                if (SmsSettings.isValidPeriod(smsSetting.period)) {
                    EditNotificationActivity.start(AddSmsSettingActivity.this, smsSetting, 1);
                } else {
                    EditNotificationActivity.start(AddSmsSettingActivity.this, true, smsSetting, 1);
                }
            }
        });

        logScreenStart();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only the editor launched from this screen. A cancelled editor leaves this screen
        // open.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            SmsSetting setting = data.getParcelableExtra(EditNotificationActivity.RESULT_SELECTION);
            // The editor adds EXTRA_CAN_DELETE only from its delete button, so the caller sees the
            // flag only when deletion was chosen.
            boolean delete = data.hasExtra(EditNotificationActivity.EXTRA_CAN_DELETE);
            Intent intent = new Intent();
            intent.putExtra(RESULT_SELECTION, setting);
            if (delete) {
                intent.putExtra(EditNotificationActivity.EXTRA_CAN_DELETE, true);
            }
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    /**
     * The settings are cast to Parcelable so that this putExtra overload is used. The result goes
     * to the fragment under requestCode.
     */
    public static void start(Fragment fragment, SmsSettings smsSettings, SmsSetting.Target target, int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), AddSmsSettingActivity.class);
        intent.putExtra(EXTRA_SMS_SETTINGS, (Parcelable) smsSettings);
        intent.putExtra(EXTRA_SMS_TARGET, target.ordinal());
        fragment.startActivityForResult(intent, requestCode);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Inner, non-static adapter because getView uses the activity's getLayoutInflater.
     */
    public class SmsSettingAdapter extends BaseAdapter {
        public SmsSettings settings;

        public SmsSettingAdapter(SmsSettings settings) {
            this.settings = settings;
        }

        @Override
        public int getCount() {
            return settings.size();
        }

        @Override
        public Object getItem(int position) {
            return settings.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // The inflated layout's root is cast to TextView below, so list_item_simple_text
                // must have a TextView at its root.
                convertView = getLayoutInflater().inflate(R.layout.list_item_simple_text, parent, false);
            }

            ((TextView) convertView).setText(settings.get(position).title);

            return convertView;
        }
    }

    /**
     * Each row is a period value, shown through a plural string whose quantity is that value.
     */
    public static class PeriodAdapter extends BaseAdapter {
        public List<Integer> ids;
        public Context context;

        public PeriodAdapter(Context context, List<Integer> ids) {
            this.ids = ids;
            this.context = context;
        }

        @Override
        public int getCount() {
            return ids.size();
        }

        @Override
        public Object getItem(int position) {
            return ids.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.list_item_simple_text, parent, false);
            }
            // The tag holds the period value itself, not the row index.
            convertView.setTag(ids.get(position));

            int count = ids.get(position);
            ((TextView) convertView).setText(context.getResources().getQuantityString(R.plurals.sms_notification_title, count, count));

            return convertView;
        }
    }

}
