/*
 * Loads customer groups on a background thread. It first reads the local ActiveAndroid table. When
 * the device is online, it also fetches the server list, deletes local rows the server no longer
 * has, saves the server rows in one transaction and returns the server list. When offline, it
 * returns the local rows. onStartLoading delivers the cached rows at once, registers a
 * CustomerGroupObserver on CustomerGroupSpec.CONTENT_URI the first time, then forces a load. A
 * later change to that URI reloads through onContentChanged, and onReset unregisters the observer.
 */
package app.customergroups.ui.loader;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;

import androidx.loader.content.AsyncTaskLoader;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;

import java.util.ArrayList;
import java.util.List;

import app.api.ApiProvider;
import app.api.callbacks.RequestManager;
import app.connection.ConnectionManager;

import ru.dalvetix.model.customergroups.CustomerGroup;
import ru.dalvetix.model.customergroups.CustomerGroupSpec;

public class CustomerGroupLoader extends AsyncTaskLoader<List<CustomerGroup>> {
    public ContentObserver observer;

    public CustomerGroupLoader(Context context) {
        super(context);
    }


    @Override
    public List<CustomerGroup> loadInBackground() {
        // Local rows are read before any network call so they can be compared with the server
        // list, or returned unchanged when offline.
        final List<CustomerGroup> customerGroups = queryCustomerGroups();
        if (ConnectionManager.instance.isOnline()) {
            try {
                List<CustomerGroup> remoteCustomerGroups = ApiProvider.getService().
                        getCustomerGroups(RequestManager.getInstance().getSessionKey());
                // удаляем локальные группы, которых больше нет на сервере
                for (CustomerGroup localGroup: customerGroups) {
                    // Linear search by id for each local group; for example, local ids 1,2,3
                    // against remote ids 1,3 delete only group 2. These deletions run outside the
                    // transaction below.
                    int id = localGroup.id;
                    CustomerGroup found = null;
                    for (CustomerGroup remoteGroup: remoteCustomerGroups) {
                        if (remoteGroup.id == id) {
                            found = remoteGroup;
                            break;
                        }
                    }
                    if (found == null) {
                        localGroup.delete();
                    }
                }

                // If any save throws, setTransactionSuccessful is never reached, and
                // endTransaction in the finally block then discards the whole batch.
                ActiveAndroid.beginTransaction();
                try {
                    for (CustomerGroup currencyRate: remoteCustomerGroups) {
                        currencyRate.save();
                    }
                    ActiveAndroid.setTransactionSuccessful();
                } finally {
                    ActiveAndroid.endTransaction();
                }
                // The server list is returned directly, without reading the table again.
                return remoteCustomerGroups;
            } catch (Exception e) {
                // Any failure, including a network or session error, yields null; the list
                // fragment's onLoadFinished skips null, so the rows already shown remain.
                return null;
            }
        }

        return customerGroups;
    }

    @Override
    public void onStartLoading() {
        // Synchronous query on the calling thread, so the stored rows appear before the network
        // load finishes.
        List<CustomerGroup> customerGroups = queryCustomerGroups();
        if (isStarted()) {
            super.deliverResult(customerGroups);
        }

        // Registered only once per loader; with notifyForDescendants false, only changes reported
        // for exactly this URI wake the observer.
        if (observer == null) {
            observer = new CustomerGroupObserver(new Handler());
            getContext().getContentResolver().registerContentObserver(CustomerGroupSpec.CONTENT_URI, false, observer);
        }

        // Clears any pending content-changed flag, since the forced load below already covers that
        // change.
        takeContentChanged();
        super.forceLoad();
    }

    @Override
    public void stopLoading() {
        super.stopLoading();
    }


    @Override
    public void onReset() {
        onStopLoading();
        // onReset can run without a preceding start, so the observer may not exist.
        if (observer != null) {
            getContext().getContentResolver().unregisterContentObserver(observer);
            observer = null;
        }
        super.onReset();
    }

    @Override
    public void deliverResult(List<CustomerGroup> data) {
        // Results that arrive after the loader was stopped are dropped instead of being passed on.
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    /**
     * Never returns null, so callers can iterate and compare without a null check.
     */
    public final List<CustomerGroup> queryCustomerGroups() {
        List<CustomerGroup> data = new Select().from(CustomerGroup.class).execute();
        if (data != null) {
            return data;
        }

        return new ArrayList<>();
    }

    @Override
    public void onCanceled(List<CustomerGroup> rates) {
        super.onCanceled(rates);
    }

    public class CustomerGroupObserver extends ContentObserver {

        public CustomerGroupObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // The standard Loader contract forces a new load while started, or marks the change
            // pending for the next start.
            CustomerGroupLoader.this.onContentChanged();
        }
    }
}
