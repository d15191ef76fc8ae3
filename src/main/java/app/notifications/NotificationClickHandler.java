/*
 * Turns a tap in the notifications list into navigation. A tap on the list's header row opens the
 * first unread chat conversation that includes the current user. A tap on a notification row first
 * asks the server to mark it read if it is unread, then picks a screen from the notification's
 * data action or, when that is null, from its kind. Both switches branch on enum ordinals, so
 * reordering either enum changes which screen a notification opens. The fragment's adapter,
 * listView and loading flag are read directly, so the fragment must have built its list before
 * taps arrive.
 */
package app.notifications;

import app.storage.SalonUtils;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.activeandroid.query.Select;

import java.util.ArrayList;
import java.util.List;

import app.api.ApiProvider;
import app.api.callbacks.NotificationReadCallback;
import app.api.callbacks.RequestManager;
import app.config.AppConfig;
import app.util.AppUtils;
import app.util.option.Predicate;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.SalonApp;
import ru.dalvetix.api.SalonsAPI;
import ru.dalvetix.model.Contact;
import ru.dalvetix.model.Customer;
import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.Master;
import ru.dalvetix.model.Notification;
import ru.dalvetix.model.PartnerOffer;
import ru.dalvetix.model.User;
import ru.dalvetix.model.chat.Conversation;
import ru.dalvetix.screens.ContactActivity;
import ru.dalvetix.screens.MainActivity;
import ru.dalvetix.screens.SessionActivity;
import ru.dalvetix.screens.SettingsMasterWebOrderingActivity;
import ru.dalvetix.screens.WebViewActivity;
import ru.dalvetix.screens.chat.ChatActivity;
import ru.dalvetix.screens.partner.PartnerDetailsActivity;
import ru.dalvetix.screens.prepayment.PrepaymentSettingsActivity;

public class NotificationClickHandler implements AdapterView.OnItemClickListener {

    /**
     * Provides the list state read on each tap and is the starting point for most of the screens
     * opened here.
     */
    public final NotificationsListFragment fragment;

    public NotificationClickHandler(NotificationsListFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Accepts only an https URL whose host equals the production or staging host for the current
     * AppConfig.environment, compared ignoring case. Null yields false, and so does an http link
     * to the same host, so only matching https links get the session key added in the action 11
     * branch.
     */
    private static boolean isAppHost(String url) {
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String expectedHost = AppConfig.environment == SalonApp.Environment.PRODUCTION
                ? "salon-app.example"
                : "stage.salon-app.example";
        return "https".equalsIgnoreCase(uri.getScheme()) && expectedHost.equalsIgnoreCase(uri.getHost());
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Taps are ignored only while there is no adapter and a load is in progress at the same
        // time.
        if (this.fragment.adapter == null && this.fragment.loading) {
            return;
        }

        // Row 0 counts as the header only when the list has header views; without headers,
        // position 0 is an ordinary notification.
        if (this.fragment.listView.getHeaderViewsCount() > 0 && position == 0) {
            List<Conversation> conversations = null;
            User currentUser = GlobalData.getInstance().getCurrentUser();
            if (currentUser != null) {
                // Reads unread conversations from the local ActiveAndroid table and keeps those
                // the current user takes part in; with no signed-in user the list is empty and the
                // tap does nothing.
                conversations = new Select().from(Conversation.class).where("IsRead = 0").execute();
                conversations = AppUtils.filter(conversations,
                        (Predicate<Conversation>) conversation -> SalonUtils.isUserInConversation(currentUser, conversation));
            } else {
                conversations = new ArrayList<>();
            }

            if (!conversations.isEmpty()) {
                // Only the first match is opened, in whatever order the unsorted query returned.
                ChatActivity.startFromFragment(this.fragment, conversations.get(0).id);
            }
        } else {
            // Header views take the first positions of the list view, so they are subtracted to
            // index the adapter: with one header, a tap at position 3 reads adapter item 2.
            position = position - this.fragment.listView.getHeaderViewsCount();

            final Notification selectedNotification = fragment.adapter.getItem(position);
            if (selectedNotification == null) return;

            // The read request is sent without waiting for it; the navigation below happens at
            // once, whatever the request's outcome.
            if (!selectedNotification.is_read) {
                RequestManager requestManager = RequestManager.getInstance();
                Callback<Object> readCallback = new Callback<Object>() {
                    @Override
                    public void success(Object o, Response response) {
                        // The list is redrawn only while the fragment is still attached, since the
                        // reply can arrive after it has been removed.
                        if (fragment.isAdded()) {
                            if (fragment.adapter != null) fragment.adapter.notifyDataSetChanged();
                        }

                        // The cached unread counter of the customer or master drops by one but
                        // never below zero, so a count already at 0 stays 0.
                        if (SalonApp.instance.isCustomer()) {
                            Customer customer = GlobalData.getInstance().getCustomer();
                            if (customer.unread_notifications_count != 0)
                                customer.unread_notifications_count -= 1;
                        } else if (SalonApp.instance.isMaster()) {
                            Master master = GlobalData.getInstance().getMaster();
                            if (master.unread_notifications_count != 0)
                                master.unread_notifications_count -= 1;
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {

                    }
                };
                SalonsAPI api = ApiProvider.getApi();
                NotificationReadCallback notificationReadCallback =
                        new NotificationReadCallback(requestManager, readCallback, selectedNotification);
                // The endpoint is chosen by role: customers use the customer route and every other
                // user the master route, both with the current session key.
                if (SalonApp.instance.isCustomer()) {
                    api.postNotificationReadCustomer(selectedNotification.id, requestManager.getSessionKey(), notificationReadCallback);
                } else {
                    api.postNotificationReadMaster(selectedNotification.id, requestManager.getSessionKey(), notificationReadCallback);
                }
            }

            Intent intent;
            // A non-null data action always takes precedence: the kind is not consulted, even when
            // the action falls to the default case and nothing happens.
            if (selectedNotification.data.action != null) {
                // cases follow the declaration order of Notification.Action
                switch (selectedNotification.data.action.ordinal()) {
                    // Cases 0, 2, 7 and 8 cast the host activity to MainActivity, so they need the
                    // fragment to be hosted there.
                    case 0: {
                        ((MainActivity) this.fragment.getActivity()).showNewClientsFragment();
                        break;
                    }

                    case 1: {
                        SettingsMasterWebOrderingActivity.start(this.fragment.getActivity());
                        break;
                    }

                    case 2: {
                        ((MainActivity) this.fragment.getActivity()).showSmsFragment();
                        break;
                    }

                    case 4: {
                        // Opens the master's own profile page for the current environment in the
                        // web view, with the session key as its only query parameter.
                        String url = (AppConfig.environment == SalonApp.Environment.PRODUCTION
                                ? "https://salon-app.example/masters/me?session_key="
                                : "https://stage.salon-app.example/masters/me?session_key=")
                                + RequestManager.getInstance().getSessionKey();

                        Intent webViewIntent = new Intent(this.fragment.getActivity(), WebViewActivity.class);
                        webViewIntent.putExtra("url_extra", url);
                        this.fragment.startActivity(webViewIntent);
                        break;
                    }

                    case 5:
                    case 6:
                        // A null or empty conversation id leaves the tap without effect; kinds 20
                        // and 21 below follow the same rule.
                        if (!TextUtils.isEmpty(selectedNotification.data.conversation_id)) {
                            ChatActivity.startFromFragment(this.fragment, selectedNotification.data.conversation_id);
                        }
                        break;

                    case 7: {
                        // The partner screen is shown first. When the notification names an offer
                        // (id above 0), the offers are fetched and the details screen opens for
                        // the offer with that id; no match or a failed request leaves the user on
                        // the partner screen.
                        MainActivity activity = (MainActivity) this.fragment.getActivity();
                        activity.showPartnerFragment();
                        final int offerId = selectedNotification.data.offer_id;
                        if (offerId > 0) {
                            RequestManager.getInstance().getTelleTix(new Callback() {
                                @Override
                                public void success(Object o, Response response) {
                                    ArrayList<PartnerOffer> list = (ArrayList<PartnerOffer>) o;
                                    PartnerOffer offer = AppUtils.findFirst(list, candidate -> candidate.id == offerId);
                                    if (offer != null) {
                                        PartnerDetailsActivity.start(activity, offer);
                                    }
                                }

                                @Override
                                public void failure(RetrofitError retrofitError) {

                                }
                            });
                        }
                        break;
                    }

                    case 8: {
                        ((MainActivity) this.fragment.getActivity()).showPartnerFragment();
                        break;
                    }

                    case 9:
                        PrepaymentSettingsActivity.launch(this.fragment, 123);
                        break;

                    case 10:
                        // Opens the event in SessionActivity with view set to true, identified by
                        // data.id.
                        intent = new Intent(this.fragment.getActivity(), SessionActivity.class);
                        intent.putExtra("view", true);
                        intent.putExtra("event_id", selectedNotification.data.id);
                        this.fragment.startActivity(intent);
                        break;

                    case 11: {
                        String url = selectedNotification.data.url;
                        // The key is appended as a further query parameter: after '&' when the
                        // URL has a query string, else after '?'. Links to other hosts open unchanged.
                        if (isAppHost(url)) {
                            // For a key K, a link ending in /p?a=1 becomes /p?a=1&session_key=K,
                            // while one ending in /p becomes /p?session_key=K.
                            url = url + (Uri.parse(url).getQuery() != null ? "&" : "?") + "session_key=" + RequestManager.getInstance().getSessionKey();
                        }
                        intent = new Intent(this.fragment.getActivity(), WebViewActivity.class);
                        intent.putExtra("url_extra", url);
                        this.fragment.startActivity(intent);
                        break;
                    }

                    case 13:
                        // Shares the notification's message text; kind 23 does the same.
                        NotificationsListFragment.shareNotification(this.fragment, selectedNotification.data.message);
                        break;

                    default:
                        break;
                }
            } else if (selectedNotification.kind != null) {
                // cases follow the declaration order of Notification.NotificationKind
                switch (selectedNotification.kind.ordinal()) {
                    // Every kind listed here opens the related event for viewing, keyed by
                    // data.id, just as action 10 does.
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 7:
                    case 8:
                    case 10:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                    case 16:
                    case 17:
                    case 18:
                    case 19:
                    case 22:
                        intent = new Intent(this.fragment.getActivity(), SessionActivity.class);
                        intent.putExtra("view", true);
                        intent.putExtra("event_id", selectedNotification.data.id);
                        this.fragment.startActivity(intent);
                        break;
                    case 6:
                    case 9: {
                        // A contact id of 0 means no contact screen is opened. A contact found in
                        // local storage opens at once; otherwise it is fetched while a progress
                        // indicator shows, until the reply or the error.
                        int contactId = selectedNotification.data.contact_id;
                        if (contactId != 0) {
                            Contact contactById = SalonUtils.getContact(contactId);
                            if (contactById == null) {
                                AppUtils.showProgress(true);
                                RequestManager.getInstance().getContact(contactId, new Callback() {
                                    @Override
                                    public void success(Object o, Response response) {
                                        Contact fetchedContact = (Contact) o;

                                        AppUtils.hideProgress(true);

                                        Intent intent = new Intent(fragment.getActivity(), ContactActivity.class);
                                        // The screen is given the id of the fetched contact rather
                                        // than the requested one.
                                        intent.putExtra("contact_id", fetchedContact.id);
                                        fragment.startActivity(intent);
                                    }

                                    @Override
                                    public void failure(RetrofitError retrofitError) {
                                        AppUtils.hideProgress(true);
                                        // On failure the progress indicator is hidden before the
                                        // request manager reports the error.
                                        RequestManager.getInstance().handleError(retrofitError, true);
                                    }
                                });
                            } else {
                                Intent contactIntent = new Intent(this.fragment.getActivity(), ContactActivity.class);
                                contactIntent.putExtra("contact_id", contactId);
                                this.fragment.startActivity(contactIntent);
                            }
                        }
                    }
                    // contact notifications continue to the url handling below
                    case 11:
                        // Reached also from the contact cases, so one tap there can open both a
                        // contact screen and a web view; a blank url opens nothing.
                        String url = selectedNotification.data.url;
                        if (!AppUtils.isBlank(url)) {
                            intent = new Intent(this.fragment.getActivity(), WebViewActivity.class);
                            intent.putExtra("url_extra", url);
                            this.fragment.startActivity(intent);
                        }
                        break;
                    case 20:
                    case 21:
                        if (!TextUtils.isEmpty(selectedNotification.data.conversation_id)) {
                            ChatActivity.startFromFragment(this.fragment, selectedNotification.data.conversation_id);
                        }
                        break;
                    case 23:
                        NotificationsListFragment.shareNotification(this.fragment, selectedNotification.data.message);
                        break;
                    // Kinds not listed do nothing.
                    default: {

                    }
                }
            }
        }
    }
}
