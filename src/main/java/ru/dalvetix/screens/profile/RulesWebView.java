/*
 * A WebView that runs an optional callback on every scroll event while the bottom of the viewport
 * is within 500 pixels of the end of the scaled content, so the callback can fire many times
 * during one scroll.
 */
package ru.dalvetix.screens.profile;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class RulesWebView extends WebView {

    public Runnable onScrolledToBottom;

    public void setOnScrolledToBottom(Runnable onScrolledToBottom) {
        this.onScrolledToBottom = onScrolledToBottom;
    }

    public RulesWebView(Context context) {
        super(context);
    }

    public RulesWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RulesWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onScrollChanged(int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        float contentString = getContentHeight();
        // Content height is in CSS pixels, so it is multiplied by the zoom scale to match scroll
        // positions in view pixels. For example, 2000 × 1.5 gives 3000, so the callback fires once
        // scrollY plus the view height reaches 2500.
        int webViewHeight = (int) Math.floor(contentString * getScale());
        int scrollYFloor = (int) Math.floor(getScrollY() + getMeasuredHeight());

        // the visible area reached the last 500px of the content
        if (scrollYFloor >= webViewHeight - 500) {
            if (onScrolledToBottom != null) onScrolledToBottom.run();
        }
        super.onScrollChanged(scrollX, scrollY,  oldScrollX, oldScrollY);
    }
}
