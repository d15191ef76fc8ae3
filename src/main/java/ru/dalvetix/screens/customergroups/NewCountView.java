/*
 * A badge that shows the marketplace contact count. Each time the view is attached to a window, it
 * requests the count if ConnectionManager reports online and stores the value in the
 * "salon_preferences" SharedPreferences under COUNT_KEY. When offline, or when the request fails,
 * it shows the stored value, which is 0 if none has been saved. A count of zero or less hides the
 * number.
 */
package ru.dalvetix.screens.customergroups;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.JsonElement;
import com.leeloostore.R;

import app.api.callbacks.JsonPassCallback;
import app.api.callbacks.RequestManager;
import app.connection.ConnectionManager;
import app.api.ApiProvider;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.api.SalonsAPI;

public class NewCountView extends FrameLayout {

    /**
     * The preference key is the fully qualified class name.
     */
    public static final String COUNT_KEY = NewCountView.class.getName();

    public TextView countView;

    public NewCountView(Context context) {
        super(context);
        // Every constructor inflates the layout, so countView is set before onAttachedToWindow can
        // use it.
        initView();
    }

    public NewCountView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public NewCountView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if(ConnectionManager.instance.isOnline()) {
            RequestManager requestManager = RequestManager.getInstance();
            Callback callback = new Callback() {
                @Override
                public void success(Object o, Response response) {
                    // If the reply is not a number, the exception goes to Crashlytics and both the
                    // badge and the stored value stay as they were.
                    JsonElement count = (JsonElement) o;
                    try{
                        int numCount = count.getAsInt();
                        // The text is set even when the view is hidden, so it is already correct
                        // if it is shown later.
                        countView.setVisibility(numCount > 0? VISIBLE : GONE);
                        countView.setText(Integer.toString(numCount));
                        NewCountView.this.getContext().getSharedPreferences("salon_preferences", Context.MODE_PRIVATE)
                                .edit().putInt(COUNT_KEY, numCount).apply();
                    }catch (Exception e){
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    // A failed request falls back to the last stored count.
                    showSavedCount(NewCountView.this);
                }
            };
            SalonsAPI api = ApiProvider.getApi();
            JsonPassCallback countCallback = new JsonPassCallback(requestManager, callback);
            api.getContactsMarketplaceCount(requestManager.getToken(), countCallback);
        } else {
            loadSavedCount();
        }
    }

    /**
     * A static entry point that only delegates to loadSavedCount on the given view.
     */
    public static void showSavedCount(NewCountView view) {
        view.loadSavedCount();
    }

    public final void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_count, this, true);
        countView = findViewById(R.id.count);
    }

    // Shows the last count stored when the request could not be made
    public final void loadSavedCount(){
        int numCount = getContext().getSharedPreferences("salon_preferences", Context.MODE_PRIVATE).getInt(COUNT_KEY, 0);
        countView.setVisibility(numCount > 0? VISIBLE : GONE);
        countView.setText(Integer.toString(numCount));
    }

}
