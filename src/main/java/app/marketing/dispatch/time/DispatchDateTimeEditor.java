/*
 * Edits a notice tied to a dated event, using a time line for the notice offset and a date line
 * for the event's recurrence start. bind builds period through the base class, finds the date
 * view, and opens one of two choosers: the interval chooser under code 9231 or a month picker
 * under code 3726. onActivityResult either stores the returned period or writes the picked date
 * into template.date_event.recurrence.starts. updateText then redraws both lines from period and
 * that string. Because the template is shared, a picked date changes the template itself and not a
 * copy.
 */
package app.marketing.dispatch.time;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.leeloostore.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.marketing.dispatch.model.DispatchPeriod;
import app.util.AppUtils;

import ru.dalvetix.model.MarketingTemplates;
import ru.dalvetix.screens.consumption.MonthPicker;
import ru.dalvetix.screens.marketing.template_edit.controllers.time.choosers.PresetDateIntervalTimeSelectionActivity;

public class DispatchDateTimeEditor extends DispatchTimeEditor
{
	/**
	 * SimpleDateFormat.parse(String) reads from the start of the text and may ignore what follows,
	 * so values written by dateTimeFormat also parse here, keeping only the day.
	 */
	public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
	/**
	 * Writes the picked date with its time, milliseconds and zone name; this is the form stored
	 * back into the template.
	 */
	public SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS zzz", Locale.US);
	public TextView dateView;

	public final void updateText()
	{
		// Zero days is checked before isAfter, so a same-day notice always gets the "today"
		// wording whatever its direction. The day count both chooses the plural form and fills in
		// the number.
		if (this.period.noticeInterval.getDays() == 0)
		{
			timeView.setText(
				activity.getString(
					R.string.marketing_time_before_time_today_exact,
					AppUtils.formatTime(period.noticeAt.hours * 4)
				));
		}
		else
		if (this.period.noticeInterval.isAfter)
		{
			timeView.setText(
				activity.getString(
					R.string.marketing_time_after_time,
					activity.getResources().getQuantityString(
						R.plurals.days_plural,
						this.period.noticeInterval.getDays(),
						this.period.noticeInterval.getDays()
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
						this.period.noticeInterval.getDays(),
						this.period.noticeInterval.getDays()
						),
					AppUtils.formatTime(period.noticeAt.hours * 4)
					)
				);
		}

		// The date line is only updated when starts is set; a value that can't be parsed is
		// logged, and the old date text stays.
		String startsDateString = template.date_event.recurrence.starts;
		if (startsDateString != null)
		{
			try
			{
				Date startsDate = dateFormat.parse(startsDateString);
				dateView.setText(AppUtils.formatDate(startsDate));
			}
			catch (ParseException e)
			{
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (resultCode == Activity.RESULT_OK)
		{
			switch (requestCode)
			{
				case 9231:
				{
					period = (DispatchPeriod) data.getParcelableExtra("BeforeDaysSelectionActivity.EXTRA_PERIOD");
					updateText();
					break;
				}
				// The month picker returns its Date as a serializable extra. It is formatted and
				// written into the shared template before the redraw reads it back.
				case 3726:
					Date date = (Date) data.getSerializableExtra(MonthPicker.extraDate);
					template.date_event.recurrence.starts = dateTimeFormat.format(date);
					updateText();
					break;
			}
		}
	}

	@Override
	public void bind(Activity activity, View rootView, MarketingTemplates.TemplateSet tpl, int noticeIndex)
	{
		super.bind(activity, rootView, tpl, noticeIndex);

		timeView.setOnClickListener(v -> PresetDateIntervalTimeSelectionActivity.start(activity, period, 9231));

		dateView = (TextView) rootView.findViewById(R.id.dispatch_date);

		dateView.setOnClickListener(v -> {
			Date date;
			// A null or empty start, or one that fails to parse, opens the picker at the current
			// date.
			if (!TextUtils.isEmpty(tpl.date_event.recurrence.starts))
			{
				try
				{
					date = dateFormat.parse(tpl.date_event.recurrence.starts);
				}
				catch (ParseException e)
				{
					date = new Date();
				}
			}
			else
				date = new Date();
			MonthPicker.start(activity, date, 3726);
		});

		updateText();
	}
}
