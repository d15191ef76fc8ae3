package app.client.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.leeloostore.R;

import app.analytics.Analytics;

import n.a.a.f_2;
import n.a.a.g_2;
import n.a.a.h_2;
import n.a.a.i_2;
import n.a.a.l_2;
import n.a.a.m_2;

import top.defaults.view.ColorPickerView;

/**
 * Spinner selection listener for the session color. Position 0 clears the color, the last position
 * opens a custom color picker popup, and every position in between holds a color string.
 */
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
            final i_2.a_2 builder = new i_2.a_2(fragment.getActivity());

            // If the RGB part of the current color is zero, the picker starts from red. For
            // example, "#000000" masked with 0x00FFFFFF gives 0, so red is used.
            builder.b = (Color.parseColor(SessionEditFragment.colorOf(fragment)) & 0x00FFFFFF) != 0 ? Color.parseColor(fragment.getColorHex()) : Color.RED;
            builder.c = false;
            builder.d = fragment.getString(R.string.alert_dialog_ok);
            builder.e = "";
            builder.f = true;
            builder.g = false;

            i_2 dialog = new i_2(builder, null);

            final Spinner colorSpinner = fragment.colorSpinner;
            i_2.b_2 colorListener = new i_2.b_2() {
                @Override
                public void a(int color, boolean fromUser) {
                    // black is replaced by a near-black value
                    if ((color & 0x00FFFFFF) == 0) color = 0xFF010101;

                    // Only the adapter's highlighted color changes here. The spinner itself stays
                    // on the last item.
                    fragment.colorAdapter.selectedColor = color;
                    fragment.colorAdapter.notifyDataSetChanged();
                }
            };

            LayoutInflater inflater = (LayoutInflater) dialog.a.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            // Without an inflater no popup is shown, and the spinner stays on the last item.
            if (inflater == null) {
                return;
            }

            View popupPanelView = inflater.inflate(m_2.top_defaults_view_color_picker_popup, null);
            ColorPickerView colorPickerView =
                    (ColorPickerView) popupPanelView.findViewById(l_2.colorPickerView);

            PopupWindow popupWindow = new PopupWindow(popupPanelView, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // A background drawable is set together with outside touchability so that touches
            // outside the popup can close it.
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            popupWindow.setOutsideTouchable(true);

            colorPickerView.setInitialColor(dialog.b);
            colorPickerView.setEnabledAlpha(dialog.c);
            colorPickerView.d.a(colorListener);

            TextView cancel = (TextView) popupPanelView.findViewById(l_2.cancel);
            cancel.setText(dialog.e);
            cancel.setOnClickListener(new f_2(dialog, popupWindow));

            TextView ok = (TextView) popupPanelView.findViewById(l_2.ok);
            ok.setText(dialog.d);
            ok.setOnClickListener(new g_2(dialog, popupWindow, colorListener, colorPickerView));

            View colorIndicator = popupPanelView.findViewById(l_2.colorIndicator);
            TextView colorHex = (TextView) popupPanelView.findViewById(l_2.colorHex);

            // With the builder values above, the color indicator is shown and the hex text is
            // hidden.
            colorIndicator.setVisibility(dialog.f ? View.VISIBLE : View.GONE);
            colorHex.setVisibility(dialog.g ? View.VISIBLE : View.GONE);

            h_2 indicatorListener = new h_2(dialog, colorIndicator, colorHex);
            colorPickerView.d.a(indicatorListener);

            // Popup elevation exists only from Lollipop on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) popupWindow.setElevation(10);
            popupWindow.showAtLocation(colorSpinner, Gravity.CENTER, 0, 0);
        } else {
            if (position > 0){
                // Color.parseColor throws IllegalArgumentException if the item is not a color
                // string.
                fragment.colorAdapter.selectedColor = Color.parseColor((String) fragment.colorSpinner.getSelectedItem());
                fragment.colorAdapter.notifyDataSetChanged();
            }
            else {
                // A stored color of 0 means no color is chosen.
                fragment.colorAdapter.selectedColor = 0;
                fragment.colorAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
