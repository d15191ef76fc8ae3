/*
 * Lets the user pick a country from a list loaded from the server and returns the choice to the
 * caller. onCreate sets the row click handler and passes this activity to a CountryListCallback
 * given to RequestManager.getCurrencies. A tap saves the country id to shared preferences and
 * returns the Country as RESULT_OK. The static helpers start the screen, read the returned
 * country, and read or write the saved id, all using the same preference file and key.
 */
package ru.dalvetix.screens;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.leeloostore.R;

import java.util.ArrayList;
import java.util.List;

import app.api.callbacks.RequestManager;
import app.analytics.Analytics;
import app.salon.ui.BaseActivity;
import app.salon.ui.CountryListCallback;

import ru.dalvetix.model.Country;

public class CountryActivity extends BaseActivity {

    public ListView listView;

    /**
     * Copies the given list into its own ArrayList, so later changes to the caller's list do not
     * change the rows.
     */
    public class CountryAdapter extends BaseAdapter {
        public ArrayList<Country> countries = new ArrayList<>();

        public CountryAdapter(List<Country> countries) {
            this.countries.addAll(countries);
        }

        public int getCount() {
            return this.countries.size();
        }

        public Object getItem(int position) {
            return this.countries.get(position);
        }

        /**
         * The row position doubles as the item id.
         */
        public long getItemId(int position) {
            return (long) position;
        }

        /**
         * Rows are recycled. Each bind cancels any pending image load on the reused ImageView
         * before starting a new one, so a recycled row does not end up with another row's flag.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_currency, parent, false);
                // It is set only at inflation because
                // recycled rows keep it.
                view.findViewById(R.id.currency_name).setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
            }
            ((TextView) view.findViewById(R.id.currency_name)).setText(countries.get(position).name);
            ImageView imageView = (ImageView) view.findViewById(R.id.currency_flag);
            imageView.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().cancelDisplayTask(imageView);
            ImageLoader instance = ImageLoader.getInstance();
            String imageUrl = this.countries.get(position).image_url;
            // ARGB_8888 bitmaps with memory and disk caching; the options are built again for
            // every row.
            DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.ARGB_8888).cacheInMemory(true).cacheOnDisk(true);
            instance.displayImage(imageUrl, imageView, optionsBuilder.build());
            return view;
        }

    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_language);
        this.listView = (ListView) findViewById(R.id.list_view);
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Analytics.trackAmplitudeEvent("CountryActivity_country_selected");
                // The item is taken from the adapter, so the adapter must hold Country objects.
                Country country = (Country) adapterView.getAdapter().getItem(position);
                // The id is saved before the result is set, so getSavedCountry already returns it
                // when the caller receives the result.
                CountryActivity.saveCountry(CountryActivity.this, country.id);
                Intent intent = new Intent();
                intent.putExtra("CountryActivity.EXTRA_COUNTRY", country);
                CountryActivity.this.setResult(RESULT_OK, intent);
                CountryActivity.this.finish();
            }
        });
        setActionBarTitle(getString(R.string.profile_select_country));
        RequestManager.getInstance().getCurrencies(new CountryListCallback(this));
        Analytics.trackAmplitudeEvent("CountryActivity_create");
    }


    public void onDestroy() {
        Analytics.trackAmplitudeEvent("CountryActivity_destroy");
        super.onDestroy();
    }

    /**
     * Returns "" when no country was ever saved.
     */
    public static String getSavedCountry(Context context) {
        return context.getSharedPreferences("salon_preferences", Context.MODE_PRIVATE).getString("CountryActivity.COUNTRY", "");
    }

    public static Country getCountryFromIntent(Intent intent) {
        // Reads the extra written by the click handler, and returns null when the intent does not
        // have it.
        return (Country) intent.getParcelableExtra("CountryActivity.EXTRA_COUNTRY");
    }

    public static void saveCountry(Context context, String country) {
        // commit writes synchronously and reports whether it succeeded; that result is ignored
        // here.
        context.getSharedPreferences("salon_preferences", Context.MODE_PRIVATE).edit().putString("CountryActivity.COUNTRY", country).commit();
    }

    /**
     * The result comes back to the fragment's onActivityResult with requestCode;
     * getCountryFromIntent reads the country from its data.
     */
    public static void startForResult(Fragment fragment, int requestCode) {
        fragment.startActivityForResult(new Intent(fragment.getActivity(), CountryActivity.class), requestCode);
    }

    /**
     * Returns true for every item, marking it handled; only home does anything, acting like back.
     */
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

}
