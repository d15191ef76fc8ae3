/*
 * Reacts to selections in the session editor's color spinner by writing the chosen color into the
 * fragment's color adapter and redrawing the adapter each time. The last spinner entry opens a
 * color picker popup, and its picks flow back through an observer into the same adapter field.
 * Position 0 sets the color to 0, and any other entry is parsed from its string item.
 */
package app.client.ui;

import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.leeloostore.R;

import app.analytics.Analytics;

import top.defaults.colorpicker.ColorPickerPopup;

public class ColorSpinnerListener implements AdapterView.OnItemSelectedListener {
    public final SessionEditFragment fragment;

    public ColorSpinnerListener(SessionEditFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // the last item opens the custom color picker popup
        if (position == parent.getCount() - 1) {
            Analytics.instance.trackEvent("SessionEditFragment.custom_color_palette.start");
            final ColorPickerPopup.Builder builder = new ColorPickerPopup.Builder(fragment.getActivity());

            // The picker starts at the current color unless that color's red, green and blue bits
            // are all zero, in which case it starts at red. getColorHex must return a string that
            // Color.parseColor accepts, or the call throws IllegalArgumentException.
            builder.initialColor((Color.parseColor(fragment.getColorHex()) & 0x00FFFFFF) != 0 ? Color.parseColor(fragment.getColorHex()) : Color.RED);
            builder.enableAlpha(false);
            builder.okTitle(fragment.getString(R.string.alert_dialog_ok));
            builder.cancelTitle("");
            builder.showIndicator(true);
            builder.showValue(false);

            // With these values the popup shows the color indicator and hides the hex text.
            ColorPickerPopup dialog = builder.build();

            final Spinner colorSpinner = fragment.colorSpinner;
            ColorPickerPopup.ColorPickerObserver colorListener = new ColorPickerPopup.ColorPickerObserver() {
                @Override
                public void onColor(int color, boolean fromUser) {
                    // black is replaced by a near-black value
                    if ((color & 0x00FFFFFF) == 0) color = 0xFF010101;

                    // Stores the picked color and refreshes the spinner rows so they draw it.
                    fragment.colorAdapter.selectedColor = color;
                    fragment.colorAdapter.notifyDataSetChanged();
                }
            };

            dialog.show(colorSpinner, colorListener);
        } else {
            if (position > 0){
                // The selected item must be a color string; otherwise the parse throws
                // IllegalArgumentException.
                fragment.colorAdapter.selectedColor = Color.parseColor((String) fragment.colorSpinner.getSelectedItem());
                fragment.colorAdapter.notifyDataSetChanged();
            }
            else {
                fragment.colorAdapter.selectedColor = 0;
                fragment.colorAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
