/*
 * Shows a notice's timing as same-day, some days after, or some days before, each at a time of
 * day, and opens the preset interval chooser to edit it. bind builds period through the base
 * class, makes a tap on the time view start the chooser with request code 9230, and renders.
 * onActivityResult accepts a successful result for that code, takes the returned DispatchPeriod
 * and renders again. The text logic matches the time line of DispatchDateTimeEditor, without the
 * event date.
 */
package app.marketing.dispatch.time;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.leeloostore.R;

import app.marketing.dispatch.model.DispatchPeriod;
import app.util.AppUtils;

import ru.dalvetix.model.MarketingTemplates;
import ru.dalvetix.screens.marketing.template_edit.controllers.time.choosers.PresetDateIntervalTimeSelectionActivity;

public class PresetIntervalTimeEditor extends DispatchTimeEditor
{
	public final void updateText()
	{
		// Zero days is checked before isAfter, so a same-day notice uses the "today" wording even
		// when isAfter is set.
		if (period.noticeInterval.getDays() == 0)
		{
			timeView.setText(
				activity.getString(
					R.string.marketing_time_before_time_today_exact,
					AppUtils.formatTime(period.noticeAt.hours * 4)
				));
		}
		else
		if (period.noticeInterval.isAfter)
		{
			// For a count of 3, getQuantityString gets 3 twice: once to choose the plural form and
			// once to fill in the number.
			timeView.setText(
				activity.getString(
					R.string.marketing_time_after_time,
					activity.getResources().getQuantityString(
						R.plurals.days_plural,
						period.noticeInterval.getDays(),
						period.noticeInterval.getDays()
						),
					AppUtils.formatTime(period.noticeAt.hours * 4)
					)
				);
		}
		else
		{
			timeView.setText(
				activity.getString(
					R.string.marketing_time_before_time,
					activity.getResources().getQuantityString(
						R.plurals.days_plural,
						period.noticeInterval.getDays(),
						period.noticeInterval.getDays()
						),
					AppUtils.formatTime(period.noticeAt.hours * 4)
					)
				);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// A cancelled result or any other request code leaves period and the text as they are.
		if (resultCode == Activity.RESULT_OK)
		{
			switch (requestCode)
			{
				case 9231:
				{
					// The whole period is replaced with the chooser's object, read under the same
					// extra key as the other editors.
					period = (DispatchPeriod) data.getParcelableExtra("BeforeDaysSelectionActivity.EXTRA_PERIOD");
					updateText();
					break;
				}
			}
		}
	}

	@Override
	public void bind(Activity activity, View rootView, MarketingTemplates.TemplateSet tpl, int noticeIndex)
	{
		super.bind(activity, rootView, tpl, noticeIndex);

		timeView.setOnClickListener(v -> PresetDateIntervalTimeSelectionActivity.start(activity, period, 9231));
		updateText();
	}
}
