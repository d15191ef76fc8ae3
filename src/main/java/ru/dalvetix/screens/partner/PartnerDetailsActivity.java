/*
 * Shows one partner offer passed in the start intent as a serialized PartnerOffer: banner, name,
 * description, a promocode section, a buy button and a contacts section. The promocode
 * DropdownLayout copies a known code to the clipboard when it expands. When the offer has no code
 * but use_storage is set, its pre-expand hook requests the code from the server through SalonsAPI,
 * stops that expansion and leaves the reply to PromocodeCallback. Contacts are built as TextViews
 * that keep their phone number, email or URL in the view tag, and shared click listeners read that
 * tag to open the matching app. Opening the screen also logs an analytics event and may post that
 * the offer was read.
 */
package ru.dalvetix.screens.partner;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.leeloostore.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import app.api.ApiProvider;
import app.api.callbacks.PartnerOfferPromocodeCallback;
import app.api.callbacks.RequestManager;
import app.api.callbacks.StringCallback;
import app.analytics.Analytics;
import app.salon.ui.BaseActivity;
import app.salon.partner.PartnerImageListener;
import app.salon.partner.PartnerStringCallback;
import app.salon.partner.PromocodeCallback;
import app.util.AppUtils;

import ru.dalvetix.api.SalonsAPI;
import ru.dalvetix.model.PartnerOffer;
import ru.dalvetix.screens.WebViewActivity;

public class PartnerDetailsActivity extends BaseActivity {

  private static final String EXTRA_OFFER = "PartnerDetailsActivity.EXTRA_OFFER";
  private static final String EXTRA_NEED_POST_READ = "PartnerDetailsActivity.EXTRA_NEED_POST_READ";
  /**
   * Set from the intent in onCreate and read later by the listeners, so it stays for the life of
   * the activity.
   */
  public PartnerOffer offer;

  /**
   * The promocode dropdown's pre-expand hook. It knows the screen and the dropdown, so the
   * promocode reply can open the dropdown and fill in the code.
   */
  public abstract static class DropdownPromocodeCallback implements DropdownLayout.PreExpandListener {
    public final PartnerDetailsActivity activity;
    public final DropdownLayout layout;

    public DropdownPromocodeCallback(PartnerDetailsActivity activity, DropdownLayout layout) {
      this.activity = activity;
      this.layout = layout;
    }
  }

  public static void start(Activity activity, PartnerOffer offer) {
    Intent intent = new Intent(activity, PartnerDetailsActivity.class);
    intent.putExtra(EXTRA_OFFER, offer);
    activity.startActivity(intent);
  }

  /**
   * This variant also passes the need-post-read flag and expects a result under requestCode.
   */
  public static void start(Fragment fragment, PartnerOffer offer, boolean needPostRead, int requestCode) {
    Intent intent = new Intent(fragment.getActivity(), PartnerDetailsActivity.class);
    intent.putExtra(EXTRA_OFFER, offer);
    intent.putExtra(EXTRA_NEED_POST_READ, needPostRead);
    fragment.startActivityForResult(intent, requestCode);
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    offer = (PartnerOffer) getIntent().getSerializableExtra(EXTRA_OFFER);
    String offerName = "offer: " + offer.partner_name;
    Analytics.trackAppsFlyerEvent(offerName);
    // The read state counts as needed when the caller asks for it or the offer is not yet marked
    // as read.
    boolean needPostRead = getIntent().getBooleanExtra(EXTRA_NEED_POST_READ, false) || !offer.is_read;
    if (isOffline() && needPostRead) {
      RequestManager requestManager = RequestManager.getInstance();
      PartnerStringCallback callback = new PartnerStringCallback(this);
      SalonsAPI api = ApiProvider.getApi();
      AppUtils.showProgress(false);
      api.postOfferIsRead(requestManager.getToken(), offer.id, new StringCallback(requestManager, callback));
    }
    setContentView(R.layout.activity_partner_offer_details);
    setActionBarTitle(offer.partner_name);
    ImageView logo = findViewById(R.id.partner_logo_image);
    if (!TextUtils.isEmpty(offer.banner)) {
      // The banner is cached in memory and on disk, and the listener receives the logo view to
      // display it.
      DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
      ImageLoader.getInstance().loadImage(offer.banner, options, new PartnerImageListener(this, logo));
    }
    TextView name = findViewById(R.id.partner_name);
    name.setText(offer.partner_name);
    TextView description = findViewById(R.id.partner_description);
    description.setText(offer.description);

    DropdownLayout dropdownLayout = findView(R.id.partner_dropdown_promocode);
    // The section is hidden only when there is no code and none can be fetched from storage.
    dropdownLayout.setVisibility(
        (TextUtils.isEmpty(offer.promocode) && !offer.use_storage) ? View.GONE : View.VISIBLE);
    if (!TextUtils.isEmpty(offer.promocode)) {
      TextView promocodeText = findViewById(R.id.partner_promocode);
      promocodeText.setText(offer.promocode);
    }
    dropdownLayout.setListener(new DropdownLayout.CopyListener() {
      // Runs on every header tap before the animation. copy is true only when expanding, so
      // collapsing copies nothing.
      @Override public void onCopy(boolean copy) {
        if (!copy) return;
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(getString(R.string.partner_promocode), offer.promocode));
        Toast.makeText(PartnerDetailsActivity.this, R.string.partner_promocode_to_clipboard, Toast.LENGTH_SHORT).show();
      }
    });
    dropdownLayout.setPreExpandListener(new DropdownPromocodeCallback(this, dropdownLayout) {
      @Override public boolean preExpand() {
        // Returning true stops this tap from expanding. The callback gets this hook, which holds
        // the activity and the dropdown.
        if (TextUtils.isEmpty(offer.promocode) && offer.use_storage) {
          // the promocode is requested from the server before the dropdown expands
          RequestManager requestManager = RequestManager.getInstance();
          PromocodeCallback callback = new PromocodeCallback(this);
          SalonsAPI api = ApiProvider.getApi();
          AppUtils.showProgress(false);
          api.postOfferPromocode(requestManager.getToken(), offer.id,
              new PartnerOfferPromocodeCallback(requestManager, offer, callback));
          return true;
        }
        return false;
      }
    });

    View buyButton = findViewById(R.id.partner_buy);
    // Without a purchase URL the button is hidden; otherwise the URL opens in WebViewActivity
    // under the url_extra key.
    if (!TextUtils.isEmpty(offer.url_to_buy)) {
      buyButton.setOnClickListener(v -> {
        String buyOfferName = "offer_buy: " + offer.partner_name;
        Analytics.trackAppsFlyerEvent(buyOfferName);
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("url_extra", offer.url_to_buy);
        startActivity(intent);
      });
    } else {
      buyButton.setVisibility(View.GONE);
    }

    View.OnClickListener clickToPhone = new View.OnClickListener() {
      @Override public void onClick(View v) {
        String phone = (String) v.getTag();
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + phone));
        // The intent starts only if some app can handle it, which avoids
        // ActivityNotFoundException.
        if (intent.resolveActivity(getPackageManager()) != null)
          startActivity(intent);
      }
    };
    View.OnClickListener clickToEmail = new View.OnClickListener() {
      @Override public void onClick(View v) {
        String email = (String) v.getTag();
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:" + email));
        if (intent.resolveActivity(getPackageManager()) != null)
          startActivity(intent);
      }
    };
    View.OnClickListener clickToUrl = new View.OnClickListener() {
      @Override public void onClick(View v) {
        String url = (String) v.getTag();
        if (!url.startsWith("http")) url = "https://" + url;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (intent.resolveActivity(getPackageManager()) != null)
          startActivity(intent);
      }
    };

    DropdownLayout contactsLayout = findViewById(R.id.partner_dropdown_contacts);
    // A null list and an empty list both count as no contacts, and with none at all the section is
    // hidden.
    boolean hasContacts = (offer.phones != null && !offer.phones.isEmpty()) ||
        (offer.urls != null && !offer.urls.isEmpty()) ||
        (offer.emails != null && !offer.emails.isEmpty());
    if (hasContacts) {
      // Rows are added in the order phones, emails, URLs. DropdownLayout.addView puts each one in
      // the collapsible part, hidden until the section expands.
      if (offer.phones != null) for (String phone : offer.phones) {
        TextView text = createContactView(1);
        text.setText(phone);
        text.setTag(phone);
        text.setOnClickListener(clickToPhone);
        contactsLayout.addView(text);
      }
      if (offer.emails != null) for (String email : offer.emails) {
        TextView text = createContactView(2);
        text.setText(email);
        text.setTag(email);
        text.setOnClickListener(clickToEmail);
        contactsLayout.addView(text);
      }
      if (offer.urls != null) for (String url : offer.urls) {
        TextView text = createContactView(3);
        text.setText(url);
        text.setTag(url);
        text.setOnClickListener(clickToUrl);
        contactsLayout.addView(text);
      }
    } else {
      contactsLayout.setVisibility(View.GONE);
    }
  }

  /**
   * Type 1 gives a phone icon, 2 an email icon and any other value a link icon. Sizes are
   * converted from dp: 18 dp left margin, 16 dp side padding, and 8 dp above and below.
   */
  public final TextView createContactView(int type) {
    TextView text = new TextView(this);
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    params.setMargins((int) AppUtils.dpToPx(18, this), 0, 0, 0);
    int pad = (int) AppUtils.dpToPx(16, this);
    text.setLayoutParams(params);
    text.setPadding(pad, pad / 2, pad, pad / 2);
    text.setCompoundDrawablePadding(pad);
    text.setTextSize(16f);
    AppUtils.setLeftDrawable(text, type == 1 ? R.drawable.ic_partner_phone
        : type == 2 ? R.drawable.ic_partner_email
        : R.drawable.ic_partner_link);
    return text;
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      finish();
    }
    // The home item still goes to the superclass after finish.
    return super.onOptionsItemSelected(item);
  }
}
