/*
 * Edits one notice of a marketing template set: its recipients, channels, send time and text, and
 * can delete it. start serializes the set to JSON with the notice index. onCreate parses the set,
 * wires a contacts editor and a channel editor to it, then picks a time editor and a notice editor
 * by event type. It also fills the text and a hint of allowed placeholders, and sets up delete.
 * Results from the contacts and channel pickers update those two editors in onActivityResult, and
 * every result is also forwarded to the time editor. Save is delegated to the notice editor.
 */
package ru.dalvetix.screens.marketing.template_edit;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.activeandroid.query.Delete;
import com.leeloostore.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;

import app.api.callbacks.DateEventTemplateCallback;
import app.api.callbacks.StringResultCallback;
import app.api.callbacks.RequestManager;
import app.sms2.SmsServiceManager;
import app.api.ApiProvider;
import app.net.convert.GsonFactory;
import app.salon.ui.BaseActivity;
import marketing.template.edit.ChannelEditor;
import marketing.template.edit.NoticeEditor;
import marketing.template.edit.contacts.ContactsEditor;
import marketing.template.edit.contacts.ContactsItemClickListener;
import marketing.template.edit.event.EventEditor;
import marketing.template.edit.event.RelativeTimeNoticeEditor;
import marketing.template.edit.event.ScheduledDateNoticeEditor;
import marketing.template.edit.event.TimeOffsetNoticeEditor;
import app.marketing.dispatch.time.BeforeDaysTimeEditor;
import app.marketing.dispatch.time.DispatchDateTimeEditor;
import app.marketing.dispatch.time.DispatchTimeEditor;
import app.marketing.dispatch.time.PresetIntervalTimeEditor;
import app.util.AppUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.api.SalonsAPI;
import ru.dalvetix.model.DateEvent;
import ru.dalvetix.model.MarketingTemplate;
import ru.dalvetix.model.MarketingTemplates;
import ru.dalvetix.screens.settings.EditNotificationActivity;

public class MarketingTemplateEditActivity extends BaseActivity
{
    /**
     * Both keys are prefixed with EditNotificationActivity's class name, not this class's, so
     * callers must use these constants rather than building the key.
     */
    public static final String EXTRA_TEMPLATE_SET = EditNotificationActivity.class.getName() + ".EXTRA_TEMPLATE_SET";
    public static final String EXTRA_SUBTEMPLATE_INDEX = EditNotificationActivity.class.getName() + ".EXTRA_SUBTEMPLATE_INDEX";

    /**
     * The parsed set is shared by reference with every editor, so their changes land on this one
     * object. subtemplateIndex is the position of the edited notice in date_event.notices.
     */
    public MarketingTemplates.TemplateSet templateSet;
    public int subtemplateIndex;

    /**
     * Built in onCreate; timeEditor and noticeEditor stay null for event types the switches do not
     * list.
     */
    public ContactsEditor contactsEditor;
    public ChannelEditor channelEditor;
    public DispatchTimeEditor timeEditor;
    public NoticeEditor noticeEditor;

    public EditText notificationText;
    public View deleteButton;

    public static void start(Activity activity, MarketingTemplates.TemplateSet templateSet, int subtemplateIndex, int requestCode)
    {
        Intent intent = new Intent(activity, MarketingTemplateEditActivity.class);
        // Passed as a JSON string; onCreate parses it with the same Gson instance, so the fields
        // Gson maps survive the round trip.
        intent.putExtra(EXTRA_TEMPLATE_SET, GsonFactory.getGson().toJson(templateSet));
        intent.putExtra(EXTRA_SUBTEMPLATE_INDEX, subtemplateIndex);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        logScreenStart();

        templateSet = GsonFactory.getGson().fromJson(getIntent().getStringExtra(EXTRA_TEMPLATE_SET),
                MarketingTemplates.TemplateSet.class);
        // A missing index falls back to 0, the first notice.
        subtemplateIndex = getIntent().getIntExtra(EXTRA_SUBTEMPLATE_INDEX, 0);
        // Gson returns null for a null JSON string, so a missing extra closes the screen before
        // any view is built.
        if (templateSet == null) {
            finish();
            return;
        }
        setActionBarTitle(templateSet.date_event.name);

        setContentView(R.layout.activity_edit_marketing_notification);

        contactsEditor = new ContactsEditor();
        // Every editor looks up its views under the same R.id.root view.
        View contactsRoot = findView(R.id.root);
        contactsEditor.template = templateSet;
        contactsEditor.activity = this;
        contactsEditor.noticeIndex = subtemplateIndex;
        contactsEditor.contactsList = (ListView) contactsRoot.findViewById(R.id.list);
        contactsEditor.addClientsButton = contactsRoot.findViewById(R.id.add_clients);
        contactsEditor.summaryText = (TextView) contactsRoot.findViewById(R.id.more_clients);
        contactsEditor.addClientsButton.setOnClickListener(contactsEditor::onPickContactsClick);
        // A set with no contacts starts from an empty list; otherwise the editor's own id list is
        // shown, which onActivityResult later clears and refills.
        contactsEditor.showContacts(contactsEditor.hasContacts() ? contactsEditor.getContactIds() : new ArrayList<String>());
        contactsEditor.contactsList.setOnItemClickListener(new ContactsItemClickListener(contactsEditor));
        contactsEditor.summaryText.setOnClickListener(contactsEditor::onEditContactsClick);

        channelEditor = new ChannelEditor();
        View channelsRoot = findView(R.id.root);
        channelEditor.template = templateSet;
        channelEditor.activity = this;
        channelEditor.noticeIndex = subtemplateIndex;
        channelEditor.channelsText = (TextView) channelsRoot.findViewById(R.id.dispatch_channels);
        // availableChannels is the restrictions list itself, so removing "sms_ios" also removes it
        // from templateSet.restrictions.channels.
        channelEditor.availableChannels = templateSet.restrictions.channels;
        channelEditor.availableChannels.remove("sms_ios");
        channelEditor.selectedChannels = new LinkedHashSet<>();
        // Only channels mapped to true in the notice's channel map are selected, in the map's
        // order. For example, {"email": true, "sms_android": false} selects only "email".
        for (String channel : templateSet.date_event.notices.get(subtemplateIndex).channels.keySet()) {
            if (templateSet.date_event.notices.get(subtemplateIndex).channels.get(channel).booleanValue()) {
                channelEditor.selectedChannels.add(channel);
            }
        }
        // Android SMS stays selected only while the SMS module can send
        if (!SmsServiceManager.instance.isSmsAppCompatible() || !SmsServiceManager.instance.isServiceNotificationsEnabled()) {
            channelEditor.selectedChannels.remove("sms_android");
        }
        channelEditor.updateChannelsText();
        // Tapping the summary text opens channel selection through the channel editor; its result
        // arrives under 3968 below.
        channelEditor.channelsText.setOnClickListener(view -> channelEditor.openChannelSelection(this, view));

        // Types outside these cases leave timeEditor null (and noticeEditor below), and the calls
        // below check for that
        switch (templateSet.date_event.type) {
            case "calendar_event":
                timeEditor = new BeforeDaysTimeEditor();
                break;
            case "custom":
                timeEditor = new DispatchDateTimeEditor();
                break;
            case "birthday":
            case "defender_day":
            case "valentines_day":
            case "new_year":
            case "womens_day":
                timeEditor = new PresetIntervalTimeEditor();
                break;
        }
        if (timeEditor != null)
            timeEditor.bind(this, findView(R.id.root), templateSet, subtemplateIndex);

        // The notice editor is chosen by the same type and receives the time and channel editors.
        // For example, "birthday" pairs PresetIntervalTimeEditor with TimeOffsetNoticeEditor, and
        // "calendar_event" pairs BeforeDaysTimeEditor with RelativeTimeNoticeEditor.
        switch (templateSet.date_event.type) {
            case "calendar_event":
                noticeEditor = new RelativeTimeNoticeEditor(timeEditor, channelEditor);
                break;
            case "custom":
                noticeEditor = new EventEditor(timeEditor, channelEditor);
                break;
            case "defender_day":
            case "valentines_day":
            case "new_year":
            case "womens_day":
                // The fixed holidays also pass the event's recurrence start date to their notice
                // editor.
                noticeEditor = new ScheduledDateNoticeEditor(templateSet.date_event.recurrence.starts, timeEditor, channelEditor);
                break;
            case "birthday":
                noticeEditor = new TimeOffsetNoticeEditor(timeEditor, channelEditor);
                break;
        }
        if (noticeEditor != null)
            noticeEditor.bindView(this, findView(R.id.root), templateSet, subtemplateIndex);

        notificationText = findViewById(R.id.notification_text);
        deleteButton = findView(R.id.sms_delete);

        notificationText.setText(templateSet.date_event.notices.get(subtemplateIndex).template);
        List<String> paramNames;
        int labelsIds[];
        // paramNames and labelsIds are parallel: the label at index i describes the parameter at
        // index i. Calendar events use a different order and add master_name.
        if (templateSet.date_event.type.equals("calendar_event")) {
            paramNames = Arrays.asList("name", "master_name", "client_name", "link");
            labelsIds = new int[] {
                    R.string.marketing_params_master,
                    R.string.marketing_params_master_name,
                    R.string.marketing_params_contact,
                    R.string.marketing_params_link
            };
        } else {
            paramNames = Arrays.asList("client_name", "name", "link");
            labelsIds = new int[] {
                    R.string.marketing_params_contact,
                    R.string.marketing_params_master,
                    R.string.marketing_params_link
            };
        }
        StringBuilder hint = new StringBuilder();
        // The hint lists, one per line, the labels of the allowed params in the order
        // restrictions.params gives them; unknown params are skipped. On a birthday, ["link",
        // "client_name"] gives a newline, the link label, a newline, then the contact label.
        for(String param : templateSet.restrictions.params) {
            int i = paramNames.indexOf(param);
            if (i >= 0) {
                hint.append("\n").append(getString(labelsIds[i]));
            }
        }
        TextView templateHint = findViewById(R.id.template_hint);
        // The joined labels fill the format argument of the hint string, which is empty when no
        // param matched.
        String hintStr = getString(R.string.marketing_params_hint, hint.toString());
        templateHint.setText(hintStr);

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                new AlertDialog.Builder(MarketingTemplateEditActivity.this)
                        .setMessage(R.string.marketing_delete_confirm)
                        .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Custom events are deleted whole through deleteDateEvent, using
                                // the id of a DateEvent built from date_event.
                                if (templateSet.date_event.type.equals("custom")) {
                                    RequestManager manager = RequestManager.getInstance();
                                    String sessionKey = RequestManager.getInstance().getSessionKey();
                                    DateEvent thisEvent = new DateEvent(templateSet.date_event);
                                    Callback<String> callback = new Callback<String>() {
                                        @Override
                                        public void success(String result, Response response)
                                        {
                                            // Only success closes the screen with RESULT_OK; the
                                            // empty failure handler leaves the screen open and
                                            // sets no result.
                                            setResult(RESULT_OK);
                                            finish();
                                        }

                                        @Override
                                        public void failure(RetrofitError error) { }
                                    };
                                    SalonsAPI api = ApiProvider.getApi();
                                    AppUtils.showProgress(false);
                                    DateEventTemplateCallback deleteCallback = new DateEventTemplateCallback(manager, true, thisEvent, callback);
                                    api.deleteDateEvent(thisEvent.id, sessionKey, deleteCallback);
                                } else {
                                    // For the only notice of a non-custom template, the whole
                                    // template is deleted on the server. On success, its cached
                                    // MarketingTemplate rows with the matching TemplateId are
                                    // deleted through ActiveAndroid.
                                    if (templateSet.date_event.notices.size() == 1) {
                                        RequestManager manager = RequestManager.getInstance();
                                        String id = templateSet.date_event.id;
                                        Callback<String> callback = new Callback<String>() {
                                            @Override
                                            public void success(String result, Response response)
                                            {
                                                new Delete().from(MarketingTemplate.class).where("TemplateId=?", templateSet.date_event.id).execute();
                                                setResult(RESULT_OK);
                                                finish();
                                            }

                                            @Override
                                            public void failure(RetrofitError error) { }
                                        };
                                        SalonsAPI api = ApiProvider.getApi();
                                        AppUtils.showProgress(false);
                                        StringResultCallback deleteCallback = new StringResultCallback(manager, callback);
                                        api.deleteMarketingTemplate(id, manager.getSessionKey(), deleteCallback);
                                    } else {
                                        // Removed from a copy, so the save below sends the
                                        // remaining notices and the local copy stays intact
                                        MarketingTemplates.TemplateSet toSave = GsonFactory.getGson().fromJson(
                                                GsonFactory.getGson().toJson(templateSet), MarketingTemplates.TemplateSet.class);
                                        // This is List.remove(int) because subtemplateIndex is an
                                        // int, so it drops the notice at that position rather than
                                        // matching an object.
                                        toSave.date_event.notices.remove(subtemplateIndex);
                                        Callback<MarketingTemplates.TemplateSet> callback = new Callback<MarketingTemplates.TemplateSet>() {
                                            @Override
                                            public void success(MarketingTemplates.TemplateSet templateSet, Response response)
                                            {
                                                setResult(RESULT_OK);
                                                finish();
                                            }

                                            @Override
                                            public void failure(RetrofitError error) { }
                                        };
                                        // The copy without that notice is saved to the server, and
                                        // the screen closes only on success.
                                        RequestManager.getInstance().saveMarketingTemplate(toSave, callback);
                                    }
                                }
                            }
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .show();
            }
        });

        // Delete is shown only for something already stored: a custom event needs a date_event id,
        // and other types need an app_id on this notice. A new custom event with an empty id hides
        // the button.
        deleteButton.setVisibility((templateSet.date_event.type.equals("custom") ? (TextUtils.isEmpty(templateSet.date_event.id) ? View.GONE : View.VISIBLE) : (TextUtils.isEmpty(templateSet.date_event.notices.get(subtemplateIndex).app_id) ? View.GONE : View.VISIBLE)));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData)
    {
        // 9213 results carry the contact screen's extras. Either individual ids or group ids
        // arrive, and each replaces the editor's whole list.
        if (resultCode == RESULT_OK && requestCode == 9213) {
            if (resultData.hasExtra("ContactsSelectionActivity.EXTRA_CUSTOMERS_IDS")) {
                ArrayList<Integer> customerIds = resultData.getIntegerArrayListExtra("ContactsSelectionActivity.EXTRA_CUSTOMERS_IDS");
                // The editor's id list is cleared and refilled in place, then shown; duplicate ids
                // are added once.
                contactsEditor.getContactIds().clear();
                for (Integer customerId : customerIds) {
                    String contact = customerId.toString();
                    if (!contactsEditor.getContactIds().contains(contact)) {
                        contactsEditor.getContactIds().add(contact);
                    }
                }
            } else {
                ArrayList<Integer> groupIds = resultData.getIntegerArrayListExtra("ContactsSelectionActivity.EXTRA_GROUPS_IDS");
                contactsEditor.getContactIds().clear();
                for (Integer groupId : groupIds) {
                    // Positive ids are custom groups, the others are system groups
                    String contact;
                    // Group ids map to codes: 7 gives "g_7", -4 gives "all", -2 gives "is_blocked"
                    // and -1 gives "is_from_marketplace". Any other non-positive id, including 0
                    // and -3, gives "passive".
                    if (groupId.intValue() > 0) {
                        contact = "g_" + groupId.toString();
                    } else {
                        int value = groupId;
                        if (value == -4) {
                            contact = "all";
                        } else if (value == -2) {
                            contact = "is_blocked";
                        } else if (value == -1) {
                            contact = "is_from_marketplace";
                        } else {
                            contact = "passive";
                        }
                    }
                    if (!contactsEditor.getContactIds().contains(contact)) {
                        contactsEditor.getContactIds().add(contact);
                    }
                }
            }
            contactsEditor.showContacts(contactsEditor.getContactIds());
        }
        // A channel picker result replaces the whole selection, in the order the picker returned
        // it, then the summary text is refreshed.
        if (resultCode == RESULT_OK && requestCode == 3968) {
            ArrayList<String> channels = resultData.getStringArrayListExtra("ChannelSelectionActivity.EXTRA_SELECTED");
            channelEditor.selectedChannels.clear();
            channelEditor.selectedChannels.addAll(channels);
            channelEditor.updateChannelsText();
        }
        // Every result, including those handled above and ones without RESULT_OK, also goes to the
        // time editor.
        if (timeEditor != null)
            timeEditor.onActivityResult(requestCode, resultCode, resultData);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.edit_session, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId()) {
            // No result is set, so the caller sees RESULT_CANCELED.
            case android.R.id.home:
                finish();
                break;
            case R.id.action_save:
                // Saving is left entirely to the notice editor, so for an unlisted event type Save
                // does nothing.
                if (noticeEditor != null)
                    noticeEditor.save();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
