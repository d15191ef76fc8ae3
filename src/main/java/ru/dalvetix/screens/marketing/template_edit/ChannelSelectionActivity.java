/*
 * Lets the user pick which dispatch channels apply from a list passed in by the caller, and
 * returns the picked list as the result. start packs the option list and the current selection
 * into the intent. onCreate reads both lists, drops the Android SMS channel, and builds one row
 * per option. Tapping a row toggles its channel in the shared selected list and redraws that row's
 * icon. Save returns the selected list with RESULT_OK, and home finishes without setting a result.
 */
package ru.dalvetix.screens.marketing.template_edit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.leeloostore.R;

import java.util.ArrayList;

import app.sms2.SmsServiceManager;
import app.salon.ui.BaseActivity;
import marketing.template.edit.ChannelEditor;
import ru.dalvetix.screens.settings.SmsModuleInstallActivity;

public class ChannelSelectionActivity extends BaseActivity
{

    /**
     * The selected key carries both the selection passed in by start and the list returned on
     * save.
     */
    public static final String EXTRA_OPTIONS = "ChannelSelectionActivity.EXTRA_OPTIONS";
    public static final String EXTRA_SELECTED = "ChannelSelectionActivity.EXTRA_SELECTED";

    /**
     * Channel codes shown as rows, in the order given; selected holds the ticked codes, is changed
     * in place by row taps and is what save returns.
     */
    public ArrayList<String> options;
    public ArrayList<String> selected;
    
    public LinearLayout container;

    /**
     * Runs for any request code, including the SMS module install at 4934. If the SMS app is
     * compatible, it waits for the service connection and opens the SMS screen when notifications
     * are off.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (!SmsServiceManager.instance.isSmsAppCompatible()) return;

        final SmsServiceManager manager = SmsServiceManager.instance;
        manager.runWhenConnected(new Runnable() {
            @Override
            public void run() {
                // Connection is checked again inside the callback, so nothing opens unless the
                // service is connected when the callback runs.
                if (!manager.isConnected()) return;
                if (!manager.isServiceNotificationsEnabled()) {
                    manager.openSmsScreenFromActivity(ChannelSelectionActivity.this);
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The Android SMS channel is not offered in this list
        options = getIntent().getStringArrayListExtra(EXTRA_OPTIONS);
        // Removing the code from both lists means no row is built for it and save cannot return
        // it.
        if (options != null) options.remove("sms_android");
        selected = getIntent().getStringArrayListExtra(EXTRA_SELECTED);
        if (selected != null) selected.remove("sms_android");

        setActionBarTitle(getString(R.string.marketing_channel_selection));
        setContentView(R.layout.activity_select_channel);

        container = findView(R.id.container);
        // One listener serves every row and reads the channel code from the row's tag. A selected
        // code is removed. "sms_android" is added only when the SMS app is compatible, connected
        // and its notifications are on; otherwise the user is sent to install the module or to the
        // SMS screen. Any other code is added.
        View.OnClickListener listener = new View.OnClickListener() {
            public void onClick(View view) {
                String channel = (String) view.getTag();
                if (selected.contains(channel)) {
                    selected.remove(channel);
                } else if ("sms_android".equals(channel)) {
                    if (!SmsServiceManager.instance.isSmsAppCompatible()) {
                        SmsModuleInstallActivity.startForResult(ChannelSelectionActivity.this, 4934);
                    } else {
                        final SmsServiceManager manager = SmsServiceManager.instance;
                        if (manager.isConnected() && !manager.isServiceNotificationsEnabled()) {
                            manager.openSmsScreenFromActivity(ChannelSelectionActivity.this);
                        } else if (manager.isConnected()) {
                            selected.add(channel);
                        }
                    }
                } else {
                    selected.add(channel);
                }
                // The icon is redrawn from the list after the change, so a tap that added nothing
                // leaves the row shown as unselected.
                ImageView imageView = view.findViewById(R.id.selected);
                imageView.setImageResource(selected.contains(channel) ? R.drawable.ic_slot_enabled : R.drawable.ic_slot_disabled);
            }
        };

        // Cleared first so rows from the layout or an earlier build are not doubled.
        container.removeAllViews();

        LayoutInflater inflater = LayoutInflater.from(this);
        for (String channel : options) {
            ViewGroup item = (ViewGroup) inflater.inflate(R.layout.list_item_channel, container, false);
            TextView textView = item.findViewById(R.id.text);
            ImageView imageView = item.findViewById(R.id.selected);

            textView.setText(ChannelEditor.channelLabel(this, channel));
            imageView.setImageResource(selected.contains(channel) ? R.drawable.ic_slot_enabled : R.drawable.ic_slot_disabled);

            // The tag ties the row to its channel code for the shared listener above.
            item.setTag(channel);
            item.setOnClickListener(listener);
            container.addView(item);
        }
    }

    /**
     * The result comes back under requestCode with EXTRA_SELECTED set only when the user saves.
     */
    public static void start(Activity activity, ArrayList<String> options, ArrayList<String> selected, int requestCode)
    {
        Intent intent = new Intent(activity, ChannelSelectionActivity.class);
        intent.putExtra(EXTRA_OPTIONS, options);
        intent.putExtra(EXTRA_SELECTED, selected);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.edit_session, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId()) {
            // Returns the selected list in its current state, after all toggles, then closes.
            case R.id.action_save:
                Intent intent = new Intent();
                intent.putExtra(EXTRA_SELECTED, selected);
                setResult(RESULT_OK, intent);
                finish();
                break;
            // No setResult here, so the caller sees RESULT_CANCELED and keeps its own selection.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
