/*
 * Shows a web page inside the app and steers navigation. Payment callback pages close the screen
 * after recording a new payment, mail and other non-web links go to outside apps, plain http is
 * upgraded to https, and certain pages on the app's own site get the current session key added.
 * isSiteUrl decides what counts as the own site. For master accounts, JavaScript is turned on and
 * AppInterface lets the page close the screen or open sections of MainActivity. Cookies are wiped
 * when the screen is destroyed.
 */
package ru.dalvetix.screens;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.leeloostore.R;

import java.util.Locale;

import app.api.callbacks.RequestManager;
import app.log.CrashLogger;
import app.util.AppUtils;

import ru.dalvetix.SalonApp;
import ru.dalvetix.model.Payment;

public class WebViewActivity extends Activity {
    private static final String SITE_URL = "https://salon.example/";

    /**
     * Only https addresses count. The host must equal the site host or end with a dot followed by
     * it, compared in lowercase, so a subdomain passes but a host that merely ends with the same
     * letters does not.
     */
    private static boolean isSiteUrl(Uri uri) {
        String host = uri.getHost();
        String siteHost = Uri.parse(SITE_URL).getHost();
        if (host == null || siteHost == null || !"https".equalsIgnoreCase(uri.getScheme())) {
            return false;
        }
        host = host.toLowerCase(Locale.ROOT);
        siteHost = siteHost.toLowerCase(Locale.ROOT);
        return host.equals(siteHost) || host.endsWith("." + siteHost);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        if (getActionBar() != null) {
            getActionBar().hide();
        }
        WebView webView = (WebView) findViewById(R.id.webView);
        // Scale 1 with overview mode and a wide viewport makes the page start zoomed out to fit
        // its width.
        webView.setInitialScale(1);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        // JavaScript and the bridge are enabled only for masters; pages reach the bridge as
        // window.appInterface.
        if (SalonApp.instance.isMaster()) {
            webView.getSettings().setJavaScriptEnabled(true);
            webView.addJavascriptInterface(new AppInterface(), "appInterface");
        }
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // Page console output goes into the crash log, and returning super keeps the
                // default handling.
                CrashLogger.instance.log("WebViewActivity", "type: " + consoleMessage.messageLevel() + " source: " + consoleMessage.sourceId() + " line: " + consoleMessage.lineNumber() + " message: " + consoleMessage.message() + " object: " + consoleMessage.toString());
                return super.onConsoleMessage(consoleMessage);
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Activity activity = WebViewActivity.this;
                boolean handled = false;
                // A page start on any of these callback paths means the card form finished. The
                // result is saved locally as a new Payment built from the id and authorization
                // flag the launcher passed. The last link time in preferences is then reset to 0
                // before the screen closes.
                if (url.contains("/callbacks/authorize_card_with_form") || url.contains("/callbacks/withhold_prepayment_with_form") || url.contains("/callbacks/withdraw_from_unregistered_card")) { // Callback
                    int paymentId = activity.getIntent().getIntExtra("CardAddController.EXTRA_PAYMENT_ID", 0);
                    boolean isAuthorization = activity.getIntent().getBooleanExtra("CardAddController.EXTRA_PAYMENT_IS_AUTHORIZATION", false);

                    Payment payment = new Payment();
                    payment.id = paymentId;
                    payment.status = "new";
                    payment.authorization = isAuthorization;
                    payment.save();

                    activity.getSharedPreferences("salon_preferences", 0).edit().putLong("PaymentController.KEY_LAST_LINK_TIME", 0).commit();

                    handled = true;
                }
                if (handled) {
                    finish();
                } else {
                    super.onPageStarted(view, url, favicon);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("mailto:")) {
                    // Extract relevant information from the mailto link
                    MailTo mt = MailTo.parse(url);
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.setType("message/rfc822");
                    i.putExtra(Intent.EXTRA_EMAIL, new String[]{mt.getTo()});
                    i.putExtra(Intent.EXTRA_SUBJECT, mt.getSubject());
                    i.putExtra(Intent.EXTRA_CC, mt.getCc());
                    i.putExtra(Intent.EXTRA_TEXT, mt.getBody());

                    // The mail app opens only when something can handle the intent; the link is
                    // consumed either way, so the WebView never loads it.
                    ComponentName cmn = i.resolveActivity(getPackageManager());
                    if (cmn != null) {
                        startActivity(i);
                    }
                    return true;
                } else if (!url.startsWith("http")) {
                    // Any other scheme is handed to the system and the screen closes. If no app
                    // takes it, the error is ignored and the link is still consumed.
                    try {
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(i);
                        finish();
                    } catch (Throwable e) {

                    }
                    return true;
                } else if (url.startsWith("http") && !url.startsWith("https")) {
                    // The https address goes through the same rules, so a site page still gets
                    // the session key; only the https address is loaded.
                    String secureUrl = url.replaceFirst("http", "https");
                    if (!shouldOverrideUrlLoading(view, secureUrl)) {
                        webView.loadUrl(secureUrl);
                    }
                    return true;
                }
                Uri uri = Uri.parse(url);

                String path = uri.getPath();
                // Matches a site path ending in masters/me, or in masters/me plus one trailing
                // character such as a slash, that has no session_key yet. The key is appended as a
                // query parameter, and the load is posted so it runs after this callback returns.
                if (isSiteUrl(uri) && (path.endsWith("masters/me") || (!path.isEmpty() && path.substring(0, path.length() - 1).endsWith("masters/me")))
                        && Uri.parse(url).getQueryParameter("session_key") == null) {
                    final String urlWithKey = uri.buildUpon().appendQueryParameter("session_key", RequestManager.getInstance().getSessionKey()).build().toString();
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl(urlWithKey);
                        }
                    });
                    return true;
                } else if (isSiteUrl(uri) && (url.endsWith("masters/me")|| url.endsWith("/pro"))) {
                    final String urlWithKey = url + "?session_key=" + RequestManager.getInstance().getSessionKey();
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl(urlWithKey);
                        }
                    });
                    return true;
                }
                // Everything else loads in the WebView as usual.
                return false;
            }
        });


        // With no extras, the empty string falls through to the site home page.
        String url = (getIntent() != null && getIntent().getExtras() != null) ? getIntent().getExtras().getString("url_extra") : "";
        // Same upgrade as in shouldOverrideUrlLoading, because a load started by loadUrl does not
        // pass through that callback.
        if (url.startsWith("http") && !url.startsWith("https")) {
            url = url.replaceFirst("http", "https");
        }
        webView.loadUrl(AppUtils.isEmpty(url) ? SITE_URL : url);
    }

    /**
     * These methods are called from page JavaScript on a WebView background thread, not on the
     * main thread.
     */
    public class AppInterface {
        @JavascriptInterface
        public void close() {
            finish();
        }

        @JavascriptInterface
        public void openScreen(String screen) {
            // new_clients and site_address each bring MainActivity to the front with the matching
            // extra set and the contact request skipped; other names do nothing.
            if (screen.equalsIgnoreCase("new_clients")) {
                Intent intent = new Intent(WebViewActivity.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra(MainActivity.EXTRA_NEW_CLIENTS, "true");
                intent.putExtra(MainActivity.EXTRA_SKIP_CONTACT_REQUEST, true);
                startActivity(intent);
            }
            if (screen.equalsIgnoreCase("site_address")) {
                Intent intent = new Intent(WebViewActivity.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra(MainActivity.EXTRA_SITE_ADDRESS, "true");
                intent.putExtra(MainActivity.EXTRA_SKIP_CONTACT_REQUEST, true);
                startActivity(intent);
            }
        }

    }

    @Override
    public void onDestroy() {
        CookieManager cookieManager = CookieManager.getInstance();
        // removeAllCookies exists from Lollipop on, and older versions use the deprecated
        // synchronous call instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.removeAllCookies(null);
        } else {
            cookieManager.removeAllCookie();
        }
        super.onDestroy();
    }
}
