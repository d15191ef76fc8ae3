/*
 * Shows the currencies returned by RequestManager and lets the user pick one for the master in
 * GlobalData. onCreate wires the views and calls loadCurrencies; its callback fills a new
 * CurrencyAdapter, and tapping a row sends setMasterCurrency. On success the returned currency is
 * copied into the cached master and the screen closes. The list, progress bar and retry view are
 * switched together so that one state shows at a time, and both callbacks skip UI work once the
 * activity is finishing.
 */
package ru.dalvetix.screens;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.leeloostore.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import app.api.ApiProvider;
import app.api.callbacks.MasterCallback2;
import app.api.callbacks.RequestManager;
import app.salon.ui.BaseActivity;
import app.util.AppUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.Country;
import ru.dalvetix.model.Currency;
import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.Master;

public class CurrencySelectionActivity extends BaseActivity {

   /**
    * Uses plain startActivity with no extras, so no result comes back; the chosen currency is
    * visible to other screens only through GlobalData's master.
    */
   public static void start(Activity parent) {
      Intent intent = new Intent(parent, CurrencySelectionActivity.class);
      parent.startActivity(intent);
   }



   public ListView listView;
   public ProgressBar progressBar;
   public View retryView;

   @Override public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      initActionBar();
      setContentView(R.layout.activity_select_currency);
      progressBar = (ProgressBar) findViewById(com.facebook.R.id.progress_bar);
      listView = (ListView) findViewById(R.id.list_view);
      retryView = findViewById(R.id.retry);
      setActionBarTitle(getString(R.string.control_currency_choose));

      // Retry runs the same full load as onCreate, including resetting the three views to the
      // loading state.
      retryView.setOnClickListener(new View.OnClickListener() {
         @Override public void onClick(View view) {
            loadCurrencies();
         }
      });

      listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
         @Override public void onItemClick(AdapterView<?> adapterView, View view, int position, long rowId) {
            // The list becomes INVISIBLE while the request runs, and invisible views take no
            // touches, so a second row can't be tapped until the request ends.
            listView.setVisibility(View.INVISIBLE);
            retryView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            RequestManager requestManager = RequestManager.getInstance();
            // The id is read from the adapter's own list by position, because getItem in
            // CurrencyAdapter returns null.
            int id = ((CurrencyAdapter) listView.getAdapter()).currencies.get(position).id;
            // The session key from RequestManager goes with the request, and masterCallback
            // receives the outcome through the MasterCallback2 wrapper.
            ApiProvider.getApi().setMasterCurrency(id, requestManager.getSessionKey(), new MasterCallback2(requestManager, masterCallback));
         }
      });

      loadCurrencies();
   }

   public void loadCurrencies() {
      listView.setVisibility(View.INVISIBLE);
      retryView.setVisibility(View.GONE);
      progressBar.setVisibility(View.VISIBLE);
      RequestManager.getInstance().getCurrencies(currenciesCallback);
   }

   /**
    * Each successful load sets a fresh adapter, replacing any earlier list. The isFinishing checks
    * keep a late response from touching views of a screen that is closing.
    */
   public Callback<ArrayList<Currency>> currenciesCallback = new Callback<ArrayList<Currency>>() {
      @Override public void success(ArrayList<Currency> currencies, Response response) {
         if(!isFinishing()) {
            listView.setVisibility(View.VISIBLE);
            retryView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            listView.setAdapter(new CurrencyAdapter(CurrencySelectionActivity.this, currencies));
         }
      }

      @Override public void failure(RetrofitError error) {
         if(!isFinishing()) {
            listView.setVisibility(View.INVISIBLE);
            retryView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
         }
      }
   };

   /**
    * Only the currency field of the cached master is replaced, not the whole master. On failure
    * the already loaded list is shown again, so the user can pick again without reloading; the
    * retry view stays hidden.
    */
   public Callback<Master> masterCallback = new Callback<Master>() {
      @Override public void success(Master master, Response response) {
         if(!isFinishing()) {
            GlobalData.getInstance().getMaster().currency = master.currency;
            finish();
         }
      }

      @Override public void failure(RetrofitError error) {
         if(!isFinishing()) {
            listView.setVisibility(View.VISIBLE);
            retryView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
         }
      }
   };

   /**
    * Builds one row per currency: the name with its ISO code, one flag image per country that uses
    * it, and a selection mark when its id equals the cached master's currency id.
    */
   public class CurrencyAdapter extends BaseAdapter {

      public Context context;
      public ArrayList<Currency> currencies;
      public DisplayImageOptions displayOptions;

      public CurrencyAdapter(Context context, ArrayList<Currency> currencies) {
         this.context = context;
         this.currencies = currencies;

         // Built once per adapter, and every flag load in it shares these disk and memory cache
         // options.
         DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
         builder.cacheOnDisk(true);
         builder.cacheInMemory(true);
         displayOptions = builder.build();
      }

      @Override public int getCount() {
         return currencies.size();
      }

      /**
       * Always null here, so callers must read from currencies directly.
       */
      @Override public Object getItem(int position) {
         return null;
      }

      /**
       * The row id is just the position.
       */
      @Override public long getItemId(int position) {
         return position;
      }

      @Override public View getView(int position, View convertView, ViewGroup parent) {
         if(convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_currency, parent, false);
            // The single flag view is hidden only when a row is first inflated; recycled rows keep
            // it hidden, and flags go into flag_container instead.
            convertView.findViewById(R.id.currency_flag).setVisibility(View.GONE);
         }

         Currency currency = currencies.get(position);
         ((TextView) convertView.findViewById(R.id.currency_name)).setText(currency.name + " (" + currency.iso3 + ")");

         LinearLayout flagContainer = (LinearLayout) convertView.findViewById(R.id.flag_container);

         // cancel pending flag loads of a recycled row before dropping its views
         if(flagContainer.getChildCount() > 0) {
            for(int i = 0; i < flagContainer.getChildCount(); i++) {
               ImageLoader.getInstance().cancelDisplayTask((ImageView) flagContainer.getChildAt(i));
            }
         }
         // Clearing the container stops flags of the previous currency from carrying over: a
         // recycled row that showed 3 flags and now binds a currency with 1 country ends with 1
         // image.
         flagContainer.removeAllViews();

         // A null or empty country list leaves the container empty, so the row shows text only.
         if(currency.countries != null && currency.countries.size() > 0) {
            LinearLayout.LayoutParams lParams;
            for(Country country : currency.countries) {
               ImageView imageView = new ImageView(parent.getContext());
               // Each flag is 32dp wide; with adjustViewBounds the height follows the image's
               // aspect ratio.
               lParams = new LinearLayout.LayoutParams((int) AppUtils.dpToPx(32.0F, parent.getContext()), ViewGroup.LayoutParams.WRAP_CONTENT);
               imageView.setLayoutParams(lParams);
               imageView.setAdjustViewBounds(true);
               ImageLoader.getInstance().displayImage(country.image_url, imageView, displayOptions);
               flagContainer.addView(imageView);
            }
         }
         // The mark is set or cleared on every bind, because a recycled row may still carry the
         // previous row's state.
         if(GlobalData.getInstance().getMaster().currency.id == currency.id) {
            convertView.findViewById(R.id.currency_selection_mark).setVisibility(View.VISIBLE);
         } else {
            convertView.findViewById(R.id.currency_selection_mark).setVisibility(View.GONE);
         }

         return convertView;
      }
   }

   /**
    * Home acts like back. Every item returns true, so no menu event reaches the base class.
    */
   @Override public boolean onOptionsItemSelected(MenuItem item) {
      switch(item.getItemId()) {
         case android.R.id.home:
            this.onBackPressed();
            break;
      }

      return true;
   }
}
