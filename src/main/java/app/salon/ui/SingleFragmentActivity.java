package app.salon.ui;

import android.os.Bundle;
import android.view.MenuItem;

import com.leeloostore.R;

import app.client.ui.BaseFragment;

/**
 * A screen that shows one fragment. The fragment's tag is also the screen title.
 */
public abstract class SingleFragmentActivity extends BaseActivity {

    public abstract BaseFragment createFragment();

    public abstract String getFragmentTag();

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
        setContentView(R.layout.activity_single_fragment);
        setActionBarTitle(getFragmentTag());

        // After a re-creation the fragment manager has already restored the fragment.
        if (getSupportFragmentManager().findFragmentByTag(getFragmentTag()) == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, createFragment(), getFragmentTag())
                    .commit();
        }
    }
}
