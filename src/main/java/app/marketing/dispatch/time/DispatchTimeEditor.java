/*
 * Base class for the notice time editors. bind stores the template, activity and notice index,
 * finds the time view, and builds period from the template's duration restrictions and the chosen
 * notice. Subclasses call super.bind first, then attach their click handlers and render from
 * period. The base onActivityResult throws a NullPointerException, so a subclass that receives
 * results has to override it.
 */
package app.marketing.dispatch.time;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.leeloostore.R;

import app.marketing.dispatch.model.DispatchPeriod;
import app.util.IsoDuration;

import marketing.template.edit.TemplateEditorBase;

import ru.dalvetix.model.MarketingTemplates;

public class DispatchTimeEditor extends TemplateEditorBase
{
	public TextView timeView;
	public DispatchPeriod period;

	public void bind(Activity activity, View rootView, MarketingTemplates.TemplateSet tpl, int noticeIndex)
	{
		this.template = tpl;
		this.activity = activity;
		this.noticeIndex = noticeIndex;

		/* Views */
		timeView = (TextView) rootView.findViewById(R.id.dispatch_time);

		/* Values */
		{	DispatchPeriod p = new DispatchPeriod();

			// Entry 0 of each restriction list goes to the From field and entry 1 to the To field,
			// so each list needs at least two entries.
			p.intervalFrom = new IsoDuration(tpl.restrictions.duration.interval.get(0));
			p.intervalTo = new IsoDuration(tpl.restrictions.duration.interval.get(1));

			p.atFrom = new IsoDuration(tpl.restrictions.duration.at.get(0));
			p.atTo = new IsoDuration(tpl.restrictions.duration.at.get(1));

		// Notice noticeIndex must exist and have at least one duration; only the first duration is read.
			p.noticeInterval = new IsoDuration(this.template.date_event.notices.get(noticeIndex).durations.get(0).interval);

			// A missing at on the first duration becomes a zero duration, so after bind noticeAt
			// is never null for the text code.
			p.noticeAt = this.template.date_event.notices.get(noticeIndex).durations.get(0).at != null
			? new IsoDuration(this.template.date_event.notices.get(noticeIndex).durations.get(0).at)
			: new IsoDuration("PT0S");

			// period is assigned only after every field is built, so an exception partway through
			// leaves the previous period in place.
			period = p;
		}

	}

	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Each concrete editor handles its own results
		throw null;
	}
}
