// Stand-in for top.defaults colorpicker (AAR only, not served as a jar): a popup with the picker, an optional
// colour indicator and hex value, and cancel/OK buttons.
package top.defaults.colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

public class ColorPickerPopup {
    private final Context context;
    private final int initialColor;
    private final boolean enableAlpha;
    private final String okTitle;
    private final String cancelTitle;
    private final boolean showIndicator;
    private final boolean showValue;

    private ColorPickerPopup(Builder builder) {
        context = builder.context;
        initialColor = builder.initialColor;
        enableAlpha = builder.enableAlpha;
        okTitle = builder.okTitle;
        cancelTitle = builder.cancelTitle;
        showIndicator = builder.showIndicator;
        showValue = builder.showValue;
    }

    public void show(View parent, final ColorPickerObserver observer) {
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics());
        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setPadding(pad, pad, pad, pad);

        final ColorPickerView colorPickerView = new ColorPickerView(context);
        colorPickerView.setEnabledAlpha(enableAlpha);
        colorPickerView.setInitialColor(initialColor);
        panel.addView(colorPickerView);

        LinearLayout valueRow = new LinearLayout(context);
        valueRow.setGravity(Gravity.CENTER_VERTICAL);
        final View colorIndicator = new View(context);
        colorIndicator.setVisibility(showIndicator ? View.VISIBLE : View.GONE);
        valueRow.addView(colorIndicator, new LinearLayout.LayoutParams(pad * 2, pad * 2));
        final TextView colorHex = new TextView(context);
        colorHex.setPadding(pad, 0, 0, 0);
        colorHex.setVisibility(showValue ? View.VISIBLE : View.GONE);
        valueRow.addView(colorHex);
        panel.addView(valueRow);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        TextView cancel = new TextView(context);
        cancel.setText(cancelTitle);
        cancel.setPadding(pad, pad, pad, pad);
        TextView ok = new TextView(context);
        ok.setText(okTitle);
        ok.setPadding(pad, pad, pad, pad);
        buttons.addView(cancel);
        buttons.addView(ok);
        panel.addView(buttons);

        final PopupWindow popupWindow = new PopupWindow(panel, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popupWindow.setOutsideTouchable(true);

        // Here the observer gets every onColor call while the colour changes. In the library,
        // ColorPickerObserver's onColor is final and empty, so the observer learns the colour only
        // through onColorPicked.
        colorPickerView.subscribe(observer);
        colorPickerView.subscribe(new ColorObserver() {
            @Override
            public void onColor(int color, boolean fromUser) {
                colorIndicator.setBackgroundColor(color);
                colorHex.setText(String.format("#%08X", color));
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK only closes the popup in this stub, unlike the library, where OK also passes
                // the picker's current colour to the observer's onColorPicked.
                popupWindow.dismiss();
            }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) popupWindow.setElevation(10);
        popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    public static class Builder {
        private final Context context;
        private int initialColor = Color.MAGENTA;
        private boolean enableAlpha;
        private String okTitle = "OK";
        private String cancelTitle = "Cancel";
        private boolean showIndicator = true;
        private boolean showValue = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder initialColor(int color) {
            initialColor = color;
            return this;
        }

        public Builder enableAlpha(boolean enable) {
            enableAlpha = enable;
            return this;
        }

        public Builder okTitle(String title) {
            okTitle = title;
            return this;
        }

        public Builder cancelTitle(String title) {
            cancelTitle = title;
            return this;
        }

        public Builder showIndicator(boolean show) {
            showIndicator = show;
            return this;
        }

        public Builder showValue(boolean show) {
            showValue = show;
            return this;
        }

        public ColorPickerPopup build() {
            return new ColorPickerPopup(this);
        }
    }

    /** Sees every colour shown while the popup is open. */
    public abstract static class ColorPickerObserver implements ColorObserver {
    }
}
