/*
 * Shows notifications in a ListView, first from the local database and then page by page from the
 * server API. onCreate starts LoadNotificationsTask, whose result setNotifications installs as a
 * new adapter. loadNotifications requests the next page: the first page replaces the adapter and
 * later pages are appended to it. loadNotifications, updateFooter and the network callback share
 * the pagination, loading and footerView fields, and pagination == null means the first page is
 * next. Scrolling, the read-all dialog and ConversationWrapper events trigger loads, and a sticky
 * IntValueHolder event asks for a matching notification to be shared.
 */
package app.notifications;

import app.ui.adapter.NotificationListAdapter;
import app.api.callbacks.NotificationsLoadCallback;
import app.api.callbacks.RequestManager;
import app.connection.ConnectionManager;
import app.connection.OnlineAwareFragment;
import app.api.ApiProvider;
import app.marketing.dispatch.model.IntValueHolder;
import app.util.AppUtils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.leeloostore.R;

import de.greenrobot.event.EventBus;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.SalonApp;
import ru.dalvetix.api.SalonsAPI;
import ru.dalvetix.api.results.NotificationsResult;
import ru.dalvetix.api.results.PaginationResult;
import ru.dalvetix.model.Notification;

import app.chat.cache.ConversationWrapper;

public class NotificationsListFragment extends OnlineAwareFragment {
    public ListView listView;
    public NotificationListAdapter adapter;
    /**
     * Stays null until the first successful server page arrives. After that it holds current_page
     * and total_pages, which set the next page number and decide when loading stops.
     */
    public PaginationResult.Pagination pagination = null;
    public View footerView;
    /**
     * True while a request is in flight. It blocks overlapping loadNotifications calls and keeps
     * the footer spinner visible.
     */
    public boolean loading = false;
    public View emptyView;
    public int scrollPosition = 0;
    public int scrollOffset = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_notifications_list, container, false);

        listView = (ListView) rootView.findViewById(R.id.list);
        emptyView = rootView.findViewById(R.id.list_empty_view);

        footerView = getActivity().getLayoutInflater().inflate(R.layout.list_footer_loading, listView, false);

        listView.setOnScrollListener(new LoadMoreScrollListener(this));
        listView.setOnItemClickListener(new NotificationClickHandler(this));
        listView.addFooterView(footerView);

        // From here on the footer field holds the footer's progress bar
        footerView = footerView.findViewById(com.facebook.R.id.progress_bar);
        footerView.setVisibility(isOffline() ? View.VISIBLE : View.GONE);

        // adapter may still be null here if LoadNotificationsTask has not finished.
        // setNotifications sets the adapter again when the data arrives.
        listView.setAdapter(adapter);

        if (SalonApp.instance.isMaster() && !ConnectionManager.instance.isOnline() && !ConnectionManager.instance.isOfflineAllowed()) {
            AppUtils.showToast(getActivity(), R.string.not_available_offline);
        }

        if (SalonApp.instance.isCustomer() && !ConnectionManager.instance.isOnline()) {
            AppUtils.showToast(getActivity(), R.string.available_online_only);
        }

        return rootView;
    }

    @Override
    public String getScreenName() {
        return "NotificationsListFragment";
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        EventBus.getDefault().register(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Started once per fragment instance, from onCreate, on the thread pool so that the
        // database query stays off the UI thread.
        new LoadNotificationsTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (SalonApp.instance.isMaster()) {
            inflater.inflate(R.menu.notifications_menu, menu);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        this.adapter = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // footerView points into the destroyed view hierarchy. Nulling it makes updateFooter do
        // nothing for network callbacks that arrive after the view is gone.
        this.footerView = null;
    }

    @Override
    public void onDetach() {
        EventBus.getDefault().unregister(this);

        super.onDetach();
    }

    public void onEventMainThread(ConversationWrapper data) {
        resetAndReload();
    }

    @Override
    public void onPause() {
        // The offset is the first visible row's top edge measured from the list padding. A child
        // at top 40 with paddingTop 16 stores 24, and a row half scrolled off at top -30 stores
        // -46.
        scrollPosition = listView.getFirstVisiblePosition();
        View v = listView.getChildAt(0);
        scrollOffset = (v == null) ? 0 : v.getTop() - listView.getPaddingTop();

        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_read_all) {
            new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.notification_real_all_question)
                    .setPositiveButton(android.R.string.ok, new ReadAllClickListener(this))
                    .setNegativeButton(R.string.cancel, new CancelDialogListener(this))
                    .show();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads from the first page only when isOffline() returns true, which is the same
        // condition loadNotifications requires.
        if (isOffline()) {
            resetAndReload();
        }
    }

    public static void setNotifications(NotificationsListFragment fragment, List<Notification> notifications) {
        // Each call builds a new adapter from the given list, which replaces any rows appended
        // from earlier pages. A null list or a detached fragment leaves everything unchanged.
        if (notifications != null && fragment.getActivity() != null) {
            fragment.adapter = new NotificationListAdapter(fragment.getActivity(), notifications);

            if (fragment.listView != null) {
                fragment.listView.setAdapter(fragment.adapter);

                // Position 0 counts as nothing saved, so a list left at the top is not
                // repositioned.
                if (fragment.scrollPosition != 0) {
                    fragment.listView.setSelectionFromTop(fragment.scrollPosition, fragment.scrollOffset);
                }
            }
        }
    }

    public static void shareNotification(NotificationsListFragment fragment, String message) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        shareIntent.putExtra(Intent.EXTRA_TEXT, message);

        fragment.startActivity(Intent.createChooser(shareIntent, fragment.getString(R.string.marketing_channel_internal)));
    }

    public static boolean canLoadMore(NotificationsListFragment fragment) {
        // Returns isOffline(), the same gate that loadNotifications checks, so
        // ReadAllClickListener only reloads when a load could start.
        return fragment.isOffline();
    }

    public static void triggerLoadMore(NotificationsListFragment fragment) {
        fragment.loadNotifications();
    }

    public final void resetAndReload() {
        pagination = null;
        loadNotifications();
    }

    public final void updateFooter() {
        if (footerView == null) {
            return;
        }

        // The spinner shows only while a request runs and more pages may remain. Loading page 2 of
        // 5 shows it; a finished load, or page 5 of 5, hides it.
        footerView.setVisibility((pagination == null || pagination.current_page < pagination.total_pages) && loading ? View.VISIBLE : View.GONE);
    }

    public final void loadNotifications() {
        // Returns early while a load is running or when isOffline() is false. The caller is not
        // told that the call was ignored.
        if (loading || !isOffline()) {
            return;
        }

        // Stops once the last page is in: current_page 3 with total_pages 3 returns here. Later
        // scrolls then do nothing until resetAndReload clears pagination.
        if ((pagination != null) && (pagination.current_page >= pagination.total_pages)) {
            return;
        }

        loading = true;

        updateFooter();
        emptyView.setVisibility(View.GONE);

        RequestManager requestManager = RequestManager.getInstance();
        // The first request asks for page 0. After a response with current_page 2, the next
        // request asks for page 3.
        int page = pagination == null ? 0 : pagination.current_page + 1;

        Callback<NotificationsResult> callback = new Callback<NotificationsResult>() {
            @Override
            public void failure(RetrofitError error) {
                // A failure resets only the flag and the footer. pagination is unchanged, so the
                // next scroll to the end retries the same page.
                loading = false;
                updateFooter();
            }

            @Override
            public void success(NotificationsResult result, Response response) {
                loading = false;

                // The response can arrive after the fragment has detached. In that case
                // getActivity() is null and all UI work is skipped.
                if (getActivity() != null) {
                    if (pagination == null) {
                        setNotifications(NotificationsListFragment.this, result.notifications);

                        // The empty view appears only when the very first page has no
                        // notifications. Empty later pages change nothing.
                        if (result.notifications.isEmpty()) {
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // Appending relies on the first page having already created the adapter
                        // through setNotifications.
                        adapter.addAll(result.notifications);
                        adapter.notifyDataSetChanged();
                    }

                    // pagination is assigned only after the rows are applied, because the branch
                    // above uses pagination == null to recognise the first page.
                    pagination = result.pagination;

                    updateFooter();

                    IntValueHolder notificationId = EventBus.getDefault().getStickyEvent(IntValueHolder.class);
                    // The sticky request is removed after every successful page, whether or not a
                    // match was found. It is therefore checked against a single page only.
                    EventBus.getDefault().removeStickyEvent(IntValueHolder.class);

                    if (notificationId != null) {
                        Notification n = AppUtils.findFirst(result.notifications, input -> input.id == notificationId.value);

                        if (n != null) {
                            shareNotification(NotificationsListFragment.this, n.data.message);
                        }
                    }
                }
            }
        };

        SalonsAPI api = ApiProvider.getApi();
        NotificationsLoadCallback loadCallback = new NotificationsLoadCallback(requestManager, callback, System.currentTimeMillis());
        boolean customer = SalonApp.instance.isCustomer();
        String sessionKey = requestManager.getSessionKey();

        if (customer) {
            api.getNotificationsCustomer(page, sessionKey, loadCallback);
        } else {
            api.getNotificationsMaster(page, sessionKey, loadCallback);
        }
    }
}
