/*
 * Loads every expense category. When online, it first makes the local table match the server. The
 * lifecycle matches ConsumeLoader: onStartLoading delivers local rows at once, registers a content
 * observer once and forces loadInBackground. Online, local categories missing on the server are
 * deleted, server categories are saved in one transaction, and the server list is returned.
 * Offline, the local rows are returned, and any exception during the sync returns null.
 */
package app.consumption.loader;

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

import ru.dalvetix.model.consumption.Category;
import ru.dalvetix.model.consumption.CategorySpec;

public class ExpenseCategoryLoader extends AsyncTaskLoader<List<Category>> {

    public ContentObserver observer;

    public ExpenseCategoryLoader(Context context) {
        super(context);
    }

    @Override
    public void deliverResult(List<Category> data) {
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    public List<Category> loadInBackground() {
        List<Category> queriedCategories = queryCategories();
        // The local rows are the result whenever the device is offline.
        List<Category> categories = queriedCategories;

        if (ConnectionManager.instance.isOnline()) {
            try {
                List<Category> serverCategories = ApiProvider.getService().getExpenseCategories(RequestManager.getInstance().getSessionKey());

                // Delete local categories that are missing on the server
                for (Category queried : queriedCategories) {
                    Category found = null;
                    for (Category category : serverCategories) {
                        if (category.id == queried.id) {
                            found = category;
                            break;
                        }
                    }
                    if (found == null) {
                        // There is no date range here, so any local category whose id is absent
                        // from the full server list is removed.
                        queried.delete();
                    }
                }

                // The saves are atomic: a throw before setTransactionSuccessful rolls them back in
                // endTransaction, but the deletions above stay applied.
                ActiveAndroid.beginTransaction();
                try {
                    for (Category category : serverCategories) {
                        category.save();
                    }
                    ActiveAndroid.setTransactionSuccessful();
                } finally {
                    ActiveAndroid.endTransaction();
                }

                // The server objects themselves are returned, not a fresh read from the database.
                categories = serverCategories;

            } catch (Exception e) {
                // null replaces even the local rows, so a failed sync delivers no list at all.
                categories = null;
            }
        }

        return categories;
    }

    @Override
    public void onCanceled(List<Category> data) {
        super.onCanceled(data);
    }

    @Override
    public void onStartLoading() {
        // Local categories are delivered right away, before the network sync finishes.
        List<Category> data = queryCategories();
        if (isStarted()) {
            super.deliverResult(data);
        }

        // Registered only on the first start; onReset unregisters it and clears the field.
        if (observer == null) {
            observer = new CategoryChangeObserver(new Handler());

            getContext().getContentResolver().registerContentObserver(
                    CategorySpec.CONTENT_URI,
                    false, observer);
        }

        takeContentChanged();
        forceLoad();
    }

    @Override
    public void stopLoading() {
        super.stopLoading();
    }

    public final List<Category> queryCategories() {
        // No filter, so every stored category is returned; a null result becomes an empty list.
        List<Category> categories = new Select().from(Category.class).execute();

        if (categories != null) {
            return categories;
        }

        return new ArrayList<>();
    }

    @Override
    public void onReset() {

        // Ensure the loader is stopped
        onStopLoading();

        // After this the observer no longer triggers reloads, and a later start registers a new
        // one.
        if (observer != null) {
            getContext().getContentResolver().unregisterContentObserver(observer);
            observer = null;
        }

        super.onReset();
    }

    public class CategoryChangeObserver extends ContentObserver {

        public CategoryChangeObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // While started this forces a fresh loadInBackground; otherwise the change is
            // remembered until the next start.
            onContentChanged();
        }
    }
}
