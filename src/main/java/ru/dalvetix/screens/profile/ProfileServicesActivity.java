/*
 * Lists service rows, each with an edit action, in one of two modes. Without the source extra, it
 * shows the current master's services from SalonUtils, with a create button. With one of three
 * source values, it fetches the matching filtered service list from SalonsAPI and titles the
 * screen to match. loadServices runs the chosen source through mapToServices, which converts,
 * sorts and stores the results in serviceHolder.items, and then renderServices rebuilds the rows
 * from that list. Creating or editing opens ServiceActivity with request code 1, and a successful
 * return reloads the list and resumes the onboarding course.
 */
package ru.dalvetix.screens.profile;

import app.storage.SalonUtils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.leeloostore.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import app.api.callbacks.RequestManager;
import app.onboarding.CourseManager;
import app.api.callbacks.ImagePicker;
import app.api.ApiProvider;
import app.salon.ui.BaseActivity;
import app.profile.ServiceIdExtractor;
import app.profile.ServiceNameComparator;
import app.util.AppUtils;
import app.ui.widget.ServiceView;

import rx.Subscriber;
import rx.Subscription;
import rx.subscriptions.Subscriptions;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.functions.Func1;

import retrofit.RetrofitError;

import ru.dalvetix.api.SalonsAPI;
import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.IService;
import ru.dalvetix.model.Service;
import ru.dalvetix.screens.ServiceActivity;
import ru.dalvetix.sync.offline.sync.holder.EntityHolder;
import ru.dalvetix.sync.offline.sync.service.ServiceHolder;

public class ProfileServicesActivity extends BaseActivity implements ServiceView.OnEditListener {

    public LinearLayout servicesLayout;
    public View emptyView;
    public View createButton;

    public ServiceHolder serviceHolder;
    /**
     * Holds the in-flight load. It starts as an empty subscription so the first unsubscribe in
     * loadServices and onDestroy has something to call.
     */
    public Subscription subscription = Subscriptions.empty();

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, ProfileServicesActivity.class);
        activity.startActivity(intent);
    }

    public static void startFromSource(Activity activity, String source) {
        Intent intent = new Intent(activity, ProfileServicesActivity.class);
        intent.putExtra("ProfileServicesActivity.EXTRA_SERVICE_SOURCE", source);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logScreenStart();

        if (getIntent().hasExtra("ProfileServicesActivity.EXTRA_SERVICE_SOURCE")) {
            String service_source = getIntent().getStringExtra("ProfileServicesActivity.EXTRA_SERVICE_SOURCE");
            // Picks the title from the source. A source value other than these three sets no title
            // here.
            switch (service_source) {
                case "service_description_presence":
                    setActionBarTitle(getString(R.string.service_title_no_description));
                    break;
                case "master_kind_for_service_presence":
                    setActionBarTitle(getString(R.string.service_title_no_master_kind));
                    break;
                case "standardize_service_name":
                    setActionBarTitle(getString(R.string.service_title_no_service_name));
                    break;
            }
        } else {
            setActionBarTitle(getString(R.string.services));
        }

        setContentView(R.layout.activity_profile_services);

        servicesLayout = findViewById(R.id.services_layout);
        emptyView = findViewById(R.id.list_empty_view);
        createButton = findView(R.id.create_new);
        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ProfileServicesActivity.this, ServiceActivity.class);
                startActivityForResult(intent, 1);
            }
        });

        // The holder starts with no list. Its items are filled later by mapToServices, and
        // renderServices is passed to it as a callback.
        serviceHolder = new ServiceHolder(this, (List) null, this::renderServices);

        loadServices();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both RESULT_OK and RESULT_FIRST_USER count as a change. Request code 1 is shared by the
        // create button and onEdit, so both paths trigger a reload.
        if ((resultCode == Activity.RESULT_FIRST_USER) || (resultCode == Activity.RESULT_OK)) {
            if (requestCode == 1) {
                loadServices();
                CourseManager.instance.continueCourse(this);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            // Home acts as back. The method returns true for every item, so no menu item ever
            // reaches the base class.
            this.onBackPressed();
        }
        return true;
    }

    @Override
    public void onEdit(View v, IService service) {
        Intent intent = new Intent(this, ServiceActivity.class);
        // Passes the id of the tapped service. The create button starts the same screen without
        // this extra.
        intent.putExtra("service_id", service.getServiceId());
        startActivityForResult(intent, 1);
    }

    public final void loadServices() {
        // The progress indicator shown here is hidden in onNext or onError. onCompleted does not
        // hide it.
        AppUtils.showProgress(false);
        // Cancels any earlier load first, so an older, slower response cannot replace the list
        // after a newer one.
        subscription.unsubscribe();
        Observable observable;

        if (getIntent().hasExtra("ProfileServicesActivity.EXTRA_SERVICE_SOURCE")) {
            RequestManager requestManager = RequestManager.getInstance();
            String service_source = getIntent().getStringExtra("ProfileServicesActivity.EXTRA_SERVICE_SOURCE");
            HashMap<String, String> params = new HashMap<>();
            // Each filtered endpoint receives only the current session key.
            params.put("session_key", requestManager.getSessionKey());

            SalonsAPI api = ApiProvider.getApi();

            switch (service_source) {
                case "service_description_presence":
                    observable = api.getServicesNoDescription(params);
                    break;
                case "master_kind_for_service_presence":
                    observable = api.getServicesNoMasterKind(params);
                    break;
                case "standardize_service_name":
                    observable = api.getServicesNoStandard(params);
                    break;
                default:
                    // An unrecognised source yields an empty list, so the screen falls through to
                    // the empty view.
                    observable = Observable.just(new ArrayList());
            }
        } else {
            // The local list is wrapped in Observable.just so it goes through the same conversion,
            // sorting and rendering as the API results.
            List services = SalonUtils.getServicesForMaster(GlobalData.getInstance().getMaster());
            observable = Observable.just(services);
        }

        // observeOn is applied before flatMap, so conversion, sorting and the write to
        // serviceHolder.items run on the main thread. That is the same thread renderServices reads
        // them on, while only the source itself is subscribed on the io scheduler.
        subscription = observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(mapToServices())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        AppUtils.hideProgress(false);
                        // Only Retrofit errors are passed to RequestManager. Any other error just
                        // hides the progress indicator, and the rows stay as they were.
                        if (e instanceof RetrofitError) {
                            RequestManager.getInstance().handleError((RetrofitError) e, false);
                        }
                    }

                    @Override
                    public void onNext(Object services) {
                        AppUtils.hideProgress(false);
                        renderServices();
                    }
                });
    }

    @NonNull
    private Func1<List, Observable> mapToServices() {
        // Converts the raw list to Service objects, sorts them by name, and then clears and
        // refills the holder. The clear keeps a reload from appending duplicates of earlier
        // results.
        return services -> {
            services = ImagePicker.convertList(ServiceIdExtractor.INSTANCE,
                    services, Service.class);
            Collections.sort(services, new ServiceNameComparator(ProfileServicesActivity.this));

            EntityHolder holder = serviceHolder;
            holder.items.clear();
            holder.items.addAll(services);
            return Observable.just(services);
        };
    }

    /**
     * Rebuilds all rows from scratch. An empty list shows the empty view and the create button. A
     * non-empty list shows the create button only in the unfiltered mode, followed by one
     * ServiceView per item with this activity as its edit listener.
     */
    public final void renderServices() {
        servicesLayout.removeAllViews();
        emptyView.setVisibility(View.GONE);

        if (serviceHolder.items.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            servicesLayout.addView(createButton);
        } else {
            if (!getIntent().hasExtra("ProfileServicesActivity.EXTRA_SERVICE_SOURCE")) {
                servicesLayout.addView(createButton);
            }

            for (IService service : serviceHolder.items) {
                ServiceView serviceView = new ServiceView(this, service, this, R.drawable.ic_edit_green);
                servicesLayout.addView(serviceView);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Stops a pending load so its callbacks do not touch the views of a destroyed activity.
        subscription.unsubscribe();
        super.onDestroy();
    }
}
