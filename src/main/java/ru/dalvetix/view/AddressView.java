/*
 * A compound view that shows an address line with an edit button and swaps to a street and
 * building editor for editing. Exactly one of viewLayout and editLayout is visible at a time. Edit
 * opens the editor with cleared inputs unless editInterceptor returns true, and apply and cancel
 * return to the address line. The IME done action on street moves focus to building, while on
 * building it applies. The address text changes only through applyAddress or setAddressString.
 */
package ru.dalvetix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.leeloostore.R;

import app.util.AppUtils;

import rx.functions.Func1;

public class AddressView extends FrameLayout {
    public TextView addressText;
    public TextView editButton;
    public EditText streetInput;
    public EditText buildingInput;
    public ImageView applyButton;
    public ImageView cancelButton;
    public LinearLayout viewLayout;
    public LinearLayout editLayout;

    /**
     * Receives the clicked edit button. Returning true stops the switch to edit mode, and a null
     * interceptor lets the switch always happen.
     */
    public Func1<View, Boolean> editInterceptor;

    public AddressView(Context context) {
        super(context);
        initViews(context);
    }

    public AddressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public AddressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    public final void initViews(Context context) {
        // Inflated with attachToRoot false and this as parent, so the layout params fit
        // FrameLayout but the root only becomes a child at the addView call below.
        View root = LayoutInflater.from(context).inflate(R.layout.view_address, this, false);

        addressText = (TextView) root.findViewById(R.id.view_address_all);
        editButton = (TextView) root.findViewById(R.id.view_address_edit);
        streetInput = (EditText) root.findViewById(R.id.view_address_street);
        buildingInput = (EditText) root.findViewById(R.id.view_address_building);
        applyButton = (ImageView) root.findViewById(R.id.apply);
        cancelButton = (ImageView) root.findViewById(R.id.cancel);
        viewLayout = (LinearLayout) root.findViewById(R.id.view_layout);
        editLayout = (LinearLayout) root.findViewById(R.id.edit_layout);

        addView(root);

        // Starts in display mode with the editor hidden.
        viewLayout.setVisibility(View.VISIBLE);
        editLayout.setVisibility(View.GONE);

        TextView.OnEditorActionListener imeListener = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the done action is consumed, by returning true. Any other action returns
                // false so the default handling runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    switch (v.getId()) {
                        case R.id.view_address_street:
                            buildingInput.requestFocus();
                            break;
                        case R.id.view_address_building:
                            applyAddress(AddressView.this);
                            break;
                    }
                    buildingInput.requestFocus();
                    return true;
                }
                return false;
            }
        };
        streetInput.setOnEditorActionListener(imeListener);
        buildingInput.setOnEditorActionListener(imeListener);

        OnClickListener clickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.view_address_edit:
                        if (editInterceptor == null || !editInterceptor.call(v)) {
                            viewLayout.setVisibility(View.GONE);
                            editLayout.setVisibility(View.VISIBLE);
                            // The inputs are cleared on every entry into edit mode, so the editor
                            // never shows the previous parts.
                            streetInput.setText("");
                            buildingInput.setText("");
                            streetInput.requestFocus();
                        }
                        break;
                    case R.id.apply:
                        applyAddress(AddressView.this);
                        break;
                    // Cancel hides the editor without touching addressText or the inputs.
                    case R.id.cancel:
                        viewLayout.setVisibility(View.VISIBLE);
                        editLayout.setVisibility(View.GONE);
                        break;
                }
            }
        };
        editButton.setOnClickListener(clickListener);
        applyButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
    }

    public String getAddressString() {
        return addressText.getText().toString();
    }

    public void setAddressString(String addressString) {
        addressText.setText(addressString);
    }

    @Override
    public void onDetachedFromWindow() {
        // Hides the keyboard for both inputs before detaching, since either one may hold focus.
        AppUtils.hideKeyboard(getContext(), streetInput);
        AppUtils.hideKeyboard(getContext(), buildingInput);
        super.onDetachedFromWindow();
    }

    public void setEditInterceptor(Func1<View, Boolean> editInterceptor) {
        this.editInterceptor = editInterceptor;
    }

    /**
     * Static, so it acts on whichever view it is given. It joins the two inputs as street, a comma
     * and a space, then building.
     */
    public static void applyAddress(AddressView view) {
        String street = view.streetInput.getText().toString();
        String building = view.buildingInput.getText().toString();

        // Both parts are required. Street Main and building 12 give Main, 12 and return to display
        // mode, while an empty part leaves the editor open and the text unchanged.
        if (!(street.isEmpty() || building.isEmpty())) {
            String address = street + ", " + building;
            view.addressText.setText(address);

            view.viewLayout.setVisibility(View.VISIBLE);
            view.editLayout.setVisibility(View.GONE);
        }
    }
}
