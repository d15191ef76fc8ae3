/*
 * Handles a long press on a calendar date by passing the date and the current employee to the
 * owner fragment's resultHandler. When that employee's id matches the master's, the handler runs
 * at once; otherwise it runs through owner.runIfSubscribed with the "can_be_employer" key.
 */
package app.client.ui;

import com.squareup.timessquare.CalendarPickerView;

import java.util.Date;

import ru.dalvetix.model.GlobalData;

public class DateSelectListener
      implements CalendarPickerView.OnDateLongClickListener {
  public final CalendarMonthFragment owner;

  @Override
  public void onDateLongClick( Date date) {
    if (GlobalData.getInstance().resolveCurrentEmployee(true).id == GlobalData.getInstance().getMaster().id) {
      owner.resultHandler.onDateSelected(date,
          GlobalData.getInstance().resolveCurrentEmployee(true));
    } else {
      owner.runIfSubscribed("can_be_employer", () -> {
        owner.resultHandler.onDateSelected(date,
            GlobalData.getInstance().resolveCurrentEmployee(true));
      });
    }
  }

  public DateSelectListener(CalendarMonthFragment owner) {
    this.owner = owner;
  }
}
