/*
 * A segmented control: a horizontal row of equal-width buttons, one per label in the toggleLabels
 * attribute, with the button at selectedIndex marked selected. A tap goes through the shared
 * clickListener, which updates selectedIndex and reports the index to the listener.
 * setSelected(int) changes the highlight without notifying anyone. Buttons are built only when
 * attributes are supplied, so the code-only constructor leaves the row empty.
 */
package ru.dalvetix.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import app.util.AppUtils;

import com.leeloostore.R;

public class ToggleSelectionView extends LinearLayout {
    public CharSequence[] labels;

    public int selectedIndex = 0;

    public OnItemSelectedListener listener;

    public ToggleSelectionView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public ToggleSelectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public ToggleSelectionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    public final void init(Context context, AttributeSet attrs, int defStyle) {
        if (attrs != null) {
            // Load attributes
            final TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ToggleSelectionView, defStyle, 0);

            try {
                CharSequence[] toggleLabels = a.getTextArray(R.styleable.ToggleSelectionView_toggleLabels);
                if (toggleLabels != null) {
                    // If the attribute is missing, labels keeps its current value.
                    labels = toggleLabels;
                }
            } finally {
                a.recycle();
            }

            // Add views
            removeAllViews();
            int pos = 0;
            if (labels != null && labels.length > 0) {
                int padding = (int) AppUtils.dpToPx(4, getContext());
                // Width 0 with weight 1 splits the row equally between buttons, and every button
                // receives this same params object.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
                for (CharSequence label : labels) {
                    Button child = new TransparentButton(getContext());
                    child.setText(label);
                    child.setLayoutParams(params);
                    addView(child);

                    // A lone button gets the center shape. Otherwise the first label gets the left
                    // shape, the last gets the right shape and the rest get the center shape. The
                    // match is by label text, so a middle label equal to the first or last label
                    // gets that end shape.
                    if (labels.length == 1) {
                        child.setBackgroundResource(R.drawable.btn_segment_center);
                    }
                    else if (label.equals(labels[0])) {
                        child.setBackgroundResource(R.drawable.btn_segment_left);
                    }
                    else if (label.equals(labels[labels.length - 1])) {
                        child.setBackgroundResource(R.drawable.btn_segment_right);
                    }
                    else {
                        child.setBackgroundResource(R.drawable.btn_segment_center);
                    }

                    child.setTextColor(getResources().getColorStateList(R.color.btn_toggle_text_color));
                    child.setTextSize(12);
                    child.setPadding(padding, padding, padding, padding);
                    // clickListener is a field, so it is assigned before the constructor body
                    // calls init and is set here.
                    child.setOnClickListener(clickListener);
                    child.setSelected(selectedIndex == pos);
                    pos++;
                }
                // selectedIndex is still 0 during construction, so the first button starts out
                // selected.
                getChildAt(selectedIndex).setSelected(true);
            }

            // Force left-to-right layout
            setLayoutDirection(LAYOUT_DIRECTION_LTR);
        }
    }

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the tapped child stays selected. The listener fires even when the tapped button
            // was already selected.
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                child.setSelected(v == child);
                if (v == child) {
                    selectedIndex = i;
                    if (listener != null) {
                        listener.onItemSelected(ToggleSelectionView.this, i);
                    }
                }
            }
        }
    };

    public int getSelected() {
        return selectedIndex;
    }

    public void setListener(final OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnItemSelectedListener {
        public void onItemSelected(ToggleSelectionView toggle, int index);
    }

    /**
     * The listener is not notified, and a position outside the children leaves no button selected.
     */
    public void setSelected(int pos) {
        selectedIndex = pos;
        for (int i = 0; i < this.getChildCount(); i++) {
            View child = this.getChildAt(i);
            child.setSelected(i == selectedIndex);
        }
    }
}
