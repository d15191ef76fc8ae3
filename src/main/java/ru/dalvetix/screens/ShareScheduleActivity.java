/*
 * Fetches a rendered image of the current employee's schedule for one of three periods starting
 * today, and lets the user share it. The segment buttons call loadSchedule with 0, 1 or 2. Its
 * callback stores the returned Uri in imageUri and shows that image in the zoomable view. The
 * share menu item wraps the file in a FileProvider content Uri and sends it along with a text
 * holding the master's profile link. The master's own schedule and other employees' schedules are
 * requested from different API endpoints.
 */
package ru.dalvetix.screens;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.core.content.FileProvider;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.leeloostore.R;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

import app.api.ApiProvider;
import app.api.callbacks.RequestManager;
import app.api.callbacks.ScheduleImageCallback;
import app.salon.ui.BaseActivity;
import app.util.AppUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.api.SalonsAPI;
import ru.dalvetix.model.GlobalData;

public class ShareScheduleActivity extends BaseActivity {

    public SubsamplingScaleImageView scheduleImage;
    public ViewGroup segmentContainer;
    /**
     * Set by each load's success callback, including to null; sharing does nothing while it is
     * null.
     */
    public Uri imageUri;

    public static void start(Activity activity) {
        app.db.ActiveQuery.startActivity(activity, ShareScheduleActivity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logScreenStart();
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        setContentView(R.layout.activity_share_schedule);
        setActionBarTitle(getString(R.string.share_schedule));
        scheduleImage = (SubsamplingScaleImageView) findViewById(R.id.schedule_image);
        segmentContainer = (ViewGroup) findViewById(R.id.segment_control_container);
        View segmentButton;
        segmentButton = segmentContainer.findViewById(R.id.btn_segment_week);
        segmentButton.setOnClickListener(segmentClickListener);
        segmentButton = segmentContainer.findViewById(R.id.btn_segment_two_weeks);
        segmentButton.setOnClickListener(segmentClickListener);
        segmentButton = segmentContainer.findViewById(R.id.btn_segment_month);
        segmentButton.setOnClickListener(segmentClickListener);
        // The week segment starts selected, matching the initial loadSchedule(0).
        segmentContainer.findViewById(R.id.btn_segment_week).setSelected(true);
        loadSchedule(0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.schedule_share, menu);
        // Get the menu item.
        MenuItem menuItem = menu.findItem(R.id.menu_item_share);
        return super.onCreateOptionsMenu(menu);
    }

    public static void showPeriod(ShareScheduleActivity activity, int period) {
        activity.loadSchedule(period);
    }

    public View.OnClickListener segmentClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Ids other than the three segments leave -1, for which loadSchedule adds nothing and
            // the end date stays today.
            int weeks = -1;
            switch (v.getId()) {
                case R.id.btn_segment_week:
                    weeks = 0;
                    break;
                case R.id.btn_segment_two_weeks:
                    weeks = 1;
                    break;
                case R.id.btn_segment_month:
                    weeks = 2;
                    break;
            }

            showPeriod(ShareScheduleActivity.this, weeks);

            // Every child of the container is deselected before the tapped view is marked, so only
            // the tapped segment stays selected.
            for (int i = 0; i < segmentContainer.getChildCount(); i++) {
                segmentContainer.getChildAt(i).setSelected(false);
            }
            v.setSelected(true);
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_item_share:
                // Before any image has arrived, the item falls through to the default handling.
                if (imageUri == null) {
                    return super.onOptionsItemSelected(item);
                }

                String msg = getString(R.string.free_time, GlobalData.getInstance().getMaster().getProfileLink());

                // getUriForFile throws IllegalArgumentException unless a FileProvider under this
                // authority is configured with a path covering the file.
                String authority =  getApplicationContext().getPackageName() + ".managers.file.AppFileProvider";
                File imageFile = new File(imageUri.getPath());
                // A content Uri is shared instead of the raw file path so the receiving app can
                // open the image.
                Uri awailableSharedLink = FileProvider.getUriForFile(this, authority, imageFile);

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/jpeg");
                shareIntent.putExtra(Intent.EXTRA_STREAM, awailableSharedLink);
                shareIntent.putExtra(Intent.EXTRA_TEXT, msg);
                // The message also serves as the chooser's title.
                startActivity(Intent.createChooser(shareIntent, msg));
                return true;
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * End dates count today as the first day: period 0 ends 6 days later (7 days), period 1 ends
     * 13 days later (14 days), and period 2 ends one day before the same date next month, so
     * starting on the 15th it ends on the 14th of the next month.
     */
    public final void loadSchedule(int period) {
        RequestManager requestManager = RequestManager.getInstance();
        Date startDate = new Date();
        Date endDate;
        Calendar calendar = Calendar.getInstance();
        switch (period) {
            case 0:
                calendar.add(Calendar.DAY_OF_YEAR, 6);
                break;
            case 1:
                calendar.add(Calendar.DAY_OF_YEAR, 13);
                break;
            case 2:
                calendar.add(Calendar.MONTH, 1);
                calendar.add(Calendar.DAY_OF_YEAR, -1);
                break;
        }
        endDate = calendar.getTime();
        // Failures are ignored, so the previous image and imageUri stay as they were.
        Callback<Uri> callback = new Callback<Uri>() {
            @Override
            public void success(Uri path, Response response) {
                imageUri = path;
                if (path == null) {
                    return;
                }
                scheduleImage.setImage(ImageSource.uri(path));
            }

            @Override
            public void failure(RetrofitError error) {
            }
        };
        AppUtils.showProgress(false);
        SalonsAPI api = ApiProvider.getApi();
        ScheduleImageCallback imageCallback = new ScheduleImageCallback(requestManager, callback);
        // Nothing is requested when GlobalData has no master.
        if (GlobalData.getInstance().getMaster() != null) {
            // The master's own schedule has its own endpoint; other employees are requested by id.
            if (GlobalData.getInstance().getCurrentEmployee().id == GlobalData.getInstance().getMaster().id) {
                // Both dates go through AppUtils.formatDate and are sent with the session key, and
                // the reply goes to ScheduleImageCallback, which wraps callback.
                api.getMasterScheduleImageForPeriod(AppUtils.formatDate(startDate), AppUtils.formatDate(endDate),
                        requestManager.getSessionKey(), imageCallback);
            } else {
                api.getEmployeeScheduleImageForPeriod(GlobalData.getInstance().getCurrentEmployee().id,
                        AppUtils.formatDate(startDate), AppUtils.formatDate(endDate),
                        requestManager.getSessionKey(), imageCallback);
            }
        }
    }
}
