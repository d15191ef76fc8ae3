/*
 * Reacts to the payment list from a Retrofit request and sets the withdraw views held by the
 * controller. It picks the first payment with no authorization and a purpose id of 0, then chooses
 * a state from that payment's status. Pending, new or hold shows a pending message with a spinner
 * and hides the withdraw view. Success shows a success message only when showSuccess is set or the
 * stored show-success key exists, and then clears that flag. Error or expired clears the flag and
 * shows an error message. Otherwise the status panel is hidden and tapping the withdraw view
 * starts a new withdrawal.
 */
package app.payments;

import android.content.Context;
import android.view.View;

import com.leeloostore.R;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.Payment;

public class WithdrawCallback implements Callback {
  
  /**
   * When true, a "success" status is reported even if the show-success key is absent from
   * salon_preferences.
   */
  public final boolean showSuccess;
  
  public final SavingsWithdrawController controller;
  
  public WithdrawCallback(SavingsWithdrawController controller, boolean showSuccess) {
    this.controller = controller;
    this.showSuccess = showSuccess;
  }
  
  @Override
  public void success(Object ob, Response response) {
    // The unchecked cast assumes the request's body is a list of Payment.
    List<Payment> payments = (List<Payment>) ob;
    controller.statusLayout.setVisibility(View.GONE);
    controller.accountWithdrawView.setVisibility(View.VISIBLE);

    // находим первый платёж без авторизации и без назначения
    Payment auth = null;
    for (Payment payment : payments) {
      if (!payment.authorization && payment.payment_purpose_id == 0) {
        auth = payment;
        break;
      }
    }
    if (auth == null) {
      // такого платежа нет
      controller.statusLayout.setVisibility(View.GONE);
      controller.accountWithdrawView.setOnClickListener(v -> controller.withdraw());

      return;
    }

    if ("pending".equals(auth.status)
        || "new".equals(auth.status)
        || "hold".equals(auth.status)) {
      // платёж ещё обрабатывается

      controller.resultText.setText(R.string.prepayment_withdraw_pending);
      controller.statusLayout.setVisibility(View.VISIBLE);
      controller.progressBar.setVisibility(View.VISIBLE);
      controller.accountWithdrawView.setVisibility(View.GONE);
      return;
    }

    // Example: with showSuccess false, the key absent and status "success", this branch is skipped
    // and the final fallback hides the status panel.
    if ((showSuccess || controller.activity
        .getSharedPreferences("salon_preferences", Context.MODE_PRIVATE)
        .contains("WithdrawController.KEY_SHOW_SUCCESS"))
        && "success".equals(auth.status)) {

      controller.resultText.setText(R.string.prepayment_withdraw_success);
      controller.statusLayout.setVisibility(View.VISIBLE);
      controller.progressBar.setVisibility(View.GONE);
      controller.accountWithdrawView.setOnClickListener(v -> controller.withdraw());

      SavingsWithdrawController.clearShowSuccess(controller);
      return;
    }

    if ("error".equals(auth.status) || "expired".equals(auth.status)) {
      SavingsWithdrawController.clearShowSuccess(controller);

      controller.statusLayout.setVisibility(View.VISIBLE);
      controller.resultText.setText(R.string.prepayment_withdraw_error);
      controller.progressBar.setVisibility(View.GONE);
      controller.accountWithdrawView.setOnClickListener(v -> controller.withdraw());
      return;
    }

    controller.statusLayout.setVisibility(View.GONE);
    controller.accountWithdrawView.setOnClickListener(v -> controller.withdraw());

  }
  
  @Override
  public void failure(RetrofitError error) {
  }
}
