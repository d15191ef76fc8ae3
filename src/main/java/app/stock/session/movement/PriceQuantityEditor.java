/*
 * Keeps a movement's quantity, total and per-unit price label consistent while the user edits
 * them, with stock prices held in hundredths and shown in major units. A quantity watcher rewrites
 * the total from the catalog price while the two still agree, and a total watcher re-checks
 * agreement and shows the unit price implied by a typed total; the updatingTotal flag stops the
 * first watcher's write from being re-evaluated by the second. confirmPriceUpdate returns true
 * when nothing needs asking, otherwise it shows a dialog that may save the implied unit price as
 * the item's new price and resumes through the given Runnable.
 */
package app.stock.session.movement;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.leeloostore.R;

import java.math.BigDecimal;
import java.math.MathContext;

import app.api.callbacks.RequestManager;
import app.util.AppUtils;
import app.util.CountryData;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.stock.StockItem;

public class PriceQuantityEditor  {
    public TextView priceLabel;
    public EditText quantityInput;
    public EditText totalInput;
    public MathContext mathContext;
    public StockItem stockItem;
    /**
     * Set only by the quantity watcher just before it writes the total, and cleared by the total
     * watcher on every change.
     */
    public boolean updatingTotal;
    public boolean askPriceUpdate;
    /**
     * True while the typed total equals catalog price times quantity, or the total is empty or
     * zero; it decides whether quantity edits drive the total.
     */
    public boolean priceMatches;
    /**
     * Once either dialog button is pressed the price question is not asked again for this editor.
     */
    public boolean priceUpdateAnswered;

    public PriceQuantityEditor(View view, StockItem stockItem, boolean askPriceUpdate) {
        this.mathContext = CountryData.mathContext;
        this.updatingTotal = false;
        this.askPriceUpdate = false;
        this.priceUpdateAnswered = false;
        this.stockItem = stockItem;
        this.askPriceUpdate = askPriceUpdate;
        this.priceLabel = (TextView) view.findViewById(R.id.price_per_unit);
        this.quantityInput = (EditText) view.findViewById(R.id.movement_number);
        this.totalInput = (EditText) view.findViewById(R.id.movement_price);
        // The watcher is attached before priceMatches is computed below, so any change it reacts
        // to comes from later user input.
        this.quantityInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) {
                // Only while the total still agrees with the catalog price does a quantity change
                // drive the total; after the user types a different total, quantity edits leave
                // both the total and the label as they are.
                if (PriceQuantityEditor.this.priceMatches) {
                    // keeps the total watcher from re-evaluating the text set here
                    PriceQuantityEditor.this.updatingTotal = true;
                    // Example: price 1250 with quantity 3 gives 3750, written as "37.50" after
                    // moving the point two places left.
                    PriceQuantityEditor.this.totalInput.setText(PriceQuantityEditor.this.getQuantity().multiply(stockItem.price).movePointLeft(2).toString());
                    PriceQuantityEditor.this.priceLabel.setText(PriceQuantityEditor.this.priceLabel.getContext().getString(R.string.store_details_price_header) + ": " + AppUtils.formatPrice(stockItem.price.movePointLeft(2)));
                }
            }

            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }
        });
        this.totalInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) {
                if (!PriceQuantityEditor.this.updatingTotal) {
                    // A typed total decides whether the fields stay linked: matching keeps
                    // quantity edits driving the total, a mismatch stops that until a matching
                    // total is typed again.
                    PriceQuantityEditor.this.priceMatches = PriceQuantityEditor.this.totalMatchesPrice();
                    PriceQuantityEditor.this.priceLabel.setText(PriceQuantityEditor.this.priceLabel.getContext().getString(R.string.store_details_price_header) + ": " + AppUtils.formatPrice(PriceQuantityEditor.this.getUnitPrice().movePointLeft(2)));
                }
                // Cleared on every change, so only the single programmatic write is skipped and
                // the user's next edit is evaluated again.
                PriceQuantityEditor.this.updatingTotal = false;
            }

            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }
        });
        // The initial state comes from whatever the layout fields already contain, so a prefilled
        // total that disagrees with the catalog price starts the editor unlinked and shows the
        // implied unit price.
        this.priceMatches = totalMatchesPrice();
        if (this.priceMatches) {
            this.priceLabel.setText(this.priceLabel.getContext().getString(R.string.store_details_price_header) + ": " + AppUtils.formatPrice(stockItem.price.movePointLeft(2)));
            return;
        }
        this.priceLabel.setText(this.priceLabel.getContext().getString(R.string.store_details_price_header) + ": " + AppUtils.formatPrice(getUnitPrice().movePointLeft(2)));
    }

    public boolean confirmPriceUpdate(final Runnable onDone) {
        // The dialog is shown only when the total disagrees with the catalog price, the question
        // has not been answered yet, and asking was enabled at construction.
        if (!totalMatchesPrice() && !this.priceUpdateAnswered && this.askPriceUpdate) {
            final Context context = this.priceLabel.getContext();
            String message = context.getString(R.string.stock_movement_price_update, new Object[]{AppUtils.formatPrice(getUnitPrice().movePointLeft(2)), AppUtils.formatPrice(this.stockItem.price.movePointLeft(2))});
            new AlertDialog.Builder(context).setTitle(context.getString(R.string.stock_movement_price_update_header)).setMessage(message).setPositiveButton(R.string.alert_dialog_yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int which) {
                    PriceQuantityEditor.this.priceUpdateAnswered = true;
                    // The new price is the implied unit price in hundredths; for example a total
                    // of "10.00" over quantity 3 stores 333.
                    PriceQuantityEditor.this.stockItem.price = PriceQuantityEditor.this.getUnitPrice();
                    AppUtils.showProgress(false);
                    RequestManager.getInstance().saveStockItem(PriceQuantityEditor.this.stockItem, new Callback<StockItem>() {
                        public void success(StockItem stockItem, Response response) {
                            // The view's context must be an Activity for this cast; onDone is
                            // skipped when that activity is already finishing by the time the save
                            // returns.
                            if (!((Activity) context).isFinishing()) {
                                if (onDone != null) {
                                    onDone.run();
                                }
                            }
                        }

                        public void failure(RetrofitError retrofitError) {
                        }
                    });
                }
            }).setNegativeButton(R.string.alert_dialog_no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int which) {
                    PriceQuantityEditor.this.priceUpdateAnswered = true;
                    if (onDone != null) {
                        onDone.run();
                    }
                    // Only the negative button dismisses explicitly here; in both buttons onDone
                    // runs immediately when no save is needed.
                    dialogInterface.dismiss();
                }
            }).show();
            // False tells the caller not to continue now; continuation happens through onDone from
            // the dialog's buttons.
            return false;
        }
        return true;
    }

    public final BigDecimal getUnitPrice() {
        // A zero or empty quantity falls back to the catalog price, which also avoids dividing by
        // zero.
        if (getQuantity().signum() == 0) {
            return this.stockItem.price;
        }
        // The quotient keeps the total's scale and rounds half up; total 1000 over quantity 3
        // gives 333, and over quantity 8 gives 125.
        return getTotal().divide(getQuantity(), BigDecimal.ROUND_HALF_UP);
    }

    public final boolean totalMatchesPrice() {
        // An empty or zero total counts as matching, so leaving the total blank never triggers the
        // price question.
        if (!getTotal().equals(BigDecimal.ZERO)) {
            // Both sides are in hundredths: price 1250 times quantity 2 is 2500, which equals a
            // typed "25.00" converted to 2500.
            return this.stockItem.price.multiply(getQuantity(), this.mathContext).equals(getTotal());
        }
        return true;
    }

    public final BigDecimal getQuantity() {
        // An empty field is read as zero, so the watchers can run before anything is typed.
        if (this.quantityInput.getText().length() == 0) {
            return BigDecimal.ZERO;
        }
        return new BigDecimal(this.quantityInput.getText().toString());
    }

    // the entered total is converted to cents; an empty field or a lone '.' counts as zero
    public final BigDecimal getTotal() {
        if (this.totalInput.getText().length() == 0 || ".".equals(this.totalInput.getText().toString())) {
            return BigDecimal.ZERO;
        }
        // Example: "19.99" becomes 1999 and "7" becomes 700.
        return new BigDecimal(this.totalInput.getText().toString()).movePointRight(2);
    }
}
