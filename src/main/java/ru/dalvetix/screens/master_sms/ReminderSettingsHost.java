/*
 * Click listener for the create button of AddReminderSettingActivity: inside a runIfOnline call
 * with a named event, it shows a dialog listing the periods that the owner's settings still have
 * free for the requested target.
 */
package ru.dalvetix.screens.master_sms;

import android.app.AlertDialog;
import android.view.View;

import com.leeloostore.R;

import java.util.List;

import app.master.sms.ReminderOptionClickListener;

import ru.dalvetix.model.SmsSetting;

public class ReminderSettingsHost implements View.OnClickListener {

  public final AddReminderSettingActivity owner;

  public ReminderSettingsHost(AddReminderSettingActivity host) {
    this.owner = host;
  }

  @Override public void onClick(View v) {
    owner.runIfOnline("sms_flex_period_for_event_remind", () -> {
      AlertDialog.Builder dialog = new AlertDialog.Builder(owner);
      dialog.setTitle(R.string.profile_sms_period_choose);

      // The target comes from the owner's intent as an ordinal that defaults to the first Target
      // constant, and the same period list feeds both the adapter and ReminderOptionClickListener.
      List<Integer> periods = owner.settings.getFreePeriods(SmsSetting.Target.values()[owner.getIntent().getIntExtra(AddReminderSettingActivity.EXTRA_SMS_TARGET, 0)]);
      dialog.setAdapter(new AddReminderSettingActivity.PeriodListAdapter(owner, periods), new ReminderOptionClickListener(this, periods));
      dialog.create().show();
    });
  }
}
