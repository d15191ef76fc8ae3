/*
 * Keeps the channels picked for a notice, turns channel keys into localized labels, and writes a
 * bulleted summary of the picks into a text view. The selected set is a LinkedHashSet, so the
 * summary lists channels in the order they were added. getSelectedChannels drops one key from the
 * live set before returning it. openChannelSelection passes the available list and a copy of the
 * selection to the picker screen.
 */
package marketing.template.edit;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.leeloostore.R;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import ru.dalvetix.screens.marketing.template_edit.ChannelSelectionActivity;

public class ChannelEditor extends TemplateEditorBase {

    public List<String> availableChannels;
    /**
     * Insertion-ordered, so the summary follows the order in which keys were added.
     * getSelectedChannels changes this set in place.
     */
    public LinkedHashSet<String> selectedChannels;
    public TextView channelsText;

    /**
     * Any key not listed, including "reminder", gets the internal-channel label.
     */
    public static String channelLabel(Context context, String channel) {
        switch (channel) {
            case "email":
                return context.getString(R.string.marketing_channel_email);
            case "notification":
                return context.getString(R.string.marketing_channel_notification);
            case "sms_server":
                return context.getString(R.string.marketing_channel_sms_service);
            case "sms_android":
                return context.getString(R.string.marketing_channel_sms_device);
            case "reminder":
                return context.getString(R.string.marketing_channel_internal);
            default:
                return context.getString(R.string.marketing_channel_internal);
        }
    }

    /**
     * Removes "sms_ios" from the field itself, not from a copy, so the key is gone for every later
     * reader. The returned set is the live field.
     */
    public Set<String> getSelectedChannels() {
        if (selectedChannels.contains("sms_ios")) {
            selectedChannels.remove("sms_ios");
        }
        return selectedChannels;
    }

    public void openChannelSelection(Activity activity, View v) {
        // The selection goes out as a new ArrayList, so the picker gets its own copy.
        // availableChannels is only cast, so it must already be an ArrayList at runtime or a
        // ClassCastException is thrown.
        ChannelSelectionActivity.start(activity, (ArrayList) availableChannels, new ArrayList<String>(selectedChannels),
                3968);
    }

    public final void updateChannelsText() {
        StringBuilder channelsTextBuilder = new StringBuilder();
        channelsTextBuilder.append(activity.getString(R.string.marketing_channels));
        // Copied into a list because the loop reads labels by position. For example, {email,
        // sms_server} gives the header, ":\n", then "• " plus the lowercased email label, ",\n",
        // and "• " plus the lowercased SMS-service label.
        ArrayList<String> channelValues = new ArrayList<>(selectedChannels);
        // With nothing selected, only the header is shown, with no colon.
        if (!selectedChannels.isEmpty()) {
            channelsTextBuilder.append(":\n");

            for (int i = 0; i < selectedChannels.size(); i++) {
                if (i > 0) channelsTextBuilder.append(",\n");
                channelsTextBuilder.append("• ");
                channelsTextBuilder.append(channelLabel(activity, channelValues.get(i)).toLowerCase());
            }
        }
        channelsText.setText(channelsTextBuilder.toString());
    }
}
