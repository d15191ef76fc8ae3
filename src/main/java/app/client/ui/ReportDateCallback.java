/*
 * Turns a report response into chart data for OutcomeByServiceFragment. The JSON is parsed into
 * name-to-amount floats, and the keys are sorted with ScoreComparator. Only positive amounts are
 * kept, in that order, and then pushed to the fragment's field, adapter, legend and chart before
 * the period text is updated. A failed request shows an error toast. Both paths do nothing once
 * the fragment is detached.
 */
package app.client.ui;

import android.content.Context;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.leeloostore.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import app.util.AppUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ReportDateCallback implements Callback<JsonElement> {

    public final OutcomeByServiceFragment fragment;

    public ReportDateCallback(OutcomeByServiceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void success(JsonElement jsonElement, Response response) {
        // Skips all UI work when the response arrives after the fragment has left its activity.
        if (fragment.getActivity() == null || !fragment.isAdded()) {
            return;
        }

        Gson gson = new Gson();
        Map<String, Float> map = gson.fromJson(jsonElement, new FloatMapTypeToken(this).getType());

        ArrayList<String> strings = new ArrayList<>();
        strings.addAll(map.keySet());
        Collections.sort(strings, new ScoreComparator(this, map));

        // keep only positive amounts, in sorted order
        Map<String, Float> positiveAmounts = new LinkedHashMap<>();
        for (String key : strings) {
            if (map.get(key) > 0.0F) {
                positiveAmounts.put(key,map.get(key));
            }
        }
        fragment.amounts = positiveAmounts;

        fragment.adapter.setAmounts(positiveAmounts);

        // The legend list is hidden when no positive amounts remain.
        fragment.legendList.setVisibility(positiveAmounts.isEmpty() ? View.GONE : View.VISIBLE);
        fragment.chart.setData(positiveAmounts);

        fragment.updatePeriodText();
    }

    @Override
    public void failure(RetrofitError error) {
        if (fragment.getActivity() == null || !fragment.isAdded()) {
            return;
        }
        AppUtils.showToast((Context) fragment.getActivity(),R.string.error_message_fail_to_load_report_date);
    }
}
