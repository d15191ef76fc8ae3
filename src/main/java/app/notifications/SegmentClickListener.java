/*
 * Forwards segment clicks to selectSegment and ignores a click on the segment already selected, so
 * its list fragment is not rebuilt.
 */
package app.notifications;

import android.view.View;

public class SegmentClickListener implements View.OnClickListener
{
    public final NotificationsTabFragment fragment;

    public SegmentClickListener(NotificationsTabFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v)
    {
        if (!v.isSelected())
        {
            NotificationsTabFragment.selectSegment(fragment, v);
        }
    }
}
