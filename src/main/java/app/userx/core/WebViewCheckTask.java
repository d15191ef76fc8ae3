/*
 * Runs a check on a WebView and keeps WebViewHelper's state and the SdkCore view set in line with
 * the page. A change of URL clears the cached highlights. While the page is unloaded or fully
 * loaded, the hide script is injected and the latch is left for the script's callback to release.
 * Otherwise the WebView is added to SdkCore and the latch is released here, and it is also
 * released on any Throwable.
 */
package app.userx.core;

import android.webkit.WebView;

public final class WebViewCheckTask implements Runnable {

    public final WebView webView;

    public WebViewCheckTask(final WebView webView) {
        this.webView = webView;
    }

    @Override
    public void run() {
        try {
            if (webView != null) {
                final String url = webView.getUrl();
                // Two null URLs count as the same page, as well as two equal strings.
                final boolean equals = url == WebViewHelper.currentUrl
                        || (url != null && url.equals(WebViewHelper.currentUrl));
                if (!equals) {
                    WebViewHelper.cachedHighlights.clear();
                }
                WebViewHelper.currentUrl = webView.getUrl();
                // after injecting the script the latch is released by its hideViews callback
                if (!WebViewHelper.pageLoaded.get()) {
                    WebViewHelper.pendingHighlights.clear();
                    WebViewHelper.injectHideScript(webView);
                    return;
                }
                // At 100% progress, the view is removed from SdkCore and the highlights are
                // rebuilt from a fresh script run.
                if (webView.getProgress() >= 100) {
                    SdkCore.instance.removeView(webView);
                    // clear
                    WebViewHelper.pendingHighlights.clear();
                    WebViewHelper.injectHideScript(webView);
                    return;
                }
                SdkCore.instance.addView(webView);
            }
            WebViewHelper.latch.countDown();
        } catch (Throwable e) {
            WebViewHelper.latch.countDown();
        }
    }
}
