/*
 * Shows the marketplace rules page in a WebView placed inside a scroll view, and reports RESULT_OK
 * only after the user scrolls near the bottom and taps the accept button. The button starts
 * disabled, tinted grey and at 30% opacity. The scroll listener compares the visible bottom edge
 * with the WebView's scaled content height, and once it is close enough it enables and fades the
 * button in. The page address comes from the "url_extra" extra, and all WebView cookies are
 * cleared when the screen is destroyed.
 */
package ru.dalvetix.screens.profile;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.leeloostore.R;

import app.util.AppUtils;
import app.util.FontManager;

import ru.dalvetix.view.CustomScrollView;

public class MarketplaceRulesActivity extends Activity {

    public CustomScrollView rulesScrollView;
    public TextView acceptButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_marketplace_rules);

        acceptButton = findViewById(R.id.catalog_request);
        acceptButton.setTypeface(FontManager.fontMediumAlt);
        acceptButton.setEnabled(false);
        acceptButton.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
        acceptButton.setAlpha(0.3f);
        acceptButton.setOnClickListener(v -> {
            setResult(RESULT_OK);
            finish();
        });

        if (getActionBar() != null) {
            getActionBar().hide();
        }

        WebView webView = findViewById(R.id.webView);
        webView.setInitialScale(1);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setJavaScriptEnabled(true);

        String url = "";
        if ((getIntent() != null) && (getIntent().getExtras() != null)) {
            url = getIntent().getExtras().getString("url_extra");
        }
        if (url.startsWith("http")) {
            if (!url.startsWith("https")) {
                url = url.replaceFirst("http", "https");
            }
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
        // An empty or missing extra falls back to the fixed default rules page.
        webView.loadUrl(AppUtils.isEmpty(url) ? "https://beauty-market.example/" : url);

        // The accept button becomes active once the rules are scrolled close to the end
        rulesScrollView = (CustomScrollView) findViewById(R.id.scroll);
        rulesScrollView.setOnScrollViewListener((v, l, t, oldl, oldt) -> {
            // getContentHeight is in CSS pixels, so it is multiplied by the current scale to get
            // screen pixels. For example, a content height of 2000 at scale 1.5 gives 3000.
            float contentHeight = webView.getContentHeight();
            float scale = webView.getScale();
            float density = contentHeight * scale;
            int contentHeightPixel = (int) Math.floor(density);

            int height = v.getMeasuredHeight();
            int scrollViewHeight = v.getScrollY() + height;

            // Uses a 500-pixel margin before the end. With 3000 content pixels, the button unlocks
            // once scrollY plus the view height reaches 2500. Every later scroll event past that
            // point repeats the same enabling steps.
            if (scrollViewHeight >= contentHeightPixel - 500) {
                // Posting through the WebView queues the button changes on the UI thread.
                webView.post(() -> {
                    acceptButton.setEnabled(true);
                    acceptButton.getBackground().setColorFilter(null);
                    acceptButton.animate().alpha(1f).setDuration(200).start();
                });
                return;
            }
        });
    }

    @Override
    public void onDestroy() {

        CookieManager cookieManager = CookieManager.getInstance();
        // removeAllCookies exists only from API 21. Older devices use the deprecated synchronous
        // call. The null callback means completion is not observed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.removeAllCookies(null);
        } else {
            cookieManager.removeAllCookie();
        }
        super.onDestroy();
    }
}
