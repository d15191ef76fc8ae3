package widget.list.header;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.AbsListView;

/**
 * An empty row above a list's first item: it keeps an 8 dp gap at the top of the list and scrolls
 * away with the rows.
 */
public class ListHeaderView extends View {

    public ListHeaderView(Context context) {
        super(context);
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context.getResources().getDisplayMetrics());
        setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
    }
}
