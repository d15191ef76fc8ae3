/*
 * Hosts the notifications screen. A segmented control in the action bar switches a child container
 * between the notifications, conversations, WhatsApp and SMS reminder lists. onCreateView builds
 * the segments, hides the WhatsApp and SMS ones when their checks fail, adjusts backgrounds, opens
 * the notifications list, and wires every button to one SegmentClickListener that calls
 * selectSegment. updateCounts recomputes the badge counts on resume and on ChatPlaceholder and
 * ConversationWrapper events. A sticky WhatsappFloatingService.ServiceEvent opens the WhatsApp
 * segment first, and onDetach clears both the custom action bar view and that event.
 */
package app.notifications;

import app.connection.ConnectionManager;
import app.sms2.SmsServiceManager;
import app.client.ui.BaseFragment;
import app.util.AppUtils;

import app.storage.SalonUtils;

import android.app.ActionBar;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.leeloostore.R;

import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.chat.Conversation;
import ru.dalvetix.screens.master_sms.WhatsappFloatingService;

import app.chat.cache.ChatPlaceholder;
import app.chat.cache.ConversationWrapper;

import de.greenrobot.event.EventBus;

public class NotificationsTabFragment extends BaseFragment {

    public TextView notificationsCount;

    public TextView whatsappCount;

    public TextView smsCount;

    public LinearLayout segmentsLayout;

    public View notificationsButton;
    public View conversationsButton;
    public View whatsappButton;
    public View smsButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_notifications, container, false);

        ActionBar actionBar = getActivity().getActionBar();

        // Inflated with a null parent because it is placed in the action bar rather than in the
        // fragment layout. Its buttons are still wired below when there is no action bar or chat
        // is disabled.
        segmentsLayout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.view_groups_notifications_segments, null);

        notificationsCount = (TextView) segmentsLayout.findViewById(R.id.count);
        whatsappCount = (TextView) segmentsLayout.findViewById(R.id.whatsapp_count);
        smsCount = (TextView) segmentsLayout.findViewById(R.id.sms_count);

        notificationsButton = segmentsLayout.findViewById(R.id.btn_segment_notifications);
        conversationsButton = segmentsLayout.findViewById(R.id.btn_segment_conversations);
        whatsappButton = segmentsLayout.findViewById(R.id.btn_segment_whatsapp);
        smsButton = segmentsLayout.findViewById(R.id.btn_segment_sms);

        if (actionBar != null) {
            ActionBar.LayoutParams layoutParams =
                new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT, Gravity.CENTER);

            int margin = (int) AppUtils.dpToPx(8.0F, getActivity());

            layoutParams.setMargins(0, margin, 0, margin);

            segmentsLayout.setLayoutParams(layoutParams);

            // The control is put into the action bar only when chat is enabled. Otherwise the
            // segments exist but are not displayed.
            if (GlobalData.getInstance().isChatEnabled(getActivity())) {
                actionBar.setCustomView(segmentsLayout);
                actionBar.setDisplayShowCustomEnabled(true);
            }
        }

        // The notifications segment starts selected to match the list opened next. When offline
        // locked, only a toast appears and no child fragment is added.
        notificationsButton.setSelected(true);

        if (!ConnectionManager.instance.isOfflineLocked()) {
            showNotificationsList();
        } else {
            AppUtils.showToast(getActivity(), R.string.not_available_offline);
        }

        SegmentClickListener segmentClickListener = new SegmentClickListener(this);

        notificationsButton.setOnClickListener(segmentClickListener);
        conversationsButton.setOnClickListener(segmentClickListener);
        whatsappButton.setOnClickListener(segmentClickListener);
        smsButton.setOnClickListener(segmentClickListener);

        // WhatsApp is hidden if either the device feature check or SalonUtils' availability check
        // fails. SMS visibility depends only on SmsServiceManager's compatibility check.
        if (!AppUtils.isFeatureSupported(getContext()) || !SalonUtils.isFeatureAvailable()) {
            whatsappButton.setVisibility(View.GONE);
        }

        smsButton.setVisibility(SmsServiceManager.instance.isSmsAppCompatible() ? View.VISIBLE : View.GONE);

        // Adjust segment backgrounds to the buttons that remain visible
        if (smsButton.getVisibility() == View.VISIBLE) {
            if (whatsappButton.getVisibility() == View.VISIBLE) {
                // When SMS is also visible, WhatsApp gets the center-segment background. mutate()
                // gives this drawable its own state, so it does not change other drawables loaded
                // from the same resource.
                Drawable background = getResources().getDrawable(R.drawable.btn_segment_center);
                background.mutate();

                whatsappButton.setBackground(background);
            }
        } else {
            if (whatsappButton.getVisibility() != View.VISIBLE) {
                // With both optional segments hidden, only notifications and conversations remain,
                // and conversations gets the right-end background.
                Drawable background = getResources().getDrawable(R.drawable.btn_segment_right);
                background.mutate();

                conversationsButton.setBackground(background);
            }
        }

        updateCounts();

        if (EventBus.getDefault().getStickyEvent(WhatsappFloatingService.ServiceEvent.class) != null) {
            // The call goes through the listener, so it is skipped if WhatsApp is somehow already
            // selected.
            segmentClickListener.onClick(whatsappButton);
        }

        WhatsappFloatingService.stopService(getActivity());

        return rootView;
    }

    @Override
    public String getScreenName() {
        return "NotificationsFragment";
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        EventBus.getDefault().unregister(this);

        ActionBar actionBar = getActivity().getActionBar();

        if (actionBar != null) {
            actionBar.setCustomView(null);
            actionBar.setDisplayShowCustomEnabled(false);
        }

        // Removing the sticky event here stops a later visit to this screen from jumping to
        // WhatsApp again.
        EventBus.getDefault().removeStickyEvent(WhatsappFloatingService.ServiceEvent.class);

        super.onDetach();
    }

    /**
     * ConversationListFragment's selection listener posts ChatPlaceholder. Both event types only
     * refresh the badges.
     */
    public void onEventMainThread(ChatPlaceholder data) {
        updateCounts();
    }

    public void onEventMainThread(ConversationWrapper data) {
        updateCounts();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateCounts();
    }

    public static void selectSegment(NotificationsTabFragment fragment, View view) {
        // Guards against a click, or the sticky-event call, arriving while the fragment has no
        // activity.
        if (!fragment.isAdded() || fragment.getActivity() == null) {
            return;
        }

        // Clearing all four buttons first leaves only the passed view selected. The branches below
        // then test which one it is, and any other view falls through to SMS.
        fragment.notificationsButton.setSelected(false);
        fragment.conversationsButton.setSelected(false);
        fragment.whatsappButton.setSelected(false);
        fragment.smsButton.setSelected(false);

        view.setSelected(true);

        // When offline locked, the selection still moves to the new button, but the container
        // keeps its previous child fragment.
        if (!ConnectionManager.instance.isOfflineLocked()) {
            if (fragment.notificationsButton.isSelected()) {
                fragment.showNotificationsList();
            } else if (fragment.conversationsButton.isSelected()) {
                Fragment conv = new ConversationListFragment();

                FragmentTransaction transaction = fragment.getChildFragmentManager().beginTransaction();
                transaction.replace(R.id.container, conv);
                transaction.commit();
            } else if (fragment.whatsappButton.isSelected()) {
                Fragment whatsapp = new WhatsAppListFragment();

                FragmentTransaction transaction = fragment.getChildFragmentManager().beginTransaction();
                transaction.replace(R.id.container, whatsapp);
                transaction.commit();
            } else {
                Fragment sms = new SmsReminderListFragment();

                FragmentTransaction transaction = fragment.getChildFragmentManager().beginTransaction();
                transaction.replace(R.id.container, sms);
                transaction.commit();
            }
        } else {
            AppUtils.showToast(fragment.getActivity(), R.string.not_available_offline);
        }
    }

    public final void updateCounts() {
        // The first badge counts unread conversations, not notifications. Each badge hides at
        // zero: 0 hides it, and 3 shows "3".
        int unreadConversations = Conversation.countUnread();

        notificationsCount.setVisibility(unreadConversations > 0 ? View.VISIBLE : View.GONE);
        notificationsCount.setText(String.valueOf(unreadConversations));

        int whatsapp = WhatsAppListFragment.countPendingToday();

        whatsappCount.setVisibility(whatsapp > 0 ? View.VISIBLE : View.GONE);
        whatsappCount.setText(String.valueOf(whatsapp));

        int sms = SmsReminderListFragment.countUnsentReminders();

        smsCount.setVisibility(sms > 0 ? View.VISIBLE : View.GONE);
        smsCount.setText(String.valueOf(sms));
    }

    public final void showNotificationsList() {
        Fragment notifications = new NotificationsListFragment();

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.container, notifications);
        transaction.commit();
    }
}
