/*
 * Builds the picker's layout in code, without XML: an optional padded message above a weighted
 * list, with the title set through BaseActivity. A click sets RESULT_OK with the value and
 * finishes. The up button finishes without setting a result.
 */
package app.salon.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A list to pick one value from. getItems() gives the labels shown and getItemsList() the values
 * at the same positions; the picked value is returned in RESULT_EXTRA.
 */
public abstract class ChooserActivity extends BaseActivity {

    /**
     * The key is the class name plus a suffix, and the result Intent carries the picked value
     * under it.
     */
    public static final String RESULT_EXTRA = ChooserActivity.class.getName() + ".RESULT_EXTRA";

    public abstract ArrayList<String> getItems();

    public abstract ArrayList<String> getItemsList();

    public abstract String getTitleText();

    public abstract String getMessage();

    public ListView listView;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Converts 16 dp to pixels. At density 2.0 this gives 32 px, used on each side of the
        // message.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);

        // A null or empty message adds no view, so the list starts at the top.
        String message = getMessage();
        if (!TextUtils.isEmpty(message)) {
            TextView messageView = new TextView(this);
            messageView.setPadding(padding, padding, padding, padding);
            messageView.setText(message);
            layout.addView(messageView);
        }

        listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, getItems()));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                // getItemsList() is called again on each click, so the value is taken by the
                // clicked label's position from the list it returns at that moment.
                data.putExtra(RESULT_EXTRA, getItemsList().get(position));
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        });
        // A height of 0 with weight 1 lets the list take whatever height the message leaves.
        layout.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        setContentView(layout);
        setActionBarTitle(getTitleText());
    }
}
