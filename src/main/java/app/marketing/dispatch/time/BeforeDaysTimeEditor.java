/*
 * Shows a notice's timing as a day count plus an hour, and lets the user change it in a separate
 * chooser screen. bind builds period through the base class, makes a tap on the time view open the
 * chooser with request code 9230, and renders the text. onActivityResult takes the edited
 * DispatchPeriod back under that same code and renders again, which only happens if the host
 * passes its results here.
 */
package app.marketing.dispatch.time;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.leeloostore.R;

import app.marketing.dispatch.model.DispatchPeriod;
import app.util.AppUtils;

import ru.dalvetix.model.MarketingTemplates;
import ru.dalvetix.screens.marketing.template_edit.controllers.time.choosers.BeforeDaysHoursSelectionActivity;

public class BeforeDaysTimeEditor extends DispatchTimeEditor
{
	public final void updateText()
	{
		// Uses the noticeInterval day count and the hours field of noticeAt exactly as they are.
		timeView.setText(
			AppUtils.formatString(
				activity,
				R.string.marketing_time_after_string_full,
				period.noticeInterval.getDays(),
				period.noticeAt.hours
				)
			);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// A cancelled result or any other request code leaves period unchanged.
		if (resultCode == Activity.RESULT_OK)
		{
			switch (requestCode)
			{
				case 9230:
				{
					// Replaces the whole period object with the one the chooser returned, so all
					// six fields come from the result.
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

		timeView.setOnClickListener(v -> BeforeDaysHoursSelectionActivity.start(activity, period, 9230));
		updateText();
	}
}
